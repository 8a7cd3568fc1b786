/*
 * Configures the Umeng agent: a normal app scenario, with automatic per-activity duration tracking
 * turned off.
 */
package com.zalvilor.android.hicamera.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Sets up Umeng, which reads its app key and channel from the manifest. */
public class AnalyticsHelper {

    public static void init(Context context) {
        // E_UM_NORMAL chooses Umeng's ordinary app scenario rather than the game one.
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Pages are reported by name (Analytics.onPageStart/onPageEnd), not per activity.
        MobclickAgent.openActivityDurationTrack(false);
    }
}
