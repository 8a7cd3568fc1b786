package com.ralsadex.account.sdkapi;

/**
 * authorization listener for web request.
 *
 */
public interface WebAuthListener {

    /**
     * problem occurs in the processing of authorization.
     *
     * @param errorCode  the error code
     * @param errMessage error message
     * @param errUrl     url to handle the error
     */
    void onError(int errorCode, String errMessage, String errUrl);

    /**
     * get the authorization url.
     *
     * @param authUrl url which returns the authorization information from servers.
     */
    void onOAuthUrl(String authUrl);

    /**
     * the authorization is cancelled.
     */
    void onCancel();
}
