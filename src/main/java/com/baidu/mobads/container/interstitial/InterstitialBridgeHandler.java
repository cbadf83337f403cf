/*
 * Handles commands sent from the interstitial page. Preload-end and play-video commands go to the
 * renderer's callbacks, and every other command falls through to the base handler. buildJsonData
 * supplies the page's data through InterstitialJsonBuilder.
 */
package com.baidu.mobads.container.interstitial;

import android.net.Uri;
import android.webkit.WebView;

import com.baidu.mobads.container.config.AdEventListener;
import com.baidu.mobads.container.config.BridgeCommand;
import com.baidu.mobads.container.jsbridge.InterstitialJsonBuilder;
import com.baidu.mobads.interfaces.IXAdContainerContext;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialBridgeHandler extends BaseBridgeHandler {
    public InterstitialBridgeHandler(H5InterstitialAdContainer adContainer, WebView webView, AdEventListener adListener, IXAdContainerContext adCtx) {
        super(adContainer, webView, adListener, adCtx);
    }

    @Override
    protected void runCommand(BridgeCommand command, Uri uri) {
        adLogger.d(new Object[]{"runCommand ", command.name(), uri.toString()});

        switch (command) {
            case ON_INTERSTITIAL_PRELOAD_END:
                String jsonStr = uri.getQueryParameter("json");

                try {
                    getAdRenderer().onPreloadEnd(new JSONObject(jsonStr).optBoolean("isready"));
                } catch (JSONException e) {
                    // Malformed JSON is rethrown unwrapped instead of being swallowed. sneakyThrow
                    // never returns, and the throw in front only lets Java see that the branch
                    // ends.
                    throw sneakyThrow(e);
                }

                return;
            case PLAY_VIDEO_FOR_INTERSTITIAL:
                getAdRenderer().onPlayVideo(uri.getQueryParameter("json"));
                return;
            default:
                super.runCommand(command, uri);
        }
    }

    @Override
    public JSONObject buildJsonData() {
        InterstitialJsonBuilder jsb = new InterstitialJsonBuilder(adContainerContext);
        return jsb.build();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
