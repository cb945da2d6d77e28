package com.valsaria.enity;

/**
 * The photos of one day of an album: the day and the photo paths.
 */
public class Photos {
	/**日期*/
	private String time;
	/**图片列表*/
	private String[] photo_list;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String[] getPhoto_list() {
		return photo_list;
	}
	public void setPhoto_list(String[] photo_list) {
		this.photo_list = photo_list;
	}
}
