/*
 * Pairs a type id with whether its tab shows a red dot.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type;

import android.support.annotation.Keep;

@Keep
public class ChartletTypeDisplayBean {
    public int id;
    public boolean display;
}
