/*
 * Tests the static image ad. start() decodes the local creative, sizes a box inside the host, adds
 * the image, tip and close views, reports the start and logs the impression. A click opens the
 * landing URL, and a countdown that skips paused time ends the ad and clears the box.
 */
package com.baidu.mobads.container.image;

import static host.TestAds.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.widget.ActionTipView;
import com.baidu.mobads.container.widget.CloseButtonView;

import host.FakeAdHost;
import host.TestAds;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticImageAdContainerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FakeAdHost host;
    private StaticImageAdContainer ad;

    /**
     * Builds a host of the given size showing a PNG of the given size, starts the ad and returns
     * the box it added.
     */
    private ViewGroup start(int imageW, int imageH, int width, int height) throws Exception {
        String path = TestAds.png(tmp.newFile("ad.png"), imageW, imageH).getPath();
        host = TestAds.host(width, height, new JSONObject().put("title", "Ad").put("local_creative", path)
                .put("curl", "https://example.com/lp"));
        ad = new StaticImageAdContainer(host, host);
        ad.start();
        return (ViewGroup) host.prodBase.getChildAt(0);
    }

    @Test
    public void showsImageWithTipCloseAndLawThenCountdownStopsAd() throws Exception {
        // A 400x400 image in a 600x300 host becomes a 300x300 box: the height limits it and the
        // square shape keeps the width equal.
        ViewGroup box = start(400, 400, 600, 300);
        assertEquals(300, box.getLayoutParams().width);
        assertEquals(300, box.getLayoutParams().height);
        assertEquals(Arrays.asList("started true"), host.events);
        assertTrue(box.getChildAt(1) instanceof ActionTipView && box.getChildAt(2) instanceof CloseButtonView);
        // The host holds one more view beside the box.
        assertEquals(2, host.prodBase.getChildCount());
        assertTrue(host.logs.toString().contains("impression: Ad"));

        box.getChildAt(0).performClick();
        assertEquals("https://example.com/lp",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // 2000 ms run, then 10 s paused and not counted, then 2900 ms: 4900 ms in all and no stop
        // yet. 200 ms more passes the end, so the ad stops and clears the box.
        idle(2000);
        ad.pause();
        idle(10000);
        ad.resume();
        idle(2900);
        assertEquals(1, host.events.size());
        idle(200);
        assertEquals(Arrays.asList("started true", "stoped true"), host.events);
        assertEquals(0, box.getChildCount());
        assertTrue(host.logs.toString().contains("release imageView"));
    }

    @Test
    public void shrinksHeightForWideImageAndCloseTapStops() throws Exception {
        // A 400x200 image in a 300x600 host keeps its 2:1 shape at full width: 300x150.
        ViewGroup box = start(400, 200, 300, 600);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(150, params.height);
        // The close tap stops the ad at once and drops its countdown.
        ad.closeButton.performClick();
        assertEquals(Arrays.asList("started true", "stoped true"), host.events);
        assertNull(ad.countdown);
    }

    @Test
    public void noTipOrCloseWhenProdSaysSo() throws Exception {
        String path = TestAds.png(tmp.newFile("ad.png"), 100, 100).getPath();
        host = TestAds.host(100, 100, new JSONObject().put("local_creative", path));
        // With supportTipView false, only the image goes into the box.
        host.attribute.put("supportTipView", false);
        new StaticImageAdContainer(host, host).start();
        assertEquals(1, ((ViewGroup) host.prodBase.getChildAt(0)).getChildCount());
        assertEquals(Arrays.asList("started true"), host.events);
    }

    @Test
    public void stoppedAdDoesNotStart() throws Exception {
        host = TestAds.host(100, 100, new JSONObject().put("local_creative", tmp.newFile("x.png").getPath()));
        ad = new StaticImageAdContainer(host, host);
        // Stopping before start reports the stop, and the later start adds nothing.
        ad.stop();
        ad.start();
        assertEquals(Arrays.asList("stoped true"), host.events);
        assertEquals(0, host.prodBase.getChildCount());
    }

    @Test
    public void undecodableImageShowsNothingAndReportsNoStart() throws Exception {
        // An empty file cannot be decoded: the box is added but stays empty, and no start is
        // reported.
        host = TestAds.host(100, 100, new JSONObject().put("local_creative", tmp.newFile("bad.png").getPath()));
        new StaticImageAdContainer(host, host).start();
        assertEquals(0, ((ViewGroup) host.prodBase.getChildAt(0)).getChildCount());
        assertTrue(host.events.isEmpty());
    }
}
