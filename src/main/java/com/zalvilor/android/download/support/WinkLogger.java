/*
 * Adapts the Wink library's logger interface to the app's LogUtils. Each level (v, i, d, w, e) is
 * forwarded with its tag, message and arguments unchanged, and debug mode is reported from
 * LogUtils.isDebug.
 */
package com.zalvilor.android.download.support;

import com.ralsadex.framework.log.LogUtils;
import com.wcc.wink.util.WinkLog;

public class WinkLogger implements WinkLog.Logger {

    @Override
    public boolean isDebug() {
        return LogUtils.isDebug();
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        LogUtils.v(tag, msg, args);
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        LogUtils.i(tag, msg, args);
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        LogUtils.d(tag, msg, args);
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        LogUtils.w(tag, msg, args);
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        LogUtils.e(tag, msg, args);
    }
}
