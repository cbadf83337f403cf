/*
 * Keeps what the host's IXAdContainerContext supplies and leaves the visible work to subclasses
 * through the do*OnUIThread hooks, which load, start and stop reach after moving to the main
 * looper. The stop hook is also where the host's container listener hears onAdStoped, so an
 * override that skips super drops that report. The other helpers put the ad label and a top
 * progress bar on the host's getAdProdBase view and write impression and splash-show lines through
 * the host's logger; none of them changes mAdState.
 */
package com.baidu.mobads.container;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.container.widget.ProgressView;
import com.baidu.mobads.interfaces.IXAdContainer;
import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.IXAdContainerFactory;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;
import com.baidu.mobads.interfaces.utils.IXAdLogger;

/**
 * The base of every ad container the host loads: it keeps what the host handed in and runs
 * load, start and stop on the main thread. mAdState is 0 before start, 1 started, 2 stopped.
 */
public abstract class AdContainer implements IXAdContainer {
    public static final int STATE_STARTED = 1;
    public static final int STATE_STOPPED = 2;
    public IXAdContainerContext mAdContainerCxt;
    public Context mApplicationContext;
    public IXAdLogger mAdLogger;
    /**
     * Starts at the int default 0; start and stop write it inside their main-thread runnables, so
     * a check on the main thread sees the last lifecycle call that has actually run.
     */
    public int mAdState;
    protected IXAdContainerFactory mAdContainerFactory;
    protected Activity mActivity;
    protected IXAdInstanceInfo mAdInstanceInfo;
    protected String mAdContainerName;
    protected ProgressView mProgressView;

    /**
     * Reads the activity, application context, ad info and logger from the context once, so the
     * context must not be null. resetAdContainerName is called last and can be overridden; an
     * override runs before the subclass's own field initializers.
     */
    public AdContainer(IXAdContainerFactory factory, IXAdContainerContext context) {
        mAdContainerFactory = factory;
        mAdContainerCxt = context;
        mActivity = context.getActivity();
        mApplicationContext = context.getApplicationContext();
        mAdInstanceInfo = context.getAdInstanceInfo();
        mAdLogger = context.getAdLogger();
        resetAdContainerName();
    }

    protected void resetAdContainerName() {
        mAdContainerName = getClass().getSimpleName();
    }

    private void runOnUiThread(Runnable task) {
        // On the main thread the task runs at once, before the caller returns. From any other
        // thread it is posted, so load, start and stop return before their hooks run, and posts
        // from one thread run in the order they were made.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public void load() {
        runOnUiThread(this::doLoadOnUIThread);
    }

    /** A stopped container stays stopped; its doStartOnUIThread sees state 2. */
    public void start() {
        runOnUiThread(() -> {
            if (mAdState != STATE_STOPPED) {
                mAdState = STATE_STARTED;
            }
            doStartOnUIThread();
        });
    }

    public void stop() {
        runOnUiThread(() -> {
            // The state is set before the hook, so doStopOnUIThread and the listener it calls
            // already see isStarted() as false.
            mAdState = STATE_STOPPED;
            doStopOnUIThread();
        });
    }

    public boolean isStarted() {
        return mAdState == STATE_STARTED;
    }

    protected void doLoadOnUIThread() {
    }

    protected void doStartOnUIThread() {
    }

    protected void doStopOnUIThread() {
        mAdContainerCxt.getAdContainerListener().onAdStoped(this, mAdInstanceInfo, true, false, null);
    }

    public void closeAd(String reason) {
        // The reason is only logged; the close itself is an ordinary stop, which runs later when
        // closeAd is called off the main thread.
        mAdLogger.d(mAdContainerName, "closeAd: " + reason);
        stop();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onDetachedFromWindow() {
    }

    public View getAdView() {
        return null;
    }

    public double getPlayheadTime() {
        return 0;
    }

    public Boolean processKeyEvent(int keyCode, KeyEvent event) {
        // Wraps handleKeyEvent, which subclasses override; the default returns false for every
        // key.
        return handleKeyEvent(keyCode, event);
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /** The "广告" label the law asks for, at the bottom right of the ad. */
    protected void addLawText() {
        TextView law = new TextView(mActivity);
        law.setText("广告");
        law.setTextSize(10);
        law.setTextColor(Color.WHITE);
        law.setBackgroundColor(0x66000000);
        // These rules only take effect if the host's getAdProdBase view is a RelativeLayout; the
        // label wraps its text and sits in the bottom-right corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mAdContainerCxt.getAdProdBase().addView(law, params);
    }

    protected void sendImpressionLog(IXAdInstanceInfo info) {
        mAdLogger.i(mAdContainerName, "impression: " + info.getTitle());
    }

    protected void send3rdImpressionLog() {
        mAdLogger.i(mAdContainerName, "3rd impression: " + mAdInstanceInfo.getTitle());
    }

    protected void checkAndSendRsplashShowLog(int step, Object extra) {
        mAdLogger.i(mAdContainerName, "rsplash show: " + step);
    }

    /** The countdown bar along the top of the ad. */
    protected void doAddProgressView() {
        mProgressView = new ProgressView(mActivity);
        // The bar is full width and 6 pixels tall, since LayoutParams sizes are in pixels; each
        // call adds another view, and mProgressView keeps the newest.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 6);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mAdContainerCxt.getAdProdBase().addView(mProgressView, params);
    }
}
