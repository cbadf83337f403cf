/*
 * Streams PCM chunks into one AudioTrack: audioDataDecoder turns each chunk into a byte array,
 * writes it and reports the sizes to an optional listener. play must be called for written data to
 * be heard, and flush drops what is buffered. After release the track cannot be used again.
 */
package elvetia.gamebox;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

/** Plays the PCM the Player hands over (44.1 kHz, stereo, 16 bit) through a streaming AudioTrack. */
public class AudioPlayer {
    public interface AudioDataDecoderIfno {
        /** Bytes in the chunk handed over, and bytes the track took. */
        void audioDataChunkIfno(short totalBytes, short bufferBytes);
    }

    private static final int SAMPLE_RATE = 44100;
    private final AudioTrack audioTrack;
    private AudioDataDecoderIfno decoderIfno;

    public AudioPlayer() {
        int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is the platform minimum for this format but never below 4096 bytes; e.g. a
        // minimum of 3528 becomes 4096.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096), AudioTrack.MODE_STREAM);
    }

    public void setOnDataDecoderIfno(AudioDataDecoderIfno decoderIfno) {
        this.decoderIfno = decoderIfno;
    }

    /** obj is the PCM chunk, a byte[] or a ByteBuffer. */
    public void audioDataDecoder(Object obj) {
        byte[] pcm = obj instanceof ByteBuffer ? ByteBufferUtil.toByteArray((ByteBuffer) obj) : (byte[]) obj;
        // In stream mode this write blocks until the chunk is queued and returns the bytes taken
        // or a negative error code, which the listener receives as is.
        int written = audioTrack.write(pcm, 0, pcm.length);
        if (decoderIfno != null) {
            decoderIfno.audioDataChunkIfno((short) pcm.length, (short) written);
        }
    }

    public void play() {
        audioTrack.play();
    }

    public void flush() {
        audioTrack.flush();
    }

    public void release() {
        audioTrack.release();
    }
}
