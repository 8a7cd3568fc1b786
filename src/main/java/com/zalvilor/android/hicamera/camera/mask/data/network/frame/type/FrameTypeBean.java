package com.zalvilor.android.hicamera.camera.mask.data.network.frame.type;

import android.support.annotation.Keep;

import com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type.ChartletTypeBean;

/**
 * Same shape as the chartlet type list.
 */
@Keep
public class FrameTypeBean extends ChartletTypeBean {
}
