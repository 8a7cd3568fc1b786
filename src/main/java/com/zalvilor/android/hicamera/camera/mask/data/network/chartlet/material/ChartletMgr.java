/*
 * Fetches the material list for one type from the server and brings the local material table in
 * line with it. The type id picks the endpoint and the call runs synchronously. Each returned item
 * gets full URLs, is matched against its stored row, and is then inserted or refreshed. Stored
 * items of that type that the server no longer lists are deleted, and the fetched list is
 * returned, or null on any failure.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.material;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import android.content.Context;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.util.MaskArrayParser;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.ralsadex.framework.log.LogUtils;

import java.util.ArrayList;

public class ChartletMgr {


    /**
     * Blocks the calling thread on call.execute(), so on Android it has to run off the main
     * thread.
     */
    public static ArrayList<Material> getMaterials(int typeId) {
        Context context = HiApplication.getAppContext();
        String endPoint = UrlProvider.getBaseUrl();
        // A new Retrofit instance and API proxy are built on every call from the current base URL.
        Retrofit retrofit = MaskArrayParser.createRetrofitBuilder(context, endPoint).build();
        ChartletApi chartletApi = retrofit.create(ChartletApi.class);

        Call<ChartletBean> call;

        // -2: hot, -1: new, 1: default, anything else: a regular type
        if (typeId == -2) {
            call = chartletApi.getMaterialHot();
        } else if (typeId == -1) {
            call = chartletApi.getMaterialNew();
        } else if (typeId == 1) {
            call = chartletApi.getMaterialDefault();
        } else {
            call = chartletApi.getMaterial(typeId);
        }


        try {
            Response<ChartletBean> response = call.execute();
            if (response != null) {
                ChartletBean data = response.body();
                // A null body or data makes this throw, and the catch below turns that into a null
                // return.
                ArrayList<Material> newChartlets = data.data.materials;
                for (Material item : newChartlets) {
                    // Every fetched item is stored under category 0 with the requested type id, so
                    // it matches the keys queried and deleted below.
                    item.category = 0;
                    item.typeId = typeId;
                    // Server paths are relative: a prefix "p/" and an icon "a.png" give "p/a.png".
                    item.iconUrl = data.data.imagePrefix + item.iconUrl;
                    item.url = data.data.zipPrefix + item.url;
                    item.addTime = System.currentTimeMillis();
                    LogUtils.debug("Api","autoDown : %d, shareType : %d",item.autoDown,item.shareType);
                    Material oldItem = MaterialDao.queryMaterial(context, item);
                    if (oldItem == null) {
                        // A new item starts as INIT unless its mask file is already on disk, in
                        // which case it counts as downloaded straight away.
                        item.status = DownloadStatus.INIT;
                            if(jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.hasMaskFile(HiApplication.filesDirPath, item.id)){
                                item.status = DownloadStatus.DOWNLOADED;
                            }
                        MaterialDao.insert(context, item);
                        LogUtils.debug("Api","autoDown : %d, shareType1 : %d",item.autoDown,item.shareType);
                    } else {
                        // Known items take the stored download status and share type, so the
                        // returned item reflects local state for those two fields.
                        item.status = oldItem.status;
                        item.shareType = oldItem.shareType;
                        MaterialDao.updateAddTime(context, item);
                        LogUtils.debug("Api","autoDown : %d, shareType2 : %d",item.autoDown,item.shareType);
                    }
                }

                ArrayList<Material> cacheChartlets = MaterialDao.query(context, 0,typeId);
                if (cacheChartlets != null) {
                    // cached materials no longer listed are removed, except those with id >= 100000
                    for (Material chartlet : cacheChartlets) {
                        // contains relies on Material.equals, so a cached row matches a fetched
                        // one by category, type id and id.
                        if (!newChartlets.contains(chartlet)&&chartlet.id< 100000) {
                            MaterialDao.delete(context, chartlet);
                        }
                    }
                }
                return newChartlets;
            }
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        }
        // Reached when the response is null or any step above throws; rows written before the
        // failure are kept.
        return null;
    }



}
