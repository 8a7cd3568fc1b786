package com.wcc.wink;

/** Stand-in: tells Wink whether a download may start now. */
public interface NetworkSensor {
    boolean isNetworkAvailable();
}
