package com.zalvilor.android.cameralib;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Reads a photo's EXIF fields; "modified_time" is the date and time the file was written. */
public class ExifReader {

    public static Map<String, String> readExif(String path) {
        Map<String, String> map = new HashMap<>();
        try {
            ExifInterface exif = new ExifInterface(path);
            map.put("modified_time", exif.getAttribute(ExifInterface.TAG_DATETIME));
            map.put("width", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
            map.put("height", exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
}
