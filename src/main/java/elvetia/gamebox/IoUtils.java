package elvetia.gamebox;

import java.io.Closeable;

/** Temporary for the player's phase 1; the cloud branch brings the real one. */
public class IoUtils {
    public static void closeQuietly(Closeable c) {
        try { if (c != null) c.close(); } catch (Exception ignored) { }
    }
}
