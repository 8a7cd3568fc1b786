package com.ralsadex.sdk.bi.agent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.ralsadex.sdk.bi.bean.CacheItem;
import com.ralsadex.sdk.bi.bean.EventRecord;
import com.ralsadex.sdk.bi.db.EventDao;
import com.ralsadex.sdk.bi.db.UploadModeDao;
import com.ralsadex.sdk.bi.net.HttpSender;
import com.ralsadex.sdk.bi.util.Logger;
import com.ralsadex.sdk.bi.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns "BIThread". Message codes: 0 startup upload, 1 instant, 2 instant on Wi-Fi only, 3 cycle
 * upload. Codes 0 and 3 each schedule the next 3.
 */
class UploadScheduler {
	/**
	 * Created eagerly on first class access, which BIManager.init triggers.
	 */
	private static UploadScheduler instance = new UploadScheduler();
	private Handler handler;
	private HandlerThread thread;
	private static boolean started = false;
	
	static UploadScheduler getInstance(){
		return instance;
	}
	
	private UploadScheduler(){
		startThread();
	}
	
	private void startThread(){
		thread = new HandlerThread("BIThread", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new Handler(thread.getLooper(), new UploadCallback());
		Logger.info("BIThread startup");
		
		// started is static and only ever set to true. A thread recreated by ensureThreadAlive
		// does not queue the startup upload again.
		if(!started){
			startCycleUpload();
		}
	}
	
	private void startCycleUpload(){
		started = true;
		handler.sendEmptyMessageDelayed(0, 30000L);//30秒后启动
		Logger.info("startCycleUpload: first delayed for 30000 ms");
	}
	
	private void scheduleCycleUpload(){
		ensureThreadAlive();
		// Read on every round, so setCycleInterval takes effect from the next round.
		long now = BIConfig.getCycleIntervalMs();
		handler.sendEmptyMessageDelayed(3, now);//延迟指定间隔上传
		Logger.info("CycleUpload: cycle delayed for " + now + " ms");
	}
	
	void sendInstant(EventRecord data, boolean wifiOnly){
		Logger.info("send instant msg, event db_id="+data.getTimestamp()+" , schemaId="+data.getCategory());
		ensureThreadAlive();
		int what = wifiOnly ? 2 : 1;
		// obj is the database row id as a Long, carried in the record's timestamp field.
		Message m = handler.obtainMessage(what, data.getTimestamp());//obj为Long类型的db_id
		handler.sendMessage(m);
	}
	
	private void ensureThreadAlive(){
		if(null == thread || !thread.isAlive()){
			startThread();
		}
	}
	
	private class UploadCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			Object obj = msg.obj;
			switch (msg.what) {
				case 0: // 启动后上传
					uploadAll(collectSchemaIds(1));
					scheduleCycleUpload();//安排下一轮上传
					break;
				case 1: // 实时上传
					if (obj != null) {
						long id = (Long) obj;
						uploadInstant(id, false);
					}
					break;
				case 2: // WIFI下实时上传
					if (obj != null) {
						long id = (Long) obj;
						uploadInstant(id, true);
					}
					break;
				case 3: // 周期上传
					uploadAll(collectSchemaIds(2));
					scheduleCycleUpload();
					break;
		  }
		  return true;
		}
	}
		
	private void uploadInstant(long eventId, boolean isWifiOnly) {
		if (!NetworkUtil.isNetworkAvailable(BIConfig.getContext())) {
			Logger.error("Instant upload: Network is not available" + ". cancel");
		}else if (isWifiOnly && !NetworkUtil.isWifi(BIConfig.getContext())) {
			Logger.error("Instant upload: mode = INSTANT_WIFI, Wifi disable. cancel");
		}else {
			// 执行立即上传
			doInstantUpload(eventId);
		}
	}

	private void doInstantUpload(long eventId) {
		Logger.info("Instant upload: db_id=" + eventId + ", start");
		// null means the row is gone, for example already deleted after a batch upload.
		String data = EventDao.getEventJson(eventId);//取出db_id=eventId的EventRecord数据
		//判断当前数据是否已上传过了
		if (data != null) {
			if (HttpSender.send(data)) {
				Logger.info("Instant upload: success");
				// Rows are deleted only after a successful send. Failed events remain for the
				// batch uploads.
				int count = EventDao.deleteById(eventId);
				if (count > 0) {
					Logger.info("Instant upload: delete success");
				} else {
					Logger.error("Instant upload: delete fail");
				}
			}else {
				Logger.error("Instant upload: some network error" + ". fail");
			}
		}else {
			Logger.info("Instant upload: it's already uploaded" + ". cancel");
		}
	}

	/**
	 * 根据上传渠道收集描述上传模式的schemaId
	 * 
	 * @param channel
	 *            1:启动上传渠道，2:周期上传渠道
	 * @return
	 */
	private List<String> collectSchemaIds(int channel) {
		Logger.info("uploadAllEvent: channel=" + (channel == 1?"UP_CHANNEL_START":"UP_CHANNEL_CYCLE") + ". start");
		
		//手机网络总开关不可用直接返回
		List<String> schemaIds = new ArrayList<String>();
		// With no network, the list is empty, and uploadAll just logs and returns.
		if (!NetworkUtil.isNetworkAvailable(BIConfig.getContext())) {
			Logger.error("uploadAllEvent: Network is not available" + ". cancel");
			return schemaIds;
		}
		
		// INSTANT is swept on both channels. ONCE_PER_USE is swept only on startup (channel 1).
		// The _WIFI modes are swept only while on Wi-Fi.
		schemaIds.addAll(UploadModeDao.getSchemaIdsByMode(UploadMode.INSTANT));
		schemaIds.addAll(UploadModeDao.getSchemaIdsByMode(UploadMode.CYCLE));
		schemaIds.addAll(UploadModeDao.getSchemaIdsByMode(UploadMode.ONCE_A_DAY));
		
		if (channel == 1) {//启动上传渠道
			schemaIds.addAll(UploadModeDao.getSchemaIdsByMode(UploadMode.ONCE_PER_USE));
		}
		
		if (NetworkUtil.isWifi(BIConfig.getContext())) {
			schemaIds.addAll(UploadModeDao.getSchemaIdsByMode(UploadMode.INSTANT_WIFI));
			schemaIds.addAll(UploadModeDao.getSchemaIdsByMode(UploadMode.CYCLE_WIFI));
			schemaIds.addAll(UploadModeDao.getSchemaIdsByMode(UploadMode.ONCE_A_DAY_WIFI));
			
			if (channel == 1) {//启动上传渠道
				schemaIds.addAll(UploadModeDao.getSchemaIdsByMode(UploadMode.ONCE_PER_USE_WIFI));
			}
		}
		
		return schemaIds;
	}
	
	/**
	 * 上传数据
	 * 
	 * @param schemaIds
	 *            待上传的schemaId
	 */
	private void uploadAll(List<String> schemaIds) {
		if (schemaIds.size() <= 0) {
			Logger.error("uploadAllEvent: There is no schemaId suitable for reporting" + ". cancel");	
		}else {
			// The cursor starts at -1. Each query returns up to 200 rows after lastTimestamp for
			// these schemaIds.
			long lastTimestamp = -1;
			CacheItem item = EventDao.queryBatch(lastTimestamp, 200, schemaIds);
			if (item != null) {
				do {
					String json = item.getData();
					Logger.info("uploadAllEvent: Report");
					
					if (HttpSender.send(json)) {
						Logger.info("uploadAllEvent: report success");
						// Only the range just sent is deleted, from lastTimestamp to this batch's
						// timestamp. A failed batch is not deleted, the cursor still advances, and
						// it is retried on a later round.
						int count = EventDao.deleteRange(lastTimestamp, item.getTimestamp(), schemaIds);
						if (count > 0) {
							Logger.info("uploadAllEvent: delete success, num:" + count);
						} else {
							Logger.error("uploadAllEvent: delete error");
						}
						
						//修改uploadDate(记录最新的上传时间)
						UploadModeDao.updateUploadDate(schemaIds);
					}else {
						Logger.error("uploadAllEvent: some network error" + ". fail");
					}

					// An invalid item ends paging after this batch.
					if (!item.isValid()) {
						break;
					}
					lastTimestamp = item.getTimestamp();
					item = EventDao.queryBatch(lastTimestamp, 200, schemaIds);
				} while (item != null);
				Logger.info("uploadAllEvent: upload completed");
			}else {
				Logger.error("uploadAllEvent: There is no data suitable for reporting" + ". cancel");
			}
		}
	}
}
