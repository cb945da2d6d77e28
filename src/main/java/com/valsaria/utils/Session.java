package com.valsaria.utils;

import com.valsaria.enity.UserInfo;

/**
 * 当前登录会话
 */
public class Session {
	// 登录用户信息，登录或切换身份时设置
	public static UserInfo userinfo;
	// 登录返回的会话Id
	public static String sessionId;
}
