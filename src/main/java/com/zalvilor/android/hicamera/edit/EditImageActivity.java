/*
 * Hosts the photo editing screen and the EditImageFragment that does the editing. The photo path
 * comes from the intent when no "c_page" key is given. With a page key, it is the first photo in
 * the recent-photo list that is not marked collected. If that list is empty, the recent-photo
 * manager is bound with messageHandler, and message 600 later supplies the path or returns the
 * user to the camera. The image is initialised only after the storage permission check in
 * onResume. Other screens hand an edited bitmap back through the static sharedBitmap and a result
 * for request 302.
 */
package com.zalvilor.android.hicamera.edit;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalvilor.android.cameralib.FilterAnimations;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.RecentPhotoManager;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.dialog.DialogPrefs;
import com.zalvilor.android.hicamera.dialog.RateDialogHelper;
import com.zalvilor.android.ui.base.BaseActivity;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.CollectionUtils;

import java.util.List;

/**
 * 图片编辑界面
 *
 */
public class EditImageActivity extends BaseActivity {
    /**
     * Static so another activity can leave its result here before finishing; onActivityResult
     * copies it into currentBitmap and onDestroy clears it.
     */
    public static Bitmap sharedBitmap = null;//利用静态变量接收 编辑界面的图片

    private String imageUri;
    private String pageKey;
    private Bitmap currentBitmap = null;
    private String photoPath = "";
    private String sourceType = "";
    private EditImageFragment editFragment = null;
    /**
     * Handles message 600, which follows binding the recent-photo manager in initData; it acts
     * only when the screen was opened with a page key.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 600:
                    if (!TextUtils.isEmpty(pageKey)) {
                        List<PhotoInfo> photoInfos = RecentPhotoManager.getInstance(EditImageActivity.this).getPhotos();
                        // Takes the first photo not marked collected; if every photo is collected,
                        // photoPath keeps its earlier value, which starts as "".
                        for (PhotoInfo info : photoInfos) {
                            if (!info.isCollected) {
                                photoPath = info.path;
                                break;
                            }
                        }
                        // Without a path or a fragment there is nothing to edit, so returnToCamera
                        // finishes the screen, opening the camera only because a page key is set
                        // here.
                        if (TextUtils.isEmpty(photoPath) || editFragment == null) {
                            returnToCamera();
                        } else {
                            editFragment.setPhotoPath(photoPath);
                            editFragment.initImage();
                        }
                    }
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage as well.
            return false;
        }
    });

    /**
     * True only while the current bitmap is the first one received; bitmapInitialized becomes true
     * with the first bitmap and is never reset in this class.
     */
    private boolean firstBitmapSet = false;
    private boolean bitmapInitialized = false;

    /**
     * Set by updateBitmap when a different bitmap replaces an existing one, and by callers through
     * setChanged.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (LogUtils.isDebug()) {
            LogUtils.debug("EditImageActivity", "==onCreate==");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContent() {
        super.setContent();
        TAG = "EditImageActivity";
        setContentView(R.layout.activity_preview_pic);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();

        pageKey = getIntent().getStringExtra("c_page");
        sourceType = getIntent().getStringExtra("source");
        imageUri = getIntent().getStringExtra("uri");

        // No page key means the caller passed the photo path directly; otherwise the path is taken
        // from the recent photos.
        if (TextUtils.isEmpty(pageKey)) {
            photoPath = getIntent().getStringExtra("photoPath");
        } else {
            List<PhotoInfo> photos = RecentPhotoManager.getInstance(this).getPhotos();
            if(!CollectionUtils.isEmpty(photos)){
                for(PhotoInfo info:photos){
                    if(info.isCollected){
                        continue;
                    }else{
                       photoPath = info.path;
                       break;
                    }
                }
            }else {
                // The list is not loaded yet, so the path is filled in later by messageHandler
                // when message 600 arrives.
                RecentPhotoManager.getInstance(this).bind(getSupportLoaderManager(), messageHandler, null, 0, 0, 0);
            }
        }

        // 更新弹出GP弹窗的位置
        RateDialogHelper.updateGpPopShowWhere(this);
        addEditFragment();

    }

    private void addEditFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        editFragment = new EditImageFragment();
        fragmentTransaction.add(R.id.content, editFragment, "Edit");
        // commitAllowingStateLoss lets the fragment be added even if the activity state was
        // already saved, at the cost of losing that transaction on restore.
        fragmentTransaction.commitAllowingStateLoss();

        if (TextUtils.isEmpty(pageKey)) {
            String toEdit = getIntent().getStringExtra("intent_gp_show_edit");
            // The rate prompt needs the extra to equal "1" and the stored "gp_pop_show_where" to
            // equal 3. initData runs updateGpPopShowWhere before this method, so the stored value
            // already reflects this screen.
            if (!TextUtils.isEmpty(toEdit) && Integer.valueOf(toEdit) == 1&&DialogPrefs.getInt(this,"gp_pop_show_where",0)==3) {
                RateDialogHelper.maybeShowRate(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; a false return from requestPermissions leads straight to
        // onPermissionSuccess(0), which asks the fragment to initialise the image.
        if (!requestPermissions(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            onPermissionSuccess(0);
        }
    }

    public boolean isFirstBitmapSet() {
        return firstBitmapSet;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    protected void onPermissionSuccess(int requestCode) {
        super.onPermissionSuccess(requestCode);
        switch (requestCode) {
            case 0:
                if (editFragment != null) {
                    editFragment.initImage();
                }
                break;
        }
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * For example, the first call with a null currentBitmap sets firstBitmapSet and
     * bitmapInitialized and leaves changed false. A later call with a different bitmap sets
     * changed and clears firstBitmapSet, and passing the same bitmap again alters no flag. The
     * fragment is then told to restore its bitmap, so editFragment must still be set.
     */
    public void updateBitmap(Bitmap bitmap) {
        if (currentBitmap != null && !currentBitmap.equals(bitmap)) {
            changed = true;
        }
        if (currentBitmap == null) {
            firstBitmapSet = true;
            bitmapInitialized = true;
        } else if (!currentBitmap.equals(bitmap)) {
            firstBitmapSet = false;
        }
        currentBitmap = bitmap;
        editFragment.restoreBitmap();
    }

    public Bitmap getBitmap() {
        return currentBitmap;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Replaces the bitmap without touching the changed or first-bitmap flags and without notifying
     * the fragment.
     */
    public void setBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getImageUri() {
        return imageUri;
    }

    public BaseFragment getEditFragment() {
        return editFragment;
    }

    /**
     * A hidden fragment gets the key first and consumes it by returning true. A visible fragment
     * has onBackPressed called for the back key before default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean needExit;
        // With no fragment, or when a hidden fragment declines the key, the default activity
        // handling decides.
        if (editFragment == null) {
            needExit = super.onKeyDown(keyCode, event);
        } else if (editFragment.isHidden()) {
            if (editFragment.handleKeyEvent(keyCode, event)) {
                needExit = true;
            } else {
                needExit = super.onKeyDown(keyCode, event);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                editFragment.onBackPressed();
            }
            needExit = super.onKeyDown(keyCode, event);
        }
        return needExit;
    }

    /**
     * The camera is opened only for screens started with a page key; the activity finishes in
     * every case.
     */
    public void returnToCamera() {
        if (!TextUtils.isEmpty(pageKey)) {
            MaskCameraActivity.start(this);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks keeps a late message 600 from touching a finished activity, and
        // clearing sharedBitmap drops the static reference to the bitmap.
        FilterAnimations.release();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (sharedBitmap != null) {
            sharedBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * After this, key events use the default handling and message 600 returns to the camera
     * instead of loading the image.
     */
    public void clearFragment() {
        editFragment = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 302:
                if (data != null) {
                    // "ischanged" true means the returning screen left its result in sharedBitmap;
                    // the bitmap is adopted only when present, and the fragment is asked to
                    // restore it either way.
                    boolean shouldRecreate = data.getBooleanExtra("ischanged", false);
                    if (shouldRecreate) {
                        if (sharedBitmap != null) {
                            currentBitmap = sharedBitmap;
                        }

                        editFragment.restoreBitmap();
                    }

                }
                break;

            default:
                break;
        }
    }

}
