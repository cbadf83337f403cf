/*
 * Static helpers reached from the download code. invokeMethod passes its arguments unchanged to
 * Reflect.invokeMethod, the permission switches sit in one process-wide map that both accessors
 * lock, and getPermissionChecker adapts PermissionUtils.hasPermission to the PermissionChecker
 * interface.
 */
package com.baidu.mobads.container;

import android.content.Context;

import com.baidu.mobads.container.util.PermissionUtils;
import com.baidu.mobads.container.wrapper.Reflect;

import java.util.HashMap;

/**
 * The SDK-level helpers the download code calls: reflection, the SDK's own permission switches
 * (such as "permission_storage", set by the host app; a switch never set counts as allowed), and
 * the runtime permission check.
 */
public class SdkHelper {
    /**
     * HashMap is not thread-safe, so every read and write below synchronizes on this map.
     */
    private static final HashMap<String, Boolean> permissionSwitches = new HashMap<String, Boolean>();

    public interface PermissionChecker {
        boolean checkSelfPermission(Context context, String permission);
    }

    public static Object invokeMethod(Class<?> classObject, Object target, String methodName,
                                      Class<?>[] parameterTypes, Object[] args) {
        return Reflect.invokeMethod(classObject, target, methodName, parameterTypes, args);
    }

    public static boolean isPermissionAllowed(String key) {
        synchronized (permissionSwitches) {
            Boolean allowed = permissionSwitches.get(key);
            // Example: after setPermissionAllowed("permission_storage", false) this returns false
            // for that key, while a key that was never set returns true.
            return allowed == null || allowed;
        }
    }

    public static void setPermissionAllowed(String key, boolean allowed) {
        synchronized (permissionSwitches) {
            permissionSwitches.put(key, allowed);
        }
    }

    public static PermissionChecker getPermissionChecker() {
        return PermissionUtils::hasPermission;
    }
}
