/*
 * Lets the user place stickers over the image being edited and write the result back to the host
 * EditImageActivity. initData takes the activity's bitmap and shows it in the preview. It builds
 * the sticker tabs from downloaded materials plus five built-in sets. Choosing a material in a
 * StickerTabFragment comes back through onMaterialSelected, which adds the decoded bitmap to the
 * SnapBitmapView at a random spot. Saving renders the preview container into a full-size bitmap,
 * passes it to the activity and closes the fragment. The last chosen sticker type and id are kept
 * in fields so the save handler can report them to analytics.
 */
package com.zalvilor.android.hicamera.edit.mode.sticker;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.BitmapLoader;
import com.zalvilor.android.cameralib.MaterialItemData;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.edit.mode.sticker.adapter.StickerPagerAdapter;
import com.zalvilor.android.hicamera.util.DownLoadMaterialArrayList;
import com.zalvilor.android.hicamera.util.DateFormatter;
import com.zalvilor.android.hicamera.view.snap.SnapBitmapView;
import com.zalvilor.android.hicamera.view.snap.SnapSticker;
import com.zalvilor.android.hicamera.view.snap.SnapStickerListener;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.LogUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click listener, page-change listener for the pager, material-select listener for
 * every tab fragment, and sticker callback for the snap view.
 */
public class StickerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, StickerTabFragment
        .OnMaterialSelectListener, SnapStickerListener {

    private static final int REQUEST_CODE_MATERIAL = 1;

    private ImageView previewImage;
    private SnapBitmapView snapView;

    /**
     * Set true while the hideViewPager slide-out animation runs and false once it ends.
     */
    private boolean animating;
    private String androidId;
    private String userToken;
    private ArrayList<String> materialPaths;
    /**
     * Cover-image paths of the downloaded materials, in tab order. Index i here is the icon for
     * tab i only while i is below this list's size.
     */
    private ArrayList<String> imagePaths;
    /**
     * Materials loaded from preferences under "downloaded_materials". initStickerTabs appends to
     * it, so it must be cleared before any rebuild.
     */
    private DownLoadMaterialArrayList<MaterialItemData> downloadedMaterials;

    private final static String KEY_U = "u";
    private final static String KEY_PN = "pn";
    private final static String KEY_V = "v";
    private final static String KEY_DIT = "dit";
    private final static String KEY_TK = "tk";
    private final static String KEY_MI = "mi";
    private final static String KEY_LC = "lc";
    private static final int STICKER_FRAGMENT_NUM = 1;
    private RelativeLayout bottomBar;
    private StickerPagerAdapter pagerAdapter;
    /**
     * Pages of the view pager in display order: downloaded materials first, then the built-in
     * types 1, 4, 5, 2 and 3. Set to null by closeEditor.
     */
    private ArrayList<StickerTabFragment> stickerFragments = new ArrayList<>();
    SnapSticker selectedSticker;
    /**
     * Becomes null after a successful save. saveSticker then falls back to a square output size.
     */
    private Bitmap sourceBitmap = null;
    private FrameLayout previewContainer = null;
    private LinearLayout previewLayout = null;
    /**
     * Output size for the saved bitmap. It starts as the source bitmap's dimensions and is also
     * passed to fitPreview.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    private EditImageActivity editActivity = null;
    private View stickerLayout = null;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView unsaveButton;
    private ImageView saveButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // initView and initData look up views by id in the root view inflated from this layout.
        return inflateView(inflater, R.layout.fragment_stricker);
    }

    @Override
    protected void initView() {
        super.initView();
        // initData relies on every view looked up here, so this must run first.
        this.previewImage = (ImageView) this.rootView.findViewById(R.id.iv_preview);
        this.previewContainer = (FrameLayout) this.rootView.findViewById(R.id.rl_preView);
        this.previewLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_preView);
        this.snapView = (SnapBitmapView) this.rootView.findViewById(R.id.rl_snapBitmap);
        this.stickerLayout = this.rootView.findViewById(R.id.ll_sticker);
        this.rootView.findViewById(R.id.ll_sticker_template).setBackgroundColor(-16777216);
        this.tabLayout = (TabLayout) this.rootView.findViewById(R.id.tab_sticker_material);
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.vp_sticker_material);
        this.unsaveButton = (ImageView) this.rootView.findViewById(R.id.unsave_sticker);
        this.saveButton = (ImageView) this.rootView.findViewById(R.id.save_sticker);
        // All these clicks go to onClick, which dispatches on the view id.
        this.unsaveButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.previewLayout.setOnClickListener(this);
        this.bottomBar = (RelativeLayout) this.rootView.findViewById(R.id.rl_bottom);
    }

    @Override
    protected void initData() {
        super.initData();
        // Casting the host activity means this fragment only works inside EditImageActivity.
        this.editActivity = (EditImageActivity) activity;
        this.sourceBitmap = this.editActivity.getBitmap();
        // If the bitmap is missing or recycled, nothing else is set up. That includes the snap
        // view, the tabs, imagePaths and downloadedMaterials.
        if ((this.sourceBitmap != null) && (!this.sourceBitmap.isRecycled())) {
            this.snapView.init();
            this.snapView.setStickerCallBack(this);
            this.previewImage.setImageBitmap(this.sourceBitmap);
            this.imageWidth = this.sourceBitmap.getWidth();
            this.imageHeight = this.sourceBitmap.getHeight();
            // Posting delays the fit until previewLayout has been laid out, so its measured width
            // and height are no longer zero.
            this.previewLayout.post(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageUtils.fitPreview(previewLayout.getMeasuredWidth(),
                                                  previewLayout.getMeasuredHeight(),
                                                  previewLayout,
                                                  previewContainer,
                                                  imageWidth,
                                                  imageHeight);
                        }
                    });
                }
            });
            this.imagePaths = new ArrayList<>();
            this.materialPaths = new ArrayList<>();

            this.downloadedMaterials = new DownLoadMaterialArrayList<>();
            initStickerTabs();
            // Reads the stored token, using an empty string when none is saved.
            this.userToken = PrefsUtils.getString3(HiApplication.getInstance(), "token1.0.0", "");
            this.androidId = Settings.Secure.getString(getActivity()
                    .getContentResolver(), "android_id");
            // When the secure setting gives a null or empty value, a fixed fallback string is used
            // instead.
            if (TextUtils.isEmpty(this.androidId)) {
                this.androidId = "014603000001235";
            }
        }
    }

    //事情统计
    private void trackStickerType(String StickerType, String StickerId) {
        HashMap<String, String> param = new HashMap<>();
        String StickerTypeId = StickerType + "," + StickerId;
        param.put("st_photo_edit_sticker_type", StickerTypeId);
        Analytics.getInstance().trackEvent(activity, "st_photo_edit_stamp_type", param);
    }

    /**
     * 初始化顶部tab
     */
    private void initStickerTabs() {
        // Materials are appended, not replaced, so calling this twice without clearing would
        // duplicate the tabs.
        this.downloadedMaterials.addAll(PrefsUtils.getMaterialItems(HiApplication.getInstance(),
                "downloaded_materials"));
        StickerTabFragment stickerFragment;
        for (int i = 0; i < this.downloadedMaterials.size(); i++) {
            MaterialItemData temp = this.downloadedMaterials.get(i);
            // Only materials whose fragment number is 1, the value of STICKER_FRAGMENT_NUM, get a
            // tab here.
            if (1 == temp.getFragmentNum()) {
                // The material folder sits under the app's files directory. Its name comes from
                // the material's cover image URL through DateFormatter.getFolderName.
                String path = getActivity().getFilesDir()
                        .getAbsolutePath() + "/DwonAlice/" +
                        DateFormatter.getFolderName(temp.getCoverImgUrl()) + "/";
                // The material's tab icon is decoded from this file when the tabs are created.
                this.imagePaths.add(path + "alice1.png");
                // Type 0 tabs get their folder path. onMaterialSelected treats type 0 paths as
                // files on disk.
                stickerFragment = StickerTabFragment.newInstance(path, 0);
                stickerFragment.setMaterialSelectListener(this);
                this.stickerFragments.add(stickerFragment);
            }
        }
        // Built-in tabs have no path. Their order here (1, 4, 5, 2, 3) is the order of drawableIds
        // below.
        stickerFragment = StickerTabFragment.newInstance(null, 1);
        stickerFragment.setMaterialSelectListener(this);
        this.stickerFragments.add(stickerFragment);

        stickerFragment = StickerTabFragment.newInstance(null, 4);
        stickerFragment.setMaterialSelectListener(this);
        this.stickerFragments.add(stickerFragment);

        stickerFragment = StickerTabFragment.newInstance(null, 5);
        stickerFragment.setMaterialSelectListener(this);
        this.stickerFragments.add(stickerFragment);

        stickerFragment = StickerTabFragment.newInstance(null, 2);
        stickerFragment.setMaterialSelectListener(this);
        this.stickerFragments.add(stickerFragment);

        stickerFragment = StickerTabFragment.newInstance(null, 3);
        stickerFragment.setMaterialSelectListener(this);
        this.stickerFragments.add(stickerFragment);
        this.pagerAdapter = new StickerPagerAdapter(getChildFragmentManager(), this.stickerFragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeps one page on each side of the current page alive while paging.
        this.viewPager.setOffscreenPageLimit(1);
        int size = this.stickerFragments.size();
        ArrayList<View> tabViews = new ArrayList<>();
        // One icon per built-in tab, five in all, matching the five built-in fragments added
        // above.
        int[] drawableIds = {R.drawable.edit_sticker_tab_one,
                             R.drawable.edit_sticker_tab_two,
                             R.drawable.edit_sticker_tab_three,
                             R.drawable.edit_sticker_tab_four,
                             R.drawable.edit_sticker_tab_five};
        for (int i = 0; i < size; i++) {
            View view;
            TabLayout.Tab tab = this.tabLayout.newTab();
            view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_stricker_material_icon, null);
            // The tab index stored as the tag is what onClick's default branch reads to switch
            // pages.
            view.setTag(Integer.valueOf(i));
            view.setOnClickListener(this);
            ImageView icon = (ImageView) view.findViewById(R.id.iv_material_icon);
            // With two downloaded materials, tabs 0 and 1 decode their cover files, tab 2 uses
            // drawableIds[0], and tab 6 uses drawableIds[4].
            if (i < this.imagePaths.size()) {
                icon.setImageBitmap(BitmapFactory.decodeFile(this.imagePaths.get(i)));
            } else {
                icon.setImageResource(drawableIds[i - this.imagePaths.size()]);
            }

            tab.setCustomView(view);
            // Only the first tab starts focusable. The selection listener below then sets each
            // icon's focusable flag as tabs are selected and unselected.
            if (i == 0) {
                icon.setFocusable(true);
            }
            this.tabLayout.addTab(tab);
        }
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                View icon = customView.findViewById(R.id.iv_material_icon);
                icon.setFocusable(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                View icon = customView.findViewById(R.id.iv_material_icon);
                icon.setFocusable(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Page changes drive the tab indicator position and the tab-change analytics event.
        this.viewPager.addOnPageChangeListener(this);
    }

    /**
     * @param bottomBar
     * 隐藏底部栏
     */
    public void hideBottomBar(View bottomBar) {
        // Slides the bar down from its resting place by a distance equal to the view pager's
        // height, over 300 ms.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(bottomBar,
                "translationY",
                0.0F, this.viewPager.getHeight());
        translateAnim.setDuration(300);
        translateAnim.start();
    }

    /**
     * @param bottomBar
     * 显示底部栏
     */
    public void showBottomBar(View bottomBar) {
        // Slides the bar from its own height below its resting place back to 0, over 300 ms.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(bottomBar,
                "translationY",
                bottomBar.getHeight(), 0.0F);
        translateAnim.setDuration(300);
        translateAnim.start();
    }

    @Override
    public void onClick(View v) {
        // Once closeEditor has run, every click is ignored.
        if (!this.mIsReleased) {
            switch (v.getId()) {
                case R.id.ll_preView:
                    // Tapping the preview toggles the bottom bar, and bottomShown records which
                    // way it last moved.
                    if (this.bottomShown) {
                        hideBottomBar(this.bottomBar);
                        this.bottomShown = false;
                    } else {
                        showBottomBar(this.bottomBar);
                        this.bottomShown = true;
                    }
                    break;
                case R.id.unsave_sticker:
                    closeEditor();
                    break;
                case R.id.save_sticker:
                    // Reports the type and id of the most recently chosen sticker before saving.
                    trackStickerType(this.mStickerType, this.mStickerId);
                    saveSticker();
                    break;
                case R.id.iv_add_snap:
                    break;
                default:
                    // tab icons carry their page index as tag
                    int position = ((Integer) v.getTag()).intValue();
                    this.viewPager.setCurrentItem(position);
                    // Moves the tab indicator straight onto the tapped tab, with no offset.
                    this.tabLayout.setScrollPosition(position, 0.0F, false);
                    // Tapping a tab icon always brings the bottom bar back if it was hidden.
                    if (!this.bottomShown) {
                        showBottomBar(this.bottomBar);
                        this.bottomShown = true;
                    }

            }
        }
    }

    private void closeEditor() {
        // Set first so any click arriving during teardown is dropped by onClick.
        this.mIsReleased = true;
        for (int i = 0; i < this.stickerFragments.size(); i++) {
            StickerTabFragment stickerTabFragment = this.stickerFragments
                    .get(i);
            stickerTabFragment.release();
        }
        // After this the list is null, so any later use of stickerFragments in this instance
        // fails.
        if (this.stickerFragments != null) {
            this.stickerFragments.clear();
            this.stickerFragments = null;
        }

        // Clears the focused sticker and redraws the snap view before the fragment goes away.
        refreshSnapView();
        FragmentManager supportFragmentManager = getFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.remove(this);
        // A null name with flag 1 (POP_BACK_STACK_INCLUSIVE) pops the whole back stack right away.
        supportFragmentManager.popBackStackImmediate(null, 1);
        // The edit fragment is fetched before editActivity is cleared on the next line, so these
        // two steps cannot swap.
        transaction.show(this.editActivity.getEditFragment());
        this.editActivity = null;
        // Commits even if the activity's state has already been saved.
        transaction.commitAllowingStateLoss();
        System.gc();
    }

    private void refreshSnapView() {
        this.snapView.clearFocusSticker();
        this.snapView.invalidate();
    }

    private boolean saving = false;

    /**
     * The saving flag is cleared only when the save fails, because the fragment closes after a
     * successful save. Repeated save taps therefore do nothing while a save succeeds.
     */
    private void saveSticker() {
        if (!this.saving) {
            this.saving = true;
            // Without a source bitmap, the side length is picked from the device memory level and
            // used for both width and height.
            if (this.sourceBitmap == null) {
                this.imageHeight = ImageUtils.getBitmapSize(activity, HiApplication.memoryLevel);
                this.imageWidth = this.imageHeight;
            }
            // Clears the sticker focus before the container is drawn into the output bitmap.
            refreshSnapView();
            try {
                Bitmap bitmap = Bitmap.createBitmap(this.imageWidth,
                        this.imageHeight,
                        Bitmap.Config.ARGB_8888);

                // Maps preview pixels to output pixels. With an output width of 1080 and a
                // container width of 540 the scale is 2, so the container is drawn at twice its
                // size. The same factor is used vertically.
                float scale = (float) this.imageWidth / this.previewContainer.getMeasuredWidth();

                Matrix sizeMatrix = new Matrix();
                sizeMatrix.setScale(scale, scale);
                Canvas canvas = new Canvas(bitmap);
                canvas.setMatrix(sizeMatrix);
                // Renders the preview container's current drawing into the full-size bitmap
                // through the scaling matrix.
                this.previewContainer.draw(canvas);
                // Detaches the old bitmap from the preview before the activity receives the new
                // one.
                this.previewImage.setImageDrawable(null);
                this.editActivity.updateBitmap(bitmap);
                this.sourceBitmap = null;
                closeEditor();
            } catch (Throwable e) {
                System.gc();
                this.saving = false;
                if (LogUtils.isDebugEnabled()) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void onStickerChanged(SnapSticker sticker) {
    }

    @Override
    public void onStickerRemoved() {
        // Only removes a sticker when the snap view reports one as the removal target. The
        // reference is held just long enough to remove it.
        this.selectedSticker = this.snapView.getCurRemoveSticker();
        if (this.selectedSticker != null) {
            this.snapView.removeCurSticker();
            this.selectedSticker = null;
        }
        System.gc();
    }

    @Override
    public void onStickerTouchUp() {
        // Tells the snap view to clear its touch result when a touch on a sticker ends.
        this.snapView.setTouchResult(false);
    }

    @Override
    public void onStickerCleared() {
    }

    @Override
    public void onStickerSelected(SnapSticker sticker) {
    }

    private void addStickerBitmap(Bitmap bitmap) {
        // Scales the material to fit an 80 dp by 80 dp box before it becomes a sticker.
        Bitmap stickerBitmap = BitmapLoader.scaleBitmap(bitmap,
                ResourceUtils.dpToPx(80.0F),
                ResourceUtils.dpToPx(80.0F),
                true);
        // Each sticker is built with the screen width from ImageUtils.getScreenSize.
        SnapSticker sticker = new SnapSticker(ImageUtils
                .getScreenSize(activity).x);
        sticker.setBitmap(stickerBitmap);
        Matrix dst = new Matrix();
        Matrix matrix = new Matrix();
        Matrix flip = new Matrix();
        int width = this.snapView.getWidth();
        int height = this.snapView.getHeight();
        // random position, pulled back so the sticker stays inside the view
        int curX = (int) (Math.random() * width) + 1;
        int curY = (int) (Math.random() * height) + 1;
        // For example, with a view width of 1000, a sticker 240 px wide and curX 900, the sum 1140
        // is too wide, so curX becomes 660.
        if (stickerBitmap.getWidth() + curX > width) {
            curX -= stickerBitmap.getWidth();
        }
        if (stickerBitmap.getHeight() + curY > height) {
            curY -= stickerBitmap.getHeight();
        }
        matrix.postTranslate(curX, curY);
        this.snapView.addSticker(sticker, dst, matrix, flip);
        // Visibility 0 is View.VISIBLE. The snap view is made visible on the first sticker added.
        if (this.snapView.getVisibility() != 0) {
            this.snapView.setVisibility(0);
        }
        this.snapView.invalidate();
        this.snapView.notifyStickerAdded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the value of REQUEST_CODE_MATERIAL.
        if (requestCode == 1) {
            getActivity();
            // A result of -1 is Activity.RESULT_OK. Only then are the tabs rebuilt from the stored
            // materials.
            if (resultCode == -1) {
                if (this.imagePaths == null) {
                    this.imagePaths = new ArrayList<>();
                }
                if (this.downloadedMaterials == null) {
                    this.downloadedMaterials = new DownLoadMaterialArrayList<>();
                }
                // Everything initStickerTabs appends to is emptied first, so the rebuild does not
                // duplicate tabs or icons.
                this.imagePaths.clear();
                this.downloadedMaterials.clear();
                this.tabLayout.removeAllTabs();
                this.stickerFragments.clear();
                initStickerTabs();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Keeps the tab indicator following the finger while the pager is being swiped.
        this.tabLayout.setScrollPosition(position, positionOffset, true);
    }

    @Override
    public void onPageSelected(int position) {
        HashMap<String, String> param = new HashMap<>();
        // Reports the zero-based index of the page that became selected.
        param.put("st_stamp_tab_id", String.valueOf(position));
        Analytics.getInstance().trackEvent(activity, "st_edit_stamp_tab", param);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onMaterialSelected(String path, int type, int which) {
        System.gc();
        // The id is always the selected path. The type is only set for built-in sets, so a type 0
        // choice keeps whatever type was stored last.
        this.mStickerId = path;
        switch (type) {
            case 0:
                try {
                    // Downloaded materials are decoded straight from the file path. A missing file
                    // shows a short load-failure toast instead of adding a sticker.
                    addStickerBitmap(BitmapFactory.decodeStream(new FileInputStream(path)));
                } catch (FileNotFoundException e) {
                    Toast.makeText(getContext(), getResources().getString(R
                                    .string.material_load_fail),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                this.mStickerType = "emoji";
                // Built-in stickers are loaded by ImageUtils from a folder named after their set.
                addStickerBitmap(ImageUtils.loadStickerBitmap(activity, "emoji/", path));
                break;
            case 2:
                this.mStickerType = "msg";
                addStickerBitmap(ImageUtils.loadStickerBitmap(activity, "msg/", path));
                break;
            case 3:
                this.mStickerType = "face";
                addStickerBitmap(ImageUtils.loadStickerBitmap(activity, "face/", path));
                break;
            case 4:
                this.mStickerType = "summer";
                addStickerBitmap(ImageUtils.loadStickerBitmap(activity, "summer/", path));
                break;
            case 5:
                this.mStickerType = "ice";
                addStickerBitmap(ImageUtils.loadStickerBitmap(activity, "ice/", path));
                break;
            default:
                break;
        }
        // Reports every selection, including unknown types that added nothing.
        trackStickerUse(this.mStickerType, path);
    }

    //事情统计
    private void trackStickerUse(String StickerType, String StickerId) {
        HashMap<String, String> param = new HashMap<>();
        String StickerTypeId = StickerType + "," + StickerId;
        param.put("st_editpage_sticker_id", StickerTypeId);
        Analytics.getInstance().trackEvent(activity, "st_edit_stamp_use", param);
    }

    public void hideViewPager() {
        // Animation type 1 is RELATIVE_TO_SELF, so the pager moves from 0 to minus its own height,
        // sliding up out of view over 500 ms.
        TranslateAnimation stickerTransition = new TranslateAnimation(1, 0.0F, 1, 0.0F,
                                                                      1, 0.0F, 1, -1.0F);
        stickerTransition.setDuration(500L);
        this.viewPager.startAnimation(stickerTransition);
        stickerTransition.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the pager only after the slide finishes, then clears the animating flag.
                viewPager.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The bottom bar counts as shown at start. onClick flips this each time it animates the bar.
     */
    boolean bottomShown = true;

    /**
     * Set by closeEditor. Once true, onClick does nothing.
     */
    private boolean mIsReleased = false;

    /**
     * Last built-in sticker set chosen, or empty if none yet. It is sent with the save and use
     * analytics events.
     */
    private String mStickerType = "";

    /**
     * Path or name of the most recently chosen material. It is sent with the save analytics event.
     */
    private String mStickerId = "";
}
