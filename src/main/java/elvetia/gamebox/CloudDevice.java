package elvetia.gamebox;

import android.app.Activity;
import android.content.Context;

import com.yd.elvetia.gameboxlib.APICallback;
import com.yd.elvetia.gameboxlib.APIConstants;
import com.yd.elvetia.gameboxlib.DeviceControl;
import com.yd.elvetia.gameboxlib.QueueRankInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A cloud device the server granted, or a queued request for one (it becomes the granted device
 * when QueueManager reports the grant).
 */
public class CloudDevice extends DeviceControl {
    private final Context context;
    private final GameRecord gameRecord;
    private final List<APICallback<QueueRankInfo>> queueCallbacks = new CopyOnWriteArrayList<>();
    private volatile QueueTicket ticket;
    private volatile boolean queued;
    private volatile boolean released;

    public CloudDevice(Context context, GameRecord gameRecord, QueueTicket ticket, boolean queued) {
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

    @Override
    public void startGame(Activity activity, int containerId, APICallback<String> callback) {
    }

    /**
     * Releases the device at the server; isReleased() turns true once the server took it back.
     */
    @Override
    public void stopGame() {
        if (queued) {
            released = true;
            return;
        }
        new CloudRequester(context).releaseDevice(deviceId, ticket.getToken(), () -> released = true);
    }

    @Override
    public void setPlayListener(PlayListener playListener) {
    }

    @Override
    public void setNoOpsTimeout(long startThreshold, long withoutOpsTimeout) {
    }

    @Override
    public void setAudioSwitch(boolean enable) {
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public void registerQueueCallback(APICallback<QueueRankInfo> callback) {
        queueCallbacks.add(callback);
    }

    @Override
    public void setTimeCountDownListener(int interval, TimeCountDownListener listener) {
    }

    @Override
    public void switchQuality(String quality) {
    }

    @Override
    public void onQueueRankChanged(QueueRankInfo rankInfo) {
        for (APICallback<QueueRankInfo> callback : queueCallbacks) {
            callback.onAPICallback(rankInfo, APIConstants.QUEUE_RANK_CHANGED);
        }
    }

    @Override
    public void onQueueGranted(QueueTicket grantedTicket) {
        ticket = grantedTicket;
        deviceId = grantedTicket.getDeviceId();
        queued = false;
        for (APICallback<QueueRankInfo> callback : queueCallbacks) {
            callback.onAPICallback(new QueueRankInfo(0), 1007);
        }
    }

    @Override
    public void onQueueFailed() {
        for (APICallback<QueueRankInfo> callback : queueCallbacks) {
            callback.onAPICallback(null, 1008);
        }
    }
}
