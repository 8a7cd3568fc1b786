/* Stand-in for Wink's options, set by the modules before the manager starts. */
package com.wcc.wink;

public class WinkOptions {
    String userAgent;
    boolean enabled;
    NetworkSensor networkSensor;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNetworkSensor(NetworkSensor networkSensor) {
        this.networkSensor = networkSensor;
    }
}
