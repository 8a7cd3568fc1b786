/*
 * Bitmap helpers for scaling, decoding a content Uri at reduced size, and saving or encoding
 * images. loadBitmapFromUri decodes in two passes: it reads the bounds first, then
 * calculateInSampleSize picks a subsampling factor for the real decode. The save and encode
 * methods catch their own I/O errors and only log them in debug builds, so callers see no failure
 * signal.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import com.zalvilor.android.app.HiApplication;
import com.ralsadex.framework.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Bitmap操作工具类
 * 
 */
public class BitmapUtil {
	private static final String TAG = BitmapUtil.class.getSimpleName();

	/**
	 * 放大bitmap
	 */
	public static Bitmap scaleBitmap(Context mContext, Bitmap bitmap, float multiple) {
		Bitmap newBitmap = null;
		// A zero width or height returns null instead of a new bitmap.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width > 0 && height > 0) {
			Matrix matrix = new Matrix();
			/**
			 * 重置
			 */
			matrix.reset();
			/**
			 * 缩放
			 */
			matrix.postScale(multiple, multiple); 
			
			/** 
			 * 缩放操作 
			 */
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return newBitmap;
	}

	
	/**
	 * set the actual picture size and preview size to call this method to
	 * calculate the picture's sampleSize avoid out of memory exception
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
											int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSize = 1;

		// Images that already fit within the request return 1, meaning no subsampling.
		if (width > reqWidth || height > reqHeight) {
			
			
			
			// Calculate ratios of height and width to requested height and
			// width
			final float widthRatio = (float)width * 1.0f / reqWidth;
			final float heightRatio = (float)height * 1.0f /  reqHeight;
			
			
			// Choose the largest ratio as inSampleSize value, so that the
			// decoded image fits within the requested width and height.
			inSampleSize = Math.max(
					Math.round(widthRatio),
					Math.round(heightRatio));
		}

		return inSampleSize;

	}

	/**
	 * 压缩Uri所指向的图片
	 * 
	 * @param uri
	 * @param minWidth
	 *            宽度
	 * @param minHeight
	 *            高度
	 */
	public static Bitmap loadBitmapFromUri(Uri uri, int minWidth, int minHeight) {
		Bitmap bmp = null;
		InputStream inputStream = null;
		try {
			Context mContext = HiApplication.getInstance();
			// The context comes from the application instance, so callers pass no Context.
			inputStream = mContext.getContentResolver().openInputStream(uri);
			// 返回Options对象的一些信息,不必返回图片
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// 设置为true就不会为Bitmap分配内存而是返回Bitmap对象的一些信息
			opt.inJustDecodeBounds = true;
			// 目的是取出options.outWidth和options.outHeight
			BitmapFactory.decodeStream(inputStream, null, opt);
			// The bounds pass consumes the stream, so it is closed here and the Uri is reopened
			// for the real decode.
			inputStream.close();
			/**
			 * opt.outHeight值原始图片的高,opt.outWidth是原始图片的宽
			 */
			if (opt.outWidth < 0 || opt.outHeight < 0) {
				// Failed bound decoding leaves the dimensions at -1, which returns null.
				return bmp;
			}

			// minWidth and minHeight only guide the sample size, so the result can still be larger
			// than them.
			opt.inSampleSize = calculateInSampleSize(opt, minWidth, minHeight);
			// decode Bitmap
			opt.inJustDecodeBounds = false;
			inputStream = mContext.getContentResolver().openInputStream(uri);
			/**
			 * opt.inSampleSize = ? 让程序知道取值多少像素的图片,不至于超出Dalvik虚拟机的内存范围
			 */
			bmp = BitmapFactory.decodeStream(inputStream,
					new Rect(), opt);
		} catch (Exception e) {
			if (LogUtils.isDebug()) {
				LogUtils.log(TAG, "-->::getBitmapFromUri " + e.getMessage());
			}
		} finally {
			// Closes the second stream, or the first one if an exception came before it was
			// reassigned.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		// Null if the Uri cannot be opened or decoded, since exceptions are caught above.
		return bmp;
	}

	/**
	 * 保存为jpg文件
	 * 
	 * @param file
	 * @param bitmap
	 * @param quality
	 */
	public static void saveJpeg(File file, Bitmap bitmap, int quality) {
		if (bitmap != null) {
			FileOutputStream fileOutputStream = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				fileOutputStream = new FileOutputStream(file);
				// Any failure, including a false result from compress, is hidden from the caller.
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
						fileOutputStream);
			} catch (Exception e) {
				if (LogUtils.isDebug()) {
					LogUtils.log(TAG, "-->::" + e.getMessage());
				}
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 保存为png文件
	 * 
	 * @param file
	 * @param bitmap
	 * @param quality
	 */
	public static void savePng(File file, Bitmap bitmap, int quality) {
		if (bitmap != null) {
			FileOutputStream fileOutputStream = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				fileOutputStream = new FileOutputStream(file);
				// PNG is lossless, so the quality value has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, quality,
						fileOutputStream);
			} catch (Exception e) {
				if (LogUtils.isDebug()) {
					LogUtils.log(TAG, "-->::" + e.getMessage());
				}
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 调整Bitmap大小
	 * 
	 * @param bitmap
	 *            初始Bitmap
	 * @param newWidth
	 *            新宽度
	 * @param newHeight
	 *            新高度
	 * @return 新的Bitmap
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, double newWidth,
			double newHeight) {
		// Each axis scales on its own, so the aspect ratio can change: 200x100 to 100x100 gives
		// scales 0.5 and 1.0.
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height,
				matrix, true);
	}

	/**
	 * 读取图片文件并返回PNG格式的字节数据,文件不存在时返回null
	 */
	public static byte[] loadPngBytes(String path) {
		File theFile = new File(path);
		if (theFile.exists()) {
			// Whatever format the file is in, it is re-encoded as PNG at quality 100. An
			// undecodable file returns null.
			Bitmap mBitmap = BitmapFactory.decodeFile(path);
			if (mBitmap == null) {
				return null;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			try {
				baos.flush();
				baos.close();
			} catch (Exception e) {
				if (LogUtils.isDebug()) {
					LogUtils.logException(e);
				}
			}

			return baos.toByteArray();
		}
		return null;
	}
}
