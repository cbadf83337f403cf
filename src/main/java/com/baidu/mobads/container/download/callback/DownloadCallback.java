/*
 * DownloadObserver calls onStart once, with the context it was built with, on whichever thread
 * called DownloadManager.start.
 */
package com.baidu.mobads.container.download.callback;

import android.content.Context;

/** What the caller of ApkInstallHelper.download hears once the download manager starts. */
public interface DownloadCallback {
    void onStart(Context context);
}
