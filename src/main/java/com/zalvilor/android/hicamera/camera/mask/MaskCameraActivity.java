/*
 * Builds the camera screen around one BeautyFilter renderer on a GLSurfaceView. initView reads the
 * intent and finds the views, and initData loads the two type lists and registers bus listeners.
 * onResume and onPause start and stop the renderer. showPanel keeps the four bottom panels
 * mutually exclusive, and the shooting and recording flags keep photo, countdown and video from
 * overlapping. A capture returns through the handler and gets the frame drawn on. It then reaches
 * the preview screen through a static field. Download events install material files, then relay
 * their state to the material tabs.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.FilterPipeline;
import com.zalvilor.android.cameralib.TipHelper;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraSettings;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.audio.MusicHandler;
import com.zalvilor.android.hicamera.camera.PipeDelimiter;
import com.zalvilor.android.hicamera.camera.mask.data.MaterialDataCenter;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.MateriaMusic;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type.ChartletRedDotResponseBean;
import com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type.ChartletTypeMgr;
import com.zalvilor.android.hicamera.camera.mask.download.AutoDownloadManager;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.zalvilor.android.hicamera.camera.mask.type.MaskTypePagerAdapter;
import com.zalvilor.android.hicamera.camera.mask.type.PagerSlidingTabIconStrip;
import com.zalvilor.android.hicamera.dialog.RateDialogHelper;
import com.zalvilor.android.hicamera.share.MaterialShareDialog;
import com.zalvilor.android.hicamera.video.VideoPreviewActivity;
import com.zalvilor.android.hicamera.video.render.VideoRecorder;
import com.zalvilor.android.hicamera.video.render.VideoSavedListener;
import com.zalvilor.android.hicamera.video.view.VideoControlLayout;
import com.zalvilor.android.hicamera.view.BeautyLayout;
import com.zalvilor.android.hicamera.view.CameraAdjustBar;
import com.zalvilor.android.hicamera.view.CameraTopMenuBar;
import com.zalvilor.android.hicamera.view.FilterLayout;
import com.zalvilor.android.hicamera.view.NoPreloadViewPager;
import com.zalvilor.android.sense.display.BeautyFilter;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.NotificationListener;
import com.wcc.wink.WinkManager;
import com.wcc.wink.request.DownloadEntity;
import com.wcc.wink.request.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's home screen: camera preview through the sense renderer with face masks, frames,
 * beauty levels and filters; takes photos (MaskPreviewActivity) and videos
 * (VideoPreviewActivity). Extras: intent_type 0 + Parcelable material, 1 + frame_material, 2
 * none; a deep link c_page, c_list (category), c_type (type tab), c_id (material).
 */
public class MaskCameraActivity extends BaseActivity implements MaterialActionListener,
        CameraTopMenuBar.TopMenuListener, CameraAdjustBar.AdjustListener, View.OnClickListener {

    /**
     * The request code given to requestPermissions; a grant comes back through
     * onPermissionSuccess.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * The message id that handleMessage treats as a finished capture; on it, the bitmap is read
     * from the renderer.
     */
    private static final int MSG_CAPTURED = 1;
    /**
     * Preview width divided by height, indexed by ratioIndex. PREVIEW_RATIOS gives the text form
     * of each entry for ImageUtils and CameraSettings, so both arrays must keep the same order.
     */
    private static final float[] RATIOS = {0.75f, 1.0f, 0.5625f};
    private static final String[] PREVIEW_RATIOS = {"4/3", "1/1", "9/16"};

    protected CameraTopMenuBar titleBar;
    protected View galleryButton;
    protected CameraAdjustBar settingView;

    private GLSurfaceView surfaceView;
    private BeautyFilter renderer;
    private BeautyLayout beautyLayout;
    private FilterLayout filterLayout;
    private View[] panels;
    private View actionBar;
    private ImageView frameView;
    private TextView filterNameView;
    private TextView musicNameView;
    private TextView countdownView;
    private VideoControlLayout videoControl;
    /**
     * Index 0 is masks and 1 is frames, matching material.category and the order of types.
     */
    private MaskTypePagerAdapter[] typeAdapters = new MaskTypePagerAdapter[2];
    private PagerSlidingTabIconStrip[] indicators = new PagerSlidingTabIconStrip[2];
    /**
     * One list per category. materialListener refills these lists in place, so the list objects
     * handed to the adapters stay the same.
     */
    private List<List<Type>> types = new ArrayList<>();

    private MusicHandler musicHandler;
    /**
     * The material to preselect from a parcel or a deep link; pushCategory and pushType say which
     * panel and tab to open.
     */
    private Material pushMaterial;
    /**
     * The frame shown over the preview. loadFrame crops it again on a ratio change and on capture.
     */
    private Material frameMaterial;
    private int pushCategory;
    /**
     * Starts at -2 and is replaced whenever readIntent sets pushMaterial.
     */
    private int pushType = -2;
    private int ratioIndex;
    /**
     * The self-timer delay in milliseconds, taken from the adjust bar; 0 shoots at once.
     */
    private int interval;
    /**
     * When on, a tap on the preview takes a photo instead of closing the panels.
     */
    private boolean touchShot;
    /**
     * shooting covers a photo, its countdown and a recording, while recording covers video only.
     * takePicture and toggleRecording check these flags so a photo and a video never run together.
     */
    private boolean shooting;
    private boolean recording;
    /**
     * The time of the last Back press that only showed the exit toast. It starts at 0, so the
     * first press always shows the toast.
     */
    private long lastBackTime;

    /**
     * Created with the activity on the UI thread, so capture results and countdown ticks both run
     * there. onDestroy clears its queue.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CAPTURED) {
                onPictureTaken(renderer.getResultBitmap());
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, MaskCameraActivity.class);
        // Type 2 means no material is handed in.
        intent.putExtra("intent_type", 2);
        context.startActivity(intent);
    }

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_mask_camera);
    }

    @Override
    protected void initView() {
        super.initView();
        // Fills pushMaterial, frameMaterial, pushCategory and pushType, which setupMaterialTabs
        // and initData read later.
        readIntent(getIntent());
        surfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        renderer = new BeautyFilter(this, surfaceView);
        frameView = (ImageView) findViewById(R.id.iv_frame);
        filterNameView = (TextView) findViewById(R.id.tv_filterName);
        musicNameView = (TextView) findViewById(R.id.tv_music_name);
        countdownView = (TextView) findViewById(R.id.tv_countdown);
        actionBar = findViewById(R.id.action_bar);
        beautyLayout = (BeautyLayout) findViewById(R.id.layout_beauty);
        filterLayout = (FilterLayout) findViewById(R.id.layout_filter);
        videoControl = (VideoControlLayout) findViewById(R.id.video_control);
        // Order matters: indices 0 and 1 are the mask and frame panels, matching
        // material.category, so panels[pushCategory] opens the right one.
        panels = new View[]{findViewById(R.id.lyt_mask_panel), findViewById(R.id.lyt_frame_panel),
                beautyLayout, filterLayout};

        initTitleBar();
        initBottomBar();
        initSettingView();

        BeautyLayout.applyFilterValues(renderer);
        beautyLayout.bindFilter(renderer, 0);
        filterLayout.setup(new FilterPipeline(this),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageUtils.dp2px(this, 112)),
                filterNameView, new TipHelper(), 0, renderer);
        surfaceView.setOnClickListener(this);
        videoControl.setVideoCompletedListener(videoSavedListener);
        // applyRatio runs last because it needs titleBar, videoControl and frameView to be already
        // found.
        applyRatio();
    }

    @Override
    protected void initData() {
        super.initData();
        // Adding masks before frames makes types.get(0) masks and types.get(1) frames;
        // setupMaterialTabs and materialListener index by category.
        types.add(MaterialDataCenter.getInstance().getTypeList(this, 0));
        types.add(MaterialDataCenter.getInstance().getTypeList(this, 1));
        setupMaterialTabs(0, R.id.mask_indicator, R.id.mask_viewpager);
        setupMaterialTabs(1, R.id.frame_indicator, R.id.frame_viewpager);
        // Registered here and unregistered in onDestroy, so the listeners cover the activity's
        // whole life.
        NotificationCenter.getInstance().register(MaterialEvent.class, materialListener);
        NotificationCenter.getInstance().register(WinkEvent.class, winkListener);

        // A material handed in opens its panel and tab and is applied at once only if already
        // downloaded. Otherwise it is only passed to the adapter as the preselection.
        if (pushMaterial != null) {
            showPanel(panels[pushCategory]);
            selectType(pushCategory, pushType);
            if (pushMaterial.status == DownloadStatus.DOWNLOADED) {
                onMaterialDownload(pushMaterial);
            }
        }
        if (frameMaterial != null) {
            // A frame handed in always opens the frame panel, index 1.
            showPanel(panels[1]);
            if (frameMaterial.status == DownloadStatus.DOWNLOADED) {
                onMaterialDownload(frameMaterial);
            }
        }
        showExtraFeatures();
    }

    /**
     * intent_type picks the material handed in; a deep link names category, type tab and id.
     */
    private void readIntent(Intent intent) {
        // Defaults to 2, the no-material case, when the extra is missing.
        int intentType = intent.getIntExtra("intent_type", 2);
        if (intentType == 0) {
            pushMaterial = intent.getParcelableExtra("material");
        } else if (intentType == 1) {
            frameMaterial = intent.getParcelableExtra("frame_material");
        }
        if (pushMaterial != null) {
            // Prefers the stored copy, which carries the saved download status, and falls back to
            // the parcel when nothing is stored.
            Material stored = MaterialDao.queryMaterial(this, pushMaterial);
            pushMaterial = stored != null ? stored : pushMaterial;
            pushCategory = 0;
            pushType = pushMaterial.typeId;
        }
        int cId = parseInt(intent.getStringExtra("c_id"));
        // A deep link overrides any parcel, and needs a non-empty c_page and a positive c_id.
        // Example: c_list "1", c_type "7", c_id "42" select the frame category, tab 7 and a new
        // material 42. A c_list other than "1", or a missing one, means masks.
        if (!TextUtils.isEmpty(intent.getStringExtra("c_page")) && cId > 0) {
            pushCategory = parseInt(intent.getStringExtra("c_list")) == 1 ? 1 : 0;
            pushType = parseInt(intent.getStringExtra("c_type"));
            pushMaterial = new Material(pushCategory, pushType, cId, 0);
            // Forced to INIT, so initData only opens the tab and never tries to apply files that
            // are not there yet.
            pushMaterial.status = DownloadStatus.INIT;
        }
    }

    /**
     * Null or non-numeric text gives 0, since Integer.parseInt throws NumberFormatException for
     * both. A missing c_id therefore fails the positive check.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setupMaterialTabs(int category, int indicatorId, int pagerId) {
        NoPreloadViewPager viewPager = (NoPreloadViewPager) findViewById(pagerId);
        // Only the adapter of the pushed material's category gets it as the preselection; the
        // other adapter gets null.
        typeAdapters[category] = new MaskTypePagerAdapter(getSupportFragmentManager(), category,
                types.get(category), category == pushCategory ? pushMaterial : null, this);
        viewPager.setAdapter(typeAdapters[category]);
        indicators[category] = (PagerSlidingTabIconStrip) findViewById(indicatorId);
        indicators[category].setViewPager(viewPager);
        // Tab 1 is the default; selectType may move it afterwards.
        indicators[category].setCurrentPosition(1);
    }

    /**
     * Opens the tab of this type id, if the category has one.
     */
    private void selectType(int category, int typeId) {
        // A linear match on Type.id; when no tab has the id, the default tab stays selected.
        List<Type> list = types.get(category);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == typeId) {
                indicators[category].setCurrentPosition(i);
                return;
            }
        }
    }

    /**
     * Red dots on the chartlet tabs and auto-download of materials (not on the web camera).
     */
    protected void showExtraFeatures() {
        // The red-dot lookup runs through runOnIoThread. The adapter and tab updates are posted
        // back with runOnUiThread, because views may only be changed on the UI thread.
        runOnIoThread(new Runnable() {
            @Override
            public void run() {
                final ChartletRedDotResponseBean redDots = ChartletTypeMgr.getTypeRedDots(
                        MaterialDataCenter.getChartletRedDot(MaskCameraActivity.this));
                // A null answer leaves the tabs as they are.
                if (redDots != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            typeAdapters[0].setDisplayBeans(redDots.data);
                            indicators[0].populateTabs();
                        }
                    });
                }
            }
        });
        // Auto-download counts as on when the preference was never set.
        if (PrefsUtils.getBoolean2(this, "switch_auto_download", true)) {
            AutoDownloadManager.getInstance().scheduleWifiDownload();
        }
    }

    protected void initTitleBar() {
        titleBar = (CameraTopMenuBar) findViewById(R.id.lyt_menu_top);
        titleBar.setClickListener(this);
        titleBar.setBack(false);
    }

    protected void initBottomBar() {
        galleryButton = findViewById(R.id.ll_gallery);
        galleryButton.setOnClickListener(this);
        findViewById(R.id.iv_take_picture).setOnClickListener(this);
        findViewById(R.id.iv_video).setOnClickListener(this);
        findViewById(R.id.iv_mask).setOnClickListener(this);
        findViewById(R.id.iv_frame_menu).setOnClickListener(this);
        findViewById(R.id.iv_beauty).setOnClickListener(this);
        findViewById(R.id.iv_filter).setOnClickListener(this);
    }

    protected void initSettingView() {
        settingView = (CameraAdjustBar) findViewById(R.id.layout_menu);
        settingView.setListener(this);
        settingView.setFlashVisible(false);
    }

    /**
     * Shows the gallery button again after a shot or a return to the camera.
     */
    public void refreshBottomBar() {
        galleryButton.setVisibility(View.VISIBLE);
        galleryButton.setEnabled(true);
    }

    /**
     * While a timed shot or a recording runs, the adjust bar takes no clicks.
     */
    protected void onShotStateChanged(boolean shot) {
        shooting = shot;
        settingView.setViewEnabled(!shot);
    }

    protected void onCameraResumed(boolean resume) {
        // The renderer follows the activity lifecycle: it resumes here once the camera may run and
        // pauses in onPause.
        if (resume) {
            renderer.onResume();
            refreshBottomBar();
        } else {
            renderer.onPause();
        }
    }

    protected void setControlsVisibility(int visibility) {
        titleBar.setVisibility(visibility);
        actionBar.setVisibility(visibility);
    }

    /**
     * Back with nothing open: a second press within 1.5 s leaves the app.
     */
    protected void exitCamera() {
        long now = System.currentTimeMillis();
        if (now - lastBackTime < 1500) {
            finish();
        } else {
            lastBackTime = now;
            Toast.makeText(this, R.string.main_hint_exit, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When requestPermissions returns false, the camera resumes here. Otherwise
        // onPermissionSuccess resumes it after the grant.
        if (!requestPermissions(REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})) {
            onCameraResumed(true);
        }
    }

    @Override
    protected void onPermissionSuccess(int requestCode) {
        onCameraResumed(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running recording is stopped first, while the renderer is still resumed.
        if (recording) {
            toggleRecording();
        }
        onCameraResumed(false);
        if (musicHandler != null) {
            musicHandler.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Music resumes on restart only if onPause had paused it.
        if (musicHandler != null && musicHandler.isPaused()) {
            musicHandler.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and capture messages, so none of them runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        NotificationCenter.getInstance().unregister(MaterialEvent.class, materialListener);
        NotificationCenter.getInstance().unregister(WinkEvent.class, winkListener);
        stopMusic();
        renderer.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during recording. Otherwise it closes the first visible panel, then the
        // adjust bar, and only after that counts toward leaving.
        if (recording) {
            return;
        }
        for (View panel : panels) {
            if (panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.GONE);
                return;
            }
        }
        if (settingView.getVisibility() == View.VISIBLE) {
            settingView.setVisibility(View.GONE);
            return;
        }
        exitCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_take_picture:
                takePicture();
                break;
            case R.id.surfaceView:
                if (touchShot) {
                    takePicture();
                } else {
                    showPanel(null);
                }
                break;
            case R.id.iv_video:
                toggleRecording();
                break;
            case R.id.iv_mask:
                showPanel(panels[0]);
                break;
            case R.id.iv_frame_menu:
                showPanel(panels[1]);
                break;
            case R.id.iv_beauty:
                // Counted for the rating dialog on every press, even when the press closes the
                // panel.
                RateDialogHelper.setBeautyClicks(RateDialogHelper.getBeautyClicks() + 1);
                showPanel(beautyLayout);
                break;
            case R.id.iv_filter:
                showPanel(filterLayout);
                break;
            case R.id.ll_gallery:
                // Started by class name text, so renaming GalleryActivity is not caught at compile
                // time.
                startActivity(new Intent().setClassName(this, "com.zalvilor.android.hicamera.gallery.GalleryActivity"));
                break;
            default:
                break;
        }
    }

    /**
     * Shows this panel alone, or hides it when it is already shown; null hides all.
     */
    private void showPanel(View panel) {
        for (View view : panels) {
            // Example: with beauty open, tapping beauty again finds it VISIBLE and hides it.
            // Tapping filter then shows only filter.
            view.setVisibility(view == panel && view.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    // ---- photo and video

    private void takePicture() {
        // A second tap during a countdown or a recording is ignored.
        if (shooting || recording) {
            return;
        }
        onShotStateChanged(true);
        Analytics.getInstance().logEvent(this, "st_funcam_take_photo");
        RateDialogHelper.setTakePhotoClicks(RateDialogHelper.getTakePhotoClicks() + 1);
        if (interval > 0) {
            countdownView.setVisibility(View.VISIBLE);
            // interval / 1000 truncates: 3000 ms shows 3, 2 and 1 a second apart and captures at
            // 0, while 2500 ms starts at 2.
            countdown(interval / 1000);
        } else {
            capture();
        }
    }

    private void countdown(final int seconds) {
        // Each tick reposts itself on the handler one second later until the count reaches 0.
        if (seconds == 0) {
            countdownView.setVisibility(View.GONE);
            capture();
            return;
        }
        countdownView.setText(String.valueOf(seconds));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown(seconds - 1);
            }
        }, 1000);
    }

    private void capture() {
        // The handler is handed over on every capture, so the result comes back to this activity's
        // UI-thread handler.
        renderer.setHandler(handler);
        renderer.requestCapture(true);
    }

    /**
     * The frame in use is drawn over the bottom of the photo before it is shown.
     */
    private void onPictureTaken(Bitmap bitmap) {
        // Shooting ends first, so a failed capture frees the controls too.
        onShotStateChanged(false);
        if (bitmap == null) {
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The frame is cropped again for the current ratio instead of being read back from
        // frameView.
        Bitmap frame = frameView.getVisibility() == View.VISIBLE ? loadFrame(frameMaterial) : null;
        if (frame != null) {
            // Canvas needs a mutable bitmap, so an immutable capture is copied as ARGB_8888.
            Bitmap photo = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // The frame is scaled to the photo width, keeping its aspect. A 720×200 frame on a
            // 1080-wide photo becomes 1080×300 and covers the bottom 300 rows. Multiplying before
            // dividing keeps the integer result exact.
            int height = frame.getHeight() * photo.getWidth() / frame.getWidth();
            new Canvas(photo).drawBitmap(frame, null,
                    new Rect(0, photo.getHeight() - height, photo.getWidth(), photo.getHeight()), null);
            bitmap = photo;
        }
        // The bitmap reaches MaskPreviewActivity through this static field, not through the
        // intent.
        ImageUtils.previewBitmap = bitmap;
        startActivity(new Intent(this, MaskPreviewActivity.class));
    }

    private void toggleRecording() {
        if (!recording) {
            // Recording will not start during a photo or a countdown.
            if (shooting) {
                return;
            }
            recording = true;
            // Also marks the shot as busy, so the adjust bar stays disabled while recording.
            onShotStateChanged(true);
            setControlsVisibility(View.INVISIBLE);
            showPanel(null);
            videoControl.setVisibility(View.VISIBLE);
            videoControl.updateColors();
            videoControl.startRecording(renderer);
        } else {
            // Only the flag is cleared here. The controls, the panels and the shooting flag are
            // restored in onVideoSaved.
            recording = false;
            videoControl.stopRecording();
        }
    }

    /**
     * Runs when videoControl reports a saved file. It resets the recording state and opens
     * VideoPreviewActivity with the video path and a thumbnail path built from
     * VideoRecorder.videoName.
     */
    private final VideoSavedListener videoSavedListener = new VideoSavedListener() {
        @Override
        public void onVideoSaved(String path) {
            recording = false;
            onShotStateChanged(false);
            videoControl.setVisibility(View.GONE);
            setControlsVisibility(View.VISIBLE);
            Intent intent = new Intent(MaskCameraActivity.this, VideoPreviewActivity.class);
            intent.putExtra("video_path", path);
            intent.putExtra("video_thudmail", ImageUtils.getStoragePath(MaskCameraActivity.this)
                    + "alice_video/" + VideoRecorder.videoName + ".jpg");
            startActivity(intent);
        }
    };

    // ---- ratio and adjust bar

    private void applyRatio() {
        float ratio = RATIOS[ratioIndex];
        // Index 2 (0.5625) switches the top bar to MODE_HOLO; the other ratios use MODE_NORMAL.
        titleBar.applyMode(ratioIndex == 2 ? CameraTopMenuBar.MODE_HOLO : CameraTopMenuBar.MODE_NORMAL, ratio);
        ImageUtils.previewRatio = PREVIEW_RATIOS[ratioIndex];
        CameraSettings.aspectRatio = PREVIEW_RATIOS[ratioIndex];
        int width = ImageUtils.getScreenSize(this).x;
        View preview = findViewById(R.id.rl_preView);
        // Preview height is screen width divided by ratio: 1080 px wide gives 1440 at 0.75, 1080
        // at 1.0 and 1920 at 0.5625.
        preview.getLayoutParams().height = (int) (width / ratio);
        preview.requestLayout();
        videoControl.updateColors();
        // A frame on screen is cropped again so it fits the new preview height.
        if (frameView.getVisibility() == View.VISIBLE) {
            frameView.setImageBitmap(loadFrame(frameMaterial));
        }
    }

    @Override
    public void onHomeClick() {
        exitCamera();
    }

    /**
     * Cycles the preview through 3:4, 1:1 and 9:16.
     */
    @Override
    public void onCameraMenuClick() {
        // The index goes 0, 1, 2, then back to 0.
        ratioIndex = (ratioIndex + 1) % RATIOS.length;
        applyRatio();
    }

    @Override
    public void onAdjustClick() {
        settingView.setVisibility(settingView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSwitchCameraClick() {
        renderer.switchCamera();
    }

    @Override
    public void onFlashModeChanged(int flashMode) {
    }

    @Override
    public void onIntervalChanged(HashMap<String, String> param) {
        // Read from settingView in milliseconds, as takePicture and countdown expect.
        interval = settingView.getContinuousInterval();
    }

    @Override
    public void onExposureChanged(boolean on) {
    }

    @Override
    public void onVignetteChanged(boolean on) {
    }

    @Override
    public void onTouchChanged(boolean on) {
        touchShot = on;
    }

    // ---- materials

    /**
     * Applies a downloaded material: a mask (category 0) goes to the renderer with its music, a
     * frame (1) over the preview. A material locked by shareType asks to be shared first.
     */
    @Override
    public void onMaterialDownload(Material material) {
        // Frames return before the share check, so a frame is applied even when its shareType is
        // set.
        if (material.category == 1) {
            frameMaterial = material;
            frameView.setImageBitmap(loadFrame(material));
            frameView.setVisibility(View.VISIBLE);
            return;
        }
        // Returns without changing the current mask or its music.
        if (material.shareType > 0) {
            new MaterialShareDialog(this, material).show();
            return;
        }
        String path = HiApplication.filesDirPath + "/mask_new/" + material.id;
        // At zipLevel 2 the path first names the zip file, which is unpacked only while it is
        // still a plain file. An unpacked folder fails isFile, so it is not unzipped again. For id
        // 42 the mask path becomes mask_new/42/ plus mFileName.
        if (material.zipLevel == 2) {
            File zip = new File(path);
            if (zip.isFile()) {
                MaskFiles.unzipMask(this, zip, String.valueOf(material.id));
            }
            path = path + "/" + material.mFileName;
        }
        renderer.setMaskEnabled(true);
        renderer.setMaskPath(path);
        RateDialogHelper.setStickClicks(RateDialogHelper.getStickClicks() + 1);
        // The previous mask's music stops even when the new mask has none.
        stopMusic();
        if (material.musicTag == MateriaMusic.MUSIC_TAG && material.bgMusics != null) {
            musicHandler = new MusicHandler(this, String.valueOf(material.id));
            musicHandler.setMusicList(material.bgMusics);
            musicHandler.setNameListener(musicNameListener);
            // The music handler is also the renderer's face-action listener, so face actions reach
            // the music.
            renderer.setFaceActionListener(musicHandler);
            musicHandler.playMusic();
        }
    }

    @Override
    public void onMaterialDelete(Material material) {
        if (material.category == 1) {
            frameView.setVisibility(View.GONE);
            frameView.setImageBitmap(null);
            return;
        }
        // Deleting a mask clears the renderer's mask and music, while deleting a frame only hides
        // the overlay.
        renderer.setMaskEnabled(false);
        renderer.setMaskPath(null);
        stopMusic();
    }

    /**
     * The frame strip for the current ratio (its height over the width of the preview).
     */
    private Bitmap loadFrame(Material material) {
        // The target height over width is 1 / ratio: about 1.333 at 0.75, 1.0 at 1.0 and about
        // 1.778 at 0.5625.
        return MaskFiles.cropFrame(HiApplication.filesDirPath + "/frame", String.valueOf(material.id),
                1 / RATIOS[ratioIndex]);
    }

    private void stopMusic() {
        if (musicHandler != null) {
            musicHandler.stop();
            // The face listener is detached before the reference is dropped, so the renderer keeps
            // no stopped handler.
            renderer.setFaceActionListener(null);
            musicHandler = null;
        }
    }

    private final MusicHandler.MusicNameListener musicNameListener = new MusicHandler.MusicNameListener() {
        @Override
        public void onMusicName(String musicName) {
            musicNameView.setText(musicName);
            // A null or empty name hides the label.
            musicNameView.setVisibility(TextUtils.isEmpty(musicName) ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Action 5: a category's types came from the server, so its tabs are rebuilt.
     */
    private final NotificationListener<MaterialEvent> materialListener = new NotificationListener<MaterialEvent>() {
        @Override
        public void onEvent(MaterialEvent event) {
            // Only action 5 is handled; an empty or null type list keeps the current tabs.
            if (event != null && event.action == 5) {
                List<Type> data = MaterialDataCenter.getInstance().getTypeList(MaskCameraActivity.this, event.category);
                if (data != null && !data.isEmpty()) {
                    List<Type> list = types.get(event.category);
                    // Cleared and refilled in place, so the adapter keeps the same list object.
                    list.clear();
                    list.addAll(data);
                    typeAdapters[event.category].notifyDataSetChanged();
                    indicators[event.category].populateTabs();
                }
            }
        }
    };

    /**
     * A finished download is installed (mask zip or frame image) before its state goes on to the
     * material tabs as action 3.
     */
    private final NotificationListener<WinkEvent> winkListener = new NotificationListener<WinkEvent>() {
        @Override
        public void onEvent(WinkEvent event) {
            // The tabs read the entity's live state, so an event whose state has changed since is
            // dropped: the later state comes with its own event.
            if (event == null || event.event != WinkEvent.EVENT_STATUS_CHANGE || event.entity == null
                    || event.state.getValue() != event.entity.getState()) {
                return;
            }
            final DownloadEntity entity = event.entity;
            // parts[0] is the category and parts[2] the material id used to install the files.
            final String[] parts = PipeDelimiter.split(entity.getTag());
            if (parts == null || !TextUtils.isDigitsOnly(parts[0])) {
                return;
            }
            final int category = Integer.parseInt(parts[0]);
            if (event.state == DownloadState.completed) {
                // Category 0 saves the mask archive, and any other category installs a frame
                // image.
                boolean installed = category == 0
                        ? MaskFiles.saveMask(new File(entity.getFilePath()), parts[2])
                        : MaskFiles.installFrame(entity.getFilePath(), parts[2]);
                // A failed install marks the entity as stopped, so the state relayed below is no
                // longer completed.
                if (!installed) {
                    entity.setState(DownloadState.stopped.getValue());
                }
                // The finished task is removed from Wink whether or not the install succeeded.
                WinkManager.getInstance().removeTask(entity.getId(), true);
            }
            // Every accepted status change, not just completion, goes to the tabs as action 3
            // together with the entity.
            NotificationCenter.getInstance().post(new MaterialEvent(3, category, 0, WinkEvent.statusChanged(entity, null)));
        }
    };
}
