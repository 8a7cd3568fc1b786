/*
 * Shows the gallery's folder grid and, once a folder is tapped, that folder's photos, both in the
 * same RecyclerView by swapping in a different adapter and layout manager. The inFolder flag
 * records which of the two is on screen, and selectedFolder holds the open folder.
 * refreshFolderView and refreshPhotoView switch between the list and a notice text when there is
 * nothing to show. Folder data arrives through the newInstance arguments and later through
 * updateFolders, while setPhotos supplies the selected-photo list that each PhotoAdapter uses to
 * mark photos. handleKeyEvent and backToFolders restore the folder grid.
 */
package com.zalvilor.android.hicamera.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.gallery.DayPhotoInfo;
import com.zalvilor.android.gallery.FolderInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends BaseFragment {
    private static final String FOLDER_LIST_KEY = "floder_list";
    private GalleryActivity activity2 = null;

    private RecyclerView recyclerView = null;
    private FolderAdapter folderAdapter = null;
    private List<FolderInfo> folders = null;

    //选择的图片列表
    private List<PhotoInfo> photos = null;

    private TextView noticeView = null;

    private final int spanCount = 3;//每排显示3个条目

    private PhotoAdapter photoAdapter = null;

    //是否正在显示某个分类中的图片
    private boolean inFolder = false;
    //打开的那个分类
    private FolderInfo selectedFolder = null;

    public FolderFragment() {

    }

    /**
     * The folders travel as a Serializable argument, so the framework restores them along with the
     * arguments bundle when the fragment is recreated.
     */
    public static FolderFragment newInstance(ArrayList<FolderInfo> folders) {

        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putSerializable(FOLDER_LIST_KEY, folders);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on newInstance having set the arguments. A fragment built with the empty
        // constructor alone has no arguments bundle to read here.
        folders = (List<FolderInfo>) getArguments().getSerializable(FOLDER_LIST_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(inflater, R.layout.fragment_gallerys);
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_gallerys);
        noticeView = (TextView) rootView.findViewById(R.id.tv_notice);
    }

    @Override
    protected void initData() {
        super.initData();
        // The hosting activity must be a GalleryActivity, because the touch listener reads its
        // interceptTouch field.
        activity2 = (GalleryActivity) activity;
        folderAdapter = new FolderAdapter(activity, folders, new FolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(FolderInfo item) {
                openFolder(item);
            }
        });
        // recyclerView and noticeView come from initView, so initView must have run before this.
        // Any failure while wiring the list is only logged, and only in debug builds.
        try {
            GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(folderAdapter);
            recyclerView.setOnTouchListener(touchListener);
            refreshFolderView();
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        }
    }

    public void updateFolders(List<FolderInfo> folders) {
        this.folders = folders;
        if (inFolder) {
            // contains and indexOf match by FolderInfo.equals. The open folder is found again in
            // the new list and replaced by that list's instance, so its fresh photos are used.
            if (folders.contains(selectedFolder)) {
                //选择的分类仍然存在
                selectedFolder = this.folders.get(this.folders.indexOf(selectedFolder));
                if (photoAdapter != null) {
                    photoAdapter.setSelectedPhotos(photos);
                    photoAdapter.setPhotos(selectedFolder.photos);
                }

            } else {
                //选择的分类已不存在
                selectedFolder = null;
                if (photoAdapter != null) {
                    // With the folder gone, the photo grid is emptied and refreshPhotoView below
                    // shows the no-photo notice. inFolder stays true until the user goes back.
                    photoAdapter.setSelectedPhotos(photos);
                    photoAdapter.setPhotos(null);
                }
            }
            refreshPhotoView();
        } else {
            //主界面显示的是FolderView
            if (folderAdapter != null) {
                folderAdapter.setFolders(folders);
                refreshFolderView();
            }

        }

    }

    public boolean isFolderOpen() {
        return inFolder;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming redraws whichever view inFolder says is on screen, so changes made while paused
        // appear.
        if (inFolder) {
            refreshPhotoView();
        } else {
            refreshFolderView();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Returning true tells the caller the key was consumed.
        boolean ret = true;
        if (inFolder) {
            //如果现在在图片界面下
            GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(folderAdapter);

            inFolder = false;
            refreshFolderView();
        } else {
            ret = super.handleKeyEvent(keyCode, event);
        }

        return ret;
    }

    public void backToFolders() {
        if (inFolder) {
            GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(folderAdapter);

            refreshFolderView();
            inFolder = false;
        }

    }

    //由Activity决定是否拦截列表的触摸事件
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the touch, so the list neither scrolls nor gets taps while
            // the activity sets interceptTouch.
            return activity2.interceptTouch;
        }
    };

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
        // The list is stored even when no PhotoAdapter exists yet, so openFolder can apply it to
        // the adapter it creates.
        if (photoAdapter != null) photoAdapter.setSelectedPhotos(photos);
    }

    private void refreshPhotoView() {
        // Emptiness is judged by the folder's count field, not by the size of its photo list.
        if (selectedFolder == null || selectedFolder.count == 0) {
            recyclerView.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(getResources().getString(R.string.gallery_no_photo));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.GONE);
            if (photoAdapter != null) photoAdapter.setPhotos(selectedFolder.photos);
        }
    }

    private void refreshFolderView() {
        // A null or empty folder list hides the grid and shows the no-gallery notice instead.
        if (folders == null || folders.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(getResources().getString(R.string.gallery_no_gallery));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.GONE);
            if (folderAdapter != null) {
                folderAdapter.setFolders(folders);
            }
        }
    }


    public void openFolder(FolderInfo mSelectedFolder) {
        this.selectedFolder = mSelectedFolder;
        // This runs before the new adapter is made, so here it only sets visibility and updates
        // the previous folder's adapter, if there is one. The new adapter gets its photos from its
        // constructor.
        refreshPhotoView();
        photoAdapter = new PhotoAdapter(activity, selectedFolder.photos);
        photoAdapter.setSelectedPhotos(photos);

        //标题条目占3个，其他条目占1个
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
        // Date headers (DayPhotoInfo entries) take the full row of 3 spans, and photos take 1
        // each. For the entries [day, p1, p2, p3, p4, day, p5], the rows are: the header, p1 to
        // p3, p4 alone, the next header, then p5.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads selectedFolder at layout time, so it follows the instance that
                // updateFolders swaps in. Positions beyond that list fall back to one span.
                if (position < selectedFolder.photos.size()) {
                    PhotoInfo photoInfo = selectedFolder.photos.get(position);
                    if (photoInfo instanceof DayPhotoInfo)
                        return spanCount;
                    else
                        return 1;

                }
                return 1;
            }
        });
        try {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(photoAdapter);
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        }
        // This is set after the try, so the fragment counts as inside the folder even if attaching
        // the adapter threw.
        inFolder = true;
    }


}
