/*
 * A mutable holder for a single integer message code sent to player listeners.
 */
package com.zalvilor.android.hicamera.audio;

/**
 * Player message on NotificationCenter: 32 track ended, 48 pause, 64 resume.
 */
public class PlayerEvent {
    public int what;

    public PlayerEvent(int what) {
        this.what = what;
    }
}
