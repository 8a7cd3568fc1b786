/*
 * Configures and wires up the Wink download engine. applyOptions sets a fixed user agent, enables
 * downloading and installs a DownloadNetworkSensor. registerComponents then attaches a
 * DownloadWinkCallback and a completion listener that republishes some finished downloads through
 * the shared NotificationCenter.
 */
package com.zalvilor.android.download;

import android.content.Context;

import com.zalvilor.android.download.support.DownloadNetworkSensor;
import com.zalvilor.android.download.support.DownloadWinkCallback;
import com.zalvilor.android.hicamera.camera.mask.download.DownloadCompletedEvent;
import com.ralsadex.framework.notification.NotificationCenter;
import com.wcc.wink.module.WinkModule;
import com.wcc.wink.Wink;
import com.wcc.wink.WinkOptions;
import com.wcc.wink.OnCompletedListener;
import com.wcc.wink.request.DownloadEntity;

public class DownloadModule implements WinkModule {

    public DownloadModule() {
    }

    @Override
    public void applyOptions(Context context, WinkOptions builder) {
        // The same fixed browser-style user agent string is set on the builder whatever Context is
        // passed in.
        builder.setUserAgent("Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MTC19T; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/44.0.2403.117 Mobile Safari/537.36");
        builder.setEnabled(true);
        builder.setNetworkSensor(new DownloadNetworkSensor());
    }

    @Override
    public void registerComponents(Context context, Wink wink) {
        wink.setCallback(new DownloadWinkCallback());
        wink.addCompletedListener(new OnCompletedListener() {
            @Override
            public void onCompleted(Wink wink, DownloadEntity entity) {
                // Only entities whose type equals 1 become a DownloadCompletedEvent; completions
                // of any other type are ignored by this listener.
                if (entity.getType() == 1) {
                    NotificationCenter.getInstance().publish(new DownloadCompletedEvent(entity));
                }
            }
        });
    }

}
