/*
 * Static helpers that open the app's screens, store popup and splash-ad settings, and decide
 * whether to request a splash ad. Each start method builds an explicit Intent carrying a "c_page"
 * string extra and launches it from the given Context. showGpPopup copies three event blocks from
 * GPDialogContentData into DialogPrefs. fetchSplashAd writes two preference strings on a
 * background thread, and shouldShowSplashAd reads them back later. Until a fetch has stored
 * values, the read defaults ("0" and "") make the answer false.
 */
package com.zalvilor.android.hicamera.splash;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.utils.ThreadUtils;
import com.zalvilor.android.hicamera.bean.SplashScreenAdResponseBean;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.content.SplashAdRequester;
import com.zalvilor.android.hicamera.dialog.DialogPrefs;
import com.zalvilor.android.hicamera.dialog.RateDialogHelper;
import com.zalvilor.android.hicamera.dialog.data.GPDialogContentData;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.gallery.album.AlbumPicActivity;
import com.zalvilor.android.hicamera.setting.SettingActivity;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.share.SharePreferenceHelper;
import com.zalvilor.android.hicamera.web.WebActivity;
import com.ralsadex.framework.log.LogUtils;

import java.util.Arrays;

public class SplashHelper {
    /**
     * Reads up to four parameters by array length, and any other length sends all four extras as
     * "0". In each case, one null element leaves every value at "0". Parameters after the first
     * keep only their text after the last '#', and String.split drops trailing empty parts.
     * Example: {"1", "a#b", "x#7#", "9"} gives c_page "1", c_list "b", c_type "7" and c_id "9".
     */
    public static void startMaskCamera(Context context,String[] cParam) {
        String c_page = "0";
        String c_list = "0";
        String c_type = "0";
        String c_id = "0";
        switch (cParam.length) {
            case 1:
                if (cParam[0] != null) {
                    c_page = cParam[0];
                }
                break;

            case 2:
                if (cParam[0] != null && cParam[1] != null) {
                    c_page = cParam[0];
                    String[] split = cParam[1].split("#");
                    if (split != null) {
                        c_list = split[split.length - 1];
                    }
                }
                break;
            case 3:
                if (cParam[0] != null && cParam[1] != null && cParam[2] != null) {
                    c_page = cParam[0];
                    String[] split1 = cParam[1].split("#");
                    if (split1 != null) {
                        c_list = split1[split1.length - 1];
                    }

                    String[] split = cParam[2].split("#");
                    if (split != null) {
                        c_type = split[split.length - 1];
                    }
                }
                break;

            case 4:
                if (cParam[0] != null && cParam[1] != null && cParam[2] != null && cParam[3] != null) {
                    c_page = cParam[0];
                    String[] split1 = cParam[1].split("#");
                    if (split1 != null) {
                        c_list = split1[split1.length - 1];
                    }

                    String[] split2 = cParam[2].split("#");
                    if (split2 != null) {
                        c_type = split2[split2.length - 1];
                    }

                    // Only the fourth parameter has a no-'#' branch, where the whole string
                    // becomes c_id.
                    if (cParam[3].contains("#")) {
                        String[] split = cParam[3].split("#");
                        if (split != null) {
                            c_id = split[split.length - 1];
                        }
                    }else{
                        c_id = cParam[3];
                    }
                }
                break;

            default:
        }

        Intent cameraIntent = new Intent(context,MaskCameraActivity.class);
        cameraIntent.putExtra("c_page", c_page);
        cameraIntent.putExtra("c_list", c_list);
        cameraIntent.putExtra("c_type", c_type);
        cameraIntent.putExtra("c_id", c_id);
        context.startActivity(cameraIntent);
    }

    /**
     * Each of these launchers puts one fixed c_page value on its own activity and adds no other
     * extras.
     */
    public static void startGallery(Context context){
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("c_page", "2001");
        context.startActivity(intent);
    }

    public static void startAlbumPic(Context context){
        Intent intent = new Intent(context, AlbumPicActivity.class);
        intent.putExtra("c_page", "2002");
        context.startActivity(intent);
    }

    public static void startEditImage(Context context){
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra("c_page", "3001");
        context.startActivity(intent);
    }

    public static void startWeb(Context context){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("c_page", "4001");
        context.startActivity(intent);

    }

    public static void startSetting(Context context){
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("c_page", "5001");
        context.startActivity(intent);
    }

    public static void startFeedback(Context context){
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("c_page", "5002");
        context.startActivity(intent);
    }

    /**
     * Repeats the same steps for eventOne, eventTwo and eventThree. The show_where keys end in 1,
     * 2 or 3, and the putClicks calls are tagged "one", "two" or "three". Nothing here catches
     * exceptions.
     */
    public static void showGpPopup(final Context context, GPDialogContentData gpDialogContentData){

        RateDialogHelper.setShowCounts(gpDialogContentData.gpPopupWindow.basic.getShowCounts());


        String one_takePhotoClick = gpDialogContentData.gpPopupWindow.eventOne.getClick_takephoto();
        String one_beautyClick = gpDialogContentData.gpPopupWindow.eventOne.getClick_beaty();
        String one_stickerClick = gpDialogContentData.gpPopupWindow.eventOne.getClick_stick();
        String one_filterClick = gpDialogContentData.gpPopupWindow.eventOne.getClick_filter();
        String one_galleryClick = gpDialogContentData.gpPopupWindow.eventOne.getClick_gallay();
        String one_editImageClick =  gpDialogContentData.gpPopupWindow.eventOne.getClick_edit();
        String one_showWhere = gpDialogContentData.gpPopupWindow.eventOne.getShow_where();
        String one_showWhereAdd = gpDialogContentData.gpPopupWindow.eventOne.getShow_where_add();

         // Empty or null values are skipped, so no write is made. A non-numeric value makes
         // Integer.valueOf throw NumberFormatException out of this method, and later blocks are
         // then not stored.
         if(!TextUtils.isEmpty(one_showWhereAdd)) {
             DialogPrefs.putShowWhere(context, "gp_pop_show_where_add1",
                     Integer.valueOf(one_showWhereAdd).intValue());
         }
        if (!TextUtils.isEmpty(one_showWhere)) {
            DialogPrefs.putShowWhere(context, "gp_pop_show_where1"
                    , Integer.valueOf(one_showWhere).intValue());
        }


        DialogPrefs.putClicks(context,one_takePhotoClick,one_beautyClick,one_stickerClick,
                one_filterClick,one_galleryClick,one_editImageClick, "one");

        String two_takePhotoClick = gpDialogContentData.gpPopupWindow.eventTwo.getClick_takephoto();
        String two_beautyClick = gpDialogContentData.gpPopupWindow.eventTwo.getClick_beaty();
        String two_stickerClick =  gpDialogContentData.gpPopupWindow.eventTwo.getClick_stick();
        String two_filterClick = gpDialogContentData.gpPopupWindow.eventTwo.getClick_filter();
        String two_galleryClick =  gpDialogContentData.gpPopupWindow.eventTwo.getClick_gallay();
        String two_editImageClick =  gpDialogContentData.gpPopupWindow.eventTwo.getClick_edit();
        String two_showWhere = gpDialogContentData.gpPopupWindow.eventTwo.getShow_where();
        String two_showWhereAdd = gpDialogContentData.gpPopupWindow.eventTwo.getShow_where_add();

        if(!TextUtils.isEmpty(two_showWhereAdd)) {
            DialogPrefs.putShowWhere(context, "gp_pop_show_where_add2",
                    Integer.valueOf(two_showWhereAdd).intValue());
        }

        if(!TextUtils.isEmpty(two_showWhere)) {
            DialogPrefs.putShowWhere(context, "gp_pop_show_where2"
                    , Integer.valueOf(two_showWhere).intValue());
        }



        DialogPrefs.putClicks(context,two_takePhotoClick,two_beautyClick,two_stickerClick,
                two_filterClick,two_galleryClick,two_editImageClick, "two");


        String three_takePhotoClick = gpDialogContentData.gpPopupWindow.eventThree.getClick_takephoto();
        String three_beautyClick =  gpDialogContentData.gpPopupWindow.eventThree.getClick_beaty();
        String three_stickerClick = gpDialogContentData.gpPopupWindow.eventThree.getClick_stick();
        String three_filterClick = gpDialogContentData.gpPopupWindow.eventThree.getClick_filter();
        String three_galleryClick = gpDialogContentData.gpPopupWindow.eventThree.getClick_gallay();
        String three_editImageClick =  gpDialogContentData.gpPopupWindow.eventThree.getClick_edit();
        String three_showWhere = gpDialogContentData.gpPopupWindow.eventThree.getShow_where();
        String three_showWhereAdd = gpDialogContentData.gpPopupWindow.eventThree.getShow_where_add();

        if(!TextUtils.isEmpty(three_showWhereAdd)) {
            DialogPrefs.putShowWhere(context, "gp_pop_show_where_add3",
                    Integer.valueOf(three_showWhereAdd).intValue());
        }

        if(!TextUtils.isEmpty(three_showWhere)) {
            DialogPrefs.putShowWhere(context, "gp_pop_show_where3"
                    , Integer.valueOf(three_showWhere).intValue());
        }

        DialogPrefs.putClicks(context,three_takePhotoClick,three_beautyClick,three_stickerClick,
                three_filterClick,three_galleryClick,three_editImageClick, "three");

    }

    /**
     * Null or empty input is ignored, so the value stored earlier stays in place.
     */
    public static void saveAdShowType(String type) {
        if(!TextUtils.isEmpty(type)) {
            SharePreferenceHelper.putString(HiApplication.getInstance(), "ad_splash_type", type);
        }
    }

    public static void saveAdShowCondition(String condition) {
        if(!TextUtils.isEmpty(condition)) {
            SharePreferenceHelper.putString(HiApplication.getInstance(), "ad_splash_condition", condition);
        }
    }


    /**
     * The default "0" is the value that shouldShowSplashAd treats as "do not request".
     */
    public static String getAdShowType() {
        return SharePreferenceHelper.getString(HiApplication.getInstance(), "ad_splash_type", "0");
    }

    /**
     * The default "" means no tail list exists, so only type "1" can turn the ad on.
     */
    public static String getAdShowCondition() {
        return SharePreferenceHelper.getString(HiApplication.getInstance(), "ad_splash_condition", "");
    }


    /**
     * The network request runs off the calling thread, and the method returns before anything is
     * stored.
     */
    public static void fetchSplashAd() {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                SplashScreenAdResponseBean splashScreenAdResponseBean = SplashAdRequester.fetchSplashAd();
                // Every level of the response is checked for null, so a failed or partial reply
                // leaves the stored settings unchanged.
                if (splashScreenAdResponseBean != null
                        && splashScreenAdResponseBean.data != null
                        && splashScreenAdResponseBean.data.advertise != null
                        && splashScreenAdResponseBean.data.advertise.splashScreen != null) {
                    if (splashScreenAdResponseBean.data.advertise.splashScreen.adShowType != null) {
                        // Values are trimmed before saving, so a value of only whitespace becomes
                        // empty and is not saved.
                        saveAdShowType(splashScreenAdResponseBean.data.advertise.splashScreen.adShowType.trim());
                    }

                    if (splashScreenAdResponseBean.data.advertise.splashScreen.adShowCondition != null) {
                        saveAdShowCondition(splashScreenAdResponseBean.data.advertise.splashScreen.adShowCondition.trim());
                    }
                }
            }
        });


    }

    /*是否请求启屏广告*/
    public static boolean shouldShowSplashAd() {
        // Starts false, so any exception caught below also means no ad.
        boolean shouldShow = false;
        try {
            String androidId = Settings.Secure.getString(HiApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (LogUtils.isDebug()) {
                Toast.makeText(HiApplication.getInstance(), "androidid为:"+androidId, Toast.LENGTH_SHORT).show();
            }

            String type = getAdShowType();
            String showCondition = getAdShowCondition();

            // "0", empty or missing type means off. "1" means every device requests the ad. Any
            // other type checks the last character of the Android ID against the stored condition.
            if (!TextUtils.isEmpty(type) && !"0".equalsIgnoreCase(type)) {
                if ("1".equalsIgnoreCase(type)) {
                    //请求全部广告
                    shouldShow = true;
                } else if (!TextUtils.isEmpty(showCondition)) {
                    //请求安卓ID为尾号需要展示的广告
                    String[] showConditionArr = showCondition.split(",");
                    if (showConditionArr != null && showConditionArr.length > 0 && !TextUtils.isEmpty(androidId)) {
                        // An empty ID is excluded by the check above, so taking the last character
                        // here cannot go out of range.
                        String lastChar = androidId.substring(androidId.length() - 1, androidId.length());
                        shouldShow = Arrays.asList(showConditionArr).contains(lastChar.toLowerCase());
                    }
                }
            }
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
        }
        return shouldShow;
    }
}
