/*
 * Callback through which the SDK's calls answer, pairing a result of type T with an int status
 * code.
 */
package com.yd.elvetia.gameboxlib;

/**
 * Result callback of the SDK's calls: the result (or null) and a code. Positive codes report
 * success or a state (1000 granted, 1003 queued, 1006 rank changed, 1007 granted from the queue,
 * 1008 queue ended), negative codes an error.
 */
public interface APICallback<T> {
    void onAPICallback(T result, int code);
}
