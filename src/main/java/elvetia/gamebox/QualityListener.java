/*
 * Receives changes to the stream's grade, frame rate, bitrate, encode mode, resolution and IDR
 * interval.
 */
package elvetia.gamebox;

public interface QualityListener {
    void onGradeChanged(int grade);

    void onFpsChanged(int fps);

    void onBitrateChanged(int bitrate);

    void onEncodeChanged(int encode);

    void onResolutionChanged(int width, int height);

    void onMaxIdrChanged(int idr);
}
