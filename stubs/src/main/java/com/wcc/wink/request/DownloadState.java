/* Stand-in for Wink's download states; callers compare value() with a task's state. */
package com.wcc.wink.request;

public enum DownloadState {
    intialized(0), active(1), paused(2), stopped(3), completed(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public int getValue() {
        return value;
    }
}
