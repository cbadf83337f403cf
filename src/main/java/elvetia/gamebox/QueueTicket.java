/*
 * Immutable value of one server answer. All four fields are set in the constructor without checks,
 * so any of them may be null.
 */
package elvetia.gamebox;

/**
 * The server's answer to a device request: a granted device (its id and share token) or a place
 * to wait for one (its queue key).
 */
public class QueueTicket {
    /**
     * What a device is requested for; sent to the server as "type".
     */
    public enum RequestType {
        GAME
    }

    /**
     * Kept as text, while GameRecord and ShareToken hold the gid as an int.
     */
    private final String gid;
    private final String deviceId;
    private final String token;
    private final String queueKey;

    /**
     * Which fields are filled tells the two cases apart: a granted device has deviceId and token,
     * while a waiting request has a queueKey.
     */
    public QueueTicket(String gid, String deviceId, String token, String queueKey) {
        this.gid = gid;
        this.deviceId = deviceId;
        this.token = token;
        this.queueKey = queueKey;
    }

    public String getGid() {
        return gid;
    }

    /**
     * Null while the request waits in the queue.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    public String getQueueKey() {
        return queueKey;
    }
}
