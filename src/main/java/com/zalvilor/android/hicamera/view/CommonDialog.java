/*
 * Builds a plain dialog from the mask layout. Construction binds the icon, title, content, three
 * buttons and rating bar, shows the host app's icon, and hides the rating bar unless the
 * two-argument constructor asked for it. Callers then set text, colors and buttons through
 * setters, each of which acts on its own view only, before showing the dialog. Unlike
 * AdDeleteDialog, it holds no ad, logs no events and never changes the title margins when the icon
 * is hidden.
 */
package com.zalvilor.android.hicamera.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvilor.android.hicamera.R;

public class CommonDialog extends Dialog {
	private ImageView iconView;
	private TextView titleView, contentView;
	private TextView confirmView, cancelView, laterView;
	private RatingBar ratingBar;
	private boolean showRating = false;
	private Context context = null;
	
	public CommonDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
		setContentView(R.layout.common_dialog_mask);
		initViews();
	}
	
	public CommonDialog(Context context, boolean showRating) {
		super(context, R.style.Dialog);
		this.context = context;
		// Must be assigned before initViews, which reads it to hide the rating bar.
		this.showRating = showRating;
		setContentView(R.layout.common_dialog_mask);
		initViews();
	}
	
	private void initViews() {
		iconView = (ImageView) findViewById(R.id.iv_icon);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		confirmView = (TextView) findViewById(R.id.tv_cofirm);
		cancelView = (TextView) findViewById(R.id.tv_cancle);
		laterView = (TextView) findViewById(R.id.tv_later);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);

		// The context must be an Activity or this cast throws; if no icon is found, the layout's
		// image stays.
		Drawable drawable = loadAppIcon(((Activity)context).getPackageName());
		if (drawable != null) {
			iconView.setImageDrawable(drawable);
		}
		if (!showRating) {
			ratingBar.setVisibility(View.GONE);
		}
	}

	public void setIconVisibility(int visibility) {
		// Only the icon's visibility changes; the title keeps its layout margins.
		iconView.setVisibility(visibility);
	}

	/**
	 * set background resId
	 */
	public void setBackgroundRes(int resId) {
		// Non-positive ids are ignored.
		if (resId > 0) {
			findViewById(R.id.ll_dialog).setBackgroundResource(resId);
		}
	}

	/**
	 * set title text
	 */
	public void setTitleText(String title) {
		titleView.setText(title);
	}
	
	/**
	 * set title
	 * @param resId the color of title
	 */
	public void setTitleText(String title, int resId) {
		// The value is treated as a color for setTextColor; zero leaves the current color.
		if (resId != 0) {
			titleView.setTextColor(resId);
		}
		titleView.setText(title);
	}
	
	/**
	 * Returns null if the package name cannot be resolved.
	 */
	public Drawable loadAppIcon(String packageName) {
		Drawable appIcon = null;
		try {
			PackageManager pm = context.getPackageManager();
			appIcon = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appIcon;
	}
	
	/**
	 * set content text
	 */
	public void setContentText(String content) {
		contentView.setText(content);
	}

	public void setContentText(Spanned spanned){
		contentView.setText(spanned);
	}
	
	public void setContentText(String content, int color) {
		// A color value of 0 leaves the current text color unchanged.
		if (color != 0) {
			contentView.setTextColor(color);
		}
		contentView.setText(content);
	}
	
	/**
	 * show the rating bar
	 */
	public void showRatingBar() {
		ratingBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * return stars which user selected
	 */
	public float getRating() {
		return ratingBar.getRating();
	}
	
	/**
	 * set cancel text and listener
	 */
	public void setCancelButton(final String text, View.OnClickListener listener) {
		// Empty text or a null listener keeps the existing text or listener, but the button is
		// still made visible.
		cancelView.setVisibility(View.VISIBLE);
		cancelView.getPaint().setFakeBoldText(true);
		if (!TextUtils.isEmpty(text)) {
			cancelView.setText(text);
		}
		if (listener != null) {
			cancelView.setOnClickListener(listener);
		}
	}
	
	/**
	 * set confirm text and listener
	 * @param text the text of confirm button
	 * @param onClickLister the listener of confirm button
	 */
	public void setConfirmButton(final String text, View.OnClickListener onClickLister) {
		confirmView.setVisibility(View.VISIBLE);
		confirmView.getPaint().setFakeBoldText(true);
		confirmView.setTextColor(getContext().getResources().getColor(R.color.dialog_certen));
		if (!TextUtils.isEmpty(text)) {
			confirmView.setText(text);
		}
		if (onClickLister != null) {
			confirmView.setOnClickListener(onClickLister);
		}
	}

	public void setLaterButton(final String text, View.OnClickListener onClickListener){
		laterView.setVisibility(View.VISIBLE);
		laterView.getPaint().setFakeBoldText(true);
		laterView.setTextColor(getContext().getResources().getColor(R.color.dialog_certen));
		if (!TextUtils.isEmpty(text)){
			laterView.setText(text);
		}
		if (onClickListener != null){
			laterView.setOnClickListener(onClickListener);
		}
	}

	/**
	 * The confirm and later setters must not be called after this, since it nulls the fields they
	 * use; the cancel button is untouched.
	 */
	public void clearButtons() {
		if (confirmView != null) {
			confirmView.setOnClickListener(null);
			confirmView = null;
		}
		if (laterView != null) {
			laterView.setOnClickListener(null);
			laterView = null;
		}
	}
}
