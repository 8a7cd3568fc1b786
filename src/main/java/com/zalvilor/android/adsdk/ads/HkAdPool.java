/*
 * Gives the app a facade over the AdRequestManager singleton for preloading, adding, pausing and
 * resuming ad units by keyword. Methods that take ids check them on the caller's thread and throw
 * IllegalArgumentException at once when none are given. Each method then hands the real work to
 * TaskExecutor, so the call returns before the manager runs. The context is held through a
 * SoftReference and read at call time, so if it has been collected, the manager is asked for its
 * instance with null.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.support.annotation.Nullable;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.common.thread.TaskExecutor;
import com.zalvilor.android.adsdk.ads.mediator.pool.AdRequestManager;

import java.lang.ref.SoftReference;

public class HkAdPool {

    private SoftReference<Context> mContextSoftReference;

    public HkAdPool(Context mContext) {
        this.mContextSoftReference = new SoftReference<Context>(mContext);
    }

    public void power(final HawkAdRequest hkAdRequest, final String... fangshi) {
        if (fangshi.length <= 0) {
            throw new IllegalArgumentException("广告位id不能为空");
        }
        // Resolved before scheduling, so the task captures whatever the reference held at call
        // time, possibly null.
        final Context context = mContextSoftReference.get();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdRequestManager.getInstance(context).power(hkAdRequest, fangshi);
            }
        });
    }

    /**
     * Only keyword is checked for emptiness, and the task passes fangshis before keyword to
     * powerWithCounts.
     */
    public void power( final HawkAdRequest mHawkAdRequest, final  String[] keyword,final int[] fangshis){
        if(keyword.length <= 0){
            throw  new IllegalArgumentException("广告位id不能为空");
        }
        final Context context = mContextSoftReference.get();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdRequestManager.getInstance(context).powerWithCounts(mHawkAdRequest,fangshis,keyword);
            }
        });

    }

    /**
     * @param strings 新增广告keyword
     */
    public void append(final String... strings) {
        if (strings.length <= 0) {
            throw new IllegalArgumentException("广告位id不能为空");
        }
        final Context context = mContextSoftReference.get();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdRequestManager.getInstance(context).append(strings);
            }
        });
    }

    public void pauseAll() {
        final Context context = mContextSoftReference.get();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdRequestManager.getInstance(context).pauseAll();
            }
        });

    }

    /**
     * There is no emptiness check here: an explicit null or an empty argument list is passed
     * through to the manager as given.
     */
    public void pause(@Nullable final String... fangshi) {
        final Context context = mContextSoftReference.get();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdRequestManager.getInstance(context).pause(fangshi);
            }
        });

    }

    public void recoverAll() {
        final Context context = mContextSoftReference.get();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdRequestManager.getInstance(context).recoverAll();
            }
        });
    }

    public void recover(final String... fangshis) {
        final Context context = mContextSoftReference.get();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdRequestManager.getInstance(context).recover(fangshis);
            }
        });
    }
}
