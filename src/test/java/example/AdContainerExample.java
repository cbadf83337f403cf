package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.baidu.mobads.container.interstitial.H5InterstitialAdContainer;

import host.FakeAdHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        WebView page = (WebView) ad.getAdView();
        System.out.println("page loaded: " + shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "mobadssdk://onInterstitialPreloadEnd?json=" + android.net.Uri.encode("{\"isready\":true}"));
        ad.start();
        Thread.sleep(200); // the start report comes from a worker thread
        System.out.println("page told: " + shadowOf(page).getLastEvaluatedJavascript());
        ad.stop();
        System.out.println("host heard: " + host.events);
        System.out.println("views left in the prod base: " + host.prodBase.getChildCount());
    }
}
