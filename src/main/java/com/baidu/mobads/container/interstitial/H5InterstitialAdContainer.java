/*
 * Shows an interstitial ad either as an HTML template in the web view or as a full-screen video,
 * and the videoMode flag decides which. The web view's listener callbacks set that flag:
 * onPreloadEnd clears it for the HTML path, and onAdJsonReady sets it and keeps the ad JSON for
 * the video path. doLoadOnUIThread passes the requested size to the page and loads the template
 * once. doStartOnUIThread or getAdView then either attach the web view or build a video view from
 * the stored JSON. Back key, stop, pause and resume all lead to closeAd or the video view, and
 * reward tracking runs while rewardEnabled is set.
 */
package com.baidu.mobads.container.interstitial;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.AdWebView;
import com.baidu.mobads.container.rewardvideo.RewardVideoTracker;
import com.baidu.mobads.container.video.InterstitialVideoView;
import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.IXAdContainerFactory;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;
import com.component.player.VideoPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5InterstitialAdContainer extends BaseHtmlAdContainer implements AdWebView.Listener {
    /**
     * Taken from videoView in initVideoView and replaced whenever that view is rebuilt, so it
     * always belongs to the current video view.
     */
    private VideoPlayer player;
    /**
     * Becomes true after the first template load, so later loads only reapply the parameter script
     * instead of reloading the page.
     */
    private boolean loaded = false;
    private boolean videoMode = false;
    String adJson = null;
    boolean rewardEnabled;
    IXAdInstanceInfo adInstanceInfo;
    /**
     * Makes getAdView build the video only once; closeAd and a failed build reset it so the video
     * can be built again.
     */
    boolean adViewShown;
    private InterstitialVideoView videoView;
    HashMap<String, Object> extras;
    /**
     * Starting point handed to trackProgress on each pause, so each report covers the time since
     * the previous pause.
     */
    int lastPlayedSeconds;

    public H5InterstitialAdContainer(IXAdContainerFactory iXAdContainerFactory, IXAdContainerContext iXAdContainerContext) {
        super(iXAdContainerFactory, iXAdContainerContext);
        // Registering as the web view's listener routes onAdJsonReady and onPreloadEnd to this
        // container.
        this.mWebView.setListener(this);
    }

    /**
     * Pauses and releases any earlier video view before creating a new one, so a second start
     * never leaves two players alive; player must be read again because it belongs to the new
     * view.
     */
    private void initVideoView() {
        if (videoView != null) {
            videoView.pause();
            videoView.release();
            videoView = null;
        }
        videoView = new InterstitialVideoView(mActivity, mAdContainerCxt.getAdResource().getInterstitialVideoClose());
        player = videoView.getPlayer();
        videoView.setListener(new InterstitialVideoListener(this));
    }


    /**
     * Does nothing without a container context. rewardEnabled is cleared before tracking so the
     * reward close is reported at most once. It then reports the stop, releases the video and
     * empties the host layout, which removes the web view or video from screen.
     */
    final void closeAd() {
        if (mAdContainerCxt != null) {
            if (rewardEnabled) {
                rewardEnabled = false;
                RewardVideoTracker.trackClose(adInstanceInfo, mAdContainerCxt);
            }
            adViewShown = false;
            mAdContainerCxt.getAdContainerListener().onAdStoped(this, mAdContainerCxt.getAdInstanceInfo(), true, false, null);
            if (videoView != null) {
                videoView.release();
            }

            RelativeLayout appendLayout = mAdContainerCxt.getAdProdBase();
            appendLayout.setOnClickListener(null);
            appendLayout.removeAllViews();
        }
    }

    /**
     * Integer division truncates, e.g. a position of 12500 ms gives 12; without a video view or
     * player the result is 0.
     */
    final int getPlayedSeconds() {
        return videoView != null && player != null ? player.getCurrentPosition() / 1000 : 0;
    }

    @Override
    public void onAdJsonReady(String adJson) {
        this.adJson = adJson;
        this.setVideoMode(true);
        extras = new HashMap<String, Object>();
        try {
            JSONObject adJsonObj = new JSONObject(adJson);
            adJsonObj.optString("w_picurl");
            extras.put("type", "video");
        } catch (JSONException e) {
        }

        this.mAdContainerCxt.getAdContainerListener().onAdLoaded(this, this.mAdContainerCxt.getAdInstanceInfo(), true, extras);
    }

    @Override
    public void onPreloadEnd(boolean success) {
        this.mAdLogger.d(new Object[]{"XH5InterstitialAdContainer.handlePreloadEnd", success});
        setVideoMode(false);
        if (success) {
            try {
                this.mAdContainerCxt.getAdContainerListener().onAdLoaded(this, this.mAdContainerCxt.getAdInstanceInfo(), true, null);
            } catch (Exception e) {
                this.mAdLogger.d(e);
            }
        }

    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean isBackKey = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackKey = true;
        }

        if (isBackKey && videoMode) {
            closeAd();
        } else if (isBackKey) {
            if (isStarted()) {
                doStopOnUIThread();
            } else {
                this.mAdContainerCxt.getAdContainerListener().onAdStoped(this, this.mAdContainerCxt.getAdInstanceInfo(), true, false, null);
            }
        }

        return isBackKey;
    }

    /**
     * Any failure, such as a null or malformed adJson, is logged and reported as a failed start.
     * Unlike getAdView, it does not empty the host layout first.
     */
    public void startVideoPlayback() {
        RelativeLayout appendLayout = mAdContainerCxt.getAdProdBase();
        try {
            adInstanceInfo = new JsonAdInstanceInfo(new JSONObject(adJson));

            String videoUrl = adInstanceInfo.getVideoUrl();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            initVideoView();

            appendLayout.addView(videoView, params);
            videoView.play(videoUrl);
            addLawText();
        } catch (Exception e) {
            mAdLogger.e(e);
            mAdContainerCxt.getAdContainerListener().onAdStarted(this, mAdContainerCxt.getAdInstanceInfo(), false, null);
        }
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    @Override
    protected void doLoadOnUIThread() {
        try {
            // Builds a script that assigns param.LW and param.LH from getLogicalPixel and param.W
            // and param.H from the raw requested size. A failure here is only logged, and the
            // template load below still runs.
            String jsbStr = "param.LW=" + mAdContainerCxt.getAdUtils4Common().getLogicalPixel(mAdContainerCxt.getApplicationContext(),
                    mAdContainerCxt.getAdProdInfo().getRequestAdWidth());
            jsbStr += ";param.LH=" + mAdContainerCxt.getAdUtils4Common().getLogicalPixel(mAdContainerCxt.getApplicationContext(),
                    mAdContainerCxt.getAdProdInfo().getRequestAdHeight());
            jsbStr += ";param.W=" + mAdContainerCxt.getAdProdInfo().getRequestAdWidth();
            jsbStr += ";param.H=" + mAdContainerCxt.getAdProdInfo().getRequestAdHeight();

            // Pass request args to js
            this.mBridgeHandler.setParamScript(jsbStr);
        } catch (Exception e) {
            mAdLogger.d("exception: ", e);
        }

        // 加载模板HTML
        if (!loaded) {
            if (mWebView != null) {
                mWebView.loadUrl(replaceURLWithSupportProtocol("http://ads.example/ads/index.htm"));
            }
            loaded = true;
        } else {
            this.mBridgeHandler.applyParamScript();
        }
    }

    @Override
    protected void doStartOnUIThread() {
        // HTML path: attaches the web view full size and focuses it, then notifies the page and
        // starts BackgroundStartTask on a new thread. These two steps run even if attaching the
        // view failed.
        if (!videoMode) {
            try {
                RelativeLayout appendLayout = this.mAdContainerCxt.getAdProdBase();
                RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                appendLayout.addView(this.mWebView, wlp);
                mWebView.requestFocus();
            } catch (Exception e) {
                this.mAdContainerCxt.getAdLogger().e(e);
            }
            this.mBridgeHandler.notifyStart();
            new Thread(new BackgroundStartTask(this)).start();
        } else {
            // video ad
            startVideoPlayback();
        }
    }

    @Override
    protected void doStopOnUIThread() {
        // The page is notified before closeAd tears the views down.
        this.mBridgeHandler.notifyStop();
        closeAd();
    }

    @Override
    public View getAdView() {
        if (!videoMode) {
            return super.getAdView();
        } else {
            if (!adViewShown) {
                adViewShown = true;
                RelativeLayout appendLayout = mAdContainerCxt.getAdProdBase();
                try {
                    appendLayout.removeAllViews();
                    adInstanceInfo = new JsonAdInstanceInfo(new JSONObject(adJson));

                    String videoUrl = adInstanceInfo.getVideoUrl();

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    initVideoView();

                    appendLayout.addView(videoView, params);
                    videoView.play(videoUrl);
                    addLawText();
                } catch (Exception e) {
                    mAdLogger.e(e);
                    adViewShown = false;
                    return null;
                }
            }
            return new View(mActivity);
        }
    }

    @Override
    protected void initBridgeHandler() {
        this.mBridgeHandler = new InterstitialBridgeHandler(this, this.mWebView, this.mAdEventListener, this.mAdContainerCxt);
    }

    @Override
    public void pause() {
        if (videoView != null && player != null) {
            if (videoView.isPlaybackStarted()) {
                videoView.pause();
                if (rewardEnabled) {
                    RewardVideoTracker.trackProgress(getPlayedSeconds(), lastPlayedSeconds, adInstanceInfo, this.mAdContainerCxt);
                    lastPlayedSeconds = getPlayedSeconds();
                }
            }
        }
    }

    @Override
    public Boolean processKeyEvent(int keyCode, KeyEvent event) {
        return this.handleKeyEvent(keyCode, event);
    }

    @Override
    protected void resetAdContainerName() {
        this.mAdContainerName = "XH5InterstitialAdContainer";
    }

    @Override
    public void resume() {
        if (videoView != null) {
            if (videoView.isPlaybackStarted()) {
                videoView.resume();
                if (rewardEnabled) {
                    RewardVideoTracker.trackResume(adInstanceInfo, this.mAdContainerCxt);
                }
            }
        }
    }

}
