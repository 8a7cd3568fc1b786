/*
 * Runs the photo editor's main screen. It loads the working bitmap from the camera, a file path or
 * a URI, and shows it scaled in the preview area with a bar of editing tools. Most tools hide this
 * fragment and add a mode fragment over R.id.content on the back stack. restoreBitmap later takes
 * the edited bitmap back from EditImageActivity, records it in a short undo/redo history and
 * refreshes the preview. The bitmap field, the activity's bitmap and the history list hold the
 * same objects, so undo, redo and restoreBitmap update them together. Saving writes a JPEG and
 * opens a share popup, and exitEditor recycles the bitmap, removes this fragment and hands control
 * back to the activity.
 */
package com.zalvilor.android.hicamera.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.BitmapLoader;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.view.CustomView;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.BeautySPData;
import com.zalvilor.android.hicamera.dialog.SharePopupWindow;
import com.zalvilor.android.hicamera.edit.mode.BeautyFragment;
import com.zalvilor.android.hicamera.edit.mode.BlurEditFragment;
import com.zalvilor.android.hicamera.edit.mode.CropFragment;
import com.zalvilor.android.hicamera.edit.mode.EditRangeFragment;
import com.zalvilor.android.hicamera.edit.mode.FilterEditFragment;
import com.zalvilor.android.hicamera.edit.mode.FunStikerActivity;
import com.zalvilor.android.hicamera.edit.mode.GraffitiFragment;
import com.zalvilor.android.hicamera.edit.mode.PerspectiveFragment;
import com.zalvilor.android.hicamera.edit.mode.RotatePicFragment;
import com.zalvilor.android.hicamera.edit.mode.SnapEditFragment;
import com.zalvilor.android.hicamera.edit.mode.sticker.StickerFragment;
import com.zalvilor.android.hicamera.edit.mode.square.SquareFragment;
import com.zalvilor.android.hicamera.util.ResourceUtils;
import com.zalvilor.android.sense.utils.NetworkUtils;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the click listener of every tool cell and top-bar control, so onClick is the
 * single dispatch point, gated by the exiting and blocked flags.
 */
public class EditImageFragment extends BaseFragment {

    private ImageView backIcon;
    private TextView backText;
    private ImageView saveShareIcon;
    private TextView saveShareText;
    private ImageView lastStepIcon;
    private ImageView nextStepIcon;
    private FrameLayout previewContainer;
    private android.widget.ImageView previewImage;
    private CustomView overlayView = null;

    private ImageView funIcon;
    private TextView funText;
    private LinearLayout funLayout;
    private ImageView funRedDot;

    private ImageView beautyIcon;
    private TextView beautyText;
    private LinearLayout beautyLayout;
    private ImageView beautyRedDot;

    private ImageView squareIcon;
    private TextView squareText;
    private LinearLayout squareLayout;

    private ImageView textIcon;
    private TextView textText;
    private LinearLayout textLayout;

    private ImageView stickerIcon;
    private TextView stickerText;
    private LinearLayout stickerLayout;

    private ImageView filterIcon;
    private TextView filterText;
    private LinearLayout filterLayout;

    private ImageView rangeIcon;
    private TextView rangeText;
    private LinearLayout rangeLayout;

    private ImageView rotateIcon;
    private TextView rotateText;
    private LinearLayout rotateLayout;

    private ImageView cropIcon;
    private TextView cropText;
    private LinearLayout cropLayout;

    private ImageView scrawlIcon;
    private TextView scrawlText;
    private LinearLayout scrawlLayout;

    private ImageView focusIcon;
    private TextView focusText;
    private LinearLayout focusLayout;

    private ImageView perspectiveIcon;
    private TextView perspectiveText;
    private LinearLayout perspectiveLayout;
    private LinearLayout previewLayout = null;

    /**
     * Set in initData from the host activity and nulled at the end of exitEditor; initImage, undo,
     * redo and exitEditor itself use it without a null check, so they rely on the editor still
     * being open.
     */
    private EditImageActivity editActivity = null;

    public static final int MODE_EDIT = 1;
    private final int mode = 2;

    /**
     * Working image shown in the preview; the same object is handed to the activity and stored in
     * bitmapHistory, so recycling it affects all three.
     */
    private Bitmap bitmap;
    /**
     * Empty by default so TextUtils.isEmpty treats a missing path as absent; initData overwrites
     * it from the activity.
     */
    private String photoPath = "";
    private String source = "";
    private String bitmapUri;
    private int imageWidth, imageHeight;

    /**
     * Mode fragment opened last; handleKeyEvent forwards keys to it until clearCurrentMode or
     * exitEditor sets it back to null.
     */
    private BaseFragment currentMode = null;

    /**
     * Holds at most four bitmaps, oldest first; historyIndex points at the entry currently on
     * screen.
     */
    private List<Bitmap> bitmapHistory;
    private int historyIndex = 0;
    /**
     * Set by undo and redo; while true, pushHistory first drops every entry after historyIndex, so
     * a new edit replaces the redo branch.
     */
    private boolean stepBack = false;
    private int stepCount = 0;

    /**
     * Ids written by saveBitmapToCache, in call order, including ids whose write then failed.
     */
    private List<String> savedNames;
    /**
     * Name of the JPEG from the last save; showSaveDialog joins it to the save directory for the
     * share popup.
     */
    String savedFileName = "";
    private boolean blocked = false;
    /**
     * Set by exitEditor so repeated exits and further clicks are ignored; onResume and the
     * request-code-2 result path clear it again.
     */
    private boolean exiting = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater,R.layout.fragment_edit);
    }

    @Override
    protected void initView() {
        super.initView();
        initTopBar();

        funIcon = (ImageView)rootView.findViewById(R.id.iv_fun);
        funLayout = (LinearLayout)rootView.findViewById(R.id.ll_fun);
        // The click target is the whole LinearLayout cell, so the icon and its label act as one
        // button.
        funLayout.setOnClickListener(this);
        funText = (TextView)rootView.findViewById(R.id.tv_fun);

        beautyIcon = (ImageView)rootView.findViewById(R.id.iv_beauty);
        beautyLayout = (LinearLayout)rootView.findViewById(R.id.ll_beauty);
        beautyLayout.setOnClickListener(this);
        beautyText = (TextView)rootView.findViewById(R.id.tv_beauty);

        squareIcon = (ImageView)rootView.findViewById(R.id.iv_square);
        squareLayout = (LinearLayout)rootView.findViewById(R.id.ll_square);
        squareLayout.setOnClickListener(this);
        squareText = (TextView)rootView.findViewById(R.id.tv_square);

        textIcon = (ImageView)rootView.findViewById(R.id.iv_text);
        textLayout = (LinearLayout)rootView.findViewById(R.id.ll_text);
        textLayout.setOnClickListener(this);
        textText = (TextView)rootView.findViewById(R.id.tv_text);

        stickerIcon = (ImageView)rootView.findViewById(R.id.iv_sticker);
        stickerLayout = (LinearLayout)rootView.findViewById(R.id.ll_sticker);
        stickerLayout.setOnClickListener(this);
        stickerText = (TextView)rootView.findViewById(R.id.tv_sticker);

        filterIcon = (ImageView)rootView.findViewById(R.id.iv_filter);
        filterLayout = (LinearLayout)rootView.findViewById(R.id.ll_filter);
        filterLayout.setOnClickListener(this);
        filterText = (TextView)rootView.findViewById(R.id.tv_filter);

        rangeIcon = (ImageView)rootView.findViewById(R.id.iv_range);
        rangeLayout = (LinearLayout)rootView.findViewById(R.id.ll_range);
        rangeLayout.setOnClickListener(this);
        rangeText = (TextView)rootView.findViewById(R.id.tv_range);

        rotateIcon = (ImageView)rootView.findViewById(R.id.iv_rotate);
        rotateLayout = (LinearLayout)rootView.findViewById(R.id.ll_rotate);
        rotateLayout.setOnClickListener(this);
        rotateText = (TextView)rootView.findViewById(R.id.tv_rotate);

        cropIcon = (ImageView)rootView.findViewById(R.id.iv_crop);
        cropLayout = (LinearLayout)rootView.findViewById(R.id.ll_crop);
        cropLayout.setOnClickListener(this);
        cropText = (TextView)rootView.findViewById(R.id.tv_crop);

        scrawlIcon = (ImageView)rootView.findViewById(R.id.iv_scrawl);
        scrawlLayout = (LinearLayout)rootView.findViewById(R.id.ll_scrawl);
        scrawlLayout.setOnClickListener(this);
        scrawlText = (TextView)rootView.findViewById(R.id.tv_scrawl);

        focusIcon = (ImageView)rootView.findViewById(R.id.iv_focus);
        focusLayout = (LinearLayout)rootView.findViewById(R.id.ll_focus);
        focusLayout.setOnClickListener(this);
        focusText = (TextView)rootView.findViewById(R.id.tv_focus);

        perspectiveIcon = (ImageView)rootView.findViewById(R.id.iv_perspective);
        perspectiveLayout = (LinearLayout)rootView.findViewById(R.id.ll_perspective);
        perspectiveLayout.setOnClickListener(this);
        perspectiveText = (TextView)rootView.findViewById(R.id.tv_perspective);

        // previewLayout gives the available space, and previewContainer is the frame that
        // ImageUtils.layoutPreview sizes to the image inside it.
        previewLayout = (LinearLayout)rootView.findViewById(R.id.ll_preView);
        previewContainer = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);

        // The red dots are shown or hidden in onResume from preferences.
        funRedDot = (ImageView)rootView.findViewById(R.id.red_fun);
        beautyRedDot = (ImageView)rootView.findViewById(R.id.red_beauty);
    }

    private void initTopBar() {
        backIcon = (ImageView)rootView.findViewById(R.id.iv_back);
        saveShareIcon = (ImageView)rootView.findViewById(R.id.iv_save_share);
        lastStepIcon = (ImageView)rootView.findViewById(R.id.iv_laststep);
        nextStepIcon = (ImageView)rootView.findViewById(R.id.iv_nextstep);
        backText = (TextView)rootView.findViewById(R.id.tv_back);
        saveShareText = (TextView)rootView.findViewById(R.id.tv_save_share);
        // Undo and redo start disabled; pushHistory, undo and redo turn them on once the history
        // has more than one entry.
        lastStepIcon.setEnabled(false);
        nextStepIcon.setEnabled(false);

        //  don't save when there is no change.
        saveShareText.setEnabled(false);
        saveShareIcon.setEnabled(false);

        backIcon.setOnClickListener(this);
        saveShareIcon.setOnClickListener(this);
        lastStepIcon.setOnClickListener(this);
        nextStepIcon.setOnClickListener(this);

        backText.setOnClickListener(this);
        saveShareText.setOnClickListener(this);
    }

    /**
     * Same decision as the back button in onClick, without the analytics event: unsaved changes
     * ask for confirmation, otherwise the editor closes at once.
     */
    public void onBackPressed() {
        if (editActivity != null && editActivity.isChanged()) {
            showExitConfirm();
       } else {
            exitEditor();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The lists are created here, so initData must run before initImage, restoreBitmap or any
        // history step.
        bitmapHistory = new ArrayList<>();
        savedNames = new ArrayList<>();
        // The cast fails with ClassCastException if the host activity is not an EditImageActivity.
        editActivity = (EditImageActivity)activity;
        photoPath = editActivity.getPhotoPath();
        source = editActivity.getSourceType();
        bitmapUri = editActivity.getImageUri();

        // Each tool item is the display width divided by 5.5, truncated; on a 1080 px wide display
        // that is 1080 / 5.5 = 196.36, so 196 px.
        LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(
                (int)(activity.getWindowManager().getDefaultDisplay().getWidth()/5.5),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // One LayoutParams instance is shared by all icons and labels, so changing it changes
        // every tool item.
        funIcon.setLayoutParams(prams);
        funText.setLayoutParams(prams);
        beautyIcon.setLayoutParams(prams);
        beautyText.setLayoutParams(prams);
        squareIcon.setLayoutParams(prams);
        squareText.setLayoutParams(prams);
        textIcon.setLayoutParams(prams);
        textText.setLayoutParams(prams);
        stickerIcon.setLayoutParams(prams);
        stickerText.setLayoutParams(prams);
        filterIcon.setLayoutParams(prams);
        filterText.setLayoutParams(prams);
        rangeIcon.setLayoutParams(prams);
        rangeText.setLayoutParams(prams);
        rotateIcon.setLayoutParams(prams);
        rotateText.setLayoutParams(prams);
        cropIcon.setLayoutParams(prams);
        cropText.setLayoutParams(prams);
        scrawlIcon.setLayoutParams(prams);
        scrawlText.setLayoutParams(prams);
        focusIcon.setLayoutParams(prams);
        focusText.setLayoutParams(prams);
        perspectiveIcon.setLayoutParams(prams);
        perspectiveText.setLayoutParams(prams);
    }

    /**
     * Does nothing when the activity already has a bitmap, so calling it again after edits never
     * reloads the original image.
     */
    public void initImage() {
        if (editActivity.getBitmap() == null) {
            showWaitProgress();
            // The branch order matters: the camera source wins, then any non-empty path whatever
            // the source, then the "uri" source. Any other source with an empty path leaves bitmap
            // as it was.
            if ("camera".equals(source)) {
                bitmap = ImageUtils.cameraBitmap;
            } else if (!TextUtils.isEmpty(photoPath)) {
                loadBitmapFromFile();
            } else if ("uri".equals(source)) {
                if (!TextUtils.isEmpty(bitmapUri)) {
                    bitmap = BitmapLoader.decodeUri(editActivity, Uri.parse(bitmapUri), HiApplication.memoryLevel);
                } else {
                    // With no URI string, it falls back to the bitmap parked in
                    // ImageUtils.pendingEditBitmap.
                    bitmap = ImageUtils.pendingEditBitmap;
                }
            }
            // Only a live bitmap is passed on; otherwise the progress is cleared and the preview
            // stays blank. The loaded image is not pushed into the history, so the first
            // restoreBitmap call creates entry 0.
            if (bitmap != null && !bitmap.isRecycled()) {
                editActivity.updateBitmap(bitmap);
                updatePreview();
            }
            clearWaitProgressImmediately();
        }
    }

    private void loadBitmapFromFile() {
        bitmap = ImageUtils.decodeBitmap(activity, photoPath);
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }


    private void saveImage() {
        // The changed flag is cleared first, so a later back press exits without the confirm
        // dialog. The saved image is whatever bitmap is on screen, which after an undo is not the
        // newest history entry.
        editActivity.setChanged(false);
        savedFileName = ImageUtils.createFileName() + ".jpg";
        BitmapLoader.saveBitmap(activity, ImageUtils.getSaveDir(activity), savedFileName, bitmap);
        showSaveDialog();

    }

    private void showSaveDialog() {
        // Directory and file name are concatenated with no separator, so the path is only right
        // when getSaveDir ends with one.
        SharePopupWindow mSharePopupWindow = new SharePopupWindow(activity, ImageUtils.getSaveDir(activity) + savedFileName);
        mSharePopupWindow.showAtLocation((View) rootView.findViewById(R.id.tv_save_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Records the image size, then sizes the preview frame later and sets the bitmap at once.
     */
    public void updatePreview() {
        if (bitmap != null) {
            if (bitmap != null) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
            }
            // Posting to previewLayout defers the sizing until its queued layout pass, so the
            // measured width and height are read after layout. The runnable reads imageWidth and
            // imageHeight when it runs, so a newer call made before then makes it use the newer
            // size.
            previewLayout.post(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ImageUtils.layoutPreview(previewLayout.getMeasuredWidth(),
                                    previewLayout.getMeasuredHeight(), previewLayout, previewContainer, imageWidth, imageHeight);

                        }
                    });

                }
            });
            // The bitmap is set at once, while the frame is resized later by the posted runnable.
            if (bitmap != null && !bitmap.isRecycled()) {

                previewImage.setImageBitmap(bitmap);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while exiting or blocked; onHiddenChanged clears blocked when this
        // fragment is shown again.
        if (exiting || blocked) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_fun:
                // The bitmap goes to FunStikerActivity through the static
                // EditImageActivity.sharedBitmap, not through the intent, while the URI, path and
                // source travel as extras.
                android.content.Intent intent = new Intent(activity, FunStikerActivity.class);

                    intent.putExtra("bitmap_uri",bitmapUri);
                    intent.putExtra("mPhotoPath",photoPath);
                    intent.putExtra("msource",source);
                    EditImageActivity.sharedBitmap=bitmap;

                // Started through the activity, so the result comes back to the activity's
                // onActivityResult with code 302, and this fragment's onActivityResult acts only
                // on code 2.
                activity.startActivityForResult(intent,302);
                Analytics.getInstance().logEvent(activity, "st_editpage_funcam");
                funRedDot.setVisibility(View.GONE);
                // Writing false hides the dot for later visits too, because onResume reads this
                // key with a default of true.
                PrefsUtils.putBoolean(activity, "edit_show_fun_red", false);
                break;
            case R.id.ll_beauty:
                Analytics.getInstance().logEvent(activity, "st_editpage_beautify");
                // Each tap builds a fresh mode fragment, and switchMode adds it on top of this
                // one.
                currentMode = new BeautyFragment();
                switchMode(currentMode);
                beautyRedDot.setVisibility(View.GONE);
                PrefsUtils.putBoolean(activity, "edit_show_beauty_red", false);
                break;
            case R.id.ll_square:
                currentMode = new SquareFragment();
                switchMode(currentMode);
                Analytics.getInstance().logEvent(activity, "st_editpage_background");
                break;
            case R.id.ll_text:
                currentMode = new SnapEditFragment();
                switchMode(currentMode);
                Analytics.getInstance().logEvent(activity, "st_editpage_text");
                break;
            case R.id.ll_sticker:
                currentMode = new StickerFragment();
                switchMode(currentMode);
                Analytics.getInstance().logEvent(activity, "st_editpage_stamp");
                break;
            case R.id.ll_filter:

                // The filter mode opens only while NetworkUtils.isAvailable is true; otherwise a
                // network check is started and a retry toast is shown. The analytics event is
                // logged in both cases.
                if(!NetworkUtils.isAvailable){
                    NetworkUtils.check((Context) activity);
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EditImageFragment.this.getContext(), R.string.main_net_try, Toast.LENGTH_LONG).show();
                        }
                    });
                }else {
                    currentMode = new FilterEditFragment();
                    switchMode(currentMode);
                }
                Analytics.getInstance().logEvent(activity, "st_editpage_filter");
                break;
            case R.id.ll_range:
                currentMode = new EditRangeFragment();
                switchMode(currentMode);
                Analytics.getInstance().logEvent(activity, "st_editpage_bright");
                break;
            case R.id.ll_rotate:
                currentMode = new RotatePicFragment();
                switchMode(currentMode);
                Analytics.getInstance().logEvent(activity, "st_editpage_rotate");
                break;
            case R.id.ll_crop:
                currentMode = new CropFragment();
                switchMode(currentMode);
                Analytics.getInstance().logEvent(activity, "st_editpage_cut");
                break;
            case R.id.ll_scrawl:
                currentMode = new GraffitiFragment();
                switchMode(currentMode);
                Analytics.getInstance().logEvent(activity, "st_editpage_draw");
                break;
            case R.id.ll_focus:
                currentMode = new BlurEditFragment();
                switchMode(currentMode);
                Analytics.getInstance().logEvent(activity, "st_editpage_blur");
                break;
            case R.id.ll_perspective:
                currentMode = new PerspectiveFragment();
                switchMode(currentMode);
                Analytics.getInstance().logEvent(activity, "st_editpage_incline");
                break;
            case R.id.iv_back:
            case R.id.tv_back:
            // Same branch as onBackPressed; the event is logged after exitEditor has run, using
            // the activity field, which exitEditor leaves set.
            if (editActivity != null && editActivity.isChanged()) {
                showExitConfirm();
            } else {
                exitEditor();
            }
            Analytics.getInstance().logEvent(activity, "st_editpage_back");

            break;
            case R.id.iv_laststep:
                undo();
                Analytics.getInstance().logEvent(activity, "st_editpage_last");
                break;
            case R.id.iv_nextstep:
                redo();
                Analytics.getInstance().logEvent(activity, "st_editpage_next");
                break;
            case R.id.iv_save_share:
            case R.id.tv_save_share:
                if (exiting || blocked) {
                    return;
                }
                exiting = false;
            // The file is written and the share popup opened before the toast and the two
            // analytics calls.
            saveImage();
            Toast.makeText(activity, ResourceUtils.getString(R.string.camera_picture_saved),Toast.LENGTH_SHORT).show();
            Analytics.getInstance().logEvent(activity, "st_editpage_save");
                reportBeautyStats();
                break;
            default:
                break;
        }
    }


    /**
     * Sends the six values BeautySPData holds at save time as strings, under one event with
     * parameters.
     */
    private void reportBeautyStats() {

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("st_photo_beau_smooth_type", String.valueOf(BeautySPData.getSmoothValue()));
        maps.put("st_photo_beau_slim_type", String.valueOf(BeautySPData.getFaceValue()));
        maps.put("st_photo_beau_enlarge_type", String.valueOf(BeautySPData.getEyeValue()));
        maps.put("st_photo_beau_white_type", String.valueOf(BeautySPData.getWhiteValue()));
        maps.put("st_photo_beau_rosy_type", String.valueOf(BeautySPData.getRuddyValue()));
        maps.put("st_photo_beau_auto_type", String.valueOf(BeautySPData.getBeautyLev()));
        Analytics.getInstance().logEventWithParams(activity, "st_photo_edit_beau_type", maps);
    }

    /**
     * Example: with three entries and index 0, one redo moves to index 1 with both buttons on, and
     * a second moves to index 2, which equals size - 1 and turns redo off.
     */
    private void redo() {
        stepBack = true;
        if (historyIndex < bitmapHistory.size() - 1) {
            historyIndex++;
            bitmap = bitmapHistory.get(historyIndex);
            editActivity.setBitmap(bitmap);
            updatePreview();
            enableRedo();
            enableUndo();
        }
        if (historyIndex == bitmapHistory.size() - 1) {
            disableRedo();
            enableUndo();
        }
    }

    /**
     * Example: from index 1, undo moves to 0, shows that entry, turns redo on and, since the index
     * is now 0, turns undo off.
     */
    private void undo() {
        stepBack = true;
        if (historyIndex > 0) {
            historyIndex--;
            bitmap = bitmapHistory.get(historyIndex);
            editActivity.setBitmap(bitmap);
            updatePreview();
            enableRedo();
        }
        if (historyIndex == 0) {
            disableUndo();
        }
    }

    /**
     * Each enable or disable pair swaps the drawable and the enabled state together, so the
     * button's look always matches whether it works.
     */
    private void enableRedo() {
        nextStepIcon.setImageResource(R.drawable.edit_nextstep_pressed);
        nextStepIcon.setEnabled(true);
    }

    private void disableRedo() {
        nextStepIcon.setImageResource(R.drawable.edit_nextstep);
        nextStepIcon.setEnabled(false);
    }

    private void enableUndo() {
        lastStepIcon.setImageResource(R.drawable.edit_laststep_pressed);
        lastStepIcon.setEnabled(true);
    }

    private void disableUndo() {
        lastStepIcon.setImageResource(R.drawable.edit_laststep);
        lastStepIcon.setEnabled(false);
    }

    /**
     * Cancel only dismisses the dialog; Exit closes the editor first, then logs the event and
     * dismisses.
     */
    private void showExitConfirm() {
        final ConfirmDialog dialog = new ConfirmDialog(activity,false);
        dialog.setTitle(getResources().getString(R.string.warn_to_save_title), getResources().getColor(R.color.setting_text_color));
        dialog.setContent(getResources().getString(R.string.warn_to_save_content), getResources().getColor(R.color.setting_text_color));
        dialog.setIconVisibility(View.GONE);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditor();
                Analytics.getInstance().logEvent(activity, "btn_delete");
                dialog.dismiss();
            }
        });
        // If show throws, the exception is logged when logging is on, no dialog appears and the
        // editor stays open.
        try {
            dialog.show();
        }catch (Exception e){
            if(LogUtils.isEnabled()) {
                LogUtils.log(e);
            }
        }


    }

    /**
     * The new mode is added under its class name as tag, and this fragment is only hidden, so its
     * views, preview and history survive. addToBackStack lets a back press remove the mode and
     * show this fragment again. commitAllowingStateLoss lets the switch go through even after the
     * state has been saved, at the cost that it may not be restored.
     */
    public void switchMode(BaseFragment newMode) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.content, newMode, newMode.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Takes the activity's current bitmap as the new working image, appends it to the history and
     * refreshes the preview; each call adds one history entry.
     */
    public void restoreBitmap() {
        if (editActivity != null) {
            bitmap = editActivity.getBitmap();

            pushHistory();
            updatePreview();
        }
    }

    /**
     * Reads filesDirPath/EditImage/<saveId>.jpg; if the file cannot be opened, fis stays null and
     * BitmapFactory.decodeStream returns null.
     */
    private Bitmap loadSavedBitmap(String saveId) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(HiApplication.filesDirPath + "/EditImage/" + saveId + ".jpg");
        } catch (Exception e) {
            if(LogUtils.isEnabled()) {
                LogUtils.log(e);
            }
        }
        return BitmapFactory.decodeStream(fis);
    }

    /**
     * Writes only while external storage is mounted; the id is added to savedNames before the
     * write, and write errors are only logged. JPEG quality is 90.
     */
    private void saveBitmapToCache(Bitmap bitmap, String saveId) {
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File dir = new File(HiApplication.filesDirPath + "/EditImage/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, saveId + ".jpg");
            savedNames.add(saveId);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                if(LogUtils.isEnabled()) {
                    LogUtils.log(e);
                }
            }
        }
    }


    /**
     * Appends the working bitmap to the history. Example with four entries at index 1 after an
     * undo: entries 3 and 2 are dropped and recycled, leaving two; the new bitmap is appended as
     * entry 2 and the index becomes 2.
     */
    private void pushHistory() {
        //  drop all records behind history index
        if (stepBack) {
            // Stops once the entry at historyIndex is last, so the entry on screen is kept.
            while (historyIndex < bitmapHistory.size() - 1) {
                Bitmap removed = bitmapHistory.remove(bitmapHistory.size() - 1);
                if (removed != null && !removed.isRecycled()) {
                    removed.recycle();
                }
            }
            // After the truncation the index is on the last entry, so nothing is left to redo.
            if (historyIndex == 0 
                    || bitmapHistory.size()==1
                    || historyIndex == bitmapHistory.size() - 1) {
                disableRedo();
            }
        }
        // Caps the history at four: the oldest entry is dropped and the new one appended, so the
        // size stays four and historyIndex stays at 3.
        if (bitmapHistory.size() >= 4) {
            Bitmap removed = bitmapHistory.remove(0);
            if (removed != null && !removed.isRecycled()) {
            }
            bitmapHistory.add(bitmap);
        } else {
            // The index advances only from the second entry on. The first push gives size 1 at
            // index 0, and later pushes give 1, 2, 3.
            bitmapHistory.add(bitmap);
            if(bitmapHistory.size()>1) {
                historyIndex++;
            }
        }
        // Undo and save/share turn on only once historyIndex is above 0, which is from the second
        // recorded bitmap on.
        if (historyIndex > 0) {

            enableUndo();
            saveShareIcon.setEnabled(true);
            saveShareIcon.setImageResource(R.drawable.edit_save_share_pressed);
            saveShareText.setTextColor(getResources().getColor(R.color.txt_gallery));
            saveShareText.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears exiting so the editor reacts to clicks again when it comes back to the
        // foreground.
        exiting = false;
        // Both dots default to shown until their tool has been tapped once.
        boolean showBeautyRed = PrefsUtils.getBoolean(activity, "edit_show_beauty_red", true);
        boolean showFunRed = PrefsUtils.getBoolean(activity, "edit_show_fun_red", true);
        if (showBeautyRed) {
            beautyRedDot.setVisibility(View.VISIBLE);
        } else {
            beautyRedDot.setVisibility(View.GONE);
        }
        if (showFunRed) {
            funRedDot.setVisibility(View.VISIBLE);
        } else {
            funRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public void exitEditor() {
        // Guards against a second exit; the flag also makes onClick ignore all later clicks.
        if (exiting || blocked) {
            return;
        }
        exiting = true;
        squareIcon.setOnClickListener(null);
        textIcon.setOnClickListener(null);
        stickerIcon.setOnClickListener(null);
        filterIcon.setOnClickListener(null);
        rangeIcon.setOnClickListener(null);
        rotateIcon.setOnClickListener(null);
        cropIcon.setOnClickListener(null);
        scrawlIcon.setOnClickListener(null);
        focusIcon.setOnClickListener(null);
        // The drawable is cleared before the bitmap may be recycled, so the ImageView never draws
        // a recycled bitmap.
        previewImage.setImageDrawable(null);
        // The bitmap is kept only when isFirstBitmapSet() is true and source is "camera". That is the
        // case where initImage took ImageUtils.cameraBitmap. In every other case it is recycled
        // here, so nothing may use it after exit.
        if ((!"camera".equals(source) && editActivity.isFirstBitmapSet() || !editActivity.isFirstBitmapSet())
                && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        // Clearing currentMode sends later key events to the base handler.
        currentMode = null;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // clearFragment runs before this fragment is removed, and returnToCamera after the commit.
        // editActivity is nulled last, so the null checks in onBackPressed and onClick then take
        // the no-changes path.
        editActivity.clearFragment();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
        editActivity.returnToCamera();


        editActivity = null;


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The fragment becomes visible again when a mode is popped from the back stack, and that
        // clears blocked.
        if (!hidden) {
            blocked = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with data is handled, and only for request code 2.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 2:
                    // Reset first so the guard at the top of exitEditor lets the exit run.
                    exiting = false;
                    // -1 equals Activity.RESULT_OK, so the data is passed on as a successful
                    // result of the host activity.
                    activity.setResult(-1, data);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Clears the preview drawable again after 500 ms, checking for a null view
                    // first; exitEditor below also clears it at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (previewImage != null) {
                                previewImage.setImageDrawable(null);
                            }
                        }
                    }, 500);
                    exitEditor();

                    break;
            }
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (currentMode != null) {
            return currentMode.handleKeyEvent(keyCode,event);
        } else {
            return super.handleKeyEvent(keyCode, event);
        }
    }

    /**
     * Lets a closing mode detach itself so key events reach this fragment's base handling again.
     */
    public void clearCurrentMode() {
        currentMode = null;
    }
}
