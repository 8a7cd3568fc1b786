/*
 * Reads a fixed set of EXIF attributes of one image file into a string map under the app's own key
 * names. readExif opens the file once and copies each tag in turn.
 */
package com.zalvilor.android.cameralib;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Reads a photo's EXIF fields; "modified_time" is the date and time the file was written. */
public class ExifReader {

    /**
     * The map is never null: when the file can't be opened or parsed, the IOException is printed
     * and the map stays empty. A tag the file lacks is stored as a null value under its key.
     */
    public static Map<String, String> readExif(String path) {
        Map<String, String> map = new HashMap<>();
        try {
            ExifInterface exif = new ExifInterface(path);
            // Takes the EXIF DateTime tag text unparsed; no file system time is read.
            map.put("modified_time", exif.getAttribute(ExifInterface.TAG_DATETIME));
            map.put("width", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
            map.put("height", exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
            // No location reads as "0.0".
            float[] latLong = new float[2];
            // getLatLong leaves the array untouched when there is no GPS data, so a real 0,0
            // position reads the same as none.
            exif.getLatLong(latLong);
            map.put("location_latitude", String.valueOf(latLong[0]));
            map.put("location_longitude", String.valueOf(latLong[1]));
            map.put("maker", exif.getAttribute(ExifInterface.TAG_MAKE));
            map.put("model", exif.getAttribute(ExifInterface.TAG_MODEL));
            map.put("flash", exif.getAttribute(ExifInterface.TAG_FLASH));
            map.put("focal_length", exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            map.put("white_balance", exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
            map.put("aperture", exif.getAttribute(ExifInterface.TAG_F_NUMBER));
            map.put("exposure_time", exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            map.put("iso", exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
}
