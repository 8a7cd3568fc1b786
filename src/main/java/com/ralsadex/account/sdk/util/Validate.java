/*
 * Null check throwing NullPointerException with the argument name, e.g. "Argument 'uri' cannot be
 * null".
 */
package com.ralsadex.account.sdk.util;

/**
 * Argument checks.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
