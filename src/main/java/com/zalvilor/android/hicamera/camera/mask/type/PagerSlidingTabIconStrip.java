/*
 * Shows a horizontally scrolling row of icon tabs tied to a NoPreloadViewPager whose adapter is a
 * TabIconProvider. populateTabs builds one tab per page from the provider, each an icon plus a
 * small dot that appears when the provider marks the type as visible. Page-change callbacks keep
 * the row scrolled to the current tab and swap the selected and unselected icons. Icons given as
 * URLs are loaded on a background thread, cached on disk and in memory, and set on the main
 * thread.
 */
package com.zalvilor.android.hicamera.camera.mask.type;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.utils.ResourceUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.util.FileUtils;
import com.zalvilor.android.hicamera.view.NoPreloadViewPager;
import com.ralsadex.framework.log.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * 顶部滚动页签(带图标)
 */
public class PagerSlidingTabIconStrip extends HorizontalScrollView{
    
    /**
     * Must be implemented by the pager's adapter; otherwise populateTabs builds no tabs.
     */
    public interface TabIconProvider{
        public MaskTypeIcon getTabIcon(int position);
        public boolean isTypeVisible(int position);
    }

    public interface TabClickListener{
        public void onTabClick();
    }

    /**
     * Told about every tab click before the dot is hidden and the page changes.
     */
    private TabClickListener listener;

    // @formatter:off
    private static final int[] ATTRS = new int[] { android.R.attr.textSize, android.R.attr.textColor };
    private static final String TAG = "PagerSlidingTabIconStrip";
    /**
     * Receives every pager callback after the strip has handled it, because setViewPager takes the
     * pager's only listener slot.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private LinearLayout tabsContainer;
    private NoPreloadViewPager viewPager;
    private int tabCount;
    /**
     * Bound to the main looper so that bitmaps decoded in the background are set on views from the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the icon file name that parseIconName takes from the URL, so URLs ending in the
     * same name share one entry.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    // @formatter:on
    
    private int currentPosition = 0;

    private Locale locale;

    private final PageListener pageListener = new PageListener();
    
    private LinearLayout.LayoutParams defaultTabLayoutParams;

    private boolean shouldExpand = false;
    private boolean allCaps = true;

    private int scrollOffset = 52;
    private int dividerPadding = 12;
    private int tabPaddingLeftRight = 10;
    private int dividerWidth = 1;
    private int textSize = 12;
    private int textColor = 0xFF666666;
    /**
     * Last applied scroll position, kept so repeated scrollToChild calls with the same target do
     * not scroll again.
     */
    private int lastScrollX = 0;
    private int iconSize = 20;
    private int dotSize = ResourceUtils.dpToPx(5.0F);
    private int tabPaddingTopBottom = 6;
    
    public PagerSlidingTabIconStrip(Context context){
        this(context, null);
    }

    public PagerSlidingTabIconStrip(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * The defaults are turned from dp and sp into pixels before the attributes are read, so any
     * value set in XML replaces an already converted default.
     */
    public PagerSlidingTabIconStrip(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);
        // Uses 24 dp directly, so the default of 20 in the field never applies.
        iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);

        tabPaddingTopBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);

        // get system attrs (android:textSize and android:textColor)
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        textSize = a.getDimensionPixelSize(0, textSize);
        textColor = a.getColor(1, textColor);
        a.recycle();

        // get custom attrs
        a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_dividerPadding, dividerPadding);
        tabPaddingLeftRight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight, tabPaddingLeftRight);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, shouldExpand);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset, scrollOffset);
        allCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_textAllCaps, allCaps);
        a.recycle();

        // Every tab gets a fixed width: icon plus dot plus both side paddings. With an icon of 48,
        // a dot of 10 and padding of 20 pixels, each tab is 48 + 10 + 2 * 20 = 98 pixels wide.
        defaultTabLayoutParams = new LinearLayout.LayoutParams(iconSize + dotSize + tabPaddingLeftRight * 2, ViewPager.LayoutParams.MATCH_PARENT);
        defaultTabLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        if(locale == null){
            locale = getResources().getConfiguration().locale;
        }
    }

    /**
     * The pager must already have an adapter, or this throws; tabs are then built right away from
     * that adapter.
     */
    public void setViewPager(NoPreloadViewPager viewPager){
        this.viewPager = viewPager;
        if(viewPager.getAdapter() == null){
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // The strip takes over the pager's listener; callers that want page events must use
        // setOnPageChangeListener.
        viewPager.setOnPageChangeListener(pageListener);
        populateTabs();
    }
    
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
        this.pageChangeListener = listener;
    }

    /**
     * Clears and rebuilds every tab from the adapter, then waits for the next layout pass before
     * scrolling, because tab left edges are only known after layout.
     */
    public void populateTabs(){
        tabsContainer.removeAllViews();
        // A non-provider adapter gives a count of 0, so no tabs are built and later styling loops
        // do nothing.
        tabCount = viewPager.getAdapter() instanceof TabIconProvider ? viewPager.getAdapter().getCount() : 0;

        for(int i = 0; i < tabCount; i++){
            if(viewPager.getAdapter() instanceof TabIconProvider){
                addIconTab(i, ((TabIconProvider) viewPager.getAdapter()).getTabIcon(i),
                        ((TabIconProvider) viewPager.getAdapter()).isTypeVisible(i));
            }
        }
        updateTabStyles();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout(){
                // The removal method was renamed in Jelly Bean, so the old name is used on earlier
                // versions; removing the listener makes it run once per populateTabs.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }else{
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                currentPosition = viewPager.getCurrentItem();
                scrollToChild(currentPosition, 0);
            }
        });

    }
    
    /**
     * Builds a row with the icon as child 0 and the dot as child 1; code elsewhere finds the dot
     * by that index. The unselected icon comes from the drawable id, or from the URL when the id
     * is 0.
     */
    private void addIconTab(final int position, final MaskTypeIcon icon, final boolean showDot){
        final LinearLayout iconLayout = new LinearLayout(getContext());
        iconLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        final ImageView img = new ImageView(getContext());
        img.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize));
        iconLayout.addView(img,0);
        final ImageView dot = new ImageView(getContext());
        dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
        dot.setImageResource(R.drawable.icon_dot_new);
        dot.setScaleType(ImageView.ScaleType.FIT_XY);
        iconLayout.addView(dot,1);
        if (showDot){
            dot.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the dot's space, so every tab keeps the same width.
            dot.setVisibility(View.INVISIBLE);
        }
        if (icon.unselectedResId!=0){
            img.setImageResource(icon.unselectedResId);
            if (LogUtils.isDebugEnabled()){
                LogUtils.debug(TAG, "addIconTab local resource");
            }
        }else{
            loadIcon(icon.unselectedUrl, img, position, false);
            if (LogUtils.isDebugEnabled()){
                LogUtils.debug(TAG, "addIconTab net resource");
            }
        }
        addTab(position, iconLayout,showDot);
   }

    public void setListener(TabClickListener listener) {
        this.listener = listener;
    }

    /**
     * The position is also the insertion index in the container, so tabs must be added in
     * ascending order from 0.
     */
    private void addTab(final int position, View tabView,final boolean showDot){
        tabView.setFocusable(true);
        tabView.setClickable(true);
        tabView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                if(listener != null){
                listener.onTabClick();
                }
                // Only tabs built with a dot hide it, and the dot stays hidden for as long as this
                // tab view exists.
                if (showDot&&tabView instanceof LinearLayout){
                    LinearLayout layout=(LinearLayout)tabView;
                    if (layout.getChildCount()>1){
                        ImageView view=(ImageView)layout.getChildAt(1);
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                viewPager.setCurrentItem(position);
            }
        });
        tabView.setPadding(tabPaddingLeftRight, tabPaddingTopBottom, tabPaddingLeftRight, tabPaddingTopBottom);
        tabsContainer.addView(tabView, position, defaultTabLayoutParams);
    }
    
    /**
     * Sets the selected icon on the current tab and unselected icons on all others. The provider
     * cast is only reached when tabCount is nonzero, which populateTabs sets only for a
     * TabIconProvider adapter.
     */
    private void updateTabStyles(){
        for(int i = 0; i < tabCount; i++){
            LinearLayout iconLayout = (LinearLayout)tabsContainer.getChildAt(i);
            int childCount=iconLayout.getChildCount();
            ImageView[] imgs=new ImageView[childCount];
            for (int j=0;j<childCount;j++){
                imgs[j]=(ImageView)iconLayout.getChildAt(j);
            }
            MaskTypeIcon tabIcon = ((TabIconProvider) viewPager.getAdapter()).getTabIcon(i);
            if(currentPosition == i){
                if (tabIcon.selectedResId!=0){
                    imgs[0].setImageResource(tabIcon.selectedResId);
                }else{
                    loadIcon(tabIcon.selectedUrl, imgs[0], i, true);
                }
                // The selected tab's dot is hidden here too, and nothing in this method shows it
                // again when the tab loses selection.
                if (childCount>1){
                ImageView view=(ImageView)iconLayout.getChildAt(1);
                view.setVisibility(View.INVISIBLE);
                }

            }else{
                if (tabIcon.unselectedResId!=0){
                    imgs[0].setImageResource(tabIcon.unselectedResId);
                }else{
                    loadIcon(tabIcon.unselectedUrl, imgs[0], i, false);
                }
            }
        }
        
    }

    /**
     * Scrolls so that the tab's left edge plus the offset sits scrollOffset pixels from the row's
     * start. For example, with a tab left of 300, offset 0 and scrollOffset 104, the row scrolls
     * to 196. The first tab with no offset scrolls to its own left of 0 with no subtraction.
     */
    private void scrollToChild(int position, int offset){
        if(tabCount == 0){
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if(position > 0 || offset > 0){
            newScrollX -= scrollOffset;
        }
        if(newScrollX != lastScrollX){
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Needs setViewPager first; the styles are applied here as well as in onPageSelected, so they
     * update even if the pager was already on this item.
     */
    public void setCurrentPosition(int position){
        this.currentPosition = position;
        viewPager.setCurrentItem(position);
        updateTabStyles();
    }

    public void setDividerPadding(int dividerPadding){
        this.dividerPadding = dividerPadding;
        invalidate();
    }

    public int getDividerPadding(){
        return dividerPadding;
    }

    public void setScrollOffset(int scrollOffset){
        this.scrollOffset = scrollOffset;
        invalidate();
    }

    public int getScrollOffset(){
        return scrollOffset;
    }

    public void setShouldExpand(boolean shouldExpand){
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public boolean getShouldExpand(){
        return shouldExpand;
    }

    public boolean getAllCaps(){
        return allCaps;
    }

    public void setAllCaps(boolean allCapsEnabled){
        this.allCaps = allCapsEnabled;
    }

    public int getTabPaddingLeftRight(){
        return tabPaddingLeftRight;
    }
    
    /**
     * Keeps the strip in step with the pager and then forwards each event to pageChangeListener.
     */
    private class PageListener implements NoPreloadViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            // The scroll follows the drag: a positionOffset of 0.5 on a 98-pixel tab adds 49
            // pixels past that tab's left edge. tabCount 0 skips the child lookup, which would
            // fail on an empty row.
            scrollToChild(position, tabCount == 0 ? 0 : (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
            if(pageChangeListener != null){
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state){
            // Once scrolling stops, the row snaps to the current tab with no offset.
            if(state == ViewPager.SCROLL_STATE_IDLE){
                scrollToChild(viewPager.getCurrentItem(), 0);
            }
            if(pageChangeListener != null){
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position){
            if(pageChangeListener != null){
                pageChangeListener.onPageSelected(position);
            }
            // The outside listener is called before currentPosition changes, so during that call
            // it still holds the old tab.
            currentPosition = position;
            LogUtils.debug("updateTabStyles","onPageSelected position: %d ",position);
            LogUtils.debug("updateTabStyles","onPageSelected currentPosition: %d ",currentPosition);
            updateTabStyles();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state){
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.currentPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState(){
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPosition = currentPosition;
        return savedState;
    }

    /**
     * Extends the base view state with the selected tab index.
     */
    static class SavedState extends BaseSavedState{
        int currentPosition;

        public SavedState(Parcelable superState){
            super(superState);
        }

        private SavedState(Parcel in){
            super(in);
            // Read right after the super state, matching the order writeToParcel uses.
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags){
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }

        /**
         * Android needs this static field to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>(){
            @Override
            public SavedState createFromParcel(Parcel in){
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size){
                return new SavedState[size];
            }
        };
    }
    
    // Loads the icon from the memory cache, the local icon folder or the network, then sets it on the main thread
    private void loadIcon(final String imgUrl, final ImageView iv, final int position, final boolean selected) {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    // A null name, from a null URL or one with no slash after its first character,
                    // ends the load and leaves the view unchanged.
                    String fileName = parseIconName(imgUrl);
                    if(fileName != null){
                        Bitmap bitmap = bitmapCache.get(fileName);
                        if(bitmap == null){
                            File dir = new File(HiApplication.filesDirPath, "icon");
                            if(!dir.exists()){
                                boolean mkdirs = dir.mkdirs();
                                if(!mkdirs){
                                    // If the icon folder cannot be created, the load stops without
                                    // any message.
                                    return;
                                }
                            }
                            File outFile = new File(dir, fileName);
                            if(!outFile.exists()){
                                // Runs only when the file is not yet on disk; the Glide get() call
                                // blocks until the download ends, which is why this runs off the
                                // main thread.
                                File file = Glide.with(getContext()).load(imgUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                FileUtils.copyFile(file, outFile);
                            }
                            bitmap = BitmapFactory.decodeFile(outFile.getPath());
                        }
                        if(bitmap!=null){
                        final Bitmap finalBitmap = bitmap;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A selected-icon result is applied only if its tab is still
                                // current when it arrives, so a late load cannot mark a tab that
                                // has since lost selection; unselected results are always applied.
                                if (!selected||position==currentPosition){
                                iv.setImageBitmap(finalBitmap);
                                // A bitmap goes into the memory cache only when it was applied.
                                bitmapCache.put(fileName, finalBitmap);
                                }
                            }
                        });
                        }
                    }
                    
                } catch (Exception e) {
                    // Any failure, such as a network or file error, leaves the icon unchanged and
                    // is logged only in debug builds.
                    if (LogUtils.isDebugEnabled())
                        LogUtils.error(e);
                }
            }
        });
    }

    // Returns the file name of the url without its extension
    private String parseIconName(String target) {
        // For "x/y/star.png" the last slash is at 3 and the dot at 8, so the result is "star".
        // "x.y/star" has its dot before the slash and also gives "star". A slash only at index 0
        // gives null.
        String result = null;
        int iconNameStart = -1;
        int iconNameEnd = -1;
        if(target != null){
            iconNameStart = target.lastIndexOf("/");
            iconNameEnd = target.lastIndexOf(".");
            if(iconNameStart > 0 && iconNameEnd > iconNameStart){
                result = target.substring(iconNameStart + 1, iconNameEnd);
            }else if(iconNameStart > 0){
                result = target.substring(iconNameStart + 1);
            }
        }
        return result;
    }
}
