/*
 * Checks the AdTemplateView layouts built over an AdWrapper of a test Ad: text, sizes and picture
 * placement after layout, image loading from the ad's URLs, restyling through bindData, and taps
 * routed to the ad's handleClick. buildAll builds one of each layout, attaches them to a vertical
 * LinearLayout in the activity and idles the main looper so measure and layout have run. pictures
 * then picks out each layout's image views by type. Ad and Style implement no interface, and a
 * plain Object is also accepted, so the wrapper and bindData find their getters by name alone.
 */
package com.fenlatra.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.wrapper.AdWrapper;
import com.fenlatra.widget.adlayout.BaseAdLayout;
import com.fenlatra.widget.adlayout.SideBySideAdLayout;
import com.fenlatra.widget.adlayout.StackedAdLayout;
import com.fenlatra.widget.adlayout.TextFirstAdLayout;
import com.fenlatra.widget.sidebyside.ImageLeftLayout;
import com.fenlatra.widget.sidebyside.ImageRightLayout;
import com.fenlatra.widget.stacked.TextTopImageLayout;
import com.fenlatra.widget.triplelayout.BaseTripleLayout;
import com.fenlatra.widget.triplelayout.TripleColumnLayout;
import com.fenlatra.widget.triplelayout.TripleRowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AdTemplateViewTest {

    /**
     * The fields let tests set the image and icon URLs and the picture size. handleClick records
     * the id of the view it was given.
     */
    public static class Ad {
        String image;
        String icon;
        int picWidth = 1280;
        int picHeight = 720;
        final List<Integer> clicks = new ArrayList<>();
        public String getTitle() { return "Fresh coffee"; }
        /**
         * The brand name is empty, and the layouts show a fixed default brand text in its place.
         */
        public String getBrandName() { return ""; }
        public String getImageUrl() { return image; }
        public String getIconUrl() { return icon; }
        public int getMainPicWidth() { return picWidth; }
        public int getMainPicHeight() { return picHeight; }
        public void handleClick(View v) { clicks.add(v.getId()); }
    }

    public static class Style {
        public int getTitleFontSizeSp() { return 20; }
        public int getTitleLeftDp() { return 30; }
        /**
         * bindData ignores this negative value, so the title's top margin stays at its default of
         * 10.
         */
        public int getTitleTopDp() { return -5; }
        public int getTitleFontColor() { return Color.RED; }
        public int getFirstPicTopDp() { return 25; }
        public int getTwoPicLeftDp() { return 6; }
        public int getBrandFontSizeSp() { return 16; }
    }

    /**
     * The activity is created once per test instance, and buildAll replaces its content view on
     * each call.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private List<AdTemplateView> buildAll(Ad ad) {
        List<AdTemplateView> all = new ArrayList<>();
        all.add(new TextTopImageLayout(activity, new AdWrapper(ad)));
        all.add(new ImageLeftLayout(activity, new AdWrapper(ad)));
        all.add(new ImageRightLayout(activity, new AdWrapper(ad)));
        all.add(new StackedAdLayout(activity, new AdWrapper(ad)));
        all.add(new TextFirstAdLayout(activity, new AdWrapper(ad)));
        all.add(new SideBySideAdLayout(activity, new AdWrapper(ad)));
        all.add(new TripleColumnLayout(activity, new AdWrapper(ad)));
        all.add(new TripleRowLayout(activity, new AdWrapper(ad)));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        for (AdTemplateView v : all) {
            root.addView(v);
        }
        // Runs the pending layout passes so sizes and positions are real before the asserts.
        ShadowLooper.idleMainLooper();
        return all;
    }

    /**
     * The picture lives in mediaView for TextTopImageLayout, in imageView for BaseAdLayout
     * subclasses and in firstPicView otherwise. Triple layouts add two more pictures, in
     * left-to-right order.
     */
    private static List<View> pictures(AdTemplateView v) {
        List<View> pics = new ArrayList<>();
        if (v instanceof TextTopImageLayout) {
            pics.add(v.mediaView);
        } else if (v instanceof BaseAdLayout) {
            pics.add(((BaseAdLayout) v).imageView);
        } else {
            pics.add(v.firstPicView);
        }
        if (v instanceof BaseTripleLayout) {
            pics.add(((BaseTripleLayout) v).secondImageView);
            pics.add(((BaseTripleLayout) v).thirdImageView);
        }
        return pics;
    }

    private static Rect rect(View v) {
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    @Test
    public void everyLayoutShowsTitleAndBrandAndPlacesItsPicturesByAspect() {
        assertPicturesAt16To9(buildAll(new Ad()));
    }

    @Test
    public void adsWithoutPictureSizesLayOutAt16To9() {
        Ad ad = new Ad();
        // Zero sizes must fall back to 16:9, the same result as 1280x720.
        ad.picWidth = 0;
        ad.picHeight = 0;
        assertPicturesAt16To9(buildAll(ad));
    }

    private static void assertPicturesAt16To9(List<AdTemplateView> all) {
        for (AdTemplateView v : all) {
            String name = v.getClass().getSimpleName();
            assertEquals(name, "Fresh coffee", v.titleView.getText().toString());
            assertEquals(name, "\u667a\u80fd\u4f18\u9009", v.brandTextView.getText().toString());
            // Each layout's laid-out height must equal the height in its own layout params, and
            // each fills a width of 320.
            assertEquals(name, v.getLayoutParams().height, v.getHeight());
            assertEquals(name, 320, v.getWidth());
            View last = null;
            for (View pic : pictures(v)) {
                // 16:9, within rounding.
                assertTrue(name, Math.abs(pic.getHeight() - pic.getWidth() * 9 / 16) <= 10);
                // Each picture has width, stays inside the view and clear of the title, and each
                // following picture sits to the right of the last on the same top edge.
                assertTrue(name, pic.getWidth() > 0 && pic.getLeft() >= 0 && pic.getRight() <= v.getWidth());
                assertTrue(name, pic.getBottom() <= v.getHeight());
                assertFalse(name, Rect.intersects(rect(pic), rect(v.titleView)));
                if (last != null) {
                    assertTrue(name, last.getRight() <= pic.getLeft() && last.getTop() == pic.getTop());
                }
                last = pic;
            }
        }
    }

    @Test
    public void picturesLoadFromTheAdUrlsAndAFailedLoadLeavesTheView() throws Exception {
        // A real 16x9 PNG gives a loadable file URL, while the icon URL points at a sibling file
        // that does not exist.
        File png = File.createTempFile("adpic", ".png");
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", png);
        Ad ad = new Ad();
        ad.icon = new File(png.getParent(), "missing.png").toURI().toString();
        ad.image = png.toURI().toString();
        StackedAdLayout v = new StackedAdLayout(activity, new AdWrapper(ad));
        // Polls up to 250 times at 20 ms, about 5 s, for the image to load off the main thread.
        // The extra 100 ms lets the failed icon load finish before the test checks it set no
        // drawable.
        for (int i = 0; i < 250 && v.imageView.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertNotNull(v.imageView.getDrawable());
        assertNull(v.iconView.getDrawable());
        png.delete();
    }

    @Test
    public void bindDataRestylesFromTheStyleGetters() {
        List<AdTemplateView> all = buildAll(new Ad());
        TextTopImageLayout tt = (TextTopImageLayout) all.get(0);
        StackedAdLayout st = (StackedAdLayout) all.get(3);
        TripleColumnLayout tc = (TripleColumnLayout) all.get(6);
        // Heights are read before restyling so the change can be measured.
        int ttHeight = tt.getLayoutParams().height;
        int stHeight = st.getLayoutParams().height;
        for (AdTemplateView v : all) {
            v.bindData(new Style());
        }
        for (AdTemplateView v : new AdTemplateView[] {tt, st}) {
            RelativeLayout.LayoutParams title = (RelativeLayout.LayoutParams) v.titleView.getLayoutParams();
            // Sizes given in sp and margins in dp come back as the same numbers in pixels, which
            // holds at a density of 1.
            assertEquals(20f, v.titleView.getTextSize(), 0f);
            assertEquals(Color.RED, v.titleView.getCurrentTextColor());
            assertEquals(30, title.leftMargin);
            assertEquals(16f, v.brandTextView.getTextSize(), 0f);
            assertEquals(25, ((RelativeLayout.LayoutParams) pictures(v).get(0).getLayoutParams()).topMargin);
        }
        // The title's top margin moved by 0; the picture's by 25 - 10.
        assertEquals(ttHeight + 15, tt.getLayoutParams().height);
        assertEquals(stHeight + 15, st.getLayoutParams().height);
        // The second picture's left margin comes from getTwoPicLeftDp (6), while the third keeps
        // 2.
        assertEquals(6, ((RelativeLayout.LayoutParams) tc.secondImageView.getLayoutParams()).leftMargin);
        assertEquals(2, ((RelativeLayout.LayoutParams) tc.thirdImageView.getLayoutParams()).leftMargin);
    }

    @Test
    public void bindDataKeepsDefaultsForNegativeOrMissingValues() {
        List<AdTemplateView> all = buildAll(new Ad());
        for (AdTemplateView v : new AdTemplateView[] {all.get(0), all.get(3)}) {
            // A plain Object has none of the getters, and Style's title top is negative. Either
            // way the top and right margins stay at 10 and the brand colour at LINE_COLOR, since
            // Style has no getter for it.
            v.bindData(new Object());
            v.bindData(new Style());
            RelativeLayout.LayoutParams title = (RelativeLayout.LayoutParams) v.titleView.getLayoutParams();
            assertEquals(10, title.topMargin);
            assertEquals(10, title.rightMargin);
            assertEquals(AdTemplateView.LINE_COLOR, v.brandTextView.getCurrentTextColor());
        }
    }

    @Test
    public void aTapOnAPictureReachesTheAdsHandleClick() {
        Ad ad = new Ad();
        StackedAdLayout st = new StackedAdLayout(activity, new AdWrapper(ad));
        TripleRowLayout tr = new TripleRowLayout(activity, new AdWrapper(ad));
        // bindData(null) must leave the pictures' click handling working.
        st.bindData(null);
        tr.bindData(null);
        st.imageView.performClick();
        tr.thirdImageView.performClick();
        // handleClick receives the tapped views, whose ids are 10002 for the stacked image and
        // 10004 for the third triple-row image.
        assertEquals(List.of(10002, 10004), ad.clicks);
    }
}
