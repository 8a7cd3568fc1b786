package com.ralsadex.account.sdkapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.account.sdk.Logger;
import com.ralsadex.account.sdk.PlatformServiceConnection;
import com.ralsadex.account.sdk.SessionBuilder;
import com.ralsadex.account.sdk.SessionState;
import com.ralsadex.account.sdk.util.AppInfo;

/**
 * UiAccountHelper for UI.
 * 
 * <p/>
 * 3rd app UI use the UiAccountHelper to treat account.
 * The example is as follows:
 * <p/>
 * <pre>
 * public class TestActivity extends Activity {
 * 
 *     private UiAccountHelper uiAccountHelper;
 * <p/>
 *     &#064;Override
 *     protected void onCreate(Bundle savedInstanceState) {
 *         super.onCreate(savedInstanceState);
 * <p/>
 *         uiAccountHelper = new UiAccountHelper(this, authListener);
 * <p/>
 *         uiAccountHelper.restoreSession(savedInstanceState);
 *     }
 * <p/>
 *     &#064;Override
 *     protected void onResume() {
 *         super.onResume();
 * <p/>
 *         uiAccountHelper.onResume();
 *     }
 * <p/>
 *     &#064;Override
 *     protected void onPause() {
 *         super.onPause();
 * <p/>
 *         uiAccountHelper.onPause();
 *     }
 * <p/>
 *     &#064;Override
 *     public void onDestroy() {
 *         super.onDestroy();
 * <p/>
 *         uiAccountHelper.release();
 *     }
 * <p/>
 *     &#064;Override
 *     protected void onSaveInstanceState(Bundle outState) {
 *         super.onSaveInstanceState(outState);
 * <p/>
 *         uiAccountHelper.saveSession(outState);
 *     }
 * <p/>
 *     &#064;Override
 *     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 *         super.onActivityResult(requestCode, resultCode, data);
 * <p/>
 *         uiAccountHelper.onActivityResult(requestCode, resultCode, data);
 *     }
 * <p/>
 *     private void logout() {
 *         uiAccountHelper.closeSession();
 * <p/>
 *         UiAccountHelper.cleanCache();
 *     }
 * }
 * </pre>
 */
public final class UiAccountHelper {

    private final String tag = "UiAccountHelper";

    private final Context context;

    private AuthListener authListener;

    private WebAuthListener qqLoginCallback;

    private LoginStateListener frpCallback;

    /**
     * Construct UiAccountHelper.
     *
     * @param context the context
     */
    public UiAccountHelper(Context context) {
        // No listener is given, so sessions that this helper later creates get no helper-level
        // listener from the constructor.
        this(context, null);
    }

    /**
     * Construct UiAccountHelper and listen account authority response.
     *
     * @param context      the context
     * @param authListener authListener to listen authority result
     */
    public UiAccountHelper(Context context, AuthListener authListener) {
        // The context is kept for every session this helper builds and for the SDK init below, so
        // it is checked up front rather than failing later.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        this.context = context;
        this.authListener = authListener;
        // This runs on every construction, so each new helper re-initialises the SDK with its own
        // context.
        AccountSdk.init(context);
    }

    /**
     * Get current token infomation.
     *
     * @param context the context
     * @return Token token of current account
     */
    public static Token getCurrentToken(Context context) {
        // With no active session, a session is built only to read its token. It is not registered
        // as active, so the next call builds another one.
        AccountSession session = AccountSession.getActiveSession();
        if (session == null) {
            Logger.debug("getCurrentToken", "session == null");
            session = new SessionBuilder(context).build();
        } else {
            Logger.debug("getCurrentToken", "session != null");
        }

        return session.token;
    }

    /**
     * Get current user infomation.
     *
     * @param context the context
     * @return User current user
     */
    public static User getCurrentUser(Context context) {
        return AccountSession.getCurrentUser(context);
    }

    /**
     * Clear all informaton about current token in service and cache.
     */
    public static void cleanCache() {
        // log out the active session first
        AccountSession.logoutActiveSession();

        // The provider clear is skipped when no app context is known. The local logout above still
        // happens.
        Context context = AccountSession.getAppContext();
        if (context != null) {
            try {
                // The provider is resolved before it is called, so the clear runs only where the
                // provider exists. Any exception from the lookup or the call is swallowed, so
                // cleanCache does not throw from this step.
                boolean contained = context.getPackageManager().resolveContentProvider(
                    "com.ralsadex.account.sdk.provider", 0) != null;
                if (contained) {
                    Uri uri = Uri.parse("content://com.ralsadex.account.sdk.provider");
                    context.getContentResolver().call(uri, "cleanCache", null, null);
                }
            } catch (Exception e) {
                // ignore exception
            }
        }
    }

    /**
     * Release the last authentication session. you should invoke the method when not need the UiAccountHelper, the function like
     * destroy()
     */
    public final void release() {
        // This closes the active session and unbinds its service, but leaves the session
        // registered as active.
        AccountSession session = AccountSession.getActiveSession();
        if (session != null) {
            session.close();
            if (session.platformConnection != null) {
                PlatformServiceConnection serviceConnection = session.platformConnection;
                // The bound flag guards the unbind and is then reset, so a second release does not
                // unbind the same connection again.
                if (serviceConnection.bound) {
                    serviceConnection.context.unbindService(serviceConnection.serviceConnection);
                    serviceConnection.bound = false;
                }
            }
        }
    }

    /**
     * Save current authority session when Activity.onSaveInstanceState() was called.
     *
     * @param outState addional bundle
     */
    public final void saveSession(Bundle outState) {
        AccountSession session = AccountSession.getActiveSession();
        AccountSession.saveSession(session, outState);
    }

    /**
     * spread the activity.onActivityResult() to the UiAccountHelper. So you need implement the # Activity.onActivityResult() if you use
     * the library to do authority.
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        activity result data
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two request codes below are handled here. Every other code goes to the active
        // session, and such results are dropped when no session is active.
        Logger.debug(tag, "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode);

        // 43690: QQ login request
        if (requestCode == 43690) {

            if (qqLoginCallback != null) {

                // The OK case and case 3 read extras from data, so the login screen must return an
                // Intent with them. Any unknown result code is reported as a cancel.
                switch (resultCode) {

                    case Activity.RESULT_CANCELED:

                        qqLoginCallback.onCancel();
                        break;

                    case Activity.RESULT_OK:

                        qqLoginCallback.onOAuthUrl(data.getStringExtra("json"));

                        break;

                    case 3:

                        // -987 is reported when the result carries no errorCode extra.
                        qqLoginCallback.onError(data.getIntExtra("errorCode", -987),
                            data.getStringExtra("errorMessage"),
                            data.getStringExtra("errorDetail"));
                        break;

                    default:

                        qqLoginCallback.onCancel();
                        break;
                }
            }

        // 48059: FRP validation request
        } else if (requestCode == 48059) {

            if (frpCallback != null) {
                // Only RESULT_OK starts the login flow. Every other result code, cancel included,
                // ends it.
                switch (resultCode) {
                    case Activity.RESULT_OK:

                        frpCallback.onLoginStart();
                        break;

                    case Activity.RESULT_CANCELED:

                        frpCallback.onLoginEnd();
                        break;
                    default:
                        frpCallback.onLoginEnd();
                        break;
                }
            }

        } else {
            AccountSession session = AccountSession.getActiveSession();
            if (session != null) {
                session.onActivityResult(context, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Restore the last authentication session, The call when Activity.onCreate().
     *
     * @param savedInstanceState from Activtiy.onCreate(Bundle bundle) bundle
     */
    public final void restoreSession(Bundle savedInstanceState) {
        // This only acts when no session is active. An existing active session is kept, and this
        // helper's listener is not added to it.
        AccountSession session = AccountSession.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                // The listener is handed to the restore call here, but is added explicitly on the
                // fresh-build path below.
                session = AccountSession.restoreSession(context, null, authListener, savedInstanceState);
            }

            // The fallback covers both a missing bundle and a bundle from which no session could
            // be restored.
            if (session == null) {
                session = new SessionBuilder(context).build();
                session.addListener(authListener);
            }
            AccountSession.setActiveSession(session);
        }
    }

    /**
     * Request authority of the given type. EMAIL_PHONE_ONLY_AUTH, ACTIVATE_AUTH and NO_UI_ACTIVATE_AUTH are not supported.
     *
     * @param authType     tcl authority type
     * @param appId        third application id
     * @param authListener authListener to listen authory result
     */
    public final void requestSsoAuth(SessionAuthorizationType authType, String appId, AuthListener authListener) {

        // Unsupported types are rejected before any session state is touched.
        if (SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH.equals(authType)
            || SessionAuthorizationType.ACTIVATE_AUTH.equals(authType)
            || SessionAuthorizationType.NO_UI_ACTIVATE_AUTH.equals(authType)) {
            throw new IllegalArgumentException("not support the authorization type " + authType);
        }

        // A closed session is replaced. Both listeners are detached from the old one first, so it
        // stops reporting to them. The per-call listener is not attached to the new session; it
        // only travels inside the authorization request.
        AccountSession session = AccountSession.getActiveSession();
        if (session == null || session.isClosed()) {

            if (session != null && authListener != null) {
                session.removeListener(authListener);
            }

            if (session != null && this.authListener != null) {
                session.removeListener(this.authListener);
            }

            SessionBuilder builder = new SessionBuilder(context);
            // With an empty appId the builder keeps its own default.
            if (!TextUtils.isEmpty(appId)) {
                builder.appId = appId;
            }
            session = builder.build();
            AccountSession.setActiveSession(session);

            if (this.authListener != null) {
                session.addListener(this.authListener);
            }
        }

        // A reused session that is neither closed nor opened goes on to authorize as it is, and
        // the appId passed here is not applied to it. An opened session is refused: the caller has
        // to close it or clean the cache first.
        if (session.isOpened()) {
            throw new IllegalStateException(
                "has valid token, no need to request sso. you should invoke cleanCache method before");
        }

        com.ralsadex.account.sdk.AuthRequest authRequest = AccountSession.createAuthorizationRequest(context, authType, appId, authListener);
        session.open(authRequest);
    }

    /**
     * UiAccountHelper to request authory.
     *
     * @param authConfig   AuthRequest auth config
     * @param authListener AuthListener When authority result response，you may receive callback
     */
    public final void requestAuth(AuthRequest authConfig, AuthListener authListener) {
        // This follows the same session flow as requestSsoAuth. Here the appId comes from the
        // config's client id, and the auth type is not checked against an unsupported list.
        if (authConfig == null) {
            throw new IllegalArgumentException("authConfig == null");
        }

        AccountSession session = AccountSession.getActiveSession();
        String appId = authConfig.getClientId();
        if (session == null || session.isClosed()) {

            if (session != null && authListener != null) {
                session.removeListener(authListener);
            }

            if (session != null && this.authListener != null) {
                session.removeListener(this.authListener);
            }

            SessionBuilder builder = new SessionBuilder(context);
            if (!TextUtils.isEmpty(appId)) {
                builder.appId = appId;
            }
            session = builder.build();
            AccountSession.setActiveSession(session);

            if (this.authListener != null) {
                session.addListener(this.authListener);
            }
        }

        if (session.isOpened()) {
            throw new IllegalStateException(
                "has valid token, no need to request sso. you should invoke cleanCache method before");
        }

        com.ralsadex.account.sdk.AuthRequest authRequest = AccountSession
            .createAuthorizationRequest(context, authConfig.getAuthType(), appId, authListener);
        // The config values overwrite whatever createAuthorizationRequest put on the request, so
        // they must be set before authorize.
        authRequest.timeout = authConfig.getTimeout();
        authRequest.showDialog = authConfig.isShowDialog();
        authRequest.retryCount = authConfig.getRetryCount();
        authRequest.scope = authConfig.getScope();
        authRequest.state = authConfig.getState();
        session.open(authRequest);
    }

    /**
     * Does nothing; may be called when the activity onPause.
     */
    public final void onPause() {

    }

    /**
     * Does nothing; may be called when the activity onResume.
     */
    public final void onResume() {

    }

    /**
     * Close the current user session, if it is an active session will be removed.
     */
    public final void closeSession() {
        // This only acts on a session that isCreatedOrOpening reports as true. It is unregistered
        // as active first, so calls made after this point build a fresh session instead of reusing
        // the one being torn down.
        AccountSession session = AccountSession.getActiveSession();
        if (session != null && session.isCreatedOrOpening()) {

            if (session.isActiveSession) {
                session.isActiveSession = false;
                AccountSession.setActiveSession(null);
            }

            synchronized (session.stateLock) {
                if (session.pendingRequest != null) {
                    // The screen started for the pending request is finished with that request's
                    // code, so it does not deliver a result after the close.
                    Activity atv = session.pendingRequest.activityLauncher.getActivity();
                    atv.finishActivity(session.pendingRequest.requestCode);
                }

                // Pre-token states end as CLOSED_LOGIN_FAILED, and token-bearing states end as
                // CLOSED. Any other state is left unchanged.
                switch (session.state) {
                    case CREATED:
                    case OPENING:
                        session.state = SessionState.CLOSED_LOGIN_FAILED;
                        break;
                    case CREATED_TOKEN_LOADED:
                    case OPENED:
                    case OPENED_TOKEN_UPDATED:
                        session.state = SessionState.CLOSED;
                        break;
                    default:
                        break;
                }
                session.token = null;

                // Listeners are notified before the list is cleared. Reversing the order would
                // silence this final error.
                session.notifyError(-5);

                session.listeners.clear();
            }
        }
    }

    /**
     * For third party activity.
     *
     * @param activity  the activity that starts the login
     * @param qqLoginCb callback for oauth login
     * @return true 启动成功；<p> false 启动失败；
     */
    public final boolean qqLogin(Activity activity, WebAuthListener qqLoginCb) {

        // A single callback field is shared with qqLoginAlt, so the latest call wins. It is
        // replaced even when the launch below fails.
        qqLoginCallback = qqLoginCb;

        try {
            Intent intent = new Intent("com.ralsadex.sso.accountservice.QQ_LOGIN");

            intent.putExtra("APP_ID", AppInfo.getMetaValue(activity, "TCL_APPID"));

            intent.putExtra("PACKAGE_NAME", activity.getPackageName());
            intent.putExtra("QQ_LOGIN_TYPE", 1);

            // The result returns through onActivityResult with 43690, so the host activity must
            // forward its results to this helper.
            activity.startActivityForResult(intent, 43690);
        } catch (Exception e) {

            return false;
        }

        return true;
    }

    /**
     * For third party activity.
     *
     * @param activity  the activity that starts the login
     * @param qqLoginCb callback for oauth login
     * @return true 启动成功；<p> false 启动失败；
     */
    public final boolean qqLoginAlt(Activity activity, WebAuthListener qqLoginCb) {

        // The only difference from qqLogin is QQ_LOGIN_TYPE 2, and the result arrives under the
        // same request code.
        qqLoginCallback = qqLoginCb;

        try {
            Intent intent = new Intent("com.ralsadex.sso.accountservice.QQ_LOGIN");

            intent.putExtra("APP_ID", AppInfo.getMetaValue(activity, "TCL_APPID"));

            intent.putExtra("PACKAGE_NAME", activity.getPackageName());
            intent.putExtra("QQ_LOGIN_TYPE", 2);

            activity.startActivityForResult(intent, 43690);
        } catch (Exception e) {

            return false;
        }

        return true;
    }

    /**
     * For third party activity.
     *
     * @param activity the activity that opens the user info
     * @return true 启动成功；<p> false 启动失败；
     */
    public final boolean openUserInfo(Activity activity) {

        try {
            // This may build a throwaway session just to read the token. The screen is not started
            // without a valid token.
            Token token = getCurrentToken(activity.getApplicationContext());

            if (token == null || token.isInvalid()) {

                return false;
            }
            Intent intent = new Intent("com.ralsadex.sso.accountservice.USER_INFO");
            intent.putExtra("APP_ID", AppInfo.getMetaValue(activity, "TCL_APPID"));

            intent.putExtra("PACKAGE_NAME", activity.getPackageName());

            activity.startActivity(intent);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * For third party activity.
     *
     * @param activity the activity that opens the settings
     * @return true 启动成功；<p> false 启动失败；
     */
    public final boolean openSettings(Activity activity) {

        try {

            // This uses the same action as openUserInfo, distinguished only by FOR_SETTING. Unlike
            // openUserInfo, no token check is made.
            Intent intent = new Intent("com.ralsadex.sso.accountservice.USER_INFO");
            intent.putExtra("APP_ID", AppInfo.getMetaValue(activity, "TCL_APPID"));

            intent.putExtra("PACKAGE_NAME", activity.getPackageName());
            intent.putExtra("FOR_SETTING", true);

            activity.startActivity(intent);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * For third party activity.
     *
     * @param activity      the activity that starts the validation
     * @param userId        user id to validate
     * @param frpVlidateCb  callback for frp identification
     * @return Start the activity is successful
     */
    public final boolean frpValidate(Activity activity, String userId, LoginStateListener frpVlidateCb) {
        // Any failure, including a missing target activity, yields false. The callback may already
        // have been replaced by then.
        boolean result = false;
        try {

            frpCallback = frpVlidateCb;

            Intent intent = new Intent("com.ralsadex.sso.accountservice.FRP_VALIDATE");
            intent.putExtra("APP_ID", AppInfo.getMetaValue(activity, "TCL_APPID"));
            intent.putExtra("frp_userId", userId);

            activity.startActivityForResult(intent, 48059);

            result = true;
        } catch (Exception e) {

        }

        return result;
    }

}
