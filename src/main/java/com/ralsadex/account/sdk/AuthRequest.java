/*
 * Carries the options of one authorization plus the activity that starts the login screens.
 * toJsonString saves the plain options so that a pending request can be restored. fromJson
 * rebuilds a request through AccountSession.createAuthorizationRequest and then copies the saved
 * options back. The listener is the one passed to fromJson. timeout, showDialog and retryCount are
 * neither saved nor restored.
 */
package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.account.sdkapi.AuthListener;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One authorization started by a session: what to ask for, from which activity, and who hears the
 * outcome. Saved with the session while it is pending.
 */
public final class AuthRequest {

    public String appId;

    public SessionAuthorizationType authType = SessionAuthorizationType.AUTH;

    public AuthListener authorizationListener;

    /**
     * fromJson requires this key: getInt throws JSONException when it is missing.
     */
    public int requestCode = AccountSession.DEFAULT_REQUEST_CODE;

    /**
     * Fixed at construction from the activity passed in, which is the only use the constructor
     * makes of it.
     */
    public final ActivityLauncher activityLauncher;

    public boolean noPlatform;

    public int showThirdLogin;

    public int titleHeight;

    public int titleColor;

    public String accountDescription;

    public long timeout;

    public boolean showDialog;

    public int retryCount;

    public String scope;

    public String state;

    public AuthRequest(Activity activity) {
        this.activityLauncher = new ActivityLauncher(activity);
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value leaves the key out, so a null appId,
            // accountDescription, scope or state is absent, and fromJson's optString with a null
            // fallback gives null again.
            json.put("appId", appId);
            // authType is stored by constant name; a null authType would throw
            // NullPointerException here.
            json.put("authType", authType.name());
            json.put("requestCode", requestCode);
            json.put("noPlatform", noPlatform);
            json.put("showThirdLogin", showThirdLogin);
            json.put("titleHeight", titleHeight);
            json.put("titleColor", titleColor);
            json.put("accountDescription", accountDescription);
            json.put("scope", scope);
            json.put("state", state);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json.toString();
    }

    /**
     * Rebuilds a saved request on the given activity context; throws IllegalStateException
     * without one.
     */
    public static AuthRequest fromJson(Context context, String jsonString, AuthListener listener)
        throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // A missing authType key throws JSONException, and a name that is not a constant throws
        // IllegalArgumentException from valueOf.
        AuthRequest request = AccountSession.createAuthorizationRequest(context,
            SessionAuthorizationType.valueOf(json.getString("authType")), json.optString("appId", null), listener);
        request.requestCode = json.getInt("requestCode");
        // Missing optional keys read as false or 0.
        request.noPlatform = json.optBoolean("noPlatform");
        request.showThirdLogin = json.optInt("showThirdLogin");
        request.titleHeight = json.optInt("titleHeight");
        request.titleColor = json.optInt("titleColor");
        request.accountDescription = json.optString("accountDescription", null);
        request.scope = json.optString("scope", null);
        request.state = json.optString("state", null);
        return request;
    }

    /**
     * Starts the login screens for a result on the requesting activity.
     */
    public static final class ActivityLauncher {

        private final Activity activity;

        ActivityLauncher(Activity activity) {
            this.activity = activity;
        }

        public void startActivityForResult(Intent intent, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }

        public Activity getActivity() {
            return activity;
        }
    }
}
