/*
 * Singleton event bus keyed by the exact runtime class of an event. register files a listener
 * under a class, and post looks up that class and runs each listener on the main thread.
 * subscribe, unsubscribe and publish are aliases. Events of a subclass do not reach listeners
 * registered for the superclass, because the lookup uses getClass directly.
 */
package com.ralsadex.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus. Listeners register for an event class; an event is delivered, on the
 * main thread, to every listener registered for its class.
 */
public final class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private final Map<Class<?>, List<NotificationListener<?>>> listeners = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> eventClass, NotificationListener<? super T> listener) {
        List<NotificationListener<?>> list = listeners.get(eventClass);
        if (list == null) {
            // putIfAbsent followed by get keeps a single list per class when two threads register
            // at once.
            listeners.putIfAbsent(eventClass, new CopyOnWriteArrayList<NotificationListener<?>>());
            list = listeners.get(eventClass);
        }
        // A null listener still leaves an empty list for the class; duplicates are ignored.
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public <T> void unregister(Class<T> eventClass, NotificationListener<? super T> listener) {
        List<NotificationListener<?>> list = listeners.get(eventClass);
        if (list != null) {
            list.remove(listener);
        }
    }

    public <T> void subscribe(Class<T> eventClass, NotificationListener<? super T> listener) {
        register(eventClass, listener);
    }

    public <T> void unsubscribe(Class<T> eventClass, NotificationListener<? super T> listener) {
        unregister(eventClass, listener);
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        final List<NotificationListener<?>> list = listeners.get(event.getClass());
        if (list == null || list.isEmpty()) {
            return;
        }
        Runnable deliver = new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                for (NotificationListener<?> listener : list) {
                    ((NotificationListener<Object>) listener).onEvent(event);
                }
            }
        };
        // On the main thread listeners run before post returns. From any other thread they run
        // later, and listeners added meanwhile are included because the list is read when the
        // Runnable runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mainHandler.post(deliver);
        }
    }

    public void publish(Object event) {
        post(event);
    }
}
