/*
 * Drives PlayFragment end to end under Robolectric. Each test resolves a control config through
 * DomainResolveTask and stores the pad code and one Heard listener in the IpRegistry singleton. It
 * then adds the fragment to a fresh activity, and the fragment connects to a loopback
 * ServerSocket. Every callback is added as a string to the shared static heard list, and await
 * polls that list while idling the main looper, because events arrive on other threads. Touch, key
 * and device events then go through the Player held in IpRegistry, and the asserts read what the
 * player sent or what the listeners heard. IpRegistry state is static, so tests put back any field
 * they change.
 */
package com.brivitor.playsdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.gc.brivitor.Player;

import elvetia.gamebox.ControlConfigBuilder;
import elvetia.gamebox.CountdownListener;
import elvetia.gamebox.DomainResolveTask;
import elvetia.gamebox.ErrorMessage;
import elvetia.gamebox.IpRegistry;
import elvetia.gamebox.PlayCallback;
import elvetia.gamebox.QualityListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** PlayFragment joined as the SDK joins it: control config resolved into IpRegistry, fragment added. */
@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {
    /**
     * Synchronized because the player and resolve threads add to it while the test thread reads
     * it; play() clears it, so each test sees only its own entries.
     */
    static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    ServerSocket control;
    ActivityController<Activity> controller;
    PlayFragment fragment;

    /** Listens as the SDK's listeners would, writing down what it hears. */
    static class Heard implements PlayCallback, CountdownListener, QualityListener {
        public void onPlaySuccess() { heard.add("success"); }
        public void onTimeout(int type, long ms) { heard.add("timeout " + type + " " + ms); }
        /**
         * Formats the code followed by the disconnect and reconnect counts, so "error 8197 0/3"
         * means code 8197 after 0 disconnects and 3 reconnects.
         */
        public void onError(ErrorMessage e) { heard.add("error " + e.getCode() + " " + e.getDisconnectNum() + "/" + e.getReconnectNum()); }
        public void onDelay(int delay) { heard.add("delay " + delay); }
        public void onFrameSize(int frames, int size) { }
        public void onSizeChanged(int width, int height) { }
        public void onConnected(String msg, int type) { heard.add("connected " + type); }
        public void onOrientationChanged(int orientation) { }
        public void onResidualTime(int secs) { heard.add("residual " + secs); }
        public void onAudioFristFrame() { heard.add("audio"); }
        public void onGradeChanged(int grade) { heard.add("grade " + grade); }
        public void onFpsChanged(int fps) { heard.add("fps " + fps); }
        public void onBitrateChanged(int bitrate) { }
        public void onEncodeChanged(int encode) { }
        public void onResolutionChanged(int width, int height) { heard.add("resolution " + width + "x" + height); }
        public void onMaxIdrChanged(int idr) { }
    }

    /**
     * Polls up to 300 times at 10 ms, about 3 s, idling the main looper each round so posted
     * callbacks run, then fails with the whole list in the message.
     */
    static void await(String what) throws InterruptedException {
        for (int i = 0; i < 300 && !heard.contains(what); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what + " not in " + heard, heard.contains(what));
    }

    /**
     * Runs DomainResolveTask on the config and waits until it returns data or anything lands in
     * heard, its own error included; it returns null if resolution failed. This works because
     * play() cleared the list first.
     */
    static String resolve(String config) throws InterruptedException {
        // A one-element array lets the anonymous callback pass its result out.
        final String[] result = new String[1];
        new DomainResolveTask(new DomainResolveTask.Callback() {
            public void onSuccess(String data) { result[0] = data; heard.add("resolved"); }
            public void onError(String errMsg) { heard.add("resolve error " + errMsg); }
        }).execute(config);
        for (int i = 0; i < 300 && result[0] == null && heard.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    /**
     * Builds one control entry c1 at host:port, one pad pad7 bound to c1 and video v1, and one
     * video entry. Keys and values are left unquoted.
     */
    static String config(String host, int port) {
        return "{controlList:[{controlCode:c1,controlInfoList:[{controlIp:" + host + ",controlPort:" + port + "}]}],"
                + "padList:[{controlCode:c1,padCode:pad7,padStatus:1,padType:1,videoCode:v1}],"
                + "videoList:[{videoCode:v1,videoInfoList:[{videoContext:live,videoDomain:localhost,videoPort:1,videoProtocol:rtp}]}]}";
    }

    /** Resolves the control config into IpRegistry, adds PlayFragment (which connects once its view exists). */
    void play(int port) throws Exception {
        // Ends any earlier activity and clears heard and the registered player, so a second play()
        // in one test starts from the same state as the first.
        tearDown();
        heard.clear();
        IpRegistry.getInstance().setPlayer(null);
        String resolved = resolve(config("localhost", port));
        // The pad code is taken from the resultInfo object of the resolved data, not from the raw
        // config.
        IpRegistry.padCode = ControlConfigBuilder.getInstance().getPadCode(new JSONObject(resolved).getJSONObject("resultInfo"));
        Heard listener = new Heard();
        IpRegistry.getInstance().setPlayCallback(listener);
        IpRegistry.getInstance().setCountdownListener(listener);
        IpRegistry.getInstance().setQualityListener(listener);
        // A container with a fixed id lets the fragment be added by id, and commitNow attaches it
        // before play returns.
        controller = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout container = new FrameLayout(controller.get());
        container.setId(0x7f0a0001);
        controller.get().setContentView(container);
        fragment = new PlayFragment();
        controller.get().getFragmentManager().beginTransaction().add(0x7f0a0001, fragment).commitNow();
    }

    void startControl() throws Exception {
        // Port 0 picks a free port on loopback, and the config points the fragment at it through
        // localhost.
        control = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    @After
    public void closeControl() throws Exception {
        // Runs after every test and also closes a socket that was reopened partway through a test.
        tearDown();
        if (control != null) {
            control.close();
        }
    }

    void tearDown() {
        if (controller != null) {
            // Moves the activity through its lifecycle in order before dropping it.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    Player player() {
        return IpRegistry.getInstance().getPlayer();
    }

    @Test
    public void touchAndKeysReachThePlayerScaledToTheRemoteScreen() throws Exception {
        startControl();
        play(control.getLocalPort());
        await("grade 1");
        // The view is laid out by hand at 360x640, so a tap at (90,160) is a quarter of each axis.
        // The player receives (180,320), the same fraction of 720x1280.
        fragment.playerSurfaceView.layout(0, 0, 360, 640);
        long t = SystemClock.uptimeMillis();
        fragment.playerSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 90, 160, 0));
        fragment.playerSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 160, 0));
        fragment.playerSurfaceView.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 0, 30));
        fragment.playerSurfaceView.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, 0, 0, 30));
        // The up touch carries -1 coordinates. The key entries show action 1 then 2 with 30, the
        // scan code given to KeyEvent, not the key code.
        assertEquals("[touch 4 1 [180] [320], touch 16 0 [-1] [-1], key 1 30, key 2 30]", player().sent().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void aPortraitStreamOnALandscapeScreenIsTouchedRotated() throws Exception {
        startControl();
        play(control.getLocalPort());
        await("grade 1");
        // In landscape the view is 640x360 but the stream stays portrait, so the axes swap. Remote
        // x is (360 - 160)/360 of 720 = 400, and remote y is 90/640 of 1280 = 180.
        fragment.playerSurfaceView.layout(0, 0, 640, 360);
        long t = SystemClock.uptimeMillis();
        fragment.playerSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 90, 160, 0));
        assertEquals("[touch 4 1 [400] [180]]", player().sent().toString());
    }

    @Test
    public void playerEventsReachTheirListenersAndIpRegistry() throws Exception {
        startControl();
        play(control.getLocalPort());
        await("grade 1");
        // The arguments 42, 30, 1080x1920 and 90 reappear in the delay, fps, resolution and
        // residual callbacks asserted below.
        player().deviceEvent(17431, new int[]{42});
        // The ordinal of GRADE_LEVEL_HD is heard as "grade 2" and is also stored in
        // IpRegistry.currentGradeLevel.
        player().deviceEvent(21526, new int[]{IpRegistry.GradeLevel.GRADE_LEVEL_HD.ordinal()});
        player().deviceEvent(21536, new int[]{30});
        player().deviceEvent(21539, new int[]{1080, 1920});
        player().deviceEvent(13316, new int[]{90});
        player().deviceEvent(25621, new int[]{1});
        // Waits on the result of the last event sent, then checks the rest.
        await("residual 90");
        assertTrue(heard.toString(), heard.containsAll(List.of("delay 42", "grade 2", "fps 30", "resolution 1080x1920")));
        assertEquals(IpRegistry.GradeLevel.GRADE_LEVEL_HD, IpRegistry.currentGradeLevel);
        assertEquals(30, IpRegistry.fpsValue);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());
        // currentGradeLevel is static, so it is put back for later tests.
        IpRegistry.currentGradeLevel = IpRegistry.GradeLevel.GRADE_LEVEL_ORDINARY;
    }

    @Test
    public void aFailedConnectIsRetriedWhileTheBudgetLastsThenReported() throws Exception {
        startControl();
        int port = control.getLocalPort();
        // Closing the socket leaves a port with no listener, so every connect attempt fails.
        control.close();
        play(port);
        // Heard exactly once, after the retries, with 0 disconnects and 3 reconnects.
        await("error 8197 0/3");
        assertEquals(1, Collections.frequency(heard, "error 8197 0/3"));
    }

    @Test
    public void withoutNetworkTheRetryWaitsOneAndAHalfSeconds() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        startControl();
        int port = control.getLocalPort();
        control.close();
        // With no active network the fragment shows a toast instead of connecting.
        shadowOf(cm).setActiveNetworkInfo(null);
        play(port);
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("无网络可用，请连接!", ShadowToast.getTextOfLatestToast());
        // Reopens the same port and restores Wi-Fi; only tasks already due run next, so the
        // delayed retry has not connected yet.
        control = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(heard.isEmpty() || !heard.contains("connected 0"));
        // Moving the main looper clock forward by 1500 ms releases the delayed retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await("connected 0");
    }

    @Test
    public void aPlayerErrorIsRetriedOrReportedByItsCode() throws Exception {
        startControl();
        play(control.getLocalPort());
        await("grade 1");
        // The code decides the outcome: 65541 leads to a reconnect heard as "connected 1", while
        // 8193 is reported with 1 disconnect and 1 reconnect.
        player().deviceEvent(33792, new int[]{65541, 0});
        await("connected 1");
        player().deviceEvent(33792, new int[]{8193, 0});
        await("error 8193 1/1");
    }

    @Test
    public void idleAndBackgroundTimersStopPlayAndReportTheirType() throws Exception {
        // Shrinks downstageMillis and backstageMillis to 1 s and 2 s; the finally block puts back
        // 60000 because both are static.
        IpRegistry.downstageMillis = 1000;
        IpRegistry.backstageMillis = 2000;
        try {
            startControl();
            play(control.getLocalPort());
            // The player's thread resets the timers on its first audio event: wait for it, so it
            // can't interleave with the pause or the touch below.
            await("audio");
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // The move at 800 ms restarts the 1000 ms timer. After 800 ms more, only 800 have
            // passed since the touch and nothing fires; 300 ms more makes 1100, which passes the
            // limit.
            looper.idleFor(Duration.ofMillis(800));
            long t = SystemClock.uptimeMillis();
            fragment.playerSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 1, 0));
            looper.idleFor(Duration.ofMillis(800));
            assertTrue(heard.toString(), !heard.contains("timeout 2 1000"));
            looper.idleFor(Duration.ofMillis(300));
            assertTrue(heard.toString(), heard.contains("timeout 2 1000"));
            // The timeout also stops play and clears connectFlag.
            assertTrue(!fragment.connectFlag);

            play(control.getLocalPort());
            await("audio");
            // Pausing starts the 2000 ms timer. After 2100 ms that timeout is heard, while the
            // shorter 1000 ms timer does not fire while paused.
            controller.pause();
            looper.idleFor(Duration.ofMillis(2100));
            assertTrue(heard.toString(), heard.contains("timeout 1 2000") && !heard.contains("timeout 2 1000"));
        } finally {
            IpRegistry.downstageMillis = 60000;
            IpRegistry.backstageMillis = 60000;
        }
    }
}
