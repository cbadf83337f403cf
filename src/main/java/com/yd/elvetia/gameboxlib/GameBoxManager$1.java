package com.yd.elvetia.gameboxlib;

import elvetia.gamebox.CloudDevice;
import elvetia.gamebox.CloudRequester;
import elvetia.gamebox.GameRecord;
import elvetia.gamebox.QueueTicket;
import elvetia.gamebox.StatsReporter;

/**
 * Request callback for applyCloudDevice. It stores the manager's device fields and passes results
 * to the caller.
 */
class GameBoxManager$1 implements CloudRequester.RequestCallback {
    final GameBoxManager manager;
    final GameInfo info;
    final APICallback callback;
    final long startTime;

    GameBoxManager$1(GameBoxManager manager, GameInfo info, APICallback callback, long startTime) {
        this.manager = manager;
        this.info = info;
        this.callback = callback;
        this.startTime = startTime;
    }

    @Override
    public void onFail(int err) {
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
        // Only one queued device may exist at a time. A second queued request gets -1009.
        if (manager.queueDevice != null) {
            callback.onAPICallback(null, -1009);
        } else {
            GameRecord gameRecord = manager.loadGame(info.gid);
            if (gameRecord == null) {
                callback.onAPICallback(null, -1007);
                return;
            }
            // The true flag marks this as a queued device. onSuccess passes false.
            manager.queueDevice = new CloudDevice(manager.appContext, gameRecord, ticket, true);
            // A positive 1003 code returns the queued device, which the caller can pass to
            // joinQueue.
            callback.onAPICallback(manager.queueDevice, 1003);
        }
    }

    @Override
    public void onSuccess(QueueTicket ticket) {
        GameRecord gameRecord = manager.loadGame(info.gid);
        // A missing game record ends the request with -1007 and no duration report.
        if (gameRecord == null) {
            callback.onAPICallback(null, -1007);
            return;
        }

        // Measures the time from the applyCloudDevice call to the device being granted.
        StatsReporter.reportDuration(manager.appContext, "gadt", info.pkgName, System.currentTimeMillis() - startTime);
        manager.currentDevice = new CloudDevice(manager.appContext, gameRecord, ticket, false);
        callback.onAPICallback(manager.currentDevice, 1000);
    }
}
