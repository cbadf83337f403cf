/*
 * Robolectric tests that run a device lease from a FakeCloudServer through startGame and stopGame.
 * manager() points SdkConfig at a fresh server and resets the GameBoxManager singleton. apply()
 * requests game 101 and waits for the grant. activity() gives the container that startGame fills.
 * Every callback appends to the shared heard list, and await polls it while draining the main
 * looper, so posted callbacks run on the test thread. Each test needs the order manager, apply,
 * activity, startGame, stopGame.
 */
package elvetia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.FrameLayout;

import com.brivitor.playsdk.fragment.PlayFragment;
import com.yd.elvetia.gameboxlib.APICallback;
import com.yd.elvetia.gameboxlib.APIConstants;
import com.yd.elvetia.gameboxlib.DeviceControl;
import com.yd.elvetia.gameboxlib.GameBoxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.FakeCloudServer;

/** DeviceControl.startGame / stopGame as an app calls them on a device GameBoxManager granted. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceTest {
    /**
     * Synchronized because the test thread reads it while the listeners add to it, possibly from
     * other threads.
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each apply call appends exactly one entry, null when the result code is not 1000, so the
     * index recorded before the call finds that call's result.
     */
    final List<DeviceControl> devices = new ArrayList<>();

    /**
     * Polls up to 500 rounds of 10 ms, about 5 s, idling the main looper each round, then fails
     * the assertion if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Recording the size first lets a second call in the same test wait for a new entry: with one
     * device already listed, it waits until size > 1 and returns devices.get(1).
     */
    DeviceControl apply(GameBoxManager manager) throws InterruptedException {
        int before = devices.size();
        manager.applyCloudDevice(manager.queryGame(101), (device, code) -> devices.add(code == 1000 ? device : null));
        await(() -> devices.size() > before);
        return devices.get(before);
    }

    /**
     * Clearing the private static "instance" makes getInstance build a new manager for the new
     * base URL, instead of reusing one built against an earlier test's server.
     */
    static GameBoxManager manager(FakeCloudServer server) throws Exception {
        SdkConfig.setBaseUrl(server.start());
        Field instance = GameBoxManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameBoxManager manager = GameBoxManager.getInstance(RuntimeEnvironment.getApplication());
        manager.init("app", "key", "");
        return manager;
    }

    /**
     * The container id must be the one later passed to startGame, which looks it up to place the
     * PlayFragment.
     */
    static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(0x7f0a0002);
        activity.setContentView(container);
        return activity;
    }

    @Test
    public void startGamePlaysTheGrantedDeviceAndStopGameFreesIt() throws Exception {
        AtomicInteger frames = new AtomicInteger();
        AtomicInteger pcm = new AtomicInteger();
        // The AVC decoder shadow counts every decoded buffer and echoes it, so the wait below can
        // require at least 3 video frames. The audio listener counts PCM bytes so the wait can
        // also require some sound.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            frames.incrementAndGet();
            out.put(in);
        }));
        ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, bytes, format) -> pcm.addAndGet(bytes.length);
        ShadowAudioTrack.addAudioDataListener(audio);
        FakeCloudServer server = new FakeCloudServer(1, 101);
        try {
            GameBoxManager manager = manager(server);
            DeviceControl device = apply(manager);
            Activity activity = activity();
            device.setPlayListener(new DeviceControl.PlayListener() {
                public void onNoOpsTimeout(int seconds, long type) { heard.add("timeout " + seconds + " " + type); }
                public void onPingUpdate(int ping) { heard.add("ping " + ping); }
            });
            device.setTimeCountDownListener(1, secs -> heard.add("countdown " + secs));
            device.setNoOpsTimeout(60, 1);
            APICallback<String> callback = (msg, code) -> heard.add(String.valueOf(code));
            device.startGame(activity, 0x7f0a0002, callback);
            await(() -> heard.contains("" + APIConstants.GAME_CONNECTED) && heard.contains("" + APIConstants.GAME_PLAYING)
                    && frames.get() >= 3 && pcm.get() > 0);
            // The pad code is expected to be "pad-" followed by the granted device id.
            assertEquals("pad-" + device.deviceId, IpRegistry.padCode);
            assertTrue(activity.getFragmentManager().findFragmentById(0x7f0a0002) instanceof PlayFragment);
            // The assertions expect event 17431 to reach onPingUpdate and event 13316 to reach the
            // countdown listener, each with its first argument.
            IpRegistry.getInstance().getPlayer().deviceEvent(17431, new int[]{7});
            IpRegistry.getInstance().getPlayer().deviceEvent(13316, new int[]{60});
            await(() -> heard.contains("ping 7") && heard.contains("countdown 60"));
            // Advances the paused main looper's clock by 1.1 s so delayed work comes due. The test
            // then expects onNoOpsTimeout with 1 and 2.
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertTrue(heard.toString(), heard.contains("timeout 1 2"));

            // After release, the fragment and the player must be gone, and a new apply must
            // succeed, which shows the device went back to the server.
            device.stopGame();
            await(device::isReleased);
            assertNull(activity.getFragmentManager().findFragmentById(0x7f0a0002));
            assertNull(IpRegistry.getInstance().getPlayer());
            assertTrue(apply(manager) != null);
        } finally {
            server.stop();
            ShadowMediaCodec.clearCodecs();
            ShadowAudioTrack.removeAudioDataListener(audio);
            // These are static fields, so they are restored here and later tests do not inherit
            // values changed by this run.
            IpRegistry.downstageMillis = IpRegistry.backstageMillis = 5 * 60 * 1000L;
        }
    }

    /** The user leaves while the game loads: the control answer is in, stopGame comes before it is handled. */
    @Test
    public void stopGameDuringStartGameAddsNoFragmentAndTellsNothing() throws Exception {
        // Covers the race: the server's control answer is queued on the main looper, but stopGame
        // runs before that message is handled.
        FakeCloudServer server = new FakeCloudServer(1, 101);
        try {
            DeviceControl device = apply(manager(server));
            Activity activity = activity();
            // Draining first means any message found pending after startGame was posted by
            // startGame.
            ShadowLooper.idleMainLooper();
            device.startGame(activity, 0x7f0a0002, (msg, code) -> heard.add(String.valueOf(code)));
            // Sleeps until the main looper has a queued message, without running it, up to about 5
            // s.
            for (int i = 0; i < 500 && ShadowLooper.shadowMainLooper().isIdle(); i++) {
                Thread.sleep(10);
            }
            assertFalse(ShadowLooper.shadowMainLooper().isIdle());
            device.stopGame();
            await(device::isReleased);
            // Queues a task behind anything already on the serial AsyncTask executor and waits for
            // it. This ensures the background work started by startGame has finished before the
            // looper is drained.
            CountDownLatch resolved = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(resolved::countDown);
            assertTrue(resolved.await(5, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
            // Nothing may be reported, not even an error code, once stopGame has come first.
            assertEquals("[]", heard.toString());
            assertNull(activity.getFragmentManager().findFragmentById(0x7f0a0002));
            assertNull(IpRegistry.getInstance().getPlayer());
        } finally {
            server.stop();
        }
    }
}
