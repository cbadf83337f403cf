/*
 * Pairs an encoded frame's bytes, kept without copying, with its type.
 */
package elvetia.gamebox;

/** A frame waiting for the decoder, with its frame type (0 key, 2 PPS, 3 SPS). */
class FrameData {
    final byte[] data;
    final int frameType;

    FrameData(byte[] data, int frameType) {
        this.data = data;
        this.frameType = frameType;
    }
}
