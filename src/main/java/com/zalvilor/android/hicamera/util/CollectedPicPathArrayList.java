/*
 * An ArrayList whose toString is a JSON array built from its elements rather than ArrayList's
 * bracketed list.
 */
package com.zalvilor.android.hicamera.util;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * toString gives a JSON array, as PrefsUtils.getStringList reads it back.
 */
public class CollectedPicPathArrayList<E> extends ArrayList<E> {

    @Override
    public String toString() {
        return new JSONArray(this).toString();
    }
}
