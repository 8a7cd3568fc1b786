/*
 * Shows the same horizontal filter strip, but a tapped item goes to a FilterPipeline through
 * setCurrentFilter instead of being built into a chain here. init stores the pipeline, builds the
 * adapter with the pipeline's isDirty value and wires the select callback. The selection lookups,
 * refresh and clear methods all delegate to that adapter, so init has to run first.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zalvilor.android.cameralib.utils.FilterModelUtils;
import com.zalvilor.android.cameralib.utils.ImageUtils;

public class FilterRecyclerView extends RecyclerView
{

    private Context context;
    private FilterPipeline filterSource;
    private LinearLayoutManager layoutManager;
    private FilterAdapter adapter;
    private int scrollOffset;
    private boolean textShow = false;

    public FilterRecyclerView(final Context context)
    {
        super(context);
    }

    public FilterRecyclerView(final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FilterRecyclerView(final Context context, @Nullable final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Initialize the recycler view
     */
    public void init(final Context context, final FilterPipeline filterSource, final FilterAdapter.FilterActionListener actionListener)
    {
        init(context, filterSource, actionListener, true);
    }

    /**
     * The pipeline's isDirty value is read once here and handed to the adapter when it is
     * constructed.
     */
    public void init(final Context context, final FilterPipeline filterSource, final FilterAdapter.FilterActionListener actionListener, final boolean tagModes)
    {
        this.context = context;
        this.filterSource = filterSource;
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        final Point point = ImageUtils.getDisplaySize(context);
        // Half the display width plus 32.5 dp converted to pixels, used as the offset in
        // scrollToPosition.
        scrollOffset = point.x / 2 + ImageUtils.dpToPx(context, 32.5F);
        adapter = new FilterAdapter(context, FilterManager.getFavorites(context), FilterModelUtils.loadFilterItems(context, 0), this.filterSource.isDirty(), true, true);
        setAdapter(adapter);
        adapter.setSelectListener(filterCallback);
        adapter.setActionListener(actionListener);
        this.filterListener = actionListener;
    }

    public void refresh()
    {
        adapter.setFavorites(FilterManager.getFavorites(context));
    }

    public int addModeItem(final int position, final boolean save)
    {
        return 0;
    }

    /**
     * selectFilter, selectAt, select and getSelectionAt all return adapter.getSelectionAt(index),
     * and none of them calls the pipeline itself.
     */
    public FilterSelection selectFilter(final int index)
    {
        return adapter.getSelectionAt(index);
    }

    public FilterSelection selectAt(final int index)
    {
        return adapter.getSelectionAt(index);
    }

    public FilterSelection select(final int index)
    {
        return adapter.getSelectionAt(index);
    }

    public FilterSelection getSelectionAt(final int index)
    {
        return adapter.getSelectionAt(index);
    }

    /** Reloads the favourites into the strip. */
    public void loadFilters()
    {
        refresh();
    }

    public void refreshItems()
    {
        notifyChanged();
    }

    /** Drops the selection; the pipeline keeps its filter. */
    public void resetFilters()
    {
        clearSelection();
    }

    public void recycle()
    {
        release();
    }

    public int getItemCount()
    {
        return adapter.getItemCount();
    }

    /**
     * Only the adapter's selection is cleared; this method does not call the pipeline.
     */
    public void setNoFilter(final Context context)
    {
        adapter.clearSelection();
    }

    public void notifyChanged()
    {
        adapter.notifyDataSetChanged();
    }

    public void clearSelection()
    {
        adapter.clearSelection();
    }

    @Override
    public void scrollToPosition(final int index)
    {
        // NO_POSITION is skipped. Otherwise the strip scrolls so the item after index sits
        // scrollOffset pixels from its start.
        if (index != RecyclerView.NO_POSITION)
        {
            layoutManager.scrollToPositionWithOffset(index + 1, scrollOffset);
        }
    }

    public void setTextShow(final boolean flag)
    {
        textShow = flag;
    }

    /**
     * Forwards every tapped item to the pipeline, and also to onFilterUnfavorited after
     * setTextShow(true) was called.
     */
    private final FilterAdapter.FilterSelectListener filterCallback = new FilterAdapter.FilterSelectListener()
    {
        @Override
        public void onFilterApplied(final FilterItem item, final Context context)
        {
            filterSource.setCurrentFilter(item);
            if (textShow)
            {
                filterListener.onFilterUnfavorited(item);
            }
        }
    };

    /**
     * Does nothing if init never ran, since adapter is then still null.
     */
    public void release()
    {
        if (adapter != null)
        {
            adapter.unregister();
        }
    }


    /**
     * Set by init and read by the select callback.
     */
    FilterAdapter.FilterActionListener filterListener;
}
