/*
 * Works from the ad's origin JSON. A download ad with both pk and deeplink writes that pair into
 * the shared DeepLinkRegistry.deepLinks map, and then any ad with a curl gets an ACTION_VIEW
 * intent started from the container's application context. Errors and the click go through the
 * container's logger.
 */
package com.baidu.mobads.container.components.click;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.mobads.container.AdContainer;
import com.baidu.mobads.container.util.DeepLinkRegistry;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;

import org.json.JSONObject;

/**
 * Handles an ad click: opens the ad's landing page ("curl" in the ad JSON); for an app download
 * it first records the app's deep link ("deeplink" under the package "pk") so the activation
 * monitor opens it once the app is installed.
 */
public class AdClickHandler {
    public static final int ACTION_LANDING_PAGE = 1;
    public static final int ACTION_DOWNLOAD = 2;

    public void handle(AdContainer container, IXAdInstanceInfo info, boolean byUser, boolean lpFlag) {
        JSONObject json = info.getOriginJsonObject();
        // With no origin JSON there is no deep link, no intent and no log line.
        if (json == null) {
            return;
        }
        // optString does not return null for a missing key, so the isEmpty checks below treat
        // missing and blank values alike.
        String packageName = json.optString("pk");
        String deepLink = json.optString("deeplink");
        if (info.getActionType() == ACTION_DOWNLOAD && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(deepLink)) {
            // A later click for the same package replaces the earlier deep link.
            DeepLinkRegistry.deepLinks.put(packageName, deepLink);
        }
        String url = json.optString("curl");
        // A download ad without curl still records its deep link above but opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The application context is not an Activity, so the intent needs a new task to start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            container.mApplicationContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler is logged, and the click line below is still written.
            container.mAdLogger.e(e);
        }
        container.mAdLogger.i("AdClickHandler", "click: " + url);
    }
}
