/*
 * Each enqueue starts a daemon thread that compares its own request with the volatile request
 * field on every turn. enqueue sets that field, while cancel and any final event clear it, so an
 * earlier follower stops at its next check. Events posted to the main thread are dropped there if
 * the field changed meanwhile. init must come first, because every server call goes through the
 * requester it creates.
 */
package elvetia.gamebox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yd.elvetia.gameboxlib.QueueRankInfo;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows one queued request at the server: joins the queue with it, then asks for its state
 * every POLL_MILLIS until it is granted or ends, and tells the listeners on the main thread.
 * The listeners are dropped when the request is granted or ends.
 */
public class QueueManager {
    private static final long POLL_MILLIS = 500;
    private static QueueManager instance;

    /**
     * Copy-on-write, so the main thread can iterate while listeners are added or removed from
     * other threads.
     */
    private final List<QueueListener> listeners = new CopyOnWriteArrayList<>();
    private CloudRequester requester;
    private volatile QueueRequest request;
    private volatile String queueKey;

    public interface QueueListener {
        void onQueueRankChanged(QueueRankInfo rankInfo);

        /**
         * The request got a device: the ticket names it.
         */
        void onQueueGranted(QueueTicket ticket);

        /**
         * The queue ended without a device (the server dropped the request or can't be reached).
         */
        void onQueueFailed();
    }

    public static synchronized QueueManager getInstance() {
        if (instance == null) {
            instance = new QueueManager();
        }
        return instance;
    }

    public void init(Context context) {
        requester = new CloudRequester(context);
    }

    public void addListener(QueueListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(QueueListener listener) {
        listeners.remove(listener);
    }

    public void enqueue(QueueRequest queueRequest, String key) {
        // Both fields are set before the thread starts; otherwise follow could see a different
        // request and stop at once.
        request = queueRequest;
        queueKey = key;
        Thread follower = new Thread(() -> follow(queueRequest, key), "gamebox-queue");
        follower.setDaemon(true);
        follower.start();
    }

    /**
     * Moves the followed request of this game one place forward in the queue.
     */
    public void accelerate(int gid) {
        QueueRequest current = request;
        String key = queueKey;
        if (current != null && current.getGameRecord().getGid() == gid) {
            // Runs on the TaskExecutor, off the calling thread, and the server's answer is not
            // read.
            TaskExecutor.getInstance().execute(() -> requester.fetch("queue/accelerate", "key", key));
        }
    }

    /**
     * Stops following the request and takes it out of the server's queue.
     */
    public void cancel() {
        QueueRequest current = request;
        String key = queueKey;
        // Clearing request makes the follower leave its loop at the next check and makes already
        // posted events do nothing; queueKey is left as is.
        request = null;
        if (current != null) {
            TaskExecutor.getInstance().execute(() -> requester.fetch("queue/cancel", "key", key));
        }
    }

    private void follow(QueueRequest followed, String key) {
        JSONObject answer = requester.fetch("queue/join", "key", key,
                "gid", String.valueOf(followed.getGameRecord().getGid()),
                "priority", String.valueOf(followed.getPriority()));
        // Starts at 0, so the first non-zero rank is reported. After that only a change is
        // reported: ranks 5, 5, 3 tell 5 and then 3.
        int rank = 0;
        while (followed == request) {
            // No answer (a failed fetch) reads as an empty result and ends the queue as failed.
            String result = answer == null ? "" : answer.optString("result");
            if ("granted".equals(result)) {
                QueueTicket ticket = CloudRequester.ticket(answer, followed.getTicket().getGid());
                tell(followed, true, listener -> listener.onQueueGranted(ticket));
                return;
            }
            if (!"waiting".equals(result)) {
                tell(followed, true, QueueListener::onQueueFailed);
                return;
            }
            if (answer.optInt("rank") != rank) {
                rank = answer.optInt("rank");
                QueueRankInfo rankInfo = new QueueRankInfo(rank);
                tell(followed, false, listener -> listener.onQueueRankChanged(rankInfo));
            }
            try {
                // An interrupt ends the follow without telling the listeners.
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            answer = requester.fetch("queue/state", "key", key);
        }
    }

    private interface Event {
        void tell(QueueListener listener);
    }

    /**
     * Tells the listeners on the main thread, unless the request was cancelled meanwhile.
     */
    private void tell(QueueRequest followed, boolean last, Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Compared on the main thread, so a cancel or a new enqueue made after posting drops
            // this event.
            if (followed != request) {
                return;
            }
            if (last) {
                // Cleared before the listeners run, so accelerate and cancel do nothing when
                // called from inside a final callback.
                request = null;
            }
            for (QueueListener listener : listeners) {
                event.tell(listener);
            }
            if (last) {
                listeners.clear();
            }
        });
    }
}
