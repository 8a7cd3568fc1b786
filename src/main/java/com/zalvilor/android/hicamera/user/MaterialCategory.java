/*
 * String keys for material categories: a recent group and four themed groups.
 */
package com.zalvilor.android.hicamera.user;

public class MaterialCategory {

    public static final String RECENT = "recent";
    public static final String ANIMAL = "animal";
    public static final String EYE = "eye";
    public static final String ICE = "ice";
    public static final String SUMMER = "summer";
}
