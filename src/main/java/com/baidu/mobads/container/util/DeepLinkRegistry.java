/*
 * Both members are static, so the deep-link map and the logging helper are shared by every caller
 * in the process.
 */
package com.baidu.mobads.container.util;

import android.content.Context;

import com.baidu.mobads.interfaces.IXAdContainerContext;

import java.util.HashMap;

/**
 * The deep links that clicks on app-download ads recorded, by package name, for the activation
 * monitor to open once the app is installed; and the container's event logs.
 */
public class DeepLinkRegistry {
    public static final String SPLASH_LOG_TYPE = "rsplash";
    public static final HashMap<String, String> deepLinks = new HashMap<String, String>();

    public static void sendLog(Context context, IXAdContainerContext adContainerContext, String type, int step) {
        // Writes type and step at info level through the container's logger; SPLASH_LOG_TYPE with
        // step 2 logs "rsplash log: 2".
        adContainerContext.getAdLogger().i("DeepLinkRegistry", type + " log: " + step);
    }
}
