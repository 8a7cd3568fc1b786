/*
 * Feeds a RecyclerView with a name-sorted list of folders. updateFolders sorts and installs a new
 * list, and onCreateViewHolder and onBindViewHolder delegate to createFolderHolder and
 * bindFolderHolder. Each holder reports clicks to the FolderClickListener by adapter position, and
 * the entry whose path equals the external storage root is shown as "../" instead of its name.
 */
package com.zalvilor.android.gallery;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {

    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
    public static final String PARENT_FOLDER_PATH = "../";
    public String rootName = "Alice";

    public String currentPath;

    /**
     * Uses plain String.compareTo on names, so the order is case-sensitive: "Zeta" sorts before
     * "alpha" because upper-case letters have lower char values.
     */
    private static Comparator<FolderInfo> FOLDER_NAME_COMPARATOR = new Comparator<FolderInfo>() {
        @Override
        public int compare(FolderInfo lhs, FolderInfo rhs) {
            return lhs.name.compareTo(rhs.name);
        }
    };

    private Activity activity;
    private int itemWidth;
    private List<FolderInfo> folders = new ArrayList<FolderInfo>();

    private FolderClickListener listener;

    public FolderAdapter(FolderClickListener listener, Activity activity) {
        super();
        this.listener = listener;
        this.activity = activity;
        itemWidth = GalleryUtils.dpToPx(activity, 80f);
    }
    public FolderViewHolder createFolderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_folder, parent, false);
        return new FolderViewHolder(view);
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public void bindFolderHolder(FolderViewHolder viewHolder, int position) {
        FolderInfo folderInfo = folders.get(position);
        // The external storage root is labelled with PARENT_FOLDER_PATH rather than its folder
        // name, so that row shows as a parent entry.
        if(EXTERNAL_STORAGE_PATH.equals(folderInfo.path)) {
            viewHolder.nameText.setText(PARENT_FOLDER_PATH);
        } else {
            viewHolder.nameText.setText(folderInfo.name);
        }
    }

    private void loadThumbnail(String path, final ImageView view) {
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    /**
     * Returns null when the list is empty; a position outside a non-empty list still throws from
     * List.get.
     */
    public FolderInfo getFolder(int position) {
        return folders == null || folders.size() == 0 ? null : folders.get(position);
    }

    /**
     * A null or empty list keeps the current folders but still triggers a refresh. A non-empty
     * list is sorted in place, which reorders the caller's list, and is then kept by reference.
     */
    public void updateFolders(List<FolderInfo> folders) {
        if (folders != null && folders.size() > 0) {
            Collections.sort(folders, FOLDER_NAME_COMPARATOR);
            this.folders = folders;
        }

        notifyDataSetChanged();
    }

    /**
     * Linear search by exact name. It returns 0 both for a match in the first row and for no
     * match, so a missing name yields the first row's index.
     */
    public int indexOfFolder(String name) {
        for (int i = 0, size = folders.size(); i < size; i++) {
            if (folders.get(i).name.equals(name)) {
                return i;
            }
        }

        return 0;
    }

    public interface FolderClickListener {
        void onFolderClick(View view, int position);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;

        public FolderViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_folderName);
            itemView.setOnClickListener(FolderViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition returns -1 while the holder has no valid position, for example
            // during a data update; such clicks are dropped.
            if (listener != null && -1 != position) {
                listener.onFolderClick(view, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFolderHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFolderHolder((FolderViewHolder) viewHolder, i);
    }
}
