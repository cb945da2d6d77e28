/*
 * Small string, date, connectivity and name-check helpers; isConnected is also the check behind
 * Utils.checkNetwork.
 */
package com.valsaria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {
	// 别名和标签只能是字母、数字、下划线、中划线和汉字
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA5A-Za-z0-9_-]+$");

	/**
	 * 显示用的字符串：null或"null"显示为空，去掉首尾空白
	 */
	public static String formatString(String str) {
		// The literal text null is treated like a missing value; other text is trimmed, so " ab "
		// gives "ab".
		if (str == null || "null".equals(str)) {
			return "";
		}
		return str.trim();
	}

	/**
	 * 把毫秒时间按格式转成字符串，如 ("yyyy-MM-dd HH:mm:ss", 毫秒)
	 */
	public static String transferLongToDate(String dateFormat, long millSec) {
		// Formats in the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(new Date(millSec));
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return false;
		}
		NetworkInfo info = conn.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 推送别名或标签是否有效：不为空，只含字母、数字、下划线、中划线和汉字
	 */
	public static boolean isValidTagAndAlias(String s) {
		// The + makes an empty string fail; class_1 matches, while "a b" fails on the space.
		return s != null && TAG_ALIAS.matcher(s).matches();
	}
}
