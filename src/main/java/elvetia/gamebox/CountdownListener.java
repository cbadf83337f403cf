/*
 * Remaining-time and first-audio-frame events of a device; CloudDevice uses only the time.
 */
package elvetia.gamebox;

public interface CountdownListener {
    /** Control time left on the device, in seconds. */
    void onResidualTime(int secs);

    void onAudioFristFrame();
}
