/*
 * Shows one tab's grid of materials for a category and type, and turns taps on its items into
 * apply, deselect or download actions. onCreateView finds the grid and tip views;
 * onActivityCreated then reads the arguments, loads the list, builds the adapters, subscribes to
 * MaterialEvent and registers a network receiver, and onDestroy undoes both registrations. Taps go
 * through handleItemClick, which applies a downloaded item, toggles it off, or starts a Wink
 * download whose progress comes back as MaterialEvent action 3 and is mapped onto the item's
 * status. Status changes are saved with MaterialDao and published as MaterialEvent, so other tabs
 * of the same category reload (action 4) or clear their highlight (action 1). All these paths
 * share the materials list, which is refilled in place on reload, so an index kept across events
 * can point at a different item.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.NetworkUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtils;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.PipeDelimiter;
import com.zalvilor.android.hicamera.camera.mask.data.MaterialDataCenter;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.download.DownloadListener;
import com.zalvilor.android.hicamera.camera.mask.download.MaterialDownloader;
import com.zalvilor.android.hicamera.camera.mask.download.NetWorkReceiver;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.zalvilor.android.hicamera.stats.FacebookHelper;
import com.zalvilor.android.hicamera.view.FooterGridView;
import com.zalvilor.android.hicamera.view.LoadingPopup;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.wcc.wink.Wink;
import com.wcc.wink.request.DownloadRequest;
import com.wcc.wink.request.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单个分类对应的sticker fragment
 */

public class MaterialFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static String TAG = MaterialFragment.class.getSimpleName();
    /**
     * category, type and position are read from the arguments in onActivityCreated, so they are 0
     * until then. category filters incoming events, type picks the list to load, and position
     * decides whether applying an item also publishes action 4 and whether action 2 is handled.
     */
    private int category;
    private int type;
    private int position;
    private MaterialListAdapter adapter;
    /**
     * The adapter gets this same list reference, so reloads clear and refill it in place instead
     * of assigning a new list; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<Material> materials = new ArrayList<>();
    private FooterGridView gridView;
    private TextView emptyTip;
    private MaterialActionListener listener;
    private FooterGridView.FooterViewAdapter footerAdapter;
    /**
     * Index of the last tapped row, -1 until the first tap; deselectIfChosen and
     * selectCompletedMaterial both read it.
     */
    private int selectedIndex = -1;
    private NetWorkReceiver networkReceiver;
    private LoadingPopup progressPopup;
    private Thread downloadThread;
    /**
     * The category constants choose which MaskAssetManager file check and which MaskFiles install
     * step run for a downloaded item.
     */
    public static final int CATEGORY_STICKER = 0;
    public static final int CATEGORY_MASK = 1;
    private Material pushMaterial;
    /**
     * Volatile because selectPushMaterial can run from event delivery; once set, the push material
     * is never matched again.
     */
    private volatile boolean pushHandled;

    /**
     * Values go into the arguments bundle so they are restored when Android recreates the
     * fragment; pushMaterial is only stored when non-null, and getParcelable then yields null.
     */
    public static MaterialFragment newInstance(int category, int position, int type, Material pushMaterial) {
        if (LogUtils.isDebugEnabled()) {
            LogUtils.d(TAG, "newInstance,type=" + type);
        }
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putInt("type", type);
        args.putInt("position", position);
        if (pushMaterial != null) {
            args.putParcelable("pushMaterial", pushMaterial);
        }
        MaterialFragment fragment = new MaterialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(MaterialActionListener listener) {
        this.listener = listener;
    }

    /**
     * sourceType chooses between the plain and the "st_edit_" analytics event names: 0 for the
     * first, 1 for the second; any other value, including the default -1, skips those events.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * onActivityCreated overwrites pushMaterial from the arguments, so a value set here before
     * that point is replaced.
     */
    public void setPushMaterial(Material pushMaterial) {
        this.pushMaterial = pushMaterial;
    }

    /**
     * Created when the fragment is constructed; it runs the delayed FAILED mark in handleItemClick
     * and is handed to MaterialDownloader.cancelDownloads.
     */
    private Handler handler = new Handler();

    /**
     * Called by NetWorkReceiver with a network type, and only acts while a progress popup exists.
     * Type 0 interrupts the download thread, cancels this category's downloads and shows the popup
     * with one message; type 1 only changes the message.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onNetworkChanged(int networkType) {
            String tip = null;
            if (progressPopup != null) {
                if (networkType == 0) {
                    tip = activity.getString(R.string.main_down_continue);
                    if (downloadThread != null) {
                        downloadThread.interrupt();
                        // The adapter, list and handler are passed so the canceller can update
                        // item states and refresh the grid itself.
                        MaterialDownloader.cancelDownloads(category, footerAdapter, materials, handler);
                    }
                    // Guarded so a second type-0 change while the popup is up does not show it
                    // twice.
                    if (!progressPopup.isShowing()) {
                        progressPopup.showAtLocation(getActivity().getWindow().getDecorView(),
                                Gravity.CENTER, 0, 0);
                    }
                }
                if (networkType == 1) {
                    tip = activity.getString(R.string.main_onetab_down);
                }

                // With any type other than 0 or 1 tip stays null, and the popup keeps its previous
                // message.
                if (!TextUtils.isEmpty(tip)) {
                    progressPopup.setMessage(tip);
                }
            }
        }
    };

    private int sourceType = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (LogUtils.isDebugEnabled()) {
            LogUtils.d(TAG, "onAttach,type=" + type);
        }
        // If the activity does not implement MaterialActionListener the cast throws; the exception
        // is only logged, and listener keeps the value from setListener, or null.
        try {
            listener = (MaterialActionListener) activity;
        } catch (Exception e) {
            if (LogUtils.isDebugEnabled()) {
                LogUtils.printException(e);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView runs before this, so gridView and emptyTip exist here, while the debug log
        // in onCreateView still prints type as 0.
        Bundle args = getArguments();
        category = args.getInt("category");
        type = args.getInt("type");
        position = args.getInt("position");
        pushMaterial = args.getParcelable("pushMaterial");

        if (LogUtils.isDebugEnabled()) {
            LogUtils.d(TAG, "onActivityCreated,type=" + type);
        }

        // A null result leaves the list empty, and updateEmptyTip handles that case.
        List<Material> load = MaterialDataCenter.getInstance().getMaterials(activity, category, type);
        if (load != null) {
            materials.clear();
            materials.addAll(load);
        }

        adapter = new MaterialListAdapter(materials, activity);
        // The grid is bound to footerAdapter, which wraps adapter with an empty header list, so
        // later refreshes go through footerAdapter.refresh.
        footerAdapter = new FooterGridView.FooterViewAdapter(new ArrayList<>(), adapter);
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.lyt_gridview_footer, null);

        gridView.addFooter(footerView);
        gridView.setAdapter(footerAdapter);
        gridView.setOnItemClickListener(this);

        // Deleting removes the item from this tab, clears its collect flag in the database and
        // drops it from the custom list, so it does not return on the next reload.
        adapter.setOnDeleteListener(new MaterialCallback() {
            @Override
            public void onMaterialSelected(Material material) {
                materials.remove(material);
                material.collect = 0;
                MaterialDao.updateStatusOrCollect(activity, material);
                updateEmptyTip();
                //从custom的list中删除
                MaterialDataCenter.getInstance().deleteFromCustomList(activity, category, material);
                footerAdapter.refresh();
                Analytics.getInstance().logEvent(activity, "st_funcam_my_delete_sticker");
            }
        });

        // The selection is kept in MaterialDataCenter, so a recreated tab highlights the same row
        // again.
        int pos = MaterialDataCenter.getInstance().getSelectPosition(category, type);
        adapter.setSelectedPosition(pos);
        updateEmptyTip();

        // The subscription must be removed in onDestroy, or events would keep reaching this
        // fragment's list after it is gone.
        NotificationCenter.getInstance().subscribe(MaterialEvent.class, materialEventListener);

        // 　网络状态切换监听
        IntentFilter filter = new IntentFilter();
        // Wi-Fi and connectivity broadcasts all go to NetWorkReceiver, which reports the network
        // type to downloadListener.
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        networkReceiver = new NetWorkReceiver(downloadListener);
        activity.registerReceiver(networkReceiver, filter);
    }

    /**
     * This runs at most once per fragment. pushHandled is set before the click, whose events reload
     * this list, and even when no item matches, so a later reload will not select it again. A
     * match needs the same id and a typeId equal to this tab's type.
     */
    private void selectPushMaterial() {
        if (LogUtils.isDebugEnabled()) {
            LogUtils.d(TAG, "==downPushMaterial==");
        }
        if (pushMaterial == null || pushHandled) {
            return;
        }
        pushHandled = true;
        for (int i = 0; i < materials.size(); i++) {
            Material material = materials.get(i);
            if (pushMaterial.id == material.id && pushMaterial.typeId == type) {
                // handleItemClick can clear the highlight through deselectIfChosen, so the row is
                // highlighted again afterwards.
                handleItemClick(i);
                adapter.setSelectedPosition(i);
                if (LogUtils.isDebugEnabled()) {
                    LogUtils.d(TAG, "==setSelected==" + i);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (materialEventListener != null) {
            NotificationCenter.getInstance().unsubscribe(MaterialEvent.class, materialEventListener);
        }
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // onActivityCreated did not run; the exception is only logged.
            activity.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            if (LogUtils.isDebugEnabled()) {
                LogUtils.printException(e);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (LogUtils.isDebugEnabled()) {
            LogUtils.d(TAG, "onCreateView,type=" + type);
        }
        // Inflated without a parent and returned to the fragment manager, which attaches it.
        View root = inflater.inflate(R.layout.fragment_camera_mask_animator, null);

        gridView = (FooterGridView) root.findViewById(R.id.grid_view);
        emptyTip = (TextView) root.findViewById(R.id.no_materia_tip);
        return root;
    }

    String statusText = null;
    /**
     * downloadState keeps its value between calls: an INIT item sets no new code, so it reports
     * the code left by the previous call, or 0 on the first.
     */
    int downloadState = 0;

    /**
     * Runs on a ThreadUtils worker. An INIT item also logs a download event; a DOWNLOADED item
     * logs a use event; then every item logs a status event with code 1 downloaded, 2 failed or 3
     * downloading. Example: DOWNLOADED id 100123, typeId 5, sourceType 0 gives
     * st_funcam_sticker_use {id 100123, type 5}, the same Facebook event, then st_funcam_download
     * with status "1".
     */
    private void reportMaterialStatus(Material material) {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> mapNew = new HashMap<>();
        if (TextUtils.isEmpty(String.valueOf(material.typeId))) {
            map.put("st_funcam_type", "");
        } else {
            map.put("st_funcam_type", String.valueOf(material.typeId));
        }
        if (TextUtils.isEmpty(String.valueOf(material.id))) {
            map.put("st_funcam_id", "");
        } else {
            map.put("st_funcam_id", String.valueOf(material.id));
        }
        if (material.status == DownloadStatus.INIT && !TextUtils.isEmpty(String.valueOf(material.id)) && !TextUtils.isEmpty(String.valueOf(material.typeId))) {//点击下载前
            mapNew.put("st_funcam_id", String.valueOf(material.id));
            mapNew.put("st_funcam_type", String.valueOf(material.typeId));
            if (sourceType == 0) {
                Analytics.getInstance().logEvent(activity, "st_funcam_sticker_download", mapNew);
            } else if (sourceType == 1) {
                Analytics.getInstance().logEvent(activity, "st_edit_funcam_sticker_download", mapNew);
            }
            Bundle params = new Bundle();
            params.putString("st_funcam_id", String.valueOf(material.id));
            params.putString("st_funcam_type", String.valueOf(material.typeId));
            FacebookHelper.logEventWithParams(activity, "st_funcam_sticker_download", params);
        }
        if (material.status == DownloadStatus.DOWNLOADED) {
            downloadState = 1;//点击使用
            if (!TextUtils.isEmpty(String.valueOf(material.id)) && !TextUtils.isEmpty(String.valueOf(material.typeId))) {
                mapNew.put("st_funcam_id", String.valueOf(material.id));
                mapNew.put("st_funcam_type", String.valueOf(material.typeId));
                if (sourceType == 0) {
                    Analytics.getInstance().logEvent(activity, "st_funcam_sticker_use", mapNew);
                } else if (sourceType == 1) {
                    Analytics.getInstance().logEvent(activity, "st_edit_funcam_sticker_use", mapNew);
                }
                Bundle params = new Bundle();
                params.putString("st_funcam_id", String.valueOf(material.id));
                params.putString("st_funcam_type", String.valueOf(material.typeId));
                FacebookHelper.logEventWithParams(activity, "st_funcam_sticker_use", params);
            }
        }
       if (material.status == DownloadStatus.FAILED) {// 下载失败
            downloadState = 2;
        }
        if (material.status == DownloadStatus.DOWNLOADING) {// 正在下载中
            downloadState = 3;
        }
        map.put("st_funcam_status", String.valueOf(downloadState));
        // With a sourceType other than 0 or 1 the status event is skipped, while the Facebook
        // events above are still logged.
        if (sourceType == 0) {
            Analytics.getInstance().logEvent(activity, "st_funcam_download", map);
        } else if (sourceType == 1) {
            Analytics.getInstance().logEvent(activity, "st_edit_funcam_download", map);
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemClick(position);
    }

    /**
     * An index at or beyond the list size does nothing. Otherwise stats are queued and
     * selectedIndex is set before any status branch, so a tap on a DOWNLOADING item still updates
     * both before returning.
     */
    private void handleItemClick(final int index) {
        if (index < materials.size()) {
            final Material item = materials.get(index);
            if (!TextUtils.isEmpty(String.valueOf(item.id))) {
                FacebookHelper.logEvent(activity, "st_click_funcam_id");
            }
            if (LogUtils.isDebugEnabled() && item != null) {
                LogUtils.d(TAG, "onCreateView,type=" + item.id);
            }
            selectedIndex = index;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // 统计贴纸下载、点击使用、下载失败并重新下载的事件
                    reportMaterialStatus(item);
                }
            });
            if (DownloadStatus.DOWNLOADING.equals(item.status)) {
                return;
            }
            if (DownloadStatus.DOWNLOADED.equals(item.status)) {
                if (LogUtils.isDebugEnabled()) {
                    LogUtils.d(TAG, "==onItemClick==DOWNLOADED");
                }
                boolean success = false;
                // Checks that the unpacked files exist for the category; for any other category
                // success stays false and the asset copy below is tried.
                if (category == CATEGORY_STICKER) {
                    success = jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.hasMaskDirectory(HiApplication.filesDirPath, item.id);
                } else if (category == CATEGORY_MASK) {
                    success = jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.hasFrameFiles(HiApplication.filesDirPath, item.id);
                }
                if (!success) {
                    // The ranges are tested from the top, since ids above 200000 also exceed
                    // 100000. Example: id 150000 copies assets "mask_new/150000" to filesDirPath +
                    // "/mask_new/150000" and applies it when the copy succeeds; id 90000 has no
                    // asset source and is marked failed.
                    if (item.id > 200000) {
                        success = jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.copyAssetDir(activity,
                                "frame/" + item.id,
                                HiApplication.filesDirPath + "/frame/" + item.id);
                        if (success) {
                            applyMaterial(item, index);
                        } else {
                            markDownloadFailed(item);
                        }
                    } else if (item.id > 100000) {
                        success = jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager.copyAssetDir(activity,
                                "mask_new/" + item.id,
                                HiApplication.filesDirPath + "/mask_new/" + item.id);
                        if (success) {
                            applyMaterial(item, index);
                        } else {
                            markDownloadFailed(item);
                        }
                    } else {
                        markDownloadFailed(item);
                    }

                } else {
                    // Files are present: tapping the row that is already selected deselects it;
                    // any other row is applied.
                    if (!deselectIfChosen()) {
                        //使用
                        applyMaterial(item, index);
                    }
                }
            } else if (item.url != null) {
                // 点击下载前检查网络情况
                boolean isNetConnect = NetworkUtils.isNetworkAvailable(activity);
                if (!isNetConnect) {
                    Toast.makeText(activity, getResources().getString(R.string.main_privacy_no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The PipeDelimiter key built from category, typeId and id is passed to Wink with
                // the url.
                String path = PipeDelimiter.join(category, item.typeId, item.id);

                Wink loader = Wink.getInstance();
                if (loader != null) {
                    // Only results 4096, 0 and -6 have branches; any other result just saves the
                    // item and refreshes the grid below.
                    int result = loader.download(item.url, path);
                    if (result == 4096) {
                        item.status = DownloadStatus.DOWNLOADED;
                        NotificationCenter.getInstance().publish(new Object());
                        adapter.setSelectedPosition(index);
                        item.collect = 1;
                        MaterialDao.updateStatusOrCollect(activity, item);

                        if (position != 0) {
                            NotificationCenter.getInstance().publish(new MaterialEvent(4, category, type));
                        }

                        // The finished file is found by matching the request url, then installed
                        // by category: stickers through saveMask, masks through installMaterial.
                        List<DownloadRequest> requests = Wink.getInstance().getRequests();
                        if (requests != null) {
                            for (DownloadRequest request : requests) {
                                if (request.getUrl().equals(item.url)) {
                                    File materialFile = new File(request.getFilePath());
                                    if (category == CATEGORY_STICKER) {
                                        MaskFiles.saveMask(materialFile, String.valueOf(item.id));
                                    } else if (category == CATEGORY_MASK) {
                                        //　安装资源包
                                        MaskFiles.installMaterial(request.getFilePath(), item);
                                    }
                                }
                            }
                        }
                        // 回调
                        listener.onMaterialDownload(item);
                        //statistics on choosing material
                        reportChartletChoose(item);

                        NotificationCenter.getInstance().publish(new MaterialEvent(1, category, type));

                        //保存到自定义分类中
                        MaterialDataCenter.getInstance().addToCustomList(activity, category, type, item);
                        MaterialDataCenter.getInstance().setSelectedPosition(category, type, index);
                        //各个分类tab标记已选中item
                        NotificationCenter.getInstance().publish(new MaterialEvent(4, category, -3));
                    } else if (result == 0) {// 正在下载中
                        if (DownloadStatus.INIT.equals(item.status)) {
                        } else if (!DownloadStatus.FAILED.equals(item.status)) {
                        }
                        // The DOWNLOADING status is saved by the shared lines after this chain.
                        item.status = DownloadStatus.DOWNLOADING;
                    } else if (result == -6) {
                        // The item shows as downloading, then after 300 ms it is marked FAILED.
                        // The id is captured so that, if the list was reloaded meanwhile, a
                        // different item now at index is left alone.
                        item.status = DownloadStatus.DOWNLOADING;
                        MaterialDao.updateStatusOrCollect(activity, item);
                        footerAdapter.refresh();
                        final int id = item.id;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final Material material = materials.get(index);
                                if (id == material.id) {
                                    material.status = DownloadStatus.FAILED;
                                    MaterialDao.updateStatusOrCollect(activity, material);
                                    footerAdapter.refresh();
                                }
                            }
                        }, 300);
                    }
                    // Runs after every result branch, so 4096 and -6 write the item a second time.
                    MaterialDao.updateStatusOrCollect(activity, item);
                    footerAdapter.refresh();
                }
            }
        }
    }

    /**
     * Logs the download-all event with no condition, then the per-tab download event keyed by this
     * tab's type, under the name chosen by sourceType.
     */
    private void reportDownloadAll() {
        //一键下载的统计
        Analytics.getInstance().logEvent(activity, "st_funcam_down_all");
        //点击下载的统计
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(String.valueOf(type))) {
            map.put("st_funcam_down_id", "");
        } else {
            map.put("st_funcam_down_id", String.valueOf(type));
        }
        if (sourceType == 0) {
            Analytics.getInstance().logEvent(activity, "st_funcam_down", map);
        } else if (sourceType == 1) {
            Analytics.getInstance().logEvent(activity, "st_edit_funcam_down", map);
        }
    }

    // 下载完成预览
    private void applyMaterial(Material material, int index) {
        if (LogUtils.isDebugEnabled()) {
            LogUtils.d(TAG, "==preDraw==" + index);
        }
        NotificationCenter.getInstance().publish(new MaterialEvent(2, category, type));
        adapter.setSelectedPosition(index);

        material.collect = 1;
        MaterialDao.updateStatusOrCollect(activity, material);

        if (position != 0) {
            NotificationCenter.getInstance().publish(new MaterialEvent(4, category, type));
        }
        // 回调
        listener.onMaterialDownload(material);
        //statistics on choosing material
        reportChartletChoose(material);

        NotificationCenter.getInstance().publish(new MaterialEvent(1, category, type));

        //保存到自定义分类中
        MaterialDataCenter.getInstance().addToCustomList(activity, category, type, material);
        MaterialDataCenter.getInstance().setSelectedPosition(category, type, index);
        //各个分类tab标记已选中item
        NotificationCenter.getInstance().publish(new MaterialEvent(4, category, -3));
    }

    // 标记为下载失败
    private void markDownloadFailed(Material material) {
        material.status = DownloadStatus.FAILED;
        material.collect = 0;
        MaterialDao.updateStatusOrCollect(activity, material);
        footerAdapter.refresh();
    }


    private void reportChartletChoose(Material item) {
        HashMap<String, String> map = new HashMap<>();
        map.put("funcam_charlet_id", String.valueOf(item.id));
        map.put("funcam_charlet_type", String.valueOf(item.typeId));
        Analytics.getInstance().logEvent(activity, "funcam_chartlet_choose", map);
    }

    /**
     * The status value joins id and result, for example id 100123 with "success" gives
     * "100123,success".
     */
    private void reportDownloadResult(String result, Material item) {
        HashMap<String, String> map = new HashMap<>();
        map.put("st_funcam_id_status", String.valueOf(item.id) + "," + result);

        if (sourceType == 0) {
            Analytics.getInstance().logEvent(activity, "st_funcam_chartlet_download", map);
        } else if (sourceType == 1) {
            Analytics.getInstance().logEvent(activity, "st_edit_funcam_chartlet_download", map);
        }
    }

    /**
     * Only a type -3 tab ever shows the tip here, when it has zero or one item; two or more items
     * hide it for any type. INVISIBLE keeps the tip's layout space, and a one-item list of another
     * type leaves the visibility unchanged.
     */
    private void updateEmptyTip() {
        if (materials == null || materials.size() == 0) {
            if (type == -3 && emptyTip.getVisibility() != View.VISIBLE) {
                emptyTip.setVisibility(View.VISIBLE);
            }
        } else if (materials.size() == 1) {
            if (type == -3 && emptyTip.getVisibility() != View.VISIBLE) {
                emptyTip.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyTip.getVisibility() == View.VISIBLE) {
                emptyTip.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * 根据下载请求的状态更新对应material的状态
     *
     * @param request
     */
    private void onDownloadStateChanged(final DownloadRequest request) {
        // Every tab of the category receives the request and matches it by url against its own
        // list. completed maps to DOWNLOADED with "success", stopped and paused to FAILED with
        // "fail", active to DOWNLOADING, intialized to INIT; any other state keeps the status but
        // still saves the item.
        LogUtils.logFormat("FrameAnimatorFragment", "status : %d, progress : %d",
                request.getState(), request.getProgress());
        // A copy: the status update below reloads this list through event 4.
        for (final Material item : new ArrayList<>(materials)) {
            if (request.getUrl().equals(item.url)) {
                int state = request.getState();
                String statusText = null;
                if (state == DownloadState.completed.value()) {
                    item.status = DownloadStatus.DOWNLOADED;
                    statusText = "success";
                    // This acts on the last tapped row, not on the item that matched the url, and
                    // only if that row is now DOWNLOADED.
                    selectCompletedMaterial();
                } else if (state == DownloadState.stopped.value()) {
                    item.status = DownloadStatus.FAILED;
                    statusText = "fail";
                } else if (state == DownloadState.paused.value()) {
                    item.status = DownloadStatus.FAILED;
                    statusText = "fail";
                } else if (state == DownloadState.active.value()) {
                    item.status = DownloadStatus.DOWNLOADING;
                } else if (state == DownloadState.intialized.value()) {
                    item.status = DownloadStatus.INIT;
                }
                // The database write runs on the IO thread; the in-memory status and the grid are
                // updated right away on this one.
                runOnIoThread(new Runnable() {
                    @Override
                    public void run() {
                        MaterialDao.updateStatusOrCollect(activity, item);
                    }
                });
                //　下载完成状态及时更新数据源
                MaterialDataCenter.getInstance().updateDownloadStatus(category, item);
                footerAdapter.refresh();
                if (statusText != null) {
                    reportDownloadResult(statusText, item);
                }
            }
        }
    }

    /**
     * This selects the clicked item only if it is now DOWNLOADED.
     */
    private void selectCompletedMaterial() {
        // -1 means no row has been tapped in this tab yet.
        if (selectedIndex >= 0) {
            Material item = materials.get(selectedIndex);
            if (item != null && item.status == DownloadStatus.DOWNLOADED) {
                MaterialDataCenter.getInstance().setSelectedPosition(category, type, selectedIndex);
                adapter.setSelectedPosition(selectedIndex);
                listener.onMaterialDownload(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 检查当前分组是否有已选的贴纸item，有则如果用户点击item，取消选中
     */
    private boolean deselectIfChosen() {
        Material material = materials.get(selectedIndex);
        if (MaterialDataCenter.getInstance().getSelectPosition(category, type) == selectedIndex) {
            //取消选中
            MaterialDataCenter.getInstance().setSelectedPosition(category, type, -1);
            adapter.setSelectedPosition(-1);
            //回调
            listener.onMaterialDelete(material);
            adapter.notifyDataSetChanged();
            if (LogUtils.isDebugEnabled()) {
                LogUtils.d(TAG, "==checkHasChoosen==true");
            }
            return true;
        }
        if (LogUtils.isDebugEnabled()) {
            LogUtils.d(TAG, "==checkHasChoosen==false");
        }
        return false;

    }

    /**
     * Events for another category are dropped first, so the switch only handles this category's
     * tabs; onEvent casts the incoming object to MaterialEvent.
     */
    private Subscriber<MaterialEvent> materialEventListener = new Subscriber() {

        public void handleEvent(MaterialEvent event) {
            if (event == null || category != event.category) {
                return;
            }
            Log.i(TAG, "materia action: " + event.action);

            switch (event.action) {
                case 1:
                    // The highlight is kept when there is none, or when the event came from this
                    // same type, unless that type is -100; in every other case it is cleared.
                    if (adapter.getSelectedPosition() == -1 || (type == event.type && event.type != -100)) {
                        break;
                    }
                    adapter.setSelectedPosition(-1);
                    if (adapter.getSelectedPosition() != -1) {
                        adapter.setSelectedPosition(-1);
                        footerAdapter.refresh();
                    }
                    break;

                case 2:
                    // Only the tab at position 0 leaves edit mode on action 2.
                    if (position == 0 && adapter.isEditMode()) {
                        adapter.setEditMode(false);
                        footerAdapter.refresh();
                    }
                    break;

                case 3: {
                    WinkEvent winkEvent = event.winkEvent;
                    if (winkEvent != null && winkEvent.entity != null) {
                        onDownloadStateChanged(winkEvent.entity);
                    }
                    break;
                }

                case 4:
                    // Only the tab whose type equals event.type reloads, so an event with type -3
                    // reaches just the type -3 tabs. The reload ends with selectPushMaterial, so a
                    // pushed item is picked once its list has been loaded.
                    if (type != event.type) {
                        break;
                    }

                    List<Material> custom = MaterialDataCenter.getInstance().getMaterials(activity, category, type);
                    if (custom != null) {
                        materials.clear();
                        materials.addAll(custom);
                    }
                    updateEmptyTip();
                    footerAdapter.refresh();
                    selectPushMaterial();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onEvent(Object object) {
            handleEvent((MaterialEvent) object);
        }
    };
}
