/*
 * Describes one gallery item by its file path, with optional folder, time and date fields, several
 * flags and an attached native ad. Instances are Serializable and compare equal whenever their
 * paths match ignoring case.
 */
package com.zalvilor.android.gallery;

import com.zalvilor.android.adsdk.ads.HKNativeAd;

import java.io.Serializable;
import java.util.Calendar;

public class PhotoInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    public String path;
    public String folderName;
    public long timestamp;
    public int year;
    public int month;
    public int day;

    public boolean isCollected;

    public boolean isVideo;

    public boolean isGif;

    public boolean isHidden=false;

    public boolean isLocked;
    public HKNativeAd nativeAd;
    public boolean repositioned;
    public boolean replaced;

    public PhotoInfo(String path) {
        this.path = path;
    }

    public PhotoInfo(String path, String folderName, long timestamp) {
        this.path = path;
        this.folderName = folderName;
        this.timestamp = timestamp;
        Calendar cal = Calendar.getInstance();
        // The timestamp is taken as seconds and multiplied by 1000 for Calendar. Month is shifted
        // from Calendar's 0-based value, so January becomes 1. The date fields follow the device's
        // default time zone.
        cal.setTimeInMillis(timestamp * 1000);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PhotoInfo) {
            PhotoInfo photoInfo = (PhotoInfo) o;
            return path.equalsIgnoreCase(photoInfo.path);
        }
        return false;
    }

}
