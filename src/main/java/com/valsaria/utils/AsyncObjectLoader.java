/*
 * Runs Utils.getJSONfromURL on a new thread and posts the result to the main looper. There the
 * handler receives the JSON with an error flag that is true exactly when no JSON came back.
 */
package com.valsaria.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 异步请求服务器：在后台线程请求，结果在主线程回调
 */
public class AsyncObjectLoader {
	/**
	 * Bound to the main looper, so callbacks may touch views whatever thread loadObject is called
	 * from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @param url     请求地址
	 * @param params  表单参数，不为null时POST，为null时GET
	 * @param context 发起请求的Activity/Service，用于读取账户标识和处理登录失效
	 * @param objectHandler 回调，成功时(json, false)，失败时(null, true)
	 */
	public void loadObject(final String url, final List<NameValuePair> params, final Context context,
			final AsyncObjectHandler objectHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This blocking call runs on the background thread started above.
				final JSONObject json = Utils.getJSONfromURL(url, params, context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (objectHandler != null) {
							objectHandler.loadFinshHandler(json, json == null);
						}
					}
				});
			}
		}).start();
	}
}
