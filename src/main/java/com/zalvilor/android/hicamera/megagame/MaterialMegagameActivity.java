/*
 * Shows a small screen with a back button and a share button. Back closes the activity. Share
 * looks up this app's own package name and builds a promotional text ending in a store-listing
 * address for that package. The text and the title formatted in initView are passed to
 * PackageUtils.share, and AppInfo.isCn decides which of two store texts is used.
 */
package com.zalvilor.android.hicamera.megagame;

import android.content.pm.PackageManager;
import android.view.View;

import com.zalvilor.android.cameralib.utils.AppInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.util.PackageUtils;
import com.zalvilor.android.hicamera.util.ResourceUtils;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.LogUtils;

public class MaterialMegagameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Share-sheet title, formatted once in initView from the share_name string; onClick reads it,
     * so initView must have run before a share tap.
     */
    private String shareTitle;

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_material_megagame);
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);

        shareTitle = ResourceUtils.getFormattedString(R.string.setting_share,
                ResourceUtils.getFormattedString(R.string.share_name));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_share:
                PackageManager packageManager = getPackageManager();
                try {
                    // Reads this app's own package name to build the store address; on
                    // NameNotFoundException nothing is shared and the error is logged only in
                    // debug builds.
                    String packageName = packageManager.getPackageInfo(getPackageName(), 0).packageName;
                    String content = ResourceUtils.getFormattedString(R.string.main_camera_down, ResourceUtils.getFormattedString(R.string.share_name));
                    String url = "https://play.google.com/store/apps/details?id=" + packageName;
                    String googleContent = content + url;

                    String result;
                    // The region flag picks exactly one message: when true, the alternate store
                    // text plus its address; otherwise googleContent. Only the chosen string
                    // reaches PackageUtils.share.
                    if (AppInfo.isCn()) {
                        String ychuaContent = ResourceUtils.getFormattedString(R.string.share_yingyongbao_text,
                                ResourceUtils.getFormattedString(R.string.share_name));
                        String yyburl = "http://sj.qq.com/myapp/detail.htm?apkName=" + packageName;

                        String ychContent = ychuaContent + yyburl;
                        result = ychContent;
                    } else {
                        result = googleContent;
                    }

                    PackageUtils.share(this, shareTitle, result, null);
                } catch (PackageManager.NameNotFoundException e) {
                    if (LogUtils.isDebug()) {
                        LogUtils.log(e);
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
