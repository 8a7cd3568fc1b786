/*
 * Reads and writes the beauty settings, the first-use flag and the guide counters as single
 * shared-preference values through SharePreferenceHelper on the application context. Each getter
 * falls back to a fixed default when its key is missing. The ByLev helpers are pure functions that
 * turn a level into slider values without touching storage.
 */
package com.zalvilor.android.hicamera.camera.mask.data;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.share.SharePreferenceHelper;

public class BeautySPData {

    /**
     * 储存美颜相关的属性参数
     */

    private static final int BEAUTY_LEV = 2;
    /**
     * These are the values returned before anything is saved. Smooth 30 and white 30 equal
     * getSmoothByLev(2) and getWhiteByLev(2), which matches the default level of 2.
     */
    private static final int BEAUTY_SMOOTH = 30;
    private static final int BEAUTY_WHITE = 30;
    private static final int BEAUTY_EYE = 5;
    private static final int BEAUTY_FACE = 10;
    /**
     * The ruddy value is stored under "beauty_ruddy_n" and reads as 0 until it is set.
     */
    private static final int beauty_ruddy = 0;

    public static int getBeautyLev() {
        return SharePreferenceHelper.getInt(HiApplication.getAppContext(), "beauty_lev", BEAUTY_LEV);
    }

    public static void setBeautyLev(int lev) {
        SharePreferenceHelper.putInt(HiApplication.getAppContext(), "beauty_lev", lev);
    }


    public static int getSmoothValue() {
        return SharePreferenceHelper.getInt(HiApplication.getAppContext(), "beauty_smooth", BEAUTY_SMOOTH);
    }

    public static void setSmoothValue(int value) {
        SharePreferenceHelper.putInt(HiApplication.getAppContext(), "beauty_smooth", value);
    }


    public static int getWhiteValue() {
        return SharePreferenceHelper.getInt(HiApplication.getAppContext(), "beauty_white", BEAUTY_WHITE);
    }

    public static void setWhiteValue(int value) {
        SharePreferenceHelper.putInt(HiApplication.getAppContext(), "beauty_white", value);
    }


    public static int getEyeValue() {
        return SharePreferenceHelper.getInt(HiApplication.getAppContext(), "beauty_eye", BEAUTY_EYE);
    }

    public static void setEyeValue(int value) {
        SharePreferenceHelper.putInt(HiApplication.getAppContext(), "beauty_eye", value);
    }


    public static int getFaceValue() {
        return SharePreferenceHelper.getInt(HiApplication.getAppContext(), "beauty_face", BEAUTY_FACE);
    }

    public static void setFaceValue(int value) {
        SharePreferenceHelper.putInt(HiApplication.getAppContext(), "beauty_face", value);
    }

    public static int getRuddyValue() {
        return SharePreferenceHelper.getInt(HiApplication.getAppContext(), "beauty_ruddy_n", beauty_ruddy);
    }

    public static void setRuddyValue(int value) {
        SharePreferenceHelper.putInt(HiApplication.getAppContext(), "beauty_ruddy_n", value);
    }

    public static void setCameraFirstUsed(boolean isFirstUsed) {
        SharePreferenceHelper.putBoolean(HiApplication.getAppContext(), "camera_firstused", isFirstUsed);
    }

    public static boolean isCameraFirstUsed() {
        // Reads false until setCameraFirstUsed writes a value.
        return SharePreferenceHelper.getBoolean(HiApplication.getAppContext(), "camera_firstused", false);
    }

    public static int getSmoothByLev(int lev) {
        // 1、2、3、4、5
        int smoothValue = 0;
        // Levels 1 to 5 map to 15, 30, 50, 70 and 90; for example, level 3 gives 50. Any other
        // level, 0 or negative included, gives 0.
        switch (lev) {
            case 1:
                smoothValue = 15;
                break;
            case 2:
                smoothValue = 30;
                break;
            case 3:
                smoothValue = 50;
                break;
            case 4:
                smoothValue = 70;
                break;
            case 5:
                smoothValue = 90;
                break;
            default:
                smoothValue = 0;
                break;
        }
        return smoothValue;
    }

    public static int getFaceByLev(int lev) {
        // 1-5 OR 0
        int faceValue = 0;

        // Every positive level gives the same value of 10, so levels 1 and 5 match; zero or a
        // negative level gives 0.
        if (lev > 0) {
            faceValue = 10;
        }
        return faceValue;
    }

    public static int getEyeByLev(int lev) {
        int eyeVal = 0;
        // Any positive level gives 4, which differs from the stored eye default of 5; zero or a
        // negative level gives 0.
        if (lev > 0) {
            eyeVal = 4;
        }
        return eyeVal;
    }

    public static int getWhiteByLev(int lev) {
        int whiteValue = 0;
        // Level 1 gives 15, every level above 1 gives 30, and zero or a negative level gives 0.
        if (lev == 1) {
            whiteValue = 15;
        } else if (lev > 1) {
            whiteValue = 30;
        }
        return whiteValue;
    }

    public static int getActivityGuideCount() {
        return SharePreferenceHelper.getInt(HiApplication.getAppContext(), "guide_activity_show", 0);
    }

    public static void increaseActivityGuide() {
        // Reads the stored count, which is 0 when unset, adds one and writes the result, so the
        // first call stores 1.
        int count = getActivityGuideCount();
        count++;
        SharePreferenceHelper.putInt(HiApplication.getAppContext(), "guide_activity_show", count);
    }

    public static boolean getActivityClick() {
        return SharePreferenceHelper.getBoolean(HiApplication.getAppContext(), "guide_activity_click", false);
    }

    public static void setActivityClick(boolean clicked) {
        SharePreferenceHelper.putBoolean(HiApplication.getAppContext(), "guide_activity_click", clicked);
    }
}
