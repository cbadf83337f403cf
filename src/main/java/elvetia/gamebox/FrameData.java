package elvetia.gamebox;

/** A frame waiting for the decoder; timeStamp carries the frame type (0 key, 2 PPS, 3 SPS). */
class FrameData {
    final byte[] data;
    final int timeStamp;

    FrameData(byte[] data, int timeStamp) {
        this.data = data;
        this.timeStamp = timeStamp;
    }
}
