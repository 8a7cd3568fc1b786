/*
 * Shows one image per emoji id in a RecyclerView, loading each from the emoji/ folder by the id's
 * decimal string. A tapped row's position goes to an optional listener, and the adapter keeps no
 * selection state.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.ImageUtils;

public class EmojiAdapter extends RecyclerView.Adapter {

    private int[] emojis = null;
    private LayoutInflater inflater = null;
    private Context context = null;

    private OnEmojiSelectedListener listener;

    public EmojiAdapter(Context context, int[] emojis){

        this.context = context;
        this.emojis = emojis;

        inflater = LayoutInflater.from(context);

    }

    /**
     * Inflated with a null parent, so the item XML's root layout params are not applied.
     */
    public EmojiViewHolder newViewHolder (ViewGroup parent, int viewType){
        View contentView = inflater.inflate(R.layout.item_emoji, null);
        EmojiViewHolder mViewHolder = new EmojiViewHolder(contentView);
        mViewHolder.emojiView = (ImageView) contentView.findViewById(R.id.iv_emoji);
        return mViewHolder;
    }

    public void bindItem (final EmojiViewHolder holder, final int position){

        // The id is turned into the file name: id 12 is requested as "12" under "emoji/".
        ImageUtils.loadImage(context, "emoji/", emojis[position] + "", holder.emojiView, "");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps before a listener is set are ignored.
                if(listener != null) {
                    listener.onEmojiSelected(position);
                }

            }
        });

    }

    public void setOnEmojiSelectedListener(OnEmojiSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the context and inflater; creating or binding rows afterwards would dereference null.
     */
    public void release() {
        inflater = null;
        context = null;
    }

    @Override
    public int getItemCount() {
        return emojis == null ? 0 : emojis.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EmojiViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public static class EmojiViewHolder extends RecyclerView.ViewHolder {
        ImageView emojiView;

        EmojiViewHolder(View view) {
            super(view);
        }
    }

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(int position);
    }

}
