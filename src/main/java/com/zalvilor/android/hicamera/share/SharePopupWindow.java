/*
 * Shows a bottom popup of share targets. Each tap launches a plain-text ACTION_SEND that carries a
 * promotional message with the store link of the running app, and records the chosen target in
 * analytics. onClick maps the tapped row to a package name and goes through shareToPackage, which
 * checks that the app is installed, or calls share directly for the generic rows. share builds the
 * text and starts the intent. If the start did not throw, it reports to the OnShareListener given
 * at construction, which is how the dialogs learn that a share began. Touches released above the
 * share panel dismiss the popup.
 */
package com.zalvilor.android.hicamera.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.common.PackageHelper;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.AppInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.util.ResourceUtils;
import com.ralsadex.framework.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private Context context;
	private View contentView;
	private OnShareListener listener;

	private LinearLayout facebookButton, twitterButton, tumblrButton, whatsAppButton,moreButton;
	private ImageView tumblrIcon;
	private TextView tumblrText;

	/**
	 * This field is public and read each time share runs, so a caller can replace it before a tap.
	 * The store link is appended to it.
	 */
	public String shareText = "I find a fantastic Candy Selfie Camera: the sweetest and most interesting camera. Come download it on Google Play store:";
	private Uri imageUri = null;
	private LinearLayout shareContainer;

	public SharePopupWindow(Context context, OnShareListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.share_app_dialog, null);
		// initViews looks up views inside contentView, so it must run after inflation.
		initViews();
		setContentView(contentView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.take_photo_anim);
		// The colour has a high alpha byte and zero RGB, which gives a translucent black backdrop
		// around the panel.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Dismiss when the touch is released above the share panel
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This is the panel's top edge in contentView coordinates. For example, with the
				// panel's top at 800, a release at y 300 dismisses the popup and a release at y
				// 900 does not.
				int height = contentView.findViewById(R.id.ll_share_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the content view itself, not
				// only the releases that dismiss.
				return true;
			}
		});
	}

	private void initViews() {
		facebookButton = (LinearLayout) contentView.findViewById(R.id.ll_facebook);
		twitterButton = (LinearLayout) contentView.findViewById(R.id.ll_twittier);
		tumblrButton = (LinearLayout) contentView.findViewById(R.id.ll_tumblr);
		whatsAppButton = (LinearLayout) contentView.findViewById(R.id.ll_whatsapp);
		moreButton = (LinearLayout) contentView.findViewById(R.id.ll_more);
		tumblrIcon = (ImageView) contentView.findViewById(R.id.iv_tumblr);
		tumblrText = (TextView) contentView.findViewById(R.id.tv_tumblr);
		// With isCn and API 24 or later, the tumblr row becomes a generic share entry and the more
		// row is hidden, matching the branch taken in onClick.
		if(AppInfo.isCn()&&Build.VERSION.SDK_INT>=24){
			tumblrIcon.setImageResource(R.drawable.icon_share_share);
			tumblrText.setText(ResourceUtils.getString(R.string.share_more));
			moreButton.setVisibility(View.INVISIBLE);
		}
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		tumblrButton.setOnClickListener(this);
		whatsAppButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The value stays empty for unmatched ids, and the event below is still tracked with an
		// empty share_type.
		String share_type="";
		switch (v.getId()) {
			case R.id.ll_facebook:// facebook
				share_type="com.facebook.katana";
				shareToPackage("com.facebook.katana");
				break;
			case R.id.ll_twittier:// twitter
				share_type=ResourceUtils.getString(R.string.packageName_twittier);
				shareToPackage(ResourceUtils.getString(R.string.packageName_twittier));
				break;
			case R.id.ll_tumblr:// share to more and tumblr
				if(AppInfo.isCn()){
					if(Build.VERSION.SDK_INT>=24){
						// This returns before the tracking below, so this path sends no
						// st_click_share event.
						share(context, null, "", "", imageUri);
						return;
					}else{
						share_type=ResourceUtils.getString(R.string.packageName_tumblr);
						shareToPackage(ResourceUtils.getString(R.string.packageName_tumblr));
					}
				}else{//Tumblr
					share_type=ResourceUtils.getString(R.string.packageName_tumblr);
					shareToPackage(ResourceUtils.getString(R.string.packageName_tumblr));
				}
				break;
			case R.id.ll_whatsapp:// whats app
				share_type="com.whatsapp";
				shareToPackage("com.whatsapp");
				break;
			case R.id.ll_more:
				share(context, null, "", "", imageUri);
				share_type="more";
				break;
			default:
				break;
		}
		// The event is tracked for every tap except the early return, whether or not a share
		// started. For example, tapping the whatsapp row logs share_type com.whatsapp even when
		// that app is missing.
		Map<String, String> map = new HashMap<>();
		map.put("share_type", share_type);
		Analytics.getInstance().track(context, "st_click_share",map);

	}

	private void shareToPackage(String packageName) {
		// An empty package name and an app that is not installed both lead to the same
		// not-installed toast.
		if (!TextUtils.isEmpty(packageName)) {
			if (PackageHelper.isInstalled(context, packageName)) {
				share(context, packageName, "", "", imageUri);
			} else {
				Toast.makeText(context, ResourceUtils.getString(R.string.share_not_install), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, ResourceUtils.getString(R.string.share_not_install), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null packageName sends an untargeted intent for the system to resolve, while a non-null
	 * name is used only if that app is installed. Returns true only when startActivity returned
	 * normally, after the listener has been notified.
	 */
	public boolean share(Context context, String packageName, String title, String text, Uri uri) {
		boolean result = false;
		String text_f = null;
		String linkedText = this.shareText;
		PackageManager pm = this.context.getPackageManager();
		try {
			// Reads this app's own package name to build the store link. If that fails, text_f
			// stays null and linkedText is shareText with no link.
			String packageName_sc = pm.getPackageInfo(this.context.getPackageName(), 0).packageName;
			String string = ResourceUtils.getString(R.string.main_camera_down, ResourceUtils.getString(R.string.share_name));
			String string1 = "https://play.google.com/store/apps/details?id=" + packageName_sc;
			text_f = string + string1;
			linkedText = this.shareText + string1;
		} catch (PackageManager.NameNotFoundException e) {
			if (LogUtils.isDebug()) {
				LogUtils.logException(e);
			}
		}
		try {
			// This repeats the install check from shareToPackage, so a direct caller that passes
			// an uninstalled package gets false and no toast.
			if (packageName == null || PackageHelper.isInstalled(context, packageName)) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TITLE, title);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// com.facebook.katana gets the localized text plus the link. Every other target
				// gets shareText plus the link.
				if ("com.facebook.katana".equals(packageName)) {
					// If the link could not be built, the katana target receives no EXTRA_TEXT at
					// all.
					if (text_f != null)
						intent.putExtra(Intent.EXTRA_TEXT, text_f);
				} else {
					intent.putExtra(Intent.EXTRA_TEXT, linkedText);
				}
				if (packageName != null) {
					intent.setPackage(packageName);
				} 

				context.startActivity(intent);

				// Called synchronously right after startActivity, so it reports that the intent
				// started, not that the user finished posting. The shown code always passes true.
				if (listener != null) {
					listener.onShare(true);
				}
				result = true;
			}
		} catch (Exception e) {
			if (LogUtils.isDebug()) {
				LogUtils.logException(e);
			}
		}

		return result;
	}

	protected static final String fileProviderSuffix = ".fileProvider";

	/**
	 * Called when a share intent has started; the dialogs use it to record completion and close
	 * themselves.
	 */
	public interface OnShareListener {
		void onShare(boolean success);
	}
}
