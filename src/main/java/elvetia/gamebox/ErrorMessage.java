/*
 * Immutable record of one failure that PlayCallback.onError carries; CloudDevice sends its code as
 * the callback code and its toString as the text.
 */
package elvetia.gamebox;

/** A connect or play failure as PlayFragment reports it, with its network type and counters. */
public class ErrorMessage {
    private final int code;
    private final String message;
    private final boolean firstConnect;
    private final int networkType;
    private final int disconnectNum;
    private final int reconnectNum;

    public ErrorMessage(int code, String message, boolean firstConnect, int networkType, int disconnectNum, int reconnectNum) {
        this.code = code;
        this.message = message;
        this.firstConnect = firstConnect;
        this.networkType = networkType;
        this.disconnectNum = disconnectNum;
        this.reconnectNum = reconnectNum;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public boolean isFirstConnect() { return firstConnect; }

    /** 177 none, 178 wifi, 179 mobile, 180 other (NetworkInfoUtils). */
    public int getNetworkType() { return networkType; }

    public int getDisconnectNum() { return disconnectNum; }

    public int getReconnectNum() { return reconnectNum; }

    @Override
    public String toString() {
        // Example: code 5, message timeout, first connect on wifi with no counts gives "5 timeout
        // (first true, net 178, disconnects 0, reconnects 0)".
        return code + " " + message + " (first " + firstConnect + ", net " + networkType
                + ", disconnects " + disconnectNum + ", reconnects " + reconnectNum + ")";
    }
}
