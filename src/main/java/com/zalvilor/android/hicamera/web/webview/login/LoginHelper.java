/*
 * Wraps the account SDK login for the web bridge. One process-wide instance holds one
 * UiAccountHelper and the callback of the most recent doLogin. A valid cached token goes to that
 * callback at once. Otherwise an auth request is made, and the SDK's AuthListener results are
 * relayed to the callback.
 */
package com.zalvilor.android.hicamera.web.webview.login;

import android.content.Context;
import android.util.Log;

import com.ralsadex.account.sdkapi.AuthListener;
import com.ralsadex.account.sdkapi.AuthRequest;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.UiAccountHelper;

public class LoginHelper {
    private static final String TAG = "LoginHelper";
    private static LoginHelper instance = null;
    private UiAccountHelper mUiAccountHelper = null;
    /**
     * Only one callback is kept, so a second doLogin before the first finishes replaces it, and
     * results reach only the newer caller.
     */
    private LoginCallBack mCallback;

    public interface LoginCallBack {
        void onSuccess(Token token);

        void onError(int i);

        void onOAuth(String s);
    }

    /**
     * The first context passed in creates the instance, and later contexts are ignored here.
     * doLogin still rebuilds the account helper with its own context.
     */
    public static LoginHelper getInstance(Context context) {
        synchronized (LoginHelper.class) {
            if (instance == null) {
                instance = new LoginHelper(context);
            }
            return instance;
        }
    }

    private LoginHelper(Context context) {
        initUiAccountHelper(context);
    }

    private void initUiAccountHelper(Context context) {
        mUiAccountHelper = new UiAccountHelper(context, new AuthListener() {
            @Override
            public void onSuccess(Token token) {
                Log.i(TAG, "onSuccess");
                if (mCallback != null) {
                    mCallback.onSuccess(token);
                }
            }

            @Override
            public void onError(int i) {
                Log.i(TAG, "onError");
                if (mCallback != null) {
                    mCallback.onError(i);
                }
            }

            @Override
            public void onOAuth(String s) {
                Log.i(TAG, "onOAuth");
                if (mCallback != null) {
                    mCallback.onOAuth(s);
                }
            }
        });
    }

    public UiAccountHelper getAccountHelper() {
        return mUiAccountHelper;
    }


    public void doLogin(Context context, LoginCallBack callBack) {
        // Rebuilding the helper on every call ties the auth request and its listener to the
        // caller's context.
        initUiAccountHelper(context);
        mCallback = callBack;
        try {
            Token token = UiAccountHelper.getCurrentToken(context.getApplicationContext());
            Log.i(TAG, "doLogin result: " + (token != null));
            Log.i(TAG, "doLogin invalid: " + (token == null || token.isInvalid() ? false : true));
            // A null or invalid token clears the SDK cache and requests fresh authorization. The
            // result arrives later through the listener and mCallback.
            if (token != null && !token.isInvalid()) {
                callBack.onSuccess(token);

            } else {
                UiAccountHelper.cleanCache();

                AuthRequest authRequest = new AuthRequest(SessionAuthorizationType.AUTH);
                mUiAccountHelper.requestAuth(authRequest, null);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


}
