/*
 * One shared instance, created with the class; start notifies the observers present at that
 * moment, synchronously, on the calling thread.
 */
package com.baidu.mobads.container.download.manager;

import java.util.Observable;

/** The process-wide download manager; start() tells every observer added so far. */
public class DownloadManager extends Observable {
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag, so
        // each start needs this call.
        setChanged();
        notifyObservers();
    }
}
