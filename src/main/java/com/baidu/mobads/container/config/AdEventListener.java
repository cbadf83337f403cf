/*
 * Receives what the bridge reads from the page's commands. In this code only onAdClicked is
 * called, by BaseBridgeHandler for the CLICK command, with the context's ad info rather than
 * anything taken from the URL.
 */
package com.baidu.mobads.container.config;

import com.baidu.mobads.interfaces.IXAdInstanceInfo;

/** What the page, through the bridge, tells the container. */
public interface AdEventListener {
    void onAdClicked(IXAdInstanceInfo info);

    void onAdFailed(String message);

    void onAdShow();

    void onAdSwitch();

    void onExpand(boolean expanded);

    void onInited();

    void onPlayVideo(String url);

    void onPreloadEnd(boolean success);

    void onUseCustomClose(boolean useCustomClose);

    void setVisibility(int visibility);
}
