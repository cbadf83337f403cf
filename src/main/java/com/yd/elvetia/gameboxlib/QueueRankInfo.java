/*
 * Immutable holder of one rank; CloudDevice sends rank 0 when the queued request is granted.
 */
package com.yd.elvetia.gameboxlib;

/**
 * The state of a queued request handed to queue callbacks.
 */
public class QueueRankInfo {
    /**
     * Place in the server's queue, 1 being next to get a device.
     */
    public final int rank;

    public QueueRankInfo(int rank) {
        this.rank = rank;
    }
}
