/*
 * Seven states, declared from creation through opening and opened to the two closed states.
 */
package com.ralsadex.account.sdk;

/**
 * Life cycle of an AccountSession. The order matters: isClosed() and isCreatedOrOpening() compare
 * against CLOSED_LOGIN_FAILED and OPENING.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
