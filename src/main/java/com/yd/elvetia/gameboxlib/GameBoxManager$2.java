package com.yd.elvetia.gameboxlib;

import android.os.Handler;
import android.os.Looper;

import elvetia.gamebox.CloudDevice;
import elvetia.gamebox.CloudRequester;
import elvetia.gamebox.GameRecord;
import elvetia.gamebox.QueueTicket;
import elvetia.gamebox.ShareToken;

/**
 * Runs on TaskExecutor for applyCloudDeviceWithToken: asks the server for the device the share
 * token names, then answers on the main thread as GameBoxManager$1 does.
 */
class GameBoxManager$2 implements Runnable, CloudRequester.RequestCallback {
    final GameBoxManager manager;
    final ShareToken shareToken;
    final APICallback<DeviceControl> callback;

    GameBoxManager$2(GameBoxManager manager, ShareToken shareToken, APICallback<DeviceControl> callback) {
        this.manager = manager;
        this.shareToken = shareToken;
        this.callback = callback;
    }

    @Override
    public void run() {
        new CloudRequester(manager.appContext).requestSharedDevice(shareToken, this);
    }

    @Override
    public void onFail(int err) {
        answer(null, err == 1 ? -1001 : err == 3 ? -1003 : -1004);
    }

    @Override
    public void onQueue(QueueTicket ticket) {
        // A shared device is never queued.
        answer(null, -1004);
    }

    @Override
    public void onSuccess(QueueTicket ticket) {
        GameRecord gameRecord = manager.loadGame(shareToken.getGid());
        if (gameRecord == null) {
            answer(null, -1007);
            return;
        }
        answer(new CloudDevice(manager.appContext, gameRecord, ticket, false), 1000);
    }

    private void answer(DeviceControl device, int code) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (device != null) {
                manager.currentDevice = device;
            }
            callback.onAPICallback(device, code);
        });
    }
}
