/*
 * Reads this app's versionCode from the package manager and gives -1 if the lookup fails.
 */
package com.valsaria.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 软件参数
 */
public class SoftParam {
	/**
	 * 应用的版本号(versionCode)，取不到时返回-1
	 */
	public static int getVersionCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}
}
