/*
 * Plain data holder for one material tab, with no logic of its own.
 */
package com.zalvilor.android.hicamera.camera.mask.data.model;

import android.support.annotation.Keep;

/**
 * One material tab. category 0 = chartlet, 1 = frame; clickIcon and unClickIcon are icon URLs.
 */
@Keep
public class Type {
    public int category;
    public int id;
    public String name;
    public String clickIcon;
    public String unClickIcon;
    public long updateTime;
}
