/*
 * Scroll listener that feeds drags to a Handler, so they are handled on that handler's thread. The
 * boolean field defaults to false, so nothing is posted until setEnabled(true) is called.
 */
package com.baidu.mobads.container.render;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** While enabled, a drag posts message 20 with its horizontal move since the finger went down. */
class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    static final int MSG_MOVE = 20;
    private final Handler handler;
    private boolean enabled;

    GestureHandler(Context context, Handler handler, BitmapSequenceAnimator sequencer) {
        this.handler = handler;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        // Returning false leaves the gesture unhandled, and a null down event gives no start point
        // to measure from.
        if (!enabled || down == null) {
            return false;
        }
        // Subtracts the two events' absolute positions instead of using distanceX, so the value is
        // cumulative. Finger down at x=100 and now at x=160 posts 60; moving left posts a negative
        // value.
        handler.obtainMessage(MSG_MOVE, Float.valueOf(move.getX() - down.getX())).sendToTarget();
        return true;
    }
}
