/*
 * Same-package listener that reaches straight into the container's rewardEnabled,
 * lastPlayedSeconds and adInstanceInfo fields and its closeAd and getPlayedSeconds methods.
 */
package com.baidu.mobads.container.interstitial;

import com.baidu.mobads.container.rewardvideo.RewardVideoTracker;
import com.baidu.mobads.container.video.InterstitialVideoView;

/** The H5 interstitial's video events: the close button closes the ad; the end is tracked for reward. */
class InterstitialVideoListener implements InterstitialVideoView.Listener {
    private final H5InterstitialAdContainer container;

    InterstitialVideoListener(H5InterstitialAdContainer container) {
        this.container = container;
    }

    @Override
    public void onClose() {
        container.closeAd();
    }

    @Override
    public void onCompletion() {
        if (container.rewardEnabled) {
            // Example: with lastPlayedSeconds 0 and 15 seconds played, the tracker gets 15 and 0;
            // lastPlayedSeconds then becomes 15, so a later report starts from there.
            int played = container.getPlayedSeconds();
            RewardVideoTracker.trackProgress(played, container.lastPlayedSeconds, container.adInstanceInfo, container.mAdContainerCxt);
            container.lastPlayedSeconds = played;
        }
    }
}
