/*
 * Static helpers for the web account flow. They read a package's label, version and icon from
 * PackageManager, check whether an activity is still alive, and end the activity with result
 * Intents. returnSsoResult turns the page's JSON user info into a token Intent. The other return
 * and finish helpers mirror the JsBridge callbacks: each requires its own webAction value and a
 * live activity before setting a result and finishing. Every result path here goes through
 * isActivityAlive, so none acts on a finishing or destroyed activity.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ralsadex.account.sdk.Logger;
import com.ralsadex.account.sdk.util.SdkJsonObject;
import com.ralsadex.account.sdkapi.AccountSdk;
import com.ralsadex.account.sdkapi.User;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Locale;

public final class SdkUtils {
	private final static String TAG = "JSInterfaceDummy";

    /*
     * GetLocale
     */
    private static String getLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (country == null) {
            country = "";
        }
        if (language == null) {
            language = "";
        }
        // Same tag format as JsBridge.getLocale, for example "en-us".
        String localeStr = language.toLowerCase(Locale.US) + "-" + country.toLowerCase(Locale.US);
        Logger.debug(TAG, "getLocale() return %s", localeStr);
        return localeStr;
    }

    private static String getAppId(Context context) {
        // The context is ignored; the value always comes from the static AccountSdk.appId.
        return AccountSdk.appId;
    }

    /*
     * Get3rdAppName
     */
    public static String getAppName(Context context, String appId) {
        // Callers pass a package name as appId. Returns the application label, or null when
        // PackageManager throws NameNotFoundException or loadLabel gives null.
        String appName = null;
        PackageManager pm = context.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES lets the lookup also find packages that were uninstalled
            // but kept their data.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(appId,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            CharSequence name = applicationInfo.loadLabel(pm);
            if (null != name) {
                appName = name.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(TAG, e);
        }
        Logger.debug(TAG, "get3rdAppName() return %s", appName);
        return appName;
    }

    private static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 40 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /*
     * OnSuccess4Auth
     */
    public static void returnSsoResult(Activity activity,
            String userInfo) {
        if (!isActivityAlive(activity)) {
            return;
        }
        try {
            // Any exception while parsing userInfo or building the Intent is only logged, leaving
            // the activity open with no result set.
            SdkJsonObject jo = new SdkJsonObject(userInfo);
            String ssoToken = jo.optString("ssotoken");
            String username = jo.optString("username");
            int accountType = jo.optInt("accountType");
            String email = jo.optString("email");
            String phone = jo.optString("phone");
            int isV = jo.optInt("verifyStatus");
            long expirationDate = jo.optLong("expirationDate");
            String headPicUrl = jo.optString("headpic");
            String nickname = jo.optString("nickname");
            // verifyStatus is true for every value except 1. For example, 0 or a missing key read
            // as 0 gives true, and 1 gives false.
            final boolean verifyStatus = (1 != isV);

            final User user = new User(username, accountType, email, phone,
                    verifyStatus, headPicUrl, nickname);

            Intent intent = new Intent();
            intent.putExtra("com.ralsadex.TokenCachingStrategy.Token", ssoToken);
            intent.putExtra("com.ralsadex.TokenCachingStrategy.IsSSO", false);
            // The User goes out as its toString text, so the receiver depends on User's string
            // format.
            intent.putExtra("com.ralsadex.TokenCachingStrategy.UserAccount", user.toString());
            Calendar cal = Calendar.getInstance();
            // lastRefreshDate is read before cal is moved, so it stays the current time. With
            // expirationDate -1, the expiry becomes that same moment plus 90 days in milliseconds.
            long lastRefreshDate = cal.getTimeInMillis();
            if (expirationDate == -1) {
                cal.add(Calendar.DATE, 90);
                expirationDate = cal.getTimeInMillis();
            }
            intent.putExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate", expirationDate);
            intent.putExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate", lastRefreshDate);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }
    }

    private static void returnRegisterResult(Activity activity, String username, int webAction) {
        Logger.debug(TAG, "onRegSuccess() return");
        // Same checks as JsBridge.onRegSuccess: webAction must be 1 and the activity alive.
        if (webAction == 1 && isActivityAlive(activity)) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", username);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private static void returnBindResult(Activity activity, String username, int bindType, String jobNumber, int webAction) {
        Logger.debug(TAG, "onSuccess4Bind() return");
        if (webAction == 4 && isActivityAlive(activity)) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", username);
            intent.putExtra("BIND_TYPE", bindType);
            // The jobNumber argument is sent under the BIND_INFO key.
            intent.putExtra("BIND_INFO", jobNumber);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /*
     * OnSuccess
     */
    @Deprecated
    private static void handleDeprecatedSuccess(Activity activity, final String token, final String username) {
        Logger.info(TAG, "onSuccess is deprecated");
    }

    /*
     * OnCancel
     */
    private static void finishWithCancel(WebActivity activity, int webAction) {
        // webAction is accepted but not checked; any live activity is finished with
        // RESULT_CANCELED.
        Logger.debug(TAG, "onCancel() return");
        if (!isActivityAlive(activity)) {
            return;
        }
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * The || short-circuits before isDestroyed on older versions, so that method is only invoked
     * where it exists.
     */
    static boolean isActivityAlive(Activity activity) {
        // isDestroyed() is only available from API 17
        return !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity
                        .isDestroyed());
    }

    /*
     * Get3rdAppIconPath
     */
    public static String getAppIconPath(Context context, String appId) {
        String appIconPath = null;
        PackageManager pm = context.getPackageManager();
        try {
            Drawable icon = pm.getApplicationIcon(appId);
            Bitmap bitmap;
            // A BitmapDrawable already holds a bitmap. Any other drawable is rendered onto a new
            // ARGB_8888 bitmap at its intrinsic size.
            if (icon instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) icon).getBitmap();
            } else {
                // Intrinsic sizes are -1 for drawables without one, and createBitmap rejects sizes
                // of zero or less. Each side is therefore clamped to at least 1 pixel, so a -1
                // width becomes 1.
                bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
                        Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
            }
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
            byte[] bytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into long output, so the returned data URI can
            // contain newlines.
            appIconPath = "data:image/png;base64," + Base64.encodeToString(bytes, Base64.DEFAULT);
            Logger.debug(TAG, "get3rdAppIconPath() return %s", appIconPath);
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught, and it returns null; other exceptions propagate to
            // the caller.
            Logger.debug(TAG, e);
            Logger.debug(TAG, "get3rdAppIconPath() return %s", appIconPath + "");
        }
        return appIconPath;
    }

    /**
     * An instance method because BackRunnable takes an SdkUtils. It posts the back press to the UI
     * thread only for a live activity.
     */
    private void onBack2(final Activity activity) {
        Logger.debug(TAG, "onBack() return");
        if (!isActivityAlive(activity)) {
            return;
        }
        activity.runOnUiThread(new BackRunnable(this, activity));
    }

    private static void finishForgetPwd(Activity activity, String username, int webAction) {
        Logger.debug(TAG, "onSuccess4ForgetPwd() return");
        if (webAction == 2 && isActivityAlive(activity)) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", username);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /*
     * Pre Click Login
     */
    private static boolean checkCallingPackage(Activity activity, final String packageName) {
        // Mirrors JsBridge.preClickLogin. Returns true only after finishing with RESULT_CANCELED
        // because a different calling package started the activity.
        final String callingPackage = activity.getCallingPackage();
        if (callingPackage != null) {
            if (!callingPackage.equals(packageName) && isActivityAlive(activity)) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                Logger.debug(TAG, "preClickLogin() return %b", true);
                return true;
            }else{
                Logger.debug(TAG, "preClickLogin() return %b", false);
            }
        }
        return false;
    }

    /*
     * IsNetworkConnected
     */
    private static boolean isNetworkConnected(Context context) {
        // Same check as JsBridge.isNetworkConnected: false for a null context or when no network
        // is active.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /*
     * Get3rdVersion
     */
    public static String getAppVersion(Context context, String packageName) {
        String version = "";
        try {
            // A null or empty versionName and any lookup failure all return "", so callers never
            // receive null.
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            Logger.debug(TAG, "get3rdVersion() return %s", version);
            if (TextUtils.isEmpty(version)) {
                return "";
            }
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }
        Logger.debug(TAG, "get3rdVersion() return %s", version);
        return version;
    }

    private static void finishActivate(Activity activity, String username, int webAction) {
        Logger.debug(TAG, "onSuccess4Activate() return");
        // Same pattern as finishForgetPwd, but it requires webAction 3.
        if (webAction == 3 && isActivityAlive(activity)) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", username);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private static void finishOauthCode(Activity activity, String code, int webAction) {
        Logger.debug(TAG, "onSuccess4Bind() return");
        // Requires webAction 5 and returns the code as the OAUTH_CODE extra.
        if (webAction == 5 && isActivityAlive(activity)) {
            Intent intent = new Intent();
            intent.putExtra("OAUTH_CODE", code);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
