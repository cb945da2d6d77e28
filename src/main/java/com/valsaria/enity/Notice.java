/*
 * Holds one school notice as id, sender, text, send time and read flag, each set and read back
 * unchanged with no checks.
 */
package com.valsaria.enity;

/**
 * One school notice. readed is false until set.
 */
public class Notice {
	private String id;
	/**发送人*/
	private String sender;
	/**内容*/
	private String content;
	/**发送时间*/
	private String createTime;
	/**是否已读*/
	private boolean readed;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * The send time is kept as the string given, with no parsing or format check.
	 */
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public boolean isReaded() {
		return readed;
	}
	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
