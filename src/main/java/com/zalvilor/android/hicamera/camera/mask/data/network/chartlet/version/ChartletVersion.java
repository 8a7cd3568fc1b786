/*
 * Version response body, and also the shape of FrameVersion, which extends it.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.version;

import android.support.annotation.Keep;

/**
 * data: the current type version, a decimal number.
 */
@Keep
public class ChartletVersion {
    public String data;
}
