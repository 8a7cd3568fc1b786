package com.zalvilor.android.gallery;

public final class R {
    public static final class anim {
        public static final int photo_folder_list_in = 2131034132;
    }

    public static final class attr {
        public static final int layoutManager = 2130772329;
        public static final int reverseLayout = 2130772331;
        public static final int spanCount = 2130772330;
        public static final int stackFromEnd = 2130772332;
    }

    public static final class color {
        public static final int color_DBDBDB=2131558481;
        public static final int color_ff212121 = 2131558487;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296527;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296528;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296529;
    }

    public static final class drawable {
        public static final int icon_alice=2130837837;
        public static final int icon_item_collected=2130837998;
        public static final int photo_selected=2130838399;
        public static final int video_icon=2130838578;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131689478;
        public static final int iv_collected=2131689935;
        public static final int iv_photo = 2131689931;
        public static final int iv_select=2131689934;
        public static final int iv_selectBg = 2131689933;
        public static final int recycler_folder = 2131690379;
        public static final int root_view=2131690378;
        public static final int tv_folderName = 2131689930;
        public static final int video_icon = 2131689932;
    }

    public static final class layout {
        public static final int adapter_folder = 2130968633;
        public static final int adapter_photo = 2130968634;
        public static final int recycler_photo_folder = 2130968791;
    }

    public static final class string {
        public static final int app_name = 2131231465;
    }

    public static final class styleable {
        public static final int[] RecyclerView = { android.R.attr.orientation, android.R.attr.descendantFocusability, R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
