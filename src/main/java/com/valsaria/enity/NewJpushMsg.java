/*
 * Serializable bean for one pushed message or notice: sender and first photo addresses, title,
 * content, send time, two int type codes and a related content id. All fields are plain get/set
 * pairs with no validation. Since no toString is defined, logging an instance prints only the
 * default class name and hash.
 */
package com.valsaria.enity;

import java.io.Serializable;

public class NewJpushMsg implements Serializable {
	
	/**
	 * Fixing the version means Java serialization does not derive one from the class shape, so
	 * adding a field does not by itself stop older serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;
	private String id;//消息id
	private int photoType;//类型
	private String senderPhoto;//图片地址
	private String targetMessageTitle;//标题
	private String targetMessageContent;
	private String sendTime;//时间
	private int messageType;//消息or通知
	private String firstPhoto;//图片地址
	private String contentId;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getPhotoType() {
		return photoType;
	}
	public void setPhotoType(int photoType) {
		this.photoType = photoType;
	}
	public String getSenderPhoto() {
		return senderPhoto;
	}
	public void setSenderPhoto(String senderPhoto) {
		this.senderPhoto = senderPhoto;
	}
	
	public String getTargetMessageTitle() {
		return targetMessageTitle;
	}
	public void setTargetMessageTitle(String targetMessageTitle) {
		this.targetMessageTitle = targetMessageTitle;
	}
	
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public String getFirstPhoto() {
		return firstPhoto;
	}
	public void setFirstPhoto(String firstPhoto) {
		this.firstPhoto = firstPhoto;
	}
	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public String getTargetMessageContent() {
		return targetMessageContent;
	}
	public void setTargetMessageContent(String targetMessageContent) {
		this.targetMessageContent = targetMessageContent;
	}
	
	
	
	
}
