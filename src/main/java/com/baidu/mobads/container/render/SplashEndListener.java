/*
 * Adapts ProgressView's listener to the container: when progress ends, the ad closes with reason
 * 3d_end, and progress updates are ignored.
 */
package com.baidu.mobads.container.render;

import com.baidu.mobads.container.widget.ProgressView;

// 这里是适配的代理
 class SplashEndListener implements ProgressView.ProgressListener {
    final Splash3DContainer container;

    SplashEndListener(Splash3DContainer container) {
        this.container = container;
    }

    @Override
    public void onEnd() {
        container.closeAd("3d_end");
    }

    @Override
    public void onProgress(int progress) {
    }
}
