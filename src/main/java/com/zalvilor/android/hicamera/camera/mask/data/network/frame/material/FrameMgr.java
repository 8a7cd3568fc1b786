/*
 * Syncs one frame type's materials between the server and the local MaterialDao. Each server item
 * is normalized, given a download status from the database or from the files on disk, and saved;
 * then local frames of that type missing from the server list are deleted. The call runs
 * synchronously and returns the server list, or null when there is no body or an IOException
 * occurs.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.frame.material;

import retrofit2.Call;
import retrofit2.Response;

import android.content.Context;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.network.ApiClient;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.ralsadex.framework.log.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

public class FrameMgr {

	public static ArrayList<Material> getMaterials(int typeId) {
		Context context = HiApplication.getContext();
		FrameApi api = ApiClient.getInstance(context, UrlProvider.get()).getClient().create(FrameApi.class);
		Call<FrameBean> call = null;
		// The typeId passed in, -2 included, is also stored on every returned material, so
		// hot-list items are saved and pruned under type -2.
		if (typeId == -2) {
			call = api.getMaterialHot(); // 获取热度数据
		} else {
			call = api.getMaterial(typeId);
		}

		try {
			Response<FrameBean> response = call.execute();
			if (response != null && response.body() != null) {
				FrameBean  frameBean = response.body();
				ArrayList<Material> borders = frameBean.data.borders;
				for (Material material : borders) {
					material.category = 1;
					material.typeId = typeId;
					// URLs arrive relative to imagePrefix: prefix "p/" and url "a.zip" give
					// "p/a.zip". This happens on every fetch.
					material.iconUrl = frameBean.data.imagePrefix + material.iconUrl;
					material.url = frameBean.data.imagePrefix + material.url;
					material.addTime = System.currentTimeMillis();

					DownloadStatus status = MaterialDao.queryStatus(context, material);
					// A stored status wins. A new material starts as INIT unless its frame file
					// already exists under filesDirPath, in which case it is DOWNLOADED. It is
					// inserted either way, so the row picks up the new URLs and addTime.
					if (status == null) {
						material.status = DownloadStatus.INIT;
						boolean isFile = jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.hasFrameFile(HiApplication.filesDirPath, material.id);
						if(isFile){
							material.status = DownloadStatus.DOWNLOADED;
						}
						MaterialDao.insert(context, material);
					} else {
						material.status = status;
						MaterialDao.insert(context, material);
					}
				}
				ArrayList<Material> locals = MaterialDao.query(context, 1, typeId);
				if (locals != null) {
					for (Material material : locals) {
						// Membership uses Material.equals, so which local rows count as still on
						// the server depends on that method.
						if (!borders.contains(material)) {
							if (material.id < 200000) { // id 不小于 200000 的素材不删除
								MaterialDao.delete(context, material);
							}
						}
					}
				}
				return borders;
			}
		} catch (IOException e) {
			if (LogUtils.isLoggable())
				LogUtils.logException(e);
		}
		return null;
	}
}
