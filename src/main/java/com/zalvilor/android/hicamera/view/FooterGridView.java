/*
 * Shows full-width footer views after a grid's items. The view keeps its own footer list and
 * copies it into a FooterViewAdapter when one is set, or adds straight into an adapter that is
 * already attached. After each measure it hands that adapter the grid's column count. The adapter
 * then turns every footer into one whole row of cells, where only the row's first cell shows the
 * footer and the rest are empty fillers.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with footer rows under its items. Footers go through FooterViewAdapter, which pads the
 * last item row and gives each footer a row of its own at the grid's full width.
 */
public class FooterGridView extends GridView {

    /**
     * Implemented by the adapter; refresh makes the grid rebuild its cells.
     */
    public interface RefreshCallback {
        void refresh();
    }

    /**
     * Footers added so far, in order. They are copied into any FooterViewAdapter passed to
     * setAdapter, so addFooter may be called before or after it.
     */
    private final ArrayList<View> footers = new ArrayList<>();

    public FooterGridView(Context context) {
        this(context, null);
    }

    public FooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooter(View footer) {
        footers.add(footer);
        // The copy in setAdapter has already happened for an attached wrapper, so the footer must
        // join its list here and trigger a refresh.
        if (getAdapter() instanceof FooterViewAdapter) {
            ((FooterViewAdapter) getAdapter()).footers.add(footer);
            ((FooterViewAdapter) getAdapter()).refresh();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Adapters of any other type get no footers.
        if (adapter instanceof FooterViewAdapter) {
            ((FooterViewAdapter) adapter).footers.addAll(footers);
        }
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After super.onMeasure the grid has settled its column count (for example an auto-fit
        // count), so getNumColumns matches the layout just made.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getAdapter() instanceof FooterViewAdapter) {
            ((FooterViewAdapter) getAdapter()).setColumns(getNumColumns());
        }
    }

    /** Wraps the item adapter; positions below its count are its own. */
    public static class FooterViewAdapter extends BaseAdapter implements RefreshCallback {
        private final ArrayList<View> footers;
        private final ListAdapter adapter;
        /**
         * Cells per row. It stays 1 until the first measure, so until then each footer takes a
         * single cell.
         */
        private int columns = 1;

        public FooterViewAdapter(ArrayList<View> footers, ListAdapter adapter) {
            this.footers = footers;
            this.adapter = adapter;
            // Passes the wrapped adapter's changes on, so the grid, which observes this wrapper,
            // counts its cells again.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        void setColumns(int columns) {
            // Values of zero or less are ignored, which keeps paddedCount from dividing by zero.
            // Notifying only on a real change avoids a new layout after every measure.
            if (columns > 0 && columns != this.columns) {
                this.columns = columns;
                notifyDataSetChanged();
            }
        }

        @Override
        public void refresh() {
            notifyDataSetChanged();
        }

        private int paddedCount() {
            // Rounds the item count up to whole rows: 7 items in 3 columns give (7 + 2) / 3 * 3 =
            // 9, so cells 7 and 8 are fillers.
            return (adapter.getCount() + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            // Each footer adds a whole row, so 7 items, 3 columns and 2 footers give 9 + 6 = 15
            // cells.
            return paddedCount() + footers.size() * columns;
        }

        @Override
        public Object getItem(int position) {
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Padding and footer cells are never enabled, which is why areAllItemsEnabled returns
            // false.
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // ITEM_VIEW_TYPE_IGNORE keeps fillers and footer rows out of the grid's recycler, so
            // they never come back as convertView for an item.
            return position < adapter.getCount() ? adapter.getItemViewType(position) : ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            // Offset into the footer rows. With 7 items and 3 columns, position 9 gives 0 (footer
            // 0), positions 10 and 11 give fillers, and 12 gives footer 1. Positions 7 and 8 give
            // negative offsets and become fillers.
            int footerCell = position - paddedCount();
            if (footerCell < 0 || footerCell % columns != 0) {
                // Filler cell: keeps the row's other columns empty.
                View filler = new View(parent.getContext());
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            View footer = footers.get(footerCell / columns);
            // A footer that is already wrapped returns its existing row, since a view can have
            // only one parent.
            if (footer.getParent() != null) {
                return (View) footer.getParent();
            }
            FrameLayout row = new FrameLayout(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Measures the row at the grid's inner width instead of the column width
                    // offered, so the footer stretches across all columns.
                    int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            };
            row.addView(footer);
            return row;
        }
    }
}
