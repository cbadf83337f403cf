/*
 * A singleton implementing the host's logger interface. Every level method goes through one
 * formatter that chooses the tag, joins the remaining arguments with no separators, and writes the
 * result with Log.println at that level.
 */
package com.baidu.mobads.container.util;

import android.util.Log;

import com.baidu.mobads.interfaces.utils.IXAdLogger;

/**
 * The container's logger over android.util.Log. With two or more arguments whose first is a
 * String, that first one is the tag; a Throwable argument is logged with its stack trace.
 */
public class AdLogger implements IXAdLogger {
    private static final String TAG = "AdContainer";
    private static final AdLogger INSTANCE = new AdLogger();

    public static AdLogger getInstance() {
        return INSTANCE;
    }

    @Override
    public void d(Object... args) {
        log(Log.DEBUG, args);
    }

    @Override
    public void i(Object... args) {
        log(Log.INFO, args);
    }

    public void w(Object... args) {
        log(Log.WARN, args);
    }

    @Override
    public void e(Object... args) {
        log(Log.ERROR, args);
    }

    private void log(int priority, Object... args) {
        String tag = TAG;
        int first = 0;
        // A lone String is the message, not the tag. d("x") logs "x" under AdContainer, while
        // d("Tag", "a", 1) logs "a1" under Tag.
        if (args.length > 1 && args[0] instanceof String) {
            tag = (String) args[0];
            first = 1;
        }
        StringBuilder msg = new StringBuilder();
        for (int i = first; i < args.length; i++) {
            if (args[i] instanceof Throwable) {
                // A Throwable is written on a new line as its full stack trace rather than its
                // toString.
                msg.append('\n').append(Log.getStackTraceString((Throwable) args[i]));
            } else {
                msg.append(args[i]);
            }
        }
        Log.println(priority, tag, msg.toString());
    }
}
