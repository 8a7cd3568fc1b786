/*
 * Stand-in for Wink's start: reads the application's meta-data, where an entry named after a
 * class with the value "WinkModule" is a module and one with "WinkLogger" the logger, lets the
 * modules set the options, makes the manager and lets the modules register their callbacks.
 */
package com.wcc.wink;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.wcc.wink.module.WinkModule;
import com.wcc.wink.util.WinkLog;

import java.util.ArrayList;
import java.util.List;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void init(Context context) throws Exception {
        Context app = context.getApplicationContext();
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        List<WinkModule> modules = new ArrayList<>();
        if (meta != null) {
            for (String name : meta.keySet()) {
                Object value = meta.get(name);
                if ("WinkModule".equals(value)) {
                    modules.add((WinkModule) Class.forName(name).newInstance());
                } else if ("WinkLogger".equals(value)) {
                    WinkLog.setLogger((WinkLog.Logger) Class.forName(name).newInstance());
                }
            }
        }
        WinkOptions options = new WinkOptions();
        for (WinkModule module : modules) {
            module.applyOptions(app, options);
        }
        Wink wink = new Wink(app, options);
        for (WinkModule module : modules) {
            module.registerComponents(app, wink);
        }
        Wink.setInstance(wink);
    }
}
