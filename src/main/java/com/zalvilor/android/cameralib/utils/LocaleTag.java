/*
 * Builds a language_country tag such as "en_US" from AppInfoUtils' language and country. A null
 * language, or one with any character outside 0x20–0x7E, becomes "", which gives "_US". A blank
 * country is replaced by the default locale's country.
 */
package com.zalvilor.android.cameralib.utils;

import com.zalvilor.android.cameralib.app.BaseApplication;

import java.util.Locale;

public class LocaleTag {

    public static String getLocaleTag() {
        // language
        String language = AppInfoUtils.getLanguage(BaseApplication.getContext());
        language = filterPrintable(language);

        // country
        String country = AppInfoUtils.getCountry(BaseApplication.getContext());
        if (country == null || country.trim().length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        return language + "_" + country;
    }

    private static String filterPrintable(String str) {

        if (str != null) {
            for (int i = 0, n = str.length(); i < n; i++) {
                char c = str.charAt(i);
                if (c <= 0x1F || c >= 0x7F) {
                    return "";
                }
            }
            return str;
        } else {
            return "";
        }
    }
}
