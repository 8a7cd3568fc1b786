/*
 * Mutable settings a caller fills before starting authorization: the authorization type, client
 * id, timeout, retry count, dialog flag, scope and a caller-chosen state string. The one-argument
 * type constructor and the two-argument constructor reject EMAIL_PHONE_ONLY_AUTH and
 * ACTIVATE_AUTH. Every other value is stored exactly as given, with no range or null checks. The
 * defaults are AUTH, a timeout of LongConstants.MAX_VALUE, a retry count of 0, no dialog, and a
 * null scope, state and client id.
 */
package com.ralsadex.account.sdkapi;

/**
 * Class for authorization request.
 *
 */
public class AuthRequest {

    /**
     * the application client id.
     */
    private String clientId;

    /**
     * the authorization type.
     */
    private SessionAuthorizationType authType = SessionAuthorizationType.AUTH;

    /**
     * the max value of long type.
     */
    private long timeout = LongConstants.MAX_VALUE;

    /**
     * whether a dialog should be shown while authorizing.
     */
    private boolean showDialog;

    /**
     * during session request timeout, which would trigger a new request automatically and the number of auto retried
     * times is indicated.
     */
    private int retryCount = 0;

    /**
     * the scope.
     */
    private String scope = null;

    /**
     * the temporary state info.
     */
    private String state;

    /**
     * the authorization request with client id and authorize type.
     *
     * @param authType the authorization type.
     */
    public AuthRequest(SessionAuthorizationType authType) {
        // The check runs before any field is set, so a rejected type throws
        // IllegalArgumentException and no object is created. A null authType passes because equals
        // is called on the constant, and null is then stored.
        if (SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH.equals(authType) || SessionAuthorizationType.ACTIVATE_AUTH.equals(authType)) {
            throw new IllegalArgumentException("not support the authorization type " + authType);
        }
        this.authType = authType;
    }

    /**
     * the authorization request with client id and authorize type.
     *
     * @param authType the authorization type.
     * @param clientId the application client id.
     */
    @Deprecated
    public AuthRequest(SessionAuthorizationType authType, String clientId) {
        // Same type check as the one-argument constructor. clientId is stored without any check
        // and may be null.
        if (SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH.equals(authType) || SessionAuthorizationType.ACTIVATE_AUTH.equals(authType)) {
            throw new IllegalArgumentException("not support the authorization type " + authType);
        }
        this.authType = authType;
        this.clientId = clientId;
    }

    /**
     * constructor method.
     *
     * @param clientId the application client id.
     */
    @Deprecated
    public AuthRequest(String clientId) {
        // This constructor does no type check and keeps the default AUTH type.
        this.clientId = clientId;
    }

    /**
     * get the application client id.
     *
     * @return this.clientId
     */
    public String getClientId() {
        return this.clientId;
    }

    /**
     * set the authorization type.
     *
     * @param authType the authorization type.
     */
    public void setAuthType(SessionAuthorizationType authType) {
        // Unlike the constructors, this setter stores any type, including null and the two types
        // the constructors reject.
        this.authType = authType;
    }

    /**
     * set the application client id.
     *
     * @param clientId the application client id.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * set the dialog's visibility while authorization.
     *
     * @param showDialog - whether a dialog should be shown while authorizing.
     */
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * set the retry count of the sdk. The default value 0 means that it will not auto retry the request if occurs an
     * exception.
     *
     * @param count the retry count while timeout.
     */
    public void setRetryCount(int count) {
        // Any int is stored, including negative values; the default is 0.
        this.retryCount = count;
    }

    /**
     * set the timeout of authorization. Default value is the max value of Long.
     *
     * @param timeout the timeout value for request.
     */
    public void setTimeout(long timeout) {
        // The value is stored without checks, so zero or negative timeouts are kept as given.
        this.timeout = timeout;
    }

    /**
     * get auth type.
     *
     * @return this.authType -
     */
    public SessionAuthorizationType getAuthType() {
        return this.authType;
    }

    /**
     * set the scope for more partner information to fetch.
     *
     * @param scope the scope for more partner information to fetch.
     */
    public void setScope(String scope) {
        // Null is allowed and is the scope's default.
        this.scope = scope;
    }

    /**
     * get timeout.
     *
     * @return this.timeout -
     */
    public long getTimeout() {
        return this.timeout;
    }

    /**
     * set the state.
     *
     * @param state the user defined string.
     */
    public void setState(String state) {
        // Null is allowed and is the state's default.
        this.state = state;
    }

    /**
     * get show dialog.
     *
     * @return this.showDialog -
     */
    public boolean isShowDialog() {
        return this.showDialog;
    }

    /**
     * get retry count.
     *
     * @return this.retryCount -
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * get scope.
     *
     * @return this.scope -
     */
    public String getScope() {
        return this.scope;
    }

    /**
     * get state.
     *
     * @return this.state -
     */
    public String getState() {
        return this.state;
    }
}
