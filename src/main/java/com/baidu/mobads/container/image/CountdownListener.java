/*
 * Package-private listener the static image container hands to its CountdownTimer. Every tick is
 * ignored, and the finish calls the container's stop().
 */
package com.baidu.mobads.container.image;

import com.baidu.mobads.container.util.CountdownTimer;

/** The end of the static image ad's countdown stops the ad. */
class CountdownListener implements CountdownTimer.Listener {
    private final StaticImageAdContainer container;

    CountdownListener(StaticImageAdContainer container) {
        this.container = container;
    }

    @Override
    public void onTick(long millisLeft) {
    }

    @Override
    public void onFinish() {
        container.stop();
    }
}
