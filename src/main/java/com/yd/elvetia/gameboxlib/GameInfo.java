/*
 * Plain mutable copy of a catalogue game, filled field by field by GameRecord.toGameInfo for the
 * app to read.
 */
package com.yd.elvetia.gameboxlib;

/**
 * A game of the catalogue as the app sees it. Times are in seconds, size in bytes.
 */
public class GameInfo {
    public int gid;
    public String pkgName;
    public long totalTime;
    public long usedTime;
    public int playCount;
    public long size;
    public String downloadUrl;
    public String iconUrl;
}
