/*
 * Region flag lookup; getFlag always returns the fixed string "N".
 */
package com.zalvilor.android.hicamera.user;

public class RegionFlag {

    public static String getFlag() {
        return "N";

    }
}
