/*
 * Subclasses supply storage for the token bundle through load, save and clear; the static helpers
 * convert dates for it.
 */
package com.ralsadex.account.sdk;

import android.os.Bundle;

import java.util.Date;

/**
 * Where a session keeps its token bundle between runs. Dates are stored as long millis.
 */
public abstract class TokenCachingStrategy {

    /**
     * @return the saved token bundle, or null when nothing is saved
     */
    public abstract Bundle load();

    public abstract void save(Bundle bundle);

    public abstract void clear();

    /**
     * A missing date reads as the earliest date, so a token without one counts as expired.
     */
    public static Date getDate(Bundle bundle, String key) {
        // For example, a bundle without the key gives new Date(Long.MIN_VALUE), far earlier than
        // any real expiry.
        return new Date(bundle.getLong(key, Long.MIN_VALUE));
    }

    public static void putDate(Bundle bundle, String key, Date date) {
        bundle.putLong(key, date.getTime());
    }
}
