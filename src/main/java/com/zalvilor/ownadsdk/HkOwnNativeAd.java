/*
 * Holds one native ad's display fields, with setters that return this ad for chaining.
 * downLoadImage fetches an image URL on a new thread through RequestTask, decodes the bytes into a
 * Bitmap and posts it to an ImageView via MainThread. On code 5 failures it retries up to three
 * times per URL, counted in the repeat map. getAdView wraps this ad and its AdBaseData into a
 * NativeAdView, so setBaseData should be called before building views.
 */
package com.zalvilor.ownadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalvilor.ownadsdk.thread.MainThread;
import com.zalvilor.ownadsdk.http.HttpRequest;
import com.zalvilor.ownadsdk.http.HttpResponse;
import com.zalvilor.ownadsdk.http.task.RequestTask;
import com.zalvilor.ownadsdk.http.task.ResponseCallback;
import com.zalvilor.ownadsdk.devices.AdBaseData;
import com.zalvilor.ownadsdk.nativeview.NativeAdView;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台广告组件
 */
public final class HkOwnNativeAd {
	private String mAdTitle; // 广告题目
	private String mAdDescription;// 广告描述
	private String mAdIcons;// 图标link地址
	private String mAdImages;// 图片地址集合
	private String mCallToAction;// 点击信息
	private double mAdStarRate;
	private Object mAdObject;

	/**
	 * Maps each URL to the number of retries already started. Entries are never cleared, so the
	 * limit covers the whole life of this object.
	 */
	private Map<String, Integer> repeat = new HashMap<String, Integer>();

	public final String getAdTitle() {
		return mAdTitle;
	}

	public final HkOwnNativeAd setAdTitle(String adTitle) {
		this.mAdTitle = adTitle;
		return this;
	}

	/*
	 * 绑定具体信息
	 */
	private AdBaseData baseData;
	
	/**
	 * Keeps the first value assigned while the field is still null; once a non-null value is set,
	 * later calls are ignored.
	 */
	public final void setBaseData(AdBaseData baseData) {
		if(this.baseData == null){
			this.baseData = baseData;
		}
	}
	public final String getAdDescription() {
		return mAdDescription;
	}

	public final HkOwnNativeAd setAdDescription(String adDescription) {
		this.mAdDescription = adDescription;
		return this;
	}

	public final String getAdCallToAction() {
		return mCallToAction;
	}


	public final HkOwnNativeAd setCallToAction(String callToAction) {
		this.mCallToAction = callToAction;
		return this;
	}

	public final double getAdStarRate() {
		return mAdStarRate;
	}

	public final void setAdStarRate(double adStarRate) {
		this.mAdStarRate = adStarRate;
	}

	public final Object getAdObject() {
		return mAdObject;
	}

	public final void setAdObject(Object adObject) {
		this.mAdObject = adObject;
	}

	public final String getAdIcons() {
		return mAdIcons;
	}

	public final HkOwnNativeAd setAdIcons(String mAdIcons) {
		this.mAdIcons = mAdIcons;
		return this;
	}

	public final String getAdImages() {
		return mAdImages;
	}

	public final HkOwnNativeAd setAdImages(String mAdImages) {
		this.mAdImages = mAdImages;
		return this;
	}

	/**
	 * Reads the same field as getAdCallToAction.
	 */
	public final String getCallToAction() {
		return mCallToAction;
	}

	/**
	 * 废弃，请用downLoadImage
	 * @param context
	 * @param image
	 * @param mManaging_icon_iv
	 */
	public static void downloadAndDisplayImage(Context context,Image image,ImageView mManaging_icon_iv){
	}

	/**
	 * 下载图片
	 * @param imageView
	 * @param url
	 */
	public final void downLoadImage(final ImageView imageView,final String url){
		// A null or empty URL returns at once, with no request and no callback.
		if(TextUtils.isEmpty(url)) {
			return;
		}
		HttpRequest request = new HttpRequest(url);
		ResponseCallback<byte[]> callback = new ResponseCallback<byte[]>() {
			@Override
			public void onSuccess(HttpResponse<byte[]> response) {
				final Bitmap bitmap;
				if(response != null){
					byte[] bytes = response.data;
					if(bytes != null){
						// decodeByteArray returns null for bytes it cannot decode, and the null
						// check below then leaves the ImageView unchanged.
						bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
						// The bitmap is set through MainThread because views may only be changed
						// on the UI thread.
						MainThread.post(new Runnable() {
							@Override
							public void run() {
								if(imageView != null && bitmap != null){
									imageView.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
			}

			@Override
			public void onFailure(HttpResponse response) {
				// 错误码为5时同一地址最多重试3次
				if(response != null && response.code == 5){
					// Example: the first code 5 failure stores 1 and retries, then 2 and 3 follow.
					// At a count of 3 the check fails, so one URL gets four attempts in all.
					if(repeat.get(url) == null ||repeat.get(url) < 3){
						// The count goes up before the retry starts, so that retry's own failure
						// reads it.
						if(repeat.get(url) == null){
							repeat.put(url, 1);
						}else{
							repeat.put(url, repeat.get(url)+1);
						}
						downLoadImage(imageView,url);
					}
				}
			}
		};
		RequestTask requestTask = new RequestTask(request,callback);
		// Every call, each retry included, starts its own new Thread to run the RequestTask.
		Thread t = new Thread(requestTask);
		t.start();
	}

	public final NativeAdView getAdView(Context context,int layoutId){
		// baseData is still null here if setBaseData has not been called.
		return new NativeAdView(this,context,layoutId,baseData);
	}
	public final NativeAdView getAdView(Context context,View layout){
		return new NativeAdView(this,context,layout,baseData);
	}
	@Override
	public final String toString() {
		return "HkOwnNativeAd{" +
				"mAdDescription='" + mAdDescription + '\'' +
				", mAdTitle='" + mAdTitle + '\'' +
				", mAdIcons=" + mAdIcons +
				", mAdImages=" + mAdImages +
				", mCallToAction='" + mCallToAction + '\'' +
				", mAdStarRate=" + mAdStarRate +
				", mAdObject=" + mAdObject +
				'}';
	}





}
