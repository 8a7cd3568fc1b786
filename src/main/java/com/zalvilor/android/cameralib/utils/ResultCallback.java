/*
 * A single-method callback that hands one result of type T to its receiver.
 */
package com.zalvilor.android.cameralib.utils;

/** Receives the result of background work. */
public interface ResultCallback<T> {
    void onResult(T result);
}
