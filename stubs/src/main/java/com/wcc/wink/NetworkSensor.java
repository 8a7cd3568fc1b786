/* Stand-in: tells Wink whether a download may start now. */
package com.wcc.wink;

public interface NetworkSensor {
    boolean isNetworkAvailable();
}
