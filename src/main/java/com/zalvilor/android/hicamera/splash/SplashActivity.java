/*
 * Runs the launch screen: it decides whether this is a first run, shows either a start button or a
 * stored promotional image, and then hands off to the main camera or a loading screen. onCreate
 * records counters and analytics events and starts an interstitial ad request. onResume starts
 * background fetches of splash and dialog content and picks what to show. Server splash settings,
 * the downloaded image and the show and click counters are kept in preferences and a saved bitmap.
 * Later launches read them, so new content from one launch takes effect on a later one. The
 * launched and activityStarted flags keep the timer, the ad callback, clicks and resume from
 * opening the next screen more than once.
 */
package com.zalvilor.android.hicamera.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkInterstitialAd;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.AppInfoUtils;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.SplashContentResponseBean;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.download.AutoDownloadManager;
import com.zalvilor.android.hicamera.content.HomeContentManager;
import com.zalvilor.android.hicamera.content.SplashContentManager;
import com.zalvilor.android.hicamera.dialog.data.GPDialogContentData;
import com.zalvilor.android.hicamera.dialog.data.GPDialogContentMgmt;
import com.zalvilor.android.hicamera.dialog.data.GPDialogContentResponseBean;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.gallery.album.AlbumPicActivity;
import com.zalvilor.android.hicamera.loading.LoadActivity;
import com.zalvilor.android.hicamera.setting.SettingActivity;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.setting.privacy.PrivacyActivity;
import com.zalvilor.android.hicamera.splash.ad.SplashAdManager;
import com.zalvilor.android.hicamera.stats.FacebookHelper;
import com.zalvilor.android.hicamera.stats.LogUploader;
import com.zalvilor.android.hicamera.user.UserPrefs;
import com.zalvilor.android.hicamera.util.FileUtils;
import com.zalvilor.android.hicamera.util.ShortcutHelper;
import com.zalvilor.android.hicamera.util.TimeUtil;
import com.zalvilor.android.hicamera.web.WebActivity;
import com.zalvilor.android.hicamera.web.webview.HawkWebView;
import com.zalvilor.android.sense.utils.NetworkUtils;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.LogUtils;

import jp.co.cyberagent.android.gpuimage.ck;

public class SplashActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Created on the main thread, so posted runnables such as the delayed launch, the web view
     * setup and the ad display run there. onDestroy clears all of them.
     */
    Handler handler = new Handler();

    private ImageView goMaskImage;//调过按钮

    private TextView goMaskText;//调过文字按钮


    private ImageView titleImage;//标题

    private Button startButton;//进入应用按钮
    private Button secondButton;
    private CheckBox feedbackCheckBox;//反馈日志按钮

    private TextView termsText;//条款按钮

    private ScaleAnimation scaleAnimation;

    private long createTime, endTime;//开屏创建时间和结束时间

    private SharedPreferences prefs;
    //interstitial ad
    private HkInterstitialAd interstitialAd;
    /**
     * Start time used to measure ad load latency. Each load callback resets it, so the next
     * duration counts from that callback.
     */
    private long adRequestTime;
    /**
     * Makes the fetch and display work in onResume run only on the first resume of this instance.
     */
    private boolean resumeHandled;

    //gp dialog
    private GPDialogContentResponseBean dialogResponse;
    private SplashAdManager splashAdManager;


    private static final String splashImgKey = "splash_img";
    /**
     * 开屏页面
     */
    private SplashContentResponseBean splashResponse;
    private ImageView splashImage;
    /**
     * 第一次进入，显示title以及灵活按钮
     */
    private boolean firstIn;
    /**
     * 在splash界面原定停留显示的时间
     */
    private static final int defaultDisplayTime = 1500;

    /**
     * Set by the startActivity override whenever any activity is started from here. It stops the
     * timed launch and makes onResume go home when the user comes back.
     */
    private boolean activityStarted = false;

    private HawkWebView webView;

    /**
     * Written when a stored image exists on a later run, but nothing shown here reads it.
     */
    private boolean splashShown = false;

    private GPDialogContentData dialogData = null;

    /**
     * updateTime comes from the latest server response. localUpdateTime is the value last stored
     * under the "updataTime" key.
     */
    private String updateTime, localUpdateTime;
    private String startTimeText;
    private String endTimeText;
    private String splashUrl;
    private String skipUrl;
    private String clickTimes;
    private String displayTimes;
    private String firstDisplayTime;
    private String displayTime;
    private String skipDisplaySwitch;
    private String pageId;

    /**
     * Parsed pieces of pageId used by openMaskCamera. The c-prefixed values default to "0" when
     * pageId has fewer parts.
     */
    String[] pageParams = null;
    String cPage = "0";
    String cList = "0";
    String cType = "0";
    String cId = "0";
    String[] listParts = null;
    String[] typeParts = null;
    String[] idParts = null;

    /**
     * 允许的点击次数
     */
    private int clickCountLimit;
    /**
     * 允许的显示次数
     */
    private int displayCountLimit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound during base class creation, so setupDisplay below can use splashImage
        // and the buttons.
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();


        // The ad object is created before the early exit below, so onDestroy always finds it
        // non-null.
        interstitialAd = new HkInterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.native_ad_unitid_screen_inter));
        interstitialAd.setAdListner(adListener);

        adRequestTime = System.currentTimeMillis();
        LogUploader.logEvent(this, "camera_ad_splash", "1011001", "0000", "c002", "");

        // If this check fails the user sees a toast and the activity finishes before any view
        // setup, counting or fetching.
        if (!ck.a(this)) {
            Toast.makeText(this, "Sorry, the APP is not supported on this phone", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The authorization lookup runs off the main thread, and the toast is posted back to it. A
        // failed check only warns the user and logs an event; the launch goes on.
        runOnIoThread(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isAuthorized((Context) SplashActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Analytics.getInstance().onEvent(SplashActivity.this, "st_home_license_fail");
                            Toast.makeText(getApplicationContext(), "You should be authorized " + "first!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });

        checkSetup();

        prefs = HiApplication.getInstance().getSharedPreferences("hawk", MODE_PRIVATE);
        // Defaults to true until finishSplash writes false. This instance keeps its value for its
        // whole life, even after finishSplash changes the stored one.
        firstIn = prefs.getBoolean("isFirstIn", true);
        setupDisplay();

        initUtils();

        Analytics.getInstance().onEvent(this, "st_fls_pv");
        FacebookHelper.logEvent(this, "st_fls_pv");

        Bundle bundle = new Bundle();
        // Logs the session total as it was before this launch, then increments it.
        bundle.putString("total_count", String.valueOf(UserPrefs.getCameraStart()));
        FacebookHelper.logEventWithParams(this, "total_sessions", bundle);

        UserPrefs.incrementCameraStart();

        String vercode = String.valueOf(AppInfoUtils.getVersionCode());

        String preVer = UserPrefs.getCameraVersionCode();

        // An empty stored version means a fresh install. A different version means an upgrade and
        // logs "old_user". Either way the current version code is stored, so each case is logged
        // once per version.
        if (TextUtils.isEmpty(preVer)) {
            FacebookHelper.logEvent(this, "new_user");
            UserPrefs.setCameraVersionCode(vercode);
        } else {
            if (!vercode.equalsIgnoreCase(preVer)) {
                FacebookHelper.logEvent(this, "old_user");
                UserPrefs.setCameraVersionCode(vercode);
            }
        }
        boolean switchAutoDownload = PrefsUtils.getBoolean(this, "switch_auto_download", Boolean.valueOf(true));
        if (switchAutoDownload) {
            AutoDownloadManager.getInstance().downloadAutoMaterials();
        }


        // The web view preload waits 500 ms. Its pending runnable is removed in onDestroy if the
        // activity closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initWebView();
            }
        }, 500);
        SplashHelper.fetchSplashAd();
    }


    /**
     * Chooses between the stored image and the title-only layout. Example with displayCountLimit
     * 3: launches that read show counts 0, 1 and 2 show the image and store 1, 2 and 3; the fourth
     * reads 3, which is not below 3, so only the title is shown. It reads whatever is stored now,
     * and the fetch started just before in onResume may not have finished.
     */
    private void showSplashImage() {
        Bitmap bitmap = FileUtils.readBitmap(this, splashImgKey);
        int tempDisplayCount = PrefsUtils.getInt(this, "splash_show_counts", 0);
        if (bitmap != null && !firstIn) {
            splashShown = true;
            // "end_time" defaults to 0, so with no saved end time every launch counts as expired
            // and shows the title only.
            if (createTime > PrefsUtils.getLong(this, "end_time", 0L)) {
                showTitleOnly();//exceed the expiry
            } else {
                loadCounts();
                if (PrefsUtils.getInt(this, "splash_show_counts", 0) >= displayCountLimit) {
                    showTitleOnly();
                } else if (PrefsUtils.getInt(this, " click_counts", 0) >= clickCountLimit) {
                    showTitleOnly();
                } else {
                    titleImage.setVisibility(View.GONE);
                    splashImage.setImageBitmap(bitmap);
                    // Always true here, because the branch is only reached when the stored count
                    // is below the limit.
                    if (tempDisplayCount <= displayCountLimit) {
                        tempDisplayCount++;
                        PrefsUtils.putInt(this, "splash_show_counts", tempDisplayCount);
                    }
                }
            }

        } else if (firstIn) {
            splashImage.setImageResource(R.drawable.loading);//Put loading splash
        } else {
            showTitleOnly();
        }
    }

    private void loadCounts() {
        clickCountLimit = PrefsUtils.getInt(this, "splash_internet_counts", 0);
        displayCountLimit = PrefsUtils.getInt(this, "splash_internet_displays", 0);
    }

    private void showTitleOnly() {
        splashImage.setImageResource(R.drawable.loading);//Put loading splash
        titleImage.setVisibility(View.VISIBLE);
        titleImage.setImageResource(R.drawable.splash_title_n);
        splashImage.setEnabled(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
        // Lifts the title 45 dp above the bottom edge of the layout.
        layoutParams.bottomMargin = ResourceUtils.dpToPx(45.0F);//margin to the bottom
        titleImage.setLayoutParams(layoutParams);
    }

    /**
     * Runs from onCreate. Returning users get an ad request, skip controls and a timed launch;
     * first-time users get the animated start button and must tap it. Delay example: stored
     * "displayTime" defaults to 2000 ms. If "splash_time_number" was set by a new image download,
     * "firstDisplayTime" (default 3000 ms) is used once and the flag is cleared. A value of 0 or
     * less falls back to 1500 ms.
     */
    private void setupDisplay() {
        int delayTime = PrefsUtils.getInt(this, "displayTime", 2000);
        if (!firstIn) {
            // Only requests an ad when none is loaded and SplashHelper allows it. Once loaded,
            // adListener shows it unless home has already launched.
            if (!interstitialAd.isLoaded() && SplashHelper.shouldShowSplashAd()) {
                LogUploader.logEvent(this, "camera_ad_splash", "1011001", "0001", "c002", "");
                LogUploader.logCode(this, "1002,0");
                interstitialAd.loadAd();
            }

            splashImage.setEnabled(true);
            updateSkipViews();
            if (PrefsUtils.getBoolean(this, "splash_time_number", Boolean.valueOf(false))) {
                delayTime = PrefsUtils.getInt(this, "firstDisplayTime", 3000);
                PrefsUtils.putBoolean(this, "splash_time_number", Boolean.valueOf(false));
            }
            delayTime = delayTime <= 0 ? defaultDisplayTime : delayTime;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timer yields if the user already opened something, because onResume then
                    // handles the launch on return.
                    if (!activityStarted) {
                        launchHome();
                    }
                }
            }, delayTime);

            Analytics.getInstance().onEvent(this, "st_fls_pv_old");
            FacebookHelper.logEvent(this, "st_fls_pv_old");
        } else {
            //第一次进入，显示title以及灵活按钮
            startTitleAnimation();
            splashImage.setEnabled(false);

            splashImage.setImageResource(R.drawable.loading);
            Analytics.getInstance().onEvent(this, "st_fls_pv_new");
            FacebookHelper.logEvent(this, "st_fls_pv_new");
        }
    }

    private void updateSkipViews() {
        // The server-sent switch defaults to 2. Only the value 1 shows the skip image and text.
        final int skipDisplaySwitch = PrefsUtils.getInt(this, "splash_internet_skipdisplays", 2);
        if (skipDisplaySwitch == 1) {
            goMaskImage.setVisibility(View.VISIBLE);
            goMaskText.setVisibility(View.VISIBLE);
        } else {
            goMaskImage.setVisibility(View.GONE);
            goMaskText.setVisibility(View.GONE);
        }

        // Returning users never see the first-run controls.
        feedbackCheckBox.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        termsText.setVisibility(View.GONE);
    }

    private void startTitleAnimation() {
        // Scales from 95% to 110% around the view centre. It repeats forever, reversing every
        // second, until finishSplash or onDestroy cancels it.
        scaleAnimation = new ScaleAnimation(0.95f, 1.1f, 0.95f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(-1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setDuration(1000);
        startButton.startAnimation(scaleAnimation);
    }


    @Override
    protected void initView() {
        super.initView();
        goMaskImage = (ImageView) this.findViewById(R.id.iv_goMask);
        goMaskText = (TextView) this.findViewById(R.id.tv_goMask);
        titleImage = (ImageView) this.findViewById(R.id.iv_title);
        feedbackCheckBox = (CheckBox) this.findViewById(R.id.feedback_log);
        splashImage = (ImageView) this.findViewById(R.id.splashImageview);
        startButton = (Button) this.findViewById(R.id.btn_start);
        termsText = (TextView) this.findViewById(R.id.about_terms_text);
        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        termsText.getPaint().setAntiAlias(true);

        termsText.setOnClickListener(this);
        startButton.setOnClickListener(this);
        goMaskImage.setOnClickListener(this);
        goMaskText.setOnClickListener(this);
        feedbackCheckBox.setOnClickListener(this);
        splashImage.setOnClickListener(this);
    }


    private void initUtils() {
        ShortcutHelper.reportCpuAbi(this);
    }

    private void checkSetup() {
        if (!ShortcutHelper.isShortcutCreated()) {
            ShortcutHelper.createShortcut(this);
            ShortcutHelper.setShortcutCreated(true);
        }
    }


    /**
     * Fetches splash settings on a background thread and stores them through saveContent. It
     * downloads a new image only when the server update time differs from the stored "updataTime"
     * (default "0"). After a decodable download it saves the bitmap, resets both counters and sets
     * the flag that makes the next timed launch use firstDisplayTime.
     */
    private void fetchSplashContent() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                splashResponse = SplashContentManager.fetchSplashContent();
                if (null != splashResponse) {
                    updateTime = splashResponse.data.getUpdateTime();
                    try {
                        saveContent(splashResponse);
                    } catch (Exception e) {
                        if (LogUtils.isDebug()) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                    localUpdateTime = prefs.getString("updataTime", "0");
                    if (!(localUpdateTime.equals(updateTime))) {
                        try {
                            byte[] data = FileUtils.download(splashUrl);
                            if (data != null) {
                                Bitmap options = BitmapFactory.decodeByteArray(data, 0, data.length);
                                if (null != options) {
                                    PrefsUtils.putBoolean(SplashActivity.this, "splash_time_number", Boolean.valueOf(true));
                                    FileUtils.saveBitmap(SplashActivity.this, splashImgKey, options);
                                    resetCounts();
                                }
                            }
                        } catch (Exception e) {
                            if (LogUtils.isDebug()) {
                                LogUtils.printStackTrace(e);
                            }
                        }

                        // The update time is stored even if the download or decoding failed, so
                        // the image is not retried until the server reports a new update time.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("updataTime", updateTime);
                        editor.commit();

                    }

                }


            }
        });
    }

    /**
     * reset counts
     */
    private void resetCounts() {
        PrefsUtils.putInt(this, "splash_show_counts", 0);
        PrefsUtils.putInt(this, " click_counts", 0);
    }

    /**
     * 保存开屏配置
     */
    private void saveContent(SplashContentResponseBean resBean) {
        splashUrl = resBean.data.getUrl();
        skipDisplaySwitch = resBean.data.getSkipDisplaySwitch();
        startTimeText = resBean.data.getStartTime();
        endTimeText = resBean.data.getEndTime();
        skipUrl = resBean.data.getSkipUrl();
        pageId = resBean.data.getPageId();
        clickTimes = resBean.data.getClickTimes();
        displayTimes = resBean.data.getDisplayTimes();
        firstDisplayTime = resBean.data.getFirstDisplayTime();
        displayTime = resBean.data.getDisplayTime();
        if (firstDisplayTime != null && Integer.valueOf(firstDisplayTime) > 0) {
            PrefsUtils.putInt(this, "firstDisplayTime", Integer.valueOf(firstDisplayTime));

        }
        if (displayTime != null && Integer.valueOf(displayTime) > 0) {
            PrefsUtils.putInt(this, "displayTime", Integer.valueOf(displayTime));
        }
        if (null != endTimeText) {
            endTime = Long.parseLong(TimeUtil.toTimestamp(endTimeText));
            PrefsUtils.putLong(this, "end_time", endTime);

        }
        if (null != clickTimes) {
            PrefsUtils.putInt(this, "splash_internet_counts", Integer.valueOf(clickTimes));
        }
        if (null != displayTimes) {
            PrefsUtils.putInt(this, "splash_internet_displays", Integer.valueOf(displayTimes));
        }
        if (null != skipDisplaySwitch) {
            PrefsUtils.putInt(this, "splash_internet_skipdisplays", Integer.valueOf(skipDisplaySwitch));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an activity opened via the splash image, for a user who is not on a first
        // run, goes straight home. launchHome ignores repeat calls.
        if (activityStarted && !firstIn) {
            launchHome();
        }
        if (!resumeHandled) {
            //sync homeplay
            HomeContentManager.syncHomePlays();
            fetchSplashContent();

            //gp dialog
            if (ImageUtils.check(this)) {
                // The dialog fetch only starts when ImageUtils.check passes. It then shows the
                // popup with whatever data the fetch returns.
                fetchDialogContent();
            }


            // setupDisplay already ran in onCreate, so this only changes the image and title for
            // users who are not on a first run.
            showSplashImage();
            resumeHandled = true;
        }


    }


    private void fetchDialogContent() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                dialogResponse = GPDialogContentMgmt.getGPDialogContents();
                if (null != dialogResponse) {
                    dialogData = dialogResponse.data;
                    if (dialogData != null) {
                        showDialog();
                    }
                }
            }
        });
    }

    private void showDialog() {

        if (dialogData != null) {
            SplashHelper.showGpPopup(SplashActivity.this, dialogData);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_terms_text:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.splashImageview:
                //增加点击次数
                int tempClickCount = PrefsUtils.getInt(this, " click_counts", 0);
                if (!firstIn) {
                    if (tempClickCount <= clickCountLimit) {
                        tempClickCount++;
                        PrefsUtils.putInt(this, " click_counts", tempClickCount);
                    }
                    try {
                        openTarget(skipUrl);
                    } catch (Exception e) {
                        if (LogUtils.isDebug()) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                }
                break;
            case R.id.tv_goMask:
            case R.id.iv_goMask:
                Analytics.getInstance().onEvent(this, "st_fls_skip");
                FacebookHelper.logEvent(this, "st_fls_skip");

                // The skip controls and the start button both mark first run as done and launch
                // home.
                finishSplash();
                break;
            case R.id.feedback_log:
                Analytics.getInstance().onEvent(this, "st_fls_click");
                FacebookHelper.logEvent(this, "st_fls_click");
                break;
            case R.id.btn_start:
                Analytics.getInstance().onEvent(this, "st_fls_start");
                FacebookHelper.logEvent(this, "st_fls_start");

                finishSplash();
                break;
            default:
                break;
        }


    }


    /**
     * A non-empty URL is opened with a generic view intent. Otherwise the first comma-separated
     * field of pageId picks a screen: for example "2001" opens the gallery. An unknown code or an
     * empty pageId does nothing. Non-numeric text throws NumberFormatException, which onClick
     * catches.
     */
    private void openTarget(String url) {
        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(pageId)) {
                pageParams = pageId.split(",");
                switch (Integer.valueOf(pageParams[0])) {
                    //camera+id
                    case 1001:
                        openMaskCamera();
                        break;
                    //gallery
                    case 2001:
                        openGallery();
                        break;
                    // Album+Id
                    case 2002:
                        openAlbum();
                        break;
                    //edit
                    case 3001:
                        openEditImage();
                        break;
                    //web
                    case 4001:
                        openWeb();
                        break;
                    //settings
                    case 5001:
                        openSettings();
                        break;
                    //feedback
                    case 5002:
                        openFeedback();
                        break;
                    default:
                        break;
                }

            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // Set after every start, including the terms screen, which is how both the timer and
        // onResume find out the user has left this screen.
        activityStarted = true;
    }


    private void openEditImage() {
        Intent intent = new Intent(SplashActivity.this, EditImageActivity.class);
        intent.putExtra("c_page", "3001");
        startActivity(intent);
        finish();
    }

    private void openSettings() {
        Intent intent = new Intent(SplashActivity.this, SettingActivity.class);
        intent.putExtra("c_page", "5001");
        startActivity(intent);
        finish();
    }

    private void openFeedback() {
        Intent intent = new Intent(SplashActivity.this, FeedbackActivity.class);
        intent.putExtra("c_page", "5002");
        startActivity(intent);
        finish();
    }

    private void openGallery() {
        Intent intent = new Intent(SplashActivity.this, GalleryActivity.class);
        intent.putExtra("c_page", "2001");
        startActivity(intent);
        finish();
    }

    private void openWeb() {
        Intent intent = new Intent(SplashActivity.this, WebActivity.class);
        intent.putExtra("c_page", "4001");
        startActivity(intent);
        finish();
    }

    private void openAlbum() {
        Intent intent = new Intent(SplashActivity.this, AlbumPicActivity.class);
        intent.putExtra("c_page", "2002");
        startActivity(intent);
        finish();
    }

    /**
     * Builds the camera intent from pageParams. Only the text after the last '#' of each part is
     * used. Example: "1001,a#12,b#3,c#7" gives page "1001", list "12", type "3" and id "7". A
     * fourth part without '#' is used whole. A pageId with more than four parts keeps the default
     * "0" values for every extra.
     */
    private void openMaskCamera() {
        switch (pageParams.length) {
            case 1:
                if (pageParams[0] != null) {
                    cPage = pageParams[0];
                }
                break;
            case 2:
                if (pageParams[0] != null && pageParams[1] != null) {
                    cPage = pageParams[0];
                    listParts = pageParams[1].split("#");
                    if (listParts != null) {
                        cList = listParts[listParts.length - 1];
                    }
                }
                break;
            case 3:
                if (pageParams[0] != null && pageParams[1] != null && pageParams[2] != null) {
                    cPage = pageParams[0];
                    listParts = pageParams[1].split("#");
                    if (listParts != null) {
                        cList = listParts[listParts.length - 1];
                    }
                    typeParts = pageParams[2].split("#");
                    if (typeParts != null) {
                        cType = typeParts[typeParts.length - 1];
                    }

                }
                break;
            case 4:
                if (pageParams[0] != null && pageParams[1] != null && pageParams[2] != null && pageParams[3] != null) {
                    cPage = pageParams[0];
                    listParts = pageParams[1].split("#");
                    if (listParts != null) {
                        cList = listParts[listParts.length - 1];
                    }
                    typeParts = pageParams[2].split("#");
                    if (typeParts != null) {
                        cType = typeParts[typeParts.length - 1];
                    }
                    if (pageParams[3].contains("#")) {
                        idParts = pageParams[3].split("#");
                        if (idParts != null) {
                            cId = idParts[idParts.length - 1];
                        }
                    } else {
                        cId = pageParams[3];
                    }
                }
                break;
            default:
                break;
        }
        Intent intent = new Intent(this, MaskCameraActivity.class);
        intent.putExtra("c_page", cPage);
        intent.putExtra("c_list", cList);
        intent.putExtra("c_type", cType);
        intent.putExtra("c_id", cId);
        startActivity(intent);
        finish();
    }

    private void finishSplash() {
        //停止动画
        if (null != scaleAnimation) {
            scaleAnimation.cancel();
        }
        // Writes the first-run flag to the same "hawk" preferences read in onCreate. apply writes
        // in the background on API 9 and up; older releases use the blocking commit.
        SharedPreferences.Editor editor = HiApplication.getInstance().getSharedPreferences("hawk", MODE_PRIVATE).edit();
        editor.putBoolean("isFirstIn", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }

        launchHome();
    }

    /**
     * Volatile because the ad callback reads it from a posted runnable while launches can begin
     * from clicks, resume or the timer. Only the first launchHome call goes through.
     */
    private volatile boolean launched;

    private void launchHome() {
        if (!launched) {
            launched = true;
            if (LogUtils.isDebug()) {
                LogUtils.d(TAG, "启动主页");
            }
            // Opens the camera directly once the application's IO initialisation has finished.
            // Otherwise it goes to the loading screen, passing intent type 2 either way.
            if (HiApplication.ioInitDone) {
                openMaskCameraFirst();
            } else {
                openLoadActivity();
            }
        }
    }

    private void openLoadActivity() {
        Intent intent = new Intent(this, LoadActivity.class);
        intent.putExtra("intent_type", 2);
        startActivity(intent);

        Analytics.getInstance().onEvent(this, "st_fls_pv_end");
        FacebookHelper.logEvent(this, "st_fls_pv_end");
        finish();
    }

    private void openMaskCameraFirst() {
        Intent intent = new Intent(this, MaskCameraActivity.class);
        // Carries the firstIn value read at creation, so it is still true on the launch where the
        // user pressed start.
        intent.putExtra("is_first_start", firstIn);
        intent.putExtra("intent_type", 2);
        startActivity(intent);

        Analytics.getInstance().onEvent(this, "st_fls_pv_end");
        finish();
    }

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
        // Never true as shown, because splashAdManager is not assigned here.
        if (firstIn && splashAdManager != null) {
            splashAdManager.release();
        }
        if (LogUtils.isDebug()) {
            LogUtils.d("SplashActivity", "==onDestroy==");
        }

        if (handler != null) {
            // Drops the pending timed launch, web view preload and ad display so none of them runs
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if (null != webView) {
            webView.onDestroy();
            webView.removeJSHandler();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed for users who are not on a first run, so they cannot leave during the
        // timed display. Every other key, and back on a first run, logs "fls_back" and uses the
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && !firstIn) {
            handled = true;
        } else {
            Analytics.getInstance().onEvent(this, "fls_back");
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void initWebView() {
        try {
            webView = new HawkWebView(this);
            // Marks the view as a preload and loads the preload URL. Any construction or load
            // error is only logged.
            webView.mPreLoad = true;
            webView.loadUrl(UrlProvider.getPreloadUrl(this));
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    HkAdListener adListener = new HkAdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            long duration = System.currentTimeMillis() - adRequestTime;
            String logString = "0," + duration;
            LogUploader.logAdResult(SplashActivity.this, "camera_ad_splash", "1011001", "00031", "c002", logString, true, 0, duration);

            // Showing is posted to the main thread and skipped if home has already launched, so
            // the ad never appears over the next screen.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!launched) {
                        showInterstitial();
                    }

                }
            });
            adRequestTime = System.currentTimeMillis();
        }

        @Override
        public void onAdFailedLoad(int i) {
            super.onAdFailedLoad(i);

            long duration = System.currentTimeMillis() - adRequestTime;
            // The log text is "1,duration,error code". A successful load logs "0,duration".
            String logString = "1," + duration + "," + i;
            LogUploader.logAdResult(SplashActivity.this, "camera_ad_splash", "1011001", "00032", "c002", logString, false, i, duration);

            adRequestTime = System.currentTimeMillis();
        }

        @Override
        public void onAdShowed() {
            super.onAdShowed();
            LogUploader.logEvent(SplashActivity.this, "camera_ad_splash", "1011001", "0008", "c002", "");

            LogUploader.logCode(SplashActivity.this, "1002,1");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LogUploader.logEvent(SplashActivity.this, "camera_ad_splash", "1011001", "0005", "c002", "");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
    };
}
