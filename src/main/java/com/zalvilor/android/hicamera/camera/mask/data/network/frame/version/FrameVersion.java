package com.zalvilor.android.hicamera.camera.mask.data.network.frame.version;

import android.support.annotation.Keep;

import com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.version.ChartletVersion;

/**
 * Same shape as the chartlet version.
 */
@Keep
public class FrameVersion extends ChartletVersion {
}
