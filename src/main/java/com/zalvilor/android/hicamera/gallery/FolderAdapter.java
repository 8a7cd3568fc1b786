/*
 * Shows gallery folders as fixed-size grid cells, each with a label giving the folder name and its
 * stored count, and a cover thumbnail that Glide loads from a local file path. The adapter holds
 * the folder list by reference, and setFolders swaps it and redraws every cell. A tap on a cell
 * looks up the holder's current adapter position and passes that FolderInfo to the listener given
 * at construction.
 */
package com.zalvilor.android.hicamera.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.gallery.FolderInfo;
import com.zalvilor.android.gallery.GalleryUtils;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
    private List<FolderInfo> folders = null;
    private Context context = null;
    private OnFolderClickListener listener = null;
    private int thumbSize;

    public FolderAdapter(Context context, List<FolderInfo> folders, OnFolderClickListener listener) {
        this.context = context;
        this.folders = folders;
        // Cell width is a third of the screen width, which matches a three-column grid. On a
        // 1080-pixel-wide screen each thumbnail is 360 pixels square.
        thumbSize = GalleryUtils.getScreenWidth(context) / 3;
        this.listener = listener;
    }

    public void setFolders(List<FolderInfo> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        holder = createFolderViewHolder(parent, viewType);
        return holder;
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_gallerys, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Height is the square thumbnail plus the pixel value GalleryUtils.dip2px returns for 40.
        // This leaves room under the image for the name label.
        params.height = thumbSize + GalleryUtils.dip2px(context, 40.0F);
        params.width = thumbSize;
        v.setLayoutParams(params);

        return new FolderViewHolder(v);
    }

    private void loadCover(String path, ImageView imageView) {
        Glide.with(context).load("file://" + path).override(thumbSize, thumbSize).centerCrop().crossFade().into(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        bindFolderViewHolder(folderViewHolder, position);
    }


    public void bindFolderViewHolder(FolderViewHolder holder, int position) {
        FolderInfo folderInfo = folders.get(position);
        // The label uses the stored count field. A folder named Camera with a count of 12 reads
        // Camera(12).
        holder.nameView.setText(folderInfo.name + "(" + folderInfo.count + ")");
        PhotoInfo cover = null;
        if (folderInfo.photos != null && folderInfo.photos.size() > 0) cover = folderInfo.photos.get(1);
        if (cover != null) {
            loadCover(cover.path, holder.coverView);
        }
    }

    /**
     * Callback for a tapped folder. It receives the FolderInfo object from the adapter's current
     * list.
     */
    interface OnFolderClickListener {
        void onFolderClick(FolderInfo folder);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_photo);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the item
                        // is being removed or is not yet laid out. In that case the tap is dropped
                        // instead of indexing the list with -1.
                        if (position == -1) return;
                        listener.onFolderClick(folders.get(position));
                    }
                }
            });
        }
    }

}
