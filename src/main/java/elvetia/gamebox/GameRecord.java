/*
 * Immutable catalogue entry read by CloudDevice. toGameInfo gives the app a mutable GameInfo with
 * every field but name. That copy is the only way to reach pkgName, which has no getter, and
 * changes to it never reach the record.
 */
package elvetia.gamebox;

import com.yd.elvetia.gameboxlib.GameInfo;

/**
 * A game of the catalogue (one line of games.csv).
 */
public class GameRecord {
    private final int gid;
    private final String name;
    private final String pkgName;
    /**
     * Seconds, like usedTime, matching the units GameInfo states.
     */
    private final long totalTime;
    private final long usedTime;
    private final int playCount;
    private final long size;
    private final String downloadUrl;
    private final String iconUrl;

    public GameRecord(int gid, String name, String pkgName, long totalTime, long usedTime,
                      int playCount, long size, String downloadUrl, String iconUrl) {
        this.gid = gid;
        this.name = name;
        this.pkgName = pkgName;
        this.totalTime = totalTime;
        this.usedTime = usedTime;
        this.playCount = playCount;
        this.size = size;
        this.downloadUrl = downloadUrl;
        this.iconUrl = iconUrl;
    }

    public int getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getSize() {
        return size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * A new object on each call, so callers may change it freely; CloudDevice reads pkgName from
     * it for the registry.
     */
    public GameInfo toGameInfo() {
        GameInfo info = new GameInfo();
        info.gid = gid;
        info.pkgName = pkgName;
        info.totalTime = totalTime;
        info.usedTime = usedTime;
        info.playCount = playCount;
        info.size = size;
        info.downloadUrl = downloadUrl;
        info.iconUrl = iconUrl;
        return info;
    }
}
