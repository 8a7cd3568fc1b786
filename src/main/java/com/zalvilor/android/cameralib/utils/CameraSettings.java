package com.zalvilor.android.cameralib.utils;

/** Camera settings shared with the video screens. */
public class CameraSettings {
    /** Preview ratio of the video screens, "1/1" or "4/3". */
    public static String aspectRatio = "4/3";
}
