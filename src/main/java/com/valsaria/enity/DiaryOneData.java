/*
 * Carries one diary between screens: author, text, picture links, storage type, comment count and
 * visibility. All fields are filled from outside and read back unchanged, with no checks. The two
 * picture arrays are stored and returned as the same array objects, so a caller that changes an
 * array also changes the diary it came from.
 */
package com.valsaria.enity;

import java.io.Serializable;

/**
 * One diary in a diary book. It travels in an Intent, so it is Serializable.
 */
public class DiaryOneData implements Serializable {
	/**
	 * A fixed id keeps a serialized diary readable after recompiling, while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/**创建时间*/
	private String createTime;
	/**创建者id*/
	private String creatorId;
	/**创建人名字*/
	private String creatorName;
	/**创建者头像*/
	private String creatorPhoto;
	/**内容*/
	private String content;
	/**图片链接*/
	private String[] link;
	/**缩略图链接*/
	private String[] thumbLink;
	/**图片存储位置*/
	private int storageType;
	/**评论数量*/
	private int commentCount;
	/**可见类型*/
	private int visibleType;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	public String getCreatorName() {
		return creatorName;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	public String getCreatorPhoto() {
		return creatorPhoto;
	}
	public void setCreatorPhoto(String creatorPhoto) {
		this.creatorPhoto = creatorPhoto;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Returns the stored array itself, not a copy; it may be null if never set.
	 */
	public String[] getLink() {
		return link;
	}
	/**
	 * Keeps the caller's array reference, so later writes into that array show here.
	 */
	public void setLink(String[] link) {
		this.link = link;
	}
	public String[] getThumbLink() {
		return thumbLink;
	}
	public void setThumbLink(String[] thumbLink) {
		this.thumbLink = thumbLink;
	}
	public int getStorageType() {
		return storageType;
	}
	public void setStorageType(int storageType) {
		this.storageType = storageType;
	}
	/**
	 * A stored number only; nothing here counts a list of comments to produce it.
	 */
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public void setVisibleType(int visibleType) {
		this.visibleType = visibleType;
	}
}
