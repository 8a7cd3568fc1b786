/*
 * Lets the user blur the current image of EditImageActivity around a focus area and either save or
 * discard the result. initData takes the activity's bitmap, shows it, and gives FocusView a
 * blurred bitmap. The blur bar stores a radius while dragging and re-runs GaussBlur on release,
 * replacing FocusView's blurred bitmap; the feather bar sets FocusView's feather as a fraction. A
 * radio group chooses which bar is visible. Save hands FocusView.compose of the source to the
 * activity, cancel does not, and both then remove this fragment and show the activity's edit
 * fragment.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zalvilor.android.blur.GaussBlur;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.ResultCallback;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.FocusView;
import com.zalvilor.android.hicamera.view.bubble.BubbleSeekBar;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.LogUtils;

import java.util.HashMap;

public class BlurEditFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private EditImageActivity editActivity = null;

    private RadioGroup modeRadioGroup;
    private FocusView focusView;
    private FrameLayout previewContainer = null;
    private LinearLayout previewLayout = null;

    /**
     * The activity's bitmap, read in initData; it is the input both to every blur run and to
     * compose on save.
     */
    private Bitmap sourceBitmap = null;

    /**
     * Pixel size of the source, used only to fit the preview container to the image's proportions.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;


    private BubbleSeekBar blurSeekBar;

    private BubbleSeekBar featherSeekBar;
    /**
     * Read by applyBlur; starts at 40 to match the initial blur bar position and blurLevelValue.
     */
    private int blurRadius = 40;

    /**
     * Set by the first back key, cancel or save; once true, later save and cancel taps do nothing,
     * so closeEditor runs at most once per click path.
     */
    private boolean exitingFlag = false;
    private ImageView previewView;

    private ImageView unsaveStickerView;
    private ImageView saveStickerView;

    /**
     * Last released position of each bar as text, reported by saveBlurStat; the defaults match
     * setProgress(40) and setProgress(70) in initData.
     */
    private String blurLevelValue = "40";
    private String blurCircleValue = "70";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, R.layout.fragment_foucs);
    }

    @Override
    protected void initView() {
        super.initView();
        previewView= (ImageView) rootView.findViewById(R.id.iv_preview);

        previewContainer = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewLayout = (LinearLayout) rootView.findViewById(R.id.ll_preView);

        modeRadioGroup= (RadioGroup) rootView.findViewById(R.id.radio_group);

        focusView= (FocusView) rootView.findViewById(R.id.iv_focus);
        blurSeekBar= (BubbleSeekBar) rootView.findViewById(R.id.blur_seekBar);
        featherSeekBar= (BubbleSeekBar) rootView.findViewById(R.id.feather_seekBar);
        modeRadioGroup.setOnCheckedChangeListener(this);

        //sticker
        unsaveStickerView= (ImageView) rootView.findViewById(R.id.unsave_sticker);
        saveStickerView= (ImageView) rootView.findViewById(R.id.save_sticker);
        unsaveStickerView.setOnClickListener(this);
        saveStickerView.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();

        editActivity = (EditImageActivity) activity;

        sourceBitmap = editActivity.getBitmap();

        // With no usable bitmap the activity is closed and nothing below runs, so no later code
        // reads a null or recycled source.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            editActivity.finish();
            return;
        }

        blurSeekBar.setOnProgressChangedListener(radiusListener);

        featherSeekBar.setOnProgressChangedListener(featherListener);

        blurSeekBar.setVisibility(View.VISIBLE);
        //明确原始图片的大小
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        previewView.setImageBitmap(sourceBitmap);

        Bitmap bluredBitmap = null;
        // A mutable ARGB_8888 copy stands in as FocusView's blurred bitmap until the first
        // GaussBlur result arrives; if the copy runs out of memory the source itself is used.
        try{
            bluredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }catch (OutOfMemoryError e){
            if (LogUtils.isDebug()){
                LogUtils.logError(e);
            }
        }
        if(bluredBitmap == null){
            bluredBitmap = sourceBitmap;
        }

        focusView.setBlurredBitmap(bluredBitmap);

        //计算适应图片大小
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.adjustPreviewSize(previewLayout.getMeasuredWidth(), previewLayout.getMeasuredHeight(), previewLayout,
                                previewContainer, imageWidth, imageHeight);
                    }
                });
            }
        });


        // One-shot listener: it removes itself first so later layouts do not reset the bars, then
        // puts both bars at their defaults once FocusView has been laid out.
        focusView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                focusView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                blurSeekBar.setProgress(40);
                featherSeekBar.setProgress(70);
            }
        });

        // First blur at the default radius of 40; its result replaces the placeholder copy when
        // the callback fires.
        applyBlur();

    }


    /**
     * Sent only on save, with the values of the last released position of each bar.
     */
    private void saveBlurStat() {
        HashMap<String,String> map = new HashMap<>();
        map.put("st_photo_edit_blur_level_type",this.blurLevelValue);
        map.put("st_photo_edit_blur_circle_type", this.blurCircleValue);
        com.zalvilor.android.cameralib.analytics.Analytics.getInstance().logEvent(activity, "st_photo_edit_blur", map);
    }

    /**
     * Pops the whole back stack at once, then removes this fragment and shows the edit fragment in
     * one transaction. getEditFragment is read before editActivity is cleared, and
     * commitAllowingStateLoss lets the commit proceed even after the activity's state has been
     * saved.
     */
    private void closeEditor() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(BlurEditFragment.this);
        fragmentManager.popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.show(editActivity.getEditFragment());
        editActivity = null;
        transaction.commitAllowingStateLoss();
        System.gc();
    }

    /**
     * Dragging only records the radius; the costly blur runs once when the user releases the bar.
     */
    BubbleSeekBar.OnProgressChangedListener radiusListener = new BubbleSeekBar.ProgressListenerAdapter() {


        @Override
        public void onProgressFinished(int progress, float progressFloat, int fromUser) {
            // applyBlur reads blurRadius, which onProgressChanged has already set to this same
            // progress.
            applyBlur();
            blurLevelValue = String.valueOf(progress);
            HashMap<String,String> map = new HashMap<>();
            map.put("position", "1");
            map.put("st_editpage_blur_circle_number", String.valueOf(blurRadius));
            Bundle bundle = new Bundle();
            bundle.putString("position", "1");
            com.zalvilor.android.cameralib.analytics.Analytics.getInstance().logEvent(activity, "st_editpage_blur_level_type", map);
        }

        @Override
        public void onProgressChanged(int progress, float progressFloat, int fromUser) {
            blurRadius = progress;
        }
    };


    /**
     * Feather changes are applied to FocusView live during the drag; release only records and logs
     * the value.
     */
    BubbleSeekBar.OnProgressChangedListener featherListener = new BubbleSeekBar.ProgressListenerAdapter() {

        @Override
        public void onProgressFinished(int progress, float progressFloat, int fromUser) {

            blurCircleValue = String.valueOf(progress);
            HashMap<String,String> map = new HashMap<>();
            map.put("position", "2");
            map.put("st_editpage_blur_circle_number", String.valueOf(progress));
            Bundle bundle = new Bundle();
            bundle.putString("position", "2");
            com.zalvilor.android.cameralib.analytics.Analytics.getInstance().logEvent(activity, "st_editpage_blur_circle_type", map);
        }

        int lastProgress;
        @Override
        public void onProgressChanged(int progress, float progressFloat, int fromUser) {
            // Inverse mapping from progress to feather: 0 gives 1.0, the default 70 gives (100 -
            // 70) / 100.0f = 0.3, and 100 gives 0.0.
            focusView.setFeather((100 - progress) / 100.0f);
            lastProgress = progress;
        }


    };


    /**
     * Always passes sourceBitmap rather than the previous result, so the radius chooses the blur
     * strength directly. The wait indicator stays up until the callback swaps in the new bitmap.
     */
    private void applyBlur() {
        showWaitProgress();

        GaussBlur.blur(sourceBitmap, blurRadius, new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                focusView.setBlurredBitmap(result);
                clearWaitProgressImmediately();
            }
        });
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Marks the fragment as exiting so save and cancel taps after a back press are ignored;
        // the base class still handles the key itself.
        if (keyCode== KeyEvent.KEYCODE_BACK&&!exitingFlag){
            exitingFlag = true;
        }
        return super.handleKeyEvent(keyCode,keyEvent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Shows exactly one of the two bars; a checked id other than these two changes nothing.
        switch (checkedId) {
            case R.id.iv_virtual:
                blurSeekBar.setVisibility(View.VISIBLE);
                featherSeekBar.setVisibility(View.GONE);
                com.zalvilor.android.cameralib.analytics.Analytics.getInstance().logSimpleEvent(activity, "st_editpage_blur_level");
                break;
            case R.id.iv_feather:
                blurSeekBar.setVisibility(View.GONE);
                featherSeekBar.setVisibility(View.VISIBLE);
                com.zalvilor.android.cameralib.analytics.Analytics.getInstance().logSimpleEvent(activity, "st_editpage_blur_circle");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unsave_sticker:
                // Cancel closes without calling updateBitmap, so the activity keeps its bitmap
                // unchanged.
                if (!exitingFlag) {
                    exitingFlag = true;
                    closeEditor();
                }
                break;
            case R.id.save_sticker:
                if (!exitingFlag) {
                    // The flag is set before composing, so a second quick tap cannot compose or
                    // close twice.
                    exitingFlag = true;
                    saveBlurStat();

                    try {
                        // If composing runs out of memory, the activity keeps its old bitmap and
                        // the editor still closes below.
                        editActivity.updateBitmap(focusView.compose(sourceBitmap));
                    }catch (OutOfMemoryError e){
                        System.gc();
                        if (LogUtils.isDebug()){
                            LogUtils.logError(e);
                        }
                    }
                    closeEditor();
                }
                break;
        }
    }
}
