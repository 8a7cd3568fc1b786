/*
 * Decides when the rating dialog appears and keeps all of its state in preferences. That state is
 * a set of per-feature click counters, the maximum number of shows (in_showcounts),
 * local_showcount (the next round number, starting at 1) and the is_fivestar flag. maybeShowRate
 * checks the flag and the maximum, then compares the counters with the thresholds DialogPrefs
 * stores for the current round. showRateDialog shows GradeDialog, advances local_showcount, logs
 * the view and zeroes every counter, so each round needs a fresh set of clicks.
 * updateGpPopShowWhere copies a round-specific DialogPrefs value into gp_pop_show_where.
 */
package com.zalvilor.android.hicamera.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.PrefsUtils;

import java.util.HashMap;
import java.util.List;

public class RateDialogHelper {

    // 拍照点击次数
    public static final String CLICK_TAKEPHOTO_KEY = "click_takephoto";
    // 贴纸点击次数
    public static final String CLICK_STICK_KEY = "click_stick";
    // 美颜点击次数
    public static final String CLICK_BEATY_KEY = "click_beaty";
    // 滤镜点击次数
    public static final String CLICK_FILTER_KEY = "click_filter";
    // gallery点击次数
    public static final String CLICK_GALLERY_KEY = "click_gallay";
    // 编辑点击次数
    public static final String CLICK_EDIT_KEY = "click_edit";
    // 评分弹窗最多显示次数
    public static final String SHOW_COUNTS_KEY = "in_showcounts";

    /**
     * This is the default for every click counter and the value resetClicks writes.
     */
    private static final int ZERO = 0;

    public static void setShowCounts(String showCounts) {
        // A null or empty string leaves the stored maximum unchanged. A non-numeric string makes
        // Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(showCounts))
            PrefsUtils.putInt(HiApplication.getContext(), SHOW_COUNTS_KEY, Integer.valueOf(showCounts));

    }

    public static int getShowCounts() {
        // The default of 1 means that, until a maximum is stored, only round 1 can pass the
        // localCount <= getShowCounts() check in maybeShowRate.
        return PrefsUtils.getInt2(HiApplication.getContext(), SHOW_COUNTS_KEY, 1);

    }

    public static int getTakePhotoClicks() {
        // Each counter getter reads with a default of ZERO, and each setter stores the value it is
        // given, so any incrementing is done by the caller.
        return PrefsUtils.getInt2(HiApplication.getContext(), CLICK_TAKEPHOTO_KEY, ZERO);
    }

    public static void setTakePhotoClicks(int clicks) {
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_TAKEPHOTO_KEY, clicks);
    }

    public static int getStickClicks() {
        return PrefsUtils.getInt2(HiApplication.getContext(), CLICK_STICK_KEY, ZERO);
    }

    public static void setStickClicks(int clicks) {
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_STICK_KEY, clicks);
    }

    public static int getBeautyClicks() {
        return PrefsUtils.getInt2(HiApplication.getContext(), CLICK_BEATY_KEY, ZERO);
    }

    public static void setBeautyClicks(int clicks) {
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_BEATY_KEY, clicks);
    }

    public static int getFilterClicks() {
        return PrefsUtils.getInt2(HiApplication.getContext(), CLICK_FILTER_KEY, ZERO);
    }

    public static void setFilterClicks(int clicks) {
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_FILTER_KEY, clicks);
    }

    public static int getGalleryClicks() {
        return PrefsUtils.getInt2(HiApplication.getContext(), CLICK_GALLERY_KEY, ZERO);
    }

    public static void setGalleryClicks(int clicks) {
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_GALLERY_KEY, clicks);
    }

    public static int getEditClicks() {
        return PrefsUtils.getInt2(HiApplication.getContext(), CLICK_EDIT_KEY, ZERO);
    }

    public static void setEditClicks(int clicks) {
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_EDIT_KEY, clicks);
    }

    /**
     * Zeroes all six counters. showRateDialog calls this after every show, so the thresholds for
     * the next round count only the clicks made after that show.
     */
    public static void resetClicks() {
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_TAKEPHOTO_KEY, ZERO);
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_STICK_KEY, ZERO);
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_BEATY_KEY, ZERO);
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_FILTER_KEY, ZERO);
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_GALLERY_KEY, ZERO);
        PrefsUtils.putInt(HiApplication.getContext(), CLICK_EDIT_KEY, ZERO);
    }

    /**
     * Example: with local_showcount 2, in_showcounts 3 and no five-star rating, case 2 tests the
     * thresholds stored under "two". Only rounds 1 to 3 have a case, so the dialog appears at most
     * three times even when the stored maximum is higher.
     */
    public static void maybeShowRate(Context context) {

        int localCount = PrefsUtils.getInt2(context, "local_showcount", 1);

        if (!PrefsUtils.getBoolean2(context, "is_fivestar", false) && localCount <= getShowCounts()) {
            switch (localCount) {
                case 1:
                    if (meetsClickThreshold(context, "one")) {
                        showRateDialog(context, localCount);
                    }
                    break;
                case 2:
                    if (meetsClickThreshold(context, "two")) {
                        showRateDialog(context, localCount);
                    }
                    break;
                case 3:
                    if (meetsClickThreshold(context, "three")) {
                        showRateDialog(context, localCount);
                    }
                    break;
            }
        }

    }

    /**
     * The dialog is shown first and the round is advanced afterwards. For example, localCount 1
     * stores local_showcount 2 and logs pv_time "1", so the next maybeShowRate call checks round
     * 2.
     */
    public static void showRateDialog(Context context, int localCount) {
        GradeDialog gradeDialog = new GradeDialog(context);
        gradeDialog.show();
        PrefsUtils.putInt(context, "local_showcount", localCount + 1);

        HashMap<String, String> event = new HashMap<>();
        event.put("pv_time", String.valueOf(localCount));
        Analytics.getInstance().logEvent(context, "st_newrate_pv", event);

        resetClicks();
    }

    /**
     * Example: on round 2, if gp_pop_show_where_add2 is 4, then 4 is stored, otherwise the value
     * of gp_pop_show_where2 is stored (default 0). A local_showcount outside 1 to 3 leaves
     * gp_pop_show_where unchanged.
     */
    public static void updateGpPopShowWhere(Context context) {

        int localShowcount = PrefsUtils.getInt2(context, "local_showcount", 1);


        switch (localShowcount) {
            case 1:
                int where1 = DialogPrefs.getInt(context, "gp_pop_show_where1", ZERO);
                int add2 = DialogPrefs.getInt(context, "gp_pop_show_where_add1", ZERO);
                DialogPrefs.putInt(context, "gp_pop_show_where", add2 == 4 ? 4 : where1);
                break;
            case 2:
                int where2 = DialogPrefs.getInt(context, "gp_pop_show_where2", ZERO);
                int add22 = DialogPrefs.getInt(context, "gp_pop_show_where_add2", ZERO);
                DialogPrefs.putInt(context, "gp_pop_show_where", add22 == 4 ? 4 : where2);
                break;
            case 3:
                int where3 = DialogPrefs.getInt(context, "gp_pop_show_where3", ZERO);
                int add23 = DialogPrefs.getInt(context, "gp_pop_show_where_add3", ZERO);
                DialogPrefs.putInt(context, "gp_pop_show_where", add23 == 4 ? 4 : where3);
                break;
        }
    }

    // 各项点击次数都达到对应阈值时才弹出评分
    private static boolean meetsClickThreshold(Context context, String type) {

        int takePhotoClicks = PrefsUtils.getInt2(context, CLICK_TAKEPHOTO_KEY, ZERO);
        int editClicks = PrefsUtils.getInt2(context, CLICK_EDIT_KEY, ZERO);
        int beautyClicks = PrefsUtils.getInt2(context, CLICK_BEATY_KEY, ZERO);
        int stickClicks = PrefsUtils.getInt2(context, CLICK_STICK_KEY, ZERO);
        int filterClicks = PrefsUtils.getInt2(context, CLICK_FILTER_KEY, ZERO);
        int galleryClicks = PrefsUtils.getInt2(context, CLICK_GALLERY_KEY, ZERO);
        // The list is read in a fixed order of take photo, beauty, stick, filter, gallery, edit,
        // which differs from the order in which the counters are read above. A null list, meaning
        // the round has no stored thresholds, returns false, so no dialog is shown.
        List<String> stringList = DialogPrefs.getStringList(context, type);
        if (null != stringList) {

            int takePhotoClicksMax = Integer.valueOf(stringList.get(0));
            int beautyClicksMax = Integer.valueOf(stringList.get(1));
            int stickClicksMax = Integer.valueOf(stringList.get(2));
            int filterClicksMax = Integer.valueOf(stringList.get(3));
            int galleryClicksMax = Integer.valueOf(stringList.get(4));
            int editClicksMax = Integer.valueOf(stringList.get(5));

            // All six counters must reach their thresholds. For example, thresholds 3,0,0,0,1,0
            // pass after three photos and one gallery click, whatever the other counters hold.
            if (takePhotoClicks >= takePhotoClicksMax && beautyClicks >= beautyClicksMax
                    && stickClicks >= stickClicksMax && filterClicks >= filterClicksMax
                    && galleryClicks >= galleryClicksMax && editClicks >= editClicksMax) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
