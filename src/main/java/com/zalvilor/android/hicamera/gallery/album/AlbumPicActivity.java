/*
 * Shows a swipeable full-screen preview of photos and videos. The list comes either from intent
 * extras or, when a camera page source is present, from RecentPhotoManager, and the user can
 * collect, share, edit, delete, play or inspect the current item. loadPhotos picks the list and
 * installs the page listener. showPhoto removes date headers and finds the start index, and the
 * read-storage success path then builds the AlbumPicAdapter. Every later page change refreshes the
 * shared currentIndex, currentPhoto and currentPath fields, the aspect-ratio theme and the collect
 * icon, and every button handler reads those fields. GalleryNativeAdManager inserts ad entries
 * into the same photos list and swaps them through callbacks that check the current index first.
 */
package com.zalvilor.android.hicamera.gallery.album;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.cameralib.ExifReader;
import com.zalvilor.android.cameralib.MediaScanner;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.gallery.DayPhotoInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.RecentPhotoManager;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.dialog.DialogPrefs;
import com.zalvilor.android.hicamera.dialog.RateDialogHelper;
import com.zalvilor.android.hicamera.dialog.RateUsDialog;
import com.zalvilor.android.hicamera.dialog.SharePopupWindow;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.stats.LogUploader;
import com.zalvilor.android.hicamera.util.CollectedPicPathArrayList;
import com.zalvilor.android.hicamera.util.DateFormatter;
import com.zalvilor.android.hicamera.util.ResourceUtils;
import com.zalvilor.android.hicamera.video.VideoPlayerActivity;
import com.zalvilor.android.hicamera.view.AdDeleteDialog;
import com.zalvilor.android.nativead.GalleryNativeAdManager;
import com.zalvilor.android.ui.base.BaseActivity;
import com.zalvilor.android.util.TintUtils;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.CollectionUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click listener for all toolbar and bottom-bar controls, and onClick
 * dispatches them by view id. It also receives onImageBound from the adapter, so a tap on a page
 * image toggles the bars.
 */
public class AlbumPicActivity extends BaseActivity implements View.OnClickListener,
        AlbumPicAdapter.OnImageBoundListener {
    /**
     * These request codes are passed to the base class's requestPermissions and come back in
     * onPermissionSuccess and onPermissionFailed. The read code gates building the pager, and the
     * delete code gates removing the current file from storage.
     */
    private static final int REQUEST_READ_STORAGE = 11;
    /**
     * Tags the editor launch so that onActivityResult can close the preview when editing returns
     * RESULT_OK with data.
     */
    private static final int REQUEST_EDIT = 12;
    private static final int REQUEST_DELETE_STORAGE = 22;
    /**
     * premodeFlag takes this value when the preview was opened from the camera, either through a
     * non-empty page source or the "premode" extra. In that mode back opens MaskCameraActivity and
     * the right-hand controls open GalleryActivity, instead of both just leaving the screen.
     */
    private static final int PREMODE_CAMERA = 1;
    /**
     * These are the message codes handleWallpaperResult turns into toasts; any other what value
     * only clears the wait progress.
     */
    private static final int WALLPAPER_FAIL = 0;
    private static final int WALLPAPER_SUCCESS = 100;
    /**
     * An EXIF coordinate read as exactly this string is treated as having no location, so
     * showPhotoInfo leaves that text view at its layout default instead of printing zero.
     */
    private static final String ZERO_LOCATION = "0.0";

    private RelativeLayout toolRoot;
    private RelativeLayout previewRoot;
    private View toolbar;
    private ImageView redDot;

    private RelativeLayout editContainer;

    private ViewPager pager;
    private ImageView backButton;
    private TextView titleView;
    private ImageView albumButton;
    private TextView rightTextView;
    private ImageView editButton;
    private TextView editTextView;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView videoButton;
    private TextView lineView;
    private ActivityHandler weakHandler;
    /**
     * Holds the paths the user collected, newest first. It is rebuilt from preferences on every
     * onResume and written back under "collected_pics" after each collect toggle, and after a
     * delete that removes a collected path.
     */
    private CollectedPicPathArrayList<String> collectedPaths;

    private ImageView collectButton;

    private Context context = null;
    /**
     * Path of the item under the pager's current page. onPageSelected, showPhoto and the delete
     * path set it together with currentPhoto and currentIndex, and always to currentPhoto.path, so
     * every action works on the page the user is looking at.
     */
    private String currentPath = null;
    private PhotoInfo currentPhoto;
    private AlbumPicAdapter pagerAdapter = null;
    private List<PhotoInfo> photos = null;
    /**
     * Index into photos after the date headers have been removed. It drops to -1 when the last
     * remaining item is deleted; currentPhoto and currentPath then still point at the deleted
     * item.
     */
    private int currentIndex = 0;
    /**
     * Mirrors whether currentPath is in collectedPaths. onClick uses it to decide whether a tap on
     * the collect button removes the path or adds it.
     */
    private boolean collected = false;

    private LinearLayout bottomBar;
    /**
     * Set when the user taps the bottom bar away, so that onPageSelected keeps the bar hidden on
     * ordinary pages. onNewIntent and the show branch of the image tap clear it.
     */
    private boolean bottomHidden;
    /**
     * Width divided by height of the current image, written by computeAspectRatio. It is read by
     * applyBackground and by every 0.56/0.25 check that chooses the tall-image collect icon.
     */
    private float aspectRatio = (float) 0;
    /**
     * Either "photo" or "video" for the current item, sent as the preview_type parameter with
     * several click events. It stays empty until a page has been shown.
     */
    private String previewType = "";

    /**
     * Set to 102 when a "c_page" extra is present, otherwise to the " whichcamera" extra, with 0
     * as the default. logPreviewEvent only logs for 101 or 102.
     */
    private int fromType;

    private String pageSource;
    /**
     * Index of the page the preview opened on. onPageSelected counts the preview_num parameter
     * relative to this index.
     */
    private int previewBaseIndex = 0;

    /**
     * The same start index, handed to the ad manager for exposure tracking and ad insertion. It
     * stays -1 when the requested item is not found in the list.
     */
    private int initialIndex = -1;
    private int premodeFlag;
    /**
     * Holds the "from_gallery" extra, re-read on every loadPhotos. Its value selects which
     * swipe-count event onPageSelected logs: the album event or the home event.
     */
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent runs before super.onCreate, so pageSource and fromType are already set by the
        // time any code run from the base onCreate reads them; initTopBar and loadPhotos both
        // branch on pageSource.
        readIntent();
        super.onCreate(savedInstanceState);
        context = this;
        // This comes after readIntent so that fromType can pick which of the two page-view events,
        // if either, is logged.
        logPreviewEvent("beau_view_pv", "funcam_view_pv");
        Analytics.getInstance().logEvent(this, "preview_pv");
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            pageSource = intent.getStringExtra("c_page");
            // A non-empty "c_page" marks a camera-origin launch. fromType is then forced to 102,
            // and photos are later taken from RecentPhotoManager rather than from the intent.
            if (!TextUtils.isEmpty(pageSource)) {
                fromType = 102;
            } else {
                fromType = getIntent().getIntExtra(" whichcamera", 0);

            }
            // An "is_show" value of 4 lets RateDialogHelper decide whether to prompt. Any
            // non-empty "is_show_gpdialog" runs showRateDialog, which applies its own usage
            // thresholds.
            if (intent.getIntExtra("is_show", 0) == 4) {
                RateDialogHelper.maybeShowRate(this);
            }
            String gpDialog = intent.getStringExtra("is_show_gpdialog");
            if (!TextUtils.isEmpty(gpDialog)) {
                showRateDialog();
            }
        }
    }

    /**
     * Chooses bar colours from the width/height ratio, with a window of plus or minus 0.05. Only
     * ratios near 0.56 or near 0.25 get the dark bars and white icons; for example, 1080x1920
     * gives 0.5625, which falls within 0.05 of 0.56. Every other ratio, including square (1.0) and
     * 3:4 portrait (0.75), ends with white bars and the light icon set.
     */
    private void applyBackground(float f) {
        if (Math.abs(f - 1.0f) < 0.05f) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            bottomBar.setBackgroundColor(getResources().getColor(R.color.white));
            applyLightTheme();
        } else if (Math.abs(f - 0.75f) < 0.05f) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            bottomBar.setBackgroundColor(getResources().getColor(R.color.white));
            applyLightTheme();
        } else if (Math.abs(f - 0.56f) < 0.05f || Math.abs(f - 0.25f) < 0.05f) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.album_bottom_bac_16_9));
            bottomBar.setBackgroundColor(getResources().getColor(R.color.album_bottom_bac_16_9));
            applyDarkTheme();
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            bottomBar.setBackgroundColor(getResources().getColor(R.color.white));
            applyLightTheme();
        }
    }

    /**
     * Tints the four icon buttons with the album_4_3 state list and gives the text and divider the
     * gallery text colour. applyDarkTheme sets exactly the same ten views, so switching pages
     * always overwrites the previous theme completely.
     */
    private void applyLightTheme() {
        ColorStateList colorStateList = getResources().getColorStateList(R.color
                .album_4_3);
        TintUtils.setTintedDrawable(R.drawable.icon_delete, colorStateList, deleteButton);
        TintUtils.setTintedDrawable(R.drawable.icon_edit_share, colorStateList, shareButton);
        TintUtils.setTintedDrawable(R.drawable.icon_camer_goback, colorStateList, backButton);
        TintUtils.setTintedDrawable(R.drawable.preview_takephoto, colorStateList, albumButton);

        editButton.setImageResource(R.drawable.icon_edit_selected);
        editTextView.setTextColor(getResources().getColor(R.color.txt_gallery));
        lineView.setBackgroundColor(getResources().getColor(R.color.txt_gallery));
        titleView.setTextColor(getResources().getColor(R.color.txt_gallery));
        rightTextView.setTextColor(getResources().getColor(R.color.txt_gallery));
        editContainer.setBackgroundResource(R.drawable.edit_bottom_bac);
    }

    /**
     * Applies the counterpart for tall images: pressed-style drawables tinted with album_16_9, and
     * white text and divider, so the controls stay visible on the album_bottom_bac_16_9 bars.
     */
    private void applyDarkTheme() {
        ColorStateList colorStateList = getResources().getColorStateList(R.color
                .album_16_9);
        TintUtils.setTintedDrawable(R.drawable.icon_edit_delete, colorStateList, deleteButton);
        TintUtils.setTintedDrawable(R.drawable.icon_edit_share_pressed, colorStateList, shareButton);
        TintUtils.setTintedDrawable(R.drawable.icon_camer_goback_pressed, colorStateList, backButton);
        TintUtils.setTintedDrawable(R.drawable.preview_takephoto_pressed, colorStateList, albumButton);

        editButton.setImageResource(R.drawable.edit_edit_16_9);
        editTextView.setTextColor(Color.WHITE);
        lineView.setBackgroundColor(Color.WHITE);
        titleView.setTextColor(Color.WHITE);
        rightTextView.setTextColor(Color.WHITE);
        editContainer.setBackgroundResource(R.drawable.edit_bottom_bac_16_9);
    }

    @Override
    protected void setContent() {
        super.setContent();
        TAG = AlbumPicActivity.this.getClass().getSimpleName();
        setContentView(R.layout.activity_album_pic);
        // Removing the window background avoids drawing an extra layer underneath the full-screen
        // layout.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Reuses the running activity for a new list: the bottom bar is shown again and loadPhotos
     * reloads from the new intent. readIntent and initTopBar are not rerun, so pageSource,
     * fromType and premodeFlag keep their values from the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bottomHidden = false;
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        loadPhotos(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBarsVisible(true);
        // The red hint dot on the edit control defaults to visible. The edit tap hides it and
        // stores false under "edit_show_red".
        Boolean editIsShow = PrefsUtils.getBoolean2(this, "edit_show_red", true);
        if (editIsShow) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
        // The collected list is rebuilt from preferences on each resume, so the icon reflects the
        // stored state after returning from another screen. When the path is not collected, the
        // tall-image icon variant is used only for ratios near 0.56 or 0.25.
        collectedPaths = new CollectedPicPathArrayList<>();
        collectedPaths.addAll(PrefsUtils.getStringList(this, "collected_pics"));
        if (collectedPaths != null && collectedPaths.contains(currentPath)) {
            collectButton.setImageResource(R.drawable.icon_collected);
            collected = true;
        } else {
            if (Math.abs(aspectRatio - 0.56f) < 0.05f ||
                    Math.abs(aspectRatio - 0.25f) < 0.05f) {
                collectButton.setImageResource(R.drawable.edit_16_9);
            } else {
                collectButton.setImageResource(R.drawable.icon_uncollected);
            }
            collected = false;
        }
        // After an ad click has stored lastAdIndex and currentAd in the manager, the next resume
        // asks for a replacement ad.
        refreshCollectAd();
    }


    /**
     * Removes DayPhotoInfo header entries in place through the iterator; removing through the list
     * while iterating would throw ConcurrentModificationException. This leaves pager positions
     * matching real items only. A null list is left alone.
     */
    private void removeDayInfos() {
        if (photos != null) {
            Iterator<PhotoInfo> iterator = photos.iterator();
            while (iterator.hasNext()) {
                PhotoInfo next = iterator.next();
                if (next instanceof DayPhotoInfo) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // initTopBar has to run before loadPhotos. showPhoto's applyBackground tints backButton
        // and albumButton and colours titleView and rightTextView, and initTopBar is what looks
        // them up.
        initTopBar();
        lineView = (TextView) findViewById(R.id.tv_line);
        collectButton = (ImageView) findViewById(R.id.iv_collect);
        pager = (ViewPager) findViewById(R.id.vp_preview);
        editTextView = (TextView) findViewById(R.id.tv_edit_pic);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        editButton = (ImageView) findViewById(R.id.iv_edit);
        videoButton = (ImageView) findViewById(R.id.iv_album_video);
        toolbar = findViewById(R.id.preview_toolbar);
        toolRoot = (RelativeLayout) findViewById(R.id.rl_tool);
        previewRoot = (RelativeLayout) findViewById(R.id.rl_preView);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
        editContainer = (RelativeLayout) findViewById(R.id.ll_edit_pic);
        editContainer.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        redDot = (ImageView) findViewById(R.id.red);
        // The ad manager is created before loadPhotos because the adapter, onPageSelected and the
        // delete path all use photoManager. managerCallback and messageHandler are field
        // initializers, so they already exist when they are passed here.
        photoManager = new GalleryNativeAdManager(this, managerCallback, messageHandler);
        loadPhotos(getIntent());
    }

    /**
     * With a page source, the list comes from RecentPhotoManager and its first item becomes the
     * start page. If that list is still empty, the loader is bound with messageHandler and
     * showPhoto receives null, which leaves the pager without an adapter until message 600
     * arrives. Without a page source, the list and start item come from the "files" and
     * "CurrentPage" serializable extras.
     */
    private void loadPhotos(Intent intent) {
        PhotoInfo currentPage = null;
        fromSource = intent.getStringExtra("from_gallery");

        if (!TextUtils.isEmpty(pageSource)) {
            photos = RecentPhotoManager.getInstance(this).getPhotos();
            if (!CollectionUtils.isEmpty(photos)) {
                currentPage = photos.get(0);
            } else {
                RecentPhotoManager.getInstance(this).bind(this.getSupportLoaderManager(),
                        messageHandler, null, 0, 0, 0);
            }
        } else {
            photos = (List<PhotoInfo>) intent.getSerializableExtra("files");
            currentPage = (PhotoInfo) intent.getSerializableExtra("CurrentPage");
        }

        // Clearing first stops a reload from onNewIntent from stacking a second listener, which
        // would otherwise run every page update twice.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                currentPhoto = photos.get(currentIndex);
                currentPath = currentPhoto.path;
                // isHidden acts as a once-only flag for the swipe-count event. The event fires the
                // first time a page after the start page is reached; for example, a start index of
                // 3 and a selected index of 5 sends preview_num "3". Pages before the start index
                // are marked without logging anything.
                if (!currentPhoto.isHidden) {
                    currentPhoto.isHidden = true;
                    if (currentIndex > previewBaseIndex && !TextUtils.isEmpty
                            (fromSource)) {
                        if ("is_from_gallery".equals(fromSource)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("preview_num", String.valueOf
                                    (currentIndex - previewBaseIndex + 1));
                            Analytics.getInstance().logEventWithParams(context,
                                    "st_album_preview", map);
                        }

                        if ("is_from_mask".equals(fromSource)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("preview_num", String.valueOf
                                    (currentIndex - previewBaseIndex + 1));
                            Analytics.getInstance().logEventWithParams(context,
                                    "st_home_preview", map);
                        }
                    }
                }
                // The ratio is recomputed first because applyBackground and the collect-icon
                // choice below both read aspectRatio.
                computeAspectRatio(currentPath);
                applyBackground(aspectRatio);
                // Entries with isCollected set are handled as videos: the play button is shown,
                // previewType becomes "video", and the edit control is dimmed and disabled.
                if (currentPhoto.isCollected) {
                    videoButton.setVisibility(View.VISIBLE);
                    previewType = "video";
                    editContainer.setAlpha(0.5f);
                    editContainer.setEnabled(false);
                } else {
                    videoButton.setVisibility(View.GONE);
                    previewType = "photo";
                    editContainer.setAlpha(1.0f);
                    editContainer.setEnabled(true);
                }
                if (collectedPaths != null && collectedPaths.contains(currentPath)) {
                    collectButton.setImageResource(R.drawable.icon_collected);
                    collected = true;
                } else {
                    if (Math.abs(aspectRatio - 0.56f) < 0.05f || Math
                            .abs(aspectRatio - 0.25f) < 0.05f) {
                        collectButton.setImageResource(R.drawable.edit_16_9);
                    } else {
                        collectButton.setImageResource(R.drawable.icon_uncollected);
                    }
                    collected = false;
                }
                logPreviewEvent("beau_view_slide", "funcam_view_slide");
                Analytics.getInstance().logEvent(AlbumPicActivity.this, "st_preview_slide");
                photoManager.trackAdExposure(position, currentPhoto, initialIndex);
                // isVideo entries are treated as ad pages: the bottom bar is hidden whatever
                // bottomHidden says, and loadAd runs. On all other pages the bar follows
                // bottomHidden.
                if (currentPhoto.isVideo) {
                    currentPhoto.isHidden = true;
                    bottomBar.setVisibility(View.GONE);
                    loadAd(currentPhoto);
                } else if (bottomHidden) {
                    bottomBar.setVisibility(View.GONE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                // isLocked is set only after loadAd has run, so loadAd sees the value from before
                // this selection.
                currentPhoto.isLocked = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        showPhoto(currentPage);
    }

    /**
     * The video/photo state and ratio are computed for the requested item before the headers are
     * removed. The start index is then found with equals in the filtered list. If the item is
     * missing, currentIndex keeps its earlier value and initialIndex is left unchanged. With an
     * empty list nothing further happens, and the adapter is never built.
     */
    private void showPhoto(PhotoInfo currentPage) {
        if (currentPage != null) {
            computeAspectRatio(currentPage.path);
            if (currentPage.isCollected) {
                videoButton.setVisibility(View.VISIBLE);
                previewType = "video";
                editContainer.setAlpha(0.5f);
                editContainer.setEnabled(false);
            } else {
                videoButton.setVisibility(View.GONE);
                previewType = "photo";
                editContainer.setAlpha(1.0f);
                editContainer.setEnabled(true);
            }
        }
        applyBackground(aspectRatio);

        // remove the date header entries of the gallery list
        removeDayInfos();

        if (currentPage != null) {
            if (photos.contains(currentPage)) {
                currentIndex = photos.indexOf(currentPage);
                initialIndex = currentIndex;
                previewBaseIndex = currentIndex;
            }
        }
        if (!CollectionUtils.isEmpty(photos)) {
            // A value left at -1 by deleting the last item is reset here, so get(0) is used
            // instead of an invalid index.
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            currentPhoto = photos.get(currentIndex);
            currentPath = currentPhoto.path;
            // The opening page is marked as already seen, so its own selection never logs the
            // swipe-count event.
            currentPhoto.isHidden = true;
            collectButton.setOnClickListener(this);
            // When requestPermissions returns false, the read-storage success path runs
            // immediately. That path builds the adapter and attaches the delete and share
            // listeners.
            if (!requestPermissions(REQUEST_READ_STORAGE, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE})) {
                onPermissionSuccess(REQUEST_READ_STORAGE);
            }
        }
    }

    /**
     * Only camera-origin launches show the right-hand camera controls. For every other launch they
     * are hidden and the title reads the album string.
     */
    private void initTopBar() {
        if (!TextUtils.isEmpty(pageSource)) {
            premodeFlag = PREMODE_CAMERA;
        } else {
            premodeFlag = getIntent().getIntExtra("premode", 0);
        }
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        albumButton = (ImageView) findViewById(R.id.iv_right);
        rightTextView = (TextView) findViewById(R.id.tv_right);

        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        findViewById(R.id.iv_right1).setOnClickListener(this);

        if (premodeFlag == PREMODE_CAMERA) {
            rightTextView.setVisibility(View.VISIBLE);
            albumButton.setVisibility(View.VISIBLE);
        } else {
            rightTextView.setVisibility(View.GONE);
            albumButton.setVisibility(View.GONE);
            titleView.setText(getString(R.string.album));
        }
    }

    /**
     * With inJustDecodeBounds set, only the file header is read for its dimensions, not the
     * pixels. A 3000x4000 file gives 0.75. If decoding fails, BitmapFactory reports -1 for both
     * dimensions, giving 1.0 and therefore the light theme. The result is stored in aspectRatio as
     * a side effect; callers ignore the return value.
     */
    private float computeAspectRatio(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        aspectRatio = (float) options.outWidth / (float) options.outHeight;
        return aspectRatio;
    }

    @Override
    public void onClick(View v) {
        // Each branch acts on the currentPath or currentPhoto set by the last page update. The map
        // carries previewType for the events that take parameters.
        HashMap<String, String> map = new HashMap<>();
        map.put("preview_type", previewType);
        switch (v.getId()) {
            case R.id.iv_delete:
                showDeleteDialog();
                Analytics.getInstance().logEventWithParams(this, "st_preview_delete", map);
                break;

            case R.id.iv_collect:
                // Each collect tap counts towards the rating prompt. When "gp_pop_show_where" is
                // 2, the rating check also runs on this tap.
                RateDialogHelper.setGalleryClicks(RateDialogHelper.getGalleryClicks() + 1);
                int gpDialogShow = DialogPrefs.getInt(this, "gp_pop_show_where", 0);
                if (gpDialogShow == 2) {
                    RateDialogHelper.maybeShowRate(this);
                }
                // Un-collecting shows the cancel toast only when the path really was in the list.
                // Collecting inserts at the head, so the stored list stays newest first.
                if (collected) {
                    if (Math.abs(aspectRatio - 0.56f) < 0.05f || Math
                            .abs(aspectRatio - 0.25f) < 0.05f) {
                        collectButton.setImageResource(R.drawable.edit_16_9);
                    } else {
                        collectButton.setImageResource(R.drawable.icon_uncollected);
                    }
                    collected = false;
                    if (collectedPaths != null && collectedPaths.contains(currentPath)) {
                        collectedPaths.remove(currentPath);
                        Toast.makeText(this, getString(R.string.cancel_collection),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    collected = true;
                    collectButton.setImageResource(R.drawable.icon_collected);
                    if (collectedPaths != null) {
                        collectedPaths.add(0, currentPath);
                    }
                    Toast.makeText(this, getResources().getString(R.string.sucess_collect),
                            Toast.LENGTH_SHORT).show();
                    Analytics.getInstance().logEvent(this, "gallery_btn_pic_storage_pvw");
                    logPreviewEvent("beau_view_collect", "funcam_view_collect");
                }
                // The whole list is written under "collected_pics" after either branch; onResume
                // reads that same key back.
                PrefsUtils.putString2(this, "collected_pics", collectedPaths.toString());
                Analytics.getInstance().logEventWithParams(this, "st_preview_collect", map);
                break;

            case R.id.iv_share:
                setBarsVisible(false);
                shareCurrent();
                logPreviewEvent("beau_view_share", "funcam_view_share");
                Analytics.getInstance().logEventWithParams(this, "st_preview_share", map);
                break;

            case R.id.tv_edit_pic:
            case R.id.iv_edit:
            case R.id.ll_edit_pic:
                // The edit tap hides the red dot for good. An edit-click count of -1 stays at -1,
                // and any other value is incremented.
                redDot.setVisibility(View.GONE);
                PrefsUtils.putBoolean(this, "edit_show_red", false);
                int rateUsDialogIsAlready = RateDialogHelper.getEditClicks();
                if (rateUsDialogIsAlready > -1) {
                    rateUsDialogIsAlready++;
                    RateDialogHelper.setEditClicks(rateUsDialogIsAlready);
                }
                float clickEditTimes = PrefsUtils.getFloat2(AlbumPicActivity.this,
                        "clickEdit", 0);
                // For pt, fr, in and th the editor always opens. For every other language the
                // "clickEdit" counter holds it back once. Stored values 0 to 3 open the editor and
                // count up. A stored 4 skips opening and stores 5. From 5 on the editor opens on
                // every tap and nothing more is written.
                switch (ImageUtils.languageCode) {
                    case "pt":
                    case "fr":
                    case "in":
                    case "th":
                        setBarsVisible(false);
                        Analytics.getInstance().logEvent(AlbumPicActivity.this, "btn_edit");
                        Intent intent = new Intent(context, EditImageActivity.class);
                        intent.putExtra("photoPath", currentPath);
                        intent.putExtra("intent_gp_show_edit", "1");
                        // The cached image is cleared before the launch, and Glide's memory cache
                        // is cleared 500 ms after the editor launch has been requested.
                        ImageUtils.cachedImage = null;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Glide.get(AlbumPicActivity.this).clearMemory();
                                System.gc();
                            }
                        }, 500);
                        startActivityForResult(intent, REQUEST_EDIT);
                        break;
                    default:
                        if (clickEditTimes != 4) {
                            setBarsVisible(false);
                            Analytics.getInstance().logEvent(AlbumPicActivity.this, "btn_edit");
                            Intent intent1 = new Intent(context, EditImageActivity.class);
                            intent1.putExtra("photoPath", currentPath);
                            intent1.putExtra("intent_gp_show_edit", "1");
                            ImageUtils.cachedImage = null;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Glide.get(AlbumPicActivity.this).clearMemory();
                                    System.gc();
                                }
                            }, 500);
                            startActivityForResult(intent1, REQUEST_EDIT);
                        }
                        if (clickEditTimes <= 4) {
                            PrefsUtils.putFloat(AlbumPicActivity.this, "clickEdit",
                                    clickEditTimes + 1);
                        }
                }
                Analytics.getInstance().logEvent(this, "st_preview_edit");
                Analytics.getInstance().logEvent(this, "preview_edit");
                break;
            case R.id.iv_album_video:
                Intent intent1 = new Intent(this, VideoPlayerActivity.class);
                // The clip path is the photo path with every ".jpg" replaced by ".mp4". A path
                // without ".jpg" is passed unchanged.
                intent1.putExtra("video_path", currentPhoto.path.replace(".jpg", ".mp4"));
                startActivity(intent1);
                Analytics.getInstance().logEvent(this, "st_preview_playvideo");
                break;

            case R.id.iv_back:
            case R.id.tv_title:
                // From the camera, back and title start MaskCameraActivity without finishing this
                // screen. Otherwise exitPreview closes the preview.
                if (premodeFlag == PREMODE_CAMERA) {
                    startActivity(new Intent(this, MaskCameraActivity.class));
                } else {
                    exitPreview();
                }
                Analytics.getInstance().logEventWithParams(this, "st_preview_back", map);
                break;
            case R.id.iv_right:       //查看相册
            case R.id.tv_right:
                // These controls are only visible for camera-origin launches, where they start
                // GalleryActivity. In any other mode they behave like back.
                if (premodeFlag == PREMODE_CAMERA) {
                    startActivity(new Intent(this, GalleryActivity.class));
                } else {
                    exitPreview();
                }
                Analytics.getInstance().logEventWithParams(this, "st_preview_album", map);
                break;

            case R.id.iv_right1:
                showPhotoInfo();
                Analytics.getInstance().logEvent(this, "album_photo_info");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing every pending callback and message stops a late message 600 from reaching
        // showPhoto after the activity has been destroyed.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Requires at least 5 stick clicks and at least 10 photo clicks. The shown-count preference
     * defaults to 1, and RateDialogHelper is asked to show the dialog while that count is 3 or
     * less, with the count passed along.
     */
    private void showRateDialog() {
        int stickCount = RateDialogHelper.getStickClicks();
        int photoCount = RateDialogHelper.getTakePhotoClicks();
        if (stickCount >= 5 && photoCount >= 10) {
            int rateUsDialogHasShownTime = PrefsUtils.getInt2(this,
                    "local_showcount",
                    1);
            if (rateUsDialogHasShownTime <= 3) {
                RateDialogHelper.showRateDialog(this,
                        rateUsDialogHasShownTime);
            }
        }
    }

    /**
     * The popup is anchored to the share button at bottom centre. For video entries the shared
     * file becomes the .mp4 next to the photo, and the popup is switched to video mode.
     */
    private void shareCurrent() {
        SharePopupWindow sharePopupWindow = new SharePopupWindow(context, currentPath);
        if (currentPhoto.isCollected) {
            String videoPath = currentPath.replace(".jpg", ".mp4");
            sharePopupWindow.setFilePath(videoPath);
            sharePopupWindow.setVideo(true);
        }
        sharePopupWindow.showAtLocation((View) findViewById(R.id.iv_share),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * A fromType of 101 logs the first event name and 102 logs the second. Any other value logs
     * nothing.
     */
    private void logPreviewEvent(String beauyPlusEventConstant, String funcamEventConstant) {
        if (this.fromType == 101) {
            Analytics.getInstance().logEvent(this, beauyPlusEventConstant);
        }
        if (this.fromType == 102) {
            Analytics.getInstance().logEvent(this, funcamEventConstant);
        }
    }

    /**
     * Two-step rating flow: "not good" dismisses and opens showFeedbackDialog, while "great" opens
     * RateUsDialog. show() is wrapped because Dialog.show can throw when the activity's window is
     * no longer valid.
     */
    private void showGpDialog() {
        Analytics.getInstance().logEvent(this, "st_rate_pv");
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText(ResourceUtils.format(R.string
                .dialog_first_rate_title, ResourceUtils.getString(R.string.share_name)));
        confirmDialog.setContentText(getString(R.string.dialog_first_rate_content),
                getResources().getColor(R.color.setting_text_color));
        confirmDialog.setCancelButton(getString(R.string.dialog_first_rate_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent(AlbumPicActivity.this,
                                "st_rate_notgood");
                        confirmDialog.dismiss();
                        showFeedbackDialog();
                    }
                });
        confirmDialog.setConfirmButton(getString(R.string.dialog_first_rate_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent(AlbumPicActivity.this,
                                "st_rate_great");
                        confirmDialog.dismiss();
                        RateUsDialog rateUsDialog = new RateUsDialog(AlbumPicActivity.this
                                .context);
                        rateUsDialog.show(context, "camera");
                    }
                });
        try {
            confirmDialog.show();
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Confirming opens FeedbackActivity and cancelling only dismisses; each choice logs its own
     * event.
     */
    private void showFeedbackDialog() {
        Analytics.getInstance().logEvent(this, "st_feedback_pv");
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText(getString(R.string.dialog_feedback_title));
        confirmDialog.setCancelButton(getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent(AlbumPicActivity.this,
                                "st_feedback_no");
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.setConfirmButton(getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent(AlbumPicActivity.this,
                                "st_feedback_yes");
                        confirmDialog.dismiss();
                        startActivity(new Intent(AlbumPicActivity.this,
                                FeedbackActivity.class));
                    }
                });
        try {
            confirmDialog.show();
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public void onImageBound(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    ImageUtils.hideWithAnimation(bottomBar, 1);
                    bottomHidden = true;
                } else {
                    ImageUtils.showWithAnimation(bottomBar, 1);
                    bottomHidden = false;
                }

                if (toolbar.getVisibility() == View.VISIBLE) {
                    ImageUtils.hideWithAnimation(toolbar, 0);
                } else {
                    ImageUtils.showWithAnimation(toolbar, 0);
                }
            }
        });
    }

    /**
     * The wait progress is cleared before the result toast is shown, for any message code.
     */
    private void handleWallpaperResult(Message msg) {
        clearWaitProgressImmediately();
        switch (msg.what) {
            case WALLPAPER_FAIL:
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.set_pic_wall_paper_fail),
                        Toast.LENGTH_SHORT).show();
                break;
            case WALLPAPER_SUCCESS:
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.set_pic_wall_paper_sucess),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The dialog is filled in completely and shown only at the end of the try block. Any exception
     * while reading or formatting EXIF therefore shows the failure toast instead of a half-filled
     * dialog. The width is 80% of the display width; a 1080 px display gives 864.
     */
    private void showPhotoInfo() {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setCancelable(true);
        // The dialog closes with back or the close button, but not with a tap outside it.
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.layout_photo_info, null);
        view.findViewById(R.id.tv_photo_info_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
        dialog.setContentView(view);
        Display mDisplay = getWindowManager().getDefaultDisplay();
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = (int) (0.8 * mDisplay.getWidth());
        mWindow.setAttributes(lp);
        try {
            Map<String, String> exifMap = ExifReader.readExif(currentPath);
            try {
                // The EXIF timestamp is parsed in its colon form and printed with slashes. The
                // space is then replaced by a newline, so date and time appear on two lines. A
                // ParseException leaves the field empty instead of failing the whole dialog.
                String time = DateFormatter.format(
                        DateFormatter.parse(this, exifMap.get("modified_time"),
                                "yyyy:MM:dd HH:mm:ss"),
                        "yyyy/MM/dd HH:mm:ss");
                ((TextView) view.findViewById(R.id.tv_modified_time)).setText(
                        time.replace(" ", "\n"));
            } catch (ParseException e) {
                ((TextView) view.findViewById(R.id.tv_modified_time)).setText("");
            }
            if (!ZERO_LOCATION.equals(exifMap.get("location_latitude"))) {
                ((TextView) view.findViewById(R.id.tv_location_latitude)).setText(exifMap.get
                        ("location_latitude"));
            }
            if (!ZERO_LOCATION.equals(exifMap.get("location_longitude"))) {
                ((TextView) view.findViewById(R.id.tv_location_longitude)).setText(exifMap.get
                        ("location_longitude"));
            }
            ((TextView) view.findViewById(R.id.tv_width)).setText(exifMap.get("width"));
            ((TextView) view.findViewById(R.id.tv_height)).setText(exifMap.get("height"));
            ((TextView) view.findViewById(R.id.tv_maker)).setText(exifMap.get("maker"));
            ((TextView) view.findViewById(R.id.tv_model)).setText(exifMap.get("model"));
            String flash = exifMap.get("flash");
            // Any non-empty value other than "0" is shown as flash on. A missing value or "0" is
            // shown as flash off.
            if (!TextUtils.isEmpty(flash) && !"0".equals(flash)) {
                ((TextView) view.findViewById(R.id.tv_falsh)).setText(getResources()
                        .getString(R.string.flash_open));
            } else {
                ((TextView) view.findViewById(R.id.tv_falsh)).setText(getResources()
                        .getString(R.string.flash_close));
            }
            String focal = exifMap.get("focal_length");
            // A rational focal length is reformatted from its numerator alone. For "473/100" the
            // numerator is "473", which becomes "4.73" and is cut to "4.7mm". For "35/10" the
            // numerator becomes "3.5", which is short enough to stay as "3.5mm". A value starting
            // with "/" leaves an empty numerator, and substring then throws into the outer catch.
            if (!TextUtils.isEmpty(focal) && focal.contains("/")) {
                String str = focal.substring(0, focal.indexOf("/"));
                String focalLength = str.substring(0, 1) + "."
                        + str.substring(1, str.length());
                if (focalLength.length() > 3) {
                    ((TextView) view.findViewById(R.id.tv_focal_length))
                            .setText(focalLength.substring(0, 3) + "mm");
                } else {
                    ((TextView) view.findViewById(R.id.tv_focal_length)).setText(focalLength +
                            "mm");
                }
            } else {
                // A value without a slash is shown as read, with "mm" appended.
                if (!TextUtils.isEmpty(focal)) {
                    ((TextView) view.findViewById(R.id.tv_focal_length)).setText(focal + "mm");
                }
            }
            String whiteBalance = exifMap.get("white_balance");
            // Any non-empty value other than "0" is shown as manual white balance. A missing value
            // or "0" is shown as auto.
            if (!TextUtils.isEmpty(whiteBalance) && !"0".equals(whiteBalance)) {
                ((TextView) view.findViewById(R.id.tv_white_balance)).setText(getResources()
                        .getString(R.string.white_balance_manual));
            } else {
                ((TextView) view.findViewById(R.id.tv_white_balance)).setText(getResources()
                        .getString(R.string.white_balance_auto));
            }
            ((TextView) view.findViewById(R.id.tv_aperture)).setText(exifMap.get("aperture"));
            String exposure = exifMap.get("exposure_time");
            // A decimal exposure is shown as a rounded reciprocal: "0.3" gives 1/3 and "0.008"
            // gives 1/125. Values without a dot are shown as read. A non-numeric value with a dot
            // throws NumberFormatException into the outer catch.
            if (!TextUtils.isEmpty(exposure) && exposure.contains(".")) {
                float value = Float.parseFloat(exposure);
                // "0.0" divides to Infinity, and Math.round then gives Integer.MAX_VALUE.
                int valueRevert = Math.round(1 / value);
                ((TextView) view.findViewById(R.id.tv_exposure)).setText("1/" + valueRevert);
            } else {
                ((TextView) view.findViewById(R.id.tv_exposure)).setText(exposure);
            }
            ((TextView) view.findViewById(R.id.tv_iso)).setText(exifMap.get("iso"));
            ((TextView) view.findViewById(R.id.tv_path)).setText(currentPath);
            dialog.show();
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
            Toast.makeText(this, getResources().getString(R.string.get_photo_info_fail), Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Titles and text depend on whether the current item is a video entry. The dialog's show is
     * wrapped in a try, as the other dialogs are.
     */
    private void showDeleteDialog() {
        final AdDeleteDialog dialog = new AdDeleteDialog(this, false);
        if (currentPhoto.isCollected) {
            dialog.setTitleText(getResources().getString(R.string.delete), getResources()
                    .getColor(R.color
                            .setting_text_color));
            dialog.setContentText(getResources().getString(R.string
                    .dialog_album_delete_video), getResources().getColor(R.color
                    .setting_text_color));
        } else {
            dialog.setTitleText(getResources().getString(R.string.warn_to_delete_title),
                    getResources().getColor(R.color
                            .setting_text_color));
            dialog.setContentText(getResources().getString(R.string
                    .tip_auth_delete_pictures), getResources().getColor(R.color.setting_text_color));
        }

        dialog.setIconVisibility(View.GONE);
        dialog.setLaterButton(getResources().getString(R.string.cancel), new
                View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setConfirmButton(getResources().getString(R.string.delete), new
                View.OnClickListener
                        () {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The confirm button runs the delete path through the permission request.
                        // When requestPermissions returns false, the file is removed right here,
                        // before the icon refresh below.
                        if (!requestPermissions(REQUEST_DELETE_STORAGE, new String[]{Manifest
                                .permission.WRITE_EXTERNAL_STORAGE})) {
                            onPermissionSuccess(REQUEST_DELETE_STORAGE);
                        }
                        // The collect icon is refreshed for whatever currentPath holds now. If the
                        // deletion has already run, that is the neighbouring item.
                        if (collectedPaths != null && collectedPaths.contains(currentPath)) {
                            collectButton.setImageResource(R.drawable.icon_collected);
                            collected = true;
                        } else {
                            if (Math.abs(aspectRatio - 0.56f) < 0.05f ||
                                    Math.abs(aspectRatio - 0.25f) < 0.05f) {
                                collectButton.setImageResource(R.drawable.edit_16_9);
                            } else {
                                collectButton.setImageResource(R.drawable.icon_uncollected);
                            }
                            collected = false;
                        }
                    }
                });
        try {
            dialog.show();
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * From KitKat onward, MediaScanner is given the single path. On older versions an
     * ACTION_MEDIA_MOUNTED broadcast for all of external storage is used instead, a broadcast that
     * KitKat and later reserve for the system.
     */
    private void notifyMediaScanned(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            new MediaScanner(this, path);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(intent);
            } catch (Exception e) {
                if (LogUtils.isDebug()) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    @Override
    protected void onPermissionSuccess(int requestCode) {
        switch (requestCode) {
            case REQUEST_READ_STORAGE:
                // The pager is built only after read access is available and is positioned without
                // animation. The delete and share listeners are attached only here, so those
                // buttons do nothing until this path has run. Ads are preloaded once the adapter
                // exists.
                pagerAdapter = new AlbumPicAdapter(this, photos, this,
                        photoManager);
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(currentIndex, false);
                pagerAdapter.notifyDataSetChanged();

                deleteButton.setOnClickListener(this);
                shareButton.setOnClickListener(this);
                photoManager.preloadAds();
                break;

            case REQUEST_DELETE_STORAGE:
                // Nothing happens unless the file still exists, apart from the event at the end.
                // For a video entry, the matching .mp4 is deleted as well.
                File currentFile = new File(currentPath);
                if (currentFile.exists()) {
                    ImageUtils.deleteImage(this, currentPath);
                    if (currentPhoto.isCollected) {
                        String videoPath = currentPath.replace(".jpg", ".mp4");
                        if (!TextUtils.isEmpty(videoPath)) {
                            File file = new File(videoPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    notifyMediaScanned(currentPath);
                    // The item is removed before removeHiddenCurrent runs. The entry that slides
                    // into currentIndex is therefore the one checked for being an ad page.
                    photos.remove(currentPhoto);
                    removeHiddenCurrent();
                    if (collectedPaths != null && collectedPaths.contains(currentPath)) {
                        collectedPaths.remove(currentPath);
                        PrefsUtils.putString2(this, "collected_pics", collectedPaths
                                .toString());
                    }
                    pagerAdapter.setPhotos(photos);
                    // An emptied list closes the preview only when pageSource is null. The lines
                    // below still run in the meantime, because finishing does not return from this
                    // method.
                    if (photos != null && photos.size() == 0 && pageSource == null) {
                        exitPreview();
                    }
                    // The index steps back when the deleted item was last in the list. For
                    // example, with [A, B, C] and index 2, deleting C leaves size 2, so the index
                    // becomes 1 and B is shown. Deleting the only item gives -1, and the current
                    // fields are then left unchanged.
                    if (currentIndex >= photos.size()) {
                        currentIndex--;
                    }
                    if (currentIndex >= 0) {
                        currentPath = photos.get(currentIndex).path;
                        currentPhoto = photos.get(currentIndex);
                        computeAspectRatio(currentPath);
                    }
                    applyBackground(aspectRatio);
                    // The video/photo controls are refreshed for the new current item, as
                    // onPageSelected does.
                    if (currentPhoto.isCollected) {
                        videoButton.setVisibility(View.VISIBLE);
                        previewType = "video";
                        editContainer.setAlpha(0.5f);
                        editContainer.setEnabled(false);
                    } else {
                        videoButton.setVisibility(View.GONE);
                        previewType = "photo";
                        editContainer.setAlpha(1.0f);
                        editContainer.setEnabled(true);
                    }
                }
                Analytics.getInstance().logEvent(this, "gallery_btn_delete");
                break;
        }
    }

    private void setBarsVisible(boolean visible) {
        // no-op
    }

    @Override
    protected void onPermissionFailed(int requestCode) {
        switch (requestCode) {
            // Without read access nothing can be shown, so the screen closes. A failed delete
            // request only shows a toast and leaves the item in place.
            case REQUEST_READ_STORAGE:
                Toast.makeText(this, getString(R.string.read_failed),
                        Toast.LENGTH_LONG).show();
                this.finish();
                break;

            case REQUEST_DELETE_STORAGE:
                Toast.makeText(this, getString(R.string.delete_failed),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful edit that returns data closes the preview. Any non-OK result clears the
        // cached image that was prepared for the editor.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT:
                    if (data != null) {
                        exitPreview();
                    }
                    break;
            }
        } else {
            ImageUtils.cachedImage = null;
        }
    }

    /**
     * finish is called at once, while the list and the adapter's data are released 500 ms later,
     * followed by clearing Glide's memory cache. For camera-origin launches the camera is started
     * before finishing.
     */
    private void exitPreview() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                photos = null;
                if (pagerAdapter != null) {
                    pagerAdapter.setPhotos(null);
                }
                Glide.get(AlbumPicActivity.this).clearMemory();
                System.gc();
            }
        }, 500);
        if (!TextUtils.isEmpty(pageSource)) {
            MaskCameraActivity.start(this);
        }
        finish();
    }

    /**
     * Logs an ad-page view first. While the manager is not enabled, the first visit to a page that
     * is not the last triggers refillAds, and isGif marks the page so the refill happens only once
     * per page. Because onPageSelected sets isLocked only after this call, a replacement is
     * requested only when the page already had isLocked set and carries a nativeAd.
     */
    private void loadAd(final PhotoInfo photoInfo) {
        try {
            LogUploader.uploadEvent(this, "camera_ad_album", "1011002", "0008", "c001", "");
            if (!photoManager.enabled && !photoInfo.isGif && currentIndex < photos.size() - 1) {
                photoManager.refillAds();
                photoInfo.isGif = true;
            }
            if (photoInfo.isLocked && photoInfo.nativeAd != null) {
                // The position is captured so that a late result replaces the ad only if the user
                // is still on the same page.
                final int position = currentIndex;
                photoManager.loadAdWithCallback(false, new GalleryNativeAdManager
                        .AdResultCallback() {
                    @Override
                    public void onAdResult(boolean fillLockedAd, boolean result, HKNativeAd ad) {
                        if (result && position == currentIndex && photoManager != null) {
                            photoManager.replaceAd(photos, pagerAdapter, photoInfo.nativeAd, ad);
                        }
                    }
                });
            }
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Removes the entry now at currentIndex if it is an ad page, both from photos and from the
     * manager's ad list. The list is then not left showing an ad in place of the deleted photo.
     */
    private void removeHiddenCurrent() {
        if (currentIndex < photos.size()) {
            PhotoInfo currentPhoto = photos.get(currentIndex);
            if (currentPhoto.isVideo) {
                photos.remove(currentPhoto);
                photoManager.getAdPhotoInfos().remove(currentPhoto);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitPreview, so it also returns to the camera for camera-origin
        // launches. Returning true consumes the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitPreview();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private GalleryNativeAdManager photoManager;
    /**
     * Field initializers run at construction, so this listener exists before initView passes it to
     * the manager. Each callback swallows exceptions, and only logs them in debug builds.
     */
    private GalleryNativeAdManager.AdEventListener managerCallback = new GalleryNativeAdManager
            .AdEventListener() {
        @Override
        public void onAdsReady() {
            try {
                // Ready ads are inserted into the shared list and adapter, placed relative to the
                // current and start indexes.
                photoManager.insertAdIntoAlbum(photos, pagerAdapter, currentIndex, initialIndex);
            } catch (Exception e) {
                if (LogUtils.isDebug()) {
                    LogUtils.logException(e);
                }
            }
        }

        @Override
        public void onAdsExhausted() {
            try {
                photoManager.insertAdAfterLastAd(photos, pagerAdapter, currentIndex);
            } catch (Exception e) {
                if (LogUtils.isDebug()) {
                    LogUtils.logException(e);
                }
            }
        }

        @Override
        public void onAdClicked(HKNativeAd ad) {
            try {
                LogUploader.uploadEvent(AlbumPicActivity.this, "camera_ad_album", "1011002",
                        "0005", "c001", "");
                // The clicked ad and its index are stored so refreshCollectAd can replace it on
                // the next resume.
                photoManager.lastAdIndex = currentIndex;
                photoManager.currentAd = ad;
            } catch (Exception e) {
                if (LogUtils.isDebug()) {
                    LogUtils.logException(e);
                }
            }
        }
    };

    /**
     * Runs only when an ad click was recorded. The reply swaps the ad only when the user is still
     * on the stored index. The record is cleared whenever a reply arrives, even a failed one, so
     * each click causes at most one replacement.
     */
    private void refreshCollectAd() {
        try {
            if (photoManager.lastAdIndex >= 0 && photoManager.currentAd != null) {
                photoManager.loadAdWithCallback(true, new GalleryNativeAdManager
                        .AdResultCallback() {
                    @Override
                    public void onAdResult(boolean fillLocked, boolean result, HKNativeAd ad) {
                        if (photoManager != null) {
                            if (result && currentIndex == photoManager.lastAdIndex) {
                                photoManager.replaceAd(photos, pagerAdapter, photoManager.currentAd,
                                        ad);
                            }
                            photoManager.lastAdIndex = -1;
                            photoManager.currentAd = null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Receives message 600 from the RecentPhotoManager loader bound in loadPhotos. It acts only
     * for camera-origin launches: it reloads the recent list and shows its first item, or leaves
     * the preview if the list is still empty.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // recent photos have been loaded
                case 600:
                    if (!TextUtils.isEmpty(pageSource)) {
                        photos = RecentPhotoManager.getInstance(AlbumPicActivity.this)
                                .getPhotos();
                        if (!CollectionUtils.isEmpty(photos)) {
                            showPhoto(photos.get(0));
                        } else {
                            exitPreview();
                        }
                    }
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Holds the activity only through a SoftReference, so the collector may reclaim it under
     * memory pressure. A message that arrives after that is dropped instead of reaching
     * handleWallpaperResult.
     */
    static class ActivityHandler extends Handler {
        private final SoftReference<AlbumPicActivity> activityRef;

        ActivityHandler(AlbumPicActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AlbumPicActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleWallpaperResult(msg);
            }
        }
    }

}
