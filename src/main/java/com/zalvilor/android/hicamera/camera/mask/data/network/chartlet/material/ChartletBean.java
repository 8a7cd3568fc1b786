/*
 * JSON response body for chartlet material lists. @Keep stops shrinking from renaming the fields,
 * so they keep matching the JSON keys.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.material;

import android.support.annotation.Keep;

import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

import java.util.ArrayList;

/**
 * Chartlet list; iconUrl is relative to imagePrefix and url to zipPrefix.
 */
@Keep
public class ChartletBean {
    public Data data;

    @Keep
    public static class Data {
        public String imagePrefix;
        public String zipPrefix;
        /**
         * Null when the response has no materials key.
         */
        public ArrayList<Material> materials;
    }
}
