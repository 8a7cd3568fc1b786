/*
 * Handles the "doLogin" call from page script by running LoginHelper's login on the web view
 * thread. It answers the page through callBackJS with the same callback id, and ignores other
 * function names.
 */
package com.zalvilor.android.hicamera.web.webview.jsbridge;

import android.text.TextUtils;
import android.util.Log;

import com.zalvilor.android.hicamera.web.webview.HawkWebView;
import com.zalvilor.android.hicamera.web.webview.JSInterface;
import com.zalvilor.android.hicamera.web.webview.login.LoginHelper;
import com.ralsadex.account.sdkapi.Token;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJsbridge implements JSInterface {
    private static final String TAG = "LoginJsbridge";

    @Override
    public void excute(final HawkWebView webContext, String func, String params, final int callBackId) {
        if (!TextUtils.isEmpty(func)) {
            if (func.equalsIgnoreCase("doLogin")) {
                // Login starts from a post to the web view, so LoginHelper and its account helper
                // are built on that thread.
                webContext.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginHelper.getInstance(webContext.getContext()).doLogin(webContext.getContext(), new LoginHelper.LoginCallBack() {
                            @Override
                            public void onSuccess(Token token) {
                                Log.i(TAG, "onSuccess");
                                JSONObject jsObj = new JSONObject();
                                try {
                                    // On success the page gets a JSON object with "token" and
                                    // "user". If a put fails, the error is printed and the partly
                                    // filled object is still sent.
                                    jsObj.put("token", token.getToken());
                                    jsObj.put("user", token.getUser());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                webContext.callBackJS(callBackId, jsObj.toString());
                            }

                            @Override
                            public void onError(int i) {
                                Log.i(TAG, "onError");
                                // Errors and OAuth results go back as plain strings. Concatenating
                                // with "" turns a null OAuth string into "null".
                                webContext.callBackJS(callBackId, "" + i);
                            }

                            @Override
                            public void onOAuth(String s) {
                                Log.i(TAG, "onOAuth");
                                webContext.callBackJS(callBackId, "" + s);
                            }
                        });
                    }
                });
            }
        }

    }
}
