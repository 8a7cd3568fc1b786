// Stand-in for Facebook Audience Network: settings (test devices are kept, nothing reads them).
package com.facebook.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> TEST_DEVICES = new HashSet<>();

    /**
     * In this stub the IDs are only stored, whereas Audience Network serves test ads to these
     * devices.
     */
    public static void addTestDevices(Collection<String> deviceIds) {
        TEST_DEVICES.addAll(deviceIds);
    }
}
