/*
 * Plays a just-recorded video in a looping MediaPlayer on a SurfaceView and lets the user go back,
 * save, delete or share it. The layout around the video is sized from ImageUtils.previewRatio and
 * the screen size. setContent binds the views and creates the player. initData reads the video and
 * thumbnail paths from the intent. onResume then resets and prepares the player, and onPrepared
 * starts it. Saving writes one video frame as a JPEG and sets isSaved, which turns the save button
 * into delete and stops onDestroy from removing the recording. Leaving without saving deletes the
 * files.
 */
package com.zalvilor.android.hicamera.video;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.BitmapLoader;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.RecentPhotoManager;
import com.zalvilor.android.hicamera.camera.mask.view.MaskLayoutHelper;
import com.zalvilor.android.hicamera.dialog.SharePopupWindow;
import com.zalvilor.android.hicamera.video.render.VideoRecorder;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.LogUtils;

import java.io.File;
import java.io.IOException;

public class VideoPreviewActivity extends BaseActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        SurfaceHolder.Callback, View.OnClickListener {
    private ImageView backImage;
    private ImageView saveImage;
    private ImageView shareImage;
    private SurfaceView surfaceView;
    private TextView backText, saveText, shareText;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * thumbnailPath starts as the intent extra and is replaced by the saved JPEG path after a
     * successful save; deleteFiles removes whatever both fields hold at that time.
     */
    private String thumbnailPath,videoPath;
    private RelativeLayout operArea;
    private RelativeLayout surfaceLayout;
    /**
     * Filled by adjustLayoutForRatio and read in onPrepared to size the SurfaceView; layoutViews
     * declares a local of the same name that shadows this field.
     */
    private LinearLayout.LayoutParams surfaceLayoutParams;
    private int defaultBackgroundColor = Color.TRANSPARENT;
    private View topSpace, overlayTop, overlayBottom, bottomSpace;
    private int screenWidth, screenHeight;
    /**
     * remainingHeight is the height chosen for the bottom operation area, worked out in
     * layoutViews; bottomAreaHeight copies its final value.
     */
    private int remainingHeight, bottomAreaHeight;
    private int textColor = Color.WHITE;
    private int defaultHeight = ResourceUtils.dpToPx(70.0F);
    /**
     * Becomes true only in the save callback. It switches the save button to delete and keeps
     * onDestroy from deleting the files.
     */
    private boolean isSaved = false;
    /**
     * Created during construction on the main thread, so runnables posted by saveThumbnail run
     * later on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Passed to requestPermissions and matched again in onPermissionSuccess.
     */
    private static final int DELETE_PERMISSION_REQUEST = 22;
    private int unusedOffsetX, unusedOffsetY;
    private Display display;

    @Override
    protected void setContent() {
        setContentView(R.layout.video_preview_mainview);
        mediaPlayer = new MediaPlayer();
        // Both listeners are registered here, before onResume calls prepareAsync, so onPrepared is
        // in place when preparation finishes.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        WindowManager wm = getWindowManager();
        display = wm.getDefaultDisplay();
        surfaceView = (SurfaceView) findViewById(R.id.video_main_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The push-buffer type was needed for MediaPlayer surfaces on old platforms; newer ones
        // ignore it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        backImage = (ImageView) findViewById(R.id.preview_back_img);
        saveImage = (ImageView) findViewById(R.id.preview_save_img);
        shareImage = (ImageView) findViewById(R.id.preview_share_img);
        operArea = (RelativeLayout) findViewById(R.id.preview_oper_area);
        surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceViewLayout);
        backText = (TextView) findViewById(R.id.preview_back_tv);
        saveText = (TextView) findViewById(R.id.preview_save_tv);
        shareText = (TextView) findViewById(R.id.preview_share_tv);
        topSpace = findViewById(R.id.top_space);
        overlayTop = findViewById(R.id.overlay_top);
        overlayBottom = findViewById(R.id.overlay_bottom);
        bottomSpace = findViewById(R.id.bottom_space);
        backImage.setOnClickListener(this);
        saveImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        // Ratios 1/1 and 4/3 use the default icon set. Any other ratio, such as 9/16, uses the
        // _916 icons and white labels. The operation area is transparent in both cases.
        if (ImageUtils.previewRatio.equalsIgnoreCase("1/1")
                || ImageUtils.previewRatio.equalsIgnoreCase("4/3")) {
            backImage.setImageResource(R.drawable.video_preview_back);
            saveImage.setImageResource(R.drawable.video_preview_save);
            shareImage.setImageResource(R.drawable.video_preview_share);
            operArea.setBackgroundColor(defaultBackgroundColor);
        } else {
            operArea.setBackgroundColor(defaultBackgroundColor);
            backImage.setImageResource(R.drawable.video_preview_back_916);
            saveImage.setImageResource(R.drawable.video_preview_save_916);
            shareImage.setImageResource(R.drawable.video_preview_share_916);
            backText.setTextColor(textColor);
            saveText.setTextColor(textColor);
            shareText.setTextColor(textColor);
        }
        if (ImageUtils.previewRatio.equalsIgnoreCase("1/1")) {
            findViewById(R.id.overlay_top).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The key is read as it stands. A missing extra gives null, which deleteFiles and onResume
        // handle through their empty checks.
        thumbnailPath = intent.getStringExtra("video_thudmail");
        videoPath = intent.getStringExtra("video_path");
        // Runs after the paths are read; the views it resizes were bound in setContent.
        adjustLayoutForRatio();
    }

    /**
     * For a 1080x1920 screen, the height becomes 1080 for 1/1, 1440 for 4/3 and 1920 for 9/16. Any
     * other ratio keeps the height from the layout.
     */
    private void adjustLayoutForRatio() {
        Point screenSize = ImageUtils.getScreenSize(this);
        surfaceLayoutParams = (LinearLayout.LayoutParams) surfaceLayout.getLayoutParams();
        surfaceLayoutParams.width = screenSize.x;
        if (ImageUtils.previewRatio.equalsIgnoreCase("1/1")) {
            surfaceLayoutParams.height = screenSize.x;
        }
        if (ImageUtils.previewRatio.equalsIgnoreCase("4/3")) {
            surfaceLayoutParams.height = screenSize.x * 4 / 3;
        }
        if (ImageUtils.previewRatio.equalsIgnoreCase("9/16")) {
            surfaceLayoutParams.height = screenSize.y;
        }
        if (ImageUtils.previewRatio.equalsIgnoreCase("1/1")) {
            findViewById(R.id.top_space).setVisibility(View.VISIBLE);
            findViewById(R.id.overlay_top).setVisibility(View.VISIBLE);
            findViewById(R.id.overlay_bottom).setVisibility(View.VISIBLE);
            // textColor is white, so with 1/1 and 4/3 the operation area gets a white background;
            // otherwise it stays transparent.
            findViewById(R.id.preview_oper_area).setBackgroundColor(textColor);
        } else if (ImageUtils.previewRatio.equalsIgnoreCase("4/3")) {
            findViewById(R.id.top_space).setVisibility(View.VISIBLE);
            findViewById(R.id.overlay_top).setVisibility(View.GONE);
            findViewById(R.id.overlay_bottom).setVisibility(View.GONE);
            findViewById(R.id.preview_oper_area).setBackgroundColor(textColor);
        } else {
            findViewById(R.id.top_space).setVisibility(View.GONE);
            findViewById(R.id.bottom_space).setVisibility(View.GONE);
            findViewById(R.id.overlay_bottom).setVisibility(View.GONE);
            findViewById(R.id.preview_oper_area).setBackgroundColor(defaultBackgroundColor);
        }

        // layoutViews runs last, so its sizes win wherever both methods set the same params.
        layoutViews();
    }

    public void layoutViews() {
        Point outSize = ImageUtils.getScreenSize(this);
        // The reserved height is a 4:3 preview plus the top menu. On 1080x1920 with a 150 px menu
        // that gives 1440 + 150 = 1590, which leaves 330 for remainingHeight.
        int previewHeight = outSize.x * 4 / 3 + ResourceUtils.getDimensionPixelOffset2(R.dimen.camera_topmenu_height);
        remainingHeight = outSize.y - previewHeight;
        screenWidth = outSize.x;
        screenHeight = outSize.y;
        LinearLayout.LayoutParams surfaceLayoutParams
                = (LinearLayout.LayoutParams) surfaceLayout.getLayoutParams();
        surfaceLayoutParams.width = outSize.x;
        surfaceLayoutParams.height = outSize.x * 4 / 3;
        surfaceLayout.setLayoutParams(surfaceLayoutParams);

        RelativeLayout.LayoutParams seekbarParams = (RelativeLayout.LayoutParams) operArea.getLayoutParams();
        LinearLayout.LayoutParams overlayTopParams = (LinearLayout.LayoutParams) overlayTop.getLayoutParams();
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topSpace.getLayoutParams();
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomSpace.getLayoutParams();
        LinearLayout.LayoutParams overlayParams = (LinearLayout.LayoutParams) overlayBottom.getLayoutParams();

        seekbarParams.width = outSize.x;
        overlayTopParams.width = outSize.x;
        topParams.width = outSize.x;
        bottomParams.width = outSize.x;
        overlayParams.width = outSize.x;
        topParams.height = ImageUtils.dpToPx(this, 52.0F);

        remainingHeight = outSize.y - previewHeight;
        // At density 3 the bounds are 396 and 240 px, so 330 takes this branch: the operation area
        // and bottom space get 330 and each overlay gets 1080 / 6 = 180. A value of exactly 80 dp
        // matches neither this test nor the next and falls into the else branch.
        if (remainingHeight < ImageUtils.dpToPx(this, 132.0F)
                && remainingHeight > ImageUtils.dpToPx(this, 80.0F)) {
            seekbarParams.height = remainingHeight;
            bottomParams.height = remainingHeight;
            overlayTopParams.height = outSize.x / 6;
            overlayParams.height = outSize.x / 6;
        } else if (remainingHeight < ImageUtils.dpToPx(this, 80.0F)) {
            // When space is short, the operation area is raised to an 80 dp floor while the bottom
            // space keeps the real, smaller remainder.
            remainingHeight = ImageUtils.dpToPx(this, 80.0F);
            bottomParams.height = outSize.y - previewHeight;
            seekbarParams.height = remainingHeight;
            overlayTopParams.height = outSize.x / 6;
            overlayParams.height = outSize.x / 6;
        } else {
            // The remainder is worked out again using the 52 dp top space instead of the menu
            // dimension. With a navigation bar, its height is added to the bottom space only.
            remainingHeight = outSize.y - outSize.x * 4 / 3 - ImageUtils.dpToPx(this, 52.0F);
            seekbarParams.height = remainingHeight;
            bottomParams.height = seekbarParams.height;
            int maskHeight = MaskLayoutHelper.getNavigationBarHeight(this);
            if (MaskLayoutHelper.hasNavigationBar(this)) {
                bottomParams.height = bottomParams.height + maskHeight;
            }

            // The overlays split equally what is left around a square preview. At 1080x2340 and
            // density 3: remaining = 2340 − 1440 − 156 = 744, so freeSpace = (2340 − 1080 − 156 −
            // 744) / 2 = 180.
            int freeSpace = (outSize.y - outSize.x - ImageUtils.dpToPx(this, 52.0F) - seekbarParams.height) / 2;
            overlayTopParams.height = freeSpace;
            overlayParams.height = freeSpace;
        }

        operArea.setLayoutParams(seekbarParams);
        overlayTop.setLayoutParams(overlayTopParams);
        topSpace.setLayoutParams(topParams);
        bottomSpace.setLayoutParams(bottomParams);
        overlayBottom.setLayoutParams(overlayParams);
        bottomAreaHeight = remainingHeight;
    }

    /**
     * Uses the same ratio split as initView for its icons; called after a successful save turns
     * the button into delete.
     */
    public void updateSaveButton() {
        if (isSaved) {
            if (ImageUtils.previewRatio.equalsIgnoreCase("1/1")
                    || ImageUtils.previewRatio.equalsIgnoreCase("4/3")) {
                saveImage.setImageResource(R.drawable.video_preview_delete);
            } else {
                saveImage.setImageResource(R.drawable.video_preview_delete_916);
            }
            saveText.setText(R.string.delete);
        } else {
            if (ImageUtils.previewRatio.equalsIgnoreCase("1/1")
                    || ImageUtils.previewRatio.equalsIgnoreCase("4/3")) {
                saveImage.setImageResource(R.drawable.video_preview_save);
            } else {
                saveImage.setImageResource(R.drawable.video_preview_save_916);
            }
            saveText.setText(R.string.share_save);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_share_img:
                // 统计点击事件
                Analytics.getInstance().logEvent(this, "st_video_share");
                showShareDialog();
                break;
            case R.id.preview_save_img:
                // Once saved, the same button deletes instead, after a confirmation.
                if (!isSaved){
                    // 统计点击事件
                    saveThumbnail();
                    Analytics.getInstance().logEvent(this, "st_video_save");
                }else {
                    // 统计点击事件
                    Analytics.getInstance().logEvent(this, "st_video_delete");
                    showDeleteDialog();
                }
                break;
            case R.id.preview_back_img:
                // 统计点击事件
                Analytics.getInstance().logEvent(this, "st_video_back");
                // If nothing was saved, onDestroy then removes the recorded files.
                finish();
                break;
            default:
                break;
        }

    }


    public void saveThumbnail() {
        // Returns early so an already saved video is not written again. isSaved only changes in
        // the callback, so the check holds only after a save has finished.
        if (isSaved) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Takes a frame from the video through RecentPhotoManager to serve as the
                // thumbnail image.
                Bitmap bitmap = RecentPhotoManager.getInstance(VideoPreviewActivity.this.getBaseContext()).getVideoFrame(videoPath, 1);
                // The name comes from the static VideoRecorder.videoName, so the JPEG shares its
                // base name with the recording.
                final String fileName = VideoRecorder.videoName + ".jpg";
                BitmapLoader.saveBitmap(bitmap, VideoPreviewActivity.this, ImageUtils.getStoragePath(VideoPreviewActivity.this) + "alice_video/", fileName, new BitmapLoader.OnPictureCreatedListener() {
                    @Override
                    public void onPictureCreated(Bitmap bitmap) {
                        // Only a non-null bitmap counts as success. On failure isSaved stays
                        // false, so the save can be tried again and the files are still deleted on
                        // exit.
                        if (bitmap != null) {
                            Toast.makeText(VideoPreviewActivity.this, R.string.video_save_success, Toast.LENGTH_SHORT).show();
                            // Points thumbnailPath at the new JPEG so a later delete removes this
                            // file.
                            thumbnailPath = ImageUtils.getStoragePath(VideoPreviewActivity.this) + "alice_video/" + fileName;
                            isSaved = true;
                            updateSaveButton();
                        }
                    }
                });
            }
        });
    }

    public void showDeleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setTitleText(getResources().getString(R.string.delete), getResources().getColor(R.color.setting_text_color));
        dialog.setMessageText(getResources().getString(R.string.dialog_album_delete_video), getResources().getColor(R.color.setting_text_color));
        dialog.setExtraViewVisibility(View.GONE);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A false return goes straight to deletion; otherwise deletion waits for
                // onPermissionSuccess with DELETE_PERMISSION_REQUEST.
                if (!requestPermissions(DELETE_PERMISSION_REQUEST,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    onPermissionSuccess(DELETE_PERMISSION_REQUEST);
                }
            }
        });
        // If showing fails, the dialog simply does not appear, and the exception is logged only in
        // debug builds.
        try {
            dialog.show();
        } catch (Exception ex) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(ex);
            }
        }
    }

    public void deleteFiles() {
        // 缩略图不为空的时候才去删除
        if (!TextUtils.isEmpty(thumbnailPath)) {
            // The thumbnail goes through ImageUtils.deleteMediaFile, while the video is removed
            // with File.delete, whose result is ignored.
            ImageUtils.deleteMediaFile(this, thumbnailPath);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The 1/1 and 4/3 ratios resize the SurfaceView to the container size stored in
        // surfaceLayoutParams; other ratios keep the size from the layout.
        if (ImageUtils.previewRatio.equalsIgnoreCase("1/1")
                || ImageUtils.previewRatio.equalsIgnoreCase("4/3")) {
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(surfaceLayoutParams.width, surfaceLayoutParams.height));
        }
        // Looping was already requested in onResume, so the video repeats until it is stopped.
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    /**
     * The display is attached in onResume through surfaceView.getHolder(), not from these
     * callbacks.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onPause() {
        if (mediaPlayer != null) {
            // A stopped player cannot start again without being reset and prepared, which onResume
            // does each time.
            mediaPlayer.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            // Posted to the surface view's queue, so setup runs on a later main-thread pass rather
            // than inside onResume itself.
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(videoPath)) {
                        try {
                            mediaPlayer.stop();
                            // reset returns the player to idle so setDataSource may be called
                            // again on every resume.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(videoPath);
                            mediaPlayer.setDisplay(surfaceView.getHolder());
                            mediaPlayer.prepareAsync(); // 准备播放
                            // Looping may be set while asynchronous preparation is still running;
                            // it takes effect when playback starts in onPrepared.
                            mediaPlayer.setLooping(true);// 设置循环播放
                        } catch (IllegalArgumentException e) {
                            // Setup errors are only printed; the preview then stays blank.
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Set to null so the null checks in onPause and onResume skip a released player.
            mediaPlayer = null;
        }
        // Without a save, leaving the screen discards the recording and any thumbnail.
        if (!isSaved) {
            deleteFiles();
        }
        super.onDestroy();

    }

    @Override
    protected void onPermissionSuccess(int requestCode) {
        switch (requestCode) {
            case DELETE_PERMISSION_REQUEST:
                // The files are removed before finish, so onDestroy's own check finds nothing left
                // to delete.
                deleteFiles();
                finish();
                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        SharePopupWindow sharePopupWindow = new SharePopupWindow(this, videoPath);
        sharePopupWindow.setVideo(true);
        // Sharing also saves the thumbnail, which sets isSaved once the save completes and so
        // keeps the files after exit. The popup is anchored bottom-centre through the share
        // button's window.
        saveThumbnail();
        sharePopupWindow.showAtLocation((View) findViewById(R.id.preview_share_img), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
