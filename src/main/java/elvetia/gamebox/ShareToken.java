/*
 * Splits a server token into its gid and expiry and keeps the full text, which toString returns
 * unchanged.
 */
package elvetia.gamebox;

/**
 * A device's share token as the server issues it: "deviceId:gid:expiresAtMillis:secret".
 */
public class ShareToken {
    private final String text;
    private final int gid;
    private final long expiresAt;

    private ShareToken(String text, int gid, long expiresAt) {
        this.text = text;
        this.gid = gid;
        this.expiresAt = expiresAt;
    }

    /**
     * Returns null when the text is not a share token.
     */
    public static ShareToken parse(String token) {
        // Example: "d:7:5000:s" gives gid 7 and expiresAt 5000. A secret holding ":" yields more
        // than four parts, and ":7:5000:s" has an empty id, so both give null.
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 4 || parts[0].isEmpty() || parts[3].isEmpty()) {
            return null;
        }
        try {
            return new ShareToken(token, Integer.parseInt(parts[1]), Long.parseLong(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A token is valid until it expires.
     */
    public boolean isValid() {
        // Compared with the device clock, so a wrong device time changes the result.
        return System.currentTimeMillis() < expiresAt;
    }

    public int getGid() {
        return gid;
    }

    @Override
    public String toString() {
        return text;
    }
}
