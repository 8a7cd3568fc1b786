/*
 * Binds a list of Material items to recycled row views that show the icon, a download state, a
 * music mark, a share mark, a delete button and a check mark. getView reuses inflated rows through
 * a ViewHolder kept in the view tag. It reads two pieces of adapter state, selectedPosition and
 * editMode, on every bind. Deletes are passed to a MaterialCallback. Icons come from the item's
 * iconUrl, or else from a per-id icon file under the app files directory.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.model.MateriaMusic;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

import java.io.File;
import java.util.ArrayList;

public class MaterialListAdapter extends BaseAdapter {
    /**
     * getCount and getItem read this list directly, so changes made to it appear only when rows
     * are bound again.
     */
    public ArrayList<Material> materials;
    private Context context;
    /**
     * -1 matches no row position, so no check mark is drawn until a position is set.
     */
    private int selectedPosition = -1;
    private boolean editMode = false;
    private MaterialCallback listener;

    public MaterialListAdapter(ArrayList<Material> materials, Context context) {
        this.materials = materials;
        this.context = context;
    }

    /**
     * Rebinds every row at once, so the old row loses its check mark and the new row gains one in
     * the same pass.
     */
    public void setSelectedPosition(int p) {
        selectedPosition = p;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnDeleteListener(MaterialCallback l) {
        listener = l;
    }

    /**
     * Nothing is redrawn here: the new mode shows only when rows are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setEditMode(boolean e) {
        editMode = e;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and searched with findViewById; a recycled row gets its
        // views back from the holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mask_animator_material_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.mask_icon);
            holder.selected = (ImageView) convertView.findViewById(R.id.mask_selected);
            holder.delete = (ImageView) convertView.findViewById(R.id.mask_del);
            holder.downloadStatus = (ImageView) convertView.findViewById(R.id.mask_download_status);
            holder.musicIcon = (ImageView)convertView.findViewById(R.id.mask_materia_music_icon);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.mask_progress);
            holder.share = (ImageView) convertView.findViewById(R.id.mask_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every branch below sets each view it controls in both cases, because a recycled row
        // still carries the previous item's state.
        final Material material = (Material) getItem(position);
        Resources res = context.getResources();
        if (editMode) {
            // An item with typeId -100001 never gets a delete button, and the icon loading further
            // down skips it too.
            if (material.typeId == -100001){
                holder.delete.setVisibility(View.GONE);
            }else{
                holder.delete.setVisibility(View.VISIBLE);
                // A new listener is made on each bind, so it holds the position and material of
                // the current bind and not of a reused row's old item.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selection is cleared only when the deleted row is the selected one;
                        // any other selected index is kept.
                        if (position == selectedPosition) {
                            selectedPosition = -1;
                        }
                        if (listener != null) {
                            // A delete is reported through onMaterialSelected of the callback
                            // given to setOnDeleteListener; with no callback set, only the
                            // analytics event is logged.
                            listener.onMaterialSelected(material);
                        }
                        Analytics.getInstance().logEvent(context, "st_funcam_my_delete");
                    }
                });
            }
            // This drawable is only a starting image: the -100002 case or a Glide load below may
            // replace it.
            holder.icon.setImageResource(R.drawable.mask_commit);
        } else {
            holder.delete.setVisibility(View.GONE);
            holder.icon.setImageDrawable(res.getDrawable(R.drawable.my_materia_del));
        }

        // With zero or one material the icon is hidden in either mode, so a one-item list shows no
        // icon at all.
        if (materials.size() == 0 || materials.size() == 1) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
        // The -100002 item keeps this fixed drawable, because the loading branch below skips that
        // id.
        if (material.id == -100002) {
            holder.icon.setImageResource(R.drawable.materia_download_sel);
        }

        // bind icon
        if (material.iconUrl != null) {
            // A non-null iconUrl takes priority over the local file path, and the placeholder
            // shows until the image arrives.
            Glide.with(parent.getContext())
                    .load(material.iconUrl)
                    .placeholder(R.drawable.mask_material_default)
                    .into(holder.icon);
        } else if (material.typeId != -100001 && material.id != -100002) {
            // Category 0 looks under mask_new/ and any other category under frame/; for example,
            // category 1 with id 200007 loads filesDirPath/frame/200007/icon.
            String path;
            if (material.category == 0) {
                path = "mask_new/";
            } else {
                path = "frame/";
            }
            File iconFile = new File(HiApplication.filesDirPath, path + material.id + "/icon");
            Glide.with(parent.getContext())
                    .load(iconFile)
                    .placeholder(R.drawable.mask_material_default)
                    .into(holder.icon);
        }

        if (material.musicTag == MateriaMusic.MUSIC_TAG) {
            holder.musicIcon.setVisibility(View.VISIBLE);
        } else {
            holder.musicIcon.setVisibility(View.GONE);
        }

        // While an item waits or downloads, its icon is drawn at alpha 127 of 255 (about half) and
        // a spinner replaces the status badge.
        if (material.status.equals(DownloadStatus.DOWNLOADING) || material.status.equals(DownloadStatus.WAIT)) {
            holder.icon.setAlpha(127);
            holder.progress.setVisibility(View.VISIBLE);
            holder.downloadStatus.setVisibility(View.GONE);
        } else if (material.status.equals(DownloadStatus.INIT)) {
            holder.icon.setAlpha(255);
            holder.progress.setVisibility(View.GONE);
            holder.downloadStatus.setVisibility(View.VISIBLE);
            holder.downloadStatus.setImageDrawable(res.getDrawable(R.drawable.mask_material_download));
        } else if (material.status.equals(DownloadStatus.FAILED)) {
            holder.icon.setAlpha(255);
            holder.progress.setVisibility(View.GONE);
            holder.downloadStatus.setVisibility(View.VISIBLE);
            holder.downloadStatus.setImageResource(R.drawable.mask_material_failed);
        } else {
            holder.icon.setAlpha(255);
            holder.progress.setVisibility(View.GONE);
            holder.downloadStatus.setVisibility(View.GONE);
        }

        // The check mark needs both conditions, so a selected item that is still downloading shows
        // none.
        if (selectedPosition == position && material.status.equals(DownloadStatus.DOWNLOADED)) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }

        // Only a positive shareType shows the share mark; zero and negative values hide it.
        if (material.shareType > 0) {
            holder.share.setVisibility(View.VISIBLE);
        } else {
            holder.share.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * One holder exists per inflated row and lives in that row's tag for as long as the row is
     * recycled.
     */
    static class ViewHolder {
        ImageView icon;
        ImageView selected;
        ImageView downloadStatus;
        ImageView musicIcon;
        ProgressBar progress;
        ImageView delete;
        ImageView share;
    }
}
