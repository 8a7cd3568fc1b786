/*
 * JSON shape of the update answer. @Keep holds the field names so the JSON keys keep matching
 * them.
 */
package com.zalvilor.android.hicamera.setting.update;

import android.support.annotation.Keep;

/**
 * Answer of the update query: code "0", and data only when a newer version is served.
 */
@Keep
public class UpdateResponseBean {
    /**
     * Only "0" is accepted by UpdateMgmt; any other value is treated as no answer.
     */
    public String code;
    public Data data;

    @Keep
    public static class Data {
        /** Release notes; line breaks come as a literal backslash and n. */
        public String description;
        public String downloadUrl;
        public String version;
    }
}
