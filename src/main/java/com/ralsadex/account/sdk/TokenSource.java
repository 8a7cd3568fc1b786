/*
 * TokenCache saves these by name, so renaming one breaks restoring saved tokens.
 */
package com.ralsadex.account.sdk;

/**
 * Where a token came from.
 */
public enum TokenSource {
    NONE,
    TCL_APPLICATION_NATIVE,
    TCL_APPLICATION_WEB,
    WEB_VIEW
}
