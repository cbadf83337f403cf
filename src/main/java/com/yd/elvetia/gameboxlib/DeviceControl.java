/*
 * Declares the operations a cloud game device offers to callers: starting and stopping a game in a
 * container view, audio and quality settings, idle-timeout settings, and listeners for ping, idle
 * timeout, countdown and queue rank. Subclasses supply every behaviour. As a
 * QueueManager.QueueListener, the same object can be registered with the queue, and GameBoxManager
 * reads its game record and queue ticket to enqueue it.
 */
package com.yd.elvetia.gameboxlib;

import android.app.Activity;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import elvetia.gamebox.GameRecord;
import elvetia.gamebox.QueueManager;
import elvetia.gamebox.QueueTicket;

/**
 * 此类是用于对设备进行操作的接口
 *
 * @summary 设备操作类
 */
public abstract class DeviceControl implements QueueManager.QueueListener {
    /**
     * Public and mutable; the constructor only stores it.
     */
    public String deviceId;

    protected abstract GameRecord getGameRecord();
    protected abstract QueueTicket getQueueTicket();

    public DeviceControl(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @summary 主动获取deviceToken
     */
    public abstract String getDeviceToken();

    /**
     * @Description 开启云设备游戏
     * @param containerId	容器id
     */
    public abstract void startGame(@NonNull Activity activity,
                                   @IdRes int containerId,
                                   @NonNull APICallback<String> callback);
    /**
     *@summary 退出当前游戏
     */
    public abstract void stopGame();

    //播放监听器
    public interface PlayListener {
        void onNoOpsTimeout(int seconds, long type);
        void onPingUpdate(int ping);
    }

    /**
     * @summary  设置playListener
     * @param playListener 播放监听器
     */
    public abstract void setPlayListener(PlayListener playListener);
    /**
     * @summary 设置不操作超时参数
     */
    public abstract void setNoOpsTimeout(long startThreshold, long withoutOpsTimeout);

    /**
     * 是否打开声音
     */
    public abstract void setAudioSwitch(boolean enable);
    /**
     * GameBoxManager refuses a new device while its current one reports false here.
     */
    public abstract boolean isReleased();
    public abstract void registerQueueCallback(APICallback<QueueRankInfo> callback);
    public interface TimeCountDownListener {
        void countDown(int secs);
    }
    public abstract void setTimeCountDownListener(int interval, TimeCountDownListener listener);

    //切换画质
    public abstract void switchQuality(@APIConstants.VideoQuality String quality);
}
