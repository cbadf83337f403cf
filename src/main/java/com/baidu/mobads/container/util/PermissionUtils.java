/*
 * Answers whether a permission is granted, and reads the screen width in pixels from the display
 * metrics.
 */
package com.baidu.mobads.container.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also grants when a caller across IPC holds the permission,
        // not only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
