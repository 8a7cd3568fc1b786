/*
 * Shows photos one per page in a ViewPager, drawing page views from a pool of inflated layouts
 * that is reused once a view has been detached. instantiateItem checks the read-storage
 * permission, reads the image's pixel size, and sizes the ImageView from that aspect ratio and the
 * screen size. It then loads the file through Glide with no caching, and shows an ad slot for
 * video entries. getItemPosition returns POSITION_NONE, so after setPhotos calls
 * notifyDataSetChanged every page is destroyed and bound again from the new list.
 */
package com.zalvilor.android.hicamera.gallery.album;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.nativead.GalleryNativeAdManager;
import com.zalvilor.android.nativead.NativeAdBinder;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平轮播图片的adapter
 */

public class AlbumPicAdapter extends PagerAdapter {
    /*默认加载大图权限,请求码*/
    private static final int REQUEST_READ_STORAGE = 11;

    /**
     * Can be null if the constructor gets null; getCount then reports 0 pages, and setPhotos swaps
     * null for an empty list.
     */
    private List<PhotoInfo> photos = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Pool of every page view inflated so far; it grows by one whenever no pooled view is free and
     * never shrinks.
     */
    private List<View> pagerViews = null;
    private OnImageBoundListener onImageBoundListener;
    private GalleryNativeAdManager nativeAdManager;

    public AlbumPicAdapter(Context context, List<PhotoInfo> photoInfos, OnImageBoundListener onImageBoundListener, GalleryNativeAdManager viewPagerListener) {
        photos = photoInfos;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.onImageBoundListener = onImageBoundListener;
        pagerViews = new ArrayList<>();
        nativeAdManager = viewPagerListener;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        if (photos == null) {
            this.photos = new ArrayList<>();
        } else {
            this.photos = photos;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that no existing page is still valid, so
        // notifyDataSetChanged tears down and re-instantiates all pages.
        return PagerAdapter.POSITION_NONE; //刷新ui需要,此方法每一次都会被调用
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The reused view carries the ViewHolder that getRecycledView set as its tag.
        View view = getRecycledView();
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Without the permission no image or ad is bound, the page is still added empty, and the
        // context is cast to BaseActivity to request the permission with code 11.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            // 有读内存卡权限,可以正常加载大图
            if (position < photos.size()) {
                PhotoInfo photoInfo = photos.get(position);
                int[] bitmapSize = ImageUtils.getSize(ImageUtils.decodeImage(context, photoInfo.path));
                // && binds tighter than ||, so a video always passes; an image passes only when
                // both decoded sides are at least 2 pixels (e.g. a width of 1 gives 1 / 2 == 0 and
                // shows the read-failed toast).
                if (bitmapSize[0] / 2 != 0 && bitmapSize[1] / 2 != 0 || photoInfo.isVideo) {
                    //根据图片的尺寸和手机的屏幕的尺寸来适配图片的显示
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                    Point screenPixel = ImageUtils.getScreenSize(context);

                    // Screen width over height, e.g. 1080x1920 gives 0.5625.
                    float destRatio = (float) screenPixel.x / screenPixel.y;

                    // Screen width is the default; only the last branch replaces it with
                    // wrap-content.
                    params.width = screenPixel.x;

                    // If a video's size reads as 0x0, 0f / 0 is NaN, every test below fails, and
                    // the wrap-content branch runs; a 3000x4000 photo gives 0.75 and a height of
                    // 1080 * 4 / 3 = 1440 on a 1080-wide screen.
                    float sourceRatio = (float) bitmapSize[0] / bitmapSize[1];

                    if (Math.abs(sourceRatio - 0.75f) < 0.05f) {
                        // 3 : 4
                        params.height = (screenPixel.x * 4) / 3;
                        viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    } else if (Math.abs(sourceRatio - 1.0f) < 0.05f) {
                        // 1 : 1
                        params.height = screenPixel.x;
                        viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else if (destRatio == sourceRatio) { // 铺满屏
                        params.height = screenPixel.y;
                        viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else if (Math.abs(sourceRatio - 0.56f) < 0.05f) {
                        //中间
                        params.height = screenPixel.y;
                        viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        //长宽自适应
                        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }

                    viewHolder.imageView.setLayoutParams(params);

                    // Skipping the memory cache and disk cache makes each page read the file
                    // again, and clearMemory then drops whatever Glide holds in memory.
                    Glide.with(context)
                            .load("file://" + photoInfo.path)
                            .crossFade()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(viewHolder.imageView);
                    Glide.get(context).clearMemory();
                } else {
                    // 读取图片出错, 不显示大图
                    Toast.makeText(context, context.getResources().getString(R.string.read_failed), Toast.LENGTH_LONG).show();
                }

                // The ad slot depends only on isVideo, so it is shown even when the size check
                // above failed.
                if (photoInfo.isVideo) {
                    viewHolder.adContainer.setVisibility(View.VISIBLE);

                    bindNativeAd(viewHolder, position, photoInfo);
                } else {
                    viewHolder.adContainer.setVisibility(View.GONE);
                }

            }
        } else {
            ((BaseActivity) context).requestPermissions(REQUEST_READ_STORAGE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        }

        // Runs for every page, including pages left empty for lack of permission or an
        // out-of-range position.
        if (onImageBoundListener != null) {
            onImageBoundListener.onImageBound(viewHolder.imageView);
        }

        // Once it has a parent, the view is no longer free in the pool until destroyItem removes
        // it.
        container.addView(view);

        return view;
    }

    /**
     * Clears any ad left in the recycled card before adding this entry's ad; any exception is only
     * logged, so a failed bind leaves the card empty but the page intact.
     */
    private void bindNativeAd(ViewHolder viewHolder, int position, PhotoInfo photoInfo) {
        try {
            if (viewHolder.cardView != null) {
                viewHolder.cardView.removeAllViews();
            }


            HKNativeAd hkNativeAd = photoInfo.nativeAd;
            if (hkNativeAd != null) {
                View adView = NativeAdBinder.create(context.getApplicationContext(), hkNativeAd);

                if (adView != null) {
                    viewHolder.cardView.addView(adView);
                }
            }
        } catch (Exception e) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Returns the first pooled view with no parent, or else inflates a new one with a null root,
     * tags it with its ViewHolder and adds it to the pool.
     */
    private View getRecycledView() {
        for (View recycledView : pagerViews) {
            if (recycledView.getParent() == null) {
                return recycledView;
            }
        }

        View recycledView = null;
        if (recycledView == null) {
            ViewHolder viewHolder = new ViewHolder();

            recycledView = inflater.inflate(R.layout.item_album_pic_pager, null);

            viewHolder.imageView = (ImageView) recycledView.findViewById(R.id.iv_album_pic);
            viewHolder.adContainer = (FrameLayout) recycledView.findViewById(R.id.ad_container);
            viewHolder.cardView = (CardView) recycledView.findViewById(R.id.id_cardview);

            recycledView.setTag(viewHolder);
            pagerViews.add(recycledView);
        }

        return recycledView;
    }

    /**
     * Caches the three child views looked up once per pooled layout.
     */
    class ViewHolder {
        ImageView imageView;
        FrameLayout adContainer;
        CardView cardView;
    }

    /**
     * Receives each page's ImageView as soon as it is bound, before the page is added to the
     * container.
     */
    public interface OnImageBoundListener {
        void onImageBound(ImageView imageView);
    }
}
