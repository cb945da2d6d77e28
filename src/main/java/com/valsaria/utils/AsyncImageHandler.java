package com.valsaria.utils;

import android.graphics.drawable.Drawable;

/**
 * AsyncImageLoader的回调，在主线程执行
 */
public interface AsyncImageHandler {
	/**
	 * @param draw 加载的图片，失败时为null
	 */
	public void loadFinshHandler(Drawable draw);
}
