/*
 * Runs the same prompt flow as the material dialog, but keyed by a preference string: the caller
 * passes the key, the type and a drawable resource for the logo. initViews picks the text, action
 * icon and analytics event from shareType, and onClick branches on the same field. When a share
 * completes or the like page is opened, the code writes -1 under shareKey through PrefsUtils. It
 * then posts a ShareEvent carrying that key through NotificationCenter and closes the dialog.
 */
package com.zalvilor.android.hicamera.share;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.ShareEvent;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.util.PackageUtils;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;

public class ShareDialog extends Dialog implements View.OnClickListener {

	public static final int TYPE_SHARE=1;
	public static final int TYPE_INVITE=2;
	public static final int TYPE_LIKE=3;

	private Context context;
	private ImageView closeButton, logoImage, actionImage;
	private TextView contentText, actionText;
	/**
	 * This is the preference key under which completion is stored, and it is repeated in the
	 * posted ShareEvent. The constructor always replaces the empty default.
	 */
	private String shareKey="";
	private int shareType=1;
	/**
	 * A drawable resource id that is set directly on the logo view, with no remote loading.
	 */
	private int logoResId;

	public ShareDialog(Context context,String shareKey,int shareType,int logoResId) {
		super(context, R.style.UpdateDialogTheme);
		this.context = context;
		this.shareKey=shareKey;
		this.shareType=shareType;
		this.logoResId=logoResId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_share_default);
		initViews();
	}

	private void initViews() {
		closeButton = (ImageView) findViewById(R.id.iv_close);
		logoImage = (ImageView) findViewById(R.id.share_logo);
		contentText = (TextView) findViewById(R.id.share_content);
		actionText = (TextView) findViewById(R.id.share_text_button);
		actionImage = (ImageView) findViewById(R.id.share_button);
		closeButton.setOnClickListener(this);
		actionText.setOnClickListener(this);
		actionImage.setOnClickListener(this);
		logoImage.setImageResource(logoResId);
		// A shareType other than 1, 2 or 3 leaves the content and action views as the layout
		// defines them.
		if(shareType==TYPE_INVITE){
			contentText.setText(R.string.invite_filter);
			actionImage.setImageResource(R.drawable.icon_dialog_share_facebook);
			actionText.setText(R.string.invite_freiend);
			Analytics.getInstance().track(context, "st_fbinvite");
		}else if(shareType==TYPE_LIKE){
			contentText.setText(R.string.attention_facebook_filter);
			actionImage.setImageResource(R.drawable.icon_dialog_share_facebook);
			actionText.setText(R.string.look_us);
			Analytics.getInstance().track(context, "st_fblike");
		} else if(shareType==TYPE_SHARE){
			contentText.setText(R.string.share_filter);
			actionImage.setImageResource(R.drawable.icon_dialog_share);
			actionText.setText(R.string.share_friend);
			Analytics.getInstance().track(context, "st_sharewithfriends");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_close:
				this.dismiss();
				break;
			// Both action views lead to the same handling.
			case R.id.share_text_button:
			case R.id.share_button:
				switch (shareType){
					case TYPE_SHARE:
						// onShare runs only after SharePopupWindow has started the send intent, so
						// the key is written and the event posted only in that case.
						new SharePopupWindow(context, new SharePopupWindow.OnShareListener() {
							@Override
							public void onShare(boolean success) {
								PrefsUtils.putInt(context, shareKey, -1);
								NotificationCenter.getInstance().post(new ShareEvent(shareKey));
								dismiss();
							}
						}).showAtLocation(logoImage, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						Analytics.getInstance().track(context, "st_click_share");
						break;
					// Invite tracks the click and nothing else; no preference is written and the
					// dialog stays open.
					case TYPE_INVITE:
						Analytics.getInstance().track(context, "click_invite");
						break;
					case TYPE_LIKE:
						// Without a network, a toast appears and the case ends before anything is
						// launched or stored.
						if (!NetworkHelper.getInstance().isNetworkAvailable()) {
							Toast.makeText(context, R.string.main_net_error, Toast.LENGTH_SHORT).show();
							break;
						}
						// Tries the installed app package first. If the targeted intent finds no
						// activity, any handler of the URL is tried instead.
						if (PackageUtils.isInstalled(context, "com.facebook.katana")) {
							try {
								Intent inten = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/ExampleSelfieApp/"));
								inten.setPackage("com.facebook.katana");
								context.startActivity(inten);
							} catch (ActivityNotFoundException ex) {
								// Fall back to any app that can open the page
								try {
									Intent intenError = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/ExampleSelfieApp/"));
									context.startActivity(intenError);
								} catch (Exception exc) {
									if (LogUtils.isDebug()) {
										LogUtils.logException(ex);
									}
								}
							}
						} else {
							Intent intenDefault = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/ExampleSelfieApp/"));
							context.startActivity(intenDefault);
						}
						// Reached after either launch branch, so the key is recorded once a launch
						// has been attempted. The dialog then closes and the click is tracked.
						PrefsUtils.putInt(context, shareKey, -1);
						NotificationCenter.getInstance().post(new ShareEvent(shareKey));
						this.dismiss();
						Analytics.getInstance().track(context, "click_like");
						break;
				}
				break;
		}
	}
}
