/*
 * Built with an intent already aimed at the deep link; run starts it from the monitor's context
 * field, and app and deeplink serve only to name a failure in the log. The task does not post
 * itself.
 */
package com.baidu.mobads.container.activate;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.baidu.mobads.container.util.AdLogger;

/**
 * Opens the deep link recorded for a newly installed app, on the main thread. A missing activity
 * is logged and ignored.
 */
public class DeepLinkLaunchTask implements Runnable {
    private final AppActivationMonitor monitor;
    private final Intent intent;
    private final AppInfoStore.AppInfo app;
    private final String deeplink;

    public DeepLinkLaunchTask(AppActivationMonitor monitor, Intent intent, AppInfoStore.AppInfo app, String deeplink) {
        this.monitor = monitor;
        this.intent = intent;
        this.app = app;
        this.deeplink = deeplink;
    }

    @Override
    public void run() {
        try {
            // Only ActivityNotFoundException is caught; any other exception from startActivity
            // reaches the thread running the task. If monitor.context is not an Activity, the
            // intent must carry FLAG_ACTIVITY_NEW_TASK to start.
            monitor.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdLogger.getInstance().d("XMonitorActivation", "no activity for " + app.getPackageName() + " " + deeplink);
        }
    }
}
