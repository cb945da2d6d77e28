package com.valsaria.enity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, filled from the "userinfo" object of the login and switch-role answers.
 * Fields are null until set.
 */
public class UserInfo {
	private String id;
	/**真实姓名*/
	private String truename;
	/**登录名*/
	private String username;
	/**昵称*/
	private String nickname;
	/**头像*/
	private String my_avter_photo;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTruename() {
		return truename;
	}
	public String getUsername() {
		return username;
	}
	public String getNickname() {
		return nickname;
	}
	public String getMy_avter_photo() {
		return my_avter_photo;
	}
	/**
	 * Reads the keys id, truename, username, nickname and my_avter_photo in that order. The first
	 * missing key throws; the exception is caught and printed, and the fields read before it keep
	 * their new values.
	 */
	public void jsonObj2Obj(JSONObject json) {
		try {
			id = json.getString("id");
			truename = json.getString("truename");
			username = json.getString("username");
			nickname = json.getString("nickname");
			my_avter_photo = json.getString("my_avter_photo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
