package com.valsaria.utils;

import org.json.JSONObject;

/**
 * AsyncObjectLoader的回调，在主线程执行
 */
public interface AsyncObjectHandler {
	/**
	 * @param json    服务器返回的json，失败时为null
	 * @param iserror 请求是否失败
	 */
	public void loadFinshHandler(JSONObject json, boolean iserror);
}
