/*
 * Loads native ads for one slot. creatNativeRequest hands out one NativeRequest per code key from
 * a static map of soft references, and refuses with HkAdRefCreatStateException while that instance
 * is still loading. loadAd saves the app code, fills the AdController and posts JSON built from
 * the device and advert info as a "data" form field. It then reports the space request to
 * AdStatReporter, and AdController's AdResponseCallback receives the response.
 */
package com.zalvilor.ownadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.view.View;

import com.zalvilor.ownadsdk.controller.AdController;
import com.zalvilor.ownadsdk.http.HttpPostRequest;
import com.zalvilor.ownadsdk.http.NetworkUtil;
import com.zalvilor.ownadsdk.http.RequestParams;
import com.zalvilor.ownadsdk.devices.DeviceInfos;
import com.zalvilor.ownadsdk.stat.AdSpaceRequest;
import com.zalvilor.ownadsdk.stat.AdStatReporter;
import com.zalvilor.ownadsdk.networkhelp.JsonUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NativeRequest{

	private Context mContext;

	private AdController mAdController;

	/**
	 * Static, so one map serves all callers. A SoftReference lets an idle request be collected
	 * under memory pressure, and creatNativeRequest then rebuilds it.
	 */
	private static Map<String, SoftReference<NativeRequest>> requestSheet = new HashMap<String, SoftReference<NativeRequest>> ();


	private NativeRequest(Context context,String slotId){
		mContext = context;
		mAdController = new AdController(slotId);
	}
	
	/**
	 * 加载广告
     * @param advertInfo
     * @param adListener
     */
	@RequiresPermission("android.permission.INTERNET")
	public void loadAd(AdvertInfo advertInfo, HkAdListener adListener){
		int spaceCode = 0;
		if(advertInfo != null){
			String appCode = advertInfo.getAppCode();
			if(!TextUtils.isEmpty(appCode) && mContext != null){
				// The app code goes under the key APP_CODE in the "adSdk" preferences. commit
				// writes it before loadAd continues.
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("adSdk",Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor mEditor = sharedPreferences.edit();
				mEditor.putString("APP_CODE",appCode);
				mEditor.commit();
			}
		}
		// While a load is in flight, another call to loadAd does nothing and never notifies its
		// listener.
		if(!mAdController.loading){
			mAdController.loading = true;
			mAdController.listener = adListener;
			mAdController.context = mContext;
			mAdController.advertInfo = advertInfo;
			if(!NetworkUtil.isNetworkAvailable(mContext)){
				// Clears the flag so that a later call can try again once a network is available.
				mAdController.loading = false;
				if(mAdController.listener != null){
					mAdController.listener.failed(AdLodeError.NETWORK_NOT_ENABLE);
				}
			}else{
				JSONObject requestJson = JsonUtil.getJsonObjByBean(DeviceInfos.getDevices(mContext));
				JsonUtil.getJsonObjByBean(requestJson, advertInfo);
				RequestParams params = new RequestParams();
				// The system property "ownads.server.url" replaces the ad server URL.
				HttpPostRequest request = new HttpPostRequest(System.getProperty("ownads.server.url", "https://adserver.example/getAd"));
				String data = requestJson.toString();
				// Adds "&" only if RequestParams already holds fields, so the body ends with
				// data=<json>.
				if(params.builder.length() > 0){
					params.builder.append("&");
				}
				params.builder.append("data");
				params.builder.append("=");
				params.builder.append(data);
				// The callback is an inner instance bound to mAdController, so it can reach that
				// controller's listener and state.
				request.post(params, mAdController.new AdResponseCallback());
				try{
					if(!TextUtils.isEmpty(advertInfo.getSpaceCode())){
						// For example, "1001" becomes 1001, while an empty code keeps 0.
						spaceCode = Integer.parseInt(advertInfo.getSpaceCode());
					}
				}catch(Exception e){
					// 无法解析的spaceCode按0上报
				}
				if(advertInfo != null){
					// One space request is reported for each load that is actually posted.
					AdStatReporter.report(mContext, new AdSpaceRequest(spaceCode, advertInfo.getAdCount()));
				}
			}
		}
	}
	
	/**
	 * 注册点击视图(目前未做任何处理)
	 * @param clickView
	 */
	public void registView(View clickView){
		View[] views = new View[1];
		views[0] = clickView;
	}
	
	
	/**
	 * An absent key gets a new instance. If the soft reference was cleared, a fresh instance
	 * replaces the entry. Otherwise the cached instance is returned, unless it is still loading.
	 */
	public static NativeRequest creatNativeRequest(Context context,String codeKey) throws HkAdRefCreatStateException{
		SoftReference<NativeRequest> nativeRequest = null;
		if(!requestSheet.containsKey(codeKey)){
			nativeRequest = new  SoftReference<NativeRequest>(new NativeRequest(context,codeKey));
			requestSheet.put(codeKey, nativeRequest);
		}
		NativeRequest request = requestSheet.get(codeKey).get();
		if(request == null){
			request = new NativeRequest(context,codeKey);
			requestSheet.remove(nativeRequest);
			nativeRequest  = new  SoftReference<NativeRequest>(request);
			requestSheet.put(codeKey, nativeRequest);
		}

		if(request.isLoading()){
			throw new HkAdRefCreatStateException("已经有NativeRequest正在拉取广告不需要重新");
		}
		return request;
	}

	private boolean isLoading(){
		new StringBuilder(" isloading ==").append(!mAdController.isIdle());
		// Loading state comes from AdController.isIdle rather than directly from the loading flag
		// set in loadAd.
		return !mAdController.isIdle();
	}
}
