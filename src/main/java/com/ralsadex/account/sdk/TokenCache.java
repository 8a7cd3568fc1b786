/*
 * Persists a token bundle in private shared preferences. save wipes the file and writes each entry
 * by its type, and load turns the stored values back into a bundle, or null when nothing is
 * stored.
 */
package com.ralsadex.account.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

/**
 * Keeps the token bundle in the app's shared preferences.
 */
public final class TokenCache extends TokenCachingStrategy {

    private static final String PREFS_NAME = "com.ralsadex.account.sdk.TokenCache";

    private static final String SOURCE_KEY = "com.ralsadex.TokenCachingStrategy.TokenSource";

    private final SharedPreferences prefs;

    public TokenCache(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Bundle load() {
        Map<String, ?> all = prefs.getAll();
        if (all.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object value = entry.getValue();
            if (SOURCE_KEY.equals(entry.getKey())) {
                // The token source is kept as its constant name and rebuilt with valueOf, which
                // throws for a name no longer in TokenSource.
                bundle.putSerializable(SOURCE_KEY, TokenSource.valueOf((String) value));
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                // Types other than long and boolean come back as strings: an int 5 saved under
                // some key loads as the string 5.
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }

    @Override
    public void save(Bundle bundle) {
        // Clearing first means keys missing from the new bundle do not survive from an earlier
        // save.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof TokenSource) {
                editor.putString(key, ((TokenSource) value).name());
            } else if (value != null) {
                editor.putString(key, value.toString());
            }
        }
        editor.commit();
    }

    @Override
    public void clear() {
        prefs.edit().clear().commit();
    }
}
