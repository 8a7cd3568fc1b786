/*
 * Runs the settings screen. initView binds every row and switch, loads saved preferences into
 * them, shows the shortened storage path and the version, and starts a silent update check. Every
 * click goes through the single onClick switch, which opens other screens, shares the app, opens
 * store or social pages, changes photo quality through a popup, or re-runs the update check with
 * visible feedback. Switch listeners write their preference keys back as soon as they are toggled.
 * Update checks run on a background thread and pass UI work to updateHandler, and the storage
 * label is refreshed when SelectStorageActivity returns OK.
 */
package com.zalvilor.android.hicamera.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.AppInfo;
import com.zalvilor.android.cameralib.utils.AppInfoUtils;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtils;
import com.zalvilor.android.cameralib.view.RippleView;
import com.zalvilor.android.cameralib.view.SlideSwitch;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.download.AutoDownloadManager;
import com.zalvilor.android.hicamera.dialog.RateUsDialog;
import com.zalvilor.android.hicamera.dialog.UpdateDialog;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.setting.privacy.PrivacyActivity;
import com.zalvilor.android.hicamera.setting.storage.SelectStorageActivity;
import com.zalvilor.android.hicamera.setting.update.UpdateMgmt;
import com.zalvilor.android.hicamera.setting.update.UpdateResponseBean;
import com.zalvilor.android.hicamera.util.PackageUtils;
import com.zalvilor.android.hicamera.util.ResourceUtils;
import com.zalvilor.android.tool.ToolSelectActivity;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageView backIcon;
    private ImageView spareIcon;
    /**
     * Value of the "c_page" intent extra; when it is non-empty, leaving this screen reopens
     * MaskCameraActivity before finishing.
     */
    private String fromPage;

    /**
     * Message code that updateHandler acts on; checkUpdate sends it with "title", "url" and
     * "version" in the message data when an update dialog was requested.
     */
    public static final int UPDATE_MESSAGE = 101;

    private RippleView watermarkButton;
    private TextView shareText;
    private String shareTitle;
    private PopupWindow photoSizePopup;
    private TextView photoSizeText;
    private RippleView photoSizeButton;
    private RippleView feedbackButton;
    private TextView termsText;
    private RippleView rateButton;
    private ImageView updateDot;
    /**
     * Saved watermark preference, read in initView with "0" as the fallback when the key has never
     * been written.
     */
    private String watermarkValue = "";
    /**
     * These three update fields and updateResponse are written on the background thread in
     * checkUpdate, and only when a dialog was requested.
     */
    private String updateDescription;
    private String updateUrl;
    private String updateVersion;
    private UpdateResponseBean updateResponse;
    private SlideSwitch muteSwitch;
    private SlideSwitch spareSwitch;
    private SlideSwitch spareSwitch2;
    private SlideSwitch volumeKeySwitch;
    private SlideSwitch spareSwitch3;
    private SlideSwitch notifySwitch;
    private SlideSwitch autoDownloadSwitch;
    private SlideSwitch spareSwitch4;
    private SlideSwitch spareSwitch5;

    /**
     * Request code for SelectStorageActivity; onActivityResult refreshes the path label only for
     * this code, and only with RESULT_OK and a non-null intent.
     */
    private static final int REQUEST_CODE_STORAGE = 0;
    private static final int REQUEST_CODE_OTHER = 1;

    private final int initialMode = 1;
    private RippleView toolMaterialButton;
    private View toolMaterialDivider;
    /**
     * Holds this activity once onCreate has run; the rate click and the auto-download analytics
     * calls use it instead of this.
     */
    private Context context = null;
    private TextView storagePathText;
    /**
     * Storage path with one trailing slash removed; shown shortened in the label and sent as the
     * savepath_type analytics value when the storage row is tapped.
     */
    private String storagePath = "";
    private TextView versionText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set during anything the base
        // class does inside onCreate.
        context = this;
        super.onCreate(savedInstanceState);
        // Reads the extras only after the base onCreate has finished.
        readIntentExtras();
    }

    @Override
    protected void setContent() {
        super.setContent();
        TAG = "SettingActivity";
        setContentView(R.layout.activity_setting);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed: handleBack runs and true is returned, so the default back
        // handling never runs; every other key goes to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void handleBack() {
        // A non-empty c_page extra means another page opened settings, so the mask camera is
        // relaunched first; a null or empty extra just finishes.
        if (!TextUtils.isEmpty(fromPage)) {
            MaskCameraActivity.start(this);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Null when the extra is missing, which handleBack treats the same as an empty string.
            fromPage = intent.getStringExtra("c_page");
        }
    }


    /**
     * Builds an UpdateDialog from the update text, download address and version; an exception from
     * show is caught and logged only in debug builds.
     */
    private void showUpdateDialog(final String updateTitle, final String url, String version) {
        UpdateDialog dialog = new UpdateDialog(this, updateTitle, url, version);
        try {
            dialog.show();
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.log(e);
            }
        }
    }

    /**
     * Created while the activity is constructed, so it binds to that thread's looper, the main
     * thread for an activity; checkUpdate posts view and dialog work here from its background
     * thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_MESSAGE:
                    // The keys match those checkUpdate puts in the bundle; "title" carries the
                    // update description with its line breaks already converted.
                    Bundle data = msg.getData();
                    String title = data.getString("title");
                    String url = data.getString("url");
                    String version = data.getString("version");
                    showUpdateDialog(title, url, version);
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();

        // Kept in a field because the share click passes the same title to PackageUtils.share.
        shareTitle = ResourceUtils.getFormattedString(R.string.setting_share,
                ResourceUtils.getFormattedString(R.string.share_name));
        shareText = (TextView) findViewById(R.id.tv_share);
        shareText.setText(shareTitle);

        watermarkValue = PrefsUtils.getString3(this, "watermark", "0");
        watermarkButton = (RippleView) findViewById(R.id.setting_watermark);
        watermarkButton.setOnClickListener(this);
        findViewById(R.id.iv_contact_facebook).setOnClickListener(this);
        findViewById(R.id.iv_contact_instagram).setOnClickListener(this);
        findViewById(R.id.iv_contact_email).setOnClickListener(this);

        backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setImageResource(R.drawable.icon_goback);
        backIcon.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);

        titleText.setText(getResources().getString(R.string.setting));

        photoSizeText = (TextView) findViewById(R.id.tv_photo_size);
        photoSizeButton = (RippleView) findViewById(R.id.ll_photo_size);
        photoSizeButton.setOnClickListener(this);

        feedbackButton = (RippleView) findViewById(R.id.rl_feedBack);
        feedbackButton.setOnClickListener(this);

        // Sets the label from the saved size before the popup is ever opened.
        updatePhotoSizeText();

        muteSwitch = (SlideSwitch) findViewById(R.id.switch_mute);
        // Each init method below assumes its switch field was assigned on the line just before it.
        initMuteSwitch();

        volumeKeySwitch = (SlideSwitch) findViewById(R.id.switch_volume_key);
        initVolumeKeySwitch();

        notifySwitch = (SlideSwitch) findViewById(R.id.switch_notify);
        initNotifySwitch();

        autoDownloadSwitch = (SlideSwitch) findViewById(R.id.switch_auto_download);
        initAutoDownloadSwitch();

        termsText = (TextView) findViewById(R.id.about_terms_text);
        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsText.getPaint().setAntiAlias(true);
        termsText.setOnClickListener(this);

        rateButton = (RippleView) findViewById(R.id.ll_rate);
        rateButton.setOnClickListener(this);

        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.ll_change_storage).setOnClickListener(this);
        findViewById(R.id.ll_sharemusic).setOnClickListener(this);
        storagePathText = (TextView) findViewById(R.id.tv_storage_path);

        // Dropping one trailing slash lets lastIndexOf find the slash before the last folder:
        // "/sdcard/DCIM/Photos/" becomes "/sdcard/DCIM/Photos", and the label reads ".../Photos".
        storagePath = ImageUtils.getStoragePath(this);
        if (storagePath.endsWith("/")) {
            storagePath = storagePath.substring(0, storagePath.length() - 1);
        }
        storagePathText.setText("..." + storagePath.substring(storagePath.lastIndexOf("/")));

        versionText = (TextView) findViewById(R.id.tv_version);
        String version = "V" + AppInfoUtils.getVersionName();
        versionText.setText(version);

        updateDot = (ImageView) findViewById(R.id.iv_update);
        // With false, an available update only reveals the update dot; no dialog or toast is
        // shown, and nothing happens when there is no data.
        checkUpdate(false);

        // The tool material entry is only shown in debug builds
        if (LogUtils.isDebug()) {
            // These views are looked up only here, so toolMaterialButton and toolMaterialDivider
            // stay null in non-debug builds.
            toolMaterialButton = (RippleView) findViewById(R.id.rl_tool_material);
            toolMaterialDivider = findViewById(R.id.v_tool_material);
            toolMaterialButton.setVisibility(View.VISIBLE);
            toolMaterialDivider.setVisibility(View.VISIBLE);
            toolMaterialButton.setOnClickListener(this);
        }
    }

    /**
     * The switch starts from ImageUtils.isMute; turning it on stores mute mode "2" and turning it
     * off stores "1", each followed by its own analytics event.
     */
    private void initMuteSwitch() {
        if (ImageUtils.isMute(this)) {
            muteSwitch.setState(true);
        } else {
            muteSwitch.setState(false);
        }
        muteSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onOpen() {
                ImageUtils.setMuteMode(SettingActivity.this, "2");
                Analytics.getInstance().onEvent(SettingActivity.this, "st_settings_mute");
            }

            @Override
            public void onClose() {
                ImageUtils.setMuteMode(SettingActivity.this, "1");
                Analytics.getInstance().onEvent(SettingActivity.this, "st_settings_mute_close");
            }
        });
    }

    private void initVolumeKeySwitch() {
        // Defaults to off when the key was never written; both listener callbacks write the same
        // key, so the stored value always follows the last toggle.
        if (PrefsUtils.getBoolean2(this, "volume_key_to_take_picture", Boolean.valueOf(false))) {
            volumeKeySwitch.setState(true);
        } else {
            volumeKeySwitch.setState(false);
        }
        volumeKeySwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onOpen() {
                PrefsUtils.putBoolean(SettingActivity.this, "volume_key_to_take_picture", Boolean.valueOf(true));
                Analytics.getInstance().onEvent(SettingActivity.this, "st_settings_volumkey");
            }

            @Override
            public void onClose() {
                PrefsUtils.putBoolean(SettingActivity.this, "volume_key_to_take_picture", Boolean.valueOf(false));
                Analytics.getInstance().onEvent(SettingActivity.this, "st_settings_volumkey_close");
            }
        });
    }

    private void initNotifySwitch() {
        // Same pattern as the volume-key switch with the "switch_notify" key, default off, and no
        // analytics events.
        if (PrefsUtils.getBoolean2(this, "switch_notify", Boolean.valueOf(false))) {
            notifySwitch.setState(true);
        } else {
            notifySwitch.setState(false);
        }
        notifySwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onOpen() {
                PrefsUtils.putBoolean(SettingActivity.this, "switch_notify", Boolean.valueOf(true));
            }

            @Override
            public void onClose() {
                PrefsUtils.putBoolean(SettingActivity.this, "switch_notify", Boolean.valueOf(false));
            }
        });
    }

    private void initAutoDownloadSwitch() {
        // Unlike the other switches this one defaults to on, so a fresh install shows auto
        // download enabled. Toggling also asks AutoDownloadManager to schedule Wi-Fi downloads
        // when on, or to stop downloading when off.
        if (PrefsUtils.getBoolean2(this, "switch_auto_download", Boolean.valueOf(true))) {
            autoDownloadSwitch.setState(true);
        } else {
            autoDownloadSwitch.setState(false);
        }
        autoDownloadSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onOpen() {
                PrefsUtils.putBoolean(SettingActivity.this, "switch_auto_download", Boolean.valueOf(true));
                AutoDownloadManager.getInstance().scheduleWifiDownload();
                Analytics.getInstance().onEvent(SettingActivity.this.context, "st_settings_down_wifi_on");
            }

            @Override
            public void onClose() {
                PrefsUtils.putBoolean(SettingActivity.this, "switch_auto_download", Boolean.valueOf(false));
                AutoDownloadManager.getInstance().scheduleStopDownload();
                Analytics.getInstance().onEvent(SettingActivity.this.context, "st_settings_down_wifi");
            }
        });
    }

    /**
     * Maps the stored size name to a label; any value other than "high" or "middle", including
     * null, shows the low label, because the equals calls are made on the literals.
     */
    private void updatePhotoSizeText() {
        String photoSize = ImageUtils.getPhotoSize(this);
        if ("high".equals(photoSize)) {
            photoSizeText.setText(getResources().getString(R.string.photo_size_high));
        } else if ("middle".equals(photoSize)) {
            photoSizeText.setText(getResources().getString(R.string.photo_size_middle));
        } else {
            photoSizeText.setText(getResources().getString(R.string.photo_size_low));
        }
    }

    @Override
    public void onClick(View view) {
        // bundle and eventMap stay null except in the photo-size and storage cases; a non-null
        // bundle signals the extra quality analytics event after the switch.
        Bundle bundle = null;
        Map<String, String> eventMap = null;
        switch (view.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.ll_share:
                // Same sharing flow as the megagame screen but with a different lead text; the
                // st_settings_share event fires even when the package lookup fails.
                PackageManager packageManager = getPackageManager();
                try {
                    Analytics.getInstance().onEvent(this, "btn_share_alice");
                    String packageName = packageManager.getPackageInfo(getPackageName(), 0).packageName;
                    String content = ResourceUtils.getFormattedString(R.string.find_fantastic_camera, ResourceUtils.getFormattedString(R.string.share_name));
                    String url = "https://play.google.com/store/apps/details?id=" + packageName;
                    String googleContent = content + url;

                    String result;
                    if (AppInfo.isCn()) {
                        String yingyongbaoContent;
                        yingyongbaoContent = ResourceUtils.getFormattedString(R.string.share_yingyongbao_text,
                                ResourceUtils.getFormattedString(R.string.share_name));
                        String yyburl = "http://sj.qq.com/myapp/detail.htm?apkName=" + packageName;

                        String ychContent = yingyongbaoContent + yyburl;
                        result = ychContent;
                    } else {
                        result = googleContent;
                    }

                    PackageUtils.share(this, shareTitle, result, null);
                } catch (PackageManager.NameNotFoundException e) {
                    if (LogUtils.isDebug()) {
                        LogUtils.log(e);
                    }
                }
                Analytics.getInstance().onEvent(this, "st_settings_share");
                break;
            case R.id.ll_change_storage:
                // The result comes back in onActivityResult under REQUEST_CODE_STORAGE; the
                // analytics value is the path as it was before any change.
                startActivityForResult(new Intent(this, SelectStorageActivity.class), REQUEST_CODE_STORAGE);
                eventMap = new HashMap<>();
                eventMap.put("savepath_type", storagePath);
                Analytics.getInstance().onEvent(this, "st_settings_savepath", eventMap);
                break;
            case R.id.ll_photo_size:
                showPhotoSizeMenu();
                Analytics.getInstance().onEvent(this, "st_settings_photoquality");
                break;
            case R.id.setting_watermark:
                startActivity(new Intent(this, WatermarkActivity.class));
                break;
            case R.id.iv_contact_instagram:
                openInstagram();
                Analytics.getInstance().onEvent(this, "st_settings_contac_ins");
                break;
            case R.id.iv_contact_facebook:
                openFacebook();
                Analytics.getInstance().onEvent(this, "st_settings_contac_fb");
                break;
            case R.id.iv_contact_email:
                sendEmail();
                Analytics.getInstance().onEvent(this, "st_settings_contac_email");
                break;
            case R.id.rl_tool_material:
                startActivity(new Intent(this, ToolSelectActivity.class));
                break;
            case R.id.rl_feedBack:
                startActivity(new Intent(this, FeedbackActivity.class));
                Analytics.getInstance().onEvent(this, "st_settings_feedback");
                break;
            case R.id.ll_rate:
                Analytics.getInstance().onEvent(this, "st_settings_rate");
                // Opens the store page for this app's package through ImageUtils.openAppMarket; a
                // failed lookup only prints the stack trace.
                PackageManager manager = context.getPackageManager();
                try {
                    String packageName = manager.getPackageInfo(context.getPackageName(), 0).packageName;
                    ImageUtils.openAppMarket(context, packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.ll_sharemusic:
                break;
            case R.id.ll_update:
                // When the region flag is true, the in-app check runs with a dialog or toast as
                // feedback; otherwise the store page for this package opens.
                if (AppInfo.isCn()) {
                    checkUpdate(true);
                } else {
                    ImageUtils.openAppMarket(this, getPackageName());
                }
                Analytics.getInstance().onEvent(this, "st_settings_update");
                break;
            case R.id.about_terms_text:
                startActivity(new Intent(this, PrivacyActivity.class));
                Analytics.getInstance().onEvent(this, "st_settings_service");
                break;
            // Quality choices from the popup: high, middle and low store scales 1.0, 0.8 and 0.5,
            // set the label directly and dismiss the popup. These views exist only after
            // showPhotoSizeMenu has created photoSizePopup, so the dismiss call has a popup to
            // close.
            case R.id.tv_high:
                eventMap = new HashMap<String, String>();
                bundle = new Bundle();
                eventMap.put("type", "high");
                bundle.putString("type", "high");
                ImageUtils.setPhotoScale(this, 1.0f);
                photoSizeText.setText(getResources().getString(R.string.photo_size_high));
                photoSizePopup.dismiss();
                Analytics.getInstance().onEvent(this, "photoquality_high");
                break;
            case R.id.tv_middle:
                eventMap = new HashMap<String, String>();
                bundle = new Bundle();
                eventMap.put("type", "middle");
                bundle.putString("type", "middle");
                ImageUtils.setPhotoScale(this, 0.8f);
                photoSizeText.setText(getResources().getString(R.string.photo_size_middle));
                photoSizePopup.dismiss();
                Analytics.getInstance().onEvent(this, "photoquality_medium");
                break;
            case R.id.tv_low:
                eventMap = new HashMap<String, String>();
                bundle = new Bundle();
                eventMap.put("type", "low");
                bundle.putString("type", "low");
                ImageUtils.setPhotoScale(this, 0.5f);
                photoSizeText.setText(getResources().getString(R.string.photo_size_low));
                photoSizePopup.dismiss();
                Analytics.getInstance().onEvent(this, "photoquality_low");
                break;
        }
        // Only the three quality cases create bundle, so this event fires once per quality pick,
        // with eventMap holding type high, middle or low.
        if (null != bundle) {
            Analytics.getInstance().onEvent(this, "btn_takephoto_interval", eventMap);
        }
    }

    /**
     * With isDialog true, an update shows the dialog and missing data shows a toast. With isDialog
     * false, an update only reveals the dot. Offline, nothing happens in either mode.
     */
    private void checkUpdate(final boolean isDialog) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (ImageUtils.isNetworkConnected(SettingActivity.this)) {
                    // The network request runs here on the background thread; results go into
                    // fields and then reach updateHandler, because views and dialogs must be
                    // touched on the UI thread.
                    updateResponse = UpdateMgmt.getUpdateContents();
                    if (null != updateResponse && null != updateResponse.data) {
                        if (isDialog) {
                            updateDescription = updateResponse.data.description;
                            // The server text holds literal backslash-n pairs; they become real
                            // line breaks before being shown in the dialog.
                            updateDescription = updateDescription.replace("\\n", "\n");
                            updateUrl = updateResponse.data.downloadUrl;
                            updateVersion = updateResponse.data.version;
                            // obtainMessage sets updateHandler as the target, so sendToTarget
                            // delivers the bundle to handleMessage under UPDATE_MESSAGE.
                            Message msg = updateHandler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putString("title", updateDescription);
                            b.putString("url", updateUrl);
                            b.putString("version", updateVersion);
                            msg.setData(b);
                            msg.what = UPDATE_MESSAGE;
                            msg.sendToTarget();
                        } else {
                            updateHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateDot.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else if (isDialog) {
                        updateHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingActivity.this, getString(R.string.package_version), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * ACTION_SENDTO with a mailto address matches only email apps; if none is installed, the catch
     * shows the no-email-client toast.
     */
    private void sendEmail() {
        try {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setData(Uri.parse("mailto:contact@photo-app.example"));
            i.putExtra(Intent.EXTRA_SUBJECT, "contact@photo-app.example");
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getResources().getString(R.string.setting_no_email_client), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prefers the installed social app by pinning the intent to its package; if that app cannot
     * handle the page, or is not installed, the same address opens in any app that can view it,
     * such as a browser.
     */
    private void openFacebook() {
        if (PackageUtils.isAppInstalled(this, "com.facebook.katana")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/examplephotoapp/"));
                intent.setPackage("com.facebook.katana");
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                this.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/examplephotoapp/")));
            }
        } else {
            this.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/examplephotoapp/")));
        }
    }

    /**
     * Same flow as openFacebook, with a different package name and page address.
     */
    private void openInstagram() {
        if (PackageUtils.isAppInstalled(this, "com.instagram.android")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.instagram.com/examplephotoapp/"));
                intent.setPackage("com.instagram.android");
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                this.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.instagram.com/examplephotoapp/")));
            }
        } else {
            this.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.instagram.com/examplephotoapp/")));
        }
    }

    /**
     * The popup is created once and reused, but each call inflates a fresh menu view, wires its
     * three items to onClick and sets it as the popup content. Tapping the menu background or
     * anywhere outside closes it.
     */
    private void showPhotoSizeMenu() {
        View menuView = getLayoutInflater().inflate(R.layout.ll_photo_size_select, null);
        TextView high = (TextView) menuView.findViewById(R.id.tv_high);
        TextView middle = (TextView) menuView.findViewById(R.id.tv_middle);
        TextView low = (TextView) menuView.findViewById(R.id.tv_low);

        high.setOnClickListener(this);
        middle.setOnClickListener(this);
        low.setOnClickListener(this);

        if (null == photoSizePopup) {
            photoSizePopup = new PopupWindow(this);
            photoSizePopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            photoSizePopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            photoSizePopup.setFocusable(true);
            photoSizePopup.setOutsideTouchable(true);
            // A fully transparent background drawable lets the outside-touchable flag close the
            // popup on touches outside it.
            photoSizePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoSizePopup.dismiss();
            }
        });
        photoSizePopup.setContentView(menuView);

        // Anchored just below the current photo-size label.
        photoSizePopup.showAsDropDown(photoSizeText);
    }

    /**
     * Two-step rating prompt: "not good" closes the dialog and opens showFeedbackDialog, and
     * "great" opens RateUsDialog with the source "setting"; an exception from show is logged only
     * in debug builds.
     */
    private void showRateDialog() {
        Analytics.getInstance().onEvent(this, "st_rate_pv");
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText(ResourceUtils.getFormattedString(R.string.dialog_first_rate_title, ResourceUtils.getFormattedString(R.string.share_name)));
        dialog.setContent(getString(R.string.dialog_first_rate_content), getResources().getColor(R.color.setting_text_color));
        dialog.setNegativeButton(getString(R.string.dialog_first_rate_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().onEvent(SettingActivity.this, "st_rate_notgood");
                dialog.dismiss();
                showFeedbackDialog();
            }
        });
        dialog.setPositiveButton(getString(R.string.dialog_first_rate_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().onEvent(SettingActivity.this, "rate_great");
                dialog.dismiss();
                new RateUsDialog(SettingActivity.this).show(SettingActivity.this, "setting");
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.log(e);
            }
        }
    }


    /**
     * Confirm opens FeedbackActivity and cancel only closes the dialog; each choice logs its own
     * event first.
     */
    private void showFeedbackDialog() {
        Analytics.getInstance().onEvent(this, "st_feedback_pv");
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText(getString(R.string.tip_suggest));
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().onEvent(SettingActivity.this, "st_feedback_no");
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().onEvent(SettingActivity.this, "st_feedback_yes");
                dialog.dismiss();
                startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.log(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores cancels and results without an intent; the new path is read again from
        // ImageUtils, not from the returned intent, and then shortened the same way as in
        // initView.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case REQUEST_CODE_STORAGE:
                    String path = ImageUtils.getStoragePath(this);
                    if (path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                    }
                    storagePathText.setText("..." + path.substring(path.lastIndexOf("/")));
                    break;
            }
        }
    }
}
