/*
 * Lets the user crop the editor activity's bitmap inside a CropImageView, with a free box or one
 * of five fixed ratios. initView finds the views and wires the close and confirm buttons; initData
 * then reads the bitmap, waits for the preview layout to be measured, fits the preview frame to
 * the image with fitPreviewSize and places an initial crop box at 4/5 of the preview size. Each
 * ratio button stores its code in selectedRatio, restyles the six labels and resizes the box.
 * Confirm logs that code, takes the crop and passes it to the editor, and both exits end in
 * closeFragment, which shows the editor's fragment again.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.crop.CropImageView;
import com.zalvilor.android.ui.base.BaseFragment;

/**
 * 裁剪模式
 */

public class CropFragment  extends BaseFragment implements View.OnClickListener {
    private Bitmap sourceBitmap = null;                         // 待编辑图片
    // 裁剪比例模块
    private CropImageView cropView;                             // 图片裁剪控件
    private FrameLayout previewFrame = null;                    // 裁剪模式显示区域
    private LinearLayout previewLayout = null;                  // 裁剪模式预览区域
    private int sourceWidth = 0;                                // 原图宽度
    private int sourceHeight = 0;                               // 原图高度
    /**
     * Pixel size of the fitted preview, set only in the runnable posted by initData; until it runs
     * both stay 0, so a ratio tapped before then yields a 0x0 crop box.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Current crop box size, always derived as 4/5 of a preview edge and recomputed by each ratio
     * button.
     */
    private int cropWidth;
    private int cropHeight;
    private TextView freeRatioText;    // 自由裁剪
    private TextView ratio11Text;      // 裁剪比例1：1
    private TextView ratio43Text;      // 裁剪比例4：3
    private TextView ratio34Text;      // 裁剪比例3：4
    private TextView ratio23Text;      // 裁剪比例2：3
    private TextView ratio916Text;     // 裁剪比例9：16

    private ImageView closeButton;         // 退出裁剪模式不保存
    private ImageView confirmButton;       // 保存图片并退出裁剪模式

    private Bitmap croppedBitmap = null;                        // 裁剪后保存
    private EditImageActivity editActivity = null;              // 编辑页引用
    /**
     * 0 is free, 1 is 1:1, 2 is 4:3, 3 is 3:4, 4 is 2:3, 5 is 9:16; trackCropRatio reads the same
     * codes.
     */
    private int selectedRatio = 0;                              // 当前选中的裁剪模式
    /**
     * Set by the first tap on close or confirm, so later taps on either button do nothing while
     * the fragment is being closed.
     */
    private boolean finishing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, R.layout.activity_crop);
    }

    @Override
    protected void initView() {
        // 获得组件
        cropView = (CropImageView)rootView.findViewById(R.id.iv_crop);
        previewFrame = (FrameLayout)rootView.findViewById(R.id.rl_preView);
        previewLayout = (LinearLayout)rootView.findViewById(R.id.ll_preView);
        freeRatioText = (TextView)rootView.findViewById(R.id.tv_crop_free);
        ratio11Text = (TextView)rootView.findViewById(R.id.tv_crop11);
        ratio43Text = (TextView)rootView.findViewById(R.id.tv_crop43);
        ratio34Text = (TextView)rootView.findViewById(R.id.tv_crop34);
        ratio23Text = (TextView)rootView.findViewById(R.id.tv_crop23);
        ratio916Text = (TextView)rootView.findViewById(R.id.tv_crop916);
        closeButton = (ImageView)rootView.findViewById(R.id.iv_close);
        confirmButton = (ImageView)rootView.findViewById(R.id.iv_certen);

        // 注册监听器
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Uses previewLayout, previewFrame and the ratio labels found in initView, so initView
        // must have run first.
        editActivity = (EditImageActivity) activity;
        sourceBitmap = editActivity.getBitmap();

        // On a null or recycled bitmap the preview is never sized and the ratio labels get no
        // listeners, leaving only close and confirm active.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }

        // 设置预览区域大小
        sourceWidth = sourceBitmap.getWidth();
        sourceHeight = sourceBitmap.getHeight();
        // Posting to previewLayout defers the work until after its layout pass, so
        // getMeasuredWidth and getMeasuredHeight return real sizes instead of 0.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // previewWidth takes the shorter side returned by fitPreviewSize. Example:
                        // a 1080x1500 layout and a 3000x4000 photo give a 1080x1440 frame, so
                        // previewWidth is 1080, previewHeight is 1080*4000/3000 = 1440, and the
                        // initial crop box is 864x1152.
                        previewWidth = fitPreviewSize(previewLayout.getMeasuredWidth(),previewLayout.getMeasuredHeight(), previewLayout, previewFrame, sourceWidth, sourceHeight);
                        previewHeight = previewWidth * sourceHeight / sourceWidth;
                        // 初始化裁剪图片框大小
                        cropWidth = previewWidth * 4 / 5;
                        cropHeight = previewHeight * 4 / 5;
                        @SuppressWarnings("deprecation")
                        BitmapDrawable sourceDrawable = new BitmapDrawable(sourceBitmap);
                        cropView.setImage(sourceDrawable, cropWidth, cropHeight);
                    }
                });
            }
        });

        // Free crop starts selected, matching the initial selectedRatio of 0.
        freeRatioText.setSelected(true);
        // 注册监听器
        freeRatioText.setOnClickListener(this);
        ratio11Text.setOnClickListener(this);
        ratio43Text.setOnClickListener(this);
        ratio34Text.setOnClickListener(this);
        ratio23Text.setOnClickListener(this);
        ratio916Text.setOnClickListener(this);

    }

    // 统计裁剪模块：用户裁剪编辑照片过程中选择的裁剪比例
    private void trackCropRatio(final int selectedRatio) {
        // Code 0 (free) logs nothing here; the free button logs its own event when tapped.
        switch (selectedRatio) {
            case 1:
                Analytics.getInstance().logEvent(activity, "st_photo_edit_cut_11");
                break;
            case 2:
                Analytics.getInstance().logEvent(activity, "st_photo_edit_cut_43");
                break;
            case 3:
                Analytics.getInstance().logEvent(activity, "st_photo_edit_cut_34");
                break;
            case 4:
                Analytics.getInstance().logEvent(activity, "st_photo_edit_cut_23");
                break;
            case 5:
                Analytics.getInstance().logEvent(activity, "st_photo_edit_cut_916");
                break;
            default:
                break;
        }
    }

    /**
     * 根据原图大小，调整预览区域大小
     *
     * @param screenWidth       可用宽度
     * @param screenHeight      可用高度
     * @param previewLayout     界面预览
     * @param previewFrame      界面预览
     * @param bitmapWidth       照片宽度
     * @param bitmapHeight      照片高度
     * @return                  返回最小边长
     */
    public static int fitPreviewSize(int
                                             screenWidth, int screenHeight, View previewLayout, View previewFrame, int bitmapWidth, int bitmapHeight) {
        // 重设展示区域大小
        if (bitmapWidth > bitmapHeight) {
            // For a landscape image the full width is kept and the height follows the image ratio,
            // without checking it against the available height.
            screenHeight = screenWidth * bitmapHeight / bitmapWidth;
        } else {
            // For a square or portrait image the image ratio is compared with the available ratio
            // to pick the limiting side. Example: a 1080x1200 area (0.9) with a 3000x4000 image
            // (0.75) is limited by height, so the width becomes 1200*3000/4000 = 900.
            float bitMapRatio = (float) screenWidth / screenHeight;
            float targetRatio = (float) bitmapWidth / bitmapHeight;
            if (bitMapRatio < targetRatio) {
                screenHeight = screenWidth * bitmapHeight / bitmapWidth;
            } else {
                screenWidth = screenHeight * bitmapWidth / bitmapHeight;
            }
        }
        // The LayoutParams class is chosen by previewLayout's type and the frame is centered; if
        // previewLayout is neither a LinearLayout nor a FrameLayout, the frame keeps its old size.
        if (previewLayout instanceof LinearLayout) {
            LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
            relParams.gravity = Gravity.CENTER;
            previewFrame.setLayoutParams(relParams);
        } else if (previewLayout instanceof FrameLayout) {
            FrameLayout.LayoutParams relParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
            relParams.gravity = Gravity.CENTER;
            previewFrame.setLayoutParams(relParams);
        }
        // Sizes are truncated by integer division; the returned value is the shorter side of the
        // fitted frame, not its width.
        return Math.min(screenWidth, screenHeight);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (!finishing) {
                    finishing = true;
                    closeFragment();
                }
                break;
            case R.id.iv_certen:
                if (!finishing) {
                    finishing = true;
                    trackCropRatio(selectedRatio);
                    cropAndReturn();
                }
                break;
            case R.id.tv_crop_free:
                selectedRatio = 0;
                resetRatioSelection();
                freeRatioText.setSelected(true);
                freeRatioText.setTextColor(getResources().getColor(R.color.text_pink));
                // Free crop returns to 4/5 of each preview side, so the box follows the image's
                // own ratio.
                cropWidth = previewWidth * 4 / 5;
                cropHeight = previewHeight * 4 / 5;
                cropView.setCropSize(cropWidth, cropHeight, true);
                Analytics.getInstance().logEvent(activity, "st_editpage_cut_free");
                break;
            case R.id.tv_crop11:
                selectedRatio = 1;
                resetRatioSelection();
                ratio11Text.setSelected(true);
                ratio11Text.setTextColor(getResources().getColor(R.color.text_pink));
                // Fixed ratios all start from the shorter preview side; with a 1080x1440 preview
                // this gives an 864x864 box.
                int edgeLength = Math.min(previewWidth, previewHeight);
                cropWidth = edgeLength * 4 / 5;
                cropHeight = edgeLength * 4 / 5;
                cropView.setCropSize(cropWidth, cropHeight, false);
                Analytics.getInstance().logEvent(activity, "st_editpage_cut_11");
                break;
            case R.id.tv_crop43:
                selectedRatio = 2;
                resetRatioSelection();
                ratio43Text.setSelected(true);
                ratio43Text.setTextColor(getResources().getColor(R.color.text_pink));
                edgeLength = Math.min(previewWidth, previewHeight);
                cropWidth = edgeLength * 4 / 5;
                // Width is the 4/5 edge and height is 3/4 of it; with a 1080-pixel edge this gives
                // 864x648.
                cropHeight = cropWidth * 3 / 4;
                cropView.setCropSize(cropWidth, cropHeight, false);
                Analytics.getInstance().logEvent(activity, "st_editpage_cut_43");
                break;
            case R.id.tv_crop34:
                selectedRatio = 3;
                resetRatioSelection();
                ratio34Text.setSelected(true);
                ratio34Text.setTextColor(getResources().getColor(R.color.text_pink));
                edgeLength = Math.min(previewWidth, previewHeight);
                cropHeight = edgeLength * 4 / 5;
                // Portrait ratios fix the height at the 4/5 edge and derive the width: with a
                // 1080-pixel edge, 3:4 gives 648x864.
                cropWidth = cropHeight * 3 / 4;
                cropView.setCropSize(cropWidth, cropHeight, false);
                Analytics.getInstance().logEvent(activity, "st_editpage_cut_34");
                break;
            case R.id.tv_crop23:
                selectedRatio = 4;
                resetRatioSelection();
                ratio23Text.setTextColor(getResources().getColor(R.color.text_pink));
                ratio23Text.setSelected(true);
                edgeLength = Math.min(previewWidth, previewHeight);
                cropHeight = edgeLength * 4 / 5;
                // With a 1080-pixel edge, 2:3 gives 576x864.
                cropWidth = cropHeight * 2 / 3;
                cropView.setCropSize(cropWidth, cropHeight, false);
                Analytics.getInstance().logEvent(activity, "st_editpage_cut_23");
                break;
            case R.id.tv_crop916:
                selectedRatio = 5;
                resetRatioSelection();
                ratio916Text.setTextColor(getResources().getColor(R.color.text_pink));
                ratio916Text.setSelected(true);
                edgeLength = Math.min(previewWidth, previewHeight);
                cropHeight = edgeLength * 4 / 5;
                // With a 1080-pixel edge, 9:16 gives 486x864.
                cropWidth = cropHeight * 9 / 16;
                cropView.setCropSize(cropWidth, cropHeight, false);
                Analytics.getInstance().logEvent(activity, "st_editpage_cut_916");
                break;
            default:
                break;
        }
    }

    /**
     * Clears the selected state and pink color of all six labels so exactly one can be highlighted
     * by the caller afterwards.
     */
    private void resetRatioSelection() {
        freeRatioText.setSelected(false);
        ratio11Text.setSelected(false);
        ratio43Text.setSelected(false);
        ratio34Text.setSelected(false);
        ratio23Text.setSelected(false);
        ratio916Text.setSelected(false);
        freeRatioText.setTextColor(getResources().getColor(R.color.setting_text_color));
        ratio11Text.setTextColor(getResources().getColor(R.color.setting_text_color));
        ratio43Text.setTextColor(getResources().getColor(R.color.setting_text_color));
        ratio34Text.setTextColor(getResources().getColor(R.color.setting_text_color));
        ratio23Text.setTextColor(getResources().getColor(R.color.setting_text_color));
        ratio916Text.setTextColor(getResources().getColor(R.color.setting_text_color));
    }

    private void cropAndReturn() {
        // The crop comes from the CropImageView's current box, not from cropWidth and cropHeight,
        // since the user may have moved or resized it.
        croppedBitmap = cropView.getCropImage();
        sourceBitmap = null;
        editActivity.updateBitmap(croppedBitmap);
        croppedBitmap = null;
        closeFragment();
    }

    private void closeFragment() {
        // Releases the crop view before the transaction; this method assumes an attached fragment
        // and a non-null editActivity, which the finishing flag keeps true by allowing only one
        // call from the buttons.
        cropView.release();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(CropFragment.this);
        // A null name with the inclusive flag pops every back-stack entry before the removal and
        // show are committed.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentTransaction.show(editActivity.getEditFragment());
        editActivity = null;
        // Allowing state loss lets the commit go through after the activity has saved its state,
        // where a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
        System.gc();
    }

}
