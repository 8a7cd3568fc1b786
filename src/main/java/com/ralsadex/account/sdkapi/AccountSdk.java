/*
 * Static entry point of the sdk. init runs at most once: it hands the context to AccountSession,
 * applies the log setting, reads the app id and redirect uri from the host app's meta-data through
 * AppInfo, and finally calls SdkInitializer. The enabled flag decides Logger's level through
 * updateLogLevel, and setEnabled may change it before or after init. getExecutor lazily creates
 * one shared Executor. It prefers AsyncTask's THREAD_POOL_EXECUTOR found by reflection and builds
 * a bounded pool of its own when that is not available.
 */
package com.ralsadex.account.sdkapi;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.account.sdk.Logger;
import com.ralsadex.account.sdk.SdkInitializer;
import com.ralsadex.account.sdk.util.AppInfo;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * account sdk client.
 *
 */

public class AccountSdk {

    /**
     * the initial value of the core pool size.
     */
    private static final int CORE_POOL_SIZE = 5;

    /**
     * the initial value of the maximum number of threads to allow in the pool.
     */
    private static final int MAXIMUM_POOL_SIZE = 128;

    /**
     * the initial value of the amount of time that excess idle threads will wait for new tasks before
     * terminating.
     */
    private static final int KEEP_ALIVE_SECONDS = 1;

    /**
     * the key used to fetch the app id from host app's meta data.
     */
    public static final String APP_ID_KEY = "TCL_APPID";

    /**
     * the key used to fetch the redirect uri from host app's meta data.
     */
    public static final String REDIRECT_URI_KEY = "REDIRECT_URI";

    /**
     * client id of the application.
     */
    public static String appId;

    /**
     * web page url when an authorization succeed.
     */
    public static String redirectUri;

    /**
     * whether log output is enabled.
     */
    private static boolean enabled = false;

    /**
     * the executor service to dispatch the task.
     */
    private static volatile Executor executor;

    /**
     * whether it has been initialized.
     */
    private static boolean initialized = false;

    /**
     * update the log level of sdk.
     */
    static void updateLogLevel() {
        // The branch depends only on the enabled field, so callers set that field first. Disabled
        // means Logger is switched off with Log.ERROR as its level; enabled means VERBOSE plus a
        // setHandler call.
        if (!enabled) {
            Logger.setEnabled(false, Log.ERROR);
        } else {
            Logger.setEnabled(true, Log.VERBOSE);
            Logger.setHandler(1, null);
        }
    }

    /**
     * initializes the sdk once.
     *
     * @param context the application context
     */
    public static synchronized void init(Context context) {
        // The initialized flag and the class lock make repeat calls do nothing, so a context
        // passed later is ignored. The flag is set only after every step returns, so if a step
        // throws, the next call starts over from the beginning.
        if (!initialized) {
            AccountSession.initAppContext(context);
            // initialize the log level and handler.
            updateLogLevel();

            // readAppConfig runs before SdkInitializer.init, so appId and redirectUri are already
            // set when that runs.
            readAppConfig(context);
            SdkInitializer.init(context);

            initialized = true;
        }
    }

    /**
     * method to enabling log output.
     *
     * @param enabled true if enabling the log, otherwise false
     */
    public static final void setEnabled(boolean enabled) {
        // Only a real change calls updateLogLevel; passing the current value does nothing.
        if (AccountSdk.enabled != enabled) {
            AccountSdk.enabled = enabled;
            updateLogLevel();
        }
    }

    /**
     * get the version of the sdk.
     *
     * @return the sdk version name.
     */
    public static String getVersion() {
        // The version is a fixed literal, not read from the build.
        return "V1.2.0";
    }

    /**
     * read the application configure.
     *
     * @param context - the host app context.
     */
    static void readAppConfig(Context context) {
        // A null context leaves appId and redirectUri unchanged. A missing or empty value is
        // logged as an error but still stored, so users of these fields must check for empty
        // values themselves.
        if (context != null) {
            appId = AppInfo.getMetaData(context, APP_ID_KEY);
            if (TextUtils.isEmpty(appId)) {
                Logger.error(AccountSdk.class.getSimpleName(), "no app id for sdk");
            }

            redirectUri = AppInfo.getMetaData(context, REDIRECT_URI_KEY);
            if (TextUtils.isEmpty(redirectUri)) {
                Logger.error(AccountSdk.class.getSimpleName(), "no redirect_uri for sdk");
            }
        }
    }

    /**
     * is sdk enabled.
     *
     * @return true if enabled
     */
    public static final boolean isEnabled() {
        return enabled;
    }

    /**
     * get the executor used by the sdk. It reflects to get AsyncTask's "THREAD_POOL_EXECUTOR".
     * When it fails, it will create a ThreadPoolExecutor which starts up core pool size threads at first call. Up to
     * the maximum pool size threads may be active then, and are reclaimed if idle for too long
     *
     * @return the internal executor.
     */
    public static Executor getExecutor() {
        // The lock covers both the null check and the assignment, so concurrent first calls build
        // only one executor. The field is volatile so the read at the return sees the stored
        // value.
        synchronized (AccountSdk.class) {
            if (executor == null) {
                Executor internalExecutor = getSystemExecutor();
                // no THREAD_POOL_EXECUTOR available
                if (internalExecutor == null) {
                    // The fallback pool keeps 5 core threads and queues up to 10 more tasks, then
                    // grows toward 128 threads; extra threads idle for 1 second end. Example: 20
                    // long tasks give 5 on core threads, 10 queued and 5 on new threads. When 128
                    // threads are busy and the queue is full, ThreadPoolExecutor's default policy
                    // throws RejectedExecutionException.
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
                    ThreadFactory threadFactory = new SdkThreadFactory();
                    internalExecutor = new ThreadPoolExecutor(
                            CORE_POOL_SIZE,
                            MAXIMUM_POOL_SIZE,
                            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                            workQueue, threadFactory);
                }
                executor = internalExecutor;
            }
        }
        return executor;
    }

    /**
     * Cheat by using reflection to get the internal executor AsyncTask.THREAD_POOL_EXECUTOR
     *
     * @return a handle to AsyncTask.THREAD_POOL_EXECUTOR
     */
    private static Executor getSystemExecutor() {
        try {
            // getField finds only public fields, and get(null) reads the field as static. A
            // missing field, an inaccessible field, a null value or a non-Executor value all
            // return null, so getExecutor falls back to its own pool.
            Field executorField = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
            Object executorObject = executorField.get(null);
            if (executorObject == null) {
                return null;
            }
            if (!(executorObject instanceof Executor)) {
                return null;
            }
            return (Executor) executorObject;
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
