/*
 * Returns the MD5 of the text's UTF-8 bytes as 32 lowercase hex characters, or null if hashing
 * fails.
 */
package com.zalvilor.android.adsdk.ads.mediator.util;

import java.security.MessageDigest;

/**
 * MD5 hex digest of an ad's title, so the same ad can be told apart from others.
 */
public class DigestEncoder {
    public static String digest(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The 0xff mask gives the unsigned value, e.g. byte -1 becomes 255 and prints as
                // ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null text also ends here, since getBytes throws inside the try.
            return null;
        }
    }

    public static String encode(String text) {
        return digest(text);
    }
}
