package com.valsaria.enity;

import java.io.Serializable;

/**
 * A user found by phone number. It is passed to PersonalInfoActivity in a Bundle, so it is
 * Serializable. friendState is the relation to the caller as the server gives it.
 */
public class PersonalInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**昵称*/
	private String nickName;
	/**头像*/
	private String photo;
	/**备注名*/
	private String showNoteName;
	/**好友状态*/
	private int friendState;
	/**关系id*/
	private String relationId;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setShowNoteName(String showNoteName) {
		this.showNoteName = showNoteName;
	}
	public int getFriendState() {
		return friendState;
	}
	public void setFriendState(int friendState) {
		this.friendState = friendState;
	}
	public String getRelationId() {
		return relationId;
	}
	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}
}
