/*
 * Tests the 3D splash ad. start() builds a percent layout over a background image holding title,
 * description, a frame view and subtitle. It adds a progress bar that closes the ad when it ends.
 * The frame view plays a folder of pictures by tilt and drag, or a video's frames by timer. A
 * missing background or folder shows nothing. Picture frames are told apart by bitmap width.
 */
package com.baidu.mobads.container.render;

import static host.TestAds.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.container.util.PercentLayout;
import com.baidu.mobads.container.widget.ProgressView;

import host.FakeAdHost;
import host.TestAds;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Splash3DContainerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FakeAdHost host;
    private Splash3DContainer ad;

    /**
     * Builds a 320x470 host with the text fields, creative folder, background and landing URL,
     * starts the ad and runs 50 ms of the main looper for posted work.
     */
    private void start(File dir, String background) throws Exception {
        host = TestAds.host(320, 470, new JSONObject().put("title", "T").put("desc", "D").put("subtitle", "S")
                .put("local_creative", dir.getPath()).put("splash3d_local", background).put("curl", "https://example.com/3d"));
        ad = new Splash3DContainer(host, host);
        ad.start();
        idle(50);
    }

    /**
     * Bitmap width of the shown frame; each picture here has its own width.
     */
    private int frameWidth() {
        return ((BitmapDrawable) ((TouchImageView) ad.mediaView).getDrawable()).getBitmap().getWidth();
    }

    /**
     * Sends a 9.8 gravity reading tilted by the given degrees, split into sin for x and cos for y,
     * then runs posted work.
     */
    private void tilt(float degrees, Sensor sensor) {
        float x = (float) Math.sin(Math.toRadians(degrees)) * 9.8f;
        float y = (float) Math.cos(Math.toRadians(degrees)) * 9.8f;
        shadowOf(host.activity.getSystemService(SensorManager.class))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, 0}).build());
        idle(0);
    }

    /**
     * Dispatches a single-pointer touch at height 10 with the given action and x.
     */
    private void touch(TouchImageView view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void picturesPlayByTiltAndDragAndTheBarEndCloses() throws Exception {
        File dir = tmp.newFolder("creative");
        // Pictures order as C.jpg, a.png, b.png with capitals first, so their widths run 10, 20,
        // 30 and the first frame is 10 wide.
        TestAds.png(new File(dir, "b.png"), 30, 10);
        TestAds.png(new File(dir, "a.png"), 20, 10);
        TestAds.png(new File(dir, "C.jpg"), 10, 10);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        TestAds.png(tmp.newFile("bg.png"), 10, 10);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
        start(dir, new File(tmp.getRoot(), "bg.png").getPath());

        PercentLayout layout = ad.layout;
        assertNotNull(host.prodBase.getBackground());
        assertEquals("T", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("D", ((TextView) layout.getChildAt(1)).getText().toString());
        assertTrue(layout.getChildAt(2) == ad.mediaView);
        assertEquals("S", ((TextView) layout.getChildAt(3)).getText().toString());
        // Five children: title, description, frame view, subtitle and one more view.
        assertEquals(5, layout.getChildCount());
        assertTrue(host.prodBase.getChildAt(0) instanceof ProgressView);
        assertEquals(10, frameWidth());

        // A reading at 0 and then at 4 degrees moves to the last frame, 30 wide. Going back to 2
        // degrees gives the middle frame, 20 wide.
        tilt(0, accelerometer);
        tilt(4, accelerometer);
        assertEquals(30, frameWidth());
        tilt(2, accelerometer);
        assertEquals(20, frameWidth());

        TouchImageView view = (TouchImageView) ad.mediaView;
        // A leftward drag from x 200 of one frame's width plus a pixel goes back one frame, to the
        // first (10 wide).
        int pixelsPerFrame = view.getWidth() / 3;
        touch(view, MotionEvent.ACTION_DOWN, 200);
        touch(view, MotionEvent.ACTION_MOVE, 200 - pixelsPerFrame - 1);
        idle(0);
        assertEquals(10, frameWidth());
        touch(view, MotionEvent.ACTION_UP, 200 - pixelsPerFrame - 1);

        // Pause goes back to the first frame, resume plays by tilt again, stopAnimation ends it.
        view.pause();
        view.resume();
        tilt(0, accelerometer);
        tilt(4, accelerometer);
        assertEquals(30, frameWidth());
        // After stopAnimation, tilting no longer changes the frame.
        view.stopAnimation();
        tilt(0, accelerometer);
        assertEquals(30, frameWidth());

        view.performClick();
        assertEquals("https://example.com/3d",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Five seconds later the progress bar ends and the ad closes with reason 3d_end.
        idle(5000);
        assertEquals(Arrays.asList("stoped true"), host.events);
        assertTrue(host.logs.toString().contains("closeAd: 3d_end"));
    }

    @Test
    public void videoFramesEndByTheBoundedWaitAndTheAdStillCloses() throws Exception {
        File dir = tmp.newFolder("creative");
        File video = new File(dir, "clip.mp4");
        // A 64-byte file, made readable by a shadow extractor track and a decoder that copies
        // input to output. The frame wait still times out, and the ad must still close.
        Files.write(video.toPath(), new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[64]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        start(dir, tmp.newFile("bg.png").getPath());

        assertTrue(ad.layout.getChildAt(2) instanceof ScrollImageView);
        // Polls in real time for up to about five seconds, because extraction runs on its own
        // thread and logs its timeout there.
        for (int i = 0; i < 500 && frameWaitTimeouts() == 0; i++) {
            Thread.sleep(10);
        }
        ((ScrollImageView) ad.mediaView).sequencer.extractor.waitForStop();
        // Exactly one timed-out frame wait in the whole run.
        assertEquals(1, frameWaitTimeouts());
        idle(5000);
        assertEquals(Arrays.asList("stoped true"), host.events);

        // A stopped extraction ends its loop before it waits for a frame. The stop comes before
        // start so that it is seen before the worker's first frame, whatever the threads' timing.
        VideoFrameExtractor extractor = new VideoFrameExtractor();
        extractor.setSource(video.getPath(), new BitmapSequenceAnimator());
        extractor.stop();
        extractor.start();
        extractor.waitForStop();
        // No new timeout: the stopped extraction never waited.
        assertEquals(1, frameWaitTimeouts());
    }

    /**
     * Counts log lines under the BaseMediaExtractor tag that report a timed-out frame wait.
     */
    private static long frameWaitTimeouts() {
        return ShadowLog.getLogsForTag("BaseMediaExtractor").stream()
                .filter(l -> l.msg.contains("frame wait timed out")).count();
    }

    @Test
    public void noBackgroundOrNoFolderShowsNothingAndDoesNotClose() throws Exception {
        File dir = tmp.newFolder("creative");
        TestAds.png(new File(dir, "a.png"), 10, 10);
        // With an empty background path there is no layout and no close, even after 6 s.
        start(dir, "");
        idle(6000);
        assertNull(ad.layout);
        // A missing folder with a valid background gives the same result, and nothing is added to
        // the host.
        start(new File(dir, "missing"), new File(dir, "a.png").getPath());
        idle(6000);
        assertNull(ad.layout);
        assertEquals(0, host.prodBase.getChildCount());
        assertTrue(host.events.isEmpty());
    }
}
