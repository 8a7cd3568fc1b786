/*
 * Feeds a RecyclerView one strip of filter thumbnails: the favorites list, when present, fills the
 * first rows and the full filters list follows, so adapter position p maps to favorites.get(p) or
 * filters.get(p - favorites.size()). A single selectedPosition index drives the highlighted row,
 * and setSelected, clearSelection, selectFilter, addModeItem and getSelectionAt change it and
 * rebind the affected rows. Taps are reported through FilterSelectListener and
 * FilterActionListener. A long press adds or removes a favorite, shifts selectedPosition so the
 * highlight stays on the same item, and saves favorites under the filter_favorites preference. The
 * constructor registers a ShareEvent listener with NotificationCenter, and unregister removes it.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.utils.FilterModelUtils;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.NotificationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * May be null, in which case every position indexes filters directly; otherwise it is the
     * caller's own list object, which setFavorites and long presses modify in place.
     */
    private List<FilterItem> favorites;
    private List<FilterItem> filters;
    /**
     * Adapter position of the highlighted row, counted across favorites and filters together; -1
     * means nothing is selected.
     */
    private int selectedPosition = -1;
    /**
     * Thumbnail edge in pixels, converted from 55dp and applied as both width and height in
     * bindHolder.
     */
    private int thumbSize;
    private FilterSelectListener selectListener;
    private FilterActionListener actionListener;
    /**
     * Set false while a click handler runs and back to true at its end; a click that arrives while
     * it is false is ignored.
     */
    private boolean clickable = true;
    private boolean favoritesEnabled = false;
    private int horizontalPadding = 0;
    private int verticalPadding = 0;
    /**
     * Only takes effect while ImageUtils.previewRatio is "16/9"; in every other case names are
     * drawn black.
     */
    private boolean whiteText;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bindHolder((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Padding of 5dp left and right and 20dp top and bottom is applied to each row's content
     * layout in bindHolder.
     */
    public FilterAdapter(Context context, List<FilterItem> favorites, List<FilterItem> filters, boolean favoritesEnabled, boolean clickable, boolean whiteText) {
        this.favorites = favorites;
        this.filters = filters;
        this.favoritesEnabled = favoritesEnabled;
        this.context = context;
        thumbSize = ImageUtils.dpToPx(context, 55.0F);
        horizontalPadding = ImageUtils.dpToPx(context, 5.0F);
        verticalPadding = ImageUtils.dpToPx(context, 20.0F);
        this.whiteText = whiteText;
        // eventListener is a field initializer, so it is already assigned when this runs even
        // though it is declared further down; in this class only unregister removes it again.
        NotificationCenter.getInstance().register(ShareEvent.class, eventListener);
    }

    /**
     * Delegates with clickable set to true.
     */
    public FilterAdapter(Context context, List<FilterItem> favorites, List<FilterItem> filters, boolean favoritesEnabled, boolean whiteText) {
        this(context, favorites, filters, favoritesEnabled, true, whiteText);
    }

    public void unregister() {
        if (eventListener != null) {
            NotificationCenter.getInstance().unregister(ShareEvent.class, eventListener);
        }
    }

    // Hides the share mark of every item matching the shared filter
    private NotificationListener<ShareEvent> eventListener = new NotificationListener<ShareEvent>() {
        @Override
        public void onEvent(ShareEvent event) {
            onShareEvent(event);
        }

        // An item matches when the event key equals its modelName or, for items with a filterType,
        // that constant's name; a shareCount of -1 makes bindHolder hide shareView.
        // notifyDataSetChanged runs once per match, so several matches trigger several full
        // rebinds.
        public void onShareEvent(ShareEvent event) {
            if (filters != null) {
                final Iterator<FilterItem> filterItemIterator = filters.iterator();
                while (filterItemIterator.hasNext()) {
                    FilterItem item = filterItemIterator.next();
                    if (event.filterKey.equals(item.modelName) ||
                            event.filterKey.equals(item.filterType == null ? null : item.filterType.name())) {
                        item.shareCount = -1;
                        notifyDataSetChanged();
                    }
                }
            }

            // Favorites are scanned as well because their rows are bound from the favorites
            // entries, which need not be the same objects as those in filters.
            if (favorites != null) {
                final Iterator<FilterItem> favoriteIt = favorites.iterator();
                while (favoriteIt.hasNext()) {
                    FilterItem item = favoriteIt.next();
                    if (event.filterKey.equals(item.modelName) ||
                            event.filterKey.equals(item.filterType == null ? null : item.filterType.name())) {
                        item.shareCount = -1;
                        notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * When both the current and the new list exist, the current list object is kept and refilled,
     * so anyone holding that reference sees the new contents; otherwise the reference itself is
     * replaced, which covers switching to or from null.
     */
    public void setFavorites(List<FilterItem> favorites) {
        if (this.favorites != null && favorites != null) {
            this.favorites.clear();
            this.favorites.addAll(favorites);
        } else {
            this.favorites = favorites;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views so bindHolder can reach them without repeated findViewById
     * lookups; createHolder fills every field.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout contentLayout;
        public ImageView thumbImage;
        public TextView nameText;
        public FrameLayout selectedLayout;
        public FrameLayout itemLayout;
        public View selectedBg;
        public ImageView favoriteLine;
        public ImageView favoriteMark;
        public ImageView newFilterMark;
        public ImageView shareView;

        public FilterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * viewType is not consulted: every row uses the same layout, inflated with attachToRoot false
     * so the RecyclerView attaches it.
     */
    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.filterrecyclerview_item, parent, false);
        FilterViewHolder holder = new FilterViewHolder(item);
        holder.itemLayout = (FrameLayout) item.findViewById(R.id.fl_filter_item);
        holder.contentLayout = (FrameLayout) item.findViewById(R.id.fl_filter_item_content);
        holder.thumbImage = (ImageView) item.findViewById(R.id.filter_thumb_image);
        holder.nameText = (TextView) item.findViewById(R.id.filter_thumb_name);
        holder.selectedLayout = (FrameLayout) item.findViewById(R.id.filter_thumb_selected);
        holder.selectedBg = item.findViewById(R.id.filter_thumb_selected_bg);
        holder.favoriteLine = (ImageView) item.findViewById(R.id.favorite_line);
        holder.favoriteMark = (ImageView) item.findViewById(R.id.favorite_mark);
        holder.newFilterMark = (ImageView) item.findViewById(R.id.new_filter);
        holder.shareView = (ImageView) item.findViewById(R.id.filter_share);
        return holder;
    }

    /**
     * Each optional mark is reset on every bind because recycled rows keep the visibility left by
     * their previous item. The click and long-click listeners capture this position, so they act
     * on the index the row had when it was last bound.
     */
    public void bindHolder(final FilterViewHolder holder, final int position) {
        FilterItem tempItem = null;
        // Favorites come first, followed by all filters
        if (favorites != null) {
            // Example: with 3 favorites, position 5 reads filters.get(2).
            if (position < favorites.size())
                tempItem = favorites.get(position);
            else
                tempItem = filters.get(position - favorites.size());
        } else {
            tempItem = filters.get(position);
        }
        holder.contentLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.newFilterMark.setVisibility(View.GONE);
        if (tempItem != null) {
            // A filters row also shows the favorite mark when an equal item is in favorites, as
            // tested by contains.
            if (favorites != null && favorites.contains(tempItem)) {
                holder.favoriteMark.setVisibility(View.VISIBLE);
            } else {
                holder.favoriteMark.setVisibility(View.GONE);
            }
            holder.favoriteLine.setVisibility(View.GONE);
            holder.thumbImage.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams thumbParams = (FrameLayout.LayoutParams) holder.thumbImage.getLayoutParams();
            FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) holder.nameText.getLayoutParams();
            textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // A positive shareCount only enables the lookup; the icon shows when
            // PrefsUtils.getInt, keyed by modelName or else by the filterType name and given
            // shareCount as its third argument, returns a positive value.
            if (tempItem.shareCount > 0) {
                int showShareLogo = PrefsUtils.getInt(context, tempItem.modelName != null ? tempItem.modelName : tempItem.filterType.name(), tempItem.shareCount);
                holder.shareView.setVisibility(showShareLogo > 0 ? View.VISIBLE : View.GONE);
            } else {
                holder.shareView.setVisibility(View.GONE);
            }
            // The "new" mark stays on the original filter until it has been clicked once
            if ("filter_style_no.model".equals(tempItem.modelName)) {
                if ("N".equals(PrefsUtils.getString(context, "hasClickMirror", "N"))) {
                    holder.newFilterMark.setVisibility(View.VISIBLE);
                }
            }
            thumbParams.height = thumbSize;
            thumbParams.width = thumbSize;
            holder.thumbImage.setLayoutParams(thumbParams);
            holder.thumbImage.setImageResource(tempItem.thumbRes);
            GradientDrawable textGd = (GradientDrawable) holder.nameText.getBackground();
            holder.nameText.setText(tempItem.nameRes);
            // Example: whiteText true with any preview ratio other than "16/9" still gives black
            // text.
            if (whiteText) {
                if (ImageUtils.previewRatio.equals("16/9")) {
                    holder.nameText.setTextColor(Color.WHITE);
                } else {
                    holder.nameText.setTextColor(Color.BLACK);
                }
            } else {
                holder.nameText.setTextColor(Color.BLACK);
            }
            // The highlight is tinted with the colour FilterFactory.getColorRes picks for this
            // item, and the background view is drawn at alpha 0.7.
            if (position == selectedPosition) {
                holder.selectedLayout.setVisibility(View.VISIBLE);
                GradientDrawable selectedGd = (GradientDrawable) holder.selectedBg.getBackground();
                selectedGd.setColor(context.getResources().getColor(FilterFactory.getColorRes(tempItem)));
                holder.selectedBg.setAlpha(0.7f);
            } else {
                holder.selectedLayout.setVisibility(View.GONE);
            }
            // Copied to a final local so the anonymous listeners below can capture it.
            final FilterItem item = tempItem;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is restored at the end of the handler, so it only blocks a click
                    // that starts while this one is still being handled.
                    if (clickable) {
                        clickable = false;
                        // The first click on the original filter stores hasClickMirror as "Y", and
                        // later binds stop showing the new mark.
                        if ("filter_style_no.model".equals(item.modelName)) {
                            if ("N".equals(PrefsUtils.getString(context, "hasClickMirror", "N"))) {
                                PrefsUtils.putString(context, "hasClickMirror", "Y");
                                holder.newFilterMark.setVisibility(View.GONE);
                            }
                        }
                        // setSelected calls selectListener only when the row is not already
                        // selected, while onFilterSelected below fires on every accepted click.
                        setSelected(position, item);
                        if (actionListener != null) {
                            actionListener.onFilterSelected(item, position);
                        }
                        clickable = true;
                    }
                }
            });

            // Long click toggles the item in the favorites list
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Three cases: the row is itself a favorite and is removed; the row is a
                    // filter already in favorites and its favorite copy is removed; or the row is
                    // a filter not yet favorited and is inserted at index 0. Each insert or
                    // removal ahead of selectedPosition shifts it by one so the highlight stays on
                    // the same item.
                    if (favorites != null) {
                        if (position < favorites.size()) {
                            // Removing the only favorite clears a selection at 0 and moves any
                            // later one up. Example: favorites [A] and selectedPosition 3 becomes
                            // 2.
                            if (favorites.size() == 1) {
                                notifyItemRangeRemoved(0, 1);
                                favorites.remove(0);
                                notifyItemRangeChanged(0, getItemCount());
                                if (selectedPosition <= 0) {
                                    selectedPosition = -1;
                                } else {
                                    selectedPosition--;
                                }
                            } else {
                                // The row that was selected loses its selection and later rows
                                // move up by one. Example: removing position 1 with
                                // selectedPosition 4 leaves 3, and every row from 1 onward is
                                // rebound.
                                notifyItemRemoved(position);
                                favorites.remove(position);
                                if (selectedPosition == position) {
                                    selectedPosition = -1;
                                } else if (selectedPosition > position) {
                                    selectedPosition--;
                                }
                                notifyItemRangeChanged(position, getItemCount() - position);
                            }
                            if (actionListener != null) {
                                actionListener.onFilterCleared();
                            }
                        } else {
                            // The favorite copy is found by equals, so index is both its place in
                            // favorites and its adapter position.
                            if (favorites.contains(filters.get(position - favorites.size()))) {
                                int index = favorites.indexOf(filters.get(position - favorites.size()));
                                if (favorites.size() == 1) {
                                    notifyItemRangeRemoved(0, 1);

                                    favorites.remove(0);
                                    if (selectedPosition <= 0) {
                                        selectedPosition = -1;
                                    } else {
                                        selectedPosition--;
                                    }
                                    notifyItemRangeChanged(0, getItemCount());
                                } else {
                                    notifyItemRemoved(index);
                                    favorites.remove(index);
                                    if (selectedPosition == index) {
                                        selectedPosition = -1;
                                    } else if (selectedPosition > index) {
                                        selectedPosition--;
                                    }
                                    notifyItemRangeChanged(index, getItemCount() - index);
                                }
                                if (actionListener != null) {
                                    actionListener.onFilterCleared();
                                }
                            } else {
                                // With an empty favorites list the position equals the filters
                                // index, so filters.get(position) picks the same item as position
                                // - favorites.size() would.
                                if (favorites.size() == 0) {
                                    if (actionListener != null) {
                                        actionListener.onFilterFavorited(item);
                                    }
                                    notifyItemRangeInserted(0, 1);
                                    favorites.add(0, filters.get(position));
                                    if (selectedPosition != -1) {
                                        selectedPosition++;
                                    }
                                    notifyItemRangeChanged(0, getItemCount());
                                } else {
                                    if (actionListener != null) {
                                        actionListener.onFilterFavorited(item);
                                    }
                                    // Inserting at 0 pushes every row down one; the full-range
                                    // rebind refreshes the positions the existing listeners
                                    // captured.
                                    notifyItemInserted(0);
                                    favorites.add(0, filters.get(position - favorites.size()));
                                    // After the insert, any selection is moved down by one.
                                    if (selectedPosition != -1) {
                                        selectedPosition++;
                                    }
                                    notifyItemRangeChanged(0, getItemCount());
                                }
                                Toast.makeText(context, context.getResources().getText(R.string.toast_collection), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    } else {
                        // With no favorites list yet, position is the filters index; the new list
                        // holds the FilterModelUtils lookup by modelName or, when that is null, by
                        // the filterType name, rather than the filters entry itself.
                        if (actionListener != null) {
                            actionListener.onFilterFavorited(item);
                        }
                        notifyItemRangeInserted(0, 1);
                        favorites = new ArrayList<>();
                        FilterItem filterItem = filters.get(position).modelName != null ?
                                FilterModelUtils.findFilterItem(filters.get(position).modelName) :
                                FilterModelUtils.findFilterItem(filters.get(position).filterType.name());
                        favorites.add(filterItem);
                        Toast.makeText(context, context.getResources().getText(R.string.toast_collection), Toast.LENGTH_SHORT)
                                .show();
                        if (selectedPosition != -1) {
                            selectedPosition++;
                        }
                        notifyItemRangeChanged(0, getItemCount());
                    }

                    // Saved after every long press, including when the list ends up empty.
                    PrefsUtils.putFilterItems(context, "filter_favorites", favorites);
                    return true;
                }
            });

        }
    }

    /**
     * The position is the brooklyn item's index in filters, found by equals, plus the favorites
     * count, so it points at the filters row rather than at a favorite copy.
     */
    public int addModeItem(int newMode, boolean isBack) {
        FilterItem item = null;
        if (!isBack) {
            item = new FilterItem(R.string.mode_brooklyn,
                    R.drawable.mode_brooklyn, "filter_style_brooklyn.model");
        }
        int position = filters.indexOf(item);
        position += favorites != null ? favorites.size() : 0;
        setSelected(position, item);
        return position;

    }

    /**
     * filterIndex indexes filters; adding the favorites count turns it into an adapter position.
     * Example: 2 favorites and filterIndex 4 select position 6.
     */
    public int selectFilter(int filterIndex) {
        FilterItem item = filters.get(filterIndex);
        int position = filterIndex;
        position += favorites != null ? favorites.size() : 0;
        setSelected(position, item);
        return position;
    }

    /**
     * Does nothing when pos is already selected, so listeners are not told twice about the same
     * row; otherwise the old row, if any, and the new one are rebound so their highlight updates.
     */
    private void setSelected(int pos, FilterItem item) {
        if (selectedPosition != pos) {
            int oldPosition = selectedPosition;
            selectedPosition = pos;
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(pos);
            if (selectListener != null) {
                selectListener.onFilterApplied(item, context);
            }
        }
    }

    /**
     * Unlike setSelected, this does not call selectListener.
     */
    public void clearSelection() {
        if (selectedPosition != -1) {
            int lastPosition = selectedPosition;
            selectedPosition = -1;
            notifyItemChanged(lastPosition);
        }
    }

    /**
     * offset is relative to the current selection, for example -1 for the previous row and 1 for
     * the next; an in-range target becomes the new selection. Example: selectedPosition 0 with
     * offset -1 returns position -1 and changes nothing, while no selection (-1) with offset 1
     * selects row 0.
     */
    public FilterSelection getSelectionAt(int offset) {
        FilterSelection selection = new FilterSelection();
        int pos = selectedPosition + offset;
        if (pos < 0 || pos > (getItemCount() - 1)) {
            selection.position = -1;
        } else {
            FilterItem item = null;
            if (favorites != null) {
                if (pos < favorites.size())
                    item = favorites.get(pos);
                else
                    item = filters.get(pos - favorites.size());
            } else {
                item = filters.get(pos);
            }
            selection.position = pos;
            selection.filter = item;
            selection.item = item;

            setSelected(pos, item);
        }
        return selection;
    }

    @Override
    public int getItemCount() {
        // Favorites add rows on top of filters, so an item in both lists appears twice.
        return favorites == null ? filters.size() : favorites.size() + filters.size();
    }

    public void setSelectListener(FilterSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setActionListener(FilterActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Called from setSelected only when the selection moves to a different row.
     */
    public interface FilterSelectListener {
        void onFilterApplied(FilterItem filter, Context context);
    }

    /**
     * Here onFilterSelected fires on each accepted click, onFilterCleared after a long press
     * removes a favorite, and onFilterFavorited just before one is added.
     */
    public interface FilterActionListener {
        void onFilterSelected(FilterItem item, int position);

        void onFilterCleared();

        void onFilterFavorited(FilterItem item);

        void onFilterUnfavorited(FilterItem item);
    }

}
