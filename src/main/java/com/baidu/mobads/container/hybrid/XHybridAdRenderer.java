/*
 * Builds on the web-client AdContainer and uses its mWebView, mBridgeHandler and mAdEventListener.
 * initBridgeHandler puts a HybridBridgeHandler over that web view, load fetches the hybrid
 * template page, and start adds the web view to the host's ad view and calls the page's start
 * hook. Stop undoes these in reverse order and ends with the base report.
 */
package com.baidu.mobads.container.hybrid;

import android.widget.RelativeLayout;

import com.baidu.mobads.container.interstitial.HybridBridgeHandler;
import com.baidu.mobads.container.webclient.AdContainer;
import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.IXAdContainerFactory;

/** The hybrid container: the hybrid template page, told by its bridge that the SDK is ready. */
public class XHybridAdRenderer extends AdContainer {
    public XHybridAdRenderer(IXAdContainerFactory factory, IXAdContainerContext context) {
        super(factory, context);
    }

    @Override
    protected void initBridgeHandler() {
        mBridgeHandler = new HybridBridgeHandler(this, mWebView, mAdEventListener, mAdContainerCxt);
    }

    @Override
    protected void doLoadOnUIThread() {
        // The address is passed through replaceURLWithSupportProtocol before the web view loads
        // it.
        mWebView.loadUrl(replaceURLWithSupportProtocol("http://ads.example/ads/hybrid.htm"));
    }

    @Override
    protected void doStartOnUIThread() {
        mAdContainerCxt.getAdProdBase().addView(mWebView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The page's onAdStart runs after the web view is attached at full size.
        mBridgeHandler.notifyStart();
    }

    @Override
    protected void doStopOnUIThread() {
        // The page hears onAdStop while it is still attached; super runs last, so the host's stop
        // report comes after the view is removed.
        mBridgeHandler.notifyStop();
        mAdContainerCxt.getAdProdBase().removeView(mWebView);
        super.doStopOnUIThread();
    }
}
