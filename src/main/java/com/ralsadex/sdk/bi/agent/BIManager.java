package com.ralsadex.sdk.bi.agent;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.sdk.bi.bean.BIRecord;
import com.ralsadex.sdk.bi.bean.BIResultType;
import com.ralsadex.sdk.bi.bean.EventRecord;
import com.ralsadex.sdk.bi.bean.ResultField;
import com.ralsadex.sdk.bi.util.Logger;
import com.ralsadex.sdk.bi.util.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据收集类(Manager类，对外接口类)
 */
public class BIManager {

	/**
	 * 上下文初始化
	 * 
	 * @param context
	 *            上下文对象,必须为Application
	 * @param appKey
	 *            应用标识
	 */
	public static void init(Context context, String appKey, String serverUrl) {
		// Empty strings are rejected the same way as null, with NullPointerException.
		if (TextUtils.isEmpty(appKey)) {
			throw new NullPointerException("appKey cannot be null");
		}

		if (TextUtils.isEmpty(serverUrl)) {
			throw new NullPointerException("serverUrl cannot be null");
		}

		// context must be the Application itself. Null gives NullPointerException; any other
		// Context gives RuntimeException.
		if (!(context instanceof Application)) {
			if (context == null)
				throw new NullPointerException("Application context cannot be null");

			// otherwise, not an Application context
			throw new RuntimeException("BIManager.init must be call from Application#onCreate()");
		}

		// Passes only if an onCreate of some Application subclass is on the current call stack.
		if (!isCalledFrom(Application.class, "onCreate")) {
			throw new RuntimeException("BIManager.init must be call from Application#onCreate()");
		}

		// The config must be set before UploadScheduler is first touched. That call creates its
		// thread, and the thread later reads BIConfig.getContext.
		BIConfig.setContext(context);
		BIConfig.setAppKey(appKey);
		BIConfig.setServerUrl(serverUrl);

		// 启动子线程
		UploadScheduler.getInstance();
	}


	/**
	 * 收集数据(HashMap版)
	 * 
	 * @param schemaId
	 *            模块ID
	 * @param dataMap
	 *            参数KEY-VALUE描述,如{"key1","value1" ,"key2","value2"}
	 */
	public static void saveEventMap(String schemaId, Map<String, String> dataMap) {
		if (TextUtils.isEmpty(schemaId)) {
			Logger.error("saveEvent with schemaId&map: schemaId is null" + ", Ignore this report");
		}else {
			// 把数据转成数组格式(List)
			List<ResultField> list = new ArrayList<ResultField>();
			// A null or empty map still saves a record, with an empty field list. Every value is
			// typed STRING.
			if (dataMap != null && dataMap.size() > 0) {
				for (String key : dataMap.keySet()) {
					String value = dataMap.get(key);
					list.add(new ResultField(key, value, BIResultType.STRING));
				}
			}
			
			saveEvent(schemaId, new BIRecord(schemaId, list));
		}
	}

	/**
	 * 设置文件上传模式并保存记录
	 * 
	 * @param schemaId
	 * @param dataMap
	 * @param uploadMode
	 */
	public static void saveEventWithMode(String schemaId, Map<String, String> dataMap, UploadMode uploadMode) {
		// Both messages go to the same DB thread queue in order. The mode is therefore stored
		// before the event looks it up. If the mode is rejected, the event uses the default mode.
		setSchemaUploadMode(schemaId, uploadMode);
		saveEventMap(schemaId, dataMap);
	}

	/**
	 * 保存数据共用方法
	 * 
	 */
	public static void saveCommonEvent(BIRecord data) {
		// The same reserved id is used as the key of the default upload mode.
		saveEvent("TCL_BI_COMMON_SCHEMA_ID", data);
	}

	/**
	 * 收集数据(BIResultVo List版)
	 * 
	 * @param schemaId
	 *            模块ID
	 * @param resultData
	 *            数据包，用于保存结果参数相关描述
	 */
	public static void saveEvent(String schemaId, BIRecord resultData) {
		if (TextUtils.isEmpty(schemaId)) {
			// 如果schemaId为空则不进行收集和下一步处理
			Logger.error("saveEvent with schemaId&jsonStr: schemaId is null" + ", Ignore this report");
		}else if (resultData == null) {
			Logger.error("saveEvent: data is null" + ", Ignore this report");
		} else {
			// The record is serialized on the caller's thread. The insert happens later on the DB
			// thread (message 2).
			EventRecord eventObj = new EventRecord(schemaId, resultData.toJson().toString());
			// 交给DB线程入库(消息2:保存事件)
			DbScheduler.getInstance().post(2, eventObj);
		}
	}

	// ============================================================================
	// 以下是配置方法
	// ============================================================================
	/**
	 * 设置上传模式，所有未单独设置模式的schemaId将以此模式来使用
	 * 
	 * @param uploadMode
	 *            枚举分别为 INSTANT->实时上报(立即上传)
	 *            INSTANT_WIFI->WIFI环境下实时上报(与INSTANT相同，区别在于WIFI才上报)
	 *            CYCLE->打日志模式(定时批量上传) CYCLE_WIFI->CYCLE的wifi环境上报
	 *            ONCE_PER_USE->每次启动上报一次 ONCE_PER_USE_WIFI->ONCE_PER_USE的wifi环境上报
	 *            ONCE_A_DAY->每天上报一次
	 *            ONCE_A_DAY_WIFI->ONCE_A_DAY的wifi环境上报
	 */
	public static void setUploadMode(UploadMode uploadMode) {
		// 消息0:保存默认上传模式
		DbScheduler.getInstance().post(0, uploadMode);
	}
	
	/**
	 * 设置记录上传模式
	 * 
	 * @param schemaId
	 * @param uploadMode
	 */
	public static void setSchemaUploadMode(String schemaId, UploadMode uploadMode) {
		if (uploadMode == null || TextUtils.isEmpty(schemaId)) {
			Logger.error("setUploadMode: some parameters are null, cancel");
		}else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("schemaId", schemaId);
			map.put("uploadMode", uploadMode);
			
			// 消息1:保存指定schemaId的上传模式
			DbScheduler.getInstance().post(1, map);
		}
	}

	
	/**
	 * 调试模式，输出日志
	 * 
	 * @param enable
	 */
	public static void setDebugMode(boolean enable) {
		Logger.enabled = enable;
		Logger.info("debug:" + Logger.enabled);
	}


	/**
	 * 是否打开GPS定位定位信息(true:开启GPS，false:不开启GPS)
	 * 
	 * @param flag
	 */
	public synchronized static void setGpsEnabled(boolean flag) {
		// Requires init first, because getContext throws otherwise.
		Prefs.setGpsEnabled(BIConfig.getContext(), flag);
		Logger.info("gps:" + Prefs.isGpsEnabled(BIConfig.getContext()));
	}
	
	/**
	 * 设置系统用户标识
	 * 
	 * @param userTag：用户字符串标识
	 */
	public static void setUserTag(String userTag) {
		BIConfig.setUserTag(userTag);
	}
	
	/**
	 * 设置文件定时计算，上传周期
	 * 
	 * @param seconds
	 *            间隔的秒数
	 */
	public static void setCycleInterval(int seconds) {
		// The argument is in seconds, despite the callee's name. BIConfig clamps it to 90 s
		// through 1 day.
		BIConfig.setCycleMinutes(seconds);
	}

	/**
	 * 判断调用类
	 * 
	 * @param clasz
	 * @param methodName
	 * @return
	 */
	private static boolean isCalledFrom(Class<?> clasz, String methodName) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Starts at stack.length - 2, which skips the last frame, and walks toward index 0. Frames
		// whose class cannot be loaded or is not a subclass of clasz are skipped.
		for (int i = stack.length - 2; i >= 0; --i) {
			StackTraceElement elem = stack[i];
			try {
				Class.forName(elem.getClassName()).asSubclass(clasz);
				if (methodName.equals(elem.getMethodName()))
					return true;

			} catch (ClassNotFoundException cnfe) {
			} catch (ClassCastException cce) {
			}
		}
		return false;
	}
}
