/*
 * Previews rotation and mirroring of the bitmap held by EditImageActivity, then on confirm bakes
 * the accumulated transform into a new bitmap and hands it back. initData takes the bitmap, sizes
 * the preview frame and wires the buttons. Each rotate or flip click animates previewFrame and
 * adds to rotationDegrees, the mirror flags and the flip angles, so the view always shows the
 * total edit so far. Confirm runs applyEdit, then trackEditAction, then closeFragment, while close
 * only runs closeFragment. The finishing flag makes sure only the first of these taps takes
 * effect.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.LogUtils;

public class RotatePicFragment extends BaseFragment {

    /**
     * Total rotation in degrees, changed by ±90 per click, so it can go negative or past 360 (two
     * left taps from 0 give -180); readers test it only modulo 180 or 360.
     */
    private int rotationDegrees = 0;

    /**
     * Stays 0 when no bitmap is available, and that skips fitting the preview in initData.
     */
    private int bitmapWidth;

    private int bitmapHeight;

    private LinearLayout previewContainer;

    private FrameLayout previewFrame;

    private ImageView previewImage;

    private Bitmap sourceBitmap;

    private TextView rotateLeftView;

    private TextView rotateRightView;

    private TextView flipHorizontalView;

    private TextView flipVerticalView;

    /**
     * Toggled by animateFlip; read by the rotate clicks to pick a direction and by applyEdit to
     * build the mirror scale.
     */
    private boolean mirroredHorizontally;

    private boolean mirroredVertically;

    /**
     * Grows by 180 per vertical flip and is the start value of the next rotationX animation, so
     * each flip continues from where the view is now.
     */
    private float flipAngleX = 0;

    private float flipAngleY = 0;

    private EditImageActivity editActivity = null;

    /**
     * Code of the last button pressed (1 left, 2 right, 3 horizontal, 4 vertical, 0 none);
     * trackEditAction reports only this one.
     */
    private int lastOperation = 0;

    /**
     * Set by the first close or confirm tap, so a second tap can't run applyEdit or closeFragment
     * again.
     */
    private boolean finishing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, R.layout.activity_rotate_pic);
    }

    @Override
    protected void initView() {
        super.initView();
        previewContainer = (LinearLayout) rootView.findViewById(R.id.ll_preView);
        previewFrame = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);
        rotateLeftView = (TextView) rootView.findViewById(R.id.iv_rotate_left);
        rotateRightView = (TextView) rootView.findViewById(R.id.iv_rotate_right);
        flipHorizontalView = (TextView) rootView.findViewById(R.id.tv_filp_horizontal);
        flipVerticalView = (TextView) rootView.findViewById(R.id.tv_filp_vertical);
    }

    @Override
    protected void initData() {
        super.initData();
        if (activity != null) {
            // The cast throws ClassCastException if the host activity is of another type.
            editActivity = (EditImageActivity) activity;
        }

        if (editActivity != null) {
            sourceBitmap = editActivity.getBitmap();
        }

        if (sourceBitmap != null) {
            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();
        }

        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.iv_certen).setOnClickListener(this);
        rotateLeftView.setOnClickListener(this);
        rotateRightView.setOnClickListener(this);
        flipHorizontalView.setOnClickListener(this);
        flipVerticalView.setOnClickListener(this);

        // The same four views are registered again; setOnClickListener replaces the listener, so
        // each tap is still handled once.
        rootView.findViewById(R.id.iv_rotate_left).setOnClickListener(this);
        rootView.findViewById(R.id.iv_rotate_right).setOnClickListener(this);
        rootView.findViewById(R.id.tv_filp_horizontal).setOnClickListener(this);
        rootView.findViewById(R.id.tv_filp_vertical).setOnClickListener(this);
        rotateLeftView.setSelected(true);

        // post runs after layout, so the container's measured size is known when fitPreview reads
        // it.
        previewContainer.post(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmapWidth > 0 && bitmapHeight > 0) {
                            ImageUtils.fitPreview(previewContainer.getMeasuredWidth(),
                                    previewContainer.getMeasuredHeight(), previewContainer, previewFrame, bitmapWidth, bitmapHeight);
                        }

                    }
                });
            }
        });

        if (sourceBitmap != null) {
            previewImage.setImageBitmap(sourceBitmap);

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closing skips applyEdit, so the previewed edits are dropped.
            case R.id.iv_close: {
                if (!finishing) {
                    finishing = true;
                    closeFragment();
                }
            }
            break;
            case R.id.iv_certen: {
                if (!finishing) {
                    finishing = true;
                    // applyEdit must run before closeFragment, because closeFragment sets
                    // editActivity to null and applyEdit calls editActivity.updateBitmap.
                    applyEdit();
                    trackEditAction(lastOperation);
                    closeFragment();
                }
            }
            break;
            case R.id.iv_rotate_left: {
                // With no mirroring, or with both mirrors on, left animates -90; with only the
                // horizontal mirror on, it animates +90.
                lastOperation = 1;
                // A single mirroring reverses the visual rotation direction
                if ((!mirroredHorizontally && mirroredVertically) || (mirroredHorizontally && !mirroredVertically)) {
                    animateRotation(90);
                } else {
                    animateRotation(-90);
                }
                Analytics.getInstance().trackEvent(activity, "st_editpage_rotate_left");
            }
            break;
            case R.id.iv_rotate_right: {
                lastOperation = 2;
                if ((!mirroredHorizontally && mirroredVertically) || (mirroredHorizontally && !mirroredVertically)) {
                    animateRotation(-90);
                } else {
                    animateRotation(90);
                }
                Analytics.getInstance().trackEvent(activity, "st_editpage_rotate_right");
            }
            break;
            case R.id.tv_filp_horizontal: {
                lastOperation = 3;
                // Any value other than 1 takes the horizontal branch in animateFlip.
                animateFlip(-1);
                Analytics.getInstance().trackEvent(activity, "st_editpage_rotate_horizon");
            }
            break;
            case R.id.tv_filp_vertical: {
                lastOperation = 4;
                animateFlip(1);
                Analytics.getInstance().trackEvent(activity, "st_editpage_rotate_vertical");
            }
            break;
        }
    }

    /**
     * Code 0 matches no case, so confirming without any edit sends no event.
     */
    private void trackEditAction(int lastOperation) {
        switch (lastOperation) {
            case 1: {
                Analytics.getInstance().trackEvent(activity, "st_photo_edit_rotate_left");
            }
            break;
            case 2: {
                Analytics.getInstance().trackEvent(activity, "st_photo_edit_rotate_right");
            }
            break;
            case 3: {
                Analytics.getInstance().trackEvent(activity, "st_photo_edit_rotate_horizon");
            }
            break;
            case 4: {
                Analytics.getInstance().trackEvent(activity, "st_photo_edit_rotate_vertical");
            }
            break;
        }
    }

    private void animateRotation(int angle) {
        // All four buttons stay disabled until onAnimationEnd, so a new animation can't start
        // while one runs.
        rootView.findViewById(R.id.iv_rotate_left).setEnabled(false);
        rootView.findViewById(R.id.iv_rotate_right).setEnabled(false);
        rootView.findViewById(R.id.tv_filp_horizontal).setEnabled(false);
        rootView.findViewById(R.id.tv_filp_vertical).setEnabled(false);
        PropertyValuesHolder rotationValue = PropertyValuesHolder.ofFloat("rotation",
                rotationDegrees,
                rotationDegrees + angle);
        // Updated right away to the target angle, so the next call starts from where this
        // animation ends.
        rotationDegrees += angle;

        int frameWidth = previewFrame.getWidth();
        int frameHeight = previewFrame.getHeight();
        float scaleValue;
        // Scale so the rotated preview still fits into its container
        if (frameWidth > frameHeight) {
            // Example: frame 1000x600 in a container 800 high gives 800/1000 = 0.8, so the
            // 1000-wide side fits the container height once it stands upright.
            scaleValue = previewContainer.getHeight() / (float) frameWidth;
        } else {
            scaleValue = previewContainer.getWidth() / (float) frameHeight;
        }

        PropertyValuesHolder scaleXValue;
        PropertyValuesHolder scaleyValue;

        // A multiple of 180 means the frame is back in its own orientation, so it grows from
        // scaleValue to 1; otherwise it shrinks from 1. For 0 to -90, -90 % 180 is -90, so it
        // shrinks; for -90 to -180 the result is 0, so it grows back.
        if (rotationDegrees % 180 == 0) {
            scaleXValue = PropertyValuesHolder.ofFloat("scaleX",
                    scaleValue,
                    1);
            scaleyValue = PropertyValuesHolder.ofFloat("scaleY",
                    scaleValue,
                    1);
        } else {
            scaleXValue = PropertyValuesHolder.ofFloat("scaleX",
                    1,
                    scaleValue);
            scaleyValue = PropertyValuesHolder.ofFloat("scaleY",
                    1,
                    scaleValue);
        }

        ObjectAnimator rotateAnimation = ObjectAnimator.ofPropertyValuesHolder(previewFrame, rotationValue, scaleXValue, scaleyValue);
        rotateAnimation.setDuration(500).start();
        rotateAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end callback turns the buttons back on; the cancel callback leaves them
                // as they are.
                rootView.findViewById(R.id.iv_rotate_left).setEnabled(true);
                rootView.findViewById(R.id.iv_rotate_right).setEnabled(true);
                rootView.findViewById(R.id.tv_filp_horizontal).setEnabled(true);
                rootView.findViewById(R.id.tv_filp_vertical).setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void animateFlip(int rotationType) {
        rootView.findViewById(R.id.iv_rotate_left).setEnabled(false);
        rootView.findViewById(R.id.iv_rotate_right).setEnabled(false);
        rootView.findViewById(R.id.tv_filp_horizontal).setEnabled(false);
        rootView.findViewById(R.id.tv_filp_vertical).setEnabled(false);
        PropertyValuesHolder rotationXValue;
        PropertyValuesHolder rotationYValue;
        // Value 1 turns the frame 180 degrees about the X axis, which turns it upside down; the
        // other branch turns it about the Y axis. The untouched axis animates from its current
        // value to the same value, so it stays put.
        if (rotationType == 1) {
            mirroredVertically = !mirroredVertically;
            rotationXValue = PropertyValuesHolder.ofFloat("rotationX",
                    flipAngleX,
                    flipAngleX + 180);
            rotationYValue = PropertyValuesHolder.ofFloat("rotationY",
                    flipAngleY,
                    flipAngleY);
            // Added after building the holder, so the next flip starts from this flip's end angle.
            flipAngleX += 180;
        } else {
            mirroredHorizontally = !mirroredHorizontally;
            rotationXValue = PropertyValuesHolder.ofFloat("rotationX",
                    flipAngleX,
                    flipAngleX);
            rotationYValue = PropertyValuesHolder.ofFloat("rotationY",
                    flipAngleY,
                    flipAngleY + 180);
            flipAngleY += 180;
        }
        ObjectAnimator flipAnimation = ObjectAnimator.ofPropertyValuesHolder(previewFrame, rotationXValue, rotationYValue);
        flipAnimation.setDuration(500).start();
        flipAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.findViewById(R.id.iv_rotate_left).setEnabled(true);
                rootView.findViewById(R.id.iv_rotate_right).setEnabled(true);
                rootView.findViewById(R.id.tv_filp_horizontal).setEnabled(true);
                rootView.findViewById(R.id.tv_filp_vertical).setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void applyEdit() {
        // The rotation is applied first, then the mirror scale, both about the origin;
        // createBitmap moves the result into positive bounds, so the output is not shifted.
        Matrix matrix = new Matrix();
        // Any multiple of 360, including -360 or 720, adds no rotation.
        if (rotationDegrees % 360 != 0) {
            matrix.postRotate(rotationDegrees);
        }
        matrix.postScale(mirroredHorizontally ? -1 : 1, mirroredVertically ? -1 : 1);
        Bitmap targetBitmap;
        // The identity case reuses sourceBitmap as it is, with no new bitmap.
        if (rotationDegrees % 360 == 0 && !mirroredHorizontally && !mirroredVertically) {
            if (sourceBitmap != null) {
                targetBitmap = sourceBitmap;
            } else {
                targetBitmap = null;
            }
        } else {
            if (sourceBitmap != null) {
                try {
                    // The last argument, true, turns on bitmap filtering when the matrix is
                    // applied.
                    targetBitmap = Bitmap.createBitmap(sourceBitmap,
                            0,
                            0,
                            sourceBitmap.getWidth(),
                            sourceBitmap.getHeight(),
                            matrix,
                            true);
                } catch (Throwable e) {
                    if (LogUtils.isDebug()) {
                        LogUtils.e(e);
                    }
                    targetBitmap = null;
                }
            } else {
                targetBitmap = null;
            }
        }

        // Drops this fragment's references to the source bitmap and takes it off the ImageView
        // before the result is handed over.
        sourceBitmap = null;
        previewImage.setImageDrawable(null);

        editActivity.updateBitmap(targetBitmap);
    }


    private void closeFragment() {
        // Takes the bitmap off the ImageView, so the view no longer refers to it after removal.
        previewImage.setImageDrawable(null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, and this happens
        // before the transaction below is committed.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentTransaction.show(editActivity.getEditFragment());
        // Cleared only after getEditFragment has been read; applyEdit can't run after this point.
        editActivity = null;
        // Committing with state loss allowed keeps the commit from throwing when the activity has
        // already saved its state.
        fragmentTransaction.commitAllowingStateLoss();
        // Only asks the runtime to collect, for example the old bitmap; the call gives no
        // guarantee that it will.
        System.gc();
    }
}
