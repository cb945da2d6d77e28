package com.valsaria.enity;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.valsaria.utils.Const;

/**
 * Where the update check and the update download are found, and the installed version.
 */
public class UpdateConfig {
	/**更新服务器地址*/
	public static final String UPDATE_SERVER = Const.SERVER + "update/";
	/**版本信息文件(verCode, verName, updateInfo)*/
	public static final String UPDATE_VERJSON = "ver.json";
	/**安装包文件名*/
	public static final String UPDATE_APKNAME = "huayoutong.apk";
	/**下载后保存的文件名(应用自己的外部文件目录下)*/
	public static final String UPDATE_SAVENAME = "huayoutong_update.apk";

	/**
	 * The installed versionCode, or -1 when the package manager does not know this package.
	 */
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * The installed versionName, or "" when the package manager does not know this package.
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
}
