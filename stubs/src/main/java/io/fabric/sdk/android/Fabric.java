/* Stand-in for Fabric (not served): starting kits sends nothing anywhere. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Does nothing and returns nothing here, while Fabric's with initializes the kits and returns
     * the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
    }
}
