package com.ralsadex.sdk.bi.agent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.ralsadex.sdk.bi.bean.EventRecord;
import com.ralsadex.sdk.bi.db.EventDao;
import com.ralsadex.sdk.bi.db.UploadModeDao;
import com.ralsadex.sdk.bi.util.Logger;
import com.ralsadex.sdk.bi.util.StringUtils;

import java.util.Map;

/**
 * DB操作调度器
 */
class DbScheduler {

	/**
	 * All database writes run on "BI_DBThread", one at a time, in the order they were posted.
	 */
	private static DbScheduler instance = new DbScheduler();
	private Handler handler;
	private HandlerThread thread;

	static DbScheduler getInstance() {
		return instance;
	}

	private DbScheduler() {
		startThread();
	}

	private void startThread() {
		thread = new HandlerThread("BI_DBThread", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new Handler(thread.getLooper(), new DbCallback());
		Logger.info("BI_DBThread startup");
	}

	/**
	 * The obj type must match the code: 0 UploadMode, 1 Map with "schemaId" and "uploadMode", 2
	 * EventRecord. Otherwise the cast in DbCallback fails.
	 */
	void post(int what, Object obj) {
		ensureThreadAlive();
		Message m = handler.obtainMessage(what, obj);
		handler.sendMessage(m);
	}

	private void ensureThreadAlive() {
		if (null == thread || !thread.isAlive()) {
			startThread();
		}
	}

	private class DbCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			Object obj = msg.obj;
			switch (msg.what) {
			// 存储事件
			case 2:
				if (obj != null) {
					saveStoredEvent((EventRecord) obj);
				}
				break;
			// 设置记录上传模式
			case 1:
				if (obj != null) {
					Map<String, Object> map = (Map<String, Object>) StringUtils.cast(obj);
					String schemaId = (String) map.get("schemaId");
					UploadMode uploadMode = (UploadMode) map.get("uploadMode");
					saveSchemaMode(schemaId, uploadMode);
				}
				break;
			// 存储默认记录上传模式
			case 0:
				if (obj != null) {
					saveCommonMode((UploadMode) obj);
				}
				break;
			}
			// true the message was handled
			return true;
		}	
	}
	
	/**
	 * 保存数据
	 * 
	 * @param event
	 */
	private void saveStoredEvent(EventRecord event) {
		// 数据存入数据库
		long eventId = EventDao.insert2(event);
		// 如果插入数据库出错则无需执行下一步骤
		if (-1 == eventId) {
			// insert2 returns -1 on failure. The event is then neither uploaded nor given a mode.
			Logger.error("saveEvent error: insert to db fail");
		}else {
			Logger.info("saveEvent success: insert db success" + ", db_id=" + eventId);
			
			// A schemaId with no stored mode gets the current default, and that default is
			// persisted for it.
			UploadMode uploadMode = UploadModeDao.getUploadMode(event.getCategory());
			if (uploadMode == null) {// 如果db中无此schemaId
				// db中无上传模式则使用默认模式
				uploadMode = UploadModeDao.getCommonUploadMode();
				// 默认模式存入db
				UploadModeDao.setUploadMode(event.getCategory(), uploadMode);
			}
			Logger.info("saveEvent: upload mode=" + uploadMode.toString());
			
			switch (uploadMode) {
				// 实时上报：一条统计结果立即上传
				case INSTANT:
					//设置db中insert后生成的id
					event.setTimestamp(eventId);
					UploadScheduler.getInstance().sendInstant(event, false);
					break;
				// 实时上报：与INSTANT相同，区别在于WIFI才上报
				case INSTANT_WIFI:
					event.setTimestamp(eventId);
					UploadScheduler.getInstance().sendInstant(event, true);
					break;
				// Other modes wait for the startup or cycle upload.
				default:
					break;
			}
		}
	}
		

	/**
	 * 设置通用记录上传模式
	 * 
	 * @param uploadMode
	 */
	private void saveCommonMode(UploadMode uploadMode) {
		// Stored under the same reserved id that saveCommonEvent uses as its schemaId.
		UploadModeDao.setUploadMode("TCL_BI_COMMON_SCHEMA_ID", uploadMode);
		UploadModeDao.setAllUploadModes(uploadMode);
	}
	
	/**
	 * 设置指定schemaId的记录上传模式
	 * 
	 * @param schemaId
	 * @param uploadMode
	 */
	private void saveSchemaMode(String schemaId, UploadMode uploadMode) {
		UploadModeDao.setUploadMode(schemaId, uploadMode);
	}
}
