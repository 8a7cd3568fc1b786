package com.ralsadex.account.sdkapi;

/**
 * authorization listener.
 *
 */
public interface AuthListener {

    /**
     * problem occurs in the processing of authorization.
     *
     * @param errCode - the error code
     */
    void onError(int errCode);

    /**
     * get the authorization url.
     *
     * @param authUrl url which returns the authorization information from servers.
     */
    void onOAuth(String authUrl);

    /**
     * when process success, callback the client.
     *
     * @param session - the session
     */
    void onSuccess(Token session);
}
