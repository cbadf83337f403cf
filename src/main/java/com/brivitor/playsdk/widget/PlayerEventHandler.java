/*
 * Callbacks through which the play view's key presses and touches arrive, each carrying the
 * Android event it came with.
 */
package com.brivitor.playsdk.widget;

import android.view.KeyEvent;
import android.view.MotionEvent;

/** The play view's input, handed on by PlayerSurfaceView. */
public interface PlayerEventHandler {
    void setOnKeyDown(int keyCode, KeyEvent event);

    void setOnKeyUp(int keyCode, KeyEvent event);

    void setOnTouchEvent(MotionEvent event);
}
