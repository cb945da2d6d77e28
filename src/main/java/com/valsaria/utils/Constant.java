package com.valsaria.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 本地数据库常量
 */
public class Constant {
	/**
	 * 缓存数据库所在目录，以"/"结尾。取应用自己的databases目录，
	 * SQLiteOpenHelper打开的也是这个目录下的文件。
	 */
	public static final String DB_PATH = getDatabaseDir();

	private static String getDatabaseDir() {
		try {
			// 当前进程的Application
			Context app = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			if (app != null) {
				return app.getDatabasePath("cachefile").getParentFile().getAbsolutePath() + "/";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 取不到Application时，用默认的应用数据目录
		String pkg = com.valsaria.view.R.class.getName();
		pkg = pkg.substring(0, pkg.lastIndexOf('.'));
		return Environment.getDataDirectory().getAbsolutePath() + File.separator + "data"
				+ File.separator + pkg + File.separator + "databases" + File.separator;
	}
}
