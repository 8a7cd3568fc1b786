/*
 * AdResponseCallback runs on the request thread, parses the answer and hands either an ad list or
 * an error to finish. finish posts to the main thread, so the loading flag and the listener are
 * only touched there, and isIdle reads that flag.
 */
package com.zalvilor.ownadsdk.controller;

import android.content.Context;

import com.zalvilor.ownadsdk.AdLodeError;
import com.zalvilor.ownadsdk.AdvertInfo;
import com.zalvilor.ownadsdk.HkAdListener;
import com.zalvilor.ownadsdk.HkOwnNativeAd;
import com.zalvilor.ownadsdk.devices.AdBaseData;
import com.zalvilor.ownadsdk.devices.DeviceInfos;
import com.zalvilor.ownadsdk.http.HttpResponse;
import com.zalvilor.ownadsdk.http.task.ResponseCallback;
import com.zalvilor.ownadsdk.thread.MainThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State of one slot's ad request. The answer, {"ads":[{title, description, icon, image,
 * callToAction, starRate}]}, becomes HkOwnNativeAd objects for the listener.
 */
public class AdController {
	public boolean loading;
	public HkAdListener listener;
	public Context context;
	public AdvertInfo advertInfo;
	private String slotId;

	public AdController(String slotId) {
		this.slotId = slotId;
	}

	public boolean isIdle() {
		return !loading;
	}

	/**
	 * Ends the load on the main thread: clears loading, then tells the listener.
	 */
	private void finish(final List<HkOwnNativeAd> ads, final AdLodeError error) {
		// The flag is cleared before the listener runs, so a listener that checks isIdle sees the
		// slot as free.
		MainThread.post(new Runnable() {
			@Override
			public void run() {
				loading = false;
				if (listener != null) {
					if (error != null) {
						listener.failed(error);
					} else {
						listener.loaded(ads);
					}
				}
			}
		});
	}

	public class AdResponseCallback implements ResponseCallback<byte[]> {

		@Override
		public void onSuccess(HttpResponse<byte[]> response) {
			List<HkOwnNativeAd> ads = new ArrayList<HkOwnNativeAd>();
			try {
				// Invalid JSON or a missing ads key throws and is reported as PARSE_ERROR.
				JSONArray array = new JSONObject(new String(response.data, "UTF-8")).getJSONArray("ads");
				// Read once per answer; every ad of the answer gets the same device data.
				AdBaseData baseData = DeviceInfos.getDevices(context);
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					HkOwnNativeAd ad = new HkOwnNativeAd().setAdTitle(o.optString("title"))
							.setAdDescription(o.optString("description"))
							.setAdIcons(o.optString("icon")).setAdImages(o.optString("image"))
							.setCallToAction(o.optString("callToAction"));
					// A missing or non-numeric starRate gives 0.
					ad.setAdStarRate(o.optDouble("starRate", 0));
					ad.setBaseData(baseData);
					ads.add(ad);
				}
			} catch (Exception e) {
				// Any failure, even after some ads were built, drops the partial list.
				finish(null, AdLodeError.PARSE_ERROR);
				return;
			}
			// An answer with zero entries is reported as NO_AD, not as an empty loaded list.
			finish(ads, ads.isEmpty() ? AdLodeError.NO_AD : null);
		}

		@Override
		public void onFailure(HttpResponse response) {
			// Covers every non-2xx code and the code 0 of a connection that never answered.
			finish(null, AdLodeError.SERVER_ERROR);
		}
	}
}
