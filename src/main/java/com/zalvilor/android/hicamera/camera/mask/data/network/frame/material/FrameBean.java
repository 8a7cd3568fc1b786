/*
 * Response body of frame material lists. Unlike ChartletBean it has no zip prefix, and its
 * materials arrive under the borders key.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.frame.material;

import android.support.annotation.Keep;

import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

import java.util.ArrayList;

/**
 * Frame list; iconUrl and url are relative to imagePrefix.
 */
@Keep
public class FrameBean {
    public Data data;

    @Keep
    public static class Data {
        public String imagePrefix;
        public ArrayList<Material> borders;
    }
}
