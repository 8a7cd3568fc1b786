/*
 * Starts app-wide services in the fixed order of onCreate: crash reporting, the Facebook SDK,
 * storage paths, the IO looper, networking, activity tracking, analytics, ads and log uploading.
 * The IO looper must exist before initMemoryLevel and initIoTasks post to it, since
 * LooperCenter.post returns false and drops the task when no live thread has that name. Work on
 * that thread fills the static memoryLevel and ioInitDone later, so readers may see null and false
 * until it has run.
 */
package com.zalvilor.android.app;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.base.utils.AppUtils;
import com.zalvilor.android.broadcast.MessageBroadcast;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.app.BaseApplication;
import com.zalvilor.android.cameralib.utils.FilterModelUtils;
import com.zalvilor.android.hicamera.stats.AnalyticsHelper;
import com.zalvilor.android.hicamera.stats.LogUploader;
import com.zalvilor.android.nativead.AdManager;
import com.zalvilor.android.ui.base.ActivityLifecycleWatcher;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.network.NetworkHelper;
import com.wcc.wink.Bootstrap;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class HiApplication extends BaseApplication {
    private MessageBroadcast messageBroadcast;

    public static boolean ioInitDone = false;
    public static String filesDirPath;
    public static String memoryLevel;// 1:little 2:normal 3:powerful 设备内存等级

    public static HiApplication getInstance() {
        return (HiApplication) getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    @Override public void onCreate() {
        super.onCreate();

        initStorage();
        initReserved();

        LooperCenter.getInstance().createLooper(LooperCenter.IO,null);
        NetworkHelper.getInstance().init(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleWatcher());

        initMemoryLevel();

        initFirebase();

        initIoTasks();

        initExtra();

        AnalyticsHelper.init(this);

        AdManager.init(getApplicationContext());

        LogUploader.init(this);
    }

    private void initStorage(){

        // Set up Crashlytics
        try {
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {
            if(LogUtils.isEnabled()) LogUtils.log(e);
        }
        // Initialize the Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());

        Analytics.getInstance().setEnabled(false);

        File extFileDir = null;
        try{
            extFileDir = getApplicationContext().getExternalFilesDir(null);
        } catch (Exception e) {
            if(LogUtils.isEnabled()) LogUtils.log(e);
        }
        // Prefers the external files directory. A null result or an exception from it falls back
        // to internal storage, and filesDirPath holds the chosen path as a string.
        filesDirPath = (extFileDir == null ? getApplicationContext().getFilesDir() : extFileDir).toString();
    }

    private void initReserved(){

    }

    private void initFirebase(){
        // Returns before Bootstrap.init when AppUtils.shouldSkipInit says so. A failing init is
        // logged and does not stop onCreate.
        if(AppUtils.shouldSkipInit(this)) return;

        try {
            Bootstrap.init(this);
        } catch (Exception ex) {
            if (LogUtils.isEnabled()) LogUtils.log(ex);
            return;
        }
    }

    private void initIoTasks(){
        LooperCenter.getInstance().post(LooperCenter.IO, new Runnable() {
            @Override public void run() {
                try {
                    FilterModelUtils.getZipFiles(HiApplication.this);
                    FilterModelUtils.copyAllModels(HiApplication.this);
                } catch (Throwable ex) {
                    if(LogUtils.isEnabled()) LogUtils.log(ex);
                }

                // Set even when unpacking or copying the filter models threw, so it marks that the
                // attempt finished, not that it succeeded.
                ioInitDone = true;
            }
        });
    }

    private void initMemoryLevel(){
        LooperCenter.getInstance().post(LooperCenter.IO, new Runnable() {
            @Override public void run() {
                ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

                int deviceMem = am.getMemoryClass();
                // Maps the per-app memory class in megabytes: 32 or less gives "1", 64 or more
                // gives "3", and anything between, such as 48, gives "2".
                if(deviceMem <= 32) memoryLevel = "1";
                else if(deviceMem >= 64) memoryLevel = "3";
                else memoryLevel = "2";
            }
        });
    }

    private void initExtra(){
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the setup
        // there.
        MultiDex.install(this);
    }
}
