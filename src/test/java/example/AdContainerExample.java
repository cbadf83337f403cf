/*
 * Drives an H5InterstitialAdContainer through load, start and stop inside a FakeAdHost, which is
 * passed for both constructor arguments. It prints the page's URL, the last script run in it, the
 * host's events and the views left in the prod base.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.baidu.mobads.container.interstitial.H5InterstitialAdContainer;

import host.FakeAdHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The host stand-in drives the ad containers and prints what it hears. */
@RunWith(RobolectricTestRunner.class)
public class AdContainerExample {
    @Test
    public void h5Interstitial() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FakeAdHost host = new FakeAdHost(activity, "int", 600, 800,
                new JSONObject().put("title", "Spring sale").put("curl", "https://shop.example/sale"));
        H5InterstitialAdContainer ad = new H5InterstitialAdContainer(host, host);
        ad.load();
        ad.start();
        Thread.sleep(200); // the start report is posted from a worker thread
        ShadowLooper.idleMainLooper();
        // The container's page is expected as the first child of the host's prod base.
        WebView page = (WebView) host.prodBase.getChildAt(0);
        System.out.println("page loaded: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("page told: " + shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "mobadssdk://onInterstitialPreloadEnd?json=" + Uri.encode("{\"isready\":true}"));
        ad.stop();
        System.out.println("host heard: " + host.events);
        System.out.println("views left in the prod base: " + host.prodBase.getChildCount());
    }
}
