/*
 * Builds a new object on every call from the values the context holds at that moment;
 * HybridJsonBuilder extends it with attr.
 */
package com.baidu.mobads.container.jsbridge;

import com.baidu.mobads.interfaces.IXAdContainerContext;

import org.json.JSONException;
import org.json.JSONObject;

/** The data an interstitial page gets: the ad, the product type and the requested size. */
public class InterstitialJsonBuilder {
    protected final IXAdContainerContext context;

    public InterstitialJsonBuilder(IXAdContainerContext context) {
        this.context = context;
    }

    public JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            json.put("ad", context.getAdInstanceInfo().getOriginJsonObject());
            json.put("prod", context.getAdProdInfo().getProdType());
            json.put("W", context.getAdProdInfo().getRequestAdWidth());
            json.put("H", context.getAdProdInfo().getRequestAdHeight());
        } catch (JSONException e) {
            context.getAdLogger().e(e);
        }
        return json;
    }
}
