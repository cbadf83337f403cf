/*
 * Walks the SDK lifecycle against a FakeCloudServer and prints every step: init, catalogue, device
 * request, play with a tap and a device event, stop, then a second request with the first device's
 * share token. The print callback stores each granted device in the shared device reference.
 * waitFor polls until a reference is non-null, so device is emptied before the second request. The
 * base URL must be set before init.
 */
package example;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gc.brivitor.Player;
import com.yd.elvetia.gameboxlib.APIConstants;

import com.yd.elvetia.gameboxlib.APICallback;
import com.yd.elvetia.gameboxlib.DeviceControl;
import com.yd.elvetia.gameboxlib.GameBoxManager;
import com.yd.elvetia.gameboxlib.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import elvetia.gamebox.IpRegistry;
import elvetia.gamebox.SdkConfig;
import server.FakeCloudServer;

/**
 * Starts the stand-in cloud server, inits the SDK, lists the catalogue, requests a device, plays
 * it in an Activity (a touch, the device's events), stops it and prints each callback. Run: mvn -q -o test -Dtest=CloudGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameExample {
    private final AtomicReference<DeviceControl> device = new AtomicReference<>();

    /**
     * Also stores a null result, which leaves waitFor waiting until it gives up.
     */
    private final APICallback<DeviceControl> print = (result, code) -> {
        System.out.println("callback: code " + code + (result == null ? "" : ", device " + result.deviceId));
        device.set(result);
    };

    /**
     * Gives up after 300 rounds, about 3 s, without asserting. A request that never answers then
     * fails later on a null dereference.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 300 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        FakeCloudServer server = new FakeCloudServer(1, 101, 102, 103, 104, 105);
        SdkConfig.setBaseUrl(server.start());
        System.out.println("cloud server at " + SdkConfig.getBaseUrl());
        Context app = RuntimeEnvironment.getApplication();
        // Unlike CloudDeviceTest, the singleton is not reset, so an instance already created in
        // this JVM is reused.
        GameBoxManager manager = GameBoxManager.getInstance(app);
        manager.init("demo-app", "demo-key", "");
        for (GameInfo game : manager.queryGameList(1, 10)) {
            System.out.println("game " + game.gid + " " + game.pkgName + " " + game.size + " bytes");
        }
        System.out.println("applyCloudDevice(101)");
        manager.applyCloudDevice(manager.queryGame(101), print);
        waitFor(device);
        // Taken before stopGame, because the token is used afterwards for
        // applyCloudDeviceWithToken.
        String token = device.get().getDeviceToken();
        System.out.println("share token " + token);

        DeviceControl game = device.get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(1);
        activity.setContentView(container);
        game.setPlayListener(new DeviceControl.PlayListener() {
            public void onNoOpsTimeout(int seconds, long type) { System.out.println("no-ops timeout " + seconds + " s, type " + type); }
            public void onPingUpdate(int ping) { System.out.println("ping " + ping + " ms"); }
        });
        game.setTimeCountDownListener(1, secs -> System.out.println("control time left " + secs + " s"));
        AtomicReference<String> playing = new AtomicReference<>();
        System.out.println("startGame");
        // Only GAME_PLAYING fills playing, so waitFor(playing) returns after that code. Earlier
        // codes are only printed.
        game.startGame(activity, 1, (msg, code) -> {
            System.out.println("startGame: code " + code + " " + msg);
            if (code == APIConstants.GAME_PLAYING) {
                playing.set(msg);
            }
        });
        waitFor(playing);
        System.out.println("pad " + IpRegistry.padCode + ", control " + IpRegistry.controlIps);
        // The player's view is expected as the first child of the container's first child.
        View view = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // A manual layout of 360x640 makes the touch at 180,320 its centre.
        view.layout(0, 0, 360, 640);
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at the same time and point form a tap. player.sent() then shows what it
        // produced.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 320, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, 320, 0));
        Player player = IpRegistry.getInstance().getPlayer();
        System.out.println("sent to the device: " + player.sent());
        // In CloudDeviceTest event 13316 reaches the countdown listener, so this should print 1800
        // s left.
        player.deviceEvent(13316, new int[]{1800});
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        System.out.println("stopGame");
        // Emptying the reference makes the later waitFor wait for the token request's own result.
        DeviceControl first = device.getAndSet(null);
        first.stopGame();
        for (int i = 0; i < 300 && !first.isReleased(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println("released: " + first.isReleased());
        System.out.println("applyCloudDeviceWithToken");
        manager.applyCloudDeviceWithToken(token, print);
        waitFor(device);
        // Stops the server only on success, as it is not in a finally block.
        System.out.println("stats events at the server: " + server.events());
        server.stop();
    }
}
