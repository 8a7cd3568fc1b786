/*
 * Previews a filter chosen from a scrolling list on the activity's bitmap and saves the chosen
 * result back to the activity. Two paths produce previews. Items with a modelName run the native
 * filter engine over pixelData, a byte copy of the image made once in initData, through
 * FilterPreviewTask on AsyncTask.SERIAL_EXECUTOR. Other items run BitmapLoader.applyFilters with
 * the list's current filters. Both paths write filteredBitmap, which save hands to the activity,
 * falling back to the source. The native engine is created in initView and destroyed on the same
 * serial executor in onDestroy. recycleBitmaps frees every result bitmap that is neither the
 * source nor already handed over.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvilor.android.cameralib.BitmapLoader;
import com.zalvilor.android.cameralib.FilterAdapter;
import com.zalvilor.android.cameralib.FilterAnimations;
import com.zalvilor.android.cameralib.FilterBackRecyclerView;
import com.zalvilor.android.cameralib.FilterItem;
import com.zalvilor.android.cameralib.FilterType;
import com.zalvilor.android.cameralib.utils.FilterModelUtils;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.share.ShareDialog;
import com.zalvilor.android.hicamera.util.ResourceUtils;
import com.zalvilor.android.hicamera.view.bubble.BubbleSeekBar;
import com.zalvilor.android.ui.base.BaseFragment;
import com.sensetime.stmobile.STMobileFilterNative;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.ralsadex.framework.log.LogUtils;

import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUBackImage;
import jp.co.cyberagent.android.gpuimage.af;

public class FilterEditFragment extends BaseFragment {

    /**
     * The activity's bitmap; every recycle check compares by identity against it, so it is never
     * recycled here.
     */
    private Bitmap sourceBitmap = null;

    private FrameLayout previewContainer = null;
    private LinearLayout previewLayout = null;

    private int imageWidth = 0;
    private int imageHeight = 0;

    private EditImageActivity editActivity = null;

    private GPUBackImage gpuImage = null;

    private FilterBackRecyclerView filterRecyclerView  = null;

    private BubbleSeekBar intensitySeekBar = null;

    /**
     * Bitmap shown by the BitmapLoader path; it is recycled when replaced unless it is the source.
     */
    private Bitmap previewBitmap = null;
    /**
     * Latest result from either path and the bitmap that save hands to the activity; it can be
     * null until a filter succeeds.
     */
    private Bitmap filteredBitmap;
    private Bitmap originalBitmap;

    /**
     * RGB bytes of the original, read once; it stays null if reading ran out of memory, and then
     * the native path never runs.
     */
    private byte[] pixelData = null;

    private STMobileHumanActionNative humanActionNative = new STMobileHumanActionNative();
    private STMobileFilterNative filterNative = new STMobileFilterNative();
    /**
     * Model path the native engine loads; null at start and set by onFilterSelected just before a
     * native preview is queued.
     */
    private String styleName;

    private ImageView gotoFirstView ;
    private ImageView gotoLastView ;
    /**
     * Native engine parameter 0; it stays 0.5 until the intensity bar is released on an item
     * without a type.
     */
    private float intensity = 0.5f;
    /**
     * Once true, recycleBitmaps keeps the result bitmaps because the activity now holds
     * filteredBitmap.
     */
    private boolean savedFlag = false;

    private ImageView previewView;

    private FilterItem currentFilter;

    /**
     * Acts only when the bar is released; dragging does nothing.
     */
    BubbleSeekBar.OnProgressChangedListener intensityListener = new BubbleSeekBar.ProgressListenerAdapter() {

        @Override
        public void onProgressFinished(int progress, float progressFloat, int fromUser) {
            FilterItem item = filterRecyclerView.getCurrentFilterType();
            // The no-filter item whose type is NUM101 has nothing to scale, so releasing the bar
            // is ignored.
            if ("filter_style_no.model".equals(item.modelName)&&FilterType.NUM101.equals(item.type)){
                return;
            }
            // Items with a type rescale through the list and the BitmapLoader path. Items without
            // one set the native intensity and queue a new preview; for example, progress 70 gives
            // 0.7.
            if (item.type!=null){
                if(filterRecyclerView!=null) {
                    filterRecyclerView.setIntensity(progress / 100.0f);
                    applyFilterToPreview();
                }
            }else {
                if(filterRecyclerView!=null) {
                    intensity = progress / 100.0f;
                    processPreviewAsync();
                }
            }
        }

        @Override
        public void onProgressChanged(int progress, float progressFloat, int fromUser) {

        }
    };
    private ImageView unsaveStickerView;
    private ImageView saveStickerView;
    private String filterTypeName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, R.layout.fragment_filter);
    }

    @Override
    protected void initView() {
        super.initView();

        // Buffer utilities and model files are prepared and the native engine is created before
        // any view is looked up or any filter can be chosen.
        com.zalvilor.android.sense.glutils.ImageBufferUtils.init(getActivity());
        FilterModelUtils.copyAllModels(getActivity());
        setupViews();
        initFilterEngine();

        intensitySeekBar = (BubbleSeekBar) rootView.findViewById(R.id.seekbar_filter_intensity);
        gotoFirstView = (ImageView) rootView.findViewById(R.id.iv_gotoFirst);
        gotoLastView = (ImageView) rootView.findViewById(R.id.iv_gotoLast);
        filterRecyclerView= (FilterBackRecyclerView) rootView.findViewById(R.id.rcy_filter_selector);
        previewView= (ImageView) rootView.findViewById(R.id.iv_preview);

        previewContainer = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewLayout = (LinearLayout) rootView.findViewById(R.id.ll_preView);

        unsaveStickerView= (ImageView) rootView.findViewById(R.id.unsave_sticker);
        saveStickerView= (ImageView) rootView.findViewById(R.id.save_sticker);
        unsaveStickerView.setOnClickListener(this);
        saveStickerView.setOnClickListener(this);
    }

    private void setupViews() {
    }


    /**
     * Starts the engine with no style and intensity 0.5. Any Throwable is only logged in debug
     * builds, so a failed start leaves later native calls to fail inside processImage's own catch.
     */
    private void initFilterEngine() {
        try {
            filterNative.createInstance();
            styleName = null;
            filterNative.setStyle(styleName);
            filterNative.setParam(0, intensity);
        } catch (Throwable e) {
            if (LogUtils.isDebug()){
                LogUtils.logError(e);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Queued on the serial executor that runs FilterPreviewTask, so the engine is destroyed
        // only after previews already queued there have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                releaseFilterEngine();
            }
        });
    }

    private void releaseFilterEngine() {
        try {
            filterNative.destroyInstance();

        } catch (Throwable e) {
            if (LogUtils.isDebug()){
                LogUtils.logError(e);
            }
        }
    }

    private boolean exitingFlag = false;

    @Override
    protected void initData() {
        super.initData();

        editActivity = (EditImageActivity) activity;
        sourceBitmap = editActivity.getBitmap();
        // All three fields start as the same object, which is what the identity checks in the
        // recycle code rely on to keep the source.
        previewBitmap = sourceBitmap;
        originalBitmap = sourceBitmap;

        if (originalBitmap != null) {
            //将图片的像素读进数组
            try {
                // Every native preview filters these original bytes, so choosing filters in turn
                // never stacks one on another.
                pixelData =  com.zalvilor.android.sense.glutils.ImageBufferUtils.toBytes(originalBitmap);
            } catch (OutOfMemoryError e){
                if (LogUtils.isDebug()){
                    LogUtils.logError(e);
                }
                System.gc();
            }
        }


        // Without a usable bitmap this returns before the preview, the filter list and the
        // intensity bar are set up.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        previewView.setImageBitmap(sourceBitmap);

        //明确原始图片的大小
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.adjustPreviewSize(previewLayout.getMeasuredWidth(), previewLayout.getMeasuredHeight(), previewLayout,
                                previewContainer, imageWidth, imageHeight);
                    }
                });
            }
        });



        gpuImage = new GPUBackImage(activity);

        filterRecyclerView.reset();
        filterRecyclerView.setup(activity, gpuImage, new FilterAdapter.FilterActionListener() {

            @Override
            public void onFilterSelected(FilterItem filterType,int  position) {

                if (sourceBitmap != null) {
                    // The no-filter item hides the intensity bar; every other item shows it at 70.
                    if ("filter_style_no.model".equals(filterType.modelName)){
                        intensitySeekBar.setVisibility(View.GONE);
                    } else{
                        intensitySeekBar.setProgress(70);
                        intensitySeekBar.setVisibility(View.VISIBLE);
                    }
                    currentFilter = filterType;
                    // A modelName chooses the native path and its file path; any other item goes
                    // through BitmapLoader.
                    if (filterType.modelName!=null) {
                        styleName = FilterModelUtils.getModelPath(activity,filterType.modelName);
                        processPreviewAsync();
                    } else {
                        applyFilterToPreview();
                    }
                    HashMap<String,String> map = new HashMap<>();
                    // Analytics id is the model name if present, otherwise the type name; this
                    // same id is what saveFilterStat reports on save.
                    String id = (filterType.modelName!=null)?filterType.modelName:filterType.type.name();
                    map.put("filterType", id);
                    Bundle bundle = new Bundle();
                    bundle.putString("filterType",id);
                    com.zalvilor.android.cameralib.analytics.Analytics.getInstance().logEvent(activity, "st_editpage_filter_id", map);
                    filterTypeName = id;
                }
            }



            @Override
            public void onFilterFavorited(FilterItem filterType) {
                HashMap<String,String> map = new HashMap<>();
                String id = (filterType.modelName!=null)?filterType.modelName:filterType.type.name();
                map.put("filterType", id);
                Bundle bundle = new Bundle();
                bundle.putString("filterType",id);
                com.zalvilor.android.cameralib.analytics.Analytics.getInstance().logEvent(activity, "btn_filter_item_favriote", map);
            }

            @Override
            public void onFilterUnfavorited(FilterItem filterType) {

            }

            @Override
            public void onFilterCleared() {

            }
        });
        filterRecyclerView.setNoFilter(activity);

        filterRecyclerView.setOnScrollListener(scrollListener);
        filterRecyclerView.loadFilters();

        // The bar stays hidden until the user picks a filter that uses it.
        intensitySeekBar.setVisibility(View.GONE);
        intensitySeekBar.setProgress(70);
        intensitySeekBar.setOnProgressChangedListener(intensityListener);

    }


    /**
     * Shows a jump button once per fling. SETTLING arms pendingScroll, and the next onScrolled
     * shows gotoLast for dx > 0 or gotoFirst otherwise. IDLE then hides the button that matches
     * the last dx; for example, a fling with dx = -12 shows and later hides gotoFirst.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private int lastDx = 0;
        private boolean pendingScroll = false;

        @Override

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (pendingScroll){
                lastDx = dx;
                if (dx > 0) {
                    gotoLastView.setVisibility(View.VISIBLE);
                    FilterAnimations.showGotoLast(gotoLastView);
                } else {
                    gotoFirstView.setVisibility(View.VISIBLE);
                    FilterAnimations.showGotoFirst(gotoFirstView);
                }
                pendingScroll = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState==RecyclerView.SCROLL_STATE_IDLE){
                if (lastDx > 0) {
                    FilterAnimations.hideGotoLast(gotoLastView);
                } else {
                    FilterAnimations.hideGotoFirst(gotoFirstView);
                }
            }else if (newState==RecyclerView.SCROLL_STATE_SETTLING){
                pendingScroll = true;
            }
        }
    };


    private void saveFilterStat() {
        HashMap<String,String> map = new HashMap<>();
        map.put("st_photo_edit_filter", filterTypeName);
        com.zalvilor.android.cameralib.analytics.Analytics.getInstance().logEvent(activity, "st_photo_edit_filter_id", map);
    }

    /**
     * Runs on SERIAL_EXECUTOR, so previews run one at a time in the order they were started.
     * Results land in showResult in that order.
     */
    public class FilterPreviewTask extends AsyncTask<String,Object,Bitmap>{

        @Override
        protected Bitmap doInBackground(String... params) {
            return processImage(params);
        }

        @Override
        protected void onPreExecute() {
            showWaitProgress();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        /**
         * Runs on a background thread and reads the shared fields when it runs, so a queued task
         * uses the style and intensity current at that moment, not those at queue time.
         */
        protected Bitmap processImage(String... params){

            // Before initData has set the sizes, nothing is filtered and the previous result is
            // returned.
            if (imageWidth <= 0 || imageHeight <= 0) {
                return filteredBitmap;
            }

            //准备出入数组
            byte[] pixelResults = null;
            try{
                // Three bytes per pixel; for example, 1000 × 800 needs 2,400,000 bytes. If this
                // runs out of memory the array stays null and the engine is skipped.
                pixelResults= new byte[imageWidth*imageHeight*3];
            }catch (OutOfMemoryError e){
                if (LogUtils.isDebug()){
                    LogUtils.logError(e);
                }
                System.gc();
            }

            try {

                if (pixelData != null && pixelData.length > 0 && pixelResults!=null) {
                    filterNative.setStyle(styleName);
                    filterNative.setParam(0, intensity);
                    int ret = filterNative.process(pixelData, 5,
                            imageWidth, imageHeight, pixelResults, 5);
                    // Only a zero return replaces filteredBitmap; any other code leaves the
                    // previous result in place.
                    if (ret == 0) {
                        try {
                            filteredBitmap = com.zalvilor.android.sense.glutils.ImageBufferUtils.toBitmap(pixelResults, imageWidth, imageHeight);
                        } catch (OutOfMemoryError e1) {
                            if (LogUtils.isDebug()) {
                                LogUtils.logError(e1);
                            }
                            System.gc();
                        }
                    }
                }
            }catch (Throwable e){
                if (LogUtils.isDebug()){
                    LogUtils.logError(e);
                }
            }
            // May be the previous filter's result, or null if no filter has succeeded yet.
            return filteredBitmap;
        }

        protected void showResult(Bitmap result){
            // A null result falls back to the untouched original.
            if(result != null){
                previewView.setImageBitmap(result);
            }else{
                previewView.setImageBitmap(originalBitmap);
            }
            clearWaitProgressImmediately();
        }
    }

    private void processPreviewAsync() {
        // A fresh task for each request, since an AsyncTask instance can only be executed once.
        new FilterPreviewTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void applyFilterToPreview() {
        showWaitProgress();
        // The list is disabled until the callback runs, which re-enables it on both success and
        // failure.
        filterRecyclerView.setEnabled(false);
        af filter =  filterRecyclerView.getFilters();
        BitmapLoader.applyFilters(sourceBitmap, activity, "", "",
                filter, new BitmapLoader.PictureCallback() {

                    @Override
                    public void onPictureCreated(Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            previewView.setImageBitmap(bitmap);
                            // The outgoing preview is freed only if it is a separate bitmap from
                            // the source, so the source stays usable.
                            if (previewBitmap != null && previewBitmap != sourceBitmap && !previewBitmap.isRecycled()) {
                                previewBitmap.recycle();
                                previewBitmap = null;
                            }
                            previewBitmap = bitmap;
                            filteredBitmap = bitmap;
                        } else {
                            // On failure the previous preview stays on screen and the user sees
                            // the save-failed message.
                            Toast.makeText(activity, ResourceUtils.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                        }
                        filterRecyclerView.setEnabled(true);
                        clearWaitProgressImmediately();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //close
            case R.id.unsave_sticker:
                if (!exitingFlag) {
                    exitingFlag = true;
                    closeEditor();
                }
                break;
            //save
            case R.id.save_sticker:
                // For a locked item, a stored value above zero for its identifier (with lockLevel
                // as the default argument) opens ShareDialog and stops here without saving.
                if (currentFilter!=null&&currentFilter.lockLevel>0){
                    String identifier = (currentFilter.modelName!=null)?currentFilter.modelName:currentFilter.type.name();
                    int unlock =  PrefsUtils.getInt2(activity, identifier, currentFilter.lockLevel);
                    if (unlock>0){
                        ShareDialog shareDialog = new ShareDialog(activity, identifier, currentFilter.lockLevel, currentFilter.icon);
                        shareDialog.show();
                        break;
                    }

                }
                if (!exitingFlag) {
                    saveFilterStat();
                    exitingFlag = true;
                    // savedFlag is set before closeEditor so recycleBitmaps keeps the bitmap just
                    // handed to the activity.
                    savedFlag = true;
                    // With no filter result the source is handed back, so save always passes a
                    // non-null bitmap when the source exists.
                    if (filteredBitmap!=null){
                        editActivity.updateBitmap(filteredBitmap);
                    } else {
                        editActivity.updateBitmap(sourceBitmap);
                    }
                    closeEditor();
                }
                break;
            case R.id.iv_gotoFirst:
                filterRecyclerView.scrollToPosition(0);
                break;
            case R.id.iv_gotoLast:
                filterRecyclerView.scrollToPosition(filterRecyclerView.getItemCount()-2);
                break;
        }
    }

    /**
     * Bitmaps are freed while previewView still exists and pending list animations are cancelled.
     * The same pop, remove and show sequence as the blur editor follows, and the filter list is
     * released after the commit.
     */
    private void closeEditor() {
        recycleBitmaps();
        FilterAnimations.cancelAll();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(FilterEditFragment.this);

        fragmentManager.popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.show(editActivity.getEditFragment());
        editActivity = null;
        transaction.commitAllowingStateLoss();
        if (filterRecyclerView != null) {
            filterRecyclerView.release();
        }
        System.gc();
    }

    private void recycleBitmaps() {
        // The ImageView drops its bitmap first so it never draws one that is about to be recycled.
        previewView.setImageDrawable(null);
        if (!savedFlag && previewBitmap != sourceBitmap && previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        // When the BitmapLoader path set previewBitmap and filteredBitmap to the same object, the
        // first check recycles it and isRecycled stops this one from recycling it again.
        if (!savedFlag && filteredBitmap != sourceBitmap && filteredBitmap != null && !filteredBitmap.isRecycled()) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Back before any save frees the result bitmaps once; savedFlag is still false here, so
        // both are released.
        if (keyCode == KeyEvent.KEYCODE_BACK&&!exitingFlag){
            exitingFlag = true;
            recycleBitmaps();
        }
        return super.handleKeyEvent(keyCode, keyEvent);
    }
}
