/*
 * Two-step runtime permission flow for an activity: checkPermissions requests only what is
 * missing, and isAllGranted judges the answer the activity later gets in
 * onRequestPermissionsResult.
 */
package com.zalvilor.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Runtime permission checks for BaseActivity. */
public class PermissionHelper {

    /**
     * @return true when every permission is already held; otherwise the missing ones are
     * requested under requestCode (the answer comes to onRequestPermissionsResult) and false.
     */
    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also lands here and counts as all granted.
        if (missing.isEmpty()) {
            return true;
        }
        // The request is asynchronous, so false means the answer is still pending, not that access
        // was denied.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /** True when the request was answered and every permission in it granted. */
    public static boolean isAllGranted(Activity activity, String[] permissions, int[] grantResults) {
        // The platform delivers empty results when the request was interrupted, so that counts as
        // not granted.
        if (grantResults.length == 0) {
            return false;
        }
        // The permissions array is not read; one denial fails the whole request.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
