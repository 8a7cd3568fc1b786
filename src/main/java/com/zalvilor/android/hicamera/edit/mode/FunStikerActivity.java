/*
 * Lets the user put face-mask stickers on one photo. It takes a source bitmap, renders it in a
 * GLSurfaceView through BeautyEffect, and lists mask types in a tabbed pager whose data loads off
 * the UI thread. Choosing a downloaded material points the renderer at that mask's files. Saving
 * asks the renderer for a snapshot; message 1 on the handler then puts the processed bitmap in
 * EditImageActivity.sharedBitmap and finishes with result 302 and "ischanged". Download events
 * from the Wink manager are turned into MaterialEvents posted on NotificationCenter, after
 * completed mask or frame downloads are installed; the listeners are registered in onResume and
 * unregistered in onDestroy.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.BitmapLoader;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.PipeDelimiter;
import com.zalvilor.android.hicamera.camera.mask.MaterialActionListener;
import com.zalvilor.android.hicamera.camera.mask.MaskFiles;
import com.zalvilor.android.hicamera.camera.mask.data.MaterialDataCenter;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.zalvilor.android.hicamera.camera.mask.type.MaskTypePagerAdapter;
import com.zalvilor.android.hicamera.camera.mask.type.PagerSlidingTabIconStrip;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.NoPreloadViewPager;
import com.zalvilor.android.sense.display.BeautyEffect;
import com.zalvilor.android.sense.utils.Accelerometer;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.NotificationListener;
import com.wcc.wink.WinkManager;
import com.wcc.wink.request.DownloadEntity;
import com.wcc.wink.request.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunStikerActivity extends BaseActivity implements View.OnClickListener,MaterialActionListener {
    /**
     * Sent by the face callback when the renderer reports zero faces; the handler shows a toast
     * for it.
     */
    private static final int MSG_FACE_UNRECOGNIZED = 0x3e9;

    private GLSurfaceView glView;
    private BeautyEffect renderer;
    private NoPreloadViewPager viewPager;
    private RelativeLayout maskLayout;
    private PagerSlidingTabIconStrip indicator;
    private MaskTypePagerAdapter typeAdapter ;
    private MaterialActionListener maskListener;
    private ImageView unsaveButton;
    private ImageView saveButton;
    private LinearLayout previewLayout;
    private RelativeLayout indicatorLayout;
    private Bitmap bitmap = null;
    private  Accelerometer accelerometer = null;
    private Bitmap processedBitmap = null;
    /**
     * Tracks whether the mask panel is on screen. Preview taps toggle it, while tab taps and page
     * scrolls only bring the panel back.
     */
    boolean panelShown = true;
    /**
     * Shared with the pager adapter; it is filled in place by loadMaskTypes and refilled by
     * materialListener, so the adapter sees the same list.
     */
    private ArrayList<Type> types = new ArrayList<>();
    private Context context  = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

    }

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.fragment_fun_sticker);
    }


    @Override
    protected void initView() {
        super.initView();

        String path = getIntent().getStringExtra("bitmap_uri");
        String photoPath = getIntent().getStringExtra("mPhotoPath");
        String source = getIntent().getStringExtra("msource");

        // The static bitmap from EditImageActivity wins. Otherwise a "camera" source uses
        // ImageUtils.cameraBitmap, a non-empty photo path is decoded, and a "uri" source loads
        // from the URI or falls back to the camera bitmap when bitmap_uri is empty. Any other case
        // leaves bitmap null, and onResume then gives the renderer no source.
        if(EditImageActivity.sharedBitmap == null){
            if("camera".equals(source)){
                bitmap = ImageUtils.cameraBitmap;
            }else if(!TextUtils.isEmpty(photoPath)){
                bitmap = ImageUtils.decodeFile(context,photoPath);
            }else if("uri".equals(source)){
                if(!TextUtils.isEmpty(path)){
                    bitmap = BitmapLoader.loadBitmap(this, Uri.parse(path), HiApplication.memoryLevel);
                }else{
                    bitmap = ImageUtils.cameraBitmap;
                }
            }
        }else{
            bitmap =  EditImageActivity.sharedBitmap;
        }

        unsaveButton = (ImageView)findViewById(R.id.unsave_sticker);
        saveButton = (ImageView)findViewById(R.id.save_sticker);
        unsaveButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        previewLayout = (LinearLayout)findViewById(R.id.ll_preView);
        previewLayout.setOnClickListener(this);
        indicatorLayout = (RelativeLayout) findViewById(R.id.indicator_layout);

    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().register(MaterialEvent.class, materialListener);
        NotificationCenter.getInstance().register(WinkEvent.class, winkListener);
        // Views are looked up again on every resume, but the renderer is created only once and
        // then restarted.
        initViews();
        loadMaskTypes();
        glView = (GLSurfaceView) findViewById(R.id.surfaceView);
        // A new Accelerometer is made on each resume; onPause stops whichever one was started
        // last.
        accelerometer = new Accelerometer(context);
        if(renderer == null){
             renderer = new BeautyEffect(context,glView);
        }
        accelerometer.start();
        renderer.start();
        // A null or recycled bitmap is not passed on, since the renderer cannot draw from it.
        if(bitmap != null&&!bitmap.isRecycled()) {
            renderer.setSourceBitmap(bitmap);
        }
    }

    private void initViews(){
        maskLayout = (RelativeLayout) findViewById(R.id.mask_layout);
        indicator = (PagerSlidingTabIconStrip) findViewById(R.id.indicator);
        viewPager = (NoPreloadViewPager) findViewById(R.id.mask_animator_viewpager);

    }
    private void loadMaskTypes() {
        // The type list is read on an IO thread and the adapter is built on the UI thread; once
        // typeAdapter exists, later resumes skip the reload.
        if (typeAdapter == null) {
            runOnIoThread(new Runnable() {
                @Override
                public void run() {
                    final List<Type> data = MaterialDataCenter.getInstance().getTypeList(context, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty result still builds the adapter, just over the empty
                            // types list.
                            if (data != null && !data.isEmpty()) {
                                types.addAll(data);
                            }

                            typeAdapter = new MaskTypePagerAdapter(getSupportFragmentManager(), 0, types, null,1);
                            viewPager.setAdapter(typeAdapter);
                            indicator.setViewPager(viewPager);

                            indicator.setListener(new PagerSlidingTabIconStrip.TabClickListener() {
                                @Override
                                public void onTabClick() {
                                    if (!panelShown) {
                                        slideIn(maskLayout);
                                        panelShown = true;
                                    }
                                }
                            });
                            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // position indexes types, the same list the adapter shows, so
                                    // the logged tab name matches the selected page.
                                    HashMap<String,String> parameter = new HashMap<String,String>();
                                    parameter.put("st_funcam_tab_id",
                                            types.get(position).name);
                                    Analytics.getInstance().logEvent(FunStikerActivity.this, "st_edit_funcam_tab", parameter);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                    if (!panelShown) {
                                        slideIn(maskLayout);
                                        panelShown = true;
                                    }
                                }
                            });
                            // The pager opens on the second tab, at position 1.
                            indicator.setCurrentPosition(1);
                        }
                    });
                }
            });
        }
    }

    private void slideOut(View view) {
        // Moves the panel down by the pager's height over 300 ms; slideIn animates from the view's
        // own height back to 0.
        ObjectAnimator animator =  ObjectAnimator.ofFloat(view, "translationY", 0, viewPager.getHeight());
        animator.setDuration(300);
        animator.start();
    }

    private void slideIn(View view) {
        ObjectAnimator animator =  ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        animator.setDuration(300);
        animator.start();
    }
    @Override
    public void onPause() {
        super.onPause();
        // accelerometer and renderer are created in onResume, which always runs before onPause.
        accelerometer.stop();
        renderer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WinkManager.getInstance().release();
        if (materialListener != null) {
            NotificationCenter.getInstance().unregister(MaterialEvent.class, materialListener);
        }
        if (winkListener != null) {
            NotificationCenter.getInstance().unregister(WinkEvent.class, winkListener);
        }

        MaterialDataCenter.getInstance().destroy();
        renderer.release();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_preView:
                if (panelShown) {
                    slideOut(maskLayout);
                    panelShown = false;
                } else {
                    slideIn(maskLayout);
                    panelShown = true;
                }
                break;
            case R.id.unsave_sticker:
                try{
                    finishActivity();
                }catch(Exception e){
                    if(LogUtils.isDebug()){
                        LogUtils.logException(e);
                    }
                }
                break;
            case R.id.save_sticker:
                // The renderer gets the handler before the snapshot is requested; handler message
                // 1 then reads the processed bitmap and applies it.
                renderer.setResultHandler(handler);
                renderer.setSnapshotPending(true);
                reportSticker();
                break;
        }
    }
    private void  reportSticker(){
        HashMap<String,String> parameter = new HashMap<String,String>();
        // Holds the id and type of the last material set up by onMaterialDownload, or "" when none
        // was.
        parameter.put("funcam_id", funcamId);
        parameter.put("funcam_type",
                funcamType);
        Analytics.getInstance().logEvent(FunStikerActivity.this, "st_photo_edit_fun_type", parameter);
    }

    private void applyResult(){
        // Falls back to the unprocessed source when no snapshot was captured, so the editor still
        // gets a bitmap back if one was loaded.
        if(processedBitmap != null){
             EditImageActivity.sharedBitmap = processedBitmap;
        }else{
             EditImageActivity.sharedBitmap = bitmap;
        }

        Intent data = new Intent();
        data.putExtra("ischanged", true);
        // Result 302 with "ischanged" true makes EditImageActivity adopt sharedBitmap in
        // onActivityResult.
        setResult(302, data);
        bitmap = null;
        finishActivity();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    // A null snapshot keeps any earlier processedBitmap, or lets applyResult fall
                    // back to the source bitmap.
                    Bitmap tempBitmap = renderer.getProcessedBitmap();
                    if(tempBitmap != null ){
                        processedBitmap = tempBitmap;
                    }

                    applyResult();
                    break;
                case MSG_FACE_UNRECOGNIZED:
                    Toast.makeText(context, getResources().getString(R.string.camera_face_unrecognize), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    String  funcamId = "";
    String  funcamType = "";

    @Override
    public void onMaterialDownload(Material material) {
        funcamId  = String.valueOf(material.id);
        funcamType = String.valueOf(material.typeId);
        renderer.setMaskEnabled(true);
        String newPath = null;
        if (material != null) {
            // The mask lives under filesDirPath/mask_new/<id>. For zipLevel 2, the directory is
            // unzipped if it exists, and the path then points at mFileName inside it; for id 12
            // that is ".../mask_new/12/" followed by mFileName.
            newPath = HiApplication.filesDirPath + "/mask_new/" + material.id;
            if (material.zipLevel == 2) {
                File dir = new File(newPath);
                if (dir.exists()) {
                    MaskFiles.unzipMask(context, dir, String.valueOf(material.id));
                }
                newPath = HiApplication.filesDirPath + "/mask_new/" + material.id + "/" + material.mFileName;
            }
            if (renderer != null) {
                // A face count of 0 is forwarded as MSG_FACE_UNRECOGNIZED through the handler, so
                // the toast is shown on the UI thread.
                renderer.setFaceCallback(new BeautyEffect.FaceCallback() {
                    @Override
                    public void onFaceDetected(int i) {
                        if (i == 0) {
                            handler.sendEmptyMessage(MSG_FACE_UNRECOGNIZED);
                        }
                    }
                });
            }
           renderer.setMaskPath(newPath);
          }
    }
    @Override
    public void onMaterialDelete(Material material) {
        // Clearing both the flag and the path stops the renderer from drawing the deleted mask.
        if (renderer != null) {
            renderer.setMaskEnabled(false);
            renderer.setMaskPath(null);
        }
    }



    private NotificationListener<MaterialEvent> materialListener = new NotificationListener<MaterialEvent>() {
        @Override
        public void onEvent(MaterialEvent materialEvent) {
            handleMaterialEvent(materialEvent);
        }

        public void handleMaterialEvent(MaterialEvent event) {
            if (event == null) {
                return;
            }
            // Only action 5 with category 0 is handled. It reloads the type list, replaces types
            // in place and refreshes the adapter and tab strip, so typeAdapter must already exist.
            switch (event.action) {
                case 5:
                    switch (event.category) {
                        case 0:
                            final List<Type> data = MaterialDataCenter.getInstance().getTypeList(FunStikerActivity.this, 0);
                            if (data != null && !data.isEmpty()) {
                                types.clear();
                                types.addAll(data);
                                typeAdapter.notifyDataSetChanged();
                                indicator.populateTabs();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    private NotificationListener<WinkEvent> winkListener = new NotificationListener<WinkEvent>() {
        @Override
        public void onEvent(WinkEvent winkEvent) {
            handleWinkEvent(winkEvent);
        }

        public void handleWinkEvent(WinkEvent event) {
            if (event == null) {
                return;
            }
            // Only event 1 is handled; it is passed to onDownloadChanged.
            switch (event.event) {
                case 1:
                    onDownloadChanged(event);
                    break;

            }
        }
    };



    /**
     * Wraps a fresh status-changed WinkEvent for the entity in a MaterialEvent with action 3 and
     * the given category.
     */
    private MaterialEvent buildStatusEvent(int category, DownloadEntity entity) {
        MaterialEvent event = new MaterialEvent();
        event.category = category;
        event.action = 3;
        event.winkEvent = WinkEvent.statusChanged(entity, null);
        return event;
    }
    private void onDownloadChanged(final WinkEvent winkEvent) {
        // Final copy of the category so the IO-thread runnable can read it.
        final int capturedCategory;
        final DownloadEntity entity = winkEvent.entity;
        if (entity != null) {
            final int state = entity.getState();
            final String tag = entity.getTag();
            // The download tag is split into parts. parts[0] selects the category, and parts[2]
            // names the mask or frame to install; an empty tag or a failed split ends the
            // handling.
            final String[] parts = PipeDelimiter.split(tag);
            if (TextUtils.isEmpty(tag) || parts == null) {
                return;
            }
            int category = -1;
            // A numeric first part is parsed directly, "chartlet" gives 0 and "frame" gives 1, and
            // anything else stays -1.
            if (TextUtils.isDigitsOnly(parts[0])) {
                capturedCategory = category = Integer.parseInt(parts[0]);
            } else if (parts[0].equals("chartlet")) {
                capturedCategory = category = 0;
            } else if (parts[0].equals("frame")) {
                capturedCategory = category = 1;
            } else {
                capturedCategory = category;
            }
            // On completion, category 0 saves the mask on an IO thread and category 1 installs the
            // frame on the calling thread. If either fails, the entity is marked stopped before
            // the status event is posted, so listeners see the failure. States other than
            // completed are only posted.
            if (state == DownloadState.completed.getValue()) {
                if (category == 0) {
                    final File file = new File(entity.getFilePath());
                    runOnIoThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!MaskFiles.saveMask(file, parts[2])) {
                                winkEvent.entity.setState(DownloadState.stopped.getValue());
                            }
                            NotificationCenter.getInstance().post(buildStatusEvent(capturedCategory, winkEvent.entity));
                            // The finished task is removed from the download manager only after
                            // its status has been posted.
                            WinkManager.getInstance().removeTask(entity.getId(), true);
                        }
                    });
                } else if (category == 1) {
                    if (!MaskFiles.installFrame(entity.getFilePath(), parts[2])) {
                        winkEvent.entity.setState(DownloadState.stopped.getValue());
                    }
                    NotificationCenter.getInstance().post(buildStatusEvent(capturedCategory, winkEvent.entity));
                    WinkManager.getInstance().removeTask(entity.getId(), true);
                } else {
                    NotificationCenter.getInstance().post(buildStatusEvent(capturedCategory, winkEvent.entity));
                }
            } else {
                NotificationCenter.getInstance().post(buildStatusEvent(capturedCategory, winkEvent.entity));
            }
        }
    }

    /**
     * Pending handler messages are dropped so that a late snapshot result or toast is not handled
     * after the activity finishes.
     */
    private void finishActivity(){
        if(maskListener != null){
            maskListener = null;
        }

        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        finish();
    }

}
