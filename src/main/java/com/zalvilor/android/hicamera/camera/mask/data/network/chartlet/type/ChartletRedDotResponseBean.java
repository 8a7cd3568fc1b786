/*
 * Response to the red-dot request, pairing each type id with its display flag.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type;

import android.support.annotation.Keep;

import java.util.List;

/**
 * code "0" and, per type, whether its tab shows a dot.
 */
@Keep
public class ChartletRedDotResponseBean {
    public String code;
    public List<ChartletTypeDisplayBean> data;
}
