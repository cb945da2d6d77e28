package com.valsaria.utils;

import android.os.Environment;

/**
 * 本地数据库常量
 */
public class Constant {
	/**
	 * 缓存数据库所在目录(SD卡上的应用目录)，以"/"结尾
	 */
	public static final String DB_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/huayoutong/";
}
