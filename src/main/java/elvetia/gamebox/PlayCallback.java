/*
 * Callbacks the SDK makes to the app during play: success, timeouts, errors, delay and frame
 * statistics, view size, connection and orientation changes.
 */
package elvetia.gamebox;

public interface PlayCallback {
    void onPlaySuccess();

    /** type 1: background timer, 2: foreground idle timer; ms is the timer's duration. */
    void onTimeout(int type, long ms);

    void onError(ErrorMessage error);

    void onDelay(int delay);

    void onFrameSize(int frames, int size);

    void onSizeChanged(int width, int height);

    /** type 0: first connect, 1: reconnect, 2: after a rotation. */
    void onConnected(String msg, int type);

    /** 1 when the screen is not portrait, else 0. */
    void onOrientationChanged(int orientation);
}
