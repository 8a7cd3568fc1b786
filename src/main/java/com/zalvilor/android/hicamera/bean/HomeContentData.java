/*
 * The kept server payload. plays starts as an empty list, so a response without plays still gives
 * an empty loop.
 */
package com.zalvilor.android.hicamera.bean;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * The home plays; their image and material paths are relative to the two prefixes.
 */
@Keep
public class HomeContentData {
    public String imagePrefix;
    public String zipPrefix;
    public List<HomeContent> plays = new ArrayList<>();
}
