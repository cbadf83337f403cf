/*
 * BaseBridgeHandler.handleUri looks up each mobadssdk URL's host through fromHost; a null result
 * is logged there and otherwise ignored.
 */
package com.baidu.mobads.container.config;

/**
 * The commands a page sends through mobadssdk://&lt;command&gt;?json=...; the host names the
 * command in camel case (onInterstitialPreloadEnd) or as the constant.
 */
public enum BridgeCommand {
    CLICK,
    ON_INTERSTITIAL_PRELOAD_END,
    PLAY_VIDEO_FOR_INTERSTITIAL;

    /** The command named by a URL host, ignoring case and '_'; null when there is none. */
    public static BridgeCommand fromHost(String host) {
        // Example: "onInterstitialPreloadEnd" and "ON_INTERSTITIAL_PRELOAD_END" both compare as
        // ONINTERSTITIALPRELOADEND, and a null host matches no command.
        String key = host == null ? "" : host.replace("_", "");
        for (BridgeCommand command : values()) {
            if (command.name().replace("_", "").equalsIgnoreCase(key)) {
                return command;
            }
        }
        return null;
    }
}
