/*
 * An ImageView that shows frames given through setFrames and moves through them from drag gestures
 * or orientation angles. Both sources post to WeakHandler, which forwards MSG_ANGLE and MSG_MOVE
 * values to the sequencer. onTouch switches input at each press: on down the gestures drive the
 * sequencer and the sensor is off. On up the sensor takes over again, and the sequencer's base
 * index is set at both points. A release at least 5 pixels from the press consumes the up event.
 */
package com.baidu.mobads.container.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class TouchImageView extends ImageView implements View.OnTouchListener, PlayableView {
  /**
   * Raw screen coordinates of the last ACTION_DOWN, paired with upX and upY to measure the drag.
   */
  private float downX = 0.0F;
  private float downY = 0.0F;
  protected OrientationSensor orientationSensor;
  private Context context;
  private WeakHandler handler;
  BitmapSequenceAnimator sequencer;
  GestureDetector gestureDetector;
  GestureHandler gestureListener;

  private static final String TAG = TouchImageView.class.getSimpleName();
  private float upX = 0.0F;
  private float upY = 0.0F;

  public TouchImageView(Context context) {
    this(context, null);
  }

  public TouchImageView(Context context, AttributeSet attributes) {
    this(context, attributes, 0);
  }

  public TouchImageView(Context context, AttributeSet attributes, int style) {
    super(context, attributes, style);
    this.context = context;
    // The handler and the sequencer must exist before initGesture and createOrientationSensor,
    // which both take them.
    this.handler = new WeakHandler(this);
    this.sequencer = new BitmapSequenceAnimator();
    this.sequencer.setImageView(this);
    this.setClickable(true);
    this.setOnTouchListener(this);
    this.initGesture(context);
    this.createOrientationSensor();
  }

  /**
   * The enabled state is left to setGestureActive.
   */
  private void createOrientationSensor() {
    if(this.orientationSensor == null) {
      this.orientationSensor = new OrientationSensor(this.context, this.handler);
    }
  }

  /**
   * The gesture listener's enabled state is likewise set only by setGestureActive.
   */
  private void initGesture(Context context) {
    this.gestureListener = new GestureHandler(this.context, this.handler, this.sequencer);
    this.gestureDetector = new GestureDetector(context, this.gestureListener);
  }

  @Override
  public void pause() {
    if(this.orientationSensor != null) {
      this.orientationSensor.clearPending();
    }

    this.sequencer.reset();
  }

  /**
   * Unlike pause, this restarts only the sensor; the sequencer is not touched.
   */
  @Override
  public void resume() {
    if(this.orientationSensor != null) {
      this.orientationSensor.start();
    }

  }

  @Override
  public void setClickListener(View.OnClickListener listener) {
    this.setOnClickListener(listener);
  }

  @Override
  public void stop() {
    if(this.orientationSensor != null) {
      this.orientationSensor.stop();
    }

    this.sequencer.stopTimer();
  }

  public void setFrames(List<Bitmap> frames) {
    this.sequencer.setFrames(frames);
  }

  /**
   * The flag switches the two inputs in opposite directions: true enables the gestures and
   * disables the sensor. Either part is skipped if it is still null.
   */
  public void setGestureActive(boolean active) {
    if(this.orientationSensor != null) {
      this.orientationSensor.setEnabled(!active);
    }

    if(this.gestureListener != null) {
      this.gestureListener.setEnabled(active);
    }

  }

  /**
   * Stops only the sensor; the sequencer's timer keeps its state.
   */
  public void stopAnimation() {
    if(this.orientationSensor != null) {
      this.orientationSensor.stop();
    }

  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    boolean result = false;
    // All other actions return false.
    switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        this.setGestureActive(true);
        this.sequencer.setBaseIndex();
        this.downX = event.getRawX();
        this.downY = event.getRawY();
        break;
      case MotionEvent.ACTION_UP:
        this.setGestureActive(false);
        this.sequencer.setBaseIndex();
        this.upX = event.getRawX();
        this.upY = event.getRawY();
        // Straight-line distance in raw pixels. Example: down at (100,100) and up at (103,104)
        // give sqrt(9+16) = 5, so the event is consumed.
        double distance = Math.sqrt(Math.abs(this.downX - this.upX) *
                Math.abs(this.downX - this.upX) +
                Math.abs(this.downY - this.upY) * Math.abs(this.downY - this.upY));
        // A drag rather than a tap consumes the event
        if(distance >= 5.0D) {
          result = true;
        }
        break;
    }

    return result;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The touch listener runs before this. When onTouch returns true for a drag's ACTION_UP,
    // Android skips onTouchEvent, so neither the detector nor click handling sees that up event.
    this.gestureDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }

  static class WeakHandler extends Handler {
    WeakReference<TouchImageView> owner;

    public WeakHandler(TouchImageView owner) {
      this.owner = new WeakReference<TouchImageView>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
      TouchImageView view = this.owner.get();
      if(view != null) {
        // msg.obj must be a Float.
        switch(msg.what) {
          case OrientationSensor.MSG_ANGLE:
            // The sensor's angle and the gesture's move value each drive the sequencer through
            // their own update method.
            view.sequencer.updateFromAngle(((Float)msg.obj).floatValue());
            break;
          case GestureHandler.MSG_MOVE:
            view.sequencer.updateFromMove(((Float)msg.obj).floatValue());
            break;
        }
      }

    }
  }
}
