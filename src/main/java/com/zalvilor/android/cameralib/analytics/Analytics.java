/*
 * Single gate for analytics: every event, error and page call checks the enabled flag before it
 * reaches MobclickAgent, while local debug logging runs regardless. All event aliases end in
 * logEvent and all error aliases in logError, so a change to either reaches every caller name.
 */
package com.zalvilor.android.cameralib.analytics;

import android.app.Activity;
import android.content.Context;

import com.ralsadex.framework.log.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The app's event reporting, over Umeng. Callers use several names for one event call; those
 * names delegate to {@link #logEvent(Context, String, Map)}. Nothing is sent while disabled.
 */
public final class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    /**
     * Volatile, so a change made on one thread is seen by calls on others; it starts true, so
     * events flow until setEnabled(false) is called.
     */
    private volatile boolean enabled = true;

    private Analytics() {
    }

    /**
     * Returns the one instance created at class load; the private constructor allows no other.
     */
    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void logEvent(Context context, String event, Map<String, String> params) {
        // Logged before the checks, so events that are disabled or have no context still show in
        // debug output.
        LogUtils.debug(TAG, "event %s %s", event, params);
        if (!enabled || context == null) {
            return;
        }
        // A null or empty map uses the overload without attributes, so no empty attribute set is
        // sent.
        if (params == null || params.isEmpty()) {
            MobclickAgent.onEvent(context, event);
        } else {
            MobclickAgent.onEvent(context, event, params);
        }
    }

    public void logEvent(Context context, String event) {
        logEvent(context, event, null);
    }

    public void onEvent(Context context, String event) {
        logEvent(context, event, null);
    }

    public void onEvent(Context context, String event, Map<String, String> params) {
        logEvent(context, event, params);
    }

    public void track(Context context, String event) {
        logEvent(context, event, null);
    }

    public void track(Context context, String event, Map<String, String> params) {
        logEvent(context, event, params);
    }

    public void trackEvent(Context context, String event) {
        logEvent(context, event, null);
    }

    public void trackEvent(Context context, String event, Map<String, String> params) {
        logEvent(context, event, params);
    }

    public void reportEvent(Context context, String event, Map<String, String> params) {
        logEvent(context, event, params);
    }

    public void logSimpleEvent(Context context, String event) {
        logEvent(context, event, null);
    }

    public void onSimpleEvent(Context context, String event) {
        logEvent(context, event, null);
    }

    public void logEventWithParams(Context context, String event, Map<String, String> params) {
        logEvent(context, event, params);
    }

    public void onEventWithParams(Context context, String event, Map<String, String> params) {
        logEvent(context, event, params);
    }

    public void logError(Context context, Throwable error) {
        // Logs locally even when disabled or when context is null; only the report to Umeng is
        // gated.
        LogUtils.logException(error);
        if (enabled && context != null && error != null) {
            // A null error is dropped rather than passed on to reportError.
            MobclickAgent.reportError(context, error);
        }
    }

    public void logException(Context context, Throwable error) {
        logError(context, error);
    }

    public void reportError(Context context, Throwable error) {
        logError(context, error);
    }

    public void logMessage(Context context, String message) {
        LogUtils.debug(TAG, "message %s", message);
        if (enabled && context != null && message != null) {
            // Sends the text through the error report call, not as an event.
            MobclickAgent.reportError(context, message);
        }
    }

    public void onPageStart(String page) {
        // Page and activity lifecycle calls are skipped entirely while disabled.
        if (enabled) {
            MobclickAgent.onPageStart(page);
        }
    }

    public void onPageEnd(String page) {
        if (enabled) {
            MobclickAgent.onPageEnd(page);
        }
    }

    public void onResume(Activity activity) {
        if (enabled) {
            MobclickAgent.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (enabled) {
            MobclickAgent.onPause(activity);
        }
    }
}
