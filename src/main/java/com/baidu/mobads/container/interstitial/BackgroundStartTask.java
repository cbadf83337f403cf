package com.baidu.mobads.container.interstitial;

/** The part of the H5 interstitial's start that runs off the main thread: the impression and the start report. */
class BackgroundStartTask implements Runnable {
    private final H5InterstitialAdContainer container;

    BackgroundStartTask(H5InterstitialAdContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        container.mAdLogger.i("BackgroundStartTask", "impression: " + container.mAdContainerCxt.getAdInstanceInfo().getTitle());
        container.mAdContainerCxt.getAdContainerListener().onAdStarted(container, container.mAdContainerCxt.getAdInstanceInfo(), true, null);
    }
}
