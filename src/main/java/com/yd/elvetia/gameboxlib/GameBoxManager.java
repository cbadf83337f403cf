/*
 * Serves as the single entry point of a cloud game SDK. It must be given credentials through init
 * before game queries or device requests, and it keeps game records cached by gid. Device requests
 * go to CloudRequester, whose callback hands back either a running device, which becomes
 * currentDevice, or a queued one, which is held in queueDevice until joinQueue enqueues it.
 * joinQueue registers the manager as a queue callback, so queue results move the queued device to
 * currentDevice or drop it. Callers get a code: 1000 for a running device, 1003 for a queued one,
 * and negative values for errors.
 */
package com.yd.elvetia.gameboxlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import elvetia.gamebox.CloudDevice;
import elvetia.gamebox.CloudRequester;
import elvetia.gamebox.GameRecord;
import elvetia.gamebox.GameRepository;
import elvetia.gamebox.NetworkUtils;
import elvetia.gamebox.QueueManager;
import elvetia.gamebox.QueueRequest;
import elvetia.gamebox.QueueTicket;
import elvetia.gamebox.SdkConfig;
import elvetia.gamebox.ShareToken;
import elvetia.gamebox.StatsReporter;
import elvetia.gamebox.TaskExecutor;

public class GameBoxManager implements APICallback<QueueRankInfo> {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile GameBoxManager instance = null;
    Context appContext;
    /**
     * The device waiting in the queue; a second queue result while one is held is refused with
     * -1009.
     */
    DeviceControl queueDevice;
    /**
     * The device in use; while it is not released, new device requests fail with -1005.
     */
    DeviceControl currentDevice;
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private QueueManager queueManager = null;
    private CloudRequester cloudRequester;

    /**
     * Game records by gid, filled by every query method and read by loadGame and joinQueue.
     * loadGame stores only non-null records.
     */
    private Map<Integer, GameRecord> gameCache;

    private GameBoxManager(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity passed
        // in. The requester still receives the given context.
        this.appContext = context.getApplicationContext();
        cloudRequester = new CloudRequester(context);
        queueManager = QueueManager.getInstance();
        gameCache = new ConcurrentHashMap<>();
    }


    /**
     * Reads the cache first and falls back to the repository. A missing game is not cached, so the
     * next call asks the repository again; the result is null when neither has the game.
     */
    final @Nullable GameRecord loadGame(@NonNull int gid) {
        GameRecord gameRecord = gameCache.get(gid);
        if (gameRecord == null) {
            gameRecord = GameRepository.queryGame(appContext, gid);
            if (gameRecord != null) {
                gameCache.put(gid, gameRecord);
            }
        }
        return gameRecord;
    }

    private void checkInitialized() {
        if (!initialized.get()) {
            throw new IllegalStateException("SDK not initialized, please call 'init' method first");
        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore the
     * argument.
     */
    public static GameBoxManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GameBoxManager.class) {
                if (instance == null) {
                    instance = new GameBoxManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * summary 加速排队
     *
     */
    public void accelerateQueue(int gid) {
        queueManager.accelerate(gid);
    }

    public void applyCloudDevice(@NonNull GameInfo gameInfo, @NonNull APICallback<DeviceControl> callback) {
        applyCloudDevice(gameInfo, false, callback);
    }

    public void applyCloudDevice(@NonNull GameInfo gameInfo,
                                 boolean userDefault,
                                 @NonNull APICallback<DeviceControl> callback) {
        // Checks run in order: initialization (an exception if missing), network (-1002), then a
        // live current device (-1005).
        checkInitialized();
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            callback.onAPICallback(null, -1002);
            return;
        }
        if (this.currentDevice != null && !this.currentDevice.isReleased()) {
            callback.onAPICallback(null, -1005);
            return;
        }
        StatsReporter.reportEvent(appContext, "prpgp", gameInfo.pkgName);
        // The request start time travels with the callback so the time until a device is granted
        // can be reported.
        long applyTime = System.currentTimeMillis();
        cloudRequester.requestDevice(QueueTicket.RequestType.GAME,
                String.valueOf(gameInfo.gid),
                userDefault,
                new DeviceRequestCallback(this, gameInfo, callback, applyTime));
    }

    /**
     * @summary 打开分享占用的设备
     *
     * @param token  分享token
     * @param callback 事件回调
     */
    public void applyCloudDeviceWithToken(String token, @NonNull APICallback<DeviceControl> callback) {
        checkInitialized();
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            callback.onAPICallback(null, -1002);
            return;
        }
        // An unparsable or invalid token gives -1010, but only after the busy-device check, so a
        // live device reports -1005 first.
        final ShareToken shareToken = ShareToken.parse(token);
        if (this.currentDevice != null && !this.currentDevice.isReleased()) {
            callback.onAPICallback(null, -1005);
            return;
        }
        if (shareToken == null || !shareToken.isValid()) {
            callback.onAPICallback(null, -1010);
            return;
        }
        // The request runs on TaskExecutor, which init starts; the answer comes back on the main
        // thread.
        TaskExecutor.getInstance().execute(new SharedDeviceRequest(this, shareToken, callback));
    }


    public void exitQueue() {
        // Cancels the queue, detaches the queued device as a listener and forgets it;
        // currentDevice is untouched.
        queueManager.cancel();
        queueManager.removeListener(queueDevice);
        queueDevice = null;
    }

    /**
     * @summary Init SDK
     *
     * @param appId AppId
     * @param appKey AppKey
     * @param stchId 渠道号，为空时使用默认渠道
     *
     */
    public void init(String appId, String appKey, String stchId) {
        // A null or empty channel falls back to the default, and the same value is passed to both
        // init and setChannel.
        if (TextUtils.isEmpty(stchId)) {
            stchId = "bdwm";
        }
        SdkConfig.init(appId, appKey, stchId);
        SdkConfig.setChannel(stchId);
        queueManager.init(appContext);
        TaskExecutor.getInstance().start();

        // Set last, so checkInitialized passes only once the config, queue and executor are all
        // set up.
        initialized.set(true);
    }

    /**
    * @summary 加入排队队列
    *
    * @param queuePriority 排队优先权
    * @param callback 排队结果回调
    *
    * @return true join successfully, otherwise false
    */
    public boolean joinQueue(GameInfo gameInfo, int queuePriority, APICallback<QueueRankInfo> callback) {

        boolean success = false;
        // Enqueues only the device already waiting for this same game. With no queued device, a
        // null gameInfo or a different gid, nothing is registered and false is returned.
        if (queueDevice != null && gameInfo != null
                && queueDevice.getGameRecord().getGid() == gameInfo.gid) {
            queueDevice.registerQueueCallback(callback);
            // Both the caller and this manager receive queue results; the manager's copy drives
            // the queueDevice and currentDevice changes in onAPICallback.
            queueDevice.registerQueueCallback(this);
            queueManager.addListener(queueDevice);
            QueueRequest queueRequest = new QueueRequest(gameCache.get(gameInfo.gid),
                    queueDevice.getQueueTicket(), queuePriority);
            queueManager.enqueue(queueRequest, queueDevice.getQueueTicket().getQueueKey());
            success = true;
        }

        return success;
    }

    @Override
    public void onAPICallback(QueueRankInfo rankInfo, int errCode) {
        // Code 1007 promotes the queued device to currentDevice and 1008 drops it; other codes
        // change nothing here.
        if (errCode == 1007) {
            currentDevice = queueDevice;
            queueDevice = null;
        } else if (errCode == 1008) {
            queueDevice = null;
        }
    }

    /**
     *  query game information according to gid
     * @param gid gid
     * @return GameInfo
     */
    public GameInfo queryGame(int gid) {
        checkInitialized();
        // Always asks the repository rather than the cache, and refreshes the cache entry when a
        // record comes back; the result is null when there is none.
        GameRecord gameRecord = GameRepository.queryGame(appContext, gid);
        GameInfo gameInfo = null;
        if (gameRecord != null) {
            gameCache.put(gid, gameRecord);
            gameInfo = gameRecord.toGameInfo();
        }
        return gameInfo;
    }



    /**
     * @summary   get game by page
     *
     * @param pageNumb	page number
     * @param pageCount	page count
     * @return List<com.yd.elvetia.gameboxlib.GameInfo>
     */
    public List<GameInfo> queryGameList(int pageNumb, int pageCount) {
        checkInitialized();
        List<GameRecord> gameRecordList = GameRepository.queryGameList(appContext, pageNumb, pageCount);
        // The result is null when the repository returns null, and an empty list when it returns
        // no records.
        List<GameInfo> gameInfoList = null;
        if (gameRecordList != null) {
            gameInfoList = new ArrayList<>();
            for (GameRecord gameRecord : gameRecordList) {
                gameCache.put(gameRecord.getGid(), gameRecord);
                gameInfoList.add(gameRecord.toGameInfo());
            }
        }
        return gameInfoList;
    }

    /**
     * @summary 搜索游戏
     *
     * @param gameName	游戏名称
     * @return List<com.yd.elvetia.gameboxlib.GameInfo>
     */
    public List<GameInfo> queryGames(String gameName) {
        checkInitialized();
        List<GameRecord> gameRecordList =  GameRepository.searchGames(appContext, gameName);
        List<GameInfo> gameInfoList = null;
        if (gameRecordList != null) {
            gameInfoList = new ArrayList<>();
            for (GameRecord gameRecord : gameRecordList) {
                gameCache.put(gameRecord.getGid(), gameRecord);
                gameInfoList.add(gameRecord.toGameInfo());
            }
        }
        return gameInfoList;
    }

    /**
     * @summary set sub channel
     */
    public void setSubChannel(String subChannel) {
        SdkConfig.setSubChannel(subChannel);
    }

    public GameInfo updateGameInfo(@NonNull GameInfo gameInfo) {
        checkInitialized();
        // Fills the given object in place from a fresh repository read and returns it. When no
        // record is found, the object comes back unchanged; the cache is not updated in either
        // case.
        if (gameInfo != null) {
            GameRecord gameRecord = GameRepository.queryGame(appContext, gameInfo.gid);
            if (gameRecord != null) {
                gameInfo.totalTime = gameRecord.getTotalTime();
                gameInfo.usedTime = gameRecord.getUsedTime();
                gameInfo.playCount = gameRecord.getPlayCount();

                gameInfo.downloadUrl = gameRecord.getDownloadUrl();
                gameInfo.iconUrl = gameRecord.getIconUrl();
                gameInfo.size = gameRecord.getSize();
            }
        }
        return gameInfo;
    }

    /**
     * Turns CloudRequester results into caller codes. Failure 1 becomes -1001, failure 3 becomes
     * -1003 and any other failure -1004. A queue result gives a queued device with 1003, success
     * gives a running device with 1000, and an unknown game gives -1007.
     */
    static class DeviceRequestCallback implements CloudRequester.RequestCallback {
        final GameBoxManager manager;
        final GameInfo info;
        final APICallback callback;
        final long startTime;

        DeviceRequestCallback(GameBoxManager manager, GameInfo info, APICallback callback, long startTime) {
            this.manager = manager;
            this.info = info;
            this.callback = callback;
            this.startTime = startTime;
        }

        @Override
        public void onFail(int err) {
            // The failure is reported to stats before the caller hears of it.
            StatsReporter.reportFailure(manager.appContext, "game", "prpgpf", info.pkgName, err);
            switch (err) {
                case 1: {
                    callback.onAPICallback(null, -1001);
                    return;
                }
                case 3: {
                    callback.onAPICallback(null, -1003);
                    return;
                }
                default:
                {
                    callback.onAPICallback(null, -1004);
                }
            }
        }

        @Override
        public void onQueue(QueueTicket ticket) {
            if (manager.queueDevice != null) {
                callback.onAPICallback(null, -1009);
            } else {
                GameRecord gameRecord = manager.loadGame(info.gid);
                if (gameRecord == null) {
                    callback.onAPICallback(null, -1007);
                    return;
                }
                // The last argument is true for this queued device and false for the running one
                // built in onSuccess.
                manager.queueDevice = new CloudDevice(manager.appContext, gameRecord, ticket, true);
                callback.onAPICallback(manager.queueDevice, 1003);
            }
        }

        @Override
        public void onSuccess(QueueTicket ticket) {
            GameRecord gameRecord = manager.loadGame(info.gid);
            if (gameRecord == null) {
                callback.onAPICallback(null, -1007);
                return;
            }

            StatsReporter.reportDuration(manager.appContext, "gadt", info.pkgName, System.currentTimeMillis() - startTime);
            // currentDevice is set before the callback, so an immediate new request already sees a
            // busy device.
            manager.currentDevice = new CloudDevice(manager.appContext, gameRecord, ticket, false);
            callback.onAPICallback(manager.currentDevice, 1000);
        }
    }

    /**
     * Runs on TaskExecutor for applyCloudDeviceWithToken: asks the server for the device the share
     * token names, then answers on the main thread as DeviceRequestCallback does.
     */
    static class SharedDeviceRequest implements Runnable, CloudRequester.RequestCallback {
        final GameBoxManager manager;
        final ShareToken shareToken;
        final APICallback<DeviceControl> callback;

        SharedDeviceRequest(GameBoxManager manager, ShareToken shareToken, APICallback<DeviceControl> callback) {
            this.manager = manager;
            this.shareToken = shareToken;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Uses its own CloudRequester on the executor thread rather than the manager's.
            new CloudRequester(manager.appContext).requestSharedDevice(shareToken, this);
        }

        @Override
        public void onFail(int err) {
            // Same code mapping as DeviceRequestCallback.onFail, without the stats report; for
            // example, err 3 gives -1003.
            answer(null, err == 1 ? -1001 : err == 3 ? -1003 : -1004);
        }

        @Override
        public void onQueue(QueueTicket ticket) {
            // A shared device is never queued.
            answer(null, -1004);
        }

        @Override
        public void onSuccess(QueueTicket ticket) {
            // The gid comes from the token, not from a GameInfo.
            GameRecord gameRecord = manager.loadGame(shareToken.getGid());
            if (gameRecord == null) {
                answer(null, -1007);
                return;
            }
            answer(new CloudDevice(manager.appContext, gameRecord, ticket, false), 1000);
        }

        private void answer(DeviceControl device, int code) {
            // Posted to the main looper so currentDevice is changed and the caller is answered on
            // the main thread. A null device leaves currentDevice as it was.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (device != null) {
                    manager.currentDevice = device;
                }
                callback.onAPICallback(device, code);
            });
        }
    }
}
