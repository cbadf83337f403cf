/*
 * Wraps one named, private SharedPreferences file, reading and writing single string and long
 * values with defaults. All exceptions are swallowed, so reads fall back to "" or 0 and failed
 * writes are silently lost.
 */
package com.baidu.mobads.container.activate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class SpStore {
    private Context context;
    private String spName;

    public SpStore(Context context, String spName) {
        this.context = context.getApplicationContext();
        this.spName = spName;
    }

    /**
     * The preferences object is fetched on every call, not cached.
     */
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public String getString(String k) {
        try {
            // Returns "" for a missing key.
            return getPrefs().getString(k, "");
        } catch (Exception ignored) {
        }
        return "";
    }

    @TargetApi(value = Build.VERSION_CODES.GINGERBREAD)
    public void putLong(String k, Long v) {
        try {
            SharedPreferences.Editor editor = getEditor();
            // apply() exists from API 9 and writes asynchronously. Older releases use the blocking
            // commit().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.putLong(k, v);
                editor.apply();
            } else {
                editor.putLong(k, v);
                editor.commit();
            }
        } catch (Exception ignored) {
        }
    }

    @TargetApi(value = Build.VERSION_CODES.GINGERBREAD)
    public void putString(String k, String v) {
        try {
            SharedPreferences.Editor editor = getEditor();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.putString(k, v);
                editor.apply();
            } else {
                editor.putString(k, v);
                editor.commit();
            }
        } catch (Exception ignored) {
        }
    }

    public Long getLong(String k) {
        try {
            // A missing key gives 0, and a key holding a non-long value throws ClassCastException,
            // which is caught and also gives 0.
            return getPrefs().getLong(k, 0);
        } catch (Exception ignored) {
        }
        return 0L;
    }


}
