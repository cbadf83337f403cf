/*
 * Follows the page lifecycle of the container's WebView. Each callback updates shared AdContainer
 * fields and, when the product type is splash, sends a numbered log through DeepLinkRegistry.
 * onPageFinished marks the page loaded, may inject the init script, makes the WebView visible and
 * tells the container listener the ad loaded. onReceivedError stops the ad and reports a network
 * error. shouldOverrideUrlLoading sends each URL one of three ways: reload in place, pass to the
 * bridge, or pass to the container.
 */
package com.baidu.mobads.container.webclient;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mobads.container.BaseWebViewClient;
import com.baidu.mobads.container.util.DeepLinkRegistry;
import com.baidu.mobads.interfaces.error.XAdErrorCode;

class SplashWebViewClient extends BaseWebViewClient{

	final AdContainer adContainer;
	
	SplashWebViewClient(AdContainer container) {
		adContainer = container;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // resourceLoadReported lives on the container, so the splash log goes out for the first
        // loaded resource only, not once per resource; nothing here resets it.
        if(!adContainer.resourceLoadReported && adContainer.mAdContainerCxt.getAdConstants().getProductionTypeSplash().equals(adContainer.mAdContainerCxt.getAdProdInfo().getProdType())){
            adContainer.resourceLoadReported = true;
            DeepLinkRegistry.sendLog(adContainer.mApplicationContext, adContainer.mAdContainerCxt, DeepLinkRegistry.SPLASH_LOG_TYPE, 9);
        }
	}
	@Override
    public void onPageFinished(WebView webView, String url) {
        // Set first, so the flag is already true when the listener's onAdLoaded runs at the end.
        adContainer.pageLoaded = true;
        
        if(adContainer.mAdContainerCxt.getAdConstants().getProductionTypeSplash().equals(adContainer.mAdContainerCxt.getAdProdInfo().getProdType())){

            DeepLinkRegistry.sendLog(adContainer.mApplicationContext, adContainer.mAdContainerCxt, DeepLinkRegistry.SPLASH_LOG_TYPE, 3);
        }


        super.onPageFinished(webView, url);
        // The init script is injected only after super has run, and only when the bridge asks for
        // it; a javascript: URL runs it inside the loaded page.
        if (adContainer.mBridgeHandler.shouldInjectScript()) {
            adContainer.mBridgeHandler.loadUrl("javascript:" + adContainer.getInitScript());
        }
        adContainer.mBridgeHandler.onPageLoaded();
        // Resource id 0 clears the parent's background. The null check covers a WebView that has
        // no parent.
        if (webView.getParent() != null) {
            ((View) webView.getParent()).setBackgroundResource(0x0);
        }
        adContainer.mWebView.setVisibility(View.VISIBLE);
        
        // Reports a successful load (true) with no error argument.
        adContainer.mAdContainerCxt.getAdContainerListener().
        	onAdLoaded(adContainer, adContainer.mAdContainerCxt.getAdInstanceInfo(), true, null);
    }
	
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if(adContainer.mAdContainerCxt.getAdConstants().getProductionTypeSplash().equals(adContainer.mAdContainerCxt.getAdProdInfo().getProdType())){
            DeepLinkRegistry.sendLog(adContainer.mApplicationContext, adContainer.mAdContainerCxt, DeepLinkRegistry.SPLASH_LOG_TYPE, 8);
        }
    }
	
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if(adContainer.mAdContainerCxt.getAdConstants().getProductionTypeSplash().equals(adContainer.mAdContainerCxt.getAdProdInfo().getProdType())){
            DeepLinkRegistry.sendLog(adContainer.mApplicationContext, adContainer.mAdContainerCxt, DeepLinkRegistry.SPLASH_LOG_TYPE, 5);
        }
		// The state is set to stopped before processAdError runs. The WebView error code is added
		// to the message, e.g. errorCode -2 gives "onReceivedError--2".
		adContainer.mAdState = AdContainer.STATE_STOPPED;
		adContainer.processAdError(XAdErrorCode.NETWORK_UNCONNECT, "onReceivedError-"+errorCode);
    }
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView web, String url) {
		// URLs the container accepts as WebView URLs are reloaded in this WebView and reported as
		// handled.
		if (adContainer.isWebViewUrl(url)) {
			web.loadUrl(url);
			return true;
		}
		// If parsing throws, the exception is logged and the URL falls through to the container
		// below.
		try {
			Uri uri = Uri.parse(url);
			// bridge calls from the page use the mobadssdk scheme
			if ("mobadssdk".equals(uri.getScheme())) {
				// The bridge's return value decides whether the WebView goes on to load the URL.
				return adContainer.mBridgeHandler.handleUri(uri);
			}
		} catch (Exception e) {
			adContainer.mAdLogger.i("shouldOverrideUrlLoading", url, e);
		}
		// Any other URL, including one that failed to parse, goes to the container; returning true
		// keeps the WebView from loading it itself.
		adContainer.processShouldOverrideUrlLoading(url, web);
		return true;
	}
	
}
