package com.valsaria.enity;

import java.io.Serializable;
import java.util.List;

/**
 * A general list row: a student, a class (with its students in datalist), a message, a notice, an
 * album or a photo, as each screen fills it. It is passed in a Bundle, so it is Serializable.
 */
public class News implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**标题/名字*/
	private String title;
	/**内容*/
	private String content;
	/**时间*/
	private String date;
	/**发送人*/
	private String userName;
	/**图片*/
	private String imgSrc;
	/**缩略图*/
	private String imgSrcthumb;
	/**数量*/
	private int index;
	/**图片存储位置*/
	private int storageType;
	/**是否有未回复*/
	private boolean isreply;
	/**是否已读*/
	private boolean isRead;
	/**下级列表*/
	private List<News> datalist;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getImgSrc() {
		return imgSrc;
	}
	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}
	public String getImgSrcthumb() {
		return imgSrcthumb;
	}
	public void setImgSrcthumb(String imgSrcthumb) {
		this.imgSrcthumb = imgSrcthumb;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getStorageType() {
		return storageType;
	}
	public void setStorageType(int storageType) {
		this.storageType = storageType;
	}
	public boolean getIsIsreply() {
		return isreply;
	}
	public void setIsreply(boolean isreply) {
		this.isreply = isreply;
	}
	public boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
	public List<News> getDatalist() {
		return datalist;
	}
	public void setDatalist(List<News> datalist) {
		this.datalist = datalist;
	}
}
