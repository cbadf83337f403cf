/*
 * Fills over a fixed 5000 ms using a main-looper Handler that posts every 100 ms. Each tick adds
 * 100 to elapsed instead of reading a clock, so late ticks lengthen the real time taken. percent
 * is the only state onDraw reads, and invalidate after each update redraws the bar.
 */
package com.baidu.mobads.container.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A countdown bar: start() fills it over the duration, onProgress each tick, onEnd once. */
public class ProgressView extends View {
    public interface ProgressListener {
        void onEnd();

        void onProgress(int percent);
    }

    private static final int TICK_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private final long duration = 5000;
    private long elapsed;
    private int percent;
    private boolean running;
    private ProgressListener listener;

    public ProgressView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        setBackgroundColor(0x66000000);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += TICK_MS;
            // Integer math: after 7 ticks elapsed is 700, which gives 14%; min caps the result at
            // 100.
            percent = (int) Math.min(100, elapsed * 100 / duration);
            invalidate();
            if (listener != null) {
                listener.onProgress(percent);
            }
            if (elapsed >= duration) {
                running = false;
                if (listener != null) {
                    listener.onEnd();
                }
            } else {
                // Reposts itself until 50 ticks have run.
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public void start() {
        // Stopping first removes any pending tick, so a restart never runs two tick chains at
        // once.
        stop();
        elapsed = 0;
        running = true;
        handler.postDelayed(tick, TICK_MS);
    }

    /** Cancels without onEnd; safe to call twice. */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills from the left edge in proportion: 40% of a view 300px wide draws to 120px.
        canvas.drawRect(0, 0, getWidth() * percent / 100f, getHeight(), paint);
    }
}
