/*
 * The log line uses the container's logger and the ad title read when the task runs. The posted
 * report reads the ad info from the context again when it runs on the main looper, so it always
 * follows the log, whatever thread ran the task.
 */
package com.baidu.mobads.container.interstitial;

import android.os.Handler;
import android.os.Looper;

/**
 * The part of the H5 interstitial's start that runs off the main thread: the impression log; the
 * start report then goes to the host on the main thread.
 */
class BackgroundStartTask implements Runnable {
    private final H5InterstitialAdContainer container;

    BackgroundStartTask(H5InterstitialAdContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        container.mAdLogger.i("BackgroundStartTask", "impression: " + container.mAdContainerCxt.getAdInstanceInfo().getTitle());
        new Handler(Looper.getMainLooper()).post(() -> container.mAdContainerCxt.getAdContainerListener()
                .onAdStarted(container, container.mAdContainerCxt.getAdInstanceInfo(), true, null));
    }
}
