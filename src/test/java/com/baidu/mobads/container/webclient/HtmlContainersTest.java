/*
 * Tests the web-view ad containers. The H5 interstitial loads its page, waits for the page to
 * report preload through mobadssdk URLs, shows on start and stops on back; the page can also ask
 * it for a video instead. The hybrid renderer's injected script, page-event handling and URL
 * routing are checked, along with how BridgeCommand matches command names.
 */
package com.baidu.mobads.container.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobads.container.config.BridgeCommand;
import com.baidu.mobads.container.hybrid.XHybridAdRenderer;
import com.baidu.mobads.container.interstitial.H5InterstitialAdContainer;
import com.baidu.mobads.container.video.InterstitialVideoView;
import com.component.player.VideoPlayer;

import host.FakeAdHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HtmlContainersTest {
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * A host for the given product type, 600x800, with ad title and landing URL, on a freshly
     * set-up activity.
     */
    private FakeAdHost host(String prodType) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new FakeAdHost(activity, prodType, 600, 800,
                new JSONObject().put("title", "Sale").put("curl", "https://shop.example/sale"));
    }

    /**
     * Offers the URL to the ad's web-view client and returns whether the client handled it.
     */
    private static boolean page(AdContainer ad, String url) {
        return client(ad).shouldOverrideUrlLoading(ad.mWebView, url);
    }

    private static WebViewClient client(AdContainer ad) {
        return shadowOf(ad.mWebView).getWebViewClient();
    }

    private static String js(AdContainer ad) {
        return shadowOf(ad.mWebView).getLastEvaluatedJavascript();
    }

    @Test
    public void h5InterstitialLoadsWaitsForPreloadStartsAndStopsOnBack() throws Exception {
        FakeAdHost host = host("int");
        H5InterstitialAdContainer ad = new H5InterstitialAdContainer(host, host);
        ad.load();
        // load() opens the ad page; finishing it injects a script carrying the host's 600x800
        // size.
        assertEquals("https://ads.example/ads/index.htm", shadowOf(ad.mWebView).getLastLoadedUrl());
        client(ad).onPageFinished(ad.mWebView, "https://ads.example/ads/index.htm");
        assertTrue(js(ad), js(ad).contains("param.W=600;param.H=800"));
        // Clears events so only those from the bridge calls below are checked.
        host.events.clear();

        // Preload end with isready false is handled but reports nothing; with true it reports
        // loaded.
        assertTrue(page(ad, "mobadssdk://onInterstitialPreloadEnd?json=" + Uri.encode("{\"isready\":false}")));
        assertEquals(0, host.events.size());
        page(ad, "mobadssdk://onInterstitialPreloadEnd?json=" + Uri.encode("{\"isready\":true}"));
        assertEquals(Arrays.asList("loaded true"), host.events);

        // start puts the web view in the host and calls the page's onAdStart. Back stops the ad
        // and removes the view.
        ad.start();
        assertEquals(ad.mWebView, host.prodBase.getChildAt(0));
        assertEquals("window.onAdStart&&window.onAdStart()", js(ad));
        assertTrue(ad.processKeyEvent(KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(host.events.contains("stoped true"));
        assertEquals(0, host.prodBase.getChildCount());
    }

    @Test
    public void videoInterstitialPlaysTheAdsVideoAndClosesOnBack() throws Exception {
        String url = "https://video.example/ad.mp4";
        // Gives the shadow media player a 15 s clip for this URL so it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(15000, 0));
        FakeAdHost host = host("int");
        H5InterstitialAdContainer ad = new H5InterstitialAdContainer(host, host);
        ad.load();
        // The page asks for a video instead, and loaded is reported with type video.
        page(ad, "mobadssdk://playVideoForInterstitial?json=" + Uri.encode("{\"vurl\":\"" + url + "\"}"));
        assertEquals(Arrays.asList("loaded true {type=video}"), host.events);

        ad.start();
        // Runs the main looper so the player prepares and starts.
        ShadowLooper.idleMainLooper();
        VideoPlayer player = ((InterstitialVideoView) host.prodBase.getChildAt(0)).getPlayer();
        assertTrue(player.isPlaying());
        ad.pause();
        assertFalse(player.isPlaying());
        ad.resume();
        assertTrue(player.isPlaying());

        assertTrue(ad.processKeyEvent(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals("stoped true", host.events.get(host.events.size() - 1));
        assertEquals(0, host.prodBase.getChildCount());
    }

    @Test
    public void backKeyBeforeStartOnlyReportsTheStopAndOtherKeysPass() throws Exception {
        FakeAdHost host = host("int");
        H5InterstitialAdContainer ad = new H5InterstitialAdContainer(host, host);
        ad.load();
        // Keys other than back return false and report nothing.
        assertFalse(ad.processKeyEvent(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(0, host.events.size());
        // A view the ad did not add. Back before start reports the stop but leaves the host's
        // views alone.
        host.prodBase.addView(new View(host.activity));
        assertTrue(ad.processKeyEvent(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(Arrays.asList("stoped true"), host.events);
        assertEquals(1, host.prodBase.getChildCount());
    }

    @Test
    public void hybridBridgeInjectsTheReadyScriptWithThePagesData() throws Exception {
        FakeAdHost host = host("int");
        // Host attributes reach the page under attr.
        host.attribute.put("style", "card");
        XHybridAdRenderer ad = new XHybridAdRenderer(host, host);
        ad.load();
        client(ad).onPageFinished(ad.mWebView, shadowOf(ad.mWebView).getLastLoadedUrl());
        String script = js(ad);
        // The ready script sets window.param with the ad data and attributes, followed by the JS
        // SDK globals and mraidReady.
        assertTrue(script, script.startsWith("window.param={\"ad\":{\"title\":\"Sale\""));
        assertTrue(script, script.contains("\"attr\":{\"style\":\"card\"}"));
        assertTrue(script, script.contains("_jssdk_global_") && script.contains("a.mraidReady=true"));
    }

    @Test
    public void pageClientLogsSplashOnlyShowsThePageAndReportsLoadAndErrors() throws Exception {
        // Runs once as splash and once as another product type.
        for (String prod : new String[]{FakeAdHost.PROD_SPLASH, "int"}) {
            FakeAdHost host = host(prod);
            XHybridAdRenderer ad = new XHybridAdRenderer(host, host);
            // Hidden first, to show that a finished page makes it visible.
            ad.mWebView.setVisibility(View.INVISIBLE);
            client(ad).onPageStarted(ad.mWebView, "https://ads.example/", null);
            client(ad).onLoadResource(ad.mWebView, "https://ads.example/a.js");
            client(ad).onLoadResource(ad.mWebView, "https://ads.example/b.js");
            client(ad).onPageFinished(ad.mWebView, "https://ads.example/");
            // Only the splash product writes these three log entries; the other writes none.
            String splashLogs = prod.equals(FakeAdHost.PROD_SPLASH)
                    ? "[[DeepLinkRegistry, rsplash log: 8], [DeepLinkRegistry, rsplash log: 9], [DeepLinkRegistry, rsplash log: 3]]"
                    : "[]";
            assertEquals(splashLogs, host.logs.toString());
            assertTrue(js(ad).startsWith("window.param="));
            assertEquals(View.VISIBLE, ad.mWebView.getVisibility());
            assertEquals(Arrays.asList("loaded true"), host.events);

            // Error code -2, WebViewClient's ERROR_HOST_LOOKUP, sets mAdState to 2 and reports a
            // failed load naming NETWORK_UNCONNECT.
            client(ad).onReceivedError(ad.mWebView, -2, "offline", "https://ads.example/");
            assertEquals(2, ad.mAdState);
            assertEquals("loaded false", host.events.get(1).substring(0, 12));
            assertTrue(host.events.get(1).contains("NETWORK_UNCONNECT"));
        }
    }

    @Test
    public void pageUrlsGoToTheBridgeOrAreClicksThatOpenTheLandingPage() throws Exception {
        FakeAdHost host = host(FakeAdHost.PROD_SPLASH);
        XHybridAdRenderer ad = new XHybridAdRenderer(host, host);
        ad.load();
        // An unknown mobadssdk command is still taken by the client, and click opens the ad's
        // landing URL.
        assertTrue(page(ad, "mobadssdk://noSuchCommand?json={}"));
        assertTrue(page(ad, "mobadssdk://click"));
        assertEquals("https://shop.example/sale", shadowOf(host.activity.getApplication()).getNextStartedActivity().getDataString());
        host.logs.clear();

        // Any other outside URL counts as a click: it opens the ad's landing URL rather than
        // itself, and logs the click.
        assertTrue(page(ad, "https://landing.example/go"));
        assertEquals("https://shop.example/sale", shadowOf(host.activity.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(host.logs.toString(), host.logs.toString().contains("rsplash exp click: 2], [DeepLinkRegistry, rsplash log: 7]"));

        // A URL in the same folder as the ad page loads in the web view and starts nothing.
        assertTrue(page(ad, "https://ads.example/ads/next.htm"));
        assertNull(shadowOf(host.activity.getApplication()).getNextStartedActivity());
        assertEquals("https://ads.example/ads/next.htm", shadowOf(ad.mWebView).getLastLoadedUrl());
    }

    @Test
    public void bridgeCommandsAreNamedByTheHostIgnoringCaseAndUnderscores() {
        // fromHost ignores case and underscores; unknown names and null give null.
        assertEquals(BridgeCommand.ON_INTERSTITIAL_PRELOAD_END, BridgeCommand.fromHost("onInterstitialPreloadEnd"));
        assertEquals(BridgeCommand.PLAY_VIDEO_FOR_INTERSTITIAL, BridgeCommand.fromHost("PLAY_VIDEO_FOR_INTERSTITIAL"));
        assertEquals(BridgeCommand.CLICK, BridgeCommand.fromHost("Click"));
        assertNull(BridgeCommand.fromHost("close"));
        assertNull(BridgeCommand.fromHost(null));
    }
}
