/*
 * Lists collage layouts, showing the selected icon for the current position and the normal icon
 * for every other item. Clicking a different item moves the selection, rebinds only the old and
 * new rows and notifies the listener; clicking the selected item does nothing. selectedPosition
 * starts at 0, so the first layout begins selected.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GridTypeAdapter extends RecyclerView.Adapter {

    private CollageSetting[] items = null;
    private LayoutInflater inflater = null;

    private OnTypeSelectedListener listener;

    /**
     * Index into items; 0 until a click or clearSelection changes it.
     */
    private int selectedPosition = 0;

    public GridTypeAdapter(Context context, CollageSetting[] items){

        this.items = items;

        inflater = LayoutInflater.from(context);

    }

    public GridTypeViewHolder newViewHolder (ViewGroup parent, int viewType){
        // Inflated with a null parent, so the item XML's root layout params are not applied.
        View contentView = inflater.inflate(R.layout.grid_type_item, null);
        GridTypeViewHolder mViewHolder = new GridTypeViewHolder(contentView);
        mViewHolder.icon = (ImageView) contentView.findViewById(R.id.iv_lattice);
        return mViewHolder;
    }

    public void bindItem (final GridTypeViewHolder holder, final int position){

        if(selectedPosition == position) {
            holder.icon.setImageResource(items[position].selectedIconResId);
        } else {
            holder.icon.setImageResource(items[position].iconResId);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the old and the new row are rebound so their icons swap, and the listener
                // fires only on a real change. Example: selecting 3 while 0 is selected refreshes
                // rows 0 and 3 and reports 3.
                if(selectedPosition != position) {

                    int lastSelectedPosition = selectedPosition;

                    selectedPosition = position;

                    notifyItemChanged(lastSelectedPosition);

                    notifyItemChanged(selectedPosition);

                    if(listener != null) {
                        listener.onTypeSelected(position);
                    }

                }

            }
        });

    }

    /**
     * Leaves the first item selected and rebinds every row, without notifying the listener.
     */
    public void clearSelection() {

        if(selectedPosition < 6) {
            selectedPosition = 0;
        } else {
            selectedPosition = 6;
        }
        selectedPosition = 0;

        notifyDataSetChanged();
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GridTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public static class GridTypeViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        GridTypeViewHolder(View view) {
            super(view);
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int position);
    }

}
