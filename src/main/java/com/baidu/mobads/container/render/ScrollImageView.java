/*
 * An ImageView that plays a bitmap sequence through BitmapSequenceAnimator and picks the play
 * direction from orientation-sensor angles. The angles arrive through ScrollHandler, which holds
 * the view weakly. Every touch event also goes to a GestureDetector whose GestureHandler shares
 * the same handler and sequencer. Only one input is live: touchEnabled enables the gesture
 * listener and disables the sensor. pause, resume and stop forward to the sensor and the
 * sequencer's timer.
 */
package com.baidu.mobads.container.render;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ScrollImageView extends ImageView implements PlayableView {
  private Context context;
  private ScrollHandler handler;
  BitmapSequenceAnimator sequencer;
  GestureDetector gestureDetector;
  GestureHandler gestureListener;
  protected OrientationSensor orientationSensor;
  /**
   * Only read in this class, so the sensor is created disabled and gestures enabled.
   */
  private boolean touchEnabled = true;
  /**
   * Set false by the first angle message, which then becomes the reference angle.
   */
  boolean firstFrame = true;
  private static final String TAG = ScrollImageView.class.getSimpleName();

  public ScrollImageView(Context context) {
    this(context, null);
  }

  public ScrollImageView(Context context, AttributeSet attributes) {
    this(context, attributes, 0);
  }

  public ScrollImageView(Context context, AttributeSet attributes, int defStyleAttr) {
    super(context, attributes, defStyleAttr);
    this.context = context;
    // The handler and sequencer must exist before initGesture and createOrientationSensor, which
    // both take them.
    this.handler = new ScrollHandler(this);
    this.sequencer = new BitmapSequenceAnimator();
    this.sequencer.setImageView(this);
    this.setClickable(true);
    this.initGesture(context);
    this.createOrientationSensor();
  }

  private void createOrientationSensor() {
    if(this.orientationSensor == null) {
      this.orientationSensor = new OrientationSensor(this.context, this.handler);
      // The sensor is enabled only when touch is not, so the two inputs exclude each other.
      this.orientationSensor.setEnabled(!this.touchEnabled);
    }

  }

  private void initGesture(Context context) {
    this.gestureListener = new GestureHandler(this.context, this.handler, this.sequencer);
    this.gestureListener.setEnabled(this.touchEnabled);
    this.gestureDetector = new GestureDetector(context, this.gestureListener);
  }

  @Override
  public void pause() {
    if(this.orientationSensor != null) {
      this.orientationSensor.clearPending();
    }

    // pause resets the sequencer, while resume restarts its timer.
    this.sequencer.reset();
  }

  @Override
  public void resume() {
    if(this.orientationSensor != null) {
      this.orientationSensor.start();
    }

    this.sequencer.startTimer();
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

  public void setSource(String path) {
    this.sequencer.loadFromSource(path);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector sees every event before super handles click behaviour; its return value is
    // ignored.
    this.gestureDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }

  static class ScrollHandler extends Handler {
    /**
     * Written only on the first angle, so later angles are compared with that first one. Example:
     * first 10, then 12 gives mode 0, then 8 gives mode 1.
     */
    private float lastScrollY = 0.0F;
    /**
     * A weak reference, so queued messages do not keep a detached view alive.
     */
    WeakReference<ScrollImageView> owner;

    public ScrollHandler(ScrollImageView owner) {
      this.owner = new WeakReference<ScrollImageView>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
      // Once the view is collected, messages are dropped.
      ScrollImageView view = this.owner.get();
      if(view != null) {
        Float next;
        switch(msg.what) {
          case OrientationSensor.MSG_ANGLE:
            next = (Float)msg.obj;
            // The first value becomes the reference; later values pick the play direction
            if(view.firstFrame) {
              this.lastScrollY = next.floatValue();
              view.firstFrame = false;
              view.sequencer.setMode(0);
            } else if(next.floatValue() - this.lastScrollY > 0.0F) {
              view.sequencer.setMode(0);
            } else {
              view.sequencer.setMode(1);
            }
          // The angle case falls through to an empty default, so every other message is ignored.
          default:
        }
      }

    }
  }
}
