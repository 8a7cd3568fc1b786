/*
 * Manages one sign-in session. The constructor loads a cached token. open() then tries a silent
 * platform-service path, a platform entry activity or a web activity, and the result comes back
 * through onActivityResult or the completeAuth* methods, which change the SessionState and notify
 * the registered AuthListeners. stateLock guards state and pendingRequest, the listener list is
 * guarded by its own monitor, and LOCK guards the process-wide active session. A caller builds an
 * AuthRequest from an Activity, calls open(), and must pass the activity result to
 * onActivityResult to finish the flow. saveSession and restoreSession carry the app id, state and
 * pending request across activity recreation as JSON in a Bundle.
 */
package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.activity.WebActivity;
import com.ralsadex.account.sdk.util.ClientUtils;
import com.ralsadex.account.sdk.util.MaskArrayParser;
import com.ralsadex.account.sdk.util.Validate;
import com.ralsadex.account.sdkapi.AccountSdk;
import com.ralsadex.account.sdkapi.AuthListener;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountSession {

    public static final int DEFAULT_REQUEST_CODE = 57005;
    /**
     * Request code for every AUTH_CODE web launch, whatever the request's own code.
     * onActivityResult accepts it even when it differs from pendingRequest.requestCode and sends
     * it to the authorization-code branch.
     */
    public static final int AUTH_CODE_REQUEST_CODE = 57002;
    private static final String TAG = "AccountSession";
    private static final String SAVE_SESSION_KEY = "com.ralsadex.account.sdk.Session.saveSessionKey";
    private static final String APPLICATION_ID_KEY = "application_id";
    private static final String STATE_KEY = "state";
    private static final String AUTHORIZATION_REQUEST_KEY = "authorization_request";
    /**
     * Process-wide application context, set once by initAppContext and read by the launch helpers
     * and the static cache helpers. It is volatile so reads outside the class lock see the write.
     */
    private static volatile Context appContext;
    /**
     * The registered active session, read and replaced only while holding LOCK.
     */
    private static AccountSession sActiveSession;
    private static final Object LOCK = new Object();
    /**
     * AuthListener instances in a raw list. Every add, remove and notify loop synchronizes on the
     * list itself.
     */
    public final List listeners;
    public final Object stateLock;
    public PlatformServiceConnection platformConnection;
    /**
     * Non-null while an authorization is in flight. open() refuses a different request while it is
     * set, and onActivityResult ignores every result while it is null.
     */
    public AuthRequest pendingRequest;
    /**
     * True only while this session is the registered active session. close() uses it to deregister
     * itself.
     */
    public boolean isActiveSession;
    String appId;
    public Token token;
    private String redirectUri;
    private TokenCachingStrategy tokenCachingStrategy;
    public SessionState state;
    /**
     * Last authorization code received; notifyOAuth hands it to the listeners.
     */
    private String oauthCode;

    /**
     * Used by deserializeSession, which then overwrites appId, state and pendingRequest from the
     * saved JSON.
     */
    private AccountSession(Context context) {
        this(context, (String) null, (TokenCachingStrategy) null, true);
    }

    AccountSession(Context context, String appId, TokenCachingStrategy cachingStrategy) {
        this(context, appId, cachingStrategy, true);
    }

    /**
     * A null appId falls back to AccountSdk.appId and a null strategy to a TokenCache on the given
     * context. The session starts in CREATED, or in CREATED_TOKEN_LOADED when the cache holds a
     * usable token.
     */
    private AccountSession(Context context, String appId, TokenCachingStrategy cachingStrategy, boolean unused) {
        this.stateLock = new Object();
        if (appId == null) {
            appId = AccountSdk.appId;
        }

        // Must run before the end of this constructor, because platformConnection is built from
        // appContext.
        initAppContext(context);

        if (cachingStrategy == null) {
            cachingStrategy = new TokenCache(context);
        }


        this.redirectUri = AccountSdk.redirectUri;

        this.appId = appId;
        this.tokenCachingStrategy = cachingStrategy;
        this.state = SessionState.CREATED;

        this.listeners = new ArrayList();
        // A cached bundle counts only when the token string is non-empty and the stored expiration
        // millis is non-zero. Any other bundle leaves an empty token.
        Bundle cached = cachingStrategy.load();
        boolean hasCachedToken = false;
        if (cached != null) {
            String cachedToken = cached.getString("com.ralsadex.TokenCachingStrategy.Token");
            if (cachedToken != null && cachedToken.length() != 0 && cached.getLong("com.ralsadex.TokenCachingStrategy.ExpirationDate", 0L) != 0L) {
                hasCachedToken = true;
            }
        }

        if (hasCachedToken) {
            Date expirationDate = TokenCachingStrategy.getDate(cached, "com.ralsadex.TokenCachingStrategy.ExpirationDate");
            Date now = new Date();
            // An expiration exactly equal to now is still accepted, since only before(now) rejects
            // it. An expired entry is wiped from the cache so later sessions do not load it again.
            if (expirationDate != null && !expirationDate.before(now)) {
                this.token = Token.fromBundle(cached);
                this.state = SessionState.CREATED_TOKEN_LOADED;
            } else {
                cachingStrategy.clear();
                this.token = Token.createEmpty();
            }
        } else {
            this.token = Token.createEmpty();
        }

        this.platformConnection = new PlatformServiceConnection(appContext, this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Builds the same launch intent that tryWebAuth builds, without resolving or starting it.
     */
    private Intent createWebIntent(AuthRequest request, Context context) {
        Intent intent = new Intent();
        // Without the client app, the intent names this app's bundled WebActivity explicitly. With
        // the client app, it uses an implicit action.
        if (!ClientUtils.isClientInstalled(context)) {
            intent.setClass(context, WebActivity.class);
        } else {
            intent.setAction("com.ralsadex.account.sdk.intent.web");
        }

        intent.putExtra("APP_ID", appId);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("AUTH_TYPE", request.authType.toString());
        // Only AUTH_CODE requests carry WEB_ACTION 5 and the configured redirect URI.
        if (request.authType == SessionAuthorizationType.AUTH_CODE) {
            intent.putExtra("WEB_ACTION", 5);
            intent.putExtra("REDIRECT_URI", redirectUri);
        }
        intent.putExtra("showWhichThirdLogin", request.showThirdLogin);
        intent.putExtra("H5TITLE_HEIGHT",request.titleHeight);
        intent.putExtra("H5TITLE_COLOR",request.titleColor);
        intent.putExtra("ACCOUNT_DES",request.accountDescription);
        return intent;
    }

    /**
     * Returns null when savedState is null, when its JSON cannot be parsed, or when it holds no
     * authorization request. The listener is offered both to the rebuilt request and to the
     * session, and addListener skips it if it is already registered.
     */
    public static final AccountSession restoreSession(Context context, TokenCachingStrategy cachingStrategy, AuthListener listener, Bundle savedState) {
        AccountSession session;
        if (savedState == null) {
            session = null;
        } else {
            String savedJson = savedState.getString(SAVE_SESSION_KEY);
            session = deserializeSession(context, savedJson, listener);
            if (session != null) {
                initAppContext(context);
                // The given strategy, or a fresh TokenCache on the given context when none is
                // passed, replaces whatever strategy the constructor picked.
                session.tokenCachingStrategy = cachingStrategy != null ? cachingStrategy : new TokenCache(context);
                if (listener != null) {
                    session.addListener(listener);
                }
            }
        }
        return session;
    }

    /**
     * Any failure, such as null or malformed JSON, a missing key or an unknown state name, is
     * logged and gives null. Because toJsonString omits authorization_request when nothing is
     * pending, a session saved while idle restores as null.
     */
    private static AccountSession deserializeSession(Context context, String json, AuthListener listener) {
        AccountSession candidate = new AccountSession(context);
        AccountSession result = null;

        try {
            JSONObject sessionJSON = new JSONObject(json);
            candidate.appId = sessionJSON.getString(APPLICATION_ID_KEY);
            candidate.state = SessionState.valueOf(sessionJSON.getString(STATE_KEY));
            AuthRequest request = AuthRequest.fromJson(context, sessionJSON.getString(AUTHORIZATION_REQUEST_KEY), listener);
            if (request != null) {
                candidate.pendingRequest = request;
                result = candidate;
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }

        return result;
    }

    /**
     * Needs an Activity, either directly or as the immediate base of a ContextWrapper. Only one
     * level of wrapping is unwrapped, so a deeper chain throws IllegalStateException. An empty
     * appId or a null listener leaves the request's own defaults.
     */
    public static AuthRequest createAuthorizationRequest(Context context, SessionAuthorizationType authorizationType, String appId, AuthListener listener) {
        AuthRequest request = null;
        if (context instanceof Activity) {
            request = new AuthRequest((Activity) context);
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                request = new AuthRequest((Activity) baseContext);
            }
        }

        if (request == null) {
            throw new IllegalStateException("not invoked in an activity context");
        } else {
            if (!TextUtils.isEmpty(appId)) {
                request.appId = appId;
            }

            request.authType = authorizationType;
            if (listener != null) {
                request.authorizationListener = listener;
            }

            return request;
        }
    }

    /**
     * Keeps the application context of the first non-null context, or that context itself when
     * getApplicationContext() returns null. Later calls never replace it, and the class lock stops
     * two first calls from racing.
     */
    public static synchronized void initAppContext(Context context) {
        if (context != null) {
            if (appContext == null) {
                Context applicationContext = context.getApplicationContext();
                context = applicationContext != null ? applicationContext : context;
                appContext = context;
            }
        }
    }

    private static void onStateChanged(SessionState oldState, SessionState newState, int errcode) {
    }

    private void cacheToken(Token token) {
        if (token != null && tokenCachingStrategy != null) {
            tokenCachingStrategy.save(token.toBundle());
        }
    }

    /**
     * An invalid token is dropped and reported as errcode 2. Only OPENING and the opened states
     * act on the outcome. For example, open() on CREATED_TOKEN_LOADED sets OPENED and then calls
     * this with a null token and errcode 0: the state stays OPENED, and listeners get onSuccess
     * with the token loaded from the cache.
     */
    void completeAuthWithToken(Token token, int errcode) {
        if (token != null) {
            if (token.isInvalid()) {
                errcode = 2;
                token = null;
            }
        }
        logAuthorizationComplete(errcode);
        // Read before the lock so that this attempt's listener can be removed once notification is
        // done, which makes it a one-shot listener.
        AuthRequest request = pendingRequest;
        synchronized (stateLock) {
            switch (state) {
                case CREATED:
                case CREATED_TOKEN_LOADED:
                case CLOSED:
                case CLOSED_LOGIN_FAILED:
                    Logger.log(TAG, "Unexpected call to finishAuthOrReauth in state " + state);
                    pendingRequest = null;
                    break;
                case OPENING:
                    // A new token is stored and saved to the cache before the state change. A null
                    // token with errcode 0 leaves the state unchanged but still reports success.
                    if (token != null) {
                        this.token = token;
                        cacheToken(token);
                        state = SessionState.OPENED;
                    } else if (errcode != 0) {
                        state = SessionState.CLOSED_LOGIN_FAILED;
                    }

                    pendingRequest = null;
                    if (errcode == 0) {
                        notifySuccess();
                    } else {
                        notifyError(errcode);
                    }
                    break;
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    if (token != null) {
                        this.token = token;
                        cacheToken(token);
                        state = SessionState.OPENED_TOKEN_UPDATED;
                    } else if (errcode != 0) {
                        state = SessionState.CLOSED_LOGIN_FAILED;
                    }

                    pendingRequest = null;
                    if (errcode == 0) {
                        notifySuccess();
                    } else {
                        notifyError(errcode);
                    }
            }
        }

        if (request != null && request.authorizationListener != null) {
            removeListener(request.authorizationListener);
        }

    }

    /**
     * The code-based counterpart of completeAuthWithToken. An empty code forces errcode -1, and
     * only OPENING changes anything: it moves to OPENED with onOAuth, or to CLOSED_LOGIN_FAILED
     * with onError.
     */
    private void completeAuthWithCode(String code, int errcode) {
        if (TextUtils.isEmpty(code)) {
            errcode = -1;
        }

        logAuthorizationComplete(errcode);
        AuthRequest request = pendingRequest;
        synchronized (stateLock) {
            switch (state) {
                case CREATED:
                case CREATED_TOKEN_LOADED:
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                case CLOSED:
                case CLOSED_LOGIN_FAILED:
                    Logger.log(TAG, "Unexpected call to finishAuthOrReauth in state " + state);
                    pendingRequest = null;
                    break;
                case OPENING:
                    if (!TextUtils.isEmpty(code)) {
                        oauthCode = code;
                        state = SessionState.OPENED;
                    } else if (errcode != 0) {
                        state = SessionState.CLOSED_LOGIN_FAILED;
                    }

                    pendingRequest = null;
                    if (errcode == 0) {
                        notifyOAuth();
                    } else {
                        notifyError(errcode);
                    }
                    break;
            }
        }

        if (request != null && request.authorizationListener != null) {
            removeListener(request.authorizationListener);
        }

    }

    /**
     * Launches the platform entry activity by action name, using the request's own code. Returns
     * true only when the intent resolves and the start does not throw ActivityNotFoundException,
     * so authorize can fall back to the web flow.
     */
    private boolean tryPlatformEntry(AuthRequest request, String platformActivityName) {
        Context context = appContext;
        Intent intent = new Intent(platformActivityName);
        intent.putExtra("APP_ID", appId);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("AUTH_TYPE", request.authType.toString());
        intent.putExtra("showWhichThirdLogin", request.showThirdLogin);
        intent.putExtra("ACCOUNT_DES",request.accountDescription);
        if (MaskArrayParser.canResolveIntent(context, intent)) {
            try {
                request.activityLauncher.startActivityForResult(intent, request.requestCode);
                return true;
            } catch (ActivityNotFoundException activityNotFoundException) {
            }
        }
        return false;
    }

    public static final AccountSession getActiveSession() {
        synchronized (LOCK) {
            return sActiveSession;
        }
    }

    /**
     * Asks the account provider for getUserInfo through ContentResolver.call, choosing the
     * provider by whether the account service package is installed. Returns null for a null
     * context, an empty result, a null token, or any exception.
     */
    public static User getCurrentUser(Context context) {
        try {
            Bundle userInfo = null;
            if (context != null) {
                if (MaskArrayParser.isPackageInstalled(context, "com.ralsadex.sso.accountservice")) {
                    userInfo = context.getContentResolver().call(Uri.parse("content://com.ralsadex.sso.accountservice.PlatformProvider"), "getUserInfo", null, null);
                } else {
                    userInfo = context.getContentResolver().call(Uri.parse("content://com.ralsadex.account.provider.PlatformProvider"), "getUserInfo", null, null);
                }
            }
            if (userInfo != null) {
                Token userToken = Token.fromBundle(userInfo);
                if (userToken != null) {
                    return userToken.getUser();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static void logAuthorizationComplete(int errorcode) {
        Logger.debug(TAG, "logAuthorizationComplete err = %d", errorcode);
    }

    /**
     * AUTH_CODE goes straight to the web flow, and other types try a platform entry unless
     * noPlatform is set. When nothing started, the web flow is tried once more, which means a
     * second try for AUTH_CODE. If that also fails, a session that is not already closed becomes
     * CLOSED_LOGIN_FAILED and listeners get error 1.
     */
    private void authorize(AuthRequest request) {
        boolean started = false;
        // Overwrites any appId set by createAuthorizationRequest with the session's own.
        request.appId = appId;
        if (request.authType == SessionAuthorizationType.AUTH_CODE) {
            started = tryWebAuth(request);
        } else if (!request.noPlatform) {
            if (MaskArrayParser.isPackageInstalled(appContext, "com.ralsadex.sso.accountservice")) {
                started = tryPlatformEntry(request, "com.ralsadex.sso.accountservice.PLATFORM_ENTRY");
            } else {
                started = tryPlatformEntry(request, "com.ralsadex.account.sdk.PLATFORM_ENTRY");
            }
        }

        if (!started && !tryWebAuth(request)) {
            synchronized (stateLock) {
                switch (state) {
                    case CLOSED:
                    case CLOSED_LOGIN_FAILED:
                        break;
                    default:
                        state = SessionState.CLOSED_LOGIN_FAILED;
                        logAuthorizationComplete(1);
                        notifyError(1);
                }
            }
        }

    }

    /**
     * Applies a login outcome without checking the current state or the token's validity. A token
     * gives OPENED, and a null token with a non-zero err gives CLOSED_LOGIN_FAILED.
     */
    private void completeLogin(Token token, int err) {
        if (token != null) {
            this.token = token;
            cacheToken(token);
            state = SessionState.OPENED;
        } else if (err != 0) {
            state = SessionState.CLOSED_LOGIN_FAILED;
        }

        pendingRequest = null;
        if (err == 0) {
            notifySuccess();
        } else {
            notifyError(err);
        }

    }

    /**
     * Applies an authorization-code outcome without checking the current state. A non-empty code
     * gives OPENED, and listeners get onOAuth inline with the stored code.
     */
    private void completeOAuth(String code, int err) {
        if (!TextUtils.isEmpty(code)) {
            oauthCode = code;
            state = SessionState.OPENED;
        } else if (err != 0) {
            state = SessionState.CLOSED_LOGIN_FAILED;
        }

        pendingRequest = null;
        if (err == 0) {
            synchronized (listeners) {
                for (Object listener : listeners) {
                    ((AuthListener) listener).onOAuth(oauthCode);
                }
            }
        } else {
            notifyError(err);
        }

    }

    /**
     * With no active session, or a closed one, it clears the default TokenCache on appContext.
     * Otherwise it clears the session's own strategy and closes the session. The final
     * setActiveSession(null) makes sure no active session remains, even when close() has already
     * deregistered it.
     */
    public static void logoutActiveSession() {
        AccountSession session = getActiveSession();
        if (null == session || session.isClosed()) {
            new TokenCache(appContext).clear();
        }
        if (session != null && !session.isClosed()) {
            if (session.tokenCachingStrategy != null) {
                session.tokenCachingStrategy.clear();
            }
            session.close();
        }
        setActiveSession(null);
    }

    /**
     * Like completeLogin, but a token moves the session to OPENED_TOKEN_UPDATED.
     */
    private void completeTokenUpdate(Token token, int errcode) {
        if (token != null) {
            this.token = token;
            cacheToken(token);
            state = SessionState.OPENED_TOKEN_UPDATED;
        } else if (errcode != 0) {
            state = SessionState.CLOSED_LOGIN_FAILED;
        }

        pendingRequest = null;
        if (errcode == 0) {
            notifySuccess();
        } else {
            notifyError(errcode);
        }
    }

    /**
     * Returns false, with a warning, when the intent does not resolve. Otherwise it pins the
     * package (this app's own for the bundled WebActivity, the client's package otherwise) and
     * starts the activity. AUTH_CODE uses AUTH_CODE_REQUEST_CODE so that onActivityResult sends
     * the result to the code branch.
     */
    private boolean tryWebAuth(AuthRequest request) {
        Context context = appContext;
        Intent intent = new Intent();
        if (!ClientUtils.isClientInstalled(context)) {
            intent.setClass(context, WebActivity.class);
        } else {
            intent.setAction("com.ralsadex.account.sdk.intent.web");
        }

        intent.putExtra("APP_ID", appId);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("AUTH_TYPE", request.authType.toString());
        if (request.authType == SessionAuthorizationType.AUTH_CODE) {
            intent.putExtra("WEB_ACTION", 5);
            intent.putExtra("REDIRECT_URI", redirectUri);
        }
        intent.putExtra("showWhichThirdLogin", request.showThirdLogin);
        intent.putExtra("H5TITLE_HEIGHT",request.titleHeight);
        intent.putExtra("H5TITLE_COLOR",request.titleColor);
        intent.putExtra("ACCOUNT_DES",request.accountDescription);
        if (!MaskArrayParser.canResolveIntent(context, intent)) {
            Logger.warn(TAG, "tryWebAuth failed with resovleIntent failure");
        } else {
            boolean started = false;
            if (!ClientUtils.isClientInstalled(context)) {
                // The package is set only after the resolution check, so resolution runs on the
                // unpinned intent.
                intent.setPackage(context.getPackageName());
            } else {
                intent.setPackage("com.ralsadex.account.sdk");
            }
            try {
                if (request.authType == SessionAuthorizationType.AUTH_CODE) {
                    request.activityLauncher.startActivityForResult(intent, AUTH_CODE_REQUEST_CODE);
                } else {
                    request.activityLauncher.startActivityForResult(intent, request.requestCode);
                }
                started = true;
            } catch (ActivityNotFoundException activityNotFoundException) {
            }

            return started;
        }
        return false;
    }

    private String getAppId() {
        return appId;
    }

    private AuthRequest getPendingRequest() {
        return pendingRequest;
    }

    private Token getToken() {
        return token;
    }

    /**
     * Calls every listener with the current token field while holding the list's monitor.
     */
    private void notifySuccess() {
        synchronized (listeners) {
            for (Object listener : listeners) {
                ((AuthListener) listener).onSuccess(token);
            }
        }
    }

    private void notifyOAuth() {
        synchronized (listeners) {
            for (Object listener : listeners) {
                ((AuthListener) listener).onOAuth(oauthCode);
            }
        }
    }

    /**
     * Like close(), but it also finishes the pending request's activity by its request code. It
     * reports error -5 to the listeners before discarding them, all under stateLock.
     */
    private void forceClose() {
        if (isActiveSession) {
            isActiveSession = false;
            setActiveSession(null);
        }

        synchronized (stateLock) {
            if (pendingRequest != null) {
                pendingRequest.activityLauncher.getActivity().finishActivity(pendingRequest.requestCode);
            }
            switch (state) {
                case CREATED:
                case OPENING:
                    state = SessionState.CLOSED_LOGIN_FAILED;
                    break;
                case CREATED_TOKEN_LOADED:
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    state = SessionState.CLOSED;
                    break;
            }

            token = null;
            notifyError(-5);
            listeners.clear();
        }
    }

    private static void clearSavedSession() {
        TokenCache tokenCache = new TokenCache(appContext);
        tokenCache.clear();
    }

    private void clearAndClose() {
        if (tokenCachingStrategy != null) {
            tokenCachingStrategy.clear();
        }

        close();
    }

    private static void logAuthorizationStart() {
        Logger.debug(TAG, "logAuthorizationStart");
    }

    /**
     * Writes appId, the state name and the pending request's own JSON string, leaving out state
     * and request when they are null. On JSONException it returns "{}", which deserializeSession
     * turns into null.
     */
    private String toJsonString() {
        JSONObject sessionJSON = new JSONObject();
        try {
            sessionJSON.put(APPLICATION_ID_KEY, appId);
            if (state != null) {
                sessionJSON.put(STATE_KEY, state.toString());
            }
            if (pendingRequest != null) {
                sessionJSON.put(AUTHORIZATION_REQUEST_KEY, pendingRequest.toJsonString());
            }
            String json = sessionJSON.toString();
            Logger.log(TAG, json);
            return json;
        } catch (JSONException ignored) {
        }
        return "{}";
    }

    /**
     * Unbinds only when the connection reports being bound, then clears the flag so a second call
     * does nothing.
     */
    private void unbindPlatformService() {
        if (platformConnection != null) {
            PlatformServiceConnection connection = platformConnection;
            if (connection.bound) {
                connection.context.unbindService(connection.serviceConnection);
                connection.bound = false;
            }
        }
    }

    public final void notifyError(int errcode) {
        synchronized (listeners) {
            for (Object listener : listeners) {
                ((AuthListener) listener).onError(errcode);
            }
        }
    }

    /**
     * From CREATED it records the request as pending and moves to OPENING. From
     * CREATED_TOKEN_LOADED it moves to OPENED and reports the cached token. Any other state throws
     * IllegalStateException. Calling again with the same pending request returns quietly, but a
     * different request while one is pending throws UnsupportedOperationException.
     */
    public final void open(AuthRequest request) {
        Validate.notNull(request, "request");
        SessionState newState = null;
        synchronized (this.stateLock) {
            if (pendingRequest != null) {
                if (pendingRequest != request) {
                    Logger.warn(TAG, "Session: an attempt was made to open an opening session.   --- return");
                    throw new UnsupportedOperationException("Session: an attempt was made to open an opening session.");
                }
                return;
            }

            switch (state) {
                case CREATED:
                    newState = SessionState.OPENING;
                    pendingRequest = request;
                    break;
                // No pending request is recorded here, so completeAuthWithToken finds none and the
                // request's listener stays registered afterwards.
                case CREATED_TOKEN_LOADED:
                    newState = SessionState.OPENED;
                    break;
                default:
                    throw new IllegalStateException("Session: an attempt was made to open an session not in state " + state);
            }
            state = newState;
            // Registered under the lock before any launch, so a result that arrives quickly still
            // reaches this listener.
            if (request.authorizationListener != null) {
                addListener(request.authorizationListener);
            }
        }
        logAuthorizationStart();
        if (newState == SessionState.OPENING) {
            // Authorize silently through the platform service when a suitable user is already signed in.
            boolean silentAuthStarted = false;
            // The silent path needs a signed-in user reported by the platform. NO_UI_AUTH always
            // qualifies, email-only and phone-only need that field non-empty and an activated
            // user, and activate-only needs an activated user. Any other type or mismatch falls
            // through to authorize.
            if (!request.noPlatform) {
                User user = getCurrentUser(appContext);
                if (user != null) {
                    SessionAuthorizationType authType = request.authType;
                    if (authType == SessionAuthorizationType.NO_UI_AUTH) {
                        silentAuthStarted = true;
                        platformConnection.authorizeSilently();
                    } else if (authType == SessionAuthorizationType.NO_UI_EMAIL_ONLY_AUTH) {
                        if (!TextUtils.isEmpty(user.email) && user.activated) {
                            silentAuthStarted = true;
                            platformConnection.authorizeSilently();
                        }
                    } else if (authType == SessionAuthorizationType.NO_UI_PHONE_ONLY_AUTH) {
                        if (!TextUtils.isEmpty(user.phone) && user.activated) {
                            silentAuthStarted = true;
                            platformConnection.authorizeSilently();
                        }
                    } else if (authType == SessionAuthorizationType.NO_UI_ACTIVATE_AUTH && user.activated) {
                        silentAuthStarted = true;
                        platformConnection.authorizeSilently();
                    }
                }
            }

            if (!silentAuthStarted) {
                authorize(request);
            }
        } else if (newState == SessionState.OPENED) {
            completeAuthWithToken((Token) null, 0);
        }

    }

    /**
     * Ignores null and any listener already in the list, judged by equals.
     */
    public final void addListener(AuthListener authorizationListener) {
        synchronized (listeners) {
            if (authorizationListener != null && !listeners.contains(authorizationListener)) {
                listeners.add(authorizationListener);
            }
        }
    }

    /**
     * Returns false without changing anything when no request is pending, or when requestCode
     * matches neither the pending code nor AUTH_CODE_REQUEST_CODE. Every other result is consumed
     * and returns true.
     */
    public final boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        Validate.notNull(context, "context");
        initAppContext(context);
        boolean handled = false;
        int errorcode = -1;
        synchronized (stateLock) {
            if (pendingRequest == null || requestCode != pendingRequest.requestCode && requestCode != AUTH_CODE_REQUEST_CODE) {
                return false;
            }
        }
        // -1 is Activity.RESULT_OK. Only an OK result that carries data reaches the code or token
        // branches.
        if (resultCode == -1 && data != null) {
            // Mirrors completeAuthWithCode inline. For example, an empty OAUTH_CODE leaves
            // errorcode at -1, so an OPENING session becomes CLOSED_LOGIN_FAILED and listeners get
            // -1.
            if (requestCode == AUTH_CODE_REQUEST_CODE) {
                String code = data.getStringExtra("OAUTH_CODE");
                if (!TextUtils.isEmpty(code)) {
                    errorcode = 0;
                }
                logAuthorizationComplete(errorcode);
                AuthRequest request = pendingRequest;
                synchronized (stateLock) {
                    switch (state) {
                        case CREATED:
                        case CREATED_TOKEN_LOADED:
                        case OPENED:
                        case OPENED_TOKEN_UPDATED:
                        case CLOSED:
                        case CLOSED_LOGIN_FAILED:
                            Logger.log(TAG, "Unexpected call to finishAuthOrReauth in state " + state);
                            pendingRequest = null;
                            break;
                        case OPENING:
                            if (!TextUtils.isEmpty(code)) {
                                oauthCode = code;
                                state = SessionState.OPENED;
                            } else if (errorcode != 0) {
                                state = SessionState.CLOSED_LOGIN_FAILED;
                            }

                            pendingRequest = null;
                            if (errorcode == 0) {
                                notifyOAuth();
                            } else {
                                notifyError(-1);
                            }
                            break;
                    }
                }

                if (request != null && request.authorizationListener != null) {
                    removeListener(request.authorizationListener);
                }
            } else {
                Logger.warn("onActivityResult", data.getStringExtra("com.ralsadex.TokenCachingStrategy.UserAccount"));
                // The token is built from the whole extras bundle, and completeAuthWithToken
                // reports error 2 if it is invalid.
                completeAuthWithToken(Token.fromBundle(data.getExtras()), 0);
            }
            handled = true;

        } else {
            // 0 is Activity.RESULT_CANCELED and reports -5. Other non-OK codes use ERROR_CODE from
            // the data, defaulting to -1. An OK result with null data also ends up here and
            // reports -1.
            if (resultCode == 0) {
                errorcode = -5;
            } else if (data != null) {
                errorcode = data.getIntExtra("ERROR_CODE", -1);
                String errcause = data.getStringExtra("ERROR_CAUSE");
                if (!TextUtils.isEmpty(errcause)) {
                    Logger.error(TAG, "login failed, err = %d, cause = %s", errorcode, errcause);
                }
            }
            completeAuthWithToken((Token) null, errorcode);
            handled = true;
        }
        return handled;
    }

    public final void removeListener(AuthListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Every state declared at or after CLOSED_LOGIN_FAILED counts as closed, so this relies on
     * SessionState's declaration order.
     */
    public final boolean isClosed() {
        synchronized (stateLock) {
            return state.compareTo(SessionState.CLOSED_LOGIN_FAILED) >= 0;
        }
    }

    /**
     * Likewise relies on declaration order: every state declared up to and including OPENING.
     */
    public final boolean isCreatedOrOpening() {
        synchronized (stateLock) {
            return state.compareTo(SessionState.OPENING) <= 0;
        }
    }

    public final boolean isOpened() {
        synchronized (stateLock) {
            return state.equals(SessionState.OPENED) || state.equals(SessionState.OPENED_TOKEN_UPDATED);
        }
    }

    /**
     * Deregisters itself if active. Never-opened states become CLOSED_LOGIN_FAILED, opened ones
     * become CLOSED, and closed states stay as they are. The in-memory token and the listeners are
     * dropped without notifying anyone. The cached token is kept, since clearing it is left to
     * clearAndClose and logoutActiveSession.
     */
    public final void close() {
        if (isActiveSession) {
            isActiveSession = false;
            setActiveSession(null);
        }

        synchronized (stateLock) {
            switch (state) {
                case CREATED:
                case OPENING:
                    state = SessionState.CLOSED_LOGIN_FAILED;
                    break;
                case CREATED_TOKEN_LOADED:
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    state = SessionState.CLOSED;
                    break;
            }

            token = null;
            listeners.clear();
        }
    }

    /**
     * Setting the current session again does nothing. When S1 is active and S2 is set, S1.close()
     * clears S1's flag and calls setActiveSession(null) again under the reentrant LOCK. That inner
     * call sets the field to null without a second close, and the outer call then installs S2 and
     * marks it active.
     */
    public static final void setActiveSession(AccountSession session) {
        synchronized (LOCK) {
            if (session == sActiveSession) {
            } else {
                AccountSession previous = sActiveSession;
                if (previous != null && previous.isActiveSession) {
                    previous.close();
                }

                sActiveSession = session;
                if (session != null) {
                    session.isActiveSession = true;
                }
            }
        }
    }

    /**
     * Does nothing when the bundle or the session is null. Otherwise it stores the session JSON
     * under SAVE_SESSION_KEY for restoreSession.
     */
    public static final void saveSession(AccountSession session, Bundle outState) {
        if (outState != null) {
            if (session != null) {
                String value = session.toJsonString();
                outState.putString(SAVE_SESSION_KEY, value);
            }
        }
    }
}
