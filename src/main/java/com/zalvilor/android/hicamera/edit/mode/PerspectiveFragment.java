/*
 * Hosts the 2D tilt editor: two WheelViews set a horizontal and a vertical tilt value, and each
 * change redraws the preview through BitmapLoader.applyPerspective. The radio group switches which
 * wheel is visible, and reset spins its icon and calls reset on both wheels. Save reports the two
 * values, applies them to the activity's bitmap, and then closes the same way cancel does: this
 * fragment is removed and the activity's edit fragment is shown.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zalvilor.android.cameralib.BitmapLoader;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.WheelView;
import com.zalvilor.android.ui.base.BaseFragment;

import java.util.HashMap;

/**
 * 2D倾斜
 */

public class PerspectiveFragment extends BaseFragment implements  RadioGroup.OnCheckedChangeListener,WheelView.OnWheelChangeListener{


    private ImageView mPreviewView;
    private Bitmap bitmap = null;
    private FrameLayout mPreView = null;
    private LinearLayout previewLayout = null;
    private int mbitmapWidth = 0;
    private int mbitmapHeight = 0;

    private EditImageActivity editImageActivity = null;

    private WheelView mHorizontalBar;
    private WheelView mVerticalBar;

    private RadioGroup perspectiveGroup;
    private View reset;
    private ImageView iv_close;
    private ImageView iv_ok;

    /**
     * The current tilt values, both starting at 0. onInclineChanged writes them, and they are read
     * by the preview render, the final render and the analytics report.
     */
    private float mHorizontalX=0.0f;
    private float mVerticalY=0.0f;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, R.layout.fragment_perspective);
    }



    @Override
    protected void initView() {
        super.initView();
        mPreviewView = (ImageView) rootView.findViewById(R.id.iv_preview);
        mPreView = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewLayout = (LinearLayout) rootView.findViewById(R.id.ll_preView);
        mVerticalBar = (WheelView)rootView.findViewById(R.id.seek_bar_y);
        mHorizontalBar=(WheelView)rootView.findViewById(R.id.seek_bar_x);
        perspectiveGroup=(RadioGroup)rootView.findViewById(R.id.perspective);
        reset=rootView.findViewById(R.id.iv_reset);
        iv_close = (ImageView) rootView.findViewById(R.id.unsave_sticker);
        iv_ok = (ImageView) rootView.findViewById(R.id.save_sticker);
        iv_close.setOnClickListener(this);
        iv_ok.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        editImageActivity = (EditImageActivity) activity;
        bitmap = editImageActivity.getBitmap();
        // With no usable bitmap, setup stops here and the wheels, radio group and reset button get
        // no listeners.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // The first preview uses the initial tilt values. The last argument is true here and in
        // onInclineChanged, and false only in applyIncline, where the result is saved.
        mPreviewView.setImageBitmap(BitmapLoader.applyPerspective(getContext(), bitmap, mHorizontalX, mVerticalY, true));

        mbitmapWidth = bitmap.getWidth();
        mbitmapHeight = bitmap.getHeight();

        // Posting delays the fit until previewLayout is measured, so its width and height are
        // nonzero. runOnUiThread runs the inner task at once on the UI thread.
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

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rootView.findViewById(R.id.iv_reset).setOnClickListener(this);
        mHorizontalBar.setListener(this);
        mVerticalBar.setListener(this);
        perspectiveGroup.setOnCheckedChangeListener(this);
        reset.setOnClickListener(this);
    }

    /**
     * Reports the two tilt values as they stand when save is tapped; this runs before
     * applyIncline.
     */
    private void reportIncline() {
        HashMap<String, String> params = new HashMap<>();
        params.put("st_photo_edit_incline_left_type", String.valueOf(mHorizontalX));
        params.put("st_photo_edit_incline_up_type", String.valueOf(mVerticalY));
        Analytics.getInstance().trackEvent(activity, "st_photo_edit_incline", params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unsave_sticker:
                closeFragment();
                break;
            case R.id.save_sticker:
                reportIncline();
                applyIncline();
                break;
            case R.id.iv_reset:
                animateReset();
                // Both wheels are reset whichever one is visible. Any change to the tilt fields or
                // preview comes only through the wheels' own callbacks.
                mHorizontalBar.reset();
                mVerticalBar.reset();
                break;
            default:
                break;
        }
    }

    private void animateReset() {
        reset.setEnabled(false);
        // rotationBy adds 360 degrees to the current rotation, so each reset ends at the same
        // visual angle. The button is disabled until the 500ms turn ends, so taps cannot overlap.
        ViewPropertyAnimator animator = reset.animate().rotationBy(360).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                reset.setEnabled(true);
            }
        });
        animator.start();
    }

    private void applyIncline() {
        if (editImageActivity == null) {
            return;
        }
        // Renders the final image from the original bitmap with both tilt values and passes it to
        // the activity. The local reference is dropped before closing.
        editImageActivity.updateBitmap(BitmapLoader.applyPerspective(getContext(),bitmap, mHorizontalX, mVerticalY, false));
        bitmap = null;
        closeFragment();
    }


    /**
     * editImageActivity is cleared at the end, so a second call is a no-op. The whole back stack
     * is popped before the transaction that removes this fragment and shows the edit fragment is
     * committed, with state loss allowed.
     */
    private void closeFragment() {
        if (editImageActivity == null) {
            return;
        }
        mPreviewView.setImageDrawable(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);

        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment newFragment = editImageActivity.getEditFragment();
        fragmentTransaction.show(newFragment);
        editImageActivity = null;

        fragmentTransaction.commitAllowingStateLoss();
        System.gc();
    }
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId)
        {
            // Only one wheel is shown at a time. The hidden wheel's value is kept and still
            // applied, because both fields always feed the render.
            case R.id.perspective_x:
                mHorizontalBar.setVisibility(View.VISIBLE);
                mVerticalBar.setVisibility(View.GONE);
                Analytics.getInstance().trackEvent(activity, "st_editpage_incline_left");
                break;
            case R.id.perspective_y:
                mHorizontalBar.setVisibility(View.GONE);
                mVerticalBar.setVisibility(View.VISIBLE);
                Analytics.getInstance().trackEvent(activity, "st_editpage_incline_up");
                break;
            default:
                break;
        }

    }
    @Override
    public void onInclineChanged(WheelView v, float incline) {
        // The wheel's id decides which axis is updated, and an id that matches neither wheel
        // changes no value. The preview is re-rendered in every case from the original bitmap, so
        // tilts never compound.
        if (v.getId() == R.id.seek_bar_x) {
            mHorizontalX=incline;
            HashMap<String, String> params = new HashMap<>();
            params.put("st_editpage_incline_number", String.valueOf(incline));
            Analytics.getInstance().trackEvent(activity, "st_editpage_incline_left_type", params);
        } else if (v.getId() == R.id.seek_bar_y) {
            mVerticalY=incline;
            HashMap<String, String> params = new HashMap<>();
            params.put("st_editpage_incline_number", String.valueOf(incline));
            Analytics.getInstance().trackEvent(activity, "st_editpage_incline_up_type", params);
        }
        mPreviewView.setImageBitmap(BitmapLoader.applyPerspective(getContext(), bitmap, mHorizontalX, mVerticalY, true));
    }
}
