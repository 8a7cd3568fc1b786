/*
 * Exposes methods to the page's JavaScript through @JavascriptInterface so the web account flow
 * can read state held on WebActivity (app id, package, token, account and bind type, webAction)
 * and report outcomes. Each success callback acts only when WebActivity.webAction equals that
 * callback's value and the activity is still alive. It then sets RESULT_OK with an Intent carrying
 * its extras and finishes the activity. onCancel and a mismatched caller in preClickLogin finish
 * with RESULT_CANCELED instead. The bridge calls arrive on WebView's background thread, so view
 * work is posted to the WebView or to the UI thread.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.webkit.JavascriptInterface;

import com.ralsadex.account.sdk.Logger;
import com.ralsadex.account.sdk.util.UrlEncoder;
import com.ralsadex.account.sdk.customtab.CustomTabFallback;
import com.ralsadex.account.sdk.customtab.CustomTabHelper;

import java.util.Locale;

/**
 * Bridge to get API implementation from JavaScript.
 */
final class JsBridge {
	private static final String TAG = "JSInterface";
    final WebActivity webActivity;
    /**
     * Passed to every BackRunnable that onBack creates.
     */
    SdkUtils utils;
    
    JsBridge(WebActivity activity) {
        this.webActivity = activity;
        this.utils = new SdkUtils();
    }

	@JavascriptInterface
	public final void configureUA(int flag) {
		// For any flag other than 5, ua stays null and the runnable receives null.
		String ua = null;
		if (5 == flag) {
			ua = "Mozilla/5.0 (X11; Linux i586; rv:31.0) Gecko/20100101 Firefox/31.0";
		}
        // The change is posted to the WebView because WebView settings must be changed on its own
        // thread, and this bridge call runs elsewhere.
        webActivity.webView.post(new UserAgentRunnable(this, ua));
	}
    
    /*
     *  get3rdAppIconPath
     *  get3rdAppId
     *  get3rdAppName
     *  get3rdVersion
     */

	@JavascriptInterface
	public final String get3rdAppIconPath() {
		Logger.debug(TAG, "get3rdAppIconPath()");
        // Returns a base64 PNG data URI of the package's icon, or null when the package is not
        // found.
        return SdkUtils.getAppIconPath(webActivity, webActivity.packageName);
	}

	@JavascriptInterface
	public final String get3rdAppId() {
		Logger.debug(TAG, "get3rdAppId()");
        // String concatenation turns appId into text; a null reference would become the text
        // "null".
        return webActivity.appId + "";
	}


	@JavascriptInterface
	public final String get3rdAppName() {
		Logger.debug(TAG, "get3rdAppName()");
        // Returns null when the package lookup fails or the label is missing.
        return SdkUtils.getAppName(webActivity, webActivity.packageName);
	}

	@JavascriptInterface
	public final String get3rdVersion() {
		Logger.debug(TAG, "get3rdVersion()");
        // Never null: lookup failures and empty version names both come back as "".
        return SdkUtils.getAppVersion(webActivity, webActivity.packageName);
	}
	
	/*
	 *  getAccountType  
	 *  getAccessToken
     *  getAuthType
     *  getUsername
	 */


	@JavascriptInterface
    public final String getAccessToken() {
        String ret = webActivity.accessToken;
        Logger.debug(TAG, "getAccessToken()");
        // A null field is mapped to "", so the page always receives a string; getAuthType and
        // getUsername do the same.
        return (ret == null) ? "" : ret;
    }

	@JavascriptInterface
    public final int getAccountType() {
        int ret = webActivity.accountType;
        Logger.debug(TAG, "getAccountType() return %d", ret + "");
        return ret;
    }

	@JavascriptInterface
    public final String getAuthType() {
        String ret = webActivity.authType;
        Logger.debug(TAG, "getAuthType() return %s", "" + ret);
        return (ret == null) ? "" : ret;
    }

	@JavascriptInterface
    public final String getUsername() {
        String ret = webActivity.username;
        Logger.debug(TAG, "getUsername() return %s", "" + ret);
        return (ret == null) ? "" : ret;
    }
    /*
     * getBindType
     * getLocale
     * getWebAction
     * isNetworkConnected
     * isSupportTab
     */

	@JavascriptInterface
    public final int getBindType() {
        int type = webActivity.bindType;
        Logger.debug(TAG, "getBindType()");
        return type;
    }

	@JavascriptInterface
    public final String getLocale() {
        Logger.debug(TAG, "getLocale()");
        // Builds a lower-case language-country tag, for example English/United States gives
        // "en-us". An empty country still keeps the dash, giving "en-".
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        if (country == null) {
            country = "";
        }
        if (language == null) {
            language = "";
        }
        final String SYMBOL = "-"; // eg, zh-cn
        final String locale_str = language.toLowerCase(Locale.US) + SYMBOL
                + country.toLowerCase(Locale.US);
        Logger.debug("JSInterfaceDummy", "getLocale() return %s", locale_str);
        return locale_str;
    }

	@JavascriptInterface
    public final int getWebAction() {
        Logger.debug(TAG, "getWebAction()");
        return webActivity.webAction;
    }

	@JavascriptInterface
    public final boolean isNetworkConnected() {
        Logger.debug(TAG, "isNetworkConnected()");
        Context context = webActivity;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network gives null and therefore false; otherwise NetworkInfo.isAvailable
            // decides.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

	@JavascriptInterface
    public final boolean isSupportTab() {
    	Logger.info(TAG, "isSupportTab()");
        // Always true, whatever browsers are installed. tabLogin handles a missing tab provider
        // through its fallback.
        return true;
    }
    
    /*
     * onBack
     * onCancel
     * onPage
     * onPopup
     */

	@JavascriptInterface
    public final void onBack() {
        Logger.debug(TAG, "onBack()");
        SdkUtils utils = this.utils;
        Activity activity = webActivity;
        Logger.debug("JSInterfaceDummy", "onBack() return");
        // onBackPressed is run on the UI thread because this bridge call arrives on a background
        // thread; a finishing or destroyed activity gets no back press.
        if (SdkUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(new BackRunnable(utils, activity));
        }
    }

	@JavascriptInterface
    public final void onCancel() {
        Logger.debug(TAG, "onCancel()");
        WebActivity activity = webActivity;
        Logger.debug("JSInterfaceDummy", "onCancel() return");
        if (SdkUtils.isActivityAlive(activity)) {
            // Finishes with RESULT_CANCELED and no data Intent, without checking webAction.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @JavascriptInterface
    @Deprecated
    public final void onPage(final String pagename) {
        Logger.debug(TAG, "onPage %s" + pagename);
    }


    @JavascriptInterface
    public final void onPopup(final boolean popupWindow) {
        Logger.debug(TAG, "onPopup popupWindow = %b", popupWindow);
        // Only stores the flag on WebActivity; nothing here reacts to it.
        webActivity.popupWindow = popupWindow;
    }

    /*
     * onRegSuccess
     * onSuccess
     * onSuccess4Activate
     * onSuccess4Auth
     * onSuccess4Bind
     * onSuccess4ForgetPwd
     */

    @JavascriptInterface
    public final void onRegSuccess(String username) {
        Logger.debug(TAG, "onRegSuccess username = %s" + username);
        Activity activity = webActivity;
        int webAction = webActivity.webAction;
        Logger.debug("JSInterfaceDummy", "onRegSuccess() return");
        // Runs only when webAction is 1 and the activity is alive. Otherwise the call is ignored
        // and the activity stays open. The username is returned to the caller as the USERNAME
        // extra.
        if (webAction == 1 && SdkUtils.isActivityAlive(activity)) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", username);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @JavascriptInterface
    @Deprecated
    public final void onSuccess(final String token, final String username) {
        Logger.debug(TAG, "onSuccess username = %s", username);
        // Only logs. The token and username are not stored, and the activity keeps running.
        Logger.info("JSInterfaceDummy", "onSuccess is deprecated");
    }

    @JavascriptInterface
    public final void onSuccess4Activate(final String username) {
        Logger.debug(TAG, "onSuccess4Activate username = %s", username);
        Activity activity = webActivity;
        int webAction = webActivity.webAction;
        Logger.debug("JSInterfaceDummy", "onSuccess4Activate() return");
        // Same pattern as onRegSuccess, but it requires webAction 3.
        if (webAction == 3 && SdkUtils.isActivityAlive(activity)) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", username);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }


    @JavascriptInterface
    public final void onSuccess4Auth(final String userInfo) {
        Logger.debug(TAG, "onSuccess4Auth()");
        // Delegates to SdkUtils.returnSsoResult, which parses the JSON user info and finishes with
        // the token Intent. Unlike the other callbacks, webAction is not checked, and parse
        // failures are only logged.
        SdkUtils.returnSsoResult(webActivity, userInfo);
    }

    @JavascriptInterface
    public final void onSuccess4Bind(final String username, final String bindInfo) {
        Logger.debug(TAG, "onSuccess4Bind username = %s, bindInfo = %s", username, bindInfo);
        Activity activity = webActivity;
        int bindType = webActivity.bindType;
        int webAction = webActivity.webAction;
        Logger.debug("JSInterfaceDummy", "onSuccess4Bind() return");
        // Requires webAction 4. BIND_TYPE is taken from WebActivity.bindType, while USERNAME and
        // BIND_INFO come from the page.
        if (webAction == 4 && SdkUtils.isActivityAlive(activity)) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", username);
            intent.putExtra("BIND_TYPE", bindType);
            intent.putExtra("BIND_INFO", bindInfo);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }


    @JavascriptInterface
    public final void onSuccess4ForgetPwd(final String username) {
        Logger.debug(TAG, "onSuccess4ForgetPwd username = %s", username);
        Activity activity = webActivity;
        int webAction = webActivity.webAction;
        Logger.debug("JSInterfaceDummy", "onSuccess4ForgetPwd() return");
        // Same pattern as onRegSuccess, but it requires webAction 2.
        if (webAction == 2 && SdkUtils.isActivityAlive(activity)) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", username);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /*
     * preClickLogin
     * setCode
     * tabLogin
     * transferUsername
     */

	@JavascriptInterface
    public final boolean preClickLogin() {
        boolean ret = false;
        Logger.debug(TAG, "preClickLogin()");
        Activity activity = webActivity;
        String packageName = webActivity.packageName;
        // getCallingPackage is non-null only when the activity was started for a result. If that
        // caller differs from webActivity.packageName and the activity is alive, the flow is cut
        // short with RESULT_CANCELED and true is returned to the page. A null caller, a matching
        // package, or a differing caller on a dead activity all return false.
        final String callingPackage = activity.getCallingPackage();
        if (callingPackage != null) {
            if (!callingPackage.equals(packageName) && SdkUtils.isActivityAlive(activity)) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                Logger.debug("JSInterfaceDummy", "preClickLogin() return %b", true);
                ret = true;
            } else {
                Logger.debug("JSInterfaceDummy", "preClickLogin() return %b", false);
            }
        }
        return ret;
    }

    @JavascriptInterface
    public final void setCode(String code) {
        Logger.debug(TAG, "setCode()");
        Activity activity = webActivity;
        int webAction = webActivity.webAction;
        Logger.debug("JSInterfaceDummy", "onSuccess4Bind() return");
        // Requires webAction 5 and returns the page's code as the OAUTH_CODE extra.
        if (webAction == 5 && SdkUtils.isActivityAlive(activity)) {
            Intent intent = new Intent();
            intent.putExtra("OAUTH_CODE", code);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @JavascriptInterface
    public final void tabLogin(String ssoUrl, String urlToReturn) {
    	Logger.info(TAG, "tabLogin(): request=" + ssoUrl + ",from=" + urlToReturn);
    	String appName = SdkUtils.getAppName(webActivity, webActivity.packageName);
    	String currentPackageName = webActivity.getApplicationContext().getPackageName();
    	
    	// ssoUrl is used unchanged and "&from=" is appended directly, so ssoUrl must already
    	// contain a query. Only the return part is URL-encoded. For a return URL R, the from value
    	// is the encoded form of R + "?isTab=true&appId=...&appName=...&packageName=...", so the
    	// returning page receives the app's identity after the tab closes.
    	String url = ssoUrl + "&from=" + UrlEncoder.encode(urlToReturn + "?isTab=true&appId=" + webActivity.appId
    			+ "&appName=" + appName + "&packageName=" + currentPackageName);
    	CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
    	Uri uri = Uri.parse(url);
    	CustomTabFallback fallback = new ReminderCallback(webActivity, ssoUrl, urlToReturn);
    	String packageName = CustomTabHelper.getPackageToUse(webActivity);

    	// A null package sends the URI to ReminderCallback.openUri instead of a custom tab.
    	// Otherwise the tab intent is pinned to that package before launching.
    	if (packageName == null)
    		fallback.openUri(webActivity, uri);
    	else {
    		intent.intent.setPackage(packageName);
			intent.launchUrl(webActivity, uri);
    	}
    }

    @JavascriptInterface
    public final void transferUsername(String value) {
        // Only stores the value on WebActivity as pendingUsername; no result is set and nothing
        // finishes.
        this.webActivity.pendingUsername = value;
    }

}
