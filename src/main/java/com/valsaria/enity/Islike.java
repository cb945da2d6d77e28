package com.valsaria.enity;

import java.io.Serializable;

/**
 * One "like" on a diary or activity: the id, name and photo of the user who gave it.
 * Held by DiaryData, so it is Serializable.
 */
public class Islike implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**点赞人名字*/
	private String truename;
	/**点赞人头像*/
	private String photo;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTruename() {
		return truename;
	}
	public void setTruename(String truename) {
		this.truename = truename;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
