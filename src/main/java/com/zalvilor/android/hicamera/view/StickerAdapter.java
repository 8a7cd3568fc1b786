/*
 * Adapts a list of stickers to row views, reusing inflated rows through a ViewHolder stored in
 * each view's tag. When a sticker type is set, position 0 is a function tile instead of a sticker.
 * In edit mode every other row shows a delete badge that removes its sticker from both the list
 * and StickerDao and then refreshes the adapter. The setters only store state, so callers must
 * call notifyDataSetChanged to redraw.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.StickerBean;
import com.zalvilor.android.hicamera.db.camera.StickerDao;
import com.zalvilor.android.hicamera.util.StickerImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends BaseAdapter {
	/**
	 * Held by reference: edit-mode deletions change the list the caller passed to setStickers.
	 */
	private List<StickerBean> stickers = new ArrayList<>();
	
	private Context context;
	private LayoutInflater inflater;
	private boolean editMode;
	private boolean selectable;
	private String stickerType;
	
	public StickerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return stickers.size();
	}

	@Override
	public Object getItem(int position) {
		return stickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after each deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when there is no view to recycle; recycled views get their holder
		// back from the tag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_sticker_lyt, parent, false);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final StickerBean sticker = (StickerBean) getItem(position);
		if (editMode) {
			holder.deleteView.setVisibility(View.VISIBLE);
			// A new listener is bound on every call, so a recycled row deletes the sticker at its
			// current position.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stickers.remove(sticker);
					StickerDao.delete(context, sticker);
					// When a function tile is shown, a single remaining entry (the tile) is dropped
					// as well, leaving the list empty.
					if (!TextUtils.isEmpty(stickerType) && stickers.size() == 1) {
						stickers.clear();
					}
					StickerAdapter.this.notifyDataSetChanged();
				}
			});
		}else {
			holder.deleteView.setVisibility(View.GONE);
		}

		//第一项为功能图标：最近使用时为删除开关，否则为下载入口
		if(!TextUtils.isEmpty(stickerType) && stickerType.equals("recent") && position == 0){
			if(editMode){
				holder.iconView.setImageResource(R.drawable.camera_cancel_delete);
			}else{
				holder.iconView.setImageResource(R.drawable.camera_icon_delete);
			}
			// The tile hides its badge even in edit mode, so the tile itself cannot be deleted.
			holder.deleteView.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(stickerType) && !stickerType.equals("recent") && position == 0){
			holder.iconView.setImageResource(R.drawable.materia_download_sel);
		}else {
			// Regular items load their thumbnail from the sticker's parent folder and file name.
			StickerImageLoader.loadImage(context, sticker.parentFile, sticker.fileName,
					holder.iconView, "");
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView iconView, deleteView;
	}

	public void setStickers(List<StickerBean> stickers) {
		// Does not copy the list or notify the adapter.
		this.stickers = stickers;
	}

	/**
	 * 设置贴纸类型
     */
	public void setStickerType(String stickerType) {
		this.stickerType = stickerType;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return editMode;
	}
	
	public void toggleEditMode() {
		// Flips the mode without redrawing; badges appear or disappear after the next
		// notifyDataSetChanged.
		this.editMode = !this.editMode;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	public boolean isSelectable() {
		return selectable;
	}
}
