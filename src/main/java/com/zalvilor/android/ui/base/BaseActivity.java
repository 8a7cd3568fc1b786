/*
 * Gives activities a shared base: onCreate calls the setContent, initView and initData hooks in
 * that order, and the lifecycle callbacks report page start and end and resume and pause to
 * Analytics. Helpers show or hide one spinner HUD that is built on first use and reused, post work
 * to the "io" looper, and pass permission results to success or failure hooks. The toolbar wrapper
 * is built once and then reused.
 */
package com.zalvilor.android.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.view.CustomView;
import com.zalvilor.android.cameralib.view.KProgressHUD;
import com.zalvilor.android.permission.PermissionHelper;
import com.ralsadex.framework.log.LogUtils;

/**
 * 基本的Activity
 * 
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * Holds the runtime subclass's simple name, so each screen reports to Analytics under its own
	 * name.
	 */
	protected String TAG = this.getClass().getSimpleName();
	private KProgressHUD hud;
	private CustomView mToolBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContent runs first so that initView can find the views of the layout a subclass sets
		// there.
		setContent();
		initView();
		initData();
	}
	protected void setContent() {
	}
	protected void initView() {
	}
	protected void initData() {
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.getInstance().onPageStart(TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Analytics.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hiding the HUD on pause keeps the spinner from outliving the visible screen; showing it
		// again needs another showWaitProgress call.
		clearWaitProgressImmediately();

		Analytics.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		Analytics.getInstance().onPageEnd(TAG);
	}

	public void runOnIoThread(Runnable r) {
		LooperCenter.getInstance().post("io", r);
	}

	public void showWaitProgress() {
		// The HUD is created once and reused, so repeated calls show the same dialog and do not
		// stack new ones.
		if (hud == null) {
			hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		}

		hud.show();
	}

	public void clearWaitProgressImmediately() {
		if (hud != null && hud.isShowing()) {
			try {
				// A failed dismiss is swallowed and printed only when LogUtils is in debug mode.
				hud.dismiss();
			} catch (Exception e) {
				if(LogUtils.isDebug())LogUtils.printException(e);
			}
		}
	}

	/**
	 * Returns the negation of PermissionHelper.checkPermissions; the result of a prompt arrives
	 * later in onRequestPermissionsResult under the same requestCode.
	 */
	public boolean requestPermissions(int requestCode, String[] permissions){
		boolean isHasAuthority = PermissionHelper.checkPermissions(BaseActivity.this,requestCode,permissions);
		return !isHasAuthority;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// onPermissionSuccess runs only when isAllGranted approves the whole result. Any other
		// result calls onPermissionFailed with the same requestCode.
		if(PermissionHelper.isAllGranted(BaseActivity.this,permissions,grantResults)){
			onPermissionSuccess(requestCode);}
		else{
			onPermissionFailed(requestCode);
		}
	}
	protected void onPermissionSuccess(int requestCode){
	}
	protected void onPermissionFailed(int requestCode){
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public CustomView getToolBar(){
		// The wrapper is built on the first call and cached. The toolbar id must be in the content
		// view by then, so call this only after setContent.
		if(mToolBar == null)
			mToolBar = new CustomView(this, (ViewGroup)findViewById(R.id.toolbar));
		return mToolBar;
	}
}
