/*
 * Writes a 400x400 PNG and hands its path as local_creative to a 600x300 splash host. It starts a
 * StaticImageAdContainer and prints the events and views right away, then advances the main
 * looper's clock 5 s and prints the events and host logs. NATIVE graphics mode has Robolectric
 * decode and draw the bitmap with real graphics code.
 */
package example;

import com.baidu.mobads.container.image.StaticImageAdContainer;

import host.FakeAdHost;
import host.TestAds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Starts a static image ad from a PNG it writes, lets its 5 s countdown run out, prints what the host heard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticImageAdExample {
    @Test
    public void run() throws Exception {
        File image = TestAds.png(File.createTempFile("static-ad", ".png"), 400, 400);
        FakeAdHost host = TestAds.host(600, 300, new JSONObject().put("title", "Spring sale")
                .put("local_creative", image.getPath()).put("act", 2));
        StaticImageAdContainer ad = new StaticImageAdContainer(host, host);
        ad.start();
        System.out.println("after start: " + host.events + ", prod base holds " + host.prodBase.getChildCount() + " views");
        // Advances the fake clock, not real time, so the countdown finishes at once.
        TestAds.idle(5000);
        System.out.println("after 5 s:   " + host.events);
        for (String line : host.logs) {
            System.out.println("  log " + line);
        }
        image.delete();
    }
}
