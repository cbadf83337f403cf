/*
 * Shows one static image ad centred in the host view, at the requested ad size shrunk to the
 * image's aspect ratio. An optional action tip and close button are anchored to the image.
 * doStartOnUIThread starts a fresh countdown, builds the container and image, and adds the tip,
 * close button and law text. It then reports the start and sends impression logs. pause and resume
 * affect only the countdown. doStopOnUIThread removes the image, recycles the bitmap, detaches the
 * container and reports the stop.
 */
package com.baidu.mobads.container.image;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.base.BaseAdContainer;
import com.baidu.mobads.container.widget.CloseButtonView;
import com.baidu.mobads.container.widget.ActionTipView;
import com.baidu.mobads.container.util.CountdownTimer;
import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.IXAdContainerFactory;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;

import org.json.JSONException;

public class StaticImageAdContainer extends BaseAdContainer {

  /**
   * Static, so every instance gives its image this id, and the tip and close button use it as the
   * anchor for their layout rules.
   */
  private static int viewId = 10;
  private RelativeLayout container;
  private ActionTipView actionTip;
  CloseButtonView closeButton;
  /**
   * Read by getPlayheadTime and driven by pause and resume; null when no ad is running.
   */
  CountdownTimer countdown;

  public StaticImageAdContainer(IXAdContainerFactory fac, IXAdContainerContext cxt) {
    super(fac, cxt);
  }

  /**
   * Stops the timer and detaches its listener so a stale timer cannot call back into this
   * container. It is called before a new countdown is made and in stop, so repeated starts never
   * leave two timers running.
   */
  private void releaseCountdown() {
    if (countdown != null) {
      countdown.stop();
      countdown.setListener(null);
      countdown = null;
    }
  }

  private void addCloseButton() {
    int size = this.mAdContainerCxt.getAdUtils4Common().getPixel(this.mAdContainerCxt.getActivity(),
        30);
    this.closeButton = new CloseButtonView(this.mAdContainerCxt.getActivity());
    // Width is 30 converted by getPixel.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Anchored to the top-right corner of the ad image
    params.addRule(RelativeLayout.ALIGN_TOP, viewId);
    // ALIGN_TOP plus ALIGN_RIGHT on viewId puts the button in the image's top-right corner.
    params.addRule(RelativeLayout.ALIGN_RIGHT, viewId);
    // Unlike the width, these margins are raw pixels, not converted by getPixel.
    params.rightMargin = 20;
    params.topMargin = 20;
    this.closeButton.setLayoutParams(params);
    // Closing runs this class's stop, which releases the countdown before the base stop.
    this.closeButton.setOnClickListener(v -> stop());
    container.addView(this.closeButton);
  }

  private void addActionTip() {
    IXAdInstanceInfo adInstanceInfo = mAdContainerCxt.getAdInstanceInfo();
    actionTip = new ActionTipView(mAdContainerCxt, adInstanceInfo.getActionType(), viewId);
    container.addView(actionTip);
  }

  @Override
  protected void doStartOnUIThread() {
    // A stopped ad builds no views and starts no countdown.
    if (mAdState == STATE_STOPPED) {
      mAdLogger.d("XPureStaticImageAdContainer: ad state is stopped, so can not show ad");
      return;
    }
    releaseCountdown();
    // Replaces any earlier timer; getPlayheadTime reports this timer's current time.
    countdown = new CountdownTimer(5000, 1000);
    countdown.setListener(new CountdownListener(this));
    countdown.start();
    int width = mAdContainerCxt.getAdProdInfo().getRequestAdWidth();
    int height = mAdContainerCxt.getAdProdInfo().getRequestAdHeight();
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
    // pixels; the same options are then passed to decodeScaledBitmap.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, options);
    int outWidth = options.outWidth;
    int outHeight = options.outHeight;
    // Shrink the requested size to keep the image's aspect ratio
    if (width * outHeight > outWidth * height) {
      // The request is relatively wider than the image, so width shrinks. Example: a 600x500
      // request and a 200x400 image give 240000 > 100000, so width = 500*200/400 = 250, giving
      // 250x500.
      width = height * outWidth / outHeight;
    } else if (width * outHeight < outWidth * height) {
      // The request is relatively taller. Example: a 600x500 request and a 400x200 image give
      // 120000 < 200000, so height = 200*600/400 = 300, giving 600x300. Equal ratios keep the
      // request unchanged.
      height = outHeight * width / outWidth;
    }
    container = new RelativeLayout(mAdContainerCxt.getActivity());
    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
    containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    container.setLayoutParams(containerParams);
    mAdContainerCxt.getAdProdBase().addView(container);
    ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    this.imageView = new ImageView(mAdContainerCxt.getActivity());
    this.imageView.setId(viewId);
    this.imageView.setVisibility(View.VISIBLE);
    this.imageView.setOnClickListener(new ImageClickListener(this));
    this.imageView.setLayoutParams(imageParams);
    this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    this.imageView.setPadding(0, 0, 0, 0);
    // Returning here skips onAdStarted and both impression logs, although the empty container is
    // already attached.
    this.bitmap = decodeScaledBitmap(imagePath, options, width, height);
    if (this.bitmap == null) {
      return;
    }
    this.imageView.setImageBitmap(this.bitmap);
    container.addView(this.imageView);
    boolean supportTipView = true;
    try {
      // Stays true when the attribute is missing, because JSONException is ignored.
      supportTipView = mAdContainerCxt.getAdProdInfo().getAttribute().getBoolean("supportTipView");
    } catch (JSONException ignored) {
    }
    if (supportTipView) {
      addActionTip();
      // Added after the tip, so in the RelativeLayout the close button draws above it.
      addCloseButton();
    }
    // Law text is added whether or not the tip and close button are shown.
    addLawText();
    // The start is reported only after every view is attached.
    mAdContainerCxt.getAdContainerListener().onAdStarted(this,
        mAdContainerCxt.getAdInstanceInfo(), true, null);
    sendImpressionLog(mAdContainerCxt.getAdInstanceInfo());
    send3rdImpressionLog();
  }

  @Override
  protected void doStopOnUIThread() {
    mAdLogger.i("XLinearStaticImageAdContainer", "doStopOnUIThread");
    // The image is removed only if it is still a child of the container.
    if (imageView != null
        && container.indexOfChild(imageView) >= 0) {
      mAdLogger.i("XLinearStaticImageAdContainer", "doStopOnUIThread release imageView");
      if (imageView.getDrawingCache() != null) {
        imageView.getDrawingCache().recycle();
      }
      container.removeView(imageView);
    }

    // Checking isRecycled avoids recycling twice; nulling the field makes a later stop skip this
    // step.
    if (bitmap != null && !bitmap.isRecycled()) {
      mAdLogger.i("XLinearStaticImageAdContainer", "doStopOnUIThread release newBitmap->" + bitmap.toString());
      bitmap.recycle();
      bitmap = null;
    }
    if (container != null) {
      container.removeAllViews();
      mAdContainerCxt.getAdProdBase().removeView(container);
    }
    // Reported even when no views were built.
    mAdContainerCxt.getAdContainerListener().onAdStoped(this, mAdContainerCxt.getAdInstanceInfo(), true, false, null);
  }

  @Override
  public double getPlayheadTime() {
    // Reports 0 when no countdown exists, for example after stop.
    return countdown != null ? countdown.getCurrentTime() : 0;
  }

  @Override
  public void pause() {
    if (countdown != null) {
      countdown.pause();
    }
  }

  @Override
  public void resume() {
    if (countdown != null) {
      countdown.resume();
    }
  }

  @Override
  public void stop() {
    // The timer is released first so it stops ticking before the base stop runs.
    releaseCountdown();
    super.stop();
  }
}
