/*
 * Every way of moving ends in show, which clamps the index and draws; tilt and drag measure from
 * baseIndex, and the timer steps from the current index. Frames from loadFromSource arrive through
 * addFrame, and the end of extraction through setFrameCount; both are posted to the main-looper
 * handler, so the frame list and frameCount change on the main thread. setImageView must come
 * before any frame is shown, since show draws straight onto the view.
 */
package com.baidu.mobads.container.render;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one frame of a sequence on its ImageView. The frame follows the tilt angle or the drag
 * from a base frame, or, for a video's frames, a timer that steps forward (mode 0) or back
 * (mode 1). Indexes stop at the first and last frame. Runs on the main thread; frames decoded on
 * the extractor's thread come in through addFrame.
 */
public class BitmapSequenceAnimator {
    /** Tilt that moves one frame. */
    static final float DEGREES_PER_FRAME = 2f;
    /**
     * 40 ms between ticks is 25 frames a second.
     */
    static final long FRAME_INTERVAL_MS = 40;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private ImageView view;
    /**
     * After show it lies between 0 and the last frame, and it is 0 when there are no frames.
     */
    int index;
    private int baseIndex;
    /**
     * NaN marks "no reference angle yet"; Float.isNaN is needed because NaN equals nothing, itself
     * included.
     */
    private float baseAngle = Float.NaN;
    private int mode;
    private int frameWidth;
    private int frameHeight;
    /**
     * Stays 0 until the extraction reports its end, and startTimer does nothing while it is 0.
     */
    int frameCount;
    VideoFrameExtractor extractor;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Any mode other than 0 steps back. At an end show clamps, so the view holds the first
            // or last frame while the tick keeps rescheduling itself until stopTimer; with 30
            // frames at index 29 going forward, show(30) gives 29.
            show(index + (mode == 0 ? 1 : -1));
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public void setImageView(ImageView view) {
        this.view = view;
    }

    public void setFrames(List<Bitmap> list) {
        frames.clear();
        frames.addAll(list);
        show(0);
    }

    /** The frame shown now becomes the base; the next angle becomes the reference angle. */
    public void setBaseIndex() {
        baseIndex = index;
        baseAngle = Float.NaN;
    }

    public void updateFromAngle(float angle) {
        if (Float.isNaN(baseAngle)) {
            baseAngle = angle;
        }
        // Example: with base frame 5 and a reference of 10 degrees, an angle of 15 gives 5 +
        // round(2.5) = 8, and an angle of 6 gives 5 + (-2) = 3.
        show(baseIndex + Math.round((angle - baseAngle) / DEGREES_PER_FRAME));
    }

    /** A drag across the whole view moves through the whole sequence. */
    public void updateFromMove(float move) {
        // Example: a 1000-pixel view with 50 frames gives 20 pixels a frame, so a move of 65 steps
        // 3 frames and -65 steps -3, since the cast cuts toward zero. A view not yet measured, 0
        // wide, falls back to 1 pixel a frame.
        float pixelsPerFrame = Math.max(1f, (float) view.getWidth() / Math.max(1, frames.size()));
        show(baseIndex + (int) (move / pixelsPerFrame));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void reset() {
        stopTimer();
        baseIndex = 0;
        baseAngle = Float.NaN;
        show(0);
    }

    public void stopTimer() {
        handler.removeCallbacks(tick);
    }

    /** Plays the frames again after stopTimer or reset, once the extraction is over. */
    public void startTimer() {
        // Removing any pending tick first keeps two ticks from running at once.
        stopTimer();
        if (frameCount > 0) {
            handler.postDelayed(tick, FRAME_INTERVAL_MS);
        }
    }

    /** Decodes the video's frames on the extractor's thread. */
    public void loadFromSource(String path) {
        extractor = new VideoFrameExtractor();
        extractor.setSource(path, this);
        extractor.start();
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /** The extraction is over: the timer starts playing the frames. */
    public void setFrameCount(int count) {
        handler.post(() -> {
            frameCount = count;
            startTimer();
        });
    }

    /** Frame n of the video, from the extractor's thread. */
    void addFrame(int n, Bitmap frame) {
        handler.post(() -> {
            frames.add(frame);
            if (frames.size() == 1) {
                show(0);
            }
        });
    }

    private void show(int i) {
        index = Math.max(0, Math.min(i, frames.size() - 1));
        if (!frames.isEmpty()) {
            view.setImageBitmap(frames.get(index));
        }
    }
}
