/*
 * handleUri turns a URL's host into a BridgeCommand for runCommand, which handles CLICK here and
 * which subclasses can extend; subclasses must also supply buildJsonData. Every call into the page
 * goes through loadUrl, so start, stop and the stored param script all run as javascript in the
 * loaded page. A param script set before the page exists waits in paramScript until onPageLoaded
 * replays it.
 */
package com.baidu.mobads.container.interstitial;

import android.net.Uri;
import android.webkit.WebView;

import com.baidu.mobads.container.config.AdEventListener;
import com.baidu.mobads.container.config.BridgeCommand;
import com.baidu.mobads.container.webclient.AdContainer;
import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.utils.IXAdLogger;

import org.json.JSONObject;

/**
 * The bridge between an HTML ad's page and its container: the page calls in through
 * mobadssdk://&lt;command&gt;?json=... URLs, and the container calls the page through javascript.
 */
public abstract class BaseBridgeHandler {
    protected final AdContainer adContainer;
    protected final WebView webView;
    protected final AdEventListener adListener;
    protected final IXAdContainerContext adContainerContext;
    protected final IXAdLogger adLogger;
    protected boolean hybridMode;
    /**
     * Null until setParamScript is called; each set replaces it, and it is kept after running, so
     * every applyParamScript runs the latest script again.
     */
    private String paramScript;

    public BaseBridgeHandler(AdContainer adContainer, WebView webView, AdEventListener adListener, IXAdContainerContext adCtx) {
        this.adContainer = adContainer;
        this.webView = webView;
        this.adListener = adListener;
        this.adContainerContext = adCtx;
        this.adLogger = adCtx.getAdLogger();
    }

    protected void init() {
        // JavaScript must be on for the page's own scripts to run.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    protected AdContainer getAdRenderer() {
        return adContainer;
    }

    /** Runs the command a mobadssdk:// URL names. Always true: the web view must not open it. */
    public boolean handleUri(Uri uri) {
        BridgeCommand command = BridgeCommand.fromHost(uri.getHost());
        if (command == null) {
            // An unknown command is only logged, with the full URL.
            adLogger.d(new Object[]{"unknown bridge command", uri.toString()});
        } else {
            runCommand(command, uri);
        }
        return true;
    }

    protected void runCommand(BridgeCommand command, Uri uri) {
        if (command == BridgeCommand.CLICK) {
            // The json query parameter is not read here; the ad info comes from the context.
            adListener.onAdClicked(adContainerContext.getAdInstanceInfo());
        }
    }

    /** The ad data the page gets in its init script. */
    public abstract JSONObject buildJsonData();

    /** Adds what this bridge needs to the init script. */
    public void appendScript(StringBuilder sb) {
    }

    public boolean shouldInjectScript() {
        return true;
    }

    public void setParamScript(String script) {
        paramScript = script;
    }

    public void applyParamScript() {
        if (paramScript != null) {
            // The script runs as-is behind a javascript: prefix, which loadUrl strips again before
            // evaluating.
            loadUrl("javascript:" + paramScript);
        }
    }

    /** The page is loaded: it gets the request's params set before it was there. */
    public void onPageLoaded() {
        applyParamScript();
    }

    public void notifyStart() {
        callPage("onAdStart");
    }

    public void notifyStop() {
        callPage("onAdStop");
    }

    private void callPage(String function) {
        // Example: "onAdStart" gives javascript:window.onAdStart&&window.onAdStart(), so a page
        // that defines no such function is left alone instead of throwing.
        loadUrl("javascript:window." + function + "&&window." + function + "()");
    }

    /** Loads a URL in the page; a javascript: URL runs in the page without a page load. */
    public void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            // Example: "javascript:foo()" evaluates "foo()" in the current page and drops its
            // result; WebView calls like this must be made on the main thread.
            webView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            // Any other URL navigates the web view, which replaces the page and any script state
            // in it.
            webView.loadUrl(url);
        }
    }
}
