/*
 * Closes a stream without letting a null stream or a close failure escape, as GameRepository does
 * in its finally block.
 */
package elvetia.gamebox;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    /**
     * Closes the stream if there is one, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
