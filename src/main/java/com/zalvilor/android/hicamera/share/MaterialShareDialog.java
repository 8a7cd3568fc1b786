/*
 * Shows a dialog that asks the user to share, invite or like for a given Material, and picks its
 * text, action icon and analytics event from material.shareType. onCreate inflates the layout, and
 * initViews wires the close view and both action views to onClick, which branches on
 * material.shareType again. Sharing opens a SharePopupWindow. Its callback, like the like path
 * after it opens the page, marks the material by setting shareType to -1. The material is then
 * saved through MaterialDataCenter and MaterialDao, and the dialog closes.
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

import com.bumptech.glide.Glide;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.MaterialDataCenter;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.util.PackageUtils;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.network.NetworkHelper;

public class MaterialShareDialog extends Dialog implements View.OnClickListener {

	/**
	 * These values are matched against material.shareType. Any other value gets no text in
	 * initViews and no action in onClick.
	 */
	public static final int TYPE_SHARE=1;
	public static final int TYPE_INVITE=2;
	public static final int TYPE_LIKE=3;

	private Context context;
	private ImageView closeButton, logoImage, actionImage;
	private TextView contentText, actionText;
	private int shareType=1;
	private Material material;

	/**
	 * material must be non-null, because its shareType is read here and its iconUrl is read later
	 * in initViews.
	 */
	public MaterialShareDialog(Context context,Material material) {
		super(context, R.style.UpdateDialogTheme);
		this.context = context;
		this.shareType=material.shareType;
		this.material=material;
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
		// The logo is loaded asynchronously by Glide from the material's icon URL rather than from
		// a bundled resource.
		Glide.with(context).load(material.iconUrl).into(logoImage);
		if(material.shareType==TYPE_INVITE){
			contentText.setText(R.string.invite_stiker);
			actionImage.setImageResource(R.drawable.icon_dialog_share_facebook);
			actionText.setText(R.string.invite_freiend);
			Analytics.getInstance().track(context, "st_fbinvite");
		}else if(material.shareType==TYPE_LIKE){
			contentText.setText(R.string.attention_facebook_stiker);
			actionImage.setImageResource(R.drawable.icon_dialog_share_facebook);
			actionText.setText(R.string.look_us);
			Analytics.getInstance().track(context, "st_fblike");
		} else if(material.shareType==TYPE_SHARE){
			contentText.setText(R.string.share_stiker);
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
			// The text button and the image button fall through to the same action, so either one
			// triggers it.
			case R.id.share_text_button:
			case R.id.share_button:
				switch (material.shareType){
					case TYPE_SHARE:
						// The popup calls onShare only after its send intent has started. Closing
						// the popup without sharing therefore leaves the material unmarked and
						// this dialog open.
						new SharePopupWindow(context, new SharePopupWindow.OnShareListener() {
							@Override
							public void onShare(boolean success) {
								// Once set to -1, the value matches none of the TYPE_ constants,
								// so later action clicks find no case in the inner switch.
								material.shareType=-1;
								MaterialDataCenter.getInstance().updateShareStatus(0, material);
								MaterialDao.updateShareStatus(context,material);
								dismiss();
							}
						}).showAtLocation(logoImage, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						Analytics.getInstance().track(context, "st_click_share");
						break;
					// Only the click is tracked here; nothing is stored and the dialog stays open.
					case TYPE_INVITE:
						Analytics.getInstance().track(context, "click_invite");
						break;
					case TYPE_LIKE:
						// With no network, the toast is shown and break leaves the case before the
						// page opens or the material is marked, so the dialog stays open.
						if (!NetworkHelper.getInstance().isNetworkAvailable()) {
							Toast.makeText(context, R.string.main_net_error, Toast.LENGTH_SHORT).show();
							break;
						}
						// If the app package is installed, the intent targets it directly. When
						// that target cannot handle the URL, an untargeted intent lets any handler
						// open the page, and a failure there is only logged in debug builds.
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
						// This runs after whichever launch branch was taken, so the material is
						// marked once a launch has been attempted.
						material.shareType=-1;
						MaterialDataCenter.getInstance().updateShareStatus(0, material);
						MaterialDao.updateShareStatus(context, material);
						this.dismiss();
						Analytics.getInstance().track(context, "click_like");
						break;
				}
				break;
		}
	}
}
