/*
 * Fills a grid with one folder's entries: DayPhotoInfo items become full-width date headers, and
 * all other PhotoInfo items become square thumbnails. The adapter keeps its own copy of the
 * selected photos and marks each thumbnail found in that copy when it is bound. A tap travels from
 * PhotoViewHolder through OnPhotoClickListener back into the adapter. The adapter then starts
 * AlbumPicActivity with its current list and the entry at the tapped position.
 */
package com.zalvilor.android.hicamera.gallery;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.gallery.DayPhotoInfo;
import com.zalvilor.android.gallery.GalleryUtils;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.gallery.album.AlbumPicActivity;
import com.ralsadex.framework.log.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context = null;
    private LayoutInflater inflater = null;
    List<PhotoInfo> photos = null;
    List<PhotoInfo> selectedPhotos = null;
    private int thumbSize = 0;

    private static final int TYPE_DAY = 1;
    private static final int TYPE_PHOTO = 2;

    public PhotoAdapter(Context context, List<PhotoInfo> photos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
        // A third of the screen width, the size of one span in the three-column grid.
        thumbSize = GalleryUtils.getScreenWidth(context) / 3;
        // Created once, so setSelectedPhotos can always clear it and refill it.
        selectedPhotos = new ArrayList<>();
    }

    /**
     * 设置显示的图片
     *
     * @param photos
     */
    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * 设置选择的图片
     *
     * @param photos
     */
    public void setSelectedPhotos(List<PhotoInfo> photos) {
        // The entries are copied, so later changes to the caller's list are not seen here. No
        // redraw is requested, so marks change on screen only at the next bind, such as the one
        // setPhotos triggers.
        selectedPhotos.clear();
        if (photos != null) selectedPhotos.addAll(photos);
    }

    @Override
    public int getItemViewType(int position) {
        PhotoInfo photoInfo = photos.get(position);
        // The type comes from the runtime class of each entry, which lets headers and photos share
        // one list.
        return photoInfo instanceof DayPhotoInfo ? TYPE_DAY : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // These are the only two values getItemViewType returns.
        if (viewType == TYPE_DAY) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_group_gallery, parent, false);
            holder = new DateViewHolder(view);
        } else if (viewType == TYPE_PHOTO) {
            final View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_photo, parent, false);
            holder = new PhotoViewHolder(view, new OnPhotoClickListener() {
                @Override
                public void onPhotoClick(int position) {

                    try {
                        Intent intent = new Intent(context, AlbumPicActivity.class);
                        // photos is read when the tap happens, so the activity gets whatever list
                        // setPhotos last set. The cast requires that list to be Serializable at
                        // runtime, and any failure in this block is caught and logged only in
                        // debug builds.
                        intent.putExtra("files", (Serializable) photos);
                        intent.putExtra("CurrentPage", photos.get(position));
                        intent.putExtra("from_gallery", "is_from_gallery");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        if (LogUtils.isDebug()) LogUtils.logException(e);
                    }
                }

                @Override
                public void onPhotoLongClick(int position) {

                }
            });
            // Photo cells are forced square at thumbSize, while headers keep their layout's size.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = thumbSize;
            params.width = thumbSize;
            view.setLayoutParams(params);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoInfo photoInfo = photos.get(position);
        // A null entry leaves the holder showing whatever it was last bound to.
        if (photoInfo == null) return;
        if (holder instanceof DateViewHolder) {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            bindDateViewHolder(photoInfo, dateViewHolder);
        } else {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            bindPhotoViewHolder(photoInfo, photoViewHolder);
        }
    }

    private void bindDateViewHolder(PhotoInfo photoInfo, DateViewHolder holder) {

        Calendar calendar = Calendar.getInstance();
        int sysYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added before comparing with photoInfo.month. The
        // check therefore treats photoInfo.month as counting from 1.
        int sysMonth = calendar.get(Calendar.MONTH) + 1;
        int sysDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (photoInfo.year == sysYear && sysMonth == photoInfo.month && photoInfo.day == sysDay) {
            holder.dateView.setText(context.getResources().getString(R.string.today));
        } else {
            StringBuilder builder = new StringBuilder();
            // The numbers are not zero-padded, so a month of 3 and a day of 7 end the text with
            // -3-7.
            holder.dateView.setText(builder.append(photoInfo.year).append('-').append(photoInfo.month).append("-").append(photoInfo.day));
        }
    }

    private void loadImage(String path, ImageView imageView) {
        Glide.with(context).load("file://" + path).override(thumbSize, thumbSize).centerCrop().crossFade().into(imageView);
    }


    private void bindPhotoViewHolder(PhotoInfo photoInfo, PhotoViewHolder holder) {
        // videoIcon follows the entry's isCollected flag, while collectedView below follows
        // membership in the selected list.
        if (photoInfo.isCollected) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }

        loadImage(photoInfo.path, holder.photoView);

        // contains compares the entry against the adapter's copy of the selection using
        // PhotoInfo.equals.
        if (selectedPhotos.contains(photoInfo)) {
            holder.collectedView.setVisibility(View.VISIBLE);
        } else {
            holder.collectedView.setVisibility(View.GONE);
        }

    }

    interface OnPhotoClickListener {
        void onPhotoClick(int position);

        void onPhotoLongClick(int position);
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
        }

    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView photoView;
        ImageView videoIcon;
        ImageView collectedView;
        PhotoAdapter.OnPhotoClickListener clickListener = null;

        public PhotoViewHolder(View itemView, PhotoAdapter.OnPhotoClickListener listener) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            collectedView = (ImageView) itemView.findViewById(R.id.iv_collected);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
            clickListener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps are ignored while the holder has no adapter position (-1), for example while an
            // item is being removed.
            if (clickListener != null && (-1 != position)) {
                clickListener.onPhotoClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                int position = getAdapterPosition();
                if (position == -1) return false;
                clickListener.onPhotoLongClick(position);
            }
            // Returning false leaves the long press unconsumed. Android then still delivers the
            // click when the finger lifts, so the photo opens just as on a tap.
            return false;
        }
    }

}
