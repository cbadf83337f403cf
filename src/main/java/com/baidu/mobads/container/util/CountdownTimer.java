/*
 * Works out the time left from uptimeMillis rather than by counting ticks, so late callbacks never
 * make the count drift. The running flag decides whether left is a snapshot or a base from which
 * timeLeft subtracts the time elapsed since runningSince. All callbacks come through a Handler on
 * the main looper.
 */
package com.baidu.mobads.container.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down total ms on the main looper, ticking every interval ms. pause and resume keep the
 * time left; stop cancels with no finish.
 */
public class CountdownTimer {
    public interface Listener {
        void onTick(long millisLeft);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long total;
    private final long interval;
    private Listener listener;
    /** Time left as of runningSince, while running; the time left itself while paused. */
    private long left;
    private long runningSince;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The clock is read again on every tick, so a late callback still reports the true
            // remainder.
            long millisLeft = timeLeft();
            if (millisLeft <= 0) {
                running = false;
                left = 0;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(millisLeft);
            }
            schedule(millisLeft);
        }
    };

    public CountdownTimer(long total, long interval) {
        this.total = total;
        this.interval = interval;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // Resets to the full total. Clearing running first makes resume schedule again even if the
        // timer was already going; schedule removes the old pending tick.
        left = total;
        running = false;
        resume();
    }

    public void pause() {
        if (running) {
            // The elapsed time is folded into left before running is cleared, because timeLeft
            // depends on running.
            left = timeLeft();
            running = false;
            handler.removeCallbacks(tick);
        }
    }

    /** Runs on from the time left at pause; does nothing before start, after stop or the end. */
    public void resume() {
        if (!running && left > 0) {
            runningSince = SystemClock.uptimeMillis();
            running = true;
            schedule(left);
        }
    }

    public void stop() {
        pause();
        // With left at 0, resume does nothing until start is called again.
        left = 0;
    }

    /** Seconds counted so far. */
    public double getCurrentTime() {
        // After stop or finish, timeLeft is 0, so this reports the whole total. For example, a
        // total of 5000 with 1200 left gives 3.8.
        return (total - timeLeft()) / 1000.0;
    }

    private long timeLeft() {
        return running ? left - (SystemClock.uptimeMillis() - runningSince) : left;
    }

    /** The next tick falls on the next whole interval of the time left, or at its end. */
    private void schedule(long millisLeft) {
        handler.removeCallbacks(tick);
        // (m-1)%interval+1 gives a delay between 1 and interval that lands on the next multiple of
        // interval. With interval 1000, 4300 left waits 300 to reach 4000, while exactly 4000 left
        // waits a full 1000 to reach 3000.
        handler.postDelayed(tick, (millisLeft - 1) % interval + 1);
    }
}
