/*
 * Holds one comment as plain strings: who wrote it, whom it answers, what it says and when. Each
 * setter stores its value as given, with no checks, and each getter returns it unchanged, so empty
 * or null reply fields must be handled by the reader.
 */
package com.valsaria.enity;

import java.io.Serializable;

/**
 * One comment on a diary or activity; replyUserId and replyUserName are empty for a plain comment.
 * Held by DiaryData, so it is Serializable.
 */
public class Comment implements Serializable {
	/**
	 * A fixed id keeps serialized comments readable after recompiling, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The comment's own id; the writer's id is kept separately in creatorId.
	 */
	private String id;
	/**评论人id*/
	private String creatorId;
	/**评论人名字*/
	private String creatorName;
	/**评论人头像*/
	private String creatorPhoto;
	/**被回复人id*/
	private String replyUserId;
	/**被回复人名字*/
	private String replyUserName;
	/**内容*/
	private String content;
	/**评论时间*/
	private String createTime;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getReplyUserId() {
		return replyUserId;
	}
	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}
	public String getReplyUserName() {
		return replyUserName;
	}
	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
