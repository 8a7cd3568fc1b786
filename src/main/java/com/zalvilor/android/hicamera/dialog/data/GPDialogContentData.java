/*
 * JSON shape of the rating-popup config. gpPopupWindow holds the basic limit and three stage
 * events, each a set of string fields read through getters.
 */
package com.zalvilor.android.hicamera.dialog.data;

import android.support.annotation.Keep;

/**
 * Rating-popup config: how many times it may show, and for each of its three stages the click
 * counts that trigger it and where it shows. All values are text.
 */
@Keep
public class GPDialogContentData {
    /**
     * Null when the response lacks this key; every nested object may also be null.
     */
    public GpPopupWindow gpPopupWindow;

    @Keep
    public static class GpPopupWindow {
        public Basic basic;
        public Event eventOne;
        public Event eventTwo;
        public Event eventThree;
    }

    @Keep
    public static class Basic {
        /**
         * Kept as text; turning it into a number is up to the reader.
         */
        private String showCounts;

        public String getShowCounts() {
            return showCounts;
        }
    }

    @Keep
    public static class Event {
        /**
         * The field names are the JSON keys, spelling included, so renaming any of them stops that
         * value from being filled.
         */
        private String click_takephoto;
        private String click_beaty;
        private String click_stick;
        private String click_filter;
        private String click_gallay;
        private String click_edit;
        private String show_where;
        private String show_where_add;

        public String getClick_takephoto() {
            return click_takephoto;
        }

        public String getClick_beaty() {
            return click_beaty;
        }

        public String getClick_stick() {
            return click_stick;
        }

        public String getClick_filter() {
            return click_filter;
        }

        public String getClick_gallay() {
            return click_gallay;
        }

        public String getClick_edit() {
            return click_edit;
        }

        public String getShow_where() {
            return show_where;
        }

        public String getShow_where_add() {
            return show_where_add;
        }
    }
}
