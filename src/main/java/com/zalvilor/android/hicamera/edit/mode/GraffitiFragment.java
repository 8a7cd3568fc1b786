/*
 * Hosts the doodle editor that draws over the activity's current bitmap and hands the result back
 * to the activity. initView binds the views and paints the selected-color swatch; initData loads
 * the bitmap into both the preview and the DoodleView, fits the preview to the image size, and
 * builds the color list from a resource array. onClick routes every button: brush sizes, eraser
 * toggle, clear, cancel and confirm. Confirm copies the doodle bitmap into the activity; both
 * confirm and cancel end in closeFragment, which removes this fragment and shows the activity's
 * edit fragment again.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.cameralib.ColorAdapter;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.DoodleView;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.LogUtils;

import java.util.HashMap;

/**
 * 涂鸦功能界面
 */
public class GraffitiFragment extends BaseFragment {

    private ImageView mPreviewView;
    private Bitmap bitmap = null;
    private FrameLayout mPreView = null;
    private LinearLayout previewLayout = null;
    private int mbitmapWidth = 0;
    private int mbitmapHeight = 0;

    private int[] colors = null;

    private ColorAdapter colorAdapter = null;
    private EditImageActivity editImageActivity = null;

    private RecyclerView colorListView;
    //颜色选择
    private ImageView choosedColor;
    //画笔尺寸
    private ImageView size1;
    private ImageView size2;
    private ImageView size3;
    private ImageView size4;
    private ImageView size5;
    //画板
    private DoodleView doodleView;
    //橡皮擦
    private ImageView eraser;
    private ImageView iv_close;
    private ImageView iv_certen;
    private TextView clear;

    /**
     * Decimal string of the last color passed to setSelectedColor, sent by reportDrawType when the
     * doodle is confirmed.
     */
    private String mSelectedColor = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, R.layout.activity_graffiti);
    }

    @Override
    protected void initView() {
        super.initView();
        mPreviewView = (ImageView) rootView.findViewById(R.id.iv_preview);
        choosedColor = (ImageView) rootView.findViewById(R.id.iv_choosed_color);
        size1 = (ImageView) rootView.findViewById(R.id.iv_size1);
        size2 = (ImageView) rootView.findViewById(R.id.iv_size2);
        size3 = (ImageView) rootView.findViewById(R.id.iv_size3);
        size4 = (ImageView) rootView.findViewById(R.id.iv_size4);
        size5 = (ImageView) rootView.findViewById(R.id.iv_size5);
        mPreView = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewLayout = (LinearLayout) rootView.findViewById(R.id.ll_preView);
        colorListView = (RecyclerView) rootView.findViewById(R.id.rcy_color);
        // Needs choosedColor already bound above, since setSelectedColor paints that view's
        // background. This also fires the color analytics event once while the view is being set
        // up.
        setSelectedColor(getResources().getColor(R.color.text_pink));
        doodleView = (DoodleView) rootView.findViewById(R.id.iv_doodle);
        eraser = (ImageView) rootView.findViewById(R.id.eraser);
        iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
        iv_certen = (ImageView) rootView.findViewById(R.id.iv_certen);
        iv_close.setOnClickListener(this);
        iv_certen.setOnClickListener(this);
        clear = (TextView) rootView.findViewById(R.id.tv_eraser);
    }

    /**
     * Repaints the swatch as a filled circle of the given color with a thin border ring, logs the
     * color to analytics, and records it in mSelectedColor.
     */
    private void setSelectedColor(int color)
    {
        choosedColor.setBackgroundDrawable(new ColorDrawable() {
            Paint paint = new Paint();
            int borderColor;
            @Override
            protected void onBoundsChange(Rect bounds)
            {
                // Paint setup happens here rather than at construction, so the border color and
                // stroke width are read once the drawable has bounds.
                super.onBoundsChange(bounds);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(ImageUtils.dpToPx(getContext(), 0.6f));
                paint.setColor(color);
                borderColor = getResources().getColor(R.color.color_doodle_color_border);
            }

            @Override
            public void draw(Canvas canvas)
            {
                paint.setStyle(Paint.Style.FILL);
                // The fill circle spans the full bounds width, so the swatch is assumed square; a
                // 40px-wide bounds gives radius 20.
                canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), getBounds().width() / 2, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(borderColor);
                // The border ring is inset by the stroke width so it stays inside the fill; with a
                // 1.2px stroke on 40px bounds the ring radius is 20 - 1.2 = 18.8.
                canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), getBounds().width() / 2 - paint.getStrokeWidth(), paint);
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("st_editpage_draw_type_color", String.valueOf(color));
        Analytics.getInstance().trackEvent(activity, "st_editpage_draw_type", params);
        mSelectedColor = String.valueOf(color);
    }

    @Override
    protected void initData() {
        super.initData();
        editImageActivity = (EditImageActivity) activity;
        bitmap = editImageActivity.getBitmap();
        // With no usable bitmap, setup stops here, so colors stay null and no size, eraser or
        // clear listeners are attached; only close and confirm from initView respond.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        mPreviewView.setImageBitmap(bitmap);
        doodleView.setOriginBitmap(bitmap);
        // Alpha 255 makes strokes fully opaque.
        doodleView.setColorAlpha(255);

        mbitmapWidth = bitmap.getWidth();
        mbitmapHeight = bitmap.getHeight();

        // Posting delays the fit until previewLayout has been laid out, so its measured width and
        // height are real instead of 0. Activity.runOnUiThread runs the inner task at once when it
        // is already on the UI thread.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.fitPreviewToImage(previewLayout.getMeasuredWidth(), previewLayout.getMeasuredHeight(),
                                previewLayout, mPreView, mbitmapWidth, mbitmapHeight);
                    }
                });
            }
        });



        TypedArray colorsResource = getContext().getResources().obtainTypedArray(R.array.graffiti_colors2);
        colors = new int[colorsResource.length()];
        // getColor falls back to 0 for any entry that is not a color. The array must hold at least
        // one entry, because colors[0] is read just below.
        for(int i = 0; i < colorsResource.length(); i++) {
            colors[i] = colorsResource.getColor(i, 0);
        }
        colorsResource.recycle();

        doodleView.setColor(colors[0]);
        colorAdapter = new ColorAdapter(activity, colors);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorListView.setLayoutManager(layoutManager);
        colorListView.setAdapter(colorAdapter);
        colorAdapter.setOnColorSelectedListener(new ColorAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int position) {
                // Choosing any color also leaves eraser mode and restores the eraser icon and
                // label color, so the next stroke paints with the chosen color.
                colorAdapter.setSelectedColor(position);
                int color = colors[position];
                doodleView.setColor(color);
                setSelectedColor(color);

                doodleView.setEraserMode(false);
                eraser.setImageResource(R.drawable.eraser);
                clear.setTextColor(getResources().getColor(R.color.shareTextColor));
            }
        });

        // Starts at 3dp, the same width as the first size button, so the default brush matches
        // that size.
        doodleView.setBrushSize(ImageUtils.dpToPx(activity, 3));

        size1.setOnClickListener(this);
        size2.setOnClickListener(this);
        size3.setOnClickListener(this);
        size4.setOnClickListener(this);
        size5.setOnClickListener(this);
        eraser.setOnClickListener(this);
        rootView.findViewById(R.id.iv_clear).setOnClickListener(this);
    }

    private void reportDrawType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("st_editpage_draw_type_color", mSelectedColor);
        Analytics.getInstance().trackEvent(activity, "st_photo_edit_draw_type", params);
    }

    /**
     * Set on the first confirm tap and never cleared, so further taps on confirm cannot report or
     * save a second time.
     */
    private boolean mCertenSubmited = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_certen:
                if (!mCertenSubmited) {
                    // Raised before the save, so taps that arrive while saveDoodle runs are
                    // ignored.
                    mCertenSubmited = true;
                    reportDrawType();
                    saveDoodle();
                }
                break;
            case R.id.iv_close:
                closeFragment();
                break;

            case R.id.iv_size1:
                // Every size case first puts all five icons in their unselected state, then
                // highlights only the tapped one. The widths are 3, 5, 7, 10 and 14 dp.
                resetButtons();
                size1.setImageResource(R.drawable.icon_storke0_selected);
                doodleView.setBrushSize(ImageUtils.dpToPx(activity, 3));
                break;
            case R.id.iv_size2:
                resetButtons();

                size2.setImageResource(R.drawable.icon_storke1_selected);
                doodleView.setBrushSize(ImageUtils.dpToPx(activity, 5));
                break;

            case R.id.iv_size3:
                resetButtons();

                size3.setImageResource(R.drawable.icon_storke2_selected);
                doodleView.setBrushSize(ImageUtils.dpToPx(activity, 7));
                break;

            case R.id.iv_size4:
                resetButtons();

                size4.setImageResource(R.drawable.icon_storke3_selected);
                doodleView.setBrushSize(ImageUtils.dpToPx(activity, 10));
                break;

            case R.id.iv_size5:
                resetButtons();

                size5.setImageResource(R.drawable.icon_storke4_selected);
                doodleView.setBrushSize(ImageUtils.dpToPx(activity, 14));
                break;

            case R.id.iv_clear:
                // The animation disables the clear button for its 500ms spin; the doodle is wiped
                // right away, not when the spin ends.
                animatorClear();
                doodleView.clear();
                break;

            case R.id.eraser:
                // Toggles eraser mode, then reads the new state back to set the eraser icon and
                // the clear label's color.
                doodleView.setEraserMode(!doodleView.isEraserMode());
                if (doodleView.isEraserMode()) {
                    eraser.setImageResource(R.drawable.eraser_select);
                    clear.setTextColor(getResources().getColor(R.color.beauty_selected));
                }
                else {
                    eraser.setImageResource(R.drawable.eraser);
                    clear.setTextColor(getResources().getColor(R.color.shareTextColor));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spins the clear icon one full turn around its center and keeps it disabled until the turn
     * ends, so repeated taps cannot restart the spin.
     */
    private void animatorClear() {
        rootView.findViewById(R.id.iv_clear).setEnabled(false);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500L);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.findViewById(R.id.iv_clear).setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.findViewById(R.id.iv_clear).startAnimation(rotateAnimation);
    }

    private void resetButtons() {
        size1.setImageResource(R.drawable.icon_storke0_unselected);
        size2.setImageResource(R.drawable.icon_storke1_unselected);
        size3.setImageResource(R.drawable.icon_storke2_unselected);
        size4.setImageResource(R.drawable.icon_storke3_unselected);
        size5.setImageResource(R.drawable.icon_storke4_unselected);
    }

    /**
     * Copies the doodle into a mutable RGB_565 bitmap, which drops alpha, and passes it to the
     * activity. If the copy throws OutOfMemoryError, the activity keeps its old bitmap, the error
     * is logged when logging is on, and the fragment still closes.
     */
    private void saveDoodle() {
        if (editImageActivity == null) {
            return;
        }
        Bitmap newBmp;
        try{
            newBmp = doodleView.getDoodleBitmap().copy(Bitmap.Config.RGB_565, true);
            editImageActivity.updateBitmap(newBmp);
        } catch(OutOfMemoryError e) {
            System.gc();
            if(LogUtils.isEnabled()) {
                LogUtils.logException(e);
            }
        }
        bitmap = null;
        closeFragment();
    }

    /**
     * editImageActivity is cleared inside this method, so any later call returns at this check and
     * does nothing. That makes cancel-after-confirm harmless.
     */
    private void closeFragment() {
        if (editImageActivity == null) {
            return;
        }
        // Detaches the bitmap from the preview before the fragment goes away.
        mPreviewView.setImageDrawable(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);

        // Pops every back stack entry at once, because the name is null and the flag is inclusive.
        // This happens between beginning and committing the transaction that removes this
        // fragment.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment newFragment = editImageActivity.getEditFragment();
        fragmentTransaction.show(newFragment);
        editImageActivity = null;

        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        fragmentTransaction.commitAllowingStateLoss();
        System.gc();
    }
}
