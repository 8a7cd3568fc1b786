package com.ralsadex.framework.notification;

/** Another name callers use for a NotificationListener. */
public interface Subscriber<T> extends NotificationListener<T> {
}
