/*
 * Shows the captured bitmap handed over through ImageUtils.previewBitmap and lets the user save,
 * share, edit or delete it. The first tap on save, share or edit writes the bitmap to the photo
 * directory under a file name fixed when the views are built. Later taps reuse that file, and the
 * save button becomes a delete button that asks for confirmation and storage permission. onStart
 * may request a native ad and logs how long it took to load. Leaving through back, the title or
 * the back arrow clears the shared bitmap and finishes.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.HkNativeAdFactory;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.cameralib.BitmapLoader;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.MaskAdData;
import com.zalvilor.android.hicamera.dialog.SharePopupWindow;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.stats.LogUploader;
import com.zalvilor.android.hicamera.util.ResUtils;
import com.zalvilor.android.nativead.NativeAdViewBinder;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.LogUtils;

import java.io.File;

public class MaskPreviewActivity extends BaseActivity implements View.OnClickListener
   
{

    private Context activityContext = null;

    /**
     * Taken from ImageUtils.previewBitmap; this screen displays and saves it but does not create
     * it.
     */
    private Bitmap bitmap = null;

    private ImageView bigPreview;
    private ImageView backButton;
    private ImageView editButton;
    private ImageView shareButton;
    private TextView titleView;
    private ImageView saveButton;
    private TextView saveLabel;
    /**
     * photoDir + photoFileName is the one path used for saving, sharing, editing and deleting.
     */
    private String photoDir;
    private String photoFileName;

    private static final int REQUEST_PREVIEW_EDIT = 12;

    private static final int REQUEST_DELETE_PERMISSION = 22;
    
    /**
     * Pixel size of the bitmap, passed to fitPreviewSize together with the layout's measured size.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Set only after a successful save; it decides whether save, share and edit write the file
     * first.
     */
    private boolean photoSaved = false;

    private LinearLayout previewLayout = null;
    
    private FrameLayout previewContainer = null;

    /**
     * Makes exitPreview clear the shared bitmap and call finish only once, even on repeated taps.
     */
    private boolean finishing = false;
    
    private FrameLayout adContainer;
    
    /**
     * Start of the current ad timing window, reset after each load or failure callback.
     */
    private long adRequestStartTime;
    
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so it is already non-null while the base class's
        // creation runs.
        activityContext = MaskPreviewActivity.this;
        super.onCreate(savedInstanceState);
        Analytics.getInstance().onEvent(this, "st_preview_photo_pv");
    }

    @Override
    protected void setContent()
    {
        super.setContent();
        setContentView(R.layout.activity_camera_preview);
        // Removes the window background, so only the layout's own backgrounds are drawn behind the
        // preview.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void initView()
    {
        super.initView();
        bitmap = ImageUtils.previewBitmap;
        photoDir = ImageUtils.getPhotoDir(MaskPreviewActivity.this);
        // The name is chosen once per screen, so every save, share, edit or delete in this
        // instance refers to the same file.
        photoFileName = ""
                + ImageUtils.newFileName() + ".jpg";

        // With no usable bitmap the screen closes before any view is bound, so the view fields
        // stay null.
        if (bitmap!=null && !bitmap.isRecycled())
        {
            bindViews();
        }
        else
        {
            finish();
        }
    }

    private void bindViews()
    {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setImageResource(R.drawable.icon_goback);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.camera_takephoto));
        titleView.setTextColor(ResourceUtils.getColor2(R.color.preview_title_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bigPreview = (ImageView) findViewById(R.id.iv_preview);
        // The title is made clickable so tapping it exits, as the back arrow does.
        titleView.setClickable(true);
        titleView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.preview_save_img);
        shareButton = (ImageView) findViewById(R.id.preview_share_img);
        editButton = (ImageView) findViewById(R.id.preview_edit_img);
        saveButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        saveLabel = (TextView) findViewById(R.id.preview_save_tv);
        previewLayout = (LinearLayout) findViewById(R.id.ll_preView);
        previewContainer = (FrameLayout) findViewById(R.id.rl_preView);
        layoutPreview();

    }

    /**
     * Records the bitmap's pixel size, shows the bitmap at once and fits the preview containers to
     * it after layout.
     */
    public void layoutPreview()
    {
        if (bitmap != null)
        {
            if (bitmap != null)
            {
                previewWidth = bitmap.getWidth();
                previewHeight = bitmap.getHeight();
            }
   
            // Posting to the layout defers the fit until the layout has been measured; before that
            // its measured width and height can be 0.
            previewLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ImageUtils.fitPreviewSize(previewLayout.getMeasuredWidth(),
                                    previewLayout.getMeasuredHeight(), previewLayout,
                                    previewContainer, previewWidth, previewHeight);

                        }
                    });
                }
            });
            
            // 显示图片
            if (bitmap!=null && !bitmap.isRecycled())
            {
                bigPreview.setImageBitmap(bitmap);
            }
        }
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        LogUploader.logAdEvent(activityContext, "camera_ad_take_photo", "1011003",
                "0000", "c003", "");
        // The ad request, timing and status logs run only when MaskAdData allows an ad on this
        // screen. onStart runs each time the screen becomes visible, so each return starts a new
        // request.
        if(MaskAdData.isPreViewShowAd()){
            final HKNativeAd ad =HkNativeAdFactory.getAdPoolInstance(activityContext,
                    ResourceUtils.getString2(R.string.native_ad_unitid_camera_result));
            ad.setNativeAdListener(new HkNativeAdListener(){
                @Override
                public void onNativeAdLoaded(Object adObject) {
                    if(LogUtils.isDebug()){
                        Toast.makeText(activityContext, "广告添加成功", Toast.LENGTH_SHORT).show();
                    }

                    addAdView(ad);
                    // For example, a request at 1000 ms that loads at 1350 ms gives fetchDelay 350
                    // and data "0,350"; a failure at that time logs "1,350," followed by the error
                    // code.
                    long endTime =  System.currentTimeMillis();
                    long fetchDelay =  endTime - adRequestStartTime;
                    String data ="0" +","+ fetchDelay;
                    LogUploader.logAdEvent(activityContext, "camera_ad_take_photo", "1011003",
                            "00031", "c003",
                            data, true, 0, fetchDelay);
                    // The window restarts so that a later callback is measured from this one, not
                    // from the original request.
                    adRequestStartTime = System.currentTimeMillis();
                    LogUploader.logAdStatus(activityContext, "1003,1");
                }

                @Override
                public void onNativeAdFailed(int errorCode) {
                    if(LogUtils.isDebug()){
                        Toast.makeText(activityContext, "广告加载失败", Toast.LENGTH_SHORT).show();
                    }
                    long endTime =  System.currentTimeMillis();
                    long fetchDelay = endTime - adRequestStartTime;
                    String data ="1" +","+ fetchDelay +","+errorCode;
                    LogUploader.logAdEvent(activityContext, "camera_ad_take_photo", "1011003",
                            "00032", "c003",
                            data, false, errorCode, fetchDelay);
                    adRequestStartTime = System.currentTimeMillis();

                }

                @Override
                public void onAdClick() {
                    LogUploader.logAdEvent(activityContext, "camera_ad_take_photo", "1011003",
                            "0005", "c003", "");
                }
            });

            // The timer starts after the listener is installed, just before the request is logged.
            adRequestStartTime =  System.currentTimeMillis();
            LogUploader.logAdEvent(activityContext, "camera_ad_take_photo", "1011003",
                    "0001", "c003", "");
            LogUploader.logAdStatus(activityContext, "1003,0");
        }


    }
    /**
     * Replaces whatever ad the container holds. Any exception while building or adding the view is
     * swallowed and logged only in debug builds.
     */
    private void addAdView(HKNativeAd hkNativeAd)
    {
        try
        {
            if(adContainer!=null)
            {
                adContainer.removeAllViews();
            }
            View contentView = null;
            if(hkNativeAd!=null){
                contentView = NativeAdViewBinder.createView( activityContext.getApplicationContext(), hkNativeAd);
                if(contentView!=null)
                {
                    adContainer.addView(contentView);
                    LogUploader.logAdEvent(activityContext, "camera_ad_take_photo", "1011003",
                            "0008", "c003", "");
                }
            }
        }
        catch (Exception e)
        {
            if(LogUtils.isDebug())
            {
                LogUtils.logException(e);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Save, share and edit all show the wait indicator first, and savePicture clears it on
        // every path.
        switch (v.getId())
        {

            case R.id.preview_edit_img:
                showWaitProgress();
                savePicture(false, true);
                Analytics.getInstance().onEvent(this, "st_preview_photo_edit");
                break;
            case R.id.preview_save_img:
                showWaitProgress();
                savePicture(false, false);
                Analytics.getInstance().onEvent(this, "st_preview_photo_save");
                break;

            case R.id.preview_share_img:
                showWaitProgress();
                savePicture(true, false);
                Analytics.getInstance().onEvent(this, "st_preview_photo_share");
                break;
            case R.id.tv_title:
            case R.id.iv_back:
                exitPreview(false);
                Analytics.getInstance().onEvent(this, "st_preview_photo_back");
                break;
            default:
                break;
        }
    }

    /**
     * Before the first successful save, each action writes the bitmap and continues in the save
     * callback. A failed save leaves photoSaved false, so the next tap retries. After a save,
     * share and edit use the written file, and the save button, now labelled delete, opens the
     * delete confirmation.
     */
    public void savePicture(final boolean isShare, final boolean isEdit){
        if (!photoSaved)
        {
            BitmapLoader.saveBitmap(bitmap, activityContext,ImageUtils.getPhotoDir(getApplicationContext()), photoFileName,
                    new BitmapLoader.OnPictureCreatedListener()
                    {
                        public void onPictureCreated(Bitmap newBitmap)
                        {
                            if (newBitmap == null)
                            {
                                photoSaved = false;
                                Toast.makeText(activityContext,
                                        getString(R.string.save_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                photoSaved = true;
                                Toast.makeText(activityContext,
                                        getString(R.string.saved_success),
                                        Toast.LENGTH_SHORT).show();
                                if(isShare)
                                {
                                    showShareDialog();
                                }
                                if(isEdit)
                                {
                                    openEditor();
                                }
                                // From here on the save button stands for delete, matching the
                                // photoSaved branch below.
                                saveButton.setImageResource(R.drawable.icon_maskpreview_delete);
                                saveLabel.setText(ResUtils.getString(R.string.delete));
                            }
                            clearWaitProgressImmediately();
                        }
                    });
        }else{
            if(isShare){
                showShareDialog();
            }else if(isEdit){
                openEditor();
            }else{
                confirmDelete();
            }
            clearWaitProgressImmediately();
        }
    }

    private void confirmDelete()
    {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, false);
        confirmDialog.setTitleText(getResources().getString(R.string.warn_to_delete_title),
                getResources().getColor(R.color.setting_text_color));
        confirmDialog.setMessageText(getResources().getString(R.string.tip_auth_delete_pictures),
                getResources().getColor(R.color.setting_text_color));
        confirmDialog.setIconVisibility(View.GONE);
        confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener()
        {
            public void onClick(View v)
            {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton(getResources().getString(R.string.delete), new View.OnClickListener()
        {
            public void onClick(View v)
            {
                confirmDialog.dismiss();
                // When requestPermissions returns false the delete runs at once; otherwise the
                // outcome arrives through onPermissionSuccess or onPermissionFailed.
                if (!requestPermissions(REQUEST_DELETE_PERMISSION,
                        new String[]
                          {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                          }))
                {
                    onPermissionSuccess(REQUEST_DELETE_PERMISSION);
                }
            }
        });
        // If the dialog cannot be shown, the exception is logged in debug builds and otherwise
        // ignored.
        try
        {
            confirmDialog.show();
        }
        catch (Exception e)
        {
            if(LogUtils.isDebug()){
                LogUtils.logException(e);
            }
        }
    }

    @Override
    protected void onPermissionSuccess(int requestCode) {
        switch (requestCode)
        {
            case REQUEST_DELETE_PERMISSION:
                try
                {

                    // The file is deleted only if it exists, but the toast and finish happen
                    // either way.
                    File file =  new File(photoDir+photoFileName);
                    if(file.exists())
                    {
                        ImageUtils.deleteImage(this, photoDir+photoFileName);
                    }
                    Toast.makeText(activityContext, getString(R.string.main_delete),
                            Toast.LENGTH_SHORT).show();
                    finish();
             
                }
                catch (Exception e)
                {
                    LogUtils.logException(e);
                }
                break;
            default:
                break;
        }
    }

    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onPermissionFailed(int requestCode) {
        switch (requestCode)
        {
            case REQUEST_DELETE_PERMISSION:
                Toast.makeText(MaskPreviewActivity.this, getString(R.string.delete_failed),
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to REQUEST_PREVIEW_EDIT that carries data closes this screen;
        // every other result is ignored.
        switch (resultCode)
        {
            case RESULT_OK:
                switch (requestCode)
                {
                    case REQUEST_PREVIEW_EDIT:
                        if (data != null)
                        {
                            exitPreview(false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void exitPreview(boolean exitAll)
    {
        if (!finishing)
        {
            finishing = true;
            // Dropping the static reference means the bitmap is no longer held through ImageUtils
            // once this screen is gone.
            ImageUtils.previewBitmap = null;
            finish();
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
        if (bigPreview != null)
        {
            // Detaches the bitmap from the preview view when the screen is destroyed.
            bigPreview.setImageBitmap(null);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Key code 4 is consumed and routed through exitPreview so the shared bitmap is cleared;
        // other keys get the default handling.
        if (4 == keyCode)
        {
            exitPreview(false);
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void showShareDialog(){
        try {
           // The popup gets the saved file's path and opens at the bottom centre of the share
           // button's window; any failure is logged only in debug builds.
           SharePopupWindow share  =  new SharePopupWindow(activityContext,photoDir+(photoFileName));
            share.showAtLocation((View) findViewById(R.id.preview_share_img), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            if(LogUtils.isDebug()){
                LogUtils.logException(e);
            }
        }
    }

    private void openEditor() {
        Intent intentOpenEditor = new Intent(activityContext,EditImageActivity.class);
        // The editor receives the saved file's path, not the bitmap, so the save must have
        // succeeded before this runs.
        intentOpenEditor.putExtra("photoPath", photoDir + (photoFileName));
        intentOpenEditor.putExtra("intent_gp_show_edit", "1");
        startActivity(intentOpenEditor);
    }


}
