/*
 * Wraps one NativeAd in AdWrapper, binds it into a TextTopImageLayout and a StackedAdLayout
 * stacked vertically, and waits until both pictures have loaded from a temporary PNG. It then runs
 * a layout pass, prints each layout's size and view positions, and taps the stacked picture.
 * Binding must come before addView, and the drawable wait must come before the layout idle.
 */
package example;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobads.container.wrapper.AdWrapper;
import com.fenlatra.widget.AdTemplateView;
import com.fenlatra.widget.adlayout.StackedAdLayout;
import com.fenlatra.widget.stacked.TextTopImageLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Shows one native ad in two template layouts and prints what each shows. */
@RunWith(RobolectricTestRunner.class)
public class AdTemplateExample {

    /** A plain native ad object, read by AdWrapper through reflection. */
    public static class NativeAd {
        /**
         * A file URI to the temporary PNG, set by the test and returned by getImageUrl.
         */
        String picture;
        public String getTitle() { return "Fresh coffee at your door in 20 minutes"; }
        public String getBrandName() { return "Bean Courier"; }
        public String getImageUrl() { return picture; }
        /**
         * The reported main picture is 1280x720, while the real PNG is 64x36: both are 16:9.
         */
        public int getMainPicWidth() { return 1280; }
        public int getMainPicHeight() { return 720; }
        /**
         * Prints the id of the tapped view, so the final tap shows in the output if it reaches the
         * ad.
         */
        public void handleClick(View v) { System.out.println("  ad clicked on view " + v.getId()); }
    }

    @Test
    public void showOneAdInTwoLayouts() throws Exception {
        File png = File.createTempFile("adpic", ".png");
        // A new BufferedImage is all zeros, so the picture is plain black.
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "png", png);
        NativeAd ad = new NativeAd();
        ad.picture = png.toURI().toString();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        AdTemplateView[] layouts = {
                new TextTopImageLayout(activity, new AdWrapper(ad)),
                new StackedAdLayout(activity, new AdWrapper(ad))};
        for (AdTemplateView layout : layouts) {
            layout.bindData(null); // before addView, which converts its RelativeLayout params
            root.addView(layout);
        }
        // The text-top layout exposes its picture as mediaView, the stacked layout as imageView.
        ImageView[] pictures = {layouts[0].mediaView, ((StackedAdLayout) layouts[1]).imageView};
        // Polls up to 100 rounds of 20 ms, about 2 s, and asserts nothing. A picture still missing
        // afterwards is printed as "not loaded".
        for (int i = 0; i < 100 && (pictures[0].getDrawable() == null || pictures[1].getDrawable() == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100)); // the activity's layout pass
        for (int i = 0; i < layouts.length; i++) {
            AdTemplateView layout = layouts[i];
            ImageView picture = pictures[i];
            System.out.println(layout.getClass().getSimpleName() + ": " + layout.getWidth() + "x" + layout.getHeight() + " px");
            System.out.println("  title \"" + layout.titleView.getText() + "\" at y=" + layout.titleView.getTop());
            System.out.println("  brand \"" + layout.brandTextView.getText() + "\" at bottom-left y=" + layout.brandTextView.getTop());
            System.out.println("  picture " + picture.getWidth() + "x" + picture.getHeight() + " at y=" + picture.getTop()
                    + (picture.getDrawable() instanceof BitmapDrawable ? ", loaded" : ", not loaded"));
        }
        System.out.println("Tapping the stacked layout's picture:");
        pictures[1].performClick();
        png.delete();
    }
}
