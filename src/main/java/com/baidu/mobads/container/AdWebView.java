/*
 * Stores one listener that setListener replaces and getListener hands back, null until set;
 * nothing in this class calls it, so the code that handles the page's events must fetch it.
 */
package com.baidu.mobads.container;

import android.content.Context;
import android.webkit.WebView;

/** The web view an HTML ad runs in, with JavaScript on; its listener hears the page's ad events. */
public class AdWebView extends WebView {
    private Listener listener;

    public interface Listener {
        void onAdJsonReady(String adJson);

        void onPreloadEnd(boolean success);
    }

    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }
}
