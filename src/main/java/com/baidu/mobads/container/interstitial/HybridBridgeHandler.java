/*
 * Connects the hybrid renderer's page to native code. It turns on hybridMode before running the
 * shared init, and appends a script that marks two page-side global objects as ready. Its data
 * payload comes from HybridJsonBuilder.
 */
package com.baidu.mobads.container.interstitial;

import android.webkit.WebView;

import com.baidu.mobads.container.config.AdEventListener;
import com.baidu.mobads.container.hybrid.XHybridAdRenderer;
import com.baidu.mobads.container.jsbridge.HybridJsonBuilder;
import com.baidu.mobads.interfaces.IXAdContainerContext;

import org.json.JSONObject;

public class HybridBridgeHandler extends BaseBridgeHandler {
    public HybridBridgeHandler(XHybridAdRenderer adContainer, WebView webView, AdEventListener adListener, IXAdContainerContext adCtx) {
        super(adContainer, webView, adListener, adCtx);
        this.hybridMode = true;
        this.init();
    }

    @Override
    public void appendScript(StringBuilder sb) {
        // The script runs only for an XHybridAdRenderer. It creates each global object if missing,
        // sets mraidReady on it, and calls its onReady only when apiReady is already true.
        if (adContainer != null && adContainer instanceof XHybridAdRenderer) {
            sb.append("(function(a){a.mraidReady=true;a.apiReady&&a.onReady(a)})(window._delivery_global_=window._delivery_global_||{});" +
                    "(function(a){a.mraidReady=true;a.apiReady&&a.onReady(a)})(window._jssdk_global_=window._jssdk_global_||{});");
        }
    }

    @Override
    public JSONObject buildJsonData() {
        // A new builder is made on each call, so the JSON reflects the container context at that
        // moment.
        HybridJsonBuilder jsb = new HybridJsonBuilder(adContainerContext);
        return jsb.build();
    }
}
