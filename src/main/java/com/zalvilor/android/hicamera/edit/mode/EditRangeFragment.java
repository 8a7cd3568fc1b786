/*
 * Runs the brightness-adjust editing screen. It reads the bitmap held by EditImageActivity and
 * lets the user open one slider at a time among exposure, saturation, contrast, vignette and a
 * further virtual bar, then previews a filtered render of the untouched original. When a drag is
 * released, the listener turns it into a filter value and sets a changed flag. applyFilters() then
 * builds a fresh GPUImage filter group from every flagged value and passes it to BitmapLoader,
 * whose callback swaps the preview and currentBitmap. Saving hands currentBitmap back to the
 * activity, and save, cancel and Back all set exited, which decides whether a late render is shown
 * or recycled.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvilor.android.cameralib.BitmapLoader;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.bubble.BubbleSeekBar;
import com.zalvilor.android.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.ad;
import jp.co.cyberagent.android.gpuimage.bm;
import jp.co.cyberagent.android.gpuimage.ch;
import jp.co.cyberagent.android.gpuimage.t;

/**
 * Every render starts from originalBitmap, so adjustments never stack on an earlier result.
 * currentBitmap is either the latest render or the original itself, and each recycle path first
 * checks that the bitmap is not originalBitmap.
 */
public class EditRangeFragment extends BaseFragment {


    private EditImageActivity editActivity = null;

    private ImageView previewImage;
    private FrameLayout previewContainer = null;
    private LinearLayout  previewLinear = null;

    /**
     * Owned by the activity; this class reads it for rendering and sizing but excludes it from
     * every recycle check.
     */
    private Bitmap originalBitmap = null;
    private Bitmap currentBitmap = null;

    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    /**
     * Defaults reported by logEditStats() when a bar was never released; each later holds the raw
     * j from that bar's onProgressFinished().
     */
    private String exposureProgress = "50";
    private String saturationProgress = "50";
    private String contrastProgress = "50";

    private List<GPUImageFilter> filterList = null;

    private ImageView vignetteIcon;
    private ImageView virtualIcon;

    private ImageView exposureIcon;
    private ImageView saturationIcon;
    private ImageView contrastIcon;

    private ImageView unsaveButton;
    private ImageView saveButton;

    private TextView saturationLabel;
    private TextView exposureLabel;
    private TextView contrastLabel;

    private BubbleSeekBar exposureSeekBar;
    private BubbleSeekBar contrastSeekBar;
    private BubbleSeekBar saturationSeekBar;

    /**
     * Read by buildFilterChain() only when the matching flag below is true, so these 0f defaults
     * never reach a filter.
     */
    private float exposureValue;
    private float saturationValue;
    private float contrastValue;
    private float vignetteValue;

    /**
     * Set when a bar is released and cleared by resetSliders(); each decides whether its filter
     * joins the chain.
     */
    private boolean exposureChanged;
    private boolean saturationChanged;
    private boolean contrastChanged;
    private boolean vignetteChanged;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflateView(inflater, R.layout.fragment_range);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.unsave_sticker:
                // The exited guard makes a second tap during removal do nothing.
                if(!exited){
                    exited = true;
                    closeEditor();
                }
                break;
            case R.id.save_sticker:
                if(!exited){
                    logEditStats();
                    exited = true;
                    // saved must be true before closeEditor() runs releaseBitmap(), or the bitmap
                    // just handed to the activity would be recycled.
                    saved = true;
                    editActivity.updateBitmap(currentBitmap);
                    closeEditor();
                }
                break;
            case R.id.rl_range_virtual:
                // resetIcons() hides every bar first, so only the chosen bar ends up visible.
                resetIcons();
                virtualIcon.setImageResource(R.drawable.icon_virtual_changed);
                rootView.findViewById(R.id.virtual_seekBar).setVisibility(View.VISIBLE);
                break;
            case R.id.rl_range_vignette:
                resetIcons();
                vignetteIcon.setImageResource(R.drawable.icon_vignette_changed);
                rootView.findViewById(R.id.vignette_seekBar).setVisibility(View.VISIBLE);
                break;
            case R.id.rl_range_saturation:
                resetIcons();
                saturationIcon.setImageResource(R.drawable.icon_saturation_changed);
                saturationLabel.setTextColor(getResources().getColor(R.color.edit_bright));
                rootView.findViewById(R.id.saturation_seekBar).setVisibility(View.VISIBLE);
                Analytics.getInstance().trackEvent(getActivity(), "st_editpage_bright_saturation");
                break;
            case R.id.rl_range_exposure:
                resetIcons();
                exposureIcon.setImageResource(R.drawable.icon_range_exposure_changed);
                exposureLabel.setTextColor(getResources().getColor(R.color.edit_bright));
                rootView.findViewById(R.id. exposure_seekBar).setVisibility(View.VISIBLE);
                Analytics.getInstance().trackEvent(getActivity(), "st_editpage_bright_exposure");
                break;
            case R.id.rl_range_contrast:
                resetIcons();
                contrastIcon.setImageResource(R.drawable.icon_contrast_changed);
                contrastLabel.setTextColor(getResources().getColor(R.color.edit_bright));
                rootView.findViewById(R.id.contrast_seekBar).setVisibility(View.VISIBLE);
                Analytics.getInstance().trackEvent(getActivity(), "st_editpage_bright_contrast");
                break;
            case  R.id.rl_range_reset:
                // Reset returns to the exposure bar as selected, the same state initData() sets
                // up.
                playResetAnimation();
                resetIcons();
                exposureIcon.setImageResource(R.drawable.icon_range_exposure_changed);
                exposureLabel.setTextColor(getResources().getColor(R.color.edit_bright));
                rootView.findViewById(R.id. exposure_seekBar).setVisibility(View.VISIBLE);
                resetSliders();
                break;
        }
    }

    /**
     * Puts every icon and label back to its unselected look and hides all five bars; callers then
     * highlight one.
     */
    private void resetIcons()
    {
        virtualIcon.setImageResource(R.drawable.icon_virtual);
        vignetteIcon.setImageResource(R.drawable.icon_vignette);
        exposureIcon.setImageResource(R.drawable.icon_range_exposure);
        exposureLabel.setTextColor(getResources().getColor(R.color.shareTextColor));
        saturationIcon.setImageResource(R.drawable.icon_saturation);
        saturationLabel.setTextColor(getResources().getColor(R.color.shareTextColor));
        contrastIcon.setImageResource(R.drawable.icon_contrast);
        contrastLabel.setTextColor(getResources().getColor(R.color.shareTextColor));
        rootView.findViewById(R.id.vignette_seekBar).setVisibility(View.GONE);
        rootView.findViewById(R.id.virtual_seekBar).setVisibility(View.GONE);
        rootView.findViewById(R.id. exposure_seekBar).setVisibility(View.GONE);
        rootView.findViewById(R.id.saturation_seekBar).setVisibility(View.GONE);
        rootView.findViewById(R.id.contrast_seekBar).setVisibility(View.GONE);
    }

    @SuppressWarnings("ConstantConditions")
    private void resetSliders()
    {
        // Flags are cleared before applyFilters(), so the next render's chain holds only the base
        // GPUImageFilter.
        exposureChanged = false;
        saturationChanged = false;
        contrastChanged = false;
        vignetteChanged = false;
        ((SeekBar)rootView.findViewById(R.id.vignette_seekBar)).setProgress(100);
        ((SeekBar)rootView.findViewById(R.id.virtual_seekBar)).setProgress(50);
        ((BubbleSeekBar)rootView.findViewById(R.id. exposure_seekBar)).setProgress(0f);
        ((BubbleSeekBar)rootView.findViewById(R.id.saturation_seekBar)).setProgress(0f);
        ((BubbleSeekBar)rootView.findViewById(R.id.contrast_seekBar)).setProgress(0f);
        applyFilters();
    }

    private void playResetAnimation()
    {
        // The button stays disabled for the 500 ms spin and is re-enabled in onAnimationEnd(), so
        // taps during the spin are ignored.
        rootView.findViewById(R.id.rl_range_reset).setEnabled(false);
        // Pivots at half the view's own width and height, so the icon turns about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                rootView.findViewById(R.id.rl_range_reset).setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        rootView.findViewById(R.id.rl_range_reset).startAnimation(rotateAnimation);

    }

    @Override
    protected void initView()
    {
        super.initView();
        // Only save and cancel are wired here; the bar and reset listeners are attached in
        // initData(), and only when a bitmap exists.
        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);
        previewContainer = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewLinear = (LinearLayout) rootView.findViewById(R.id.ll_preView);

        vignetteIcon = (ImageView) rootView.findViewById(R.id.iv_vignette);
        virtualIcon = (ImageView) rootView.findViewById(R.id.iv_virtual);

        exposureIcon = (ImageView) rootView.findViewById(R.id.iv_exposure);
        saturationIcon = (ImageView) rootView.findViewById(R.id.iv_saturation);
        contrastIcon = (ImageView) rootView.findViewById(R.id.iv_contrast);

        unsaveButton = (ImageView) rootView.findViewById(R.id.unsave_sticker);
        saveButton = (ImageView) rootView.findViewById(R.id.save_sticker);

        unsaveButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        saturationLabel = (TextView) rootView.findViewById(R.id.tv_saturation);
        exposureLabel = (TextView) rootView.findViewById(R.id.tv_exposure);
        contrastLabel = (TextView) rootView.findViewById(R.id.tv_contrast);

        exposureSeekBar = (BubbleSeekBar) rootView.findViewById(R.id.exposure_seekBar);
        contrastSeekBar = (BubbleSeekBar) rootView.findViewById(R.id.contrast_seekBar);
        saturationSeekBar = (BubbleSeekBar) rootView.findViewById(R.id.saturation_seekBar);

    }

    @Override
    protected void initData()
    {
        super.initData();
        // The host activity must be an EditImageActivity or this cast throws.
        editActivity = (EditImageActivity) activity;
        originalBitmap = editActivity.getBitmap();
        // With no bitmap to edit, the activity is finished and no listener is attached.
        if (originalBitmap == null)
        {
            editActivity.finish();
        } else
        {
            // currentBitmap starts as the original itself, so saving with no render hands the same
            // object back.
            currentBitmap = originalBitmap;
            rootView.findViewById(R.id.rl_range_vignette).setOnClickListener(this);
            rootView.findViewById(R.id.rl_range_virtual).setOnClickListener(this);
            rootView.findViewById(R.id.rl_range_exposure).setOnClickListener(this);
            rootView.findViewById(R.id.rl_range_saturation).setOnClickListener(this);
            rootView.findViewById(R.id.rl_range_contrast).setOnClickListener(this);
            rootView.findViewById(R.id.rl_range_reset).setOnClickListener(this);

            ((SeekBar)rootView.findViewById(R.id.virtual_seekBar)).setProgress(50);
            ((SeekBar)rootView.findViewById(R.id.virtual_seekBar)).setOnSeekBarChangeListener(null);

            ((SeekBar)rootView.findViewById(R.id.vignette_seekBar)).setProgress(100);
            ((SeekBar)rootView.findViewById(R.id.vignette_seekBar)).setOnSeekBarChangeListener(vignetteListener);

            exposureSeekBar.setProgress(0f);
            exposureSeekBar.setOnProgressChangedListener(exposureListener);

            saturationSeekBar.setProgress(0f);
            saturationSeekBar.setOnProgressChangedListener(saturationListener);

            contrastSeekBar.setProgress(0f);
            contrastSeekBar.setOnProgressChangedListener(contrastListener);

            resetIcons();

            exposureIcon.setImageResource(R.drawable.icon_range_exposure_changed);
            exposureLabel.setTextColor(getResources().getColor(R.color.edit_bright));
            rootView.findViewById(R.id. exposure_seekBar).setVisibility(View.VISIBLE);

            // Kept for the deferred fitViewToImage() call below.
            bitmapWidth = originalBitmap.getWidth();
            bitmapHeight = originalBitmap.getHeight();
            previewImage.setImageBitmap(originalBitmap);

            // Size the preview once the container has been measured
            previewLinear.post(new Runnable()
            {
                @Override
                public void run()
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Sizes previewContainer inside previewLinear from the measured size
                            // and the bitmap's width and height.
                            ImageUtils.fitViewToImage(previewLinear.getMeasuredWidth(),
                                    previewLinear.getMeasuredHeight(),previewLinear,previewContainer, bitmapWidth, bitmapHeight);
                        }
                    });
                }
            });
        }
    }

    /**
     * Records progress on every move but renders only when the drag stops. The field starts at 50
     * and holds the last reported progress.
     */
    SeekBar.OnSeekBarChangeListener vignetteListener= new SeekBar.OnSeekBarChangeListener()
    {
        int progress = 50;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // Tagged as position 1; the other bars use 3, 2 and 4.
            HashMap<String,String> map = new HashMap<>();
            map.put("position", "1");
            Bundle bundle = new Bundle();
            bundle.putString("position", "1");
            Analytics.getInstance().trackEvent(activity, "editor_btn_adjust",map);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Maps progress 0..100 onto 0.3..0.75, e.g. progress 100 gives 0.75 and 50 gives
            // 0.525.
            vignetteValue = vignetteFromProgress(progress);
            vignetteChanged = true;
            applyFilters();
        }
    };

    BubbleSeekBar.OnProgressChangedListener exposureListener = new BubbleSeekBar.ProgressListenerAdapter()
    {

        // 50 is the centred position, matching a bar value of 0.
        int progress = 50;
        @Override
        public void onProgressChanged(int i, float v, int j)
        {
            // Shift the bar's centred value into the 0..100 range
            this.progress = i;
            // For example, a bar value of -20 becomes 30, which exposureFromProgress() maps to 0.3
            // × 0.4 - 0.2 = -0.08.
            this.progress += 50;

        }

        // Rendering happens here rather than on every change, using the progress captured in onProgressChanged().
        // The callback's own j is kept only for the stats string.
        @Override
        public void onProgressFinished(int j, float v, int i)
        {
            exposureValue = exposureFromProgress(progress);
            exposureChanged = true;
            applyFilters();

            exposureProgress = String.valueOf(j);
            HashMap<String,String> map = new HashMap<>();
            map.put("position", "3");
            // Records the shifted 0..100 progress, not j.
            map.put("st_editpage_exposure_type_number", String.valueOf(progress));
            Bundle bundle = new Bundle();
            bundle.putString("position", "3");
            Analytics.getInstance().trackEvent(activity, "st_editpage_exposure_type",map);
        }
    };

    BubbleSeekBar.OnProgressChangedListener saturationListener = new BubbleSeekBar.ProgressListenerAdapter()
    {
        // Same shift as the exposure listener: a bar value of 25 becomes 75.
        int progress = 50;
        @Override
        public void onProgressChanged(int i, float v, int j)
        {
            this.progress = i;
            this.progress += 50;

        }

        @Override
        public void onProgressFinished(int j, float v, int i)
        {
            // Progress 75 gives 0.75 × 2.0 = 1.5, and the centre of 50 gives 1.0.
            saturationValue = saturationFromProgress(progress);
            saturationChanged = true;
            applyFilters();

            saturationProgress = String.valueOf(j);

            HashMap<String,String> map = new HashMap<>();
            map.put("position", "2");
            map.put("st_editpage_exposure_type_number", String.valueOf(progress));
            Bundle bundle = new Bundle();
            bundle.putString("position", "2");
            Analytics.getInstance().trackEvent(activity, "st_editpage_saturation_type",map);

        }
    };

    BubbleSeekBar.OnProgressChangedListener contrastListener = new BubbleSeekBar.ProgressListenerAdapter()
    {
        // Same shift as the other bar listeners; progress starts at the centre value 50.
        int progress = 50;
        @Override
        public void onProgressChanged(int i, float v, int j)
        {
            this.progress = i;
            this.progress += 50;

        }

        @Override
        public void onProgressFinished(int j, float v, int i)
        {
            // Progress 25 gives 0.9 and progress 75 gives 1.2; see contrastFromProgress().
            contrastValue = contrastFromProgress(progress);
            contrastChanged = true;
            applyFilters();
            contrastProgress = String.valueOf(j);

            HashMap<String,String> map = new HashMap<>();
            map.put("position", "4");
            map.put("st_editpage_exposure_type_number", String.valueOf(progress));
            Bundle bundle = new Bundle();
            bundle.putString("position", "4");
            Analytics.getInstance().trackEvent(activity, "st_editpage_contrast_type",map);

        }
    };

    /**
     * saved stops releaseBitmap() from recycling a bitmap given to the activity. canApply is false
     * while a render is running. exited is set once by save, cancel or Back.
     */
    private boolean saved = false;
    private boolean canApply = true;
    private boolean exited = false;

    /**
     * Sends the last raw j of each bar, or "50" for any bar never released.
     */
    private void logEditStats()
    {
        HashMap<String,String> map = new HashMap<>();
        map.put("st_photo_edit_exposure_typ",exposureProgress);
        map.put("st_photo_edit_saturation_type",saturationProgress);
        map.put("st_photo_edit_contrast_type", contrastProgress);
        Analytics.getInstance().trackEvent(activity, "st_photo_edit_bright",map);
    }

    /**
     * Rebuilds the chain from scratch on each call, reusing filterList. Filters appear in a fixed
     * order of exposure, saturation, contrast, vignette, whatever order the bars were moved in.
     */
    public GPUImageFilter buildFilterChain()
    {
        if (filterList == null)
        {
            filterList = new ArrayList<>();
        } else
        {
            filterList.clear();
        }

        // Each block passes the stored value through a(...) on a new filter and adds it only if
        // its flag is set.
        if (exposureChanged)
        {
            ad exposureFilter = new ad();
            exposureFilter.a(exposureValue);
             filterList.add(exposureFilter);
        }
        if (saturationChanged)
        {
            bm saturationFilter = new bm();
            saturationFilter.a(saturationValue);
             filterList.add(saturationFilter);
        }
        if (contrastChanged)
        {
            t contrastFilter = new t();
            contrastFilter.a(contrastValue);
             filterList.add(contrastFilter);
        }
        if(vignetteChanged){
            ch vignetteFilter = new ch();
            vignetteFilter.a(vignetteValue);
             filterList.add(vignetteFilter);
        }

        // The base filter is always appended, so the group holds at least one filter even when no
        // flag is set.
        filterList.add(new GPUImageFilter());

        return new GPUImageFilterGroup(filterList);
    }

    /**
     * Frees the render first, then pops the whole back stack, removes this fragment and shows the
     * activity's edit fragment. editActivity is cleared only after getEditFragment() has been
     * read. The commit allows state loss so it still runs if the activity state is already saved.
     */
    private void closeEditor()
    {
        releaseBitmap();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.remove(this);
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.show( editActivity.getEditFragment());
        editActivity = null;
        ft.commitAllowingStateLoss();
        System.gc();
    }

    /**
     * Clears the preview before recycling, so the view no longer holds the bitmap being freed. A
     * second call finds currentBitmap null and skips the recycle.
     */
    public void releaseBitmap()
    {
        previewImage.setImageDrawable(null);
        if (!saved && currentBitmap != originalBitmap && currentBitmap != null && !currentBitmap.isRecycled())
        {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event)
    {
        // Back marks the screen exited and frees the render, but leaves the rest of the key
        // handling to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && !exited)
        {
            exited = true;
            releaseBitmap();
        }

        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * Progress 0 gives -0.2, 50 gives 0 and 100 gives 0.2.
     */
    private float exposureFromProgress(int progress)
    {
        return mapProgress(progress,-0.2f,0.2f);
    }

    private float vignetteFromProgress(int progress)
    {
        return mapProgress(progress,0.3f,0.75f);
    }

    private float saturationFromProgress(int progress)
    {
        return mapProgress(progress,0.0f,2.0f);
    }

    private float contrastFromProgress(int progress)
    {
        // Uses two slopes that meet at 1.0 when progress is 50. Below 50, the 0.8..1.2 mapping
        // gives 0.996 at 49. From 50 up, the 0.6..1.4 mapping gives 1.0 at 50 and 1.4 at 100.
        return progress < 50 ? mapProgress(progress,0.8f,1.2f) : mapProgress(progress,0.6f,1.4f);
    }

    // Linearly maps a 0..100 progress onto [min, max]
    private float mapProgress(int progress, float min, float max)
    {
        // For example, progress 30 on -0.2..0.2 gives 0.3 × 0.4 - 0.2 = -0.08.
        return(progress/100f)* (max - min) + min;
    }

    /**
     * Renders only when no render is running; a release during a render is not queued, so its
     * value waits for the next call.
     */
    private void applyFilters()
    {

        if(canApply && originalBitmap != null)
        {
            // Cleared here and set back only in the callback, so at most one render is in flight.
            canApply = false;
            showWaitProgress();
            GPUImageFilter filterChain = buildFilterChain();
            BitmapLoader.createPicture(originalBitmap, activity, "", "", filterChain, new BitmapLoader.PictureCallback()
            {
                @Override
                public void onPictureCreated(Bitmap iBitmap)
                {
                    // A render that finishes after save, cancel or Back is recycled rather than
                    // shown, unless it is the original.
                    if (exited)
                    {
                        // The editor has closed, so nobody takes this render.
                        if (iBitmap != null && iBitmap != originalBitmap && !iBitmap.isRecycled())
                        {
                            iBitmap.recycle();
                        }
                    } else if (iBitmap != null && !iBitmap.isRecycled())
                    {

                        // The new bitmap goes on screen before the old render is recycled, so the
                        // view never draws a recycled bitmap.
                        previewImage.setImageBitmap(iBitmap);
                        if (currentBitmap != null && !currentBitmap.equals(originalBitmap) && !currentBitmap.isRecycled())
                        {
                            currentBitmap.recycle();
                            currentBitmap = null;
                        }
                        currentBitmap = iBitmap;
                    }
                    // Runs in every branch, including a null result, so the wait indicator closes
                    // and the next release can render.
                    clearWaitProgressImmediately();
                    canApply = true;
                }
            });
        }
    }
}
