/*
 * Serializable access token that keeps the token string, expiry date, TokenSource, last refresh
 * date and an optional User in final fields. create fills null arguments with defaults, and
 * createEmpty builds a placeholder that is already expired. fromBundle reads a Bundle, and
 * toBundle and fillBundle write one, using the same fixed keys, with dates stored and read through
 * TokenCachingStrategy. isInvalid combines the empty-token, missing-user, empty-account-name and
 * expiry checks into a single answer.
 */
package com.ralsadex.account.sdkapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.TokenCachingStrategy;
import com.ralsadex.account.sdk.TokenSource;
import com.ralsadex.account.sdk.util.Validate;
import com.ralsadex.account.sdk.util.SdkJsonObject;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;

/**
 * Access token object.
 */
public final class Token implements Serializable {

    /**
     * serial version uid.
     */
    private static final long serialVersionUID = 1L;

    /**
     * the min date.
     */
    private static final Date MIN_DATE = new Date(Long.MIN_VALUE);

    /**
     * the max date.
     */
    private static final Date MAX_DATE = new Date(LongConstants.MAX_VALUE);

    /**
     * the default expire date.
     */
    private static final Date DEFAULT_EXPIRATION = MAX_DATE;

    /**
     * the default value of the last refresh.
     */
    private static final Date DEFAULT_LAST_REFRESH = new Date();

    /**
     * the default token source.
     */
    private static final TokenSource DEFAULT_SOURCE = TokenSource.TCL_APPLICATION_WEB;

    /**
     * the expired time of the token.
     */
    private static final Date EXPIRED_DATE = MIN_DATE;

    /**
     * the expired time of the token.
     */
    private final Date expires;

    /**
     * the session token.
     */
    private final String token;

    /**
     * the source of the token.
     */
    private final TokenSource source;

    /**
     * the last refresh data.
     */
    private final Date lastRefresh;

    /**
     * the user account.
     */
    private final User user;

    /**
     * constructor method.
     *
     * @param token       - the encrypt safe token.
     * @param expires     - the expire date.
     * @param source      - the token source.
     * @param lastRefresh - the last refresh data.
     * @param user        - the user account.
     */
    Token(String token, Date expires, TokenSource source, Date lastRefresh,
          User user) {
        // No defaults or checks are applied here; create and createEmpty supply them.
        this.expires = expires;
        this.token = token;
        this.source = source;
        this.lastRefresh = lastRefresh;
        this.user = user;
    }

    /**
     * method to get a token object from a bundle.
     *
     * @param bundle the bundle.
     * @return the token
     */
    public static Token fromBundle(Bundle bundle) {
        // check out the user info.
        User tmpUser = null;
        // The user is rebuilt from the JSON that fillBundle writes through User.toString. A
        // missing, empty or malformed string leaves the user null, which later makes isInvalid
        // return true.
        String userInfo = bundle.getString("com.ralsadex.TokenCachingStrategy.UserAccount");
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                tmpUser = User.fromJson(new SdkJsonObject(userInfo));
            } catch (JSONException e) {
                // do nothing.
            }
        }

        // A missing token key gives null, as Bundle.getString does for absent keys.
        String tmpToken = bundle.getString("com.ralsadex.TokenCachingStrategy.Token");
        Date expires = TokenCachingStrategy.getDate(bundle,
                "com.ralsadex.TokenCachingStrategy.ExpirationDate");

        Validate.notNull(bundle, "bundle");

        TokenSource tmpSource = null;
        String sourceKey = "com.ralsadex.TokenCachingStrategy.TokenSource";
        // A stored source always wins. Without one, a true IsSSO flag picks the native-application
        // source, and anything else gives WEB_VIEW. Example: a bundle with neither key gives
        // WEB_VIEW, since getBoolean defaults to false.
        if (bundle.containsKey(sourceKey)) {
            // A value of another type under this key makes the cast throw ClassCastException. A
            // stored null gives a null source.
            tmpSource = (TokenSource) bundle.getSerializable(sourceKey);
        } else if (bundle.getBoolean("com.ralsadex.TokenCachingStrategy.IsSSO")) {
            tmpSource = TokenSource.TCL_APPLICATION_NATIVE;
        } else {
            tmpSource = TokenSource.WEB_VIEW;
        }

        Date refreshDate = TokenCachingStrategy.getDate(bundle,
                "com.ralsadex.TokenCachingStrategy.LastRefreshDate");

        return new Token(tmpToken, expires, tmpSource, refreshDate, tmpUser);
    }

    /**
     * get a token object with all information.
     *
     * @param token       the session token.
     * @param user        the user account.
     * @param expires     the expires date.
     * @param lastRefresh the last refresh date.
     * @param source      the token source.
     * @return the created token.
     */
    public static Token create(String token, User user, Date expires,
                               Date lastRefresh, TokenSource source) {
        // Null arguments get defaults. No expiry means MAX_DATE, so the date never makes the token
        // invalid. No refresh date means DEFAULT_LAST_REFRESH, which holds the time the class was
        // loaded, not the current time. No source means DEFAULT_SOURCE. The token and user are
        // kept as given, even when null.
        Date tmpExpires = expires;
        if (expires == null) {
            tmpExpires = DEFAULT_EXPIRATION;
        }

        Date tmpLastRefresh = lastRefresh;
        if (lastRefresh == null) {
            tmpLastRefresh = DEFAULT_LAST_REFRESH;
        }

        TokenSource tmpSource = source;
        if (source == null) {
            tmpSource = DEFAULT_SOURCE;
        }

        return new Token(token, tmpExpires, tmpSource, tmpLastRefresh, user);
    }

    /**
     * get an empty token object.
     *
     * @return the created the empty token.
     */
    public static Token createEmpty() {
        // EXPIRED_DATE is the minimum Date, so both the empty token and the date check make
        // isInvalid true, and so does the null user.
        return new Token("", EXPIRED_DATE, TokenSource.NONE, DEFAULT_LAST_REFRESH,
                null);
    }

    /**
     * get the expire date.
     *
     * @return this.expires -
     */
    public final Date getExpires() {
        return this.expires;
    }

    /**
     * Internal method to fill a passed in bundle with values from this token.
     *
     * @param bundle bundle to fill.
     * @return bundle filled with values from this token (for convenience).
     */
    final Bundle fillBundle(Bundle bundle) {
        // A null argument gets a fresh Bundle. A given bundle is filled in place and also
        // returned, and its other keys are kept.
        Bundle tmp = bundle;
        if (bundle == null) {
            tmp = new Bundle();
        }

        tmp.putString("com.ralsadex.TokenCachingStrategy.Token", this.token);
        TokenCachingStrategy.putDate(tmp, "com.ralsadex.TokenCachingStrategy.ExpirationDate",
                this.expires);
        tmp.putSerializable("com.ralsadex.TokenCachingStrategy.TokenSource", this.source);
        TokenCachingStrategy.putDate(tmp, "com.ralsadex.TokenCachingStrategy.LastRefreshDate",
                this.lastRefresh);

        // A null user writes no UserAccount key, so a reused bundle keeps any older user string
        // stored there.
        if (this.user != null) {
            tmp.putString("com.ralsadex.TokenCachingStrategy.UserAccount", this.user.toString());
        }

        return tmp;
    }

    /**
     * get the token source.
     *
     * @return this token source -
     */
    public final TokenSource getSource() {
        return this.source;
    }

    /**
     * method to get access token.
     *
     * @return this.token
     */
    public final String getToken() {
        return this.token;
    }

    /**
     * get the last refresh date.
     *
     * @return this.lastRefresh
     */
    public final Date getLastRefresh() {
        return this.lastRefresh;
    }

    /**
     * Gets user info which got a token via authorization.
     *
     * @return the user account info
     */
    public final User getUser() {
        return this.user;
    }

    /**
     * method converts this token to a bundle. This is intended primarily for saving state.
     *
     * @return a bundle with this object's state.
     */
    public final Bundle toBundle() {
        // This always returns a new Bundle, because fillBundle receives null.
        return fillBundle(null);
    }

    /**
     * is the token empty, without a user account or expired.
     *
     * @return true if invalid.
     */
    public final boolean isInvalid() {
        // Any single condition makes the token invalid. Example: a token with text, a user whose
        // accountName is non-empty and an expires of MAX_DATE is valid. With expires one second in
        // the past, new Date().after(expires) is true and the token is invalid. An expires equal
        // to the current instant still counts as valid.
        return TextUtils.isEmpty(this.token) || this.user == null || TextUtils.isEmpty(this.user.accountName) || new Date().after(this.expires);
    }
}
