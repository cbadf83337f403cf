package com.baidu.mobads.container;

import android.webkit.WebViewClient;

/** The base of the containers' web view clients. */
public class BaseWebViewClient extends WebViewClient {
}
