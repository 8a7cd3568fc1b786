/*
 * Picks the package of a browser that can host Custom Tabs. It lists every activity that views an
 * http url and keeps those whose package also resolves the Custom Tabs connection service. Among
 * those it prefers the system default.
 */
package com.ralsadex.account.sdk.customtab;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a browser that offers Custom Tabs.
 */
public final class CustomTabHelper {

    private CustomTabHelper() {
    }

    /**
     * @return the default browser if it offers Custom Tabs, else the first one that does, else null
     */
    public static String getPackageToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        // Any http url serves here; it only selects the apps registered to view web pages.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultInfo = pm.resolveActivity(view, 0);
        String defaultPackage = defaultInfo == null || defaultInfo.activityInfo == null
            ? null : defaultInfo.activityInfo.packageName;
        List<String> packages = new ArrayList<String>();
        for (ResolveInfo info : pm.queryIntentActivities(view, 0)) {
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            service.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(service, 0) != null) {
                packages.add(info.activityInfo.packageName);
            }
        }
        if (packages.isEmpty()) {
            return null;
        }
        // If the default browser lacks the service, the first listed one wins; e.g. default X
        // without the service, with A then B offering it, gives A.
        return packages.contains(defaultPackage) ? defaultPackage : packages.get(0);
    }
}
