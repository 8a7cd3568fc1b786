/*
 * Fetches frame type lists synchronously and saves the server's version under
 * FrameVersionMgr.VERSION for the next version check. Each type is tagged with category 1 and the
 * list is returned sorted by id; null means the call failed or had no body.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.frame.type;

import retrofit2.Call;
import retrofit2.Response;

import android.content.Context;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.network.ApiClient;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.data.network.frame.version.FrameVersionMgr;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FrameTypeMgr {
	/**
	 * Orders by ascending id using the difference of the two ids, so ids 5, 2, 9 become 2, 5, 9.
	 */
	static Comparator<Type> sort = new Comparator<Type>() {
		@Override
		public int compare(Type lhs, Type rhs) {
			return (lhs.id - rhs.id);
		}
	};
	
	public static ArrayList<Type> getTypes() {
		Context context = HiApplication.getContext();
		FrameTypeApi api = ApiClient.getInstance(HiApplication.getContext(), UrlProvider.get()).getClient()
				.create(FrameTypeApi.class);
		Call<FrameTypeBean> call = api.getMaterialType();
		try {
			Response<FrameTypeBean> response = call.execute();
			if (response != null && response.body() != null) {
				// 将当前版本保存起来
				PreferenceUtils.put(context, FrameVersionMgr.VERSION, response.body().data.version);
				ArrayList<Type> types = response.body().data.types;
				for (Type type : types) {
					type.category = 1;
				}
				// The sort works in place on the server's list, so the returned object is that
				// same list reordered.
				Collections.sort(types, sort);
				return types;
			}
		} catch (IOException e) {
			if (LogUtils.isLoggable())
				LogUtils.logException(e);
		}
		return null;
	}
}
