package com.valsaria.enity;

import java.io.Serializable;

/**
 * One participant of an activity. Held by DiaryData, so it is Serializable.
 */
public class Attend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**参与人名字*/
	private String name;
	/**头像*/
	private String photoPath;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
}
