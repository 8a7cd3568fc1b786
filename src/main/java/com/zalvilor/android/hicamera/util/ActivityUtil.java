/*
 * Wraps activity launches, service start and bind, and fragment transactions. Each launch and
 * service call catches any exception and reports the outcome as a boolean instead of crashing. The
 * two fragment helpers do nothing when the manager or fragment is null, and they commit with
 * commitAllowingStateLoss.
 */
package com.zalvilor.android.hicamera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralsadex.framework.log.LogUtils;

/**
 * 关于Activity调度的工具类
 * 
 */
public class ActivityUtil {
    /**
     * 安全地启动Activity
     */
    public static boolean startActivity(Context context, Class<?> cls){
        // A failure such as an activity missing from the manifest returns false instead of
        // throwing.
        boolean succeed = false;

        try{
            context.startActivity(new Intent(context, cls));
            succeed = true;
        }catch (Exception e){
            succeed = false;
        }

        return succeed;
    }
    
    /**
     * 激活携带数据的Activity
     */
    public static boolean startActivityWithExtras(Context context, Class<?> cls, Bundle bundle){
    	boolean succeed = false;
    	
    	try{
    		Intent intent = new Intent(context, cls);
			// A null bundle still launches the activity, just without extras.
			if (bundle != null)
				intent.putExtras(bundle);
			context.startActivity(intent);
			succeed = true;
    	}catch (Exception e){
    		succeed = false;
    	}
    	return succeed;
    }
    
    /**
     * 激活携带数据的Activity并制定返回码
     */
    public static boolean startActivityForResult(Activity activity,Intent intent,int requestCode){
    	boolean succeed = false;
    	
    	try {
			// True only means the call did not throw. The result comes back later through the
			// activity's onActivityResult.
			activity.startActivityForResult(intent, requestCode);
			succeed = true;
		}catch (Exception e){
			succeed = false;
		}
    	return succeed;
    }

    /**
     * 安全的绑定服务
     */
    public static boolean bindServiceSafely(Context context, Intent intent, ServiceConnection conn){
        boolean bindSuccess = false;

        try{
            // Passes on bindService's own result, which can be false without an exception, and
            // also gives false when it throws.
            bindSuccess = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            bindSuccess = false;
        }

        return bindSuccess;
    }

    /**
     * 安全的激活服务
     */
    public static boolean startServiceSafely(Context context, Intent intent){
        boolean startSuccess = false;

        try{
            if (LogUtils.isDebug()) {
                LogUtils.debug("ActivityUtil", "scan--start--service");
            }

            // True means startService returned without throwing, not that the service is running.
            context.startService(intent);
            startSuccess = true;
        }catch (Exception e){
            startSuccess = false;
            if (LogUtils.isDebug()) {
                LogUtils.debug("ActivityUtil", e.getMessage());
            }

        }

        return startSuccess;
    }

    public static void addFragment(FragmentManager fm,Fragment fragment,int container){
    	
    	if (fm != null && fragment != null){
    		FragmentTransaction transaction = fm.beginTransaction();
    		transaction.add(container,fragment);
    		// Allows a commit after the activity has saved its state, but the change can be lost
    		// if that state is restored.
    		transaction.commitAllowingStateLoss();
    	}
    }
    
    public static void replaceFragment(FragmentManager fm,Fragment fragment,int container){
    	
    	if (fm != null && fragment != null){
    		FragmentTransaction transaction = fm.beginTransaction();
    		transaction.replace(container, fragment);
    		transaction.commitAllowingStateLoss();
    	}
    }
}
