/*
 * Reads the target SDK level the app declares in its ApplicationInfo, which can differ from the
 * Android version the device runs.
 */
package com.baidu.mobads.container.util;

import android.content.Context;

public class DeviceUtils {
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
