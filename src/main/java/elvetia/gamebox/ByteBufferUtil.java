/*
 * Static helper that copies a ByteBuffer's unread bytes into a new array for AudioPlayer.
 */
package elvetia.gamebox;

import java.nio.ByteBuffer;

public class ByteBufferUtil {
    /** Copies the remaining bytes, leaving the buffer's position as it was. */
    public static byte[] toByteArray(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }
}
