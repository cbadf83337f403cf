/*
 * Records reward-video events as info-level log lines through the container context's logger. Each
 * line is tagged RewardVideoTracker and names the video URL.
 */
package com.baidu.mobads.container.rewardvideo;

import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;

/** Tracks how much of a reward video was watched, through the host's logger. */
public class RewardVideoTracker {
    private static final String TAG = "RewardVideoTracker";

    public static void trackClose(IXAdInstanceInfo info, IXAdContainerContext context) {
        context.getAdLogger().i(TAG, "close: " + info.getVideoUrl());
    }

    public static void trackProgress(int playedSeconds, int lastPlayedSeconds, IXAdInstanceInfo info, IXAdContainerContext context) {
        // Logs the span watched since the previous report: arguments 10 and 5 give "progress: 5s
        // to 10s of" followed by the URL.
        context.getAdLogger().i(TAG, "progress: " + lastPlayedSeconds + "s to " + playedSeconds + "s of " + info.getVideoUrl());
    }

    public static void trackResume(IXAdInstanceInfo info, IXAdContainerContext context) {
        context.getAdLogger().i(TAG, "resume: " + info.getVideoUrl());
    }
}
