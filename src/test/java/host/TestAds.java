/*
 * Test helpers: host() wraps a set-up Activity in a splash-type FakeAdHost of the given size
 * around an ad JSON, and png() writes a black RGB image. idle() advances the paused main looper's
 * clock so timed work runs without real waiting.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Test setup: a laid-out host around an ad JSON, image files, and the main looper's clock. */
public class TestAds {
    public static FakeAdHost host(int width, int height, JSONObject ad) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FakeAdHost host = new FakeAdHost(activity, FakeAdHost.PROD_SPLASH, width, height, ad);
        // With 0 ms, runs the messages already due without moving the clock.
        idle(0);
        return host;
    }

    /** A real PNG of the given size. */
    public static File png(File file, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Runs every task due within millis of the current fake time, advancing the clock as it goes.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
