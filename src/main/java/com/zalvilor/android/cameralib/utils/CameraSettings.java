package com.zalvilor.android.cameralib.utils;

/** Camera settings shared with the video screens. */
public class CameraSettings {
    /** Preview ratio: "1/1", "4/3" or "16/9". */
    public static String aspectRatio = "4/3";
}
