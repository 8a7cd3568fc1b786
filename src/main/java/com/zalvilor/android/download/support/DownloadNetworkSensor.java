/*
 * Implements Wink's NetworkSensor by asking the shared NetworkHelper instance, so downloads see
 * the app's online state.
 */
package com.zalvilor.android.download.support;

import com.ralsadex.framework.network.NetworkHelper;
import com.wcc.wink.NetworkSensor;

/** Lets Wink start a download only while the device is online. */
public class DownloadNetworkSensor implements NetworkSensor {

    @Override
    public boolean isNetworkAvailable() {
        return NetworkHelper.getInstance().isNetworkAvailable();
    }
}
