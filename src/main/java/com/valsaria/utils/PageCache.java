/*
 * Stores server JSON strings in one private preferences file, keyed by the column-name constants,
 * so a page can show the last reply before or without a network fetch. saveCache and getCache pair
 * on the same key, and clearData wipes every column at once.
 */
package com.valsaria.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 页面数据缓存：按栏目名保存服务器返回的json字符串，无网络或进入页面时先显示缓存
 */
public class PageCache {
	// 缓存文件名
	private static final String CACHENAME = "huayoutong_pagecache";

	// 栏目名
	public static String diaryList = "diaryList";                         // 成长日志列表
	public static String growupdailylist_index = "growupdailylist_index"; // 个人日志列表首页
	public static String GrowDoc = "GrowDoc";                             // 发布日志草稿
	public static String publish = "publish";                             // 发布活动页面数据
	public static String SquareActivityList = "SquareActivityList";       // 广场活动列表
	public static String messageRecordList = "messageRecordList";         // 我的消息记录

	private static SharedPreferences getCacheSP(Context context) {
		return context.getSharedPreferences(CACHENAME, Context.MODE_PRIVATE);
	}

	// 读取缓存，没有时返回null
	public static String getCache(String column, Context context) {
		// A null column reads as no cache instead of reaching the preferences lookup.
		if (column == null) {
			return null;
		}
		return getCacheSP(context).getString(column, null);
	}

	// 保存缓存
	public static void saveCache(String column, String value, Context context) {
		if (column == null) {
			return;
		}
		// commit writes synchronously before returning, and putting a null value removes the key.
		getCacheSP(context).edit().putString(column, value).commit();
	}

	// 清除所有缓存(退出登录时)
	public static void clearData(Context context) {
		getCacheSP(context).edit().clear().commit();
	}
}
