/*
 * Presents a bottom share sheet for one image or video file. The constructor inflates the layout,
 * wires each target row to onClick and turns the file path into a Uri: a FileProvider content Uri
 * on Android 7.0 and later, and a file Uri before that. onClick maps each row to a package name,
 * and shareToPackage checks through PackageManager that the app is installed before shareIntent
 * sends an ACTION_SEND intent. That intent has a MIME type chosen by isVideo, a per-app caption
 * and a read grant. Except on the early-return path, every tap then logs the share name under a
 * video or edit event, so setVideo must be called before the user taps.
 */
package com.zalvilor.android.hicamera.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.AppInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.util.ResourceUtils;
import com.ralsadex.framework.log.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * The FileProvider authority is the app's package name followed by this suffix, and it must
     * match the provider declared in the manifest, or getUriForFile throws and fileUri stays null.
     */
    protected static final String FILE_PROVIDER_SUFFIX = ".fileProvider";
    private LinearLayout insLayout, facebookLayout, twitterLayout, tumblrLayout, whatsappLayout, moreLayout;
    private ImageView tumblrIcon;
    private TextView tumblrLabel;
    private Context context;
    private View contentView;
    private String filePath;
    /**
     * This stays null when the path is empty or FileProvider fails. shareIntent then returns false
     * without starting anything, but onClick still logs the tap.
     */
    private Uri fileUri = null;
    private boolean isVideo = false;

    public SharePopupWindow(Context context, String filePath) {
        super(context);
        this.context = context;
        this.filePath = filePath;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.share_dialog, null);
        initViews();

        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.take_photo_anim);
        // The backdrop colour fills the whole popup, and the touch listener below treats taps on
        // the area above the share panel as a request to close.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Example: if the panel's top is at 600 and the finger lifts at y 250, the popup
                // closes. Returning true consumes every touch on the content view, including ones
                // inside the panel area.
                int height = contentView.findViewById(R.id.ll_share_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void initViews() {
        insLayout = (LinearLayout) contentView.findViewById(R.id.ll_ins);
        facebookLayout = (LinearLayout) contentView.findViewById(R.id.ll_facebook);
        twitterLayout = (LinearLayout) contentView.findViewById(R.id.ll_twittier);
        tumblrLayout = (LinearLayout) contentView.findViewById(R.id.ll_tumblr);
        whatsappLayout = (LinearLayout) contentView.findViewById(R.id.ll_whatsapp);
        moreLayout = (LinearLayout) contentView.findViewById(R.id.ll_more);

        tumblrIcon = (ImageView) contentView.findViewById(R.id.iv_tumblr);
        tumblrLabel = (TextView) contentView.findViewById(R.id.tv_tumblr);

        // On builds where AppInfo.isCn() is true and the API level is 24 or higher, the
        // tumblrLayout slot becomes a generic share entry and the more slot is hidden. INVISIBLE
        // keeps its space, so the row does not shift. onClick checks the same condition for this
        // row.
        if (AppInfo.isCn() && Build.VERSION.SDK_INT >= 24) {
            tumblrIcon.setImageResource(R.drawable.icon_share_share);
            tumblrLabel.setText(ResourceUtils.getString(R.string.share_more));
            moreLayout.setVisibility(View.INVISIBLE);
        }

        insLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        tumblrLayout.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        // This runs at the end of initViews, and the constructor assigns filePath before calling
        // initViews, so the Uri is built from the constructor's path.
        prepareFileUri();

    }

    private void prepareFileUri() {
        // A null or empty path leaves the previous fileUri in place.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file != null) {
                // From Android 7.0, passing a file Uri to another app throws
                // FileUriExposedException, so a content Uri from FileProvider is used there
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        fileUri = FileProvider.getUriForFile(context, context.getPackageName() +
                                FILE_PROVIDER_SUFFIX, file);
                    } catch (Exception e) {
                        if (LogUtils.isDebug()) {
                            LogUtils.logException(e);
                        }
                    }
                } else {
                    fileUri = Uri.fromFile(file);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Logged as an empty name when the clicked id matches no case.
        String shareName = "";
        switch (v.getId()) {
            case R.id.ll_ins: {
                shareName = "com.instagram.android";
                shareToPackage(shareName);
            }
            break;
            case R.id.ll_facebook: {
                shareName = "com.facebook.katana";
                shareToPackage(shareName);
            }
            break;
            case R.id.ll_twittier: {
                shareName = ResourceUtils.getString(R.string.packageName_twittier);
                shareToPackage(shareName);
            }
            break;
            case R.id.ll_tumblr: {
                if (AppInfo.isCn()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        // The early return skips the analytics at the end of onClick, so this path
                        // logs nothing.
                        shareIntent(context, null, "", "", fileUri);
                        return;
                    }
                    shareName = ResourceUtils.getString(R.string.packageName_tumblr);
                } else {
                    shareName = ResourceUtils.getString(R.string.packageName_tumblr);
                }
                shareToPackage(shareName);
            }
            break;
            case R.id.ll_whatsapp: {
                shareName = "com.whatsapp";
                shareToPackage(shareName);
            }
            break;
            case R.id.ll_more: {
                // No package is passed, so shareIntent skips the installed check and leaves the
                // choice of receiver to the system.
                shareIntent(context, null, "", "", fileUri);
                shareName = "more";
            }
            break;
        }

        Map<String, String> attrs = new HashMap<String, String>();
        if (isVideo) {
            attrs.put("st_preview_share_name", shareName);
            Analytics.getInstance().logEvent(context, "st_video_share_type", attrs);
        } else {
            attrs.put("st_preview_share_name", shareName);
            Analytics.getInstance().logEvent(context, "st_edit_share_type", attrs);
        }
    }

    private void shareToPackage(String packageName) {
        // An empty name, for example from an empty string resource, or an app that is not
        // installed produces a toast and sends nothing.
        if (!TextUtils.isEmpty(packageName) && isAppInstalled(context, packageName)) {
            shareIntent(context, packageName, "", "", fileUri);
        } else {
            Toast.makeText(context, ResourceUtils.getString(R.string.share_not_install), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        if (packageName != null) {

            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so a non-null result means the app is installed. A null name returns false.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
            return packageInfo != null;
        }
        return false;
    }

    public void setVideo(boolean mIsVideo) {
        this.isVideo = mIsVideo;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
        prepareFileUri();
    }

    /**
     * Returns true only when startActivity was called. It returns false for a null Uri or a named
     * package that is not installed, and any exception thrown while building or starting the
     * intent is also caught and turned into false. The type argument is sent as EXTRA_TITLE. The
     * stream argument becomes EXTRA_TEXT only when a package is named.
     */
    public boolean shareIntent(Context context, String packageName, String type, String stream, Uri imageUri) {

        try {
            if (null != imageUri) {
                boolean launched = false;

                if (packageName == null || isAppInstalled(context, packageName)) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    if (isVideo) {
                        share.setType("video/*");
                    } else {
                        share.setType("image/*");
                    }
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    share.putExtra(Intent.EXTRA_TITLE, type);
                    // The read grant lets the receiving app open a content Uri.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // For three known packages the caption is replaced, and any other named
                    // package keeps the caller's text, which onClick always passes as empty.
                    if (packageName != null) {
                        switch (packageName) {
                            case "com.instagram.android":
                                stream = "#sampleapp @sampleapp_team";
                                // For this package only, the caption is also placed on the
                                // clipboard and a long toast is shown.
                                copyToClipboard(context, stream);
                                Toast.makeText(context, context.getResources().getString(R.string.share_ins_clip_tips), Toast.LENGTH_LONG).show();
                                break;
                            case "com.facebook.katana":
                                stream = "#sampleapp @sampleapp_team";
                                break;
                            case "com.whatsapp":
                                stream = ResourceUtils.getString(R.string.share_default_copy_candy);
                                break;
                        }
                        share.putExtra(Intent.EXTRA_TEXT, stream);
                        share.setPackage(packageName);
                    }
                    context.startActivity(share);
                    launched = true;
                }
                return launched;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void copyToClipboard(Context context, String text) {

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with a plain-text clip.
        ClipData clipData = ClipData.newPlainText("alice_clip", text);
        clipboardManager.setPrimaryClip(clipData);
    }
}
