/*
 * Represents one cloud device session for a game, either granted or still waiting in the server's
 * queue, and drives play on it. startGame posts the token to ControlRequester and resolves the
 * answer with DomainResolveTask. It then stores the pad code and the callbacks in the shared
 * static IpRegistry and adds a PlayFragment; play events come back through the PlayCallback and
 * CountdownListener built here. A start counter makes answers of an overtaken start drop silently.
 * Queue events swap in the granted ticket and fan out to every registered queue callback.
 */
package elvetia.gamebox;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivitor.playsdk.fragment.PlayFragment;

import com.yd.elvetia.gameboxlib.APICallback;
import com.yd.elvetia.gameboxlib.APIConstants;
import com.yd.elvetia.gameboxlib.DeviceControl;
import com.yd.elvetia.gameboxlib.QueueRankInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A cloud device the server granted, or a queued request for one (it becomes the granted device
 * when QueueManager reports the grant).
 */
public class CloudDevice extends DeviceControl {
    private final Context context;
    private final GameRecord gameRecord;
    /**
     * Copy-on-write, so queue events can iterate while another thread registers a callback,
     * without a lock.
     */
    private final List<APICallback<QueueRankInfo>> queueCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Replaced by onQueueGranted; volatile so a later read on another thread sees the granted
     * ticket.
     */
    private volatile QueueTicket ticket;
    /**
     * True while the request waits in the queue; stopGame then has nothing to release at the
     * server.
     */
    private volatile boolean queued;
    /**
     * Set by stopGame at once for a queued request, otherwise by the release call's callback on
     * the main thread.
     */
    private volatile boolean released;
    private PlayListener playListener;
    private TimeCountDownListener countDownListener;
    private PlayFragment fragment;
    /**
     * Raised by every startGame and stopGame; a pending answer compares it with the value its
     * start captured.
     */
    private int starts;

    public CloudDevice(Context context, GameRecord gameRecord, QueueTicket ticket, boolean queued) {
        // DeviceControl keeps deviceId; onQueueGranted overwrites it with the granted device's id.
        super(ticket.getDeviceId());
        this.context = context;
        this.gameRecord = gameRecord;
        this.ticket = ticket;
        this.queued = queued;
    }

    @Override
    protected GameRecord getGameRecord() {
        return gameRecord;
    }

    @Override
    protected QueueTicket getQueueTicket() {
        return ticket;
    }

    /**
     * The share token of the granted device; null while queued.
     */
    @Override
    public String getDeviceToken() {
        return ticket.getToken();
    }

    /**
     * Fetches the device's control configuration, resolves it into IpRegistry and adds PlayFragment
     * to the container; the fragment connects once its view exists. The callback hears, on the
     * main thread, GAME_CONNECTED and GAME_PLAYING, or the error of each step: GAME_CONFIG_FAILED
     * with the HTTP status and body (-1 and the exception's text when no answer is read), or the
     * resolution's message, or the player's ErrorMessage code. A start that stopGame()
     * overtakes goes no further and tells nothing more.
     */
    @Override
    public void startGame(final Activity activity, final int containerId, final APICallback<String> callback) {
        // Example: a first startGame captures 1; if stopGame then raises starts to 2, the config
        // answer for start 1 returns early and the caller hears nothing.
        final int start = ++starts;
        // Static settings of the shared IpRegistry and ControlRequester, set before the request,
        // so they always describe the device started last.
        IpRegistry.packageName = gameRecord.toGameInfo().pkgName;
        IpRegistry.appKey = SdkConfig.getAppKey();
        ControlRequester.setDeviceCode(deviceId);
        ControlRequester.setSceneCode(String.valueOf(gameRecord.getGid()));
        ControlRequester.setBaseUrl(SdkConfig.getBaseUrl());
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", ticket.getToken());
        ControlRequester.getInstance().post(params, new ControlRequester.RequestCallback() {
            @Override
            public void onSuccess(String result) {
                new DomainResolveTask(new DomainResolveTask.Callback() {
                    @Override
                    public void onSuccess(String data) {
                        // Checked before anything is parsed or added, so a stale answer never puts
                        // a fragment into the container.
                        if (start != starts) {
                            return;
                        }
                        try {
                            // A parse failure goes through onError below, reaching the caller as
                            // GAME_CONFIG_FAILED with the exception's message.
                            IpRegistry.padCode = ControlConfigBuilder.getInstance().getPadCode(new JSONObject(data).getJSONObject("resultInfo"));
                        } catch (JSONException e) {
                            onError(e.getMessage());
                            return;
                        }
                        IpRegistry registry = IpRegistry.getInstance();
                        // Set before the fragment is created, so they are in place when the
                        // fragment connects.
                        registry.setPlayCallback(playCallback(callback));
                        registry.setCountdownListener(countdownListener());
                        fragment = new PlayFragment();
                        // replace swaps out any fragment in the container; commit is asynchronous,
                        // so the fragment's view and its connect follow later on the main thread.
                        activity.getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
                    }

                    @Override
                    public void onError(String errMsg) {
                        if (start != starts) {
                            return;
                        }
                        tell(callback, errMsg, APIConstants.GAME_CONFIG_FAILED);
                    }
                }).execute(result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (start != starts) {
                    return;
                }
                // Example: HTTP status 500 with body busy reaches the callback as "control config
                // 500: busy".
                tell(callback, "control config " + errCode + ": " + errMsg, APIConstants.GAME_CONFIG_FAILED);
            }
        });
    }

    /**
     * Every answer to the caller goes through the main looper, whatever thread the event came
     * from, so the callback may touch views.
     */
    private static void tell(final APICallback<String> callback, final String msg, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAPICallback(msg, code);
            }
        });
    }

    /**
     * Maps playing and connected to their codes and an error to its own code. Timeouts and delay
     * go to the playListener set at the time of the event, so setPlayListener also works after
     * startGame. Frame, size and orientation events are dropped.
     */
    private PlayCallback playCallback(final APICallback<String> callback) {
        return new PlayCallback() {
            public void onPlaySuccess() {
                tell(callback, "play success", APIConstants.GAME_PLAYING);
            }

            public void onConnected(String msg, int type) {
                tell(callback, msg, APIConstants.GAME_CONNECTED);
            }

            public void onError(ErrorMessage error) {
                tell(callback, error.toString(), error.getCode());
            }

            public void onTimeout(int type, long ms) {
                if (playListener != null) {
                    // The milliseconds become whole seconds; e.g. 90500 ms reports 90.
                    playListener.onNoOpsTimeout((int) (ms / 1000), type);
                }
            }

            public void onDelay(int delay) {
                if (playListener != null) {
                    playListener.onPingUpdate(delay);
                }
            }

            public void onFrameSize(int frames, int size) {
            }

            public void onSizeChanged(int width, int height) {
            }

            public void onOrientationChanged(int orientation) {
            }
        };
    }

    /**
     * Reads countDownListener at each event, so a listener set after startGame still hears the
     * residual seconds; the first-audio-frame event is ignored.
     */
    private CountdownListener countdownListener() {
        return new CountdownListener() {
            public void onResidualTime(int secs) {
                if (countDownListener != null) {
                    countDownListener.countDown(secs);
                }
            }

            public void onAudioFristFrame() {
            }
        };
    }

    /**
     * Stops play, removes PlayFragment, drops the Player (the next game gets a new one) and
     * releases the device at the server; isReleased() turns true once the server took it back.
     */
    @Override
    public void stopGame() {
        // Makes every start still waiting for its configuration drop its answers.
        starts++;
        if (fragment != null) {
            fragment.stopPlay();
            if (fragment.isAdded()) {
                // commitNowAllowingStateLoss removes the fragment at once and is allowed after the
                // activity saved its state.
                fragment.getFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
            fragment = null;
        }
        IpRegistry.getInstance().setPlayer(null);
        // A queued request holds no device, so it counts as released without a server call.
        if (queued) {
            released = true;
            return;
        }
        // released turns true only if the server answered; a failed release leaves it false.
        new CloudRequester(context).releaseDevice(deviceId, ticket.getToken(), () -> released = true);
    }

    /**
     * Hears the idle timeouts (seconds; type 1 background, 2 foreground) and the delay.
     */
    @Override
    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * In seconds, before startGame: the background time (startThreshold) and the time without a
     * touch (withoutOpsTimeout) after which play stops.
     */
    @Override
    public void setNoOpsTimeout(long startThreshold, long withoutOpsTimeout) {
        // Stored in milliseconds on the static registry; e.g. 30 s becomes 30000.
        IpRegistry.backstageMillis = startThreshold * 1000;
        IpRegistry.downstageMillis = withoutOpsTimeout * 1000;
    }

    /**
     * Takes effect at the next connect.
     */
    @Override
    public void setAudioSwitch(boolean enable) {
        IpRegistry.audioEnabled = enable;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public void registerQueueCallback(APICallback<QueueRankInfo> callback) {
        // Duplicates are kept, so a callback registered twice hears each event twice.
        queueCallbacks.add(callback);
    }

    /**
     * Hears the device's residual control time, as often as the device reports it (interval is
     * not used).
     */
    @Override
    public void setTimeCountDownListener(int interval, TimeCountDownListener listener) {
        this.countDownListener = listener;
    }

    /**
     * Takes effect at the next connect.
     */
    @Override
    public void switchQuality(String quality) {
        // valueOf throws IllegalArgumentException for a string naming no GradeLevel constant,
        // before either field changes.
        IpRegistry.currentGradeLevel = IpRegistry.GradeLevel.valueOf(quality);
        // Automatic grading is on only for QUALITY_AUTO; any fixed level turns it off.
        IpRegistry.autoGradeEnabled = APIConstants.QUALITY_AUTO.equals(quality);
    }

    @Override
    public void onQueueRankChanged(QueueRankInfo rankInfo) {
        // Every registered callback hears each rank change, in registration order.
        for (APICallback<QueueRankInfo> callback : queueCallbacks) {
            callback.onAPICallback(rankInfo, APIConstants.QUEUE_RANK_CHANGED);
        }
    }

    @Override
    public void onQueueGranted(QueueTicket grantedTicket) {
        // Ticket, device id and queued flag change together, so later startGame and stopGame calls
        // use the granted device.
        ticket = grantedTicket;
        deviceId = grantedTicket.getDeviceId();
        queued = false;
        for (APICallback<QueueRankInfo> callback : queueCallbacks) {
            // Rank 0 with 1007 tells each callback the wait is over.
            callback.onAPICallback(new QueueRankInfo(0), 1007);
        }
    }

    @Override
    public void onQueueFailed() {
        for (APICallback<QueueRankInfo> callback : queueCallbacks) {
            // There is no rank once the queue ended, so the result is null; queued stays true, so
            // stopGame still skips the server release.
            callback.onAPICallback(null, 1008);
        }
    }
}
