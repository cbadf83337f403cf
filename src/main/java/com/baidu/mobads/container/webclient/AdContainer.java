/*
 * The base for HTML ad containers. The constructor builds the web view, installs
 * SplashWebViewClient with this container as its target, and creates the click listener. Only then
 * does it call the subclass's initBridgeHandler. Because that call runs inside the superclass
 * constructor, the subclass's own field initializers have not yet run at that point.
 */
package com.baidu.mobads.container.webclient;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.baidu.mobads.container.AdWebView;
import com.baidu.mobads.container.config.AdEventListener;
import com.baidu.mobads.container.interstitial.BaseBridgeHandler;
import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.IXAdContainerFactory;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;
import com.baidu.mobads.interfaces.error.XAdErrorCode;

import java.util.HashMap;

/**
 * The HTML container: an ad page in an AdWebView, whose client is SplashWebViewClient and whose
 * bridge (made by initBridgeHandler) reports to an AdClickListener.
 */
public abstract class AdContainer extends com.baidu.mobads.container.AdContainer {
    protected AdWebView mWebView;
    protected BaseBridgeHandler mBridgeHandler;
    protected AdEventListener mAdEventListener;
    boolean resourceLoadReported;
    boolean pageLoaded;

    public AdContainer(IXAdContainerFactory factory, IXAdContainerContext context) {
        super(factory, context);
        mWebView = new AdWebView(mActivity);
        mWebView.setWebViewClient(new SplashWebViewClient(this));
        mAdEventListener = new AdClickListener(this);
        // getInitScript dereferences mBridgeHandler, so the subclass's implementation has to
        // assign it here.
        initBridgeHandler();
    }

    protected abstract void initBridgeHandler();

    /** The page's preload ended; the containers that wait for it override this. */
    public void onPreloadEnd(boolean success) {
    }

    /** The page asks to play the ad's video: its listener gets the ad JSON. */
    public void onPlayVideo(String adJson) {
        // If the web view has no listener, the request is dropped without notice.
        if (mWebView.getListener() != null) {
            mWebView.getListener().onAdJsonReady(adJson);
        }
    }

    /** Cleartext http is off by default from Android 9, so the page is asked for over https. */
    protected String replaceURLWithSupportProtocol(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && url.startsWith("http://")) {
            return "https://" + url.substring("http://".length());
        }
        return url;
    }

    /** Declares the page's data as window.param, then the bridge's own script. */
    String getInitScript() {
        // Produces "window.param=" followed by the JSON, a semicolon, and then whatever the bridge
        // appends, so the data declaration comes first in the script.
        StringBuilder sb = new StringBuilder("window.param=").append(mBridgeHandler.buildJsonData()).append(';');
        mBridgeHandler.appendScript(sb);
        return sb.toString();
    }

    /** A URL on the loaded page's own host stays in the web view. */
    boolean isWebViewUrl(String url) {
        String host = mWebView.getUrl() == null ? null : Uri.parse(mWebView.getUrl()).getHost();
        return host != null && host.equals(Uri.parse(url).getHost());
    }

    /** Any other URL the page opens is a click on the ad. */
    void processShouldOverrideUrlLoading(String url, WebView webView) {
        mAdLogger.d(mAdContainerName, "click url: " + url);
        // The URL itself is only logged; the click is reported with the ad's instance info.
        mAdEventListener.onAdClicked(mAdContainerCxt.getAdInstanceInfo());
    }

    void processAdError(XAdErrorCode code, String message) {
        mAdLogger.e(mAdContainerName, code + ": " + message);
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("error_code", code.name());
        extras.put("error_message", message);
        // A failure is reported through onAdLoaded with success false, and the error code name and
        // message go in extras.
        mAdContainerCxt.getAdContainerListener().onAdLoaded(this, mAdContainerCxt.getAdInstanceInfo(), false, extras);
    }

    void sendRsplashExpClickLog(int step) {
        mAdLogger.i(mAdContainerName, "rsplash exp click: " + step);
    }

    /** Whether the landing page opens in another app; the host hands in no such setting. */
    boolean getShouBaiLpFlag(IXAdContainerContext context, IXAdInstanceInfo info) {
        return false;
    }

    void afterAdClick() {
        mAdLogger.d(mAdContainerName, "afterAdClick");
    }
}
