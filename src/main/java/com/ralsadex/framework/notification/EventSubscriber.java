package com.ralsadex.framework.notification;

/** Another name callers use for a NotificationListener. */
public interface EventSubscriber<T> extends NotificationListener<T> {
}
