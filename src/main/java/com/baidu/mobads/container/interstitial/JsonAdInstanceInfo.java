/*
 * Each getter reads its key from the wrapped object when called, so later edits to that object
 * show through; title, desc and vurl read as empty when missing.
 */
package com.baidu.mobads.container.interstitial;

import com.baidu.mobads.interfaces.IXAdInstanceInfo;

import org.json.JSONObject;

/** An ad the page handed over as JSON: title, desc, vurl, local_creative, act. */
public class JsonAdInstanceInfo implements IXAdInstanceInfo {
    private final JSONObject json;

    public JsonAdInstanceInfo(JSONObject json) {
        this.json = json;
    }

    @Override
    public String getTitle() {
        return json.optString("title");
    }

    @Override
    public String getDescription() {
        return json.optString("desc");
    }

    @Override
    public String getVideoUrl() {
        return json.optString("vurl");
    }

    @Override
    public String getLocalCreativeURL() {
        // Unlike the other strings, a missing local_creative gives null, which
        // BaseAdContainer.decodeScaledBitmap turns into a null bitmap.
        return json.optString("local_creative", null);
    }

    @Override
    public int getActionType() {
        // A missing act counts as 1, AdClickHandler's ACTION_LANDING_PAGE; only 2 makes a click
        // record the deep link.
        return json.optInt("act", 1);
    }

    @Override
    public JSONObject getOriginJsonObject() {
        return json;
    }
}
