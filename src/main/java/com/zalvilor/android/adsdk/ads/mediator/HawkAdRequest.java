/*
 * Targeting data read by adapters. No setters are shown here, so every field keeps its default:
 * null objects and false flags.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.location.Location;

import java.util.Date;

/**
 * Targeting of an ad request; a new request targets nothing.
 */
public class HawkAdRequest {
    /** Ordinals follow AdMob's gender ints: 0 unknown, 1 male, 2 female. */
    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    private Location location;
    private String requestAgent;
    private Date birthday;
    /**
     * Null on a new request, not UNKNOWN, so readers must handle both.
     */
    private Gender gender;
    private boolean designedForFamilies;
    private String contentUrl;
    /**
     * Stays false by default, so adapters are given a request that is not marked as a test.
     */
    private boolean testing;

    public Location getLocation() {
        return location;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public boolean isDesignedForFamilies() {
        return designedForFamilies;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public boolean isTesting() {
        return testing;
    }
}
