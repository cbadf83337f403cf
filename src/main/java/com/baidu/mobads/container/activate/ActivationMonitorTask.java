/*
 * Runs on the Timer's thread, not the main thread, and takes the lock on the AppActivationMonitor
 * object itself each time. Monitor code that changes the watched list must synchronize on that
 * same object for this guard to hold.
 */
package com.baidu.mobads.container.activate;

import java.util.TimerTask;

/**
 * One timer tick of the activation monitor: a checkApps() pass, and the timer stops once that pass
 * reports nothing left to watch. The tick holds the monitor's lock, so a list change in between
 * cannot have its fresh timer cancelled by a stale tick.
 */
public class ActivationMonitorTask extends TimerTask {
    private final AppActivationMonitor monitor;

    public ActivationMonitorTask(AppActivationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        synchronized (monitor) {
            if (!monitor.checkApps()) {
                monitor.cancelTimer();
            }
        }
    }
}
