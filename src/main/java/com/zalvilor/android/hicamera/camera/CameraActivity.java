/*
 * Runs a portrait camera screen with beauty levels, filters, collage templates, stickers, a
 * self-timer, flash, exposure and zoom. A capture goes through startCapture, an optional flash
 * delay and countdown, then handler message 3, whose takePhotoNow registers a callback that lays
 * the sticker layer over the frame and posts message 0. Message 0 saves and animates a single
 * photo. In collage mode it instead keeps shooting until rows times cols frames are held, composes
 * them on a worker thread and reports back with message 2. Panel visibility, the shutter flags and
 * the bottom bar size are shared by the click, key and gesture handlers.
 */
package com.zalvilor.android.hicamera.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.BitmapLoader;
import com.zalvilor.android.cameralib.FilterPipeline;
import com.zalvilor.android.cameralib.CollageSetting;
import com.zalvilor.android.cameralib.FilterAnimations;
import com.zalvilor.android.cameralib.CameraManager;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.util.MaskArrayParser;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.zalvilor.android.cameralib.TipHelper;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.StickerBean;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.gallery.album.AlbumPicActivity;
import com.zalvilor.android.hicamera.util.StickerImageLoader;
import com.zalvilor.android.hicamera.view.CameraAdjustBar;
import com.zalvilor.android.hicamera.view.CameraTopMenuBar;
import com.zalvilor.android.hicamera.view.CircleProgressBar;
import com.zalvilor.android.hicamera.view.RectView;
import com.zalvilor.android.hicamera.view.StickerLayout;
import com.zalvilor.android.hicamera.view.VerticalSeekBar;
import com.zalvilor.android.hicamera.view.listener.FilterPanelListener;
import com.zalvilor.android.hicamera.view.snap.SnapBitmapView;
import com.zalvilor.android.hicamera.view.snap.SnapSticker;
import com.zalvilor.android.hicamera.view.snap.SnapStickerListener;
import com.zalvilor.android.sense.display.BeautyFilter;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.cl;

/**
 * Receives its own clicks, calls from ImageUtils.ViewListener through setListener, and FilterPanel
 * guide changes through onGuideStateChanged, which passes the flag straight to setShootingEnabled.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        ImageUtils.ViewListener, FilterPanel.GuideStateListener {
    private final static String TAG = CameraActivity.class.getSimpleName();

    // 美颜程度
    private final static int BEAUTY_ZERO = 0;
    /**
     * Levels handed to filterPipeline.setExtraLevel by the five beauty buttons; the fifth button
     * uses 5, so no constant holds 4.
     */
    private final static int BEAUTY_ONE = 1;
    private final static int BEAUTY_TWO = 2;
    private final static int BEAUTY_THREE = 3;
    private final static int BEAUTY_FIVE = 5;

    // UI 元素
    public static boolean firstFilter = true;
    /**
     * Last chosen beauty level, sent as beautyfilter_type with every capture event. The starting 2
     * matches the middle button that initState highlights after startup.
     */
    private int beautyLevel = 2;
    private CircleProgressBar progressBar = null;
    private Bitmap lastBitmap = null;
    /**
     * Holds the shutter click loaded in onCreate; played from the capture callback and released in
     * onDestroy.
     */
    private SoundPool soundPool;
    /**
     * When true, a tap on the preview with no panel open captures instead of focusing. Set by the
     * adjust bar's touch switch through onTouchChanged.
     */
    private boolean touchEnabled = false;
    /**
     * Whether the volume keys act as a shutter. Read from the volume_key_to_take_picture
     * preference, default true, each time onPermissionSuccess initialises the camera.
     */
    private boolean volumeKeyShutter = false;
    /**
     * Gate for the volume-key shutter. setShootingEnabled keeps it in step with the other
     * controls, and takePhotoNow sets it back to true directly when registering the capture
     * callback fails.
     */
    private boolean shutterEnabled = true;
    private TextView filterNameText;
    private TipHelper tipHelper = new TipHelper();
    /**
     * Set on every onResume and cleared by the first onPermissionSuccess(1) or by onPause, so the
     * camera is initialised once per resume even if permission success arrives more than once.
     */
    private boolean pendingCameraInit = false;
    /**
     * Template index as text, reported with capture and collage events. The starting 6 is the 3:4
     * single-frame entry, the same layout resetDefaultTemplate builds.
     */
    private String templateType = "6";
    /**
     * Frames taken in the current sequence. Message 0 increments it and compares it with
     * collageCount to decide whether another countdown starts; it returns to 0 when a sequence
     * ends, a single photo starts or the template changes.
     */
    private int shotIndex = 0;
    /**
     * Emoji number in 1..118 currently shown on emojiView. takePhotoNow appends it to
     * collageEmojis for each requested frame.
     */
    private int emojiIndex = 1;
    /**
     * -1 means not measured yet; focusAt fills it once from FocusHelper.getScreenY and reuses the
     * value on later taps.
     */
    private float screenYOffset = -1;
    /**
     * Frames needed to finish a collage, rows * cols of the chosen template, e.g. 9 for a 3x3
     * grid. Message 2 puts it back to 1.
     */
    private int collageCount = 1;
    /**
     * Name generated on the collage worker thread and passed to composeCollage, which writes the
     * composed file under it.
     */
    private String lastFileName = "";
    /**
     * Held by the collage worker while it composes, recycles the source frames and posts message
     * 2.
     */
    private Object bitmapLock = new Object();
    /**
     * False while animateBars runs. Back, the panel toggles and preview taps return early until
     * the animator set ends and sets it back to true.
     */
    private boolean uiEnabled = true;
    /**
     * True from the start of a focus request until its callback runs, so further taps are ignored
     * in between.
     */
    private boolean focusing = false;
    /**
     * True for 1500 ms after a back press that would exit; a second press inside that window
     * finishes the activity.
     */
    private boolean exitPending = false;

    /**
     * Main-thread hub for the capture sequence. Message 0 means a frame has been stored in
     * lastBitmap, and in collageBitmaps during a collage. Message 2 means the collage worker has
     * finished. Message 3 means the delay or countdown is over and a frame should be requested.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Counted before the restart check at the end of this case. With a 2x2
                        // template the second frame makes shotIndex 2, below collageCount 4, so
                        // another countdown starts.
                        shotIndex++;
                        if (collageMode) {
                            // Composes only when every frame is in: with a 2x3 template
                            // collageCount is 6 and the sixth stored bitmap takes this branch.
                            // Clearing collageMode here also keeps the restart check below from
                            // firing.
                            if (collageBitmaps.size() == collageCount) {
                                collageMode = false;
                                // Set before the worker starts so typeListener ignores template
                                // changes until message 2 clears it; shooting stays disabled for
                                // the same span.
                                composingCollage = true;
                                setShootingEnabled(false);
                                // Composition runs off the main thread and touches no views; its
                                // outcome comes back to the main thread as message 2.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (bitmapLock) {
                                            // The collage file is written under this name inside
                                            // composeCollage, which is why message 2 shows the
                                            // result with save set to false.
                                            lastFileName = ImageUtils.generateFileName() + ".jpg";
                                            lastBitmap = BitmapLoader.composeCollage(CameraActivity.this,
                                                    filterPipeline.buildFilter(), collageBitmaps, collageEmojis,
                                                    currentTemplate.rows, currentTemplate.cols, lastFileName);
                                            // Source frames are recycled once the composed bitmap
                                            // exists, so lastBitmap holds the only image the
                                            // result animation needs.
                                            recycleCollageBitmaps();
                                            handler.sendEmptyMessage(2);
                                        }
                                    }
                                }).start();
                            }
                        } else {
                            // Single photo: the frame is saved and animated right away. Between
                            // frames of an unfinished collage nothing is shown.
                            showCapturedResult(true);
                        }
                        progressBar.setProgress(0);

                        // The torch that startCapture turned on for the delay is switched back off
                        // once a frame has arrived. As in startCapture, autofocus is requested
                        // before the new parameters are applied.
                        if (adjustBar.isFlashOn()) {
                            Camera cameraRef = cameraController.camera;
                            Camera.Parameters parameters = cameraRef != null ? cameraRef.getParameters() : null;
                            String flashMode = parameters != null ? parameters.getFlashMode() : null;
                            if (flashMode != null && flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                cameraController.camera.autoFocus(new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean success, Camera camera) {
                                        LogUtils.logFormat(TAG, "autoFocus : %b", success);
                                    }
                                });
                                cameraController.camera.setParameters(parameters);
                            }
                        }

                        // Starts the next collage frame on its own: a new emoji, controls
                        // re-enabled and another countdown. pausedInCollage, set by onPause, stops
                        // this after a pause; the next shutter press clears it and continues the
                        // same collage.
                        if (collageMode && !pausedInCollage && shotIndex < collageCount) {
                            randomEmojiIndex();
                            setShootingEnabled(true);
                            startContinuousProgress();
                        }
                    } catch (Exception ex) {
                        if (LogUtils.isDebugEnabled()) {
                            LogUtils.logException(ex);
                        }
                    }
                    break;
                case 2:
                    // Collage finished: the template returns to a single 3:4 frame, counters and
                    // emoji list reset, the picker selection is cleared and the grid overlay is
                    // hidden.
                    composingCollage = false;
                    resetDefaultTemplate();
                    shotIndex = 0;
                    collageCount = 1;
                    templateAdapter.clearSelection();
                    collageEmojis.clear();
                    if (rectView.getVisibility() == View.VISIBLE) {
                        rectView.setVisibility(View.GONE);
                    }
                    // Passes false because composeCollage has already written the file.
                    showCapturedResult(false);
                    setShootingEnabled(true);
                    progressBar.setProgress(0);
                    break;
                case 3:
                    // The frame is requested first, then the capture is reported with filter,
                    // template, ratio, timer, filter type and beauty level.
                    takePhotoNow();
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("filterType", filterPipeline.getCurrentFilter().toString());
                    map1.put("mosaicPosition", "0");
                    map1.put("college_type", templateType);
                    map1.put("screen_type", ImageUtils.screenRatio);
                    map1.put("time_type", String.valueOf(adjustBar.getContinuousInterval()));
                    map1.put("filter_type", filterPanel != null ? filterPanel.getFilterType() : "");
                    map1.put("beautyfilter_type", String.valueOf(beautyLevel));
                    // Turns takePhotoSource into the event name: a shutter-button press is logged
                    // as beau_takephoto, while volume keys and preview taps keep their own names.
                    String takePhotoFrom = "btn_takephoto";
                    switch (takePhotoSource) {
                        case "camera_btn_takephoto":
                            takePhotoFrom = "beau_takephoto";
                            break;
                        case "camera_volume_takephoto":
                            takePhotoFrom = "camera_volume_takephoto";
                            break;
                        case "btn_takephoto":
                            takePhotoFrom = "btn_takephoto";
                            break;
                    }
                    trackTakePhotoEvents();
                    Analytics.getInstance().logEvent(CameraActivity.this, takePhotoFrom, map1);
                    break;
            }

            return false;
        }
    });

    /**
     * Set by the shutter button, the volume keys or a preview tap right before startCapture, and
     * read by message 3 to name the capture event.
     */
    private String takePhotoSource;

    /**
     * Logs one extra event for each of the template, beauty and filter panels that is open at the
     * moment of capture, so a capture with two open panels logs two.
     */
    private void trackTakePhotoEvents() {
        if (templateLayout.getVisibility() == View.VISIBLE) {
            Analytics.getInstance().logEvent(CameraActivity.this, "beau_collage_takephoto");
        }
        if (beautyLayout.getVisibility() == View.VISIBLE) {
            Analytics.getInstance().logEvent(CameraActivity.this, "beau_level_takephoto");
        }
        if (filterLayout.getVisibility() == View.VISIBLE) {
            Analytics.getInstance().logEvent(CameraActivity.this, "beau_filter_takephoto");
        }
    }

    // 屏幕二指操作
    CameraGestureDetector gestureDetector = new CameraGestureDetector(this, new GestureCallback());
    private OrientationEventListener orientationListener;
    /**
     * Owns the camera and preview. It is created in findPreviewViews, which initComponents runs
     * after the orientation listener is built.
     */
    private com.zalvilor.android.cameralib.CameraController cameraController;
    private VerticalSeekBar exposureSeekBar;
    /**
     * Drop-down for flash, timer, exposure and touch-to-shoot. getContinuousInterval is the timer
     * in milliseconds, where 0 means capture without a countdown.
     */
    private com.zalvilor.android.hicamera.view.CameraAdjustBar adjustBar;
    private CameraTopMenuBar topMenuBar;
    private int screenWidth;
    private int screenHeight;
    // View
    private RelativeLayout previewContainer;
    private GLSurfaceView previewSurface;
    private View surfaceMask;
    private ImageView adjustIcon;
    private ImageView showMenuIcon;
    private StickerLayout stickerLayout;
    private LinearLayout actionBar;
    private View galleryButton;
    private View stickerButton;
    private View filterButton;
    private View takePictureButton;
    private ImageView galleryIcon;
    private ImageView beautyIcon;
    private ImageView filterIcon;
    private ImageView mosaicIcon;
    private ImageView newFilterDot;
    private LinearLayout beautyLayout;
    private FilterPanel filterPanel;
    private LinearLayout filterLayout;
    private TextView beautyOneView;
    private TextView beautyTwoView;
    private TextView beautyThreeView;
    private TextView beautyFourView;
    private TextView beautyFiveView;
    private TextView selectedBeautyView = null;
    private LinearLayout.LayoutParams gridParams;
    private View topSpace;
    private View overlayTop;
    private View overlayBottom;
    private View overlayLine;
    private SnapBitmapView snapView;
    private RelativeLayout actionBarLayout;
    private ImageView actionBarIcon;

    // 拍照动画
    private ImageView animatorView;

    /**
     * Builds everything onCreate needs before initState: orientation tracking, view lookups,
     * panels, templates, the gallery thumbnail and the focus ring. Order matters, since
     * initTopMenu asks cameraController, created in findPreviewViews, whether both cameras exist.
     */
    private void initComponents() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The sensor angle is rounded to the nearest quarter turn: 45..134 gives 90,
                // 135..224 gives 180, 225..314 gives 270, and 315 and up or below 45 gives 0. For
                // example 100 becomes 90 and 350 becomes 0.
                if (orientation == ORIENTATION_UNKNOWN) return;
                int screenOrientation;
                // we only calculate by 0 ,90,180, 270
                if (orientation < 315 && orientation >= 45) {
                    if (orientation >= 45 && orientation < 135) {
                        screenOrientation = 90;
                    } else if (orientation >= 135 && orientation < 225) {
                        screenOrientation = 180;
                    } else if (orientation >= 225 && orientation < 315) {
                        screenOrientation = 270;
                    } else {
                        return;
                    }
                } else {
                    screenOrientation = 0;
                }
                // cameraController is assigned in findPreviewViews, which runs after this listener
                // is created, so the callback checks for null.
                if (cameraController != null) {
                    cameraController.setDeviceOrientation(screenOrientation);
                }
            }
        };

        // A device that cannot report orientation gets the listener disabled and, when a
        // controller exists, an upright orientation of 0.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
            if (cameraController != null) {
                cameraController.setDeviceOrientation(0);
            }
        }

        findPreviewViews();
        initBottomBar();
        initTopMenu();
        initFilterLayout();
        initBeautyViews();
        initTemplates();
        initFilterClick();
        loadGalleryThumbnail();
        initGuideViews();

        // The focus ring is added in code to the preview container and stays hidden until
        // FocusHelper shows it. onAutoFocus and a camera switch hide it again.
        focusView = new ImageView(this);
        focusView.setImageResource(R.drawable.ic_focus_normal);
        focusView.setVisibility(View.GONE);
        previewContainer.addView(focusView);

        actionBarLayout = (RelativeLayout) findViewById(R.id.ryt_action_bar);
        actionBarIcon = (ImageView) findViewById(R.id.iv_action_bar);
    }

    /**
     * True while a multi-frame template is collecting frames. startCapture sets it and message 0
     * clears it on the last frame; typeListener ignores template changes while it is set.
     */
    private boolean collageMode = false;

    /** True from the last collage frame until message 2 reports the collage composed. */
    private boolean composingCollage = false;
    /**
     * Set by onPause during a collage so message 0 does not start the next countdown by itself;
     * startCapture clears it on the next shutter press.
     */
    private boolean pausedInCollage = false;
    private CollageSetting[] templates = null;
    /**
     * Grid and ratio for the next capture. It starts as, and message 2 resets it to, 1x1 at 3:4,
     * which startCapture treats as a single photo.
     */
    private CollageSetting currentTemplate = null;
    private RecyclerView templateList;
    private com.zalvilor.android.cameralib.GridTypeAdapter templateAdapter;
    private RectView rectView = null;
    private ImageView emojiView;
    private ImageView guideFilterIcon;
    private ImageView guideHandIcon;
    private TextView guideInfoText;
    private GuideController guideController;
    private View templateLayout;
    /**
     * Only removal and touch-up react: removal deletes the sticker snapView has marked for
     * removal, when there is one, and touch-up clears snapView's touch result.
     */
    private SnapStickerListener stickerCallback = new SnapStickerListener() {
        @Override
        public void onStickerChanged(SnapSticker sticker) {
        }

        @Override
        public void onStickerSelected(SnapSticker sticker) {
        }

        @Override
        public void onStickerCleared() {
        }

        @Override
        public void onStickerRemoved() {
            if (snapView.getCurRemoveSticker() != null) {
                snapView.removeCurSticker();
            }
        }

        @Override
        public void onStickerTouchUp() {
            snapView.setTouchResult(false);
        }
    };
    private AnimationSet photoAnimation;
    private AnimatorSet barAnimatorSet;
    private com.zalvilor.android.cameralib.FilterPipeline filterPipeline;
    private int bottomBarDimen;
    /**
     * Bar height after layoutPreview's clamping: the tall state animateBars returns to.
     */
    private int savedBarHeight;
    /**
     * Current action bar height. animateBars writes it on every frame, so the next call can tell
     * which way to animate.
     */
    private int actionBarHeight;
    private AnimatorSet guideAnimatorSet;

    private void initGuideViews() {
        guideFilterIcon = (ImageView) findViewById(R.id.show_filter);
        guideHandIcon = (ImageView) findViewById(R.id.show_hand);
        guideInfoText = (TextView) findViewById(R.id.show_info);
    }

    /**
     * Runs after initComponents because layoutPreview needs the overlays and action bar, and
     * updateProgressVisibility reads currentTemplate and rectView from initTemplates. Shooting
     * stays disabled until onPermissionSuccess(1) has started the camera.
     */
    private void initState() {
        guideController = new GuideController(this);
        layoutPreview();
        updateProgressVisibility();
        hideExposureBar();
        setShootingEnabled(false);
        snapView.init();
        snapView.setStickerCallBack(stickerCallback);
        // The default beauty level 2 is applied 200 ms later on the middle button, with
        // showCountType false so no beauty event is logged.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectBeautyLevel(BEAUTY_TWO, beautyThreeView, false);
            }
        }, 200);
    }

    private void findPreviewViews() {
        previewContainer = (RelativeLayout) findViewById(R.id.rl_preView);
        previewSurface = (GLSurfaceView) findViewById(R.id.surfaceView);
        surfaceMask = findViewById(R.id.surfaceView_mask);
        showMenuIcon = (ImageView) findViewById(R.id.iv_show_menu);
        cameraController = new com.zalvilor.android.cameralib.CameraController(this, HiApplication.memoryLevel);
        cameraController.setPreviewView(previewSurface);
        filterPipeline = new FilterPipeline(this);
        int slop = ViewConfiguration.get(this).getScaledTouchSlop();
        gestureDetector.setTouchSlop(slop);
        previewSurface.setOnTouchListener(gestureDetector);
        adjustBar = (com.zalvilor.android.hicamera.view.CameraAdjustBar) findViewById(R.id.layout_menu);
        adjustBar.setCameraLoader(cameraController);
        adjustBar.setListener(adjustListener);
        adjustBar.refreshIntervalIcon();
        adjustBar.setType(0);
        progressBar = (CircleProgressBar) findViewById(R.id.circle_progressbar);
        // The ring's duration follows the timer interval; onIntervalChanged updates it whenever
        // the interval changes.
        progressBar.setAnimationTime(adjustBar.getContinuousInterval());
        filterNameText = (TextView) findViewById(R.id.tv_filterName);
        exposureSeekBar = (VerticalSeekBar) findViewById(R.id.exposure_seekBar);
        // 50 is neutral exposure; exposureListener shows every value as an offset from it.
        exposureSeekBar.setProgress(50);
        exposureSeekBar.setOnSeekBarChangeListener(exposureListener);
        exposureSeekBar.setVerticalListener(verticalListener);
        overlayTop = findViewById(R.id.overlay_top);
        overlayLine = findViewById(R.id.overlay_top_line);
        overlayTop.setOnClickListener(this);
        overlayBottom = findViewById(R.id.overlay_bottom);
        overlayLine = findViewById(R.id.overlay_bottom_line);
        overlayBottom.setOnClickListener(this);
        snapView = (SnapBitmapView) findViewById(R.id.rl_snapBitmap);
        topSpace = findViewById(R.id.top_space);
    }

    private void initBottomBar() {
        actionBar = (LinearLayout) findViewById(R.id.action_bar);
        // Deferred with post so actionBar.getHeight() is read on a later main-thread turn rather
        // than during onCreate, when the unmeasured bar reports 0.
        actionBar.post(new Runnable() {
            @Override
            public void run() {
                setFilterNameMargin(0);
            }
        });

        galleryButton = findViewById(R.id.ll_gallery);
        galleryButton.setOnClickListener(this);
        galleryIcon = (ImageView) findViewById(R.id.ll_gallery_icon);
        stickerButton = findViewById(R.id.ll_sticker);
        stickerButton.setOnClickListener(this);
        filterButton = findViewById(R.id.ll_filter);
        takePictureButton = findViewById(R.id.iv_take_picture);
        takePictureButton.setOnClickListener(this);
        beautyIcon = (ImageView) findViewById(R.id.iv_camera_beauty);
        filterIcon = (ImageView) findViewById(R.id.iv_camera_filter);
        mosaicIcon = (ImageView) findViewById(R.id.iv_mosaic);
        beautyIcon.setOnClickListener(this);
        newFilterDot = (ImageView) findViewById(R.id.iv_has_new_filter);
        // The new-filter dot shows until the filter panel is opened, which stores N under
        // hasNewFilter; a missing value counts as Y.
        if ("Y".equals(PrefsUtils.getString3(this, "hasNewFilter", "Y"))) {
            newFilterDot.setVisibility(View.VISIBLE);
        }

        stickerLayout = (StickerLayout) findViewById(R.id.lyt_sticker);
        stickerLayout.setMaterialClickListener(stickerListener);
    }

    private void initTopMenu() {
        topMenuBar = (CameraTopMenuBar) findViewById(R.id.lyt_menu_top);
        topMenuBar.setCameraType(2);
        topMenuBar.setClickListener(topMenuListener);
        adjustIcon = (ImageView) topMenuBar.findViewById(R.id.iv_adjust_menu);
        // With only one camera the switch button is disabled here, and setShootingEnabled keeps it
        // disabled.
        if (!cameraController.hasFrontAndBackCamera()) {
            topMenuBar.setSwitchCamereEnable(false);
        }
    }

    private void initBeautyViews() {
        beautyLayout = (LinearLayout) findViewById(R.id.layout_beauty);
        beautyOneView = (TextView) findViewById(R.id.tv_beauty_one);
        beautyTwoView = (TextView) findViewById(R.id.tv_beauty_two);
        beautyThreeView = (TextView) findViewById(R.id.tv_beauty_three);
        beautyFourView = (TextView) findViewById(R.id.tv_beauty_four);
        beautyFiveView = (TextView) findViewById(R.id.tv_beauty_five);
        findViewById(R.id.fl_beauty_five).setOnClickListener(this);
        findViewById(R.id.fl_beauty_four).setOnClickListener(this);
        findViewById(R.id.fl_beauty_three).setOnClickListener(this);
        findViewById(R.id.fl_beauty_two).setOnClickListener(this);
        findViewById(R.id.fl_beauty_one).setOnClickListener(this);
    }

    private void initFilterLayout() {
        filterLayout = (LinearLayout) findViewById(R.id.layout_filter);
    }

    /**
     * Builds the twelve templates, their picker and the collage frame lists. (templates.length +
     * 1) / 2 gives 6 columns for 12 entries, so the picker shows two rows of six.
     */
    private void initTemplates() {
        buildTemplates();
        resetDefaultTemplate();
        templateList = (RecyclerView) findViewById(R.id.rcy_template);
        GridLayoutManager layoutManager = new GridLayoutManager(this, (templates.length + 1) / 2);
        templateList.setLayoutManager(layoutManager);
        templateAdapter = new com.zalvilor.android.cameralib.GridTypeAdapter(this, templates);
        templateList.setAdapter(templateAdapter);
        templateAdapter.setOnTypeSelectedListener(typeListener);
        rectView = (RectView) findViewById(R.id.rect_view);
        templateLayout = findViewById(R.id.layout_template);
        emojiView = (ImageView) findViewById(R.id.iv_emoji);
        emojiView.setOnClickListener(this);
        findViewById(R.id.ll_mosaic).setOnClickListener(this);
        // Both lists are in place before any capture, since startCapture and takePhotoNow use them
        // directly.
        collageBitmaps = new ArrayList<>();
        collageEmojis = new ArrayList<>();
    }

    /**
     * Only runs with READ_EXTERNAL_STORAGE granted. onPermissionSuccess(1) calls it again, so the
     * thumbnail appears once the grant arrives. The icon is bound square at the
     * camera_gallery_icon size, with icon_gallery as its fallback image.
     */
    private void loadGalleryThumbnail() {
        if (galleryButton != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            int width = ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_gallery_icon);
            int height = ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_gallery_icon);
            RecentPhotoManager.getInstance(this).bind(getSupportLoaderManager(), handler, galleryIcon,
                    R.drawable.icon_gallery, width, height);
        }
    }

    /**
     * Fills the picker's twelve entries: indices 0 to 5 are square (1:1) and 6 to 11 are 3:4, each
     * half holding grids 1x1, 1x2, 2x1, 2x2, 4x1 and 3x3 in that order. typeListener uses the
     * value it receives directly as the index into this array.
     */
    private void buildTemplates() {
        // index = 0
        templates = new CollageSetting[12];
        // 1_1_1_1
        CollageSetting templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 1;
        templateSetting.ratioHeight = 1;
        templateSetting.rows = 1;
        templateSetting.cols = 1;
        templateSetting.iconResId = R.drawable.icon_template_1_1_1_1;
        templateSetting.selectedIconResId = R.drawable.icon_template_1_1_1_1_selected;
        templates[0] = templateSetting;
        // 1_1_1_2
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 1;
        templateSetting.ratioHeight = 1;
        templateSetting.rows = 1;
        templateSetting.cols = 2;
        templateSetting.iconResId = R.drawable.icon_template_1_1_1_2;
        templateSetting.selectedIconResId = R.drawable.icon_template_1_1_1_2_selected;
        templates[1] = templateSetting;
        // 1_1_2_1
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 1;
        templateSetting.ratioHeight = 1;
        templateSetting.rows = 2;
        templateSetting.cols = 1;
        templateSetting.iconResId = R.drawable.icon_template_1_1_2_1;
        templateSetting.selectedIconResId = R.drawable.icon_template_1_1_2_1_selected;
        templates[2] = templateSetting;
        // 1_1_2_2
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 1;
        templateSetting.ratioHeight = 1;
        templateSetting.rows = 2;
        templateSetting.cols = 2;
        templateSetting.iconResId = R.drawable.icon_template_1_1_2_2;
        templateSetting.selectedIconResId = R.drawable.icon_template_1_1_2_2_selected;
        templates[3] = templateSetting;
        // 1_1_4_1
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 1;
        templateSetting.ratioHeight = 1;
        templateSetting.rows = 4;
        templateSetting.cols = 1;
        templateSetting.iconResId = R.drawable.icon_template_1_1_4_1;
        templateSetting.selectedIconResId = R.drawable.icon_template_1_1_4_1_selected;
        templates[4] = templateSetting;
        // 1_1_3_3
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 1;
        templateSetting.ratioHeight = 1;
        templateSetting.rows = 3;
        templateSetting.cols = 3;
        templateSetting.iconResId = R.drawable.icon_template_1_1_3_3;
        templateSetting.selectedIconResId = R.drawable.icon_template_1_1_3_3_selected;
        templates[5] = templateSetting;
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 3;
        templateSetting.ratioHeight = 4;
        templateSetting.rows = 1;
        templateSetting.cols = 1;
        templateSetting.iconResId = R.drawable.icon_template_3_4_1_1;
        templateSetting.selectedIconResId = R.drawable.icon_template_3_4_1_1_selected;
        templates[6] = templateSetting;
        // 3_4_1_2
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 3;
        templateSetting.ratioHeight = 4;
        templateSetting.rows = 1;
        templateSetting.cols = 2;
        templateSetting.iconResId = R.drawable.icon_template_3_4_1_2;
        templateSetting.selectedIconResId = R.drawable.icon_template_3_4_1_2_selected;
        templates[7] = templateSetting;
        // 3_4_2_1
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 3;
        templateSetting.ratioHeight = 4;
        templateSetting.rows = 2;
        templateSetting.cols = 1;
        templateSetting.iconResId = R.drawable.icon_template_3_4_2_1;
        templateSetting.selectedIconResId = R.drawable.icon_template_3_4_2_1_selected;
        templates[8] = templateSetting;
        // 3_4_2_2
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 3;
        templateSetting.ratioHeight = 4;
        templateSetting.rows = 2;
        templateSetting.cols = 2;
        templateSetting.iconResId = R.drawable.icon_template_3_4_2_2;
        templateSetting.selectedIconResId = R.drawable.icon_template_3_4_2_2_selected;
        templates[9] = templateSetting;
        // 3_4_4_1
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 3;
        templateSetting.ratioHeight = 4;
        templateSetting.rows = 4;
        templateSetting.cols = 1;
        templateSetting.iconResId = R.drawable.icon_template_3_4_4_1;
        templateSetting.selectedIconResId = R.drawable.icon_template_3_4_4_1_selected;
        templates[10] = templateSetting;
        // ratioWidth:3, ratioHeight:4, rows:3, cols:3
        templateSetting = new CollageSetting();
        templateSetting.ratioWidth = 3;
        templateSetting.ratioHeight = 4;
        templateSetting.rows = 3;
        templateSetting.cols = 3;
        templateSetting.iconResId = R.drawable.icon_template_3_4_3_3;
        templateSetting.selectedIconResId = R.drawable.icon_template_3_4_3_3_selected;
        templates[11] = templateSetting;
    }

    /**
     * Builds a fresh 1x1 3:4 setting rather than pointing at templates[6], so it has no icon
     * resources set.
     */
    private void resetDefaultTemplate() {
        currentTemplate = new CollageSetting();
        currentTemplate.rows = 1;
        currentTemplate.cols = 1;
        currentTemplate.ratioWidth = 3;
        currentTemplate.ratioHeight = 4;
    }

    private void initFilterClick() {
        findViewById(R.id.ll_filter).setOnClickListener(this);
    }

    /**
     * Creates the filter panel on first use, from showFilterPanel or a swipe. It needs gridParams,
     * which layoutPreview builds in initState. A touch outside the open panel plays the panel's
     * hide animation, after which filterAnimListener restores the bottom bar.
     */
    private void ensureFilterPanel() {
        if (filterPanel == null) {
            filterPanel = new FilterPanel(this, filterPipeline, gridParams, filterNameText, tipHelper,
                    new BeautyFilter(this, previewSurface));
            filterPanel.setGuideListener(this);
            filterPanel.setPanelListener(new FilterPanelListener() {
                @Override
                public void onOutsideTouch() {
                    filterPanel.addHideListener(filterAnimListener).start();
                    filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
                }
            });
        }
    }

    /**
     * Sizes the preview to a 4:3 area below the top menu and gives the rest of the screen to the
     * action bar. On a 1080x1920 screen the preview is 1440 plus the menu height, and the bar gets
     * 480 minus that height.
     */
    private void layoutPreview() {
        Point screenSize = ImageUtils.getScreenSize(this);
        int previewHeight = (screenSize.x) * 4 / 3 + ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_topmenu_height);
        actionBarHeight = screenSize.y - previewHeight;

        // Each square-mode overlay is a sixth of the width. Together they equal the gap between a
        // 4:3 height and the width: on a 1080-wide screen, 180 + 180 = 1440 - 1080.
        int barHeight = screenSize.x / 6;
        int containerHeight = screenSize.x / 6;
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        int defaultMargin;
        // A bar no taller than camera_actionbar_lowheight is raised to that size. If it is 28dp or
        // less, the top spacer is also hidden and the preview drops the menu height.
        if (actionBarHeight <= ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_actionbar_lowheight)) {
            if (actionBarHeight <= ImageUtils.dpToPixels(this, 28)) {
                topSpace.setVisibility(View.GONE);
                previewHeight = (screenSize.x) * 4 / 3;
            }
            actionBarHeight = ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_actionbar_lowheight);
            defaultMargin = ImageUtils.dpToPixels(this, 120);
        } else {
            // Filter grid height: the bar height minus 40dp in the normal case, or a fixed 120dp
            // on short screens.
            defaultMargin = screenSize.y - previewHeight - ImageUtils.dpToPixels(this, 40);
        }
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        layoutParams.width = screenSize.x;
        layoutParams.height = previewHeight;
        previewContainer.setLayoutParams(layoutParams);

        layoutParams = (android.widget.RelativeLayout.LayoutParams) actionBar.getLayoutParams();
        layoutParams.width = screenSize.x;
        layoutParams.height = actionBarHeight;
        actionBar.setLayoutParams(layoutParams);

        gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridParams.width = screenSize.x;
        gridParams.height = defaultMargin;
        LinearLayout.LayoutParams overlay = (android.widget.LinearLayout.LayoutParams) overlayTop.getLayoutParams();
        overlay.width = screenSize.x;
        overlay.height = barHeight;
        overlayTop.setLayoutParams(overlay);
        overlay = (android.widget.LinearLayout.LayoutParams) overlayBottom.getLayoutParams();
        overlay.width = screenSize.x;
        overlay.height = containerHeight;
        overlayBottom.setLayoutParams(overlay);
        // Stored as the tall bar height that animateBars returns to.
        savedBarHeight = actionBarHeight;
    }

    /**
     * Ratio 1 shows both overlays to crop the preview to a square and records 1/1 in
     * ImageUtils.screenRatio. Any other ratio hides them and records 4/3. In both cases the
     * surface is hidden and shown again 300 ms later.
     */
    private void applyAspectRatio(float ratioWidthHeight) {
        if (ratioWidthHeight == 1) {
            ImageUtils.screenRatio = "1/1";
            previewSurface.setVisibility(View.INVISIBLE);
            overlayTop.setVisibility(View.VISIBLE);
            overlayBottom.setVisibility(View.VISIBLE);
            previewSurface.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewSurface.setVisibility(View.VISIBLE);
                }
            }, 300);
            Analytics.getInstance().logEvent(this, "beau_bar_size_suqare");
        } else {
            ImageUtils.screenRatio = "4/3";
            previewSurface.setVisibility(View.INVISIBLE);
            overlayTop.setVisibility(View.GONE);
            overlayBottom.setVisibility(View.GONE);
            previewSurface.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewSurface.setVisibility(View.VISIBLE);
                }
            }, 300);
            Analytics.getInstance().logEvent(this, "beau_bar_size_norm"
            );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the picker gallery when RecentPhotoManager holds no photos. Otherwise the
            // album viewer opens on the first entry and gets the whole list as extras.
            case R.id.ll_gallery:
                List<PhotoInfo> photoList = RecentPhotoManager.getInstance(this).getPhotos();
                Intent intent = null;
                if (photoList.size() == 0) {
                    intent = new Intent(this, GalleryActivity.class);
                } else {
                    intent = new Intent(this, AlbumPicActivity.class);
                    intent.putExtra("files", (Serializable) photoList);
                    intent.putExtra("CurrentPage", photoList.get(0));
                    intent.putExtra("premode", 1);
                    intent.putExtra(" whichcamera", 101);
                }
                startActivity(intent);
                Analytics.getInstance().logEvent(this, "beau_gallery");
                break;
            case R.id.ll_mosaic:
                // Ignored while a bar animation runs. An open template panel is hidden and the bar
                // restored; otherwise toggleTemplatePanel shows it, replacing any other open
                // panel.
                if (!uiEnabled) {
                    return;
                }
                if (templateLayout.getVisibility() == View.VISIBLE) {
                    animateBars(true, ImageUtils.createHideAnimator(templateLayout));
                    mosaicIcon.setImageResource(R.drawable.icon_template_selected);
                } else {
                    toggleTemplatePanel();
                    mosaicIcon.setImageResource(R.drawable.icon_template_normal);
                }
                break;
            case R.id.iv_take_picture:
                takePhotoSource = "camera_btn_takephoto";
                startCapture();
                break;
            case R.id.iv_camera_beauty:
                if (!uiEnabled) {
                    return;
                }
                if (beautyLayout.getVisibility() != View.VISIBLE) {
                    toggleBeautyPanel();
                    beautyIcon.setImageResource(R.drawable.icon_beauty_normal);
                    Analytics.getInstance().logEvent(this, "beau_beauty");
                } else {
                    animateBars(true, ImageUtils.createHideAnimator(beautyLayout));
                    beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
                }
                break;
            case R.id.ll_filter:
                if (!uiEnabled) {
                    return;
                }
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    animateBars(true, ImageUtils.createHideAnimator(filterLayout));
                    filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
                } else {
                    filterIcon.setImageResource(R.drawable.icon_filter_normal);
                    // The swipe guide plays once: isFirstFilter is read here and stored as false
                    // right after the guide animation starts.
                    firstFilter = PrefsUtils.getBoolean2(this, "isFirstFilter", true);
                    if (firstFilter) {
                        guideInfoText.setVisibility(View.VISIBLE);
                        guideFilterIcon.setVisibility(View.VISIBLE);
                        guideHandIcon.setVisibility(View.VISIBLE);
                        playFilterGuide();
                        PrefsUtils.putBoolean(this, "isFirstFilter", false);
                        Analytics.getInstance().logEvent(this, "guide_fil_slide_pv");
                    }
                    newFilterDot.setVisibility(View.GONE);
                    PrefsUtils.putString2(this, "hasNewFilter", "N");
                    // Lifts the filter name label above the filter layout's current height, or
                    // above the action bar plus 40dp if that is larger.
                    setFilterNameMargin(filterLayout.getHeight());
                    ignoreLevel(View.GONE);
                    Analytics.getInstance().logEvent(this, "beau_filters");
                    showFilterPanel();
                }
                break;
            case R.id.ll_sticker:
                // Opening stickers closes the beauty panel at once, without a bar animation.
                if (beautyLayout.getVisibility() == View.VISIBLE) {
                    beautyLayout.setVisibility(View.GONE);
                    beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
                }
                stickerLayout.setVisibility(View.VISIBLE);
                Analytics.getInstance().logMessage(this, "beau_stickers");
                break;
            case R.id.fl_beauty_one:
                // beautyLevel is stored after selectBeautyLevel so the next capture event reports
                // it. Tapping the button that is already selected leaves the pipeline unchanged.
                selectBeautyLevel(BEAUTY_ZERO, beautyOneView, true);
                beautyLevel = 0;
                break;
            case R.id.fl_beauty_two:
                selectBeautyLevel(BEAUTY_ONE, beautyTwoView, true);
                beautyLevel = 1;
                break;
            case R.id.fl_beauty_three:
                selectBeautyLevel(BEAUTY_TWO, beautyThreeView, true);
                beautyLevel = 2;
                break;
            case R.id.fl_beauty_four:
                selectBeautyLevel(BEAUTY_THREE, beautyFourView, true);
                beautyLevel = 3;
                break;
            case R.id.fl_beauty_five:
                selectBeautyLevel(BEAUTY_FIVE, beautyFiveView, true);
                beautyLevel = 5;
                break;
        }
    }

    /**
     * If the template or beauty panel is open, the filter layout takes its place with no bar
     * resize, since the bar is already in its short state. Otherwise the panel is created if
     * needed and shown above the action bar, and filterAnimListener resizes the bar once the show
     * animation ends.
     */
    private void showFilterPanel() {
        if (templateLayout.getVisibility() == View.VISIBLE) {
            animateBars(false, ImageUtils.createHideAnimator(templateLayout),
                    ImageUtils.createShowAnimator(filterLayout));
            mosaicIcon.setImageResource(R.drawable.icon_template_selected);
        } else if (beautyLayout.getVisibility() == View.VISIBLE) {
            animateBars(false, ImageUtils.createHideAnimator(beautyLayout),
                    ImageUtils.createShowAnimator(filterLayout));
            beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
        } else {
            ensureFilterPanel();
            filterPanel.showAt(actionBar);
            filterPanel.addShowListener(filterAnimListener).start();
        }
    }

    /**
     * Swaps from an open template or filter panel with no bar resize. When nothing is open, it
     * shows the beauty layout and switches the bar to its other height in the same animator set.
     */
    private void toggleBeautyPanel() {
        if (templateLayout.getVisibility() == View.VISIBLE) {
            animateBars(false, ImageUtils.createHideAnimator(templateLayout),
                    ImageUtils.createShowAnimator(beautyLayout));
            mosaicIcon.setImageResource(R.drawable.icon_template_selected);
        } else if (filterLayout.getVisibility() == View.VISIBLE) {
            animateBars(false, ImageUtils.createHideAnimator(filterLayout),
                    ImageUtils.createShowAnimator(beautyLayout));
            filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
        } else {
            animateBars(true, ImageUtils.createShowAnimator(beautyLayout));
        }
    }

    /**
     * Same swap rules as toggleBeautyPanel, with the template layout as the panel being shown.
     */
    private void toggleTemplatePanel() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            animateBars(false, ImageUtils.createHideAnimator(filterLayout),
                    ImageUtils.createShowAnimator(templateLayout));
            filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
        } else if (beautyLayout.getVisibility() == View.VISIBLE) {
            animateBars(false, ImageUtils.createHideAnimator(beautyLayout),
                    ImageUtils.createShowAnimator(templateLayout));
            beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
        } else {
            animateBars(true, ImageUtils.createShowAnimator(templateLayout));
        }
    }

    /**
     * The hand slides left by half the icon width minus 20, back, right by half plus 10, and back
     * over 2500 ms. Then hand, icon and text fade out together over 500 ms. With a 200 px icon the
     * offsets are -80 and +110.
     */
    private void playFilterGuide() {
        int dist = guideFilterIcon.getWidth() / 2;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(guideHandIcon, "translationX", 0, -(dist - 20), 0, dist + 10, 0);
        animator1.setDuration(2500);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(guideHandIcon, "alpha", 1, 0);
        objectAnimator2.setDuration(500);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(guideFilterIcon, "alpha", 1, 0);
        objectAnimator3.setDuration(500);

        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(guideInfoText, "alpha", 1, 0);
        objectAnimator4.setDuration(500);

        guideAnimatorSet = new AnimatorSet();
        guideAnimatorSet.play(objectAnimator2)
                .with(objectAnimator3)
                .with(objectAnimator4)
                .after(animator1);
        guideAnimatorSet.setInterpolator(new LinearInterpolator());
        guideAnimatorSet.start();
    }

    private final static int MODE_NONE = 0;
    private final static int MODE_TWO = 2;
    private final static int MODE_THREE = 3;
    private final static int MODE_FOUR = 4;

    /**
     * Does nothing when thisView is already selected. Otherwise it logs the choice if
     * showCountType is set, applies level to the pipeline, and moves the highlight from the old
     * button to thisView. Levels 3 and 5 both reach default and are logged as camera_beauty_three.
     */
    private void selectBeautyLevel(int level, TextView thisView, boolean showCountType) {
        if (selectedBeautyView == null || !thisView.equals(selectedBeautyView)) {
            if (showCountType) {
                final HashMap<String, String> map = new HashMap<>();
                Bundle param = new Bundle();
                switch (level) {
                    case BEAUTY_ZERO:
                        map.put("camera_beauty_filter", "camera_beauty_zero");
                        param.putString("camera_beauty_filter", "camera_beauty_zero");
                        Analytics.getInstance().logEvent(this, "beau_beau_zero");
                        break;
                    case BEAUTY_ONE:
                        map.put("camera_beauty_filter", "camera_beauty_one");
                        param.putString("camera_beauty_filter", "camera_beauty_one");
                        Analytics.getInstance().logEvent(this, "beau_beau_one");
                        break;
                    case BEAUTY_TWO:
                        map.put("camera_beauty_filter", "camera_beauty_two");
                        param.putString("camera_beauty_filter", "camera_beauty_two");
                        Analytics.getInstance().logEvent(this, "beau_beau_two");
                        break;
                    default:
                        map.put("camera_beauty_filter", "camera_beauty_three");
                        param.putString("camera_beauty_filter", "camera_beauty_three");
                        Analytics.getInstance().logEvent(this, "beau_beau_three");
                        break;
                }
                Analytics.getInstance().logEvent(this, "camera_beauty_filter", map);
            }
            filterPipeline.setExtraLevel(level);
            thisView.setTextColor(getResources().getColor(R.color.ShareWhite));
            thisView.setBackgroundColor(getResources().getColor(R.color.beauty_selected));
            if (selectedBeautyView != null) {
                selectedBeautyView.setTextColor(getResources().getColor(R.color.beauty_text_color_unsel));
                selectedBeautyView.setBackgroundColor(getResources().getColor(R.color.beauty_bg));
            }
            selectedBeautyView = thisView;
        }
    }

    private void hideExposureBar() {
        exposureSeekBar.setVisibility(View.GONE);
    }

    /**
     * Used when the filter layout reports itself through setListener.
     */
    private void setBottomButtonsVisibility(int visible) {
        galleryButton.setVisibility(visible);
        takePictureButton.setVisibility(visible);
        filterButton.setVisibility(visible);
    }

    private void setBottomButtonsEnabled(boolean enable) {
        galleryButton.setEnabled(enable);
        takePictureButton.setEnabled(enable);
        filterButton.setEnabled(enable);
    }

    private void ignoreLevel(int level) {

    }

    private void setExposureEnabled(boolean enabled) {
        adjustBar.setViewEnabled(enabled);
    }

    /**
     * Locks portrait, loads the shutter click into a pool of one stream, and starts every session
     * at the 4/3 ratio. It then builds views through initComponents and state through initState,
     * in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomBarDimen = ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_action_bottom);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(this, R.raw.camera_click, 10);
        ImageUtils.screenRatio = "4/3";
        getWindow().setBackgroundDrawable(null);
        initComponents();
        animatorView = (ImageView) findViewById(R.id.animatorView);
        initState();
        Analytics.getInstance().logEvent(this, "beau_pv");
    }

    /**
     * Camera start is marked as pending. When requestPermissions returns false,
     * onPermissionSuccess(1) is called here directly; otherwise this method does not call it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pendingCameraInit = true;
        if (!requestPermissions(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            onPermissionSuccess(1);
        }
    }

    /**
     * Request code 1 starts the camera and reloads the thumbnail. Code 2 opens the gallery, 3
     * switches cameras, and REQUEST_SHARE opens the mask preview with the last capture, using
     * request code 4.
     */
    @Override
    protected void onPermissionSuccess(int requestCode) {
        super.onPermissionSuccess(requestCode);
        switch (requestCode) {
            case 1:
                // 如果是刚刚成功启动CameraActivity, 则初始化摄像头
                if (pendingCameraInit) {
                    pendingCameraInit = false;
                    CameraManager.getInstance().init(getApplicationContext());
                    setShootingEnabled(true);
                    if (PrefsUtils.getBoolean2(this, "volume_key_to_take_picture", true)) {
                        volumeKeyShutter = true;
                    } else {
                        volumeKeyShutter = false;
                    }
                    cameraController.restartPreview(true);
                    adjustBar.refreshFlashState();
                    previewSurface.setVisibility(View.VISIBLE);

                    // The mask over the surface is removed 600 ms after the preview restarts, and
                    // only if it is still showing.
                    if (surfaceMask.getVisibility() == View.VISIBLE) {
                        previewSurface.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                surfaceMask.setVisibility(View.GONE);
                            }
                        }, 600);
                    }
                }
                loadGalleryThumbnail();
                break;
            case 2:
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivity(intent);
                Analytics.getInstance().logEvent(this, "btn_gallery");
                break;
            case 3:
                cameraController.switchCamera();
                adjustBar.refreshFlashState();
                Analytics.getInstance().logEvent(this, "btn_switch_camera");
                break;
            case REQUEST_SHARE:
                ImageUtils.previewBitmap = lastBitmap;
                intent = new Intent(this, com.zalvilor.android.hicamera.camera.mask.MaskPreviewActivity.class);
                startActivityForResult(intent, 4);
                break;
        }
    }

    private List<Bitmap> collageBitmaps = null;
    private List<Integer> collageEmojis = null;

    /**
     * Every listed language falls through to default, so the same capture path runs for all
     * languages. The current emoji is recorded before the frame is requested; single photos clear
     * this list in startCapture.
     */
    private void takePhotoNow() {
        switch (ImageUtils.language) {
            case "fr":
            case "in":
            case "pt":
            case "th":
            default:
                collageEmojis.add(emojiIndex);
                try {
                    // The callback works on a mutable ARGB_8888 copy of the bitmap it receives. It
                    // draws snapView's sticker layer over the copy, scaled to the copy's size,
                    // stores the result as lastBitmap and, during a collage, in collageBitmaps,
                    // then posts message 0.
                    cameraController.setEffect(new cl() {
                        @Override
                        public void a(Bitmap bitmap) {
                            if (bitmap != null) {
                                try {
                                    Bitmap sticker = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    Bitmap tmp = bitmap;
                                    if (tmp != null && !tmp.isRecycled()) {
                                        tmp.isRecycled();
                                    }
                                    Bitmap userModel = snapView.getResultBitmap();
                                    if (userModel != null) {
                                        Canvas canvas = new Canvas(sticker);
                                        userModel = BitmapLoader.scaleBitmap(userModel, sticker.getWidth(),
                                                sticker.getHeight()
                                        );
                                        canvas.drawBitmap(userModel, 0, 0, new Paint());
                                    }
                                    lastBitmap = sticker;
                                    if (collageMode) {
                                        collageBitmaps.add(sticker);
                                    }
                                    // Message 0 is posted before the sound plays, so an exception
                                    // from the sound code below does not stop the sequence.
                                    handler.sendEmptyMessage(0);
                                    // Korean and Japanese locales always play the shutter click;
                                    // all others skip it in silent mode.
                                    if ("ko".equals(ImageUtils.language) || "ja".equals(ImageUtils.language)) {
                                        soundPool.play(1, 1, 1, 0, 0, 1);
                                    } else {
                                        if (!ImageUtils.isSilentMode(CameraActivity.this)) {
                                            soundPool.play(1, 1, 1, 0, 0, 1);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                    cameraController.setMirror(true);
                } catch (Exception e) {
                    previewSurface.setEnabled(true);
                    shutterEnabled = true;
                    takePictureButton.setEnabled(true);
                    Analytics.getInstance().logException(this, e);
                }
                break;
        }
    }

    /**
     * Shows the guide background in white and hands it to guideController.
     */
    private void showGuide() {
        ImageView guideBackground;
        guideBackground = (ImageView) findViewById(R.id.guide_background);
        guideBackground.setVisibility(View.VISIBLE);
        guideBackground.setBackgroundColor(getResources().getColor(R.color.white));
        guideController.show(guideBackground);
    }

    /**
     * Stops the camera manager and releases the camera. pausedInCollage stops message 0 from
     * starting another countdown for an interrupted collage, and clearing pendingCameraInit lets
     * the next onResume start the camera again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CameraManager.getInstance().stop();
        if (collageMode) {
            pausedInCollage = true;
        }
        cameraController.releaseCamera();
        pendingCameraInit = false;
    }

    private void startCapture() {
        // Without an open camera nothing happens and the shutter state is left as it is.
        if (cameraController.camera == null) {
            return;
        }
        int delay = 0;
        // With flash on, the torch is lit after an autofocus request and shooting is disabled for
        // a 2000 ms delay; the delayed task below re-enables it. If the parameters come back null,
        // the capture is dropped.
        if (adjustBar.isFlashOn()) {
            try {
                Camera cameraRef = cameraController.camera;
                Camera.Parameters parameters = cameraRef != null ? cameraRef.getParameters() : null;
                if (parameters == null) {
                    return;
                }
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cameraController.camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        LogUtils.logFormat(TAG, "autoFocus : %b", success);
                    }
                });
                cameraController.camera.setParameters(parameters);
                delay = 2000;
                setShootingEnabled(false);
            } catch (Exception e) {
                if (LogUtils.isDebugEnabled()) {
                    LogUtils.logException(e);
                }
            }
        }

        // A 1x1 template is a single photo. A larger grid starts or continues a collage while
        // fewer than rows * cols frames are held; if the list is already full, collageMode keeps
        // its previous value.
        if (currentTemplate.rows == 1 && currentTemplate.cols == 1) {
            collageMode = false;
        } else if (collageBitmaps.size() < currentTemplate.rows * currentTemplate.cols) {
            collageMode = true;
        }
        if (collageMode) {
            if (pausedInCollage) {
                pausedInCollage = false;
            }
        } else {
            shotIndex = 0;
            collageEmojis.clear();
        }
        // After the delay, the adjust bar is closed and the controls re-enabled. A countdown then
        // starts, or, with the timer at 0, message 3 asks for a frame at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adjustBar.getVisibility() == View.VISIBLE) {
                    adjustBar.setVisibility(View.GONE);
                    adjustIcon.setImageResource(R.drawable.icon_camera_adjust);
                    showMenuIcon.setVisibility(View.GONE);
                }
                setShootingEnabled(true);
                updateProgressVisibility();

                if (adjustBar.getContinuousInterval() != 0) {
                    startContinuousProgress();
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }, delay);
    }

    /**
     * The countdown ring shows only with a nonzero timer, and the grid overlay only for templates
     * larger than 1x1.
     */
    private void updateProgressVisibility() {
        if (adjustBar.getContinuousInterval() == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (currentTemplate.rows == 1 && currentTemplate.cols == 1) {
            rectView.setVisibility(View.GONE);
        } else {
            rectView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the current grid cell, then runs the countdown ring, which posts message 3 when it
     * finishes. With no timer it resets the ring and animates the grid instead, leaving the next
     * frame to the next shutter press.
     */
    private void startContinuousProgress() {
        rectView.setCurrentIndex(shotIndex, true);
        if (adjustBar.getContinuousInterval() != 0) {
            progressBar.start();
            progressBar.setOnAnimationFinishedListener(new CircleProgressBar.OnAnimationFinishedListener() {
                @Override
                public void onAnimationFinished() {
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onAnimationProgress(int progress) {
                    // The label shows the interval in whole seconds minus the progress the ring
                    // reports: a 3000 ms interval gives 3, so progress 1 reads 2.
                    int duration = adjustBar.getContinuousInterval() / 1000;
                    tipHelper.showCountdown(filterNameText, "" + (duration - progress));
                }
            });
        } else {
            progressBar.setProgress(0);
            rectView.setCurrentIndex(shotIndex, false);
            rectView.setShowAnimaiont(true);
        }
    }

    com.zalvilor.android.hicamera.view.CameraAdjustBar.AdjustListener adjustListener = new com.zalvilor.android.hicamera.view.CameraAdjustBar.AdjustListener() {
        @Override
        public void onIntervalChanged(HashMap<String, String> map) {
            // Only 0, 3000 and 5000 ms change the ring's visibility and log their own event; the
            // ring duration follows any value.
            switch (adjustBar.getContinuousInterval()) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    Analytics.getInstance().logEvent(CameraActivity.this, "beau_bar_time_close");
                    break;
                case 3000:
                    progressBar.setVisibility(View.VISIBLE);
                    Analytics.getInstance().logEvent(CameraActivity.this, "beau_bar_time_three");
                    break;
                case 5000:
                    progressBar.setVisibility(View.VISIBLE);
                    Analytics.getInstance().logEvent(CameraActivity.this, "beau_bar_time_five");
                    break;
            }
            progressBar.setAnimationTime(adjustBar.getContinuousInterval());
            Analytics.getInstance().logEvent(CameraActivity.this, "btn_photosize", map);
        }

        @Override
        public void onExposureChanged(boolean isChecked) {
            // The exposure slider is shown only while the adjust bar's exposure switch is on.
            exposureSeekBar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onVignetteChanged(boolean isChecked) {

        }

        @Override
        public void onTouchChanged(boolean isChecked) {
            touchEnabled = isChecked;
            if (isChecked) {
                Analytics.getInstance().logEvent(CameraActivity.this, "beau_bar_touch");
            } else {
                Analytics.getInstance().logEvent(CameraActivity.this, "beau_bar_touch_close");
            }
        }

        @Override
        public void onFlashModeChanged(int flashMode) {
            switch (flashMode) {
                case 0:
                    Analytics.getInstance().logEvent(CameraActivity.this, "beau_bar_flash_close");
                    break;
                case 1:
                    Analytics.getInstance().logEvent(CameraActivity.this, "beau_bar_flash");
                    break;
            }
        }
    };

    /**
     * Adjust toggles the drop-down together with its indicator icons. A camera switch refreshes
     * the flash state and hides any focus ring left showing. The camera menu button closes the
     * activity.
     */
    CameraTopMenuBar.TopMenuListener topMenuListener = new CameraTopMenuBar.TopMenuListener() {
        @Override
        public void onAdjustClick() {
            if (adjustBar.getVisibility() == View.VISIBLE) {
                adjustBar.setVisibility(View.GONE);
                showMenuIcon.setVisibility(View.GONE);
                adjustIcon.setImageResource(R.drawable.icon_camera_adjust);
            } else {
                adjustBar.setVisibility(View.VISIBLE);
                showMenuIcon.setVisibility(View.VISIBLE);
                Analytics.getInstance().logEvent(CameraActivity.this, "beau_bar");
                adjustIcon.setImageResource(R.drawable.icon_camera_adjust_show);
            }
        }

        @Override
        public void onSwitchCameraClick() {
            cameraController.switchCamera();
            adjustBar.refreshFlashState();
            if (focusView.getVisibility() == View.VISIBLE) {
                focusView.setVisibility(View.GONE);
            }
            if (cameraController.isFrontCamera()) {
                Analytics.getInstance().logEvent(CameraActivity.this, "beau_transpose");
            }
        }

        @Override
        public void onCameraMenuClick() {
            finish();
        }

        @Override
        public void onHomeClick() {

        }
    };

    /**
     * Passes the raw progress to setBrightness and shows it relative to 50: progress 70 reads +20,
     * 30 reads -20, and 50 reads 0 with a blank sign.
     */
    SeekBar.OnSeekBarChangeListener exposureListener = new SeekBar.OnSeekBarChangeListener() {

        String symbol;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            filterPipeline.setBrightness(progress);
            symbol = " ";
            if (progress > 50) {
                symbol = " +";
            } else if (progress < 50) {
                symbol = " -";
            }
            tipHelper.showText(filterNameText,
                    getResources().getString(R.string.exposure) + symbol + Math.abs(50 - progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    };

    VerticalSeekBar.VerticalListener verticalListener = new VerticalSeekBar.VerticalListener() {


        @Override
        public void onVerticalStart(VerticalSeekBar verticalSeekBar) {
            // The label is shown while the slider is dragged and hidden on release, when the final
            // progress is logged as bright_type.
            tipHelper.show(filterNameText);

            final HashMap<String, String> map = new HashMap<>();
            map.put("position", "3");
            Bundle param = new Bundle();
            param.putString("position", "3");
            Analytics.getInstance().logEvent(CameraActivity.this, "btn_adjust", map);
        }

        @Override
        public void onVerticalStop(VerticalSeekBar verticalSeekBar) {
            tipHelper.hide(filterNameText);

            final HashMap<String, String> map = new HashMap<>();
            map.put("bright_type", String.valueOf(verticalSeekBar.getProgress()));
            Analytics.getInstance().logEvent(CameraActivity.this, "beau_bar_bright_adjust", map);
        }
    };

    private StickerLayout.MaterialClickListener stickerListener = new StickerLayout.MaterialClickListener() {
        @Override
        public void onMaterialClick(StickerBean sticker) {
            // Loads the chosen sticker from its parent folder and file name, then places it
            // through addSticker.
            addSticker(StickerImageLoader.loadSticker(CameraActivity.this, sticker.parentFile, sticker.fileName));
            Analytics.getInstance().logEvent(CameraActivity.this, "beau_stic_choose");
        }
    };

    com.zalvilor.android.cameralib.GridTypeAdapter.OnTypeSelectedListener typeListener = new com.zalvilor.android.cameralib.GridTypeAdapter.OnTypeSelectedListener() {

        @Override
        public void onTypeSelected(int type) {
            // Ignored while a collage is collecting frames, so the grid cannot change under frames
            // that are already held.
            if (collageMode) {
                return;
            }
            // Frames left from an earlier, unfinished collage are recycled before the new template
            // takes effect. A full set is still being composed, so the change is ignored then.
            if (composingCollage) {
                return;
            }
            recycleCollageBitmaps();
            templateType = "" + type;
            currentTemplate = templates[type];
            // A 1:1 template gives 1.0 and turns on the square overlays; a 3:4 template gives
            // 0.75.
            float ratioWidthHeight = ((float) currentTemplate.ratioWidth) / currentTemplate.ratioHeight;
            applyAspectRatio(ratioWidthHeight);
            updateEmojiLayout(ratioWidthHeight);
            rectView.setRow(currentTemplate.rows);
            rectView.setCol(currentTemplate.cols);
            updateProgressVisibility();
            // Square templates use 15dp cells in the grid overlay and 3:4 templates use 20dp.
            if (currentTemplate.ratioHeight == 1) {
                rectView.setRectItemHeight(ImageUtils.dpToPixels(CameraActivity.this, 15));
            } else {
                rectView.setRectItemHeight(ImageUtils.dpToPixels(CameraActivity.this, 20));
            }
            // The overlay restarts at cell 0 and the collage counters reset, so the first shutter
            // press after a change begins a new sequence.
            progressBar.setProgress(0);
            rectView.setCurrentIndex(shotIndex, false);
            rectView.setShowAnimaiont(true);
            rectView.setCurrentIndex(0, true);
            collageMode = false;
            shotIndex = 0;
            collageCount = currentTemplate.rows * currentTemplate.cols;
            final HashMap<String, String> map = new HashMap<>();
            map.put("position", "" + templateType);
            Bundle param = new Bundle();
            param.putString("position", "" + templateType);
            Analytics.getInstance().logEvent(CameraActivity.this, "beau_collage");
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes every open panel in one press and counts toward exit only when none was
        // open. Volume keys capture only when volumeKeyShutter and shutterEnabled are both set,
        // and they are consumed whenever volumeKeyShutter is on, even if no capture starts.
        boolean ret = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!uiEnabled) {
                return true;
            }
            boolean shouldExit = true;
            if (filterLayout.getVisibility() == View.VISIBLE) {
                shouldExit = false;
                animateBars(true, ImageUtils.createHideAnimator(filterLayout));
                filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
            }
            if (adjustBar.getVisibility() == View.VISIBLE) {
                shouldExit = false;
                adjustBar.setVisibility(View.GONE);
                adjustIcon.setImageResource(R.drawable.icon_camera_adjust);
                showMenuIcon.setVisibility(View.GONE);
            }
            if (stickerLayout.getVisibility() == View.VISIBLE) {
                shouldExit = false;
                stickerLayout.setVisibility(View.GONE);
            }
            if (beautyLayout.getVisibility() == View.VISIBLE) {
                shouldExit = false;
                animateBars(true, ImageUtils.createHideAnimator(beautyLayout));
                beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
            }
            if (templateLayout.getVisibility() == View.VISIBLE) {
                shouldExit = false;
                animateBars(true, ImageUtils.createHideAnimator(templateLayout));
                mosaicIcon.setImageResource(R.drawable.icon_template_selected);
            }
            if (shouldExit) {
                handleBackPress();
            }
        } else if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) && volumeKeyShutter) {
            if (shutterEnabled) {
                takePhotoSource = "camera_volume_takephoto";
                startCapture();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key releases are consumed whenever the keys act as a shutter, so neither half of
        // the press reaches default handling.
        if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) && volumeKeyShutter) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancels running animations and removes every pending handler message and runnable,
        // including queued captures and the exit-flag reset, before releasing the orientation
        // listener and sound pool.
        if (filterPanel != null) {
            filterPanel.release();
        }
        tipHelper.release();
        if (guideAnimatorSet != null) {
            guideAnimatorSet.cancel();
        }

        if (barAnimatorSet != null) {
            barAnimatorSet.cancel();
        }
        if (photoAnimation != null) {
            photoAnimation.cancel();
        }
        FilterAnimations.release();
        handler.removeCallbacksAndMessages(null);
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    /**
     * Maps preview gestures: left() selects the filter at offset 1 and right() at offset -1,
     * cancel resets the filter panel, taps close panels, capture or focus, and pinch steps zoom.
     */
    private class GestureCallback implements CameraGestureCallback {

        @Override
        public void left() {
            slideFilter(1);
        }

        @Override
        public void right() {
            slideFilter(-1);
        }

        @Override
        public void cancel() {
            if (filterPanel != null) {
                filterPanel.resetSelection();
                filterPanel.resetFilterList();
            }
            Analytics.getInstance().logEvent(CameraActivity.this, "beau_fil_cancelslide");
        }

        /**
         * A tap that closes the adjust bar, sticker, beauty or filter panel does nothing more.
         * With the template panel open, the tap only closes that panel. With nothing open, it
         * captures when touch-to-shoot is on and otherwise focuses at the touch point.
         */
        @Override
        public void takePhoto(float touchX, float touchY) {
            if (!uiEnabled) {
                return;
            }
            boolean shouldFocus = true;

            if (stickerLayout.getVisibility() == View.VISIBLE) {
                shouldFocus = false;
                stickerLayout.setVisibility(View.GONE);
            }
            if (adjustBar.getVisibility() == View.VISIBLE) {
                shouldFocus = false;
                adjustBar.setVisibility(View.GONE);
                adjustIcon.setImageResource(R.drawable.icon_camera_adjust);
                showMenuIcon.setVisibility(View.GONE);
            }
            if (beautyLayout.getVisibility() == View.VISIBLE) {
                animateBars(true, ImageUtils.createHideAnimator(beautyLayout));
                beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
                shouldFocus = false;
            }
            if (filterLayout.getVisibility() == View.VISIBLE) {
                animateBars(true, ImageUtils.createHideAnimator(filterLayout));
                filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
                shouldFocus = false;
            }
            if (templateLayout.getVisibility() == View.VISIBLE) {
                animateBars(true, ImageUtils.createHideAnimator(templateLayout));
                mosaicIcon.setImageResource(R.drawable.icon_template_selected);
            } else {
                if (touchEnabled && shouldFocus) {
                    takePhotoSource = "btn_takephoto";
                    startCapture();
                } else if (shouldFocus) {
                    focusAt(touchX, touchY);
                }
            }
        }

        @Override
        public void handleZoom(boolean zoomIn) {
            // Zoom is stepped by MaskArrayParser on the raw camera, one direction per gesture.
            MaskArrayParser.setZoom(CameraActivity.this, zoomIn, cameraController.camera);
        }
    }

    /**
     * After the filter panel's show or hide animation ends, resizes the bottom bar with no other
     * animators.
     */
    private AnimatorListenerAdapter filterAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            animateBars(true);
        }
    };

    /**
     * Single switch for every control that can start a capture or change camera settings;
     * disabling also closes the adjust drop-down. The switch-camera button stays disabled on
     * one-camera devices whatever enabled is.
     */
    private void setShootingEnabled(boolean enabled) {
        shutterEnabled = enabled;
        previewSurface.setEnabled(enabled);
        topMenuBar.getSwitchCameraImg().setEnabled(enabled && cameraController.hasFrontAndBackCamera());
        topMenuBar.getAdjustImg().setEnabled(enabled);
        if (!enabled) {
            showMenuIcon.setVisibility(View.GONE);
            adjustBar.setVisibility(View.GONE);
        }
        adjustBar.setEnabled(enabled);
        takePictureButton.setEnabled(enabled);
        setBottomButtonsEnabled(enabled);
        setExposureEnabled(enabled);
    }

    /**
     * Called through ImageUtils.ViewListener. Only the filter layout id reacts, hiding the
     * gallery, shutter and filter buttons.
     */
    @Override
    public void setListener(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.layout_filter:
                setBottomButtonsVisibility(View.GONE);
                break;
        }
    }

    /**
     * The bottom margin is 3dp plus the larger of filterHeight and the action bar height plus
     * 40dp. With a 300 px bar at density 3, a filterHeight of 0 becomes 420 and the margin 429.
     */
    private void setFilterNameMargin(int filterHeight) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.tv_filterName)
                .getLayoutParams();
        if (filterHeight < actionBar.getHeight() + ImageUtils.dpToPixels(this, 40)) {
            filterHeight = actionBar.getHeight() + ImageUtils.dpToPixels(this, 40);
        }
        layoutParams.setMargins(0, 0, 0,
                ImageUtils.dpToPixels(this, 3) + filterHeight
        );
        findViewById(R.id.tv_filterName).setLayoutParams(layoutParams);
    }

    /**
     * A missing frame shows a failure toast and re-enables shooting. Otherwise the frame is shared
     * through ImageUtils.sharedBitmap and animated, and saved when save is true.
     */
    private void showCapturedResult(boolean save) {
        if (lastBitmap == null) {
            Toast.makeText(this, getString(R.string.picture_save_failed), Toast.LENGTH_SHORT).show();
            Analytics.getInstance().logMessage(this, "cameraActivity's picture is null");
            setShootingEnabled(true);
        } else {
            ImageUtils.sharedBitmap = lastBitmap;
            animateCapturedImage(save);
        }
    }

    private void animateCapturedImage(boolean save) {
        galleryButton.getPivotX();
        float cy = galleryButton.getPivotY();
        animatorView.getX();
        animatorView.setImageBitmap(lastBitmap);
        float bitmapHeight = lastBitmap.getHeight();
        animatorView.setVisibility(View.VISIBLE);
        // The capture shrinks to nothing from its top-left corner while moving 30 px right and
        // down by the gallery button's pivot y plus the bitmap height. It fades from 0.3 to 0 over
        // 300 ms; fillAfter holds the end state until the view is hidden.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, 0, 0);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Controls are re-enabled only when the animation ends, so another capture cannot
                // begin while the previous one is still flying out.
                animatorView.setVisibility(View.GONE);
                galleryButton.setEnabled(true);
                takePictureButton.setEnabled(true);
                filterButton.setEnabled(true);
                previewSurface.setEnabled(true);
                setShootingEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 30, 0, cy + bitmapHeight);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        Animation alphaAnimation = new AlphaAnimation(0.3f, 0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        photoAnimation = new AnimationSet(this, null);
        photoAnimation.setDuration(300);
        photoAnimation.addAnimation(scaleAnimation);
        photoAnimation.addAnimation(translateAnimation);
        photoAnimation.addAnimation(alphaAnimation);
        animatorView.startAnimation(photoAnimation);
        // The saved file gets a freshly generated name and the current photo rotation. A collage
        // was already written by composeCollage under its own name.
        if (save) BitmapLoader.saveBitmap(lastBitmap, this, ImageUtils.getPhotoRotation(getApplicationContext()), ImageUtils
                        .generateFileName() + ".jpg",
                new BitmapLoader.PictureCallback() {
                    @Override
                    public void onPictureCreated(Bitmap bitmap) {

                    }
                });
    }

    /**
     * Creates the filter panel on the first swipe if needed; d is the offset passed to
     * selectFilterAt.
     */
    private void slideFilter(int d) {
        if (filterPanel == null) {
            ensureFilterPanel();
        }
        filterPanel.selectFilterAt(d);
    }

    /**
     * Starts one focus at a time. The touch y is shifted by the preview's cached screen offset
     * before being passed with the screen size, and focusing is cleared and the ring hidden in the
     * callback.
     */
    public void focusAt(float x, float y) {
        if (!focusing) {
            if (screenYOffset == -1) {
                screenYOffset = FocusHelper.getScreenY(previewSurface);
            }
            focusing = true;
            FocusHelper.startFocus(cameraController.getRawCamera(), x, y + screenYOffset, screenWidth, screenHeight,
                    focusView, new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (LogUtils.isDebugEnabled()) {
                                LogUtils.logFormat("onAutoFocus", "focus : %b", success);
                            }
                            focusing = false;
                            if (focusView.getVisibility() == View.VISIBLE) {
                                focusView.setVisibility(View.GONE);
                            }
                        }
                    }
            );
        }
    }

    private ImageView focusView;

    private void addSticker(Bitmap sticker) {
        int size;
        Matrix matrix;
        Matrix matrix2;
        Matrix matrix3;
        SnapSticker snapSticker;
        // The sticker is scaled to a 110dp square before it is wrapped for snapView.
        size = ResourceUtils.dpToPx(110);
        sticker = BitmapLoader.scaleBitmap(sticker, size, size, true);
        snapSticker = new SnapSticker(ImageUtils.getScreenSize(CameraActivity.this).x);
        snapSticker.setBitmap(sticker);
        matrix = new Matrix();
        matrix3 = new Matrix();
        matrix2 = new Matrix();
        int width = snapView.getWidth();
        int height = snapView.getHeight();
        // A random position from 1 to the view size, moved back by the sticker size when it would
        // overflow: with width 1080 and a 330 px sticker, x = 900 becomes 570. Only the second
        // matrix carries this translation.
        int x = (int) (Math.random() * width) + 1;
        int y = (int) (Math.random() * height) + 1;
        if ((x + sticker.getWidth()) > width) {
            x = x - sticker.getWidth();
        }
        if ((y + sticker.getHeight()) > height) {
            y = y - sticker.getHeight();
        }
        matrix2.postTranslate(x, y);
        snapView.addSticker(snapSticker, matrix, matrix2, matrix3);
        // snapView is made visible on the first sticker and redrawn after each one.
        if (snapView.getVisibility() != View.VISIBLE) {
            snapView.setVisibility(View.VISIBLE);
        }
        snapView.invalidate();
        snapView.notifyStickerAdded();
    }

    private void clearStickers() {
        snapView.clearAll();
    }

    /**
     * The emoji is a sixth of the width, with a width/50 margin on the left and bottom. In square
     * mode the bottom margin also skips half the height cropped by the overlays: a 1440 px surface
     * on a 1080 px screen gives 180 + 21 = 201.
     */
    private void updateEmojiLayout(float aspectRatio) {
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) emojiView.getLayoutParams();
        layoutParams.width = screenWidth / 6;
        layoutParams.height = screenWidth / 6;
        if (aspectRatio != 1) {
            layoutParams.setMargins(screenWidth / 50, 0, 0, screenWidth / 50);
        } else {
            layoutParams.setMargins(screenWidth / 50, 0, 0, (previewSurface.getMeasuredHeight() - screenWidth) / 2 + (screenWidth / 50));
        }
        emojiView.setLayoutParams(layoutParams);
    }

    private int randomEmojiIndex() {
        // Math.random() * 118 lies in 0 to just under 118, so the cast plus 1 gives 1..118; the
        // matching file is then loaded from the emoji assets.
        emojiIndex = (int) (Math.random() * 118) + 1;
        ImageUtils.loadImageAsset(this, "emoji/", emojiIndex + "", emojiView, "");
        return emojiIndex;
    }

    /**
     * Recycles every frame not yet recycled and empties the list. It runs on the collage worker
     * after composing and on the main thread when a new template is picked.
     */
    private void recycleCollageBitmaps() {
        if (collageBitmaps != null && collageBitmaps.size() > 0) {
            for (int i = 0; i < collageBitmaps.size(); i++) {
                if (collageBitmaps.get(i) != null) {
                    if (!collageBitmaps.get(i).isRecycled()) {
                        collageBitmaps.get(i).recycle();
                    }
                }
            }
            collageBitmaps.clear();
        }
    }

    /**
     * Plays the given animators together and, when showActionBar is true, also moves the bar and
     * shutter button to their other size over 200 ms. uiEnabled stays false until the whole set
     * ends.
     */
    private void animateBars(boolean showActionBar, Animator... animators) {
        uiEnabled = false;
        barAnimatorSet = new AnimatorSet();
        barAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                uiEnabled = true;
            }
        });
        List<Animator> list = new ArrayList<>();
        if (animators != null) {
            for (Animator a : animators) {
                list.add(a);
            }
        }
        if (showActionBar) {
            int begin;
            int end;
            // A bar taller than bottomBarDimen animates from savedBarHeight down to
            // bottomBarDimen; otherwise it goes back up to savedBarHeight. Since actionBarHeight
            // is updated every frame, consecutive calls alternate.
            if (actionBarHeight > bottomBarDimen) {
                begin = savedBarHeight;
                end = bottomBarDimen;
            } else {
                begin = bottomBarDimen;
                end = savedBarHeight;
            }
            ValueAnimator backgroundAnimator = ObjectAnimator.ofInt(begin, end);
            backgroundAnimator.setDuration(200);
            backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBar
                            .getLayoutParams();
                    layoutParams.height = value;
                    actionBarHeight = value;
                    actionBar.setLayoutParams(layoutParams);
                }
            });
            list.add(backgroundAnimator);

            int height1;
            int height2;
            // The shutter button follows the same direction: from camera_actionbar_picture to
            // camera_action_btn_wh while the bar shrinks, and back when it grows.
            if (actionBarHeight > bottomBarDimen) {
                height1 = ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_actionbar_picture);
                height2 = ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_action_btn_wh);
            } else {
                height1 = ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_action_btn_wh);
                height2 = ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_actionbar_picture);
            }
            ValueAnimator valueAnimator = ObjectAnimator.ofInt(height1, height2);
            valueAnimator.setDuration(200);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) takePictureButton
                            .getLayoutParams();
                    layoutParams.height = height;
                    takePictureButton.setLayoutParams(layoutParams);
                }
            });
            list.add(valueAnimator);
        }
        barAnimatorSet.playTogether(list);
        barAnimatorSet.start();
    }

    @Override
    public void onGuideStateChanged(boolean show) {
        // The guide's show flag is passed straight to setShootingEnabled.
        setShootingEnabled(show);
    }

    /**
     * The first press shows the exit hint and arms exitPending for 1500 ms; only a second press
     * inside that window finishes the activity.
     */
    private void handleBackPress() {
        if (exitPending) {
            finish();
        } else {
            exitPending = true;
            Toast.makeText(HiApplication.getInstance(), HiApplication.getInstance().getResources().getText(R.string.main_hint_exit),
                    Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1500);
        }
    }

    /**
     * Request code handled by onPermissionSuccess to open the mask preview with the last captured
     * bitmap.
     */
    private static final int REQUEST_SHARE = 11;
}
