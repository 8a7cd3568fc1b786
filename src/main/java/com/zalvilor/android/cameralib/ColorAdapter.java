/*
 * Binds one color per RecyclerView row, draws each color as a bordered circle and marks the
 * selected position with a check icon. A row click reports its position to the listener and
 * rebinds every row. The adapter never changes selectedColor on a click, so the check moves only
 * after setSelectedColor is called. After release, no rows can be created or bound.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.ImageUtils;

public class ColorAdapter extends RecyclerView.Adapter {

    private int[] colors = null;
    private LayoutInflater inflater = null;
    private Context context = null;

    private OnColorSelectedListener listener;

    /**
     * -1 means no row shows the check.
     */
    private int selectedColor = -1;

    private static int iconSize = 0;

    public ColorAdapter(Context context, int[] colors){

        this.context = context;
        this.colors = colors;

        iconSize = ImageUtils.dpToPx(context, 24);

        inflater = LayoutInflater.from(context);

    }

    /**
     * Inflated with a null parent, so the root layout params declared in the item XML are not
     * applied.
     */
    public ColorViewHolder newViewHolder (ViewGroup parent, int viewType){
        View contentView = inflater.inflate(R.layout.item_color, null);
        ColorViewHolder mViewHolder = new ColorViewHolder(contentView);
        mViewHolder.colorView = (ImageView) contentView.findViewById(R.id.iv_color);
        mViewHolder.container = (FrameLayout) contentView.findViewById(R.id.fl_color);
        mViewHolder.checkView = (ImageView) contentView.findViewById(R.id.iv_choosed);
        mViewHolder.background = contentView.findViewById(R.id.ll_bg);
        return mViewHolder;
    }

    public void setSelectedColor(int position) {
        selectedColor = position;
    }

    public void bindItem (final ColorViewHolder holder, final int position){

        final int color = colors[position];

        // Rows are recycled, so visibility, size, image and check state are all reset on every
        // bind.
        holder.background.setVisibility(View.GONE);

        int size1 = ImageUtils.dpToPx(context, 30f);
        int size2 = ImageUtils.dpToPx(context, 32f);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.colorView.getLayoutParams();

        // White (0xffffffff, which is -1 as an int) gets a 30 dp circle and an INVISIBLE
        // background that still takes layout space; every other color gets 32 dp with the
        // background GONE.
        if(colors[position] == 0xffffffff) {
            holder.background.setVisibility(View.INVISIBLE);
            layoutParams.width = size1;
            layoutParams.height = size1;
        } else {
            layoutParams.width = size2;
            layoutParams.height = size2;
        }

        holder.colorView.setLayoutParams(layoutParams);

        holder.colorView.setImageBitmap(null);

        if(selectedColor == position) {
            holder.checkView.setVisibility(View.VISIBLE);

            // -1 is the same white as above, so white shows the black check and every other color
            // shows the white one.
            if(colors[position] == -1) {
                holder.checkView.setImageResource(R.drawable.choose_black);
            } else {
                holder.checkView.setImageResource(R.drawable.choose_white);
            }
        } else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }

        // Fills a circle whose radius is half the bounds width, then strokes a second circle in
        // the border color, inset by the fill paint's 0.6 dp stroke width.
        ColorDrawable mTransForeDrawable = new ColorDrawable() {

            Paint fillPaint = new Paint();
            Paint strokePaint = new Paint();
            int borderColor = 0;

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                fillPaint.setAntiAlias(true);
                fillPaint.setStrokeWidth(ImageUtils.dpToPx(context, 0.6f));
                fillPaint.setColor(color);
                borderColor = context.getResources().getColor(R.color.color_doodle_color_border);
            }

            @Override
            public void draw(Canvas canvas) {
                fillPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), getBounds().width() / 2, fillPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setAntiAlias(true);
                strokePaint.setColor(context.getResources().getColor(R.color.color_doodle_color_border));
                canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), getBounds().width() / 2 - fillPaint.getStrokeWidth(), strokePaint);
            }
        };

        holder.colorView.setBackgroundDrawable(mTransForeDrawable);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position was captured at bind time; notifyDataSetChanged rebinds all rows, so
                // their listeners and check marks reflect the current selectedColor.
                listener.onColorSelected(position);

                notifyDataSetChanged();
            }
        });

    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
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
        return colors == null ? 0 : colors.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView colorView;
        FrameLayout container;
        ImageView checkView;
        View background;

        ColorViewHolder(View view) {
            super(view);
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int position);
    }

}
