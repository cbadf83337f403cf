/*
 * Each download adds one observer holding its context and callback, and the first update it
 * receives triggers the callback.
 */
package com.baidu.mobads.container.download.manager;

import android.content.Context;

import com.baidu.mobads.container.download.callback.DownloadCallback;

import java.util.Observable;
import java.util.Observer;

/**
 * Hands the manager's start on to one download's callback, once: it then leaves the manager, so a
 * later download does not reach this callback.
 */
public class DownloadObserver implements Observer {
    private final Context context;
    private final DownloadCallback callback;

    public DownloadObserver(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Because the observer is removed first, a callback that starts another download is not
        // called again. Observable notifies from a copy of its list, so removing during the loop
        // is allowed.
        observable.deleteObserver(this);
        // With a null callback the observer only detaches.
        if (callback != null) {
            callback.onStart(context);
        }
    }
}
