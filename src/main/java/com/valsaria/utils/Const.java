/*
 * Holds the server addresses, all built from one base read from a system property, along with the
 * login preference keys and request codes. It also holds mutable static fields that one screen
 * sets and another reads, to share screen sizes, selected photos and refresh flags. This static
 * state lasts only as long as the process, so a restarted process starts again from the defaults.
 */
package com.valsaria.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 全局常量和页面之间共享的状态
 */
public class Const {
	/**
	 * 服务器地址，取系统属性 huayoutong.server，未设置时指向本机。以"/"结尾。
	 */
	public static final String SERVER = System.getProperty("huayoutong.server", "http://127.0.0.1:8080/");
	// 业务接口地址
	public static final String REQUEST_HOST = SERVER;
	// 日记本、相册、异常上传等接口地址
	public static final String REQUEST_HOST2 = SERVER;
	// 图片文件地址，服务器返回的图片路径都相对于它
	public static final String imgFileUrl = SERVER + "files/";

	// 登录信息 MAP_SHARE_LOGIN_TAG 中保存账户标识和用户Id的键
	public static final String TOKEN_NAME = "MAP_LOGIN_TOKEN";
	public static final String USERID_NAME = "MAP_LOGIN_USERID";

	// 微信分享的应用Id，取系统属性 huayoutong.wechat
	public static final String APP_ID_WEICHAT = System.getProperty("huayoutong.wechat", "wx0huayoutong");

	// 邀请好友、选择好友的请求码(也用作返回码)
	public static final int INVITE_FRIENDS = 101;
	/**
	 * The two codes have distinct values, so onActivityResult can tell the two flows apart.
	 */
	public static final int SELECT_FRIENDS = 102;

	// 屏幕尺寸，由HomeFragment设置
	public static int screenWidth;
	public static int screenHeight;
	public static float RATIO;

	// 发布日志时已选图片数
	public static int imgCount;
	// 正在上传的相册图片(本地路径)
	public static List<String> uploadingPhotos;
	// 刚发布的日志图片(本地路径)
	public static String[] postedDiaryPhotos;

	public static boolean isAccept = false;   // 接受了好友请求，好友列表要刷新
	public static boolean isDelete = false;   // 删除了相册图片，相册要刷新
	public static boolean isJpush = false;    // 从推送通知进入
	public static boolean isJpushCount = false; // 需要重新获取消息数
	public static boolean isRefresh = false;  // 日志列表需要重新加载
	public static boolean isUpload = false;   // 上传了相册图片，相册要刷新

	/**
	 * 本机号码，取不到时返回空字符串
	 */
	public static String getPhoneNumber(Context context) {
		// getLine1Number may return null, and the call can throw without permission; both cases
		// end as an empty string.
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				number = tm.getLine1Number();
			}
		} catch (Exception e) {
			// 没有读取电话状态的权限
			e.printStackTrace();
		}
		return number == null ? "" : number;
	}
}
