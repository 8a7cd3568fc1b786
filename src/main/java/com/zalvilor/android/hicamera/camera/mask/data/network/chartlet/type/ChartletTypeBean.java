/*
 * Response body of the chartlet type list. FrameTypeBean extends it, so changing the fields here
 * also changes the frame type response.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type;

import android.support.annotation.Keep;

import com.zalvilor.android.hicamera.camera.mask.data.model.Type;

import java.util.ArrayList;

/**
 * Type list and the version it belongs to.
 */
@Keep
public class ChartletTypeBean {
    public Data data;

    @Keep
    public static class Data {
        public String version;
        public ArrayList<Type> types;
    }
}
