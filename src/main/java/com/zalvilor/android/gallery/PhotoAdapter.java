/*
 * Shows photos in a grid of square cells and keeps a selection set alongside the photo list. In
 * normal mode cells show no selection marks. With normalMode false, a click toggles the photo in
 * selectedPhotos and rebinds that cell. Collected photos get a badge, and deletes remove files
 * from disk, broadcast a media scan and drop the entries. Every membership check relies on
 * PhotoInfo.equals, which compares paths ignoring case.
 */
package com.zalvilor.android.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {

    private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    private List<PhotoInfo> selectedPhotos = new ArrayList<PhotoInfo>();

    private Context context;
    private PhotoClickListener listener;
    private ArrayList<PhotoInfo> collectedPhotos;
    private int itemSize;
    private boolean normalMode = true;


    public PhotoAdapter(PhotoClickListener listener, Context context) {
        super();
        this.listener = listener;
        this.context = context;
        // Cells are a third of the screen width with integer division: a 1080 px screen gives 360,
        // and 1081 also gives 360.
        itemSize = GalleryUtils.getScreenWidth(this.context) / 3;
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_photo, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The inflated layout params are overwritten so that width and height both equal itemSize,
        // making each cell square.
        params.height = params.width = itemSize;
        view.setLayoutParams(params);
        return new PhotoViewHolder(view);
    }

    public void bindPhotoHolder(PhotoViewHolder viewHolder, int position) {
        PhotoInfo photoInfo = photos.get(position);
        if (photoInfo != null) {
            // Selection overlays appear only outside normal mode and only for selected photos.
            // Every other case hides both views, which also clears marks left on a recycled
            // holder.
            if (!normalMode) {
                if(selectedPhotos.contains(photoInfo)){
                    viewHolder.selectBgView.setVisibility(View.VISIBLE);
                    viewHolder.selectView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.selectBgView.setVisibility(View.GONE);
                    viewHolder.selectView.setVisibility(View.GONE);
                }
            }else{
                viewHolder.selectBgView.setVisibility(View.GONE);
                viewHolder.selectView.setVisibility(View.GONE);
            }

            loadThumbnail(photoInfo.path, viewHolder.photoView);
            // A null collectedPhotos hides the badge on every cell. Otherwise the badge shows when
            // that list holds a photo with the same path, compared ignoring case.
            if (collectedPhotos != null) {
                if (collectedPhotos.contains(photoInfo)) {
                    viewHolder.collectedView.setVisibility(View.VISIBLE);
                    viewHolder.collectedView.setImageResource(R.drawable.icon_item_collected);
                } else {
                    viewHolder.collectedView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.collectedView.setVisibility(View.GONE);
            }
        }
    }

    private void loadThumbnail(String path, final ImageView imageView) {
        // Glide loads the path as a file URI, sized to itemSize square and center-cropped, so the
        // thumbnail fills the cell.
        Glide.with(context).load("file://"+path).override(itemSize, itemSize).centerCrop().crossFade().into(imageView);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public int getSelectedCount(){
        return selectedPhotos.size();
    }

    /**
     * Entering normal mode discards the selection and redraws. Switching to selection mode only
     * flips the flag, so cells keep their look until they are next bound.
     */
    public void setNormalMode(boolean mode){
        this.normalMode=mode;
        if(normalMode) {
            selectedPhotos.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Empties both lists without notifying the RecyclerView; the shown rows change only after a
     * later notify call.
     */
    public void clearAll(){
        selectedPhotos.clear();
        photos.clear();
    }

    public void selectAll(){
        selectedPhotos.clear();
        for(PhotoInfo info:photos){
            selectedPhotos.add(info);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPhotos.clear();
        notifyDataSetChanged();
    }

    /**
     * For each selected photo still in the list, the file is deleted if it exists and announced to
     * the media scanner, and the entry is removed. The selection is then cleared and the grid
     * redrawn once.
     */
    public void deleteSelected(){
        if(selectedPhotos.size()>0){
            for(PhotoInfo photo:selectedPhotos){
                if(photos.contains(photo)){
                    File file=new File(photo.path);
                    if(file.exists()){
                        file.delete();
                        notifyMediaScanner(photo.path);
                    }
                    photos.remove(photo);
                }
            }
            selectedPhotos.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * Deletes one photo the same way, but leaves selectedPhotos untouched and does not notify the
     * adapter.
     */
    public void deletePhoto(PhotoInfo photo){
        if(photos.contains(photo)){
            File file=new File(photo.path);
            if(file.exists()){
                file.delete();
                notifyMediaScanner(photo.path);
            }
            photos.remove(photo);

        }
    }

    /**
     * The scan-file broadcast with this file URI asks the media scanner to rescan the path, so its
     * entry for the deleted file can be updated.
     */
    private void notifyMediaScanner(String filePath){
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Every call clears the selection. A null or empty argument installs a fresh empty list, while
     * a non-empty list is kept by reference, so later deletes also change the caller's list.
     */
    public void setPhotos(List<PhotoInfo> photos) {
        if(this.photos==null||this.selectedPhotos==null){
            return;
        }
        selectedPhotos.clear();
        if (photos != null && photos.size() > 0) {
            this.photos = photos;
        } else {
            this.photos = new ArrayList<>();
        }
        notifyDataSetChanged();
    }
    public void resetPhotos(){
        this.photos=new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<PhotoInfo> getPhotos(){
        return photos;
    }

    public PhotoInfo getPhoto(int pos) {
        return photos.get(pos);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView photoView;
        ImageView selectView;
        ImageView selectBgView;
        ImageView collectedView;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            selectView =(ImageView) itemView.findViewById(R.id.iv_select);
            selectBgView = (ImageView)itemView.findViewById(R.id.iv_selectBg);
            collectedView =(ImageView) itemView.findViewById(R.id.iv_collected);
            itemView.setOnClickListener(PhotoViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            // In selection mode the photo is toggled and only that cell is redrawn before the
            // listener runs. The listener is called for every click with a valid position, in
            // either mode.
            int position = getAdapterPosition();
            if (-1 != position) {
                if(!normalMode){
                    PhotoInfo photo = getPhoto(position);
                    if (selectedPhotos.contains(photo)) {
                        selectedPhotos.remove(photo);
                    } else {
                        selectedPhotos.add(photo);
                    }
                    notifyItemChanged(position);
                }
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }

        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPhotoHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindPhotoHolder((PhotoViewHolder) viewHolder, i);
    }


    public interface PhotoClickListener {
        void onItemClick(View view, int position);
        void onSelectionModeChanged(boolean selectionModeActive);
    }

    public void setCollectedPhotos(ArrayList<PhotoInfo> collectedPhotos) {
        this.collectedPhotos = collectedPhotos;
        notifyDataSetChanged();
    }
}
