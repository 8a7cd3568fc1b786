package com.ralsadex.account.sdkapi;

/**
 * listener for login state.
 *
 */
public interface LoginStateListener {

    /**
     * login start.
     */
    void onLoginStart();

    /**
     * login end.
     */
    void onLoginEnd();

}
