/*
 * Callback with one method, onEvent, receiving events of type T.
 */
package com.ralsadex.framework.notification;

/** Receives the events of one class that it was registered for at the NotificationCenter. */
public interface NotificationListener<T> {
    void onEvent(T event);
}
