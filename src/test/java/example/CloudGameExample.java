package example;

import android.content.Context;

import com.yd.elvetia.gameboxlib.APICallback;
import com.yd.elvetia.gameboxlib.DeviceControl;
import com.yd.elvetia.gameboxlib.GameBoxManager;
import com.yd.elvetia.gameboxlib.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import elvetia.gamebox.SdkConfig;
import server.FakeCloudServer;

/**
 * Starts the stand-in cloud server, inits the SDK, lists the catalogue, requests a device and
 * prints each callback. Run: mvn -q -o test -Dtest=CloudGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameExample {
    private final AtomicReference<DeviceControl> device = new AtomicReference<>();

    private final APICallback<DeviceControl> print = (result, code) -> {
        System.out.println("callback: code " + code + (result == null ? "" : ", device " + result.deviceId));
        device.set(result);
    };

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
        GameBoxManager manager = GameBoxManager.getInstance(app);
        manager.init("demo-app", "demo-key", "");
        for (GameInfo game : manager.queryGameList(1, 10)) {
            System.out.println("game " + game.gid + " " + game.pkgName + " " + game.size + " bytes");
        }
        System.out.println("applyCloudDevice(101)");
        manager.applyCloudDevice(manager.queryGame(101), print);
        waitFor(device);
        String token = device.get().getDeviceToken();
        System.out.println("share token " + token);

        System.out.println("stopGame");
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
        System.out.println("stats events at the server: " + server.events());
        server.stop();
    }
}
