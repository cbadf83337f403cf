/*
 * Adds one key, attr, holding the product info's attribute, to the object the interstitial builder
 * returns; a failed put is logged, and the object is returned without it.
 */
package com.baidu.mobads.container.jsbridge;

import com.baidu.mobads.interfaces.IXAdContainerContext;

import org.json.JSONException;
import org.json.JSONObject;

/** The interstitial's data plus the request's attributes. */
public class HybridJsonBuilder extends InterstitialJsonBuilder {
    public HybridJsonBuilder(IXAdContainerContext context) {
        super(context);
    }

    @Override
    public JSONObject build() {
        JSONObject json = super.build();
        try {
            json.put("attr", context.getAdProdInfo().getAttribute());
        } catch (JSONException e) {
            context.getAdLogger().e(e);
        }
        return json;
    }
}
