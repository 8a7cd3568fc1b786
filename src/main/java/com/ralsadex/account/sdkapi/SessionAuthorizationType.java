/*
 * Eight authorization kinds; the constant names are the values sent, so renaming one changes what
 * the screens receive.
 */
package com.ralsadex.account.sdkapi;

/**
 * Kind of authorization asked for; the name is sent to the login screens as AUTH_TYPE.
 */
public enum SessionAuthorizationType {
    AUTH,
    AUTH_CODE,
    NO_UI_AUTH,
    NO_UI_EMAIL_ONLY_AUTH,
    NO_UI_PHONE_ONLY_AUTH,
    NO_UI_ACTIVATE_AUTH,
    EMAIL_PHONE_ONLY_AUTH,
    ACTIVATE_AUTH
}
