/*
 * Gives fragments shared plumbing: onAttach keeps the host activity, then onActivityCreated calls
 * initView and initData, and onStart and onStop report page start and end to Analytics.
 * inflateView caches the root view, and both getToolBar and the progress HUD depend on that root
 * and on the stored activity. These helpers therefore work only after attach and inflation.
 */
package com.zalvilor.android.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.view.CustomView;
import com.zalvilor.android.cameralib.view.KProgressHUD;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
	protected String tag = getClass().getSimpleName();
	public View rootView = null;
	public Activity activity = null;
	private KProgressHUD hud;
	private CustomView toolBar = null;
	/**
	 * Inflates only on the first call. Later calls return the same View even when res differs, so
	 * a recreated view hierarchy reuses the first root.
	 */
	protected View inflateView(LayoutInflater inflater,int res){
		if(rootView == null)
			rootView = inflater.inflate(res, null);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}
	protected void initView(){}
	protected void initData(){}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	protected void showWaitProgress() {
		if (hud == null) {
			// Uses the activity stored in onAttach, so this needs to run after attach.
			hud = KProgressHUD.create(activity)
					.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		}

		hud.show();
	}
	
	@Deprecated
	protected void clearWaitProgressDelayed() {
		// new Handler() binds to the calling thread's looper. The HUD is hidden 500 ms later only
		// if it is still showing at that point.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hud != null && hud.isShowing()) {
					hud.dismiss();
				}
			}
		}, 500);
	}

	@Override
	public void onStart() {
		super.onStart();

		Analytics.getInstance().onPageStart(tag);
	}

	@Override
	public void onStop() {
		super.onStop();

		Analytics.getInstance().onPageEnd(tag);
	}

	protected void clearWaitProgressImmediately() {
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
		}
	}

	public CustomView getToolBar(){
		if(toolBar == null){
			// Looks up the toolbar inside rootView, so inflateView must already have run. The
			// wrapper is cached after the first call.
			toolBar = new CustomView(activity, (ViewGroup) rootView.findViewById(R.id.toolbar));
		}
		return toolBar;
	}

	public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
		// Returns false by default; subclasses override this to return true for keys they handle.
		return false;
	}

	public void runOnIoThread(Runnable r) {
		LooperCenter.getInstance().post("io", r);
	}
}
