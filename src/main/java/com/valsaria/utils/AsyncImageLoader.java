/*
 * Downloads an image on a new thread for each call and decodes it with an optional sample size. It
 * then posts back to the main thread to set the image on the view and call the handler. The
 * handler runs whether or not loading worked, and receives null on any non-200 response, decode
 * failure or exception.
 */
package com.valsaria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片并显示到ImageView
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";
	/**
	 * Bound to the main looper, so the posted work can touch views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @param imageUrl  图片地址
	 * @param imageView 显示图片的控件
	 * @param sampleSize 缩小倍数(BitmapFactory的inSampleSize)，小于1时按1
	 * @param imageHandler 加载完成的回调，可为null
	 */
	public void loadDrawable(final String imageUrl, final ImageView imageView, final int sampleSize,
			final AsyncImageHandler imageHandler) {
		// One thread per request, with no pool or queue.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl, imageView, sampleSize);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On failure the view keeps whatever it showed before.
						if (drawable != null && imageView != null) {
							imageView.setImageDrawable(drawable);
						}
						if (imageHandler != null) {
							imageHandler.loadFinshHandler(drawable);
						}
					}
				});
			}
		}).start();
	}

	// 下载并解码图片，失败返回null
	private Drawable loadImageFromUrl(String imageUrl, ImageView imageView, int sampleSize) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(Utils.CONNECT_TIMEOUT);
			conn.setReadTimeout(Utils.READ_TIMEOUT);
			// Any status other than 200 returns null before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// An inSampleSize of 4 decodes a 1600x1200 image as 400x300; 0 or a negative value
			// becomes 1, which means full size.
			options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(imageView.getResources(), bitmap);
		} catch (Exception e) {
			Log.e(TAG, imageUrl + " : " + e);
			return null;
		} finally {
			// disconnect runs on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
