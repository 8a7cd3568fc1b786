/*
 * The home screen. It shows the main layout and wires the camera, face, edit and settings buttons,
 * plus a join-game button in one region, to the activities they open. On create, a background task
 * fetches update information and sends it back through the Handler, which shows the update dialog
 * only when AppInfo.isCn() is true. The same Handler also runs the deferred analytics and
 * keep-alive setup, the face-menu animation and the back-press exit timer, and onDestroy clears
 * all of its pending work. Intent actions, both at launch and through onNewIntent, jump straight
 * to the camera, mask camera or gallery.
 */
package com.zalvilor.android.hicamera;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.AppInfo;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtils;
import com.zalvilor.android.hicamera.camera.CameraActivity;
import com.zalvilor.android.hicamera.camera.RecentPhotoManager;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.content.HomeContentManager;
import com.zalvilor.android.hicamera.dialog.UpdateDialog;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.loading.LoadActivity;
import com.zalvilor.android.hicamera.megagame.MaterialMegagameActivity;
import com.zalvilor.android.hicamera.setting.SettingActivity;
import com.zalvilor.android.hicamera.setting.update.UpdateMgmt;
import com.zalvilor.android.hicamera.setting.update.UpdateResponseBean;
import com.zalvilor.android.hicamera.view.IconMenuLyt;
import com.zalvilor.android.service.KeepActiveService;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Boolean extra read once in initData; when it is true, an extra first-launch analytics event
     * is logged.
     */
    public static final String IS_FIRST_START = "is_first_start";
    /**
     * Intent actions matched by handleIntentAction, which opens the matching screen as soon as the
     * home screen starts or receives a new intent.
     */
    public static final String ACTION_CAMERA = "action_camera";
    public static final String ACTION_GLCAMERA = "action_glcamera";
    public static final String ACTION_EDIT = "action_edit";

    private IconMenuLyt cameraMenu;
    private IconMenuLyt faceMenu;
    private IconMenuLyt editMenu;
    private ImageView settingButton;

    /**
     * onActivityResult only treats a successful result carrying this request code as an image to
     * edit.
     */
    private int pickRequestCode = 0;
    /**
     * Set to true by the first back press and cleared 1500 ms later, so a second press inside that
     * window closes the activity.
     */
    private boolean exitHintShown = false;
    /**
     * Written by the background task in checkUpdate. The dialog takes its values from the message
     * Bundle, not from these fields.
     */
    private UpdateResponseBean updateResponse;
    private String updateDescription;
    private String updateUrl;
    private String updateVersion;

    public static final int MSG_SHOW_UPDATE = 101;

    /**
     * Created on the thread that constructs the activity, so its messages and runnables run on the
     * UI thread, where the update dialog must be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_UPDATE:
                    Bundle results = msg.getData();
                    String title = results.getString("title");
                    String url = results.getString("url");
                    String version = results.getString("version");
                    // Outside that region, the fetched update information is dropped without any
                    // dialog.
                    if (AppInfo.isCn()) {
                        showUpdateDialog(title, url, version);
                    }
                    break;
            }
        }
    };

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_main_new);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUpdate();
        // The recent-photo loader is attached only when storage read permission is already
        // granted; otherwise nothing is attached.
        if (checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            RecentPhotoManager.getInstance(this).attachLoader(getSupportLoaderManager());
        }
    }

    private void checkUpdate() {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // With no network, no fetch happens and no message is sent.
                if (ImageUtils.isNetworkAvailable(MainActivity.this)) {
                    updateResponse = UpdateMgmt.getUpdateContents();
                    if (updateResponse != null) {
                        updateDescription = updateResponse.data.description;
                        // Turns each literal backslash-n pair in the text into a real line break,
                        // so "A\nB" shows as two lines.
                        updateDescription = updateDescription.replace("\\n", "\n");
                        updateUrl = updateResponse.data.downloadUrl;
                        updateVersion = updateResponse.data.version;

                        // The message is obtained from the handler, so sendToTarget delivers it on
                        // the UI thread rather than the background thread.
                        Message message = handler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("title", updateDescription);
                        data.putString("url", updateUrl);
                        data.putString("version", updateVersion);
                        message.setData(data);
                        message.what = MSG_SHOW_UPDATE;
                        message.sendToTarget();
                    }
                }

            }

        });
    }

    private void showUpdateDialog(String updateDescription, String updateUrl, String version) {
        UpdateDialog updateDialog = new UpdateDialog(this, updateDescription, updateUrl, version);
        // Any exception from show is swallowed and logged only when debug logging is on, so a
        // failed dialog does not crash the home screen.
        try {
            updateDialog.show();
        } catch (Exception e) {
            if (LogUtils.isDebugEnabled()) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        cameraMenu = (IconMenuLyt) findViewById(R.id.v_camera);
        cameraMenu.setOnClickListener(this);
        faceMenu = (IconMenuLyt) findViewById(R.id.v_face);
        faceMenu.setOnClickListener(this);
        editMenu = (IconMenuLyt) findViewById(R.id.v_edit);
        editMenu.setOnClickListener(this);
        settingButton = (ImageView) findViewById(R.id.iv_setting);
        settingButton.setOnClickListener(this);
        showGameEntry();
    }

    @Override
    protected void initData() {
        super.initData();
        // The same sync and re-download steps run again in onStop.
        HomeContentManager.syncHomePlays();
        HomeContentManager.redownloadMissingContent();
        handleIntentAction(getIntent());

        // Posted, so it runs after the current UI-thread work finishes. Analytics, service start
        // and alarm scheduling are held back until then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //统计主界面pv
                Analytics.getInstance().logEvent(MainActivity.this, "mainpage_pv");
                Intent intent = getIntent();
                if (intent != null) {
                    boolean isFirst = intent.getBooleanExtra(IS_FIRST_START, false);
                    if (isFirst) {
                        //统计第一次启动
                        Analytics.getInstance().logEvent(MainActivity.this, "mainpage_pv_new");
                    }
                }
                ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
                Map<String, String> memoryMap = new HashMap<>();
                // The memory class is sent as a string; for example, 256 becomes "256".
                memoryMap.put("limit_size", activityManager.getMemoryClass() + "");
                Analytics.getInstance().logEventWithParams(MainActivity.this, "app_memory_limit", memoryMap);
                KeepActiveService.start(getApplicationContext());
                scheduleKeepAlive(MainActivity.this);
            }
        });
    }

    private void showGameEntry() {
        // The info image is only made visible; the join-game image alone gets a click handler.
        if (AppInfo.isCn()) {
            ImageView gameInfoView = (ImageView) findViewById(R.id.iv_gameinfo);
            ImageView joinGameView = (ImageView) findViewById(R.id.iv_joingame);
            gameInfoView.setVisibility(View.VISIBLE);
            joinGameView.setVisibility(View.VISIBLE);

            joinGameView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_joingame:
                Intent intent = new Intent(this, MaterialMegagameActivity.class);
                startActivity(intent);
                break;
            case R.id.v_camera:
                startCamera();
                Analytics.getInstance().logEvent(MainActivity.this, "home_beautycam");
                break;
            case R.id.v_face:
                // When ioInitDone is false, the loading screen opens instead of the mask camera
                // and gets the same intent_type value.
                if (HiApplication.ioInitDone) {
                    startMaskCamera();
                } else {
                    startLoadActivity();
                }
                Analytics.getInstance().logEvent(MainActivity.this, "home_funcam");
                break;
            case R.id.v_edit:
                startGallery();
                Analytics.getInstance().logEvent(MainActivity.this, "home_edit");
                break;
            case R.id.iv_setting:
                startActivity(new Intent(this, SettingActivity.class));
                Analytics.getInstance().logEvent(MainActivity.this, "home_setting");
                break;
            default:
                break;
        }
    }

    private void startLoadActivity() {
        Intent intent = new Intent(MainActivity.this, LoadActivity.class);
        intent.putExtra("intent_type", 2);
        startActivity(intent);
    }

    private void startMaskCamera() {
        Intent intent = new Intent(MainActivity.this, MaskCameraActivity.class);
        intent.putExtra("intent_type", 2);
        startActivity(intent);
    }

    private void startCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
    }

    private void startGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored when the pick was cancelled or returned no data.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                Intent intent = new Intent(this, EditImageActivity.class);
                intent.putExtra("source", "uri");
                // A returned Uri goes in as a string extra. Otherwise the "data" bitmap is placed
                // in the static ImageUtils.pendingEditBitmap for the editor. If there is neither,
                // nothing is started.
                if (uri != null) {
                    intent.putExtra("uri", uri.toString());
                    startActivity(intent);
                } else if (data.getExtras() != null) {
                    ImageUtils.pendingEditBitmap = (Bitmap) data.getExtras().get("data");
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every onStart until the animation has played, each time scheduling it 500 ms
        // later.
        if (!faceMenu.isAnimationPlayed()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    faceMenu.playAnimation();
                }
            }, 500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        HomeContentManager.syncHomePlays();
        HomeContentManager.redownloadMissingContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void scheduleKeepAlive(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setPackage limits the broadcast to this app, and the flag lets it also reach the app
        // when it is in the stopped state.
        Intent intent = new Intent(context.getString(R.string.action_keep_app_active));
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // The fixed request code and FLAG_UPDATE_CURRENT make each call reuse the same
        // PendingIntent, so calling again replaces the alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12346, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        // RTC alarms do not wake the device. The first one fires right away, then about once an
        // hour.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR,
                pendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending update message, the delayed animation, the exit-flag reset and the
            // deferred startup runnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets an already-running instance act on a new launch action.
        handleIntentAction(intent);
    }

    /**
     * 处理启动 action
     */
    private void handleIntentAction(Intent intent) {
        // A null intent, an empty action or an unknown action opens nothing.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            switch (intent.getAction()) {
                case ACTION_CAMERA:
                    startCamera();
                    break;
                case ACTION_GLCAMERA:
                    startMaskCamera();
                    break;
                case ACTION_EDIT:
                    startGallery();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCodte, KeyEvent event) {
        boolean handled = false;
        // Only the first event of a back press is handled here; repeats from a held key go to the
        // superclass.
        if (keyCodte == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCodte, event);
        }
        return handled;
    }

    private void handleBackPress() {
        // Example: a press at 0 ms shows the hint, a press at 1000 ms finishes the activity, and a
        // press at 2000 ms would show the hint again.
        if (!exitHintShown) {
            exitHintShown = true;
            Toast.makeText(HiApplication.getInstance(), HiApplication.getInstance().getResources().getText(R.string.main_hint_exit), Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitHintShown = false;
                }
            }, 1500);
        } else {
            finish();
        }
    }
}
