/*
 * Runs a remote play session inside an Android Fragment: it builds a surface view and a countdown
 * overlay, connects a Player held by IpRegistry, feeds audio and video events into AudioPlayer and
 * VideoDecoder, and sends local touches and keys back to the player. Connect starts a PlayTask on
 * a thread pool, and its startPlay result is posted to playMessageHandler and read by
 * showPlayResultCode. Later player events are either handled inside createEventHandler's callback
 * or posted to the same handler for showPlayEventHandlerOnEventII. Some failures retry through
 * reConnect, bounded by reconnectionCount; the rest end in dealConnectOrPlayingFailed, which
 * reports to the PlayCallback. Two CountDownTimers, switched by resetTimer on resume, pause and
 * touch, stop play after idle or background time, and onDestroy runs stopPlay before releaseData.
 */
package com.brivitor.playsdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gc.brivitor.Player;
import com.brivitor.playsdk.widget.PlayerEventHandler;

import elvetia.gamebox.AudioPlayer;
import elvetia.gamebox.CountdownListener;
import elvetia.gamebox.DecoderListener;
import elvetia.gamebox.ErrorMessage;
import elvetia.gamebox.IpRegistry;
import elvetia.gamebox.Logger;
import elvetia.gamebox.NetworkInfoUtils;
import elvetia.gamebox.PlayCallback;
import elvetia.gamebox.PlayerSurfaceView;
import elvetia.gamebox.QualityListener;
import elvetia.gamebox.ScreenUtils;
import elvetia.gamebox.ToastUtils;
import elvetia.gamebox.VideoDecoder;

/**
 * Implements the system UI visibility listener only so it can refresh displayMetrics, which the
 * touch mapping reads to decide whether the screen is landscape.
 */
public final class PlayFragment extends Fragment implements View.OnSystemUiVisibilityChangeListener {
    /**
     * Created anew each time event 12001 arrives. Events 12002, 13000 and 13001 call it without a
     * null check, so they rely on 12001 having come first.
     */
    AudioPlayer audioPlayerHandler;
    private BackstageTimer backstageTimer;
    private FrameLayout countDownLayout;
    private TextView countDownTextView;
    private CountdownListener countdownListener;
    private DecoderListener decodingAbnormalListener;
    /**
     * Counts disconnects that showPlayEventHandlerOnEventII judged reconnectable. It is copied
     * into each ErrorMessage and cleared only by resetValue.
     */
    private int disConnectNum;
    private DownstageTimer downstageTimer;
    private Player.EventHandler eventHandler;
    /**
     * Set by onResume and cleared by onPause. It picks which timer resetTimer runs and whether a
     * server orientation request is applied.
     */
    boolean isResumedStatus;
    protected Context mContext;
    int mFragmentHeight;
    int mFragmentWidth;
    private QualityListener onSwitchQualityListener;
    PlayCallback playCallback;
    private IpRegistry playSDKManager;
    /**
     * Incremented on every reConnect call, whichever network branch is taken, and reported in each
     * ErrorMessage.
     */
    private int reConnectNum;
    private SurfaceTexture surfaceTexture;
    VideoDecoder videoPlayerHandler;
    /**
     * Set on event 10000 and cleared by stopPlay and onCreateView; nothing shown here reads it.
     */
    boolean startFlag = false;
    /**
     * Set when Connect begins and cleared by stopPlay (or by Connect itself when no pad code
     * exists). While it is set, further Connect calls return at once.
     */
    boolean connectFlag = false;
    PlayerSurfaceView playerSurfaceView = null;
    Player player = null;
    /**
     * Remote video size from event 21520. Until that event arrives both values are 0, and the
     * touch scaling divides by them as floats.
     */
    int origWidth = 0;
    int origHeight = 0;
    private PlayTask playTask = null;
    /**
     * isReport and isCallbacked are always set together, so onPlaySuccess fires once, whether
     * first-frame message 54272 or event 10000 arrives first.
     */
    boolean isCallbacked = false;
    boolean isReport = false;
    /**
     * Set by onConfigurationChanged and consumed by the next successful connect result, which then
     * reports onConnected code 2 instead of 0 or 1.
     */
    private boolean isChangeScreenDir = false;
    /**
     * Reconnect budget that starts at 3. A value of 3 also means first connect: it chooses whether
     * startPlay gets the package name and which onConnected code is used. Each reconnect on a
     * connected network lowers it by one, and a frame-size event puts it back to 3.
     */
    int reconnectionCount = 3;
    /**
     * True until Connect starts a task and set again by stopPlay once a player exists. While true,
     * both result handlers drop everything they receive.
     */
    private boolean isStoped = true;
    /**
     * Refreshed on view creation, global layout, configuration change and system UI change;
     * isLandscape compares its width and height.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * isAudioFirstFrame makes audio playback start on the first decoded chunk only. isFirstBuffer
     * lets only the first 13000/13001 event flush and restart audio; resetValue re-arms
     * isFirstBuffer.
     */
    boolean isAudioFirstFrame = true;
    boolean isFirstBuffer = true;
    /**
     * Handed to playerSurfaceView in onCreateView; it turns local key and touch input into player
     * calls. The arrays are fields but are rebuilt on each touch event.
     */
    private PlayerEventHandler playerEventHandler = new PlayerEventHandler() {
        float[] force;
        int mCountPoint;
        int[] mX;
        int[] mY;

        // Both key handlers forward the hardware scan code, not keyCode, tagged 1 for press and 2
        // for release. Exceptions from the player are printed and swallowed.
        @Override
        public void setOnKeyDown(int keyCode, KeyEvent event) {
            if (PlayFragment.this.player != null) {
                try {
                    PlayFragment.this.player.sendKeyEvent(1, event.getScanCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void setOnKeyUp(int keyCode, KeyEvent event) {
            if (PlayFragment.this.player != null) {
                try {
                    PlayFragment.this.player.sendKeyEvent(2, event.getScanCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void setOnTouchEvent(MotionEvent event) {
            // Any touch restarts the foreground idle countdown while resumed, or restarts the
            // background one otherwise.
            PlayFragment.this.resetTimer(PlayFragment.this.isResumedStatus);
            int action = event.getAction();
            float scaleX;
            float scaleY;
            // Scale from view coordinates to remote video coordinates, depending on orientation
            if (PlayFragment.this.origWidth < PlayFragment.this.origHeight) {
                if (!PlayFragment.this.isLandscape(PlayFragment.this.displayMetrics)) {
                    // Portrait video on a portrait screen maps axis to axis. Example: a 1080x1920
                    // view and 720x1280 video give scaleX 1080/720 = 1.5 and scaleY 1920/1280 =
                    // 1.5, so a touch at (540, 960) becomes (360, 640).
                    scaleX = PlayFragment.this.playerSurfaceView.getWidth() / (PlayFragment.this.origWidth * 1.0F);
                    scaleY = PlayFragment.this.playerSurfaceView.getHeight() / (PlayFragment.this.origHeight * 1.0F);
                } else {
                    // Portrait video on a landscape screen swaps the divisors so each view axis is
                    // measured against the video axis it shows. A 1920x1080 view with 720x1280
                    // video gives scaleX 1920/1280 = 1.5 and scaleY 1080/720 = 1.5.
                    scaleX = PlayFragment.this.playerSurfaceView.getWidth() / (PlayFragment.this.origHeight * 1.0F);
                    scaleY = PlayFragment.this.playerSurfaceView.getHeight() / (PlayFragment.this.origWidth * 1.0F);
                }
            } else if (!PlayFragment.this.isLandscape(PlayFragment.this.displayMetrics)) {
                // When the video is not taller than wide, the portrait screen divides by height
                // then width, and the landscape screen by width then height. The per-pointer
                // mapping below for that case never rotates.
                scaleX = PlayFragment.this.playerSurfaceView.getWidth() / (PlayFragment.this.origHeight * 1.0F);
                scaleY = PlayFragment.this.playerSurfaceView.getHeight() / (PlayFragment.this.origWidth * 1.0F);
            } else {
                scaleX = PlayFragment.this.playerSurfaceView.getWidth() / (PlayFragment.this.origWidth * 1.0F);
                scaleY = PlayFragment.this.playerSurfaceView.getHeight() / (PlayFragment.this.origHeight * 1.0F);
            }
            // One slot per active pointer, indexed by pointer position in the event. Pressure is
            // sent along as the force value.
            this.mCountPoint = event.getPointerCount();
            this.mX = new int[this.mCountPoint];
            this.mY = new int[this.mCountPoint];
            this.force = new float[this.mCountPoint];
            for (int i = 0; i < this.mCountPoint; i++) {
                if (i < this.mCountPoint) {
                    this.force[i] = event.getPressure(i);
                    if (PlayFragment.this.origWidth < PlayFragment.this.origHeight) {
                        if (!PlayFragment.this.isLandscape(PlayFragment.this.displayMetrics)) {
                            this.mX[i] = (int) (event.getX(i) / scaleX);
                            this.mY[i] = (int) (event.getY(i) / scaleY);
                        } else {
                            // A landscape view of portrait video is rotated back into video space:
                            // view y flips into video x, and view x becomes video y. With the
                            // scales above, a touch at (300, 150) becomes x = 720 - 150/1.5 = 620
                            // and y = 300/1.5 = 200.
                            this.mX[i] = (int) (PlayFragment.this.origWidth - event.getY(i) / scaleY);
                            this.mY[i] = (int) (event.getX(i) / scaleX);
                        }
                    } else {
                        this.mX[i] = (int) (event.getX(i) / scaleX);
                        this.mY[i] = (int) (event.getY(i) / scaleY);
                    }
                } else {
                    this.mX[i] = -1;
                    this.mY[i] = -1;
                    this.force[i] = 0.0F;
                }
            }
            // Mark the lifted pointer as released
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_UP) {
                // The lifted pointer's id is used as a slot index and clamped to the last slot.
                // With three pointers and id 5 lifting, slot 2 gets -1 coordinates and -1 force.
                int pointerId = event.getPointerId(event.getActionIndex());
                if (pointerId >= this.mCountPoint) {
                    pointerId = this.mCountPoint - 1;
                }
                if (pointerId >= 0 && pointerId < this.mCountPoint) {
                    this.mX[pointerId] = -1;
                    this.mY[pointerId] = -1;
                    this.force[pointerId] = -1.0F;
                }
            }
            // Down and second-pointer down send type 4 with the live count, move sends 8, and up
            // sends 16 with count 0. Cancel, outside and pointer-up send nothing, so a lifted
            // secondary pointer reaches the player only through the next move.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (PlayFragment.this.player != null) {
                        PlayFragment.this.player.sendPadTouchEvent(4, this.mCountPoint, this.mX, this.mY, this.force);
                    }
                    return;
                case MotionEvent.ACTION_UP:
                    // On the final lift every slot is cleared to -1, though force keeps the
                    // pressures read above except for the lifted slot.
                    for (int i = 0; i < this.mCountPoint; i++) {
                        this.mX[i] = -1;
                        this.mY[i] = -1;
                    }
                    if (PlayFragment.this.player != null) {
                        PlayFragment.this.player.sendPadTouchEvent(16, 0, this.mX, this.mY, this.force);
                    }
                    return;
                case MotionEvent.ACTION_MOVE:
                    if (PlayFragment.this.player != null) {
                        PlayFragment.this.player.sendPadTouchEvent(8, this.mCountPoint, this.mX, this.mY, this.force);
                    }
                    return;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP:
                default:
                    return;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (PlayFragment.this.player != null) {
                        PlayFragment.this.player.sendPadTouchEvent(4, this.mCountPoint, this.mX, this.mY, this.force);
                    }
                    return;

            }
        }
    };
    /**
     * Runs on the thread it was created on, the fragment's main thread. It receives the PlayTask
     * result, posted player events, reconnect delays and overlay hiding, and releaseData empties
     * it and sets it to null.
     */
    Handler playMessageHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_WHAT.PLAY_FINISH /*25600*/:
                    // The obj is the Integer result of startPlay.
                    PlayFragment.this.showPlayResultCode(message.obj);
                    return;
                case MESSAGE_WHAT.BASE_MESSAGE_BASE /*21504*/:
                    if (PlayFragment.this.player != null) {
                        PlayFragment.this.player.enterNotFocusable();
                        PlayFragment.this.player.startMouse();
                        return;
                    }
                    return;
                case MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT /*29696*/:
                    // Both event message types go to the same three-element handler.
                    PlayFragment.this.showPlayEventHandlerOnEventII(message.obj);
                    return;
                case MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_II /*33792*/:
                    PlayFragment.this.showPlayEventHandlerOnEventII(message.obj);
                    return;
                case MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_PI /*37888*/:
                    return;
                case MESSAGE_WHAT.TIPS_NETWORK_EVENT /*41984*/:
                    return;
                case MESSAGE_WHAT.TIPS_ADVERTISEMENT_EVENT /*46080*/:
                    return;
                case MESSAGE_WHAT.TIPS_PLAYING_MESSAGE /*50176*/:
                    return;
                case MESSAGE_WHAT.FIRST_FRAME_CALLBACK /*54272*/:
                    // The first-frame message reports onPlaySuccess unless event 10000 already
                    // did. It then shows the surface, restarts the timers and tells the player to
                    // go unfocusable and start the mouse.
                    if (!(PlayFragment.this.playCallback == null || PlayFragment.this.isReport)) {
                        PlayFragment.this.playCallback.onPlaySuccess();
                        PlayFragment.this.isReport = true;
                        PlayFragment.this.isCallbacked = true;
                    }
                    PlayFragment.this.playerSurfaceView.setVisibility(View.VISIBLE);
                    PlayFragment.this.resetTimer(PlayFragment.this.isResumedStatus);
                    if (PlayFragment.this.player != null) {
                        PlayFragment.this.player.enterNotFocusable();
                        PlayFragment.this.player.startMouse();
                        Logger.verbose("EVENT_HIDESTART_MOUSE");
                        Logger.info("operation media start mouse!");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Message codes for playMessageHandler. PI and the three TIPS codes are received but ignored.
     */
    public static class MESSAGE_WHAT {
        public static final int BASE_MESSAGE_BASE = 21504;
        public static final int FIRST_FRAME_CALLBACK = 54272;
        public static final int PLAY_EVENT_HANDLER_ON_EVENT = 29696;
        public static final int PLAY_EVENT_HANDLER_ON_EVENT_II = 33792;
        public static final int PLAY_EVENT_HANDLER_ON_EVENT_PI = 37888;
        public static final int PLAY_FINISH = 25600;
        public static final int TIPS_ADVERTISEMENT_EVENT = 46080;
        public static final int TIPS_NETWORK_EVENT = 41984;
        public static final int TIPS_PLAYING_MESSAGE = 50176;
    }

    /**
     * Runs startPlay off the main thread. Its int result is posted as PLAY_FINISH (unless
     * releaseData has dropped the handler meanwhile), so showPlayResultCode runs even when startPlay
     * throws. In that case result stays -1 and falls to the generic failure branch.
     */
    class PlayTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... objects) {
            Logger.info("start to connect!");
            if (PlayFragment.this.player != null) {
                Message message = new Message();
                message.what = MESSAGE_WHAT.PLAY_FINISH;
                int gradeOrdinal = IpRegistry.currentGradeLevel.ordinal();
                // Player defaults are resolved before the call: DEFAULT decode becomes VPU, the
                // default resolution becomes 720x1280, and a bitrate, fps or IDR interval of 0 or
                // less is sent as -1.
                int decodeTypeOrdinal = IpRegistry.decodeType == IpRegistry.DecodeType.DEFAULT ? IpRegistry.DecodeType.VPU.ordinal() : IpRegistry.decodeType.ordinal();
                int levelOrdinal = IpRegistry.resolutionLevel == IpRegistry.ResolutionLevel.LEVEL_DEFAULT ? IpRegistry.ResolutionLevel.LEVEL_720_1280.ordinal() : IpRegistry.resolutionLevel.ordinal();
                int bitrate = IpRegistry.maxBitrate > 0 ? IpRegistry.maxBitrate : -1;
                int fps = IpRegistry.maxFps > 0 ? IpRegistry.maxFps : -1;
                int idr = IpRegistry.idrInterval > 0 ? IpRegistry.idrInterval : -1;
                try {
                    // AUTO grade is sent as ORDINARY, so the server starts from the ordinary
                    // grade. Any exception here leaves the ordinal read from currentGradeLevel
                    // above.
                    if (IpRegistry.currentGradeLevel == IpRegistry.GradeLevel.GRADE_LEVEL_AUTO) {
                        gradeOrdinal = IpRegistry.GradeLevel.GRADE_LEVEL_ORDINARY.ordinal();
                    } else {
                        gradeOrdinal = IpRegistry.currentGradeLevel.ordinal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int result = -1;
                try {
                    // Only the first connect (budget still 3) passes IpRegistry.packageName.
                    // Reconnects pass null and keep the other arguments the same, with audio sent
                    // as 1 when enabled and 0 when not.
                    if (PlayFragment.this.reconnectionCount == 3) {
                        result = PlayFragment.this.player.startPlay(gradeOrdinal, !IpRegistry.audioEnabled ? 0 : 1, IpRegistry.packageName, IpRegistry.appKey, IpRegistry.appSecret, decodeTypeOrdinal, bitrate, levelOrdinal, fps, idr);
                        Logger.warning("reconnectionCount:" + PlayFragment.this.reconnectionCount + ", package:" + IpRegistry.packageName);
                    } else {
                        Logger.warning("reconnectionCount:" + PlayFragment.this.reconnectionCount + ", package:NULL");
                        result = PlayFragment.this.player.startPlay(gradeOrdinal, !IpRegistry.audioEnabled ? 0 : 1, null, IpRegistry.appKey, IpRegistry.appSecret, decodeTypeOrdinal, bitrate, levelOrdinal, fps, idr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info("start to connect:" + result);
                message.obj = result;
                PlayFragment.this.sendPlayMessage(message);
            }
            return null;
        }
    }

    /**
     * Background countdown: resetTimer starts it when the fragment pauses and cancels it on
     * resume. If it runs out, play stops and onTimeout reports kind 1 with the configured
     * backstage duration.
     */
    protected class BackstageTimer extends CountDownTimer {
        public BackstageTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            PlayFragment.this.stopPlay();
            if (PlayFragment.this.playCallback != null) {
                PlayFragment.this.playCallback.onTimeout(1, IpRegistry.backstageMillis);
            }
        }
    }

    /**
     * Foreground idle countdown: resetTimer restarts it on resume and on each touch. If it runs
     * out, the overlay is hidden, play stops and onTimeout reports kind 2 with the downstage
     * duration.
     */
    protected class DownstageTimer extends CountDownTimer {
        public DownstageTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            PlayFragment.this.countDownLayout.setVisibility(View.GONE);
            Logger.debug("ControlTimer onFinish");
            PlayFragment.this.stopPlay();
            if (PlayFragment.this.playCallback != null) {
                PlayFragment.this.playCallback.onTimeout(2, IpRegistry.downstageMillis);
            }
        }
    }

    /**
     * True only while no reconnect has used up budget since the last reset to 3.
     */
    private boolean isFirstConnect() {
        return this.reconnectionCount == 3;
    }

    private boolean isHasReconnectCount() {
        return this.reconnectionCount > 0;
    }

    final boolean isLandscape(DisplayMetrics displayMetrics) {
        return displayMetrics.widthPixels > displayMetrics.heightPixels;
    }

    /**
     * Codes 131073 to 131079, 196628, 65541, 8197, 12292, 12293 and 16388 return true; every other
     * code returns false. Example: 131075 is true, 131080 is false.
     */
    private boolean isNeedReconnect(int value) {
        if ((value < 131073 || value > 131079) && value != 196628 && value != 65541) {
            switch (value) {
                case 8197:
                case 12292:
                case 12293:
                case 16388:
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /** Posts to playMessageHandler from another thread; skipped once releaseData has dropped it. */
    private void sendPlayMessage(Message message) {
        Handler handler = this.playMessageHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Schedules Connect through the handler so the retry runs on the main thread. It does nothing
     * once releaseData has dropped the handler, and the delayed Connect itself returns early while
     * connectFlag is still set.
     */
    private void onDelayOperation(long delayMillis) {
        Logger.debug("onDelayOperation:" + delayMillis + "ms");
        Logger.info("delay " + delayMillis + "ms reconnection!");
        if (this.playMessageHandler != null) {
            this.playMessageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayFragment.this.Connect();
                }
            }, delayMillis);
        }
    }

    /**
     * Picks a retry by network state. While connecting, or in the branch that logs no network, it
     * waits 1500 ms without touching the budget. On a connected network it spends one unit, stops
     * and reconnects at once. reConnectNum counts all three kinds.
     */
    private void reConnect() {
        Logger.debug("reConnect");
        if (NetworkInfoUtils.isNetworkConnecting(mContext)) {
            Logger.info("reConnect networkState :Connecting");
            this.reConnectNum++;
            onDelayOperation(1500L);
        } else if (NetworkInfoUtils.getNetworkType(mContext) == 177) {
            Logger.info("reConnect networkState :No network");
            if (this.reconnectionCount == 3) {
                ToastUtils.showToast(mContext, "无网络可用，请连接!");
            }
            this.reConnectNum++;
            onDelayOperation(1500L);
        } else {
            Logger.info("reConnect networkState :Connected");
            // The budget drops before stopPlay, which clears connectFlag and lets the Connect that
            // follows start a new PlayTask. Budget 3 allows three such retries before
            // isHasReconnectCount turns false.
            this.reconnectionCount--;
            this.reConnectNum++;
            stopPlay();
            Connect();
        }
    }

    /**
     * Tears down everything onCreateView and Connect built. The player is destroyed and the
     * surface released first, then the handler is emptied and set to null so later posts from
     * other threads are skipped, and listeners are dropped and timers cancelled.
     */
    private void releaseData() {
        if (this.player != null) {
            this.player.destory();
        }
        if (this.playerSurfaceView != null) {
            this.playerSurfaceView.release();
        }
        if (this.playMessageHandler != null) {
            // Removes pending reconnect Runnables and overlay hides along with queued messages, so
            // none fire after teardown.
            this.playMessageHandler.removeCallbacksAndMessages(null);
            this.playMessageHandler = null;
        }
        if (this.playCallback != null) {
            this.playCallback = null;
        }
        if (this.countdownListener != null) {
            this.countdownListener = null;
        }
        if (this.onSwitchQualityListener != null) {
            this.onSwitchQualityListener = null;
        }
        if (this.audioPlayerHandler != null) {
            this.audioPlayerHandler.release();
            this.audioPlayerHandler = null;
        }
        if (this.playerEventHandler != null) {
            this.playerEventHandler = null;
        }
        if (this.videoPlayerHandler != null) {
            this.videoPlayerHandler.stop();
        }
        if (this.decodingAbnormalListener != null) {
            this.decodingAbnormalListener = null;
        }
        if (this.downstageTimer != null) {
            this.downstageTimer.cancel();
        }
        if (this.backstageTimer != null) {
            this.backstageTimer.cancel();
        }
        if (this.eventHandler != null) {
            this.eventHandler = null;
        }
    }

    /**
     * Swaps the two countdowns. While resumed, cancel-then-start restarts the idle countdown from
     * its full length, any visible overlay is hidden, and the background countdown is cancelled.
     * When not resumed, the idle countdown is cancelled and the background one started.
     */
    final void resetTimer(boolean resumed) {
        if (resumed) {
            if (this.downstageTimer != null) {
                this.downstageTimer.cancel();
                this.downstageTimer.start();
            }
            if (!(this.countDownLayout == null || this.countDownLayout.getVisibility() != View.VISIBLE || this.countDownLayout.getVisibility() == View.GONE)) {
                this.countDownLayout.setVisibility(View.GONE);
            }
            if (this.backstageTimer != null) {
                this.backstageTimer.cancel();
                return;
            }
            return;
        }
        if (this.downstageTimer != null) {
            this.downstageTimer.cancel();
        }
        if (this.backstageTimer != null) {
            this.backstageTimer.start();
        }
    }

    /**
     * Handles the [code, value1, value2] arrays built by createEventHandler's default branch. Many
     * cases update IpRegistry's shared static settings before notifying listeners, so other code
     * reading IpRegistry sees the server's latest values.
     */
    final void showPlayEventHandlerOnEventII(Object obj) {
        boolean landscape = false;
        // Events arriving after stopPlay are dropped. Only three-element arrays are handled.
        // Events posted from the default branch of createEventHandler carry the code and up to
        // two values from the event's int[].
        if (!this.isStoped) {
            int[] params = (int[]) obj;
            if (params == null || params.length == 3) {
                Logger.info("showPlayEventHandlerOnEventII:" + params[0] + " , " + params[1] + " , " + params[2]);
                switch (params[0]) {
                    case 13312:
                        stopPlay();
                        dealConnectOrPlayingFailed(13312, "连接控制失败");
                        return;
                    case 13316:
                        // The residual time is in seconds; a negative one is clamped to a zero delay
                        // before the overlay is hidden.
                        int residualTime = params[1];
                        if (this.countdownListener != null) {
                            this.countdownListener.onResidualTime(residualTime);
                        }
                        Logger.debug("Residual control time:" + residualTime + " s");
                        // A residual time of exactly 0 also raises onError with code 13316, tagged
                        // with the current first-connect state and counters.
                        if (residualTime == 0) {
                            if (this.playCallback != null) {
                                this.playCallback.onError(new ErrorMessage(13316, "控制时间不足", isFirstConnect(), NetworkInfoUtils.getNetworkType(this.mContext), this.disConnectNum, this.reConnectNum));
                            }
                        }
                        if (this.playMessageHandler != null) {
                            // Example: a residual time of 5 hides the overlay after 5000 ms.
                            this.playMessageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PlayFragment.this.countDownLayout.setVisibility(View.GONE);
                                }
                            }, residualTime <= 0 ? 0 : residualTime * 1000L);
                            return;
                        }
                        return;
                    case 17431:
                        Logger.debug("延迟:" + params[1]);
                        if (this.playCallback != null) {
                            this.playCallback.onDelay(params[1]);
                            return;
                        }
                        return;
                    case 21520:
                        Logger.warning("EVENT_VIDEO_UPDATE_INFO_W_H origWidth ==  " + params[1] + "origHeight=" + params[2]);
                        // A repeated size is ignored. A new size is stored for touch scaling and
                        // passed to the video decoder.
                        if (this.origWidth == params[1] && this.origHeight == params[2]) {
                            Logger.warning("Already set wide information");
                            return;
                        }
                        this.origWidth = params[1];
                        this.origHeight = params[2];
                        if (this.videoPlayerHandler != null) {
                            this.videoPlayerHandler.setVideoSize(this.origWidth, this.origHeight);
                            return;
                        }
                        return;
                    case 21526:
                        Logger.debug("QualityChange:" + params[1]);
                        // The raw grade is always stored. Listeners see AUTO's ordinal while auto
                        // grading is on, and currentGradeLevel is set only when the value matches
                        // HD, HS, LS or ORDINARY; any other value leaves it unchanged.
                        IpRegistry.currentGrade = params[1];
                        if (this.onSwitchQualityListener != null) {
                            if (IpRegistry.autoGradeEnabled) {
                                this.onSwitchQualityListener.onGradeChanged(IpRegistry.GradeLevel.GRADE_LEVEL_AUTO.ordinal());
                            } else {
                                this.onSwitchQualityListener.onGradeChanged(params[1]);
                            }
                        }
                        if (params[1] == IpRegistry.GradeLevel.GRADE_LEVEL_HD.ordinal()) {
                            IpRegistry.currentGradeLevel = IpRegistry.GradeLevel.GRADE_LEVEL_HD;
                            return;
                        } else if (params[1] == IpRegistry.GradeLevel.GRADE_LEVEL_HS.ordinal()) {
                            IpRegistry.currentGradeLevel = IpRegistry.GradeLevel.GRADE_LEVEL_HS;
                            return;
                        } else if (params[1] == IpRegistry.GradeLevel.GRADE_LEVEL_LS.ordinal()) {
                            IpRegistry.currentGradeLevel = IpRegistry.GradeLevel.GRADE_LEVEL_LS;
                            return;
                        } else if (params[1] == IpRegistry.GradeLevel.GRADE_LEVEL_ORDINARY.ordinal()) {
                            IpRegistry.currentGradeLevel = IpRegistry.GradeLevel.GRADE_LEVEL_ORDINARY;
                            return;
                        } else {
                            return;
                        }
                    case 21529:
                        Logger.debug("帧数:" + params[1] + " 大小:" + params[2]);
                        // A frame-size report restores the reconnect budget to 3, which also
                        // returns the fragment to first-connect status for later results and
                        // startPlay calls.
                        if (this.reconnectionCount < 3) {
                            this.reconnectionCount = 3;
                        }
                        if (this.playCallback != null) {
                            this.playCallback.onFrameSize(params[1], params[2]);
                            return;
                        }
                        return;
                    case 21536:
                        Logger.verbose("EVENT_CONTROL_FPS_CHANGE:" + params[1]);
                        IpRegistry.fpsValue = params[1];
                        if (this.onSwitchQualityListener != null) {
                            this.onSwitchQualityListener.onFpsChanged(IpRegistry.fpsValue);
                            return;
                        }
                        return;
                    case 21537:
                        Logger.verbose("EVENT_CONTROL_BITRATE_CHANGE:" + params[1]);
                        IpRegistry.bitrateValue = params[1];
                        if (this.onSwitchQualityListener != null) {
                            this.onSwitchQualityListener.onBitrateChanged(IpRegistry.bitrateValue);
                            return;
                        }
                        return;
                    case 21538:
                        Logger.verbose("EVENT_CONTROL_ENCODE_CHANGE:" + params[0] + ",params[1]:" + params[1] + ",params[2]:" + params[2]);
                        IpRegistry.encodeMode = params[1];
                        if (this.onSwitchQualityListener != null) {
                            this.onSwitchQualityListener.onEncodeChanged(IpRegistry.encodeMode);
                            return;
                        }
                        return;
                    case 21539:
                        Logger.verbose("EVENT_CONTROL_RESOLUTION_CHANGE:w=" + params[1] + " h=" + params[2]);
                        IpRegistry.resolutionWidth = params[1];
                        IpRegistry.resolutionHeight = params[2];
                        if (this.onSwitchQualityListener != null) {
                            this.onSwitchQualityListener.onResolutionChanged(IpRegistry.resolutionWidth, IpRegistry.resolutionHeight);
                            return;
                        }
                        return;
                    case 21540:
                        Logger.verbose("EVENT_CONTROL_MAXIDR_CHANGE:idr=" + params[1]);
                        IpRegistry.maxIdr = params[1];
                        if (this.onSwitchQualityListener != null) {
                            this.onSwitchQualityListener.onMaxIdrChanged(IpRegistry.maxIdr);
                            return;
                        }
                        return;
                    case 21541:
                        if (this.playCallback != null && params != null) {
                            this.playCallback.onSizeChanged(params[1], params[2]);
                            return;
                        }
                        return;
                    case 25621:
                        // Odd values ask for landscape and even values for portrait (1 is
                        // landscape, 0 and 2 are portrait). The request is dropped while the
                        // fragment is not resumed.
                        if (params[1] % 2 != 0) {
                            landscape = true;
                        }
                        if (this.isResumedStatus) {
                            ScreenUtils.setScreenOrientation(getActivity(), landscape);
                            return;
                        }
                        return;
                    case 33792:
                        // A third value of 1 retries while budget remains. At budget 0 it stops
                        // and reports through the player's error text, but only when a callback is
                        // registered.
                        if (params[2] == 1) {
                            if (this.reconnectionCount == 0) {
                                if (this.playCallback != null) {
                                    stopPlay();
                                    ErrorMessage errMessage = getErrMessage(params[1]);
                                    dealConnectOrPlayingFailed(params[1], errMessage.getMessage());
                                    return;
                                }
                                return;
                            }
                            reConnect();
                            return;
                        }
                        ErrorMessage errMessage = getErrMessage(params[1]);
                        // Reconnectable codes count as a disconnect and retry while budget
                        // remains; once it is spent they stop and report. Any other code stops and
                        // reports at once.
                        if (isNeedReconnect(params[1])) {
                            this.disConnectNum++;
                            if (isHasReconnectCount()) {
                                reConnect();
                                return;
                            } else if (errMessage != null) {
                                stopPlay();
                                dealConnectOrPlayingFailed(params[1], errMessage.getMessage());
                                return;
                            } else {
                                return;
                            }
                        }
                        stopPlay();
                        dealConnectOrPlayingFailed(params[1], errMessage.getMessage());
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Reads the startPlay result. 8192 means connected; every other value stops play first, so
     * connectFlag is clear when a reconnect runs, and then retries or reports. Results arriving
     * after stopPlay are dropped by the isStoped check.
     */
    final void showPlayResultCode(Object obj) {
        if (!this.isStoped) {
            int intValue = ((Integer) obj).intValue();
            Logger.debug("onEvent:" + intValue + "\tHex:0x" + Integer.toHexString(intValue));
            if (8192 == intValue) {
                Logger.info("connect controll service success!");
                if (this.playCallback != null) {
                    // The onConnected kind is 2 after an orientation change, 0 on a first connect,
                    // and 1 on a reconnect with budget 1 or 2. At budget 0 no callback is made.
                    if (this.isChangeScreenDir) {
                        this.isChangeScreenDir = false;
                        this.playCallback.onConnected("连接和握手成功", 2);
                    } else if (this.reconnectionCount == 3) {
                        this.playCallback.onConnected("连接成功", 0);
                    } else if (this.reconnectionCount < 3 && this.reconnectionCount > 0) {
                        this.playCallback.onConnected("重连成功", 1);
                    }
                }
            } else {
                stopPlay();
                switch (intValue) {
                    case 8193:
                        dealConnectOrPlayingFailed(8193, "设备信息找不到");
                        return;
                    case 8194:
                        // Result 8194 is reported under code 8197 with the same text as an
                        // exhausted 8197 retry.
                        dealConnectOrPlayingFailed(8197, "连接控制服务器失败");
                        return;
                    case 8197:
                        // 8197, 12292, 12293 and 16388 retry while budget remains and report their
                        // own code once it is spent.
                        if (isHasReconnectCount()) {
                            reConnect();
                            return;
                        } else {
                            dealConnectOrPlayingFailed(8197, "连接控制服务器失败");
                            return;
                        }
                    case 12290:
                        dealConnectOrPlayingFailed(12290, "创建socket句柄失败");
                        return;
                    case 12292:
                        if (isHasReconnectCount()) {
                            reConnect();
                            return;
                        } else {
                            dealConnectOrPlayingFailed(12292, "检测控制服务连接失败");
                            return;
                        }
                    case 12293:
                        if (isHasReconnectCount()) {
                            reConnect();
                            return;
                        } else {
                            dealConnectOrPlayingFailed(12293, "检测连接不匹配");
                            return;
                        }
                    case 16385:
                        dealConnectOrPlayingFailed(16385, "错误的设备信息");
                        return;
                    case 16387:
                        dealConnectOrPlayingFailed(16387, "错误的服务信息");
                        return;
                    case 16388:
                        if (isHasReconnectCount()) {
                            reConnect();
                            return;
                        } else {
                            dealConnectOrPlayingFailed(16388, "所有控制连接失败");
                            return;
                        }
                    default:
                        dealConnectOrPlayingFailed(intValue, "连接控制服务失败!");
                        return;
                }
            }
        }
    }

    /**
     * Starts a session unless one is already flagged. It reuses the player stored in IpRegistry or
     * builds one from the pad code and stores it, attaches the event handler, clears isStoped, and
     * runs PlayTask on the shared thread pool so startPlay stays off the main thread.
     */
    public void Connect() {
        if (!this.connectFlag) {
            this.connectFlag = true;
            if (this.playSDKManager.getPlayer() != null) {
                this.player = this.playSDKManager.getPlayer();
            } else {
                if (TextUtils.isEmpty(IpRegistry.padCode)) {
                    // A missing pad code falls back to the saved preference, or to "defaultCode"
                    // when that key was never written. So the error below is reached only when an
                    // empty value was saved.
                    IpRegistry.padCode = this.mContext.getSharedPreferences("PADCODE", Context.MODE_PRIVATE).getString("mPadCode", "defaultCode");
                }
                if (TextUtils.isEmpty(IpRegistry.padCode)) {
                    // playCallback is called without a null check here, unlike the other reporting
                    // paths.
                    this.playCallback.onError(new ErrorMessage(10006, "App Exception", true, NetworkInfoUtils.getNetworkType(this.mContext), this.disConnectNum, this.reConnectNum));
                    // No player to play with: the connect ends here, and a later Connect may try again.
                    this.connectFlag = false;
                    return;
                } else {
                    this.player = new Player(IpRegistry.padCode);
                    this.playSDKManager.setPlayer(this.player);
                }
            }
            // The handler is created once and reused across reconnects, but releaseData sets it to
            // null.
            if (this.eventHandler == null) {
                createEventHandler();
            }
            this.player.setEventHandler(this.eventHandler);
            // Must be cleared before the task runs, or showPlayResultCode would drop the startPlay
            // result.
            this.isStoped = false;
            this.playTask = new PlayTask();
            this.playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the player callback. Media events are handled inside the callback: surface events go
     * to playerSurfaceView, audio to AudioPlayer, and video to VideoDecoder. Every other code is
     * packed into an int array and posted to playMessageHandler.
     */
    public void createEventHandler() {
        this.eventHandler = new Player.EventHandler() {
            public void onEvent(int eventCode, Object obj) {
                int[] eventParams = null;
                switch (eventCode) {
                    case 10000:
                        // Reports success only if the first-frame message has not already done so,
                        // then passes any int[] payload on to the surface view.
                        if (!PlayFragment.this.isCallbacked && PlayFragment.this.playCallback != null) {
                            PlayFragment.this.playCallback.onPlaySuccess();
                            PlayFragment.this.isReport = true;
                            PlayFragment.this.isCallbacked = true;
                        }
                        PlayFragment.this.startFlag = true;
                        if (obj instanceof int[]) {
                            eventParams = (int[]) obj;
                        }
                        PlayFragment.this.playerSurfaceView.onEvent(eventCode, eventParams);
                        return;

                    case 11000:
                    case 11001:
                    case 11002:
                        PlayFragment.this.playerSurfaceView.onEvent(eventCode, null);
                        return;
                    case 12001:
                        // A new AudioPlayer replaces any earlier one; the chunk-info callback is
                        // left empty.
                        PlayFragment.this.audioPlayerHandler = new AudioPlayer();
                        PlayFragment.this.audioPlayerHandler.setOnDataDecoderIfno(new AudioPlayer.AudioDataDecoderIfno() {
                            public void audioDataChunkIfno(short totalBytes, short bufferBytes) {

                            }
                        });
                        // Fills in the fragment size from the root view if no global layout pass
                        // has recorded it yet.
                        if (PlayFragment.this.mFragmentWidth == 0) {
                            PlayFragment.this.mFragmentWidth = PlayFragment.this.getView().getWidth();
                        }
                        if (PlayFragment.this.mFragmentHeight == 0) {
                            PlayFragment.this.mFragmentHeight = PlayFragment.this.getView().getHeight();
                        }
                        PlayFragment.this.resetTimer(PlayFragment.this.isResumedStatus);
                        return;
                    case 12002:
                        PlayFragment.this.audioPlayerHandler.audioDataDecoder(obj);
                        // Playback starts after the first chunk has been queued, and the countdown
                        // listener hears about it once.
                        if (PlayFragment.this.isAudioFirstFrame) {
                            PlayFragment.this.audioPlayerHandler.play();
                            if (PlayFragment.this.countdownListener != null) {
                                PlayFragment.this.countdownListener.onAudioFristFrame();
                            }
                            PlayFragment.this.isAudioFirstFrame = false;
                            return;
                        }
                        return;
                    case 13000:
                    case 13001:
                        // Only the first of these events per resetValue flushes and restarts
                        // audio; later ones are ignored.
                        if (PlayFragment.this.isFirstBuffer) {
                            PlayFragment.this.audioPlayerHandler.flush();
                            Logger.verbose("EVENT_AUDIO_CLEAR");
                            PlayFragment.this.audioPlayerHandler.play();
                            Logger.verbose("EVENT_AUDIO_CONTINUE");
                            PlayFragment.this.isFirstBuffer = false;
                            return;
                        }
                        return;
                    case 13007:
                        PlayFragment.this.videoPlayerHandler.setMode(false);
                        return;
                    case 15000:
                        int[] pointerParams = new int[3];
                        pointerParams[0] = eventCode;
                        pointerParams[1] = ((Integer) obj).intValue();
                        Message message = new Message();
                        // Posted as PLAY_EVENT_HANDLER_ON_EVENT_PI, which the main-thread handler ignores.
                        message.what = MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_PI;
                        message.obj = pointerParams;
                        PlayFragment.this.sendPlayMessage(message);
                        return;
                    case 20000:
                        PlayFragment.this.videoPlayerHandler.videoDataDecoder(obj);
                        return;
                    default:
                        // Builds [code, a, b] from up to two leading values of an int[] payload;
                        // missing ones stay 0. Example: code 21520 with {1280, 720} becomes
                        // [21520, 1280, 720], and a non-array payload gives [code, 0, 0].
                        int[] otherParams = new int[3];
                        otherParams[0] = eventCode;
                        if (obj instanceof int[]) {
                            System.arraycopy((int[]) obj, 0, otherParams, 1, Math.min(2, ((int[]) obj).length));
                        }
                        Message otherMessage = new Message();
                        otherMessage.what = MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT;
                        otherMessage.obj = otherParams;
                        PlayFragment.this.sendPlayMessage(otherMessage);
                        return;
                }
            }
        };
    }

    /**
     * Every failure goes out with first-connect set to true, unlike getErrMessage, together with
     * the current network type and both counters.
     */
    public void dealConnectOrPlayingFailed(int errorCode, String errorMessage) {
        int networkState = NetworkInfoUtils.getNetworkType(this.mContext.getApplicationContext());
        if (this.playCallback != null) {
            this.playCallback.onError(new ErrorMessage(errorCode, errorMessage, true, networkState, this.disConnectNum, this.reConnectNum));
        }
    }

    public int getDisconnectNumber() {
        return this.disConnectNum;
    }

    /**
     * Uses the player's own text for the code. It returns null when no player exists, and marks
     * first-connect only while the budget is still 3.
     */
    ErrorMessage getErrMessage(int value) {
        ErrorMessage errorMessage;
        if (this.player != null) {
            String errorMsg = this.player.getErrorMsg(value);
            Logger.info("getErrMessage:Hex:" + Integer.toHexString(value) + "  Dec:" + value);
            // The network type comes from the stored application context, while
            // dealConnectOrPlayingFailed asks the application context of that context.
            boolean firstConnect = this.reconnectionCount == 3;
            errorMessage = new ErrorMessage(value, errorMsg, firstConnect, NetworkInfoUtils.getNetworkType(this.mContext), this.disConnectNum, this.reConnectNum);
        } else {
            errorMessage = null;
        }
        return errorMessage;
    }

    public int getReconnectNumber() {
        return this.reConnectNum;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks the next successful connect as an orientation-change reconnect and refreshes the
        // metrics used by touch mapping. The callback gets 1 for non-portrait and 0 for portrait.
        this.isChangeScreenDir = true;
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        if (this.playCallback != null) {
            this.playCallback.onOrientationChanged(!ScreenUtils.isPortrait(getActivity()) ? 1 : 0);
        }
    }

    /**
     * Builds the view tree in code: a full-size surface view under a hidden semi-opaque countdown
     * strip. It also wires a Surface from the view's SurfaceTexture into a VideoDecoder that posts
     * to playMessageHandler, creates both timers, and pulls callbacks from the IpRegistry
     * singleton.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout rootLayout = new FrameLayout(getActivity().getApplicationContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.playerSurfaceView = new PlayerSurfaceView(getActivity());
        this.playerSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.countDownLayout = new FrameLayout(getActivity().getApplicationContext());
        this.countDownLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.countDownLayout.setBackgroundColor(Color.parseColor("#AF000000"));
        this.countDownLayout.setPadding(7, 0, 7, 0);
        this.countDownLayout.setVisibility(View.GONE);
        this.countDownTextView = new TextView(getActivity().getApplicationContext());
        this.countDownTextView.setText("返回设备列表界面");
        this.countDownTextView.setTextColor(Color.WHITE);
        this.countDownTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.countDownLayout.addView(this.countDownTextView);
        rootLayout.addView(this.playerSurfaceView);
        rootLayout.addView(this.countDownLayout);
        this.mContext = getActivity().getApplicationContext();
        this.startFlag = false;
        final Window window = getActivity().getWindow();
        if (window != null) {
            window.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        }
        this.playerSurfaceView.setPlayerEventHandler(this.playerEventHandler);
        this.playerSurfaceView.setPreserveEGLContextOnPause(true);
        // The decoder draws into this Surface built on the view's SurfaceTexture; the
        // frame-available listener is left empty.
        this.surfaceTexture = this.playerSurfaceView.getSurfaceTexture();
        this.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            }
        });
        Surface surface = new Surface(this.surfaceTexture);
        // Durations are read once here, so later changes to IpRegistry's millis affect only
        // fragments created afterwards. Both timers tick every second, but their onTick does
        // nothing.
        this.downstageTimer = new DownstageTimer(IpRegistry.downstageMillis, 1000L);
        this.backstageTimer = new BackstageTimer(IpRegistry.backstageMillis, 1000L);
        // Runs on every layout pass, keeping metrics and fragment size current for touch mapping
        // and the size fallback in event 12001.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (window != null) {
                    window.getWindowManager().getDefaultDisplay().getMetrics(PlayFragment.this.displayMetrics);
                }
                PlayFragment.this.mFragmentWidth = rootLayout.getWidth();
                PlayFragment.this.mFragmentHeight = rootLayout.getHeight();
            }
        });
        if (window != null) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(this);
        }
        this.videoPlayerHandler = new VideoDecoder(surface, this.playMessageHandler);
        this.decodingAbnormalListener = new DecoderListener() {
            public void decoderAbnormal(int statusCode) {
            }
        };
        this.videoPlayerHandler.setListener(this.decodingAbnormalListener);
        this.playSDKManager = IpRegistry.getInstance();
        this.playSDKManager.registerFragment(this);
        // Registry callbacks replace any set earlier through the setters only when the registry
        // holds one, so a null in the registry never clears a listener.
        if (this.playSDKManager.getPlayCallback() != null) {
            this.playCallback = this.playSDKManager.getPlayCallback();
        }
        if (this.playSDKManager.getCountdownListener() != null) {
            this.countdownListener = this.playSDKManager.getCountdownListener();
        }
        if (this.playSDKManager.getQualityListener() != null) {
            this.onSwitchQualityListener = this.playSDKManager.getQualityListener();
        }
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // stopPlay runs first while the player and handler still exist, so the player is stopped
        // before releaseData destroys it.
        stopPlay();
        releaseData();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isResumedStatus = false;
        if (this.playerSurfaceView != null) {
            this.playerSurfaceView.onPause();
        }
        resetTimer(this.isResumedStatus);
        // Play stops only when the activity itself is finishing; an ordinary pause keeps the
        // session and starts the background countdown.
        if (getActivity() != null && getActivity().isFinishing()) {
            stopPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResumedStatus = true;
        if (this.playerSurfaceView != null) {
            this.playerSurfaceView.onResume();
        }
        // Resuming cancels the background countdown and restarts the idle one.
        resetTimer(this.isResumedStatus);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // System bars showing or hiding can change the display size, so the metrics used by
        // isLandscape are re-read.
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
    }

    /**
     * Gives the next session a full budget of 3, zero counters and a re-armed first-buffer flush.
     * Call it before Connect when starting fresh.
     */
    public void resetValue() {
        this.reconnectionCount = 3;
        this.reConnectNum = 0;
        this.disConnectNum = 0;
        this.isFirstBuffer = true;
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public void setOnRemotePlayFailedListener(PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    public void setOnSwitchQualityListener(QualityListener onSwitchQualityListener) {
        this.onSwitchQualityListener = onSwitchQualityListener;
    }

    /**
     * Does nothing unless a connect is flagged. It cancels the task with interruption and stops
     * the player. isStoped is set only when a player exists, which makes late results and events
     * be dropped.
     */
    public void stopPlay() {
        if (this.connectFlag) {
            this.connectFlag = false;
            this.startFlag = false;
            if (this.playTask != null) {
                this.playTask.cancel(true);
                this.playTask = null;
            }
            if (this.player != null) {
                // Stopping the player does not drop the registry's reference, so the next Connect
                // reuses this player.
                this.player.stop();
                this.isStoped = true;
            }
        }
    }
}
