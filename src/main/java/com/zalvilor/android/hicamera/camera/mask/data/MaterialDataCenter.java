/*
 * Caches the material type lists and per-type-id material lists for two kinds of material, kind 0
 * and kind 1, in one process-wide instance. On a cache miss a getter builds the list from built-in
 * entries plus stored database rows, stores it, returns it at once and starts a background network
 * fetch. The fetch posts its result to the main thread, where it replaces the cached list,
 * publishes a MaterialEvent and writes the rows back to the database. A separate custom list per
 * kind holds collected materials behind a placeholder entry at index 0. The class also remembers
 * one selected position, and destroy resets all cached state.
 */
package com.zalvilor.android.hicamera.camera.mask.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtils;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.MaterialLoader;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.db.TypeDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.material.ChartletMgr;
import com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type.ChartletTypeMgr;
import com.zalvilor.android.hicamera.camera.mask.data.network.frame.material.FrameMgr;
import com.zalvilor.android.hicamera.camera.mask.data.network.frame.type.FrameTypeMgr;
import com.zalvilor.android.hicamera.camera.mask.download.AutoDownloadManager;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.notification.NotificationCenter;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * All cache fields are read and replaced on the main thread, because network results are applied
 * only through mHandler posts.
 */
public class MaterialDataCenter {

    /**
     * Holds one remembered selection as group, click position and adapter position, in that order.
     */
    private int[] selected = new int[3];
    /**
     * Stays null until the first kind 0 type request; a network refresh assigns a new list object
     * here.
     */
    private List<Type> mChartletTypeList = null;
    private List<Type> mFrameTypeList;
    /**
     * Bound to the main looper, so runnables posted from background fetches change the caches on
     * the UI thread.
     */
    private Handler mHandler;
    /**
     * Keyed by type id; each value is the list last built from the database or the last network
     * result for that id.
     */
    private SparseArray<ArrayList<Material>> mChartletList;
    private SparseArray<ArrayList<Material>> mFrameList;
    /**
     * Once built, always starts with the placeholder from getCustomMaterials, so it is never empty
     * while set.
     */
    private List<Material> mChartletCustomList;
    private List<Material> mFrameCustomList;

    /**
     * Sorts by updateTime descending, using the sign of the difference cast to int; with lhs 10
     * and rhs 20 the result is 10, so 1 is returned and the newer rhs comes first.
     */
    Comparator<Material> sort = new Comparator<Material>() {
        @Override
        public int compare(Material lhs, Material rhs) {
            int rs = (int) (rhs.updateTime - lhs.updateTime);
            if (rs > 0) {
                return 1;
            } else if (rs < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Gathers built-in kind 0 types plus stored kind 0 types and maps each type id to its highest
     * stored material id, as strings; type 3 with max id 57 yields {"3":"57"}.
     */
    public static String getChartletRedDot(Context context) {
        ArrayList<Type> types = MaterialLoader.createTypeList();
        List<Type> netTypes = TypeDao.query(context, 0);
        // If the stored type query returns null, only the built-in types are scanned.
        if (types != null && netTypes != null) {
            types.addAll(netTypes);
        }

        JSONObject chartletGuideTaps = new JSONObject();
        try {
            for (Type type : types) {
                int maxid = MaterialDao.queryMaxId(context, 0, type.id);
                if (LogUtils.isDebug()) {
                    String strings = "type=" + type.name + ",maxid=" + maxid;
                    LogUtils.d("==getChartletRedDot==", strings);
                }
                // Types with no stored materials, where the max id is 0 or less, get no entry.
                if (maxid > 0) {
                    chartletGuideTaps.put(String.valueOf(type.id), String.valueOf(maxid));
                }
            }
        } catch (Exception e) {
            // Any failure in the loop is logged only in debug builds, and the entries collected so
            // far are still returned.
            if (LogUtils.isDebug())
                LogUtils.logException(e);
        }

        return chartletGuideTaps.toString();
    }

    /**
     * Private, so the only instance comes from the holder class.
     */
    private MaterialDataCenter() {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mChartletList = new SparseArray<>();
        this.mFrameList = new SparseArray<>();
    }

    /**
     * The holder is loaded on first access to INSTANCE, which creates the singleton lazily and
     * once per class loader.
     */
    private static class NotifySourceHolder {
        static final MaterialDataCenter INSTANCE = new MaterialDataCenter();
    }

    public static MaterialDataCenter getInstance() {
        return NotifySourceHolder.INSTANCE;
    }

    /**
     * Returns the same instance as getInstance; calling it first creates that instance without
     * changing anything else.
     */
    public static MaterialDataCenter init() {
        return NotifySourceHolder.INSTANCE;
    }

    //type: 0 贴图, 1 边框
    public List<Type> getTypeList(final Context context, final int type) {
        // Kind 0 and 1 have their own cache; any other kind returns null. A cached non-empty list
        // is returned without a refresh.
        List<Type> typeList = null;
        switch (type) {
            case 0:
                if (mChartletTypeList != null && !mChartletTypeList.isEmpty()) {
                    typeList = mChartletTypeList;
                } else {
                    // On a miss the list is rebuilt as built-in types followed by stored types,
                    // then returned before the network result arrives.
                    mChartletTypeList = MaterialLoader.createTypeList();
                    List<Type> localTypes = TypeDao.query(context, type);
                    if (localTypes != null) {
                        mChartletTypeList.addAll(localTypes);
                    }
                    // The background fetch later swaps this field for a new list and publishes an
                    // event, so a caller holding this list should query again after that event.
                    loadChartletType(context);
                    typeList = mChartletTypeList;
                }
                break;
            case 1:
                if (mFrameTypeList != null && !mFrameTypeList.isEmpty()) {
                    typeList = mFrameTypeList;
                } else {
                    mFrameTypeList = MaterialLoader.createDefaultTypes();
                    List<Type> localTypes = TypeDao.query(context, type);
                    // If the default frame types come back null, the field stays null, null is
                    // returned, and the later network update is skipped.
                    if (mFrameTypeList != null && localTypes != null) {
                        mFrameTypeList.addAll(localTypes);
                    }
                    loadFrameType(context);
                    typeList = mFrameTypeList;
                }
                break;
        }
        return typeList;
    }

    /**
     * The id argument is not used. A custom list is built only while the cached one is null or
     * empty, and it always holds the placeholder, so it is built once until destroy.
     */
    public List<Material> getCustomList(Context context, int type, int id) {
        List<Material> result = null;
        switch (type) {
            case 0:
                if (mChartletCustomList == null || mChartletCustomList.isEmpty()) {
                    mChartletCustomList = getCustomMaterials(context, type);
                }
                result = mChartletCustomList;
                break;
            case 1:
                if (mFrameCustomList == null || mFrameCustomList.isEmpty()) {
                    mFrameCustomList = getCustomMaterials(context, type);
                }
                result = mFrameCustomList;
                break;
        }
        return result;
    }

    /**
     * Moves a material to the front of the custom list, just after the placeholder. Type id -3 is
     * ignored, and nothing happens, not even the database write, until getCustomList has built the
     * list.
     */
    public void addToCustomList(Context context, int type, int typeId, Material material) {
        if (typeId != -3) {
            switch (type) {
                case 0:
                    if (mChartletCustomList != null) {
                        // A size of 1 means only the placeholder is present, so the material is
                        // simply appended after it.
                        if(mChartletCustomList.size() == 1){
                            mChartletCustomList.add(material);
                        }else{

                            // Removes an earlier entry with the same id, so each material appears
                            // once; for [root, A, B], adding B gives [root, B, A].
                            int oldp = -1;
                            for(int i = 0; i < mChartletCustomList.size(); i ++){
                                Material temp = mChartletCustomList.get(i);
                                if(temp != null){
                                    if(temp.id == material.id){
                                        oldp = i;
                                        break;
                                    }
                                }
                            }

                            if(oldp != -1){
                                mChartletCustomList.remove(oldp);
                            }

                            mChartletCustomList.add(1, material);
                        }

                        // Persists the material's current status and collect fields as the caller
                        // set them.
                        MaterialDao.updateStatusOrCollect(context, material);
                    }
                    break;
                case 1:
                    if (mFrameCustomList != null) {
                        if(mFrameCustomList.size() == 1){
                            mFrameCustomList.add(material);
                        }else{

                            int oldp = -1;
                            for(int i = 0; i < mFrameCustomList.size(); i ++){
                                Material temp = mFrameCustomList.get(i);
                                if(temp != null){
                                    if(temp.id == material.id){
                                        oldp = i;
                                        break;
                                    }
                                }
                            }

                            if(oldp != -1){
                                mFrameCustomList.remove(oldp);
                            }

                            mFrameCustomList.add(1, material);
                        }

                        MaterialDao.updateStatusOrCollect(context, material);
                    }
                    break;
            }
        }
    }

    /**
     * Removal uses List.remove(Object), so it matches through Material's equals; the database is
     * updated only when the list has been built.
     */
    public void deleteFromCustomList(Context context, int type, Material material) {
        switch (type) {
            case 0:
                if (mChartletCustomList != null) {
                    mChartletCustomList.remove(material);
                    MaterialDao.updateStatusOrCollect(context, material);
                }
                break;
            case 1:
                if (mFrameCustomList != null) {
                    mFrameCustomList.remove(material);
                    MaterialDao.updateStatusOrCollect(context, material);
                }
                break;
        }
    }

    /**
     * Builds a custom list from stored collected rows: first it removes duplicate ids, then sorts
     * newest first, drops entries whose files are gone and puts the placeholder at index 0.
     */
    private List<Material> getCustomMaterials(Context context, int type) {
        final ArrayList<Material> list = MaterialDao.queryCollects(context, type);
        ArrayList<Material> customs = new ArrayList<>();
        // removeDuplicate returns an empty list for a null query result, so customs is never null.
        customs.addAll(removeDuplicate(list));
        // If sorting fails, the failure is logged in debug builds and the list keeps the id order
        // from removeDuplicate.
        try {
            Collections.sort(customs, sort);
        } catch (Exception ex) {
            if (LogUtils.isDebug())
                LogUtils.logException(ex);
        }
        //过滤已经删除的资源
        ArrayList<Material> deleteds = new ArrayList<>();
        for (Material m : customs) {
            boolean isDeleted = false;
            // Kind 0 checks for a mask directory, and every other kind checks for frame files
            // under the app files directory.
            if (type != 0) {
                isDeleted = !MaskAssetManager.hasFrameFiles(HiApplication.filesDirPath, m.id);
            } else {
                isDeleted = !MaskAssetManager.hasMaskDirectory(HiApplication.filesDirPath, m.id);
            }
            if (isDeleted) {
                deleteds.add(m);
                // Only ids below the kind's threshold, 100000 for kind 0 and 200000 otherwise, are
                // reset in the database; missing entries at or above it are just left out of the
                // list.
                int typeThreshold = 0 == type ?
                        100000 : 200000;
                //本地素材
                if (m.id < typeThreshold) {
                    // Resetting status and collect removes the row from future collect queries
                    // only as far as the database honours collect 0.
                    m.status = DownloadStatus.INIT;
                    m.collect = 0;
                    MaterialDao.updateStatusOrCollect(context, m);
                }
            }
        }
        // Removal happens after the loop because removing inside the for-each would throw a
        // concurrent modification error.
        customs.removeAll(deleteds);

        // This placeholder is why addToCustomList inserts at index 1 and why the cached custom
        // list is never empty.
        final Material root = new Material();
        root.typeId = -100001;
        root.status = DownloadStatus.DOWNLOADED;
        customs.add(0, root);
        return customs;
    }

    /**
     * Keeps the first material seen for each id. The result is ordered by the id's decimal string,
     * so 12 comes before 9; a null list gives an empty result.
     */
    public ArrayList<Material> removeDuplicate(ArrayList<Material> list) {
        // The set compares ids as strings, so two materials with equal ids count as duplicates
        // whatever their other fields are.
        Set<Material> set = new TreeSet<Material>(new Comparator<Material>() {
            @Override
            public int compare(Material o1, Material o2) {
                return String.valueOf(o1.id).compareTo(String.valueOf(o2.id));
            }
        });
        if (list != null) {
            set.addAll(list);
        }
        // Returns a new ArrayList, so callers may change it without touching the set.
        return new ArrayList<Material>(set);
    }

    /**
     * Id -3 of type 0 always goes to the custom list. Otherwise a list is rebuilt only when the
     * cached one is missing or empty: from the stored rows and, for id -2, the built-in masks or
     * frames. Then a network refresh replaces this cache entry later.
     */
    public List<Material> getMaterials(Context context, int type, int id) {
        // Returns the live cached list, not a copy; any kind other than 0 or 1 returns null.
        List<Material> materials = null;
        switch (type) {
            case 0: {
                //优先从缓存中读取
                materials = mChartletList.get(id);
                // The cache lookup above is discarded for id -3, so the custom list is returned on
                // every call.
                if (id == -3) {
                    materials = getCustomList(context, type, id);
                } else {
                    if (materials != null && !materials.isEmpty()) {
                        break;
                    }
                    // A new list is made on each miss, so the later network result replaces this
                    // object in the map and does not change it in place.
                    materials = new ArrayList<>();
                    //加载本地数据
                    ArrayList<Material> localList = MaterialDao.query(context, type, id);
                    if (localList != null) {
                        ArrayList<Material> olds = new ArrayList<>();
                        for (Material m : localList) {
                            // Stored kind 0 rows with ids above 100000 are left out of the local
                            // list.
                            if (m.id > 100000) {
                                olds.add(m);
                            }
                        }
                        localList.removeAll(olds);
                        materials.addAll(localList);
                    }
                    // Only type id -2 gets the downloaded built-in materials added after the
                    // stored rows.
                    if (id == -2) {
                        materials.addAll(MaterialLoader.loadDownloadedMaterials(context));
                    }
                    //覆盖缓存
                    mChartletList.put(id, (ArrayList<Material>) materials);
                    // The cache entry is stored before the fetch starts, so calls made while the
                    // fetch runs return this local list without starting a second fetch.
                    loadChartlet(context, id);
                }
                break;
            }
            case 1: {
                //优先从缓存中读取
                materials = mFrameList.get(id);
                // For kind 1 the cache is checked first; id -3 is never stored in mFrameList, so
                // it always reaches getCustomList.
                if (materials == null || materials.isEmpty()) {
                    if (id == -3) {
                        materials = getCustomList(context, type, id);
                    } else {
                        // An existing but empty cached list is reused and filled in place.
                        if (materials == null) {
                            materials = new ArrayList<>();
                        }
                        ArrayList<Material> localList = MaterialDao.query(context, type, id);
                        if (localList != null) {
                            ArrayList<Material> olds = new ArrayList<>();
                            for (Material m : localList) {
                                if (m.id > 200000) {
                                    olds.add(m);
                                }
                            }
                            materials.removeAll(olds);
                            if (localList.size() > 0) {
                                materials.addAll(localList);
                            }
                        }
                        // For kind 1, the built-in frame materials are added only for type id -2
                        // here; loadFrame later adds them for every id.
                        if (id == -2) {
                            materials.addAll(MaterialLoader.loadFrameMaterials(context));
                        }
                        //重置缓存
                        mFrameList.put(id, (ArrayList<Material>) materials);
                        // The cache is reset before the fetch, the same as for kind 0, so repeat
                        // calls do not fetch again.
                        loadFrame(context, id);
                    }
                }
                break;
            }
        }
        return materials;
    }

    /**
     * Fetches kind 0 types off the main thread; a null or empty result changes nothing, and the
     * cache and database keep their local values.
     */
    private void loadChartletType(final Context context) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Type> types = ChartletTypeMgr.getTypes();
                // The mHandler check only guards the post; the field is set in the constructor and
                // never cleared.
                if (types != null && !types.isEmpty() && mHandler != null) {
                    // The cache swap and the database write are posted to different threads, so
                    // they have no fixed order between them.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the list was cleared by destroy, the UI update and event are
                            // skipped, but the database write below still runs.
                            if (mChartletTypeList != null) {
                                // Clearing empties the list object that getTypeList handed out
                                // earlier, before a new built-in-plus-network list replaces it.
                                mChartletTypeList.clear();
                                mChartletTypeList = MaterialLoader.createTypeList();
                                mChartletTypeList.addAll(types);
                                NotificationCenter.getInstance().publish(new MaterialEvent(5, 0));
                            }
                        }
                    });
                    // Runs on the "io" looper; deleting kind 0 rows first makes the stored types
                    // exactly the network result.
                    LooperCenter.getInstance().post("io", new Runnable() {
                        @Override
                        public void run() {
                            TypeDao.delete(context, 0);
                            TypeDao.insert(context, types);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as loadChartletType, for kind 1, with createDefaultTypes as the built-in prefix
     * and kind 1 in the event and database calls.
     */
    private void loadFrameType(final Context context) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Type> types = FrameTypeMgr.getTypes();
                if (types != null && !types.isEmpty() && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFrameTypeList != null) {
                                mFrameTypeList.clear();
                                mFrameTypeList = MaterialLoader.createDefaultTypes();
                                mFrameTypeList.addAll(types);
                                NotificationCenter.getInstance().publish(new MaterialEvent(5, 1));
                            }
                        }
                    });
                    LooperCenter.getInstance().post("io", new Runnable() {
                        @Override
                        public void run() {
                            TypeDao.delete(context, 1);
                            TypeDao.insert(context, types);
                        }
                    });
                }
            }
        });
    }

    /**
     * The type argument is a type id. Fetches that id's materials in the background and ignores
     * null or empty results.
     */
    private void loadChartlet(final Context context, final int type) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                //从网络获取
                final ArrayList<Material> materials = ChartletMgr.getMaterials(type);
                if (materials == null || mHandler == null || materials.size() == 0) {
                    return;
                }

                // Everything below runs on the main thread, since it replaces a cache entry and
                // mutates lists the UI may be reading.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mChartletList != null) {
                            ArrayList<Material> list = new ArrayList<Material>();
                            // Only type id -2 gets the downloaded built-in materials ahead of the
                            // network ones, which matches getMaterials.
                            if (type == -2) {
                                list.addAll(MaterialLoader.loadDownloadedMaterials(context));
                            }
                            list.addAll(materials);
                            //更新本地数据库
                            ArrayList<Material> list2 = new ArrayList<Material>();
                            // The copy is taken before the header entry is added, so only real
                            // materials are written to the database.
                            list2.addAll(list);
                            //重置缓存
                            if (list == null || list.size() <= 0 ||
                                    list.get(0).typeId == -3
                                    || list.get(0).id == -100002) {

                            } else {
                                // Adds a header entry at the front unless the first item is
                                // already one, which keeps repeated refreshes from stacking
                                // headers.
                                list.add(0, new Material(0, -2, -100002, 0));
                            }

                            // Replaces the cached list with a new object; earlier callers of
                            // getMaterials still hold the old list.
                            mChartletList.put(type, list);
                            NotificationCenter.getInstance().publish(new MaterialEvent(4, 0, type));

                            // The database insert runs here on the main thread, after the event is
                            // published.
                            MaterialDao.insert(context, list2);

                            // Auto-download is on unless the preference has been set to false.
                            boolean isAutoDownload = PrefsUtils.getBoolean2(context, "switch_auto_download", true);
                            if (isAutoDownload) {
                                AutoDownloadManager.getInstance().downloadAutoMaterials();
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * The type argument is a type id. Unlike loadChartlet, an empty network result still replaces
     * the cache.
     */
    private void loadFrame(final Context context, final int type) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                //从网络获取
                final ArrayList<Material> materials = FrameMgr.getMaterials(type);
                // Only a null result or a missing handler stops the update.
                if (materials == null || mHandler == null) {
                    return;
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFrameList != null) {
                            ArrayList<Material> list = new ArrayList<Material>();
                            list.addAll(materials);
                            // Built-in frames are appended after the network materials for every
                            // type id, not only for -2.
                            list.addAll(MaterialLoader.loadFrameMaterials(context));

                            mFrameList.put(type, list);
                            NotificationCenter.getInstance().publish(new MaterialEvent(4, 1, type));
                            // Only the network materials are stored; the built-in frames are not
                            // written to the database.
                            MaterialDao.insert(context, materials);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only one selection is remembered, and each call overwrites the previous one.
     */
    public void setSelectedPosition(int group, int clickPosition, int adapterPosition) {
        selected[0] = group;
        selected[1] = clickPosition;
        selected[2] = adapterPosition;
    }

    /**
     * Returns the stored adapter position only when both group and click position match; after
     * set(2,5,9), get(2,5) gives 9 and get(2,6) gives -1.
     */
    public int getSelectPosition(int group, int clickPosition) {
        if (group == selected[0] && clickPosition == selected[1]) {
            return selected[2];
        }
        return -1;
    }

    /**
     * Copies the status to every cached entry with the same material id; the database is not
     * touched.
     */
    public void updateDownloadStatus(int type, Material material) {
        LogUtils.logFormat("DATA", "updateDownloadStatus %d", material.status.value());
        switch (type) {
            case 0: {
                if (mChartletList != null) {
                    for (int i = 0; i < mChartletList.size(); i++) {
                        int key = mChartletList.keyAt(i);
                        if (material.id != key) {
                            ArrayList<Material> materials = mChartletList.valueAt(i);
                            for (Material m : materials) {
                                if (m.id == material.id) {
                                    m.status = material.status;
                                    // One event is published per matching entry, so a material
                                    // cached under several type ids produces several events.
                                    NotificationCenter.getInstance().publish(new MaterialEvent(
                                            4, 0, m.typeId));
                                    LogUtils.logFormat("DATA", "updateDownloadStatus type %d", m.typeId);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                if (mFrameList != null) {
                    for (int i = 0, size = mFrameList.size(); i < size; i++) {
                        int key = mFrameList.keyAt(i);
                        if (material.id != key) {
                            ArrayList<Material> materials = mFrameList.valueAt(i);
                            for (Material m : materials) {
                                if (m.id == material.id) {
                                    m.status = material.status;
                                    NotificationCenter.getInstance().publish(new MaterialEvent(
                                            4, 1, m.typeId));
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Only kind 0 lists are updated; every entry with the material's id gets its shareType, and
     * each match publishes an event.
     */
    public void updateShareStatus(int type, Material material) {
        LogUtils.logFormat("DATA", "updateDownloadStatus %d", material.shareType);
        switch (type) {
            case 0: {
                if (mChartletList != null) {
                    for (int i = 0; i < mChartletList.size(); i++) {
                        ArrayList<Material> materials = mChartletList.valueAt(i);
                        for (Material m : materials) {
                            if (m.id == material.id) {
                                m.shareType = material.shareType;
                                NotificationCenter.getInstance().publish(new MaterialEvent(
                                        4, 0, m.typeId));
                                LogUtils.logFormat("DATA", "updateDownloadStatus type %d", m.typeId);
                            }
                        }
                    }
                }
                break;
            }
            // Kind 1 share status is not tracked here.
            case 1: {
                break;
            }
        }
    }

    /**
     * Resets the singleton to its initial state; it stays in use, and later getters rebuild
     * everything from the database.
     */
    public void destroy() {
        // Drops posted cache updates that have not yet run, so queued network results are not
        // applied to the cleared caches.
        mHandler.removeCallbacksAndMessages(null);
        selected[0] = selected[1] = selected[2] = -1;
        mChartletTypeList = null;
        mFrameTypeList = null;
        mChartletCustomList = null;
        mFrameCustomList = null;
        // The maps are cleared, not set to null, because getMaterials and the update methods use
        // them without a null check.
        mChartletList.clear();
        mFrameList.clear();
    }
}
