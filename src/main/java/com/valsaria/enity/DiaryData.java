/*
 * Holds one diary post or activity record as a Serializable bean: creator details, content, image
 * links, activity time and place, counters, int flags, and the attached comment, like and attend
 * lists. Every field goes through a plain getter and setter with no checks or conversion, so
 * values are stored exactly as given, null included. toString prints most of the fields for
 * logging and expands the arrays through Arrays.toString.
 */
package com.valsaria.enity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class DiaryData implements Serializable{
	/**
	 * Because the value is fixed, Java serialization does not compute a version from the class
	 * shape, so adding a field does not by itself make older serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/**创建时间*/
	private String createTime;
	/**创建者对象id*/
	private String creatorId;
	/**创建人名字*/
	private String creatorName;
	/**创建者头像*/
	private String creatorPhoto;
	/**内容*/
	private String content;
	/*活动类型*/
	private String ActivityType;
	/*被邀请人id*/
	private String[] invite_friendsId;
	/*活动开始时间*/
	private String activityStartTime;
	/*活动结束时间*/
	private String activityEndTime;
	/*活动地点*/
	private String activityPlace;
	/*活动联系电话*/
	private String activityPhone;
	/*日志or活动*/
	private int diaryOrActivity;
	/*收藏数量*/
	private int collectCount;
	/*参与数量*/
	private int attendCount;
	/*可见类型*/
	private int visibleType;
	/**图片链接*/
	private String[] link;
	/**缩略图链接*/
	private String[] thumbLink;
	/**评论列表*/
	private List<Comment> commentList;
	/**赞列表*/
	private List<Islike> islikeList;
	/*活动城市id*/
	private String activityTownId;
	
	private String shareId;
	/**
	 * These int flags are stored as given; no range of values is checked.
	 */
	private int isInvited;
	private int isAttented;
	private int isCollected;
	/**
	 * Serializing this object also serializes this list and the comment and like lists. If the
	 * list implementation or any of the Attend, Comment or Islike elements is not serializable,
	 * writeObject throws NotSerializableException.
	 */
	private List<Attend> attendList;
	private int storageType;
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
	public String getActivityPlace() {
		return activityPlace;
	}
	public void setActivityPlace(String activityPlace) {
		this.activityPlace = activityPlace;
	}
	public String getActivityPhone() {
		return activityPhone;
	}
	public void setActivityPhone(String activityPhone) {
		this.activityPhone = activityPhone;
	}
	public int getDiaryOrActivity() {
		return diaryOrActivity;
	}
	public void setDiaryOrActivity(int diaryOrActivity) {
		this.diaryOrActivity = diaryOrActivity;
	}
	/**
	 * Returns the stored array itself, not a copy, so a caller's changes to its elements show up
	 * in this object; setLink likewise keeps the caller's array.
	 */
	public String[] getLink() {
		return link;
	}
	public void setLink(String[] link) {
		this.link = link;
	}
	public String[] getThumbLink() {
		return thumbLink;
	}
	public void setThumbLink(String[] thumbLink) {
		this.thumbLink = thumbLink;
	}
	public List<Comment> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
	public List<Islike> getIslikeList() {
		return islikeList;
	}
	public void setIslikeList(List<Islike> islikeList) {
		this.islikeList = islikeList;
	}
	public String getActivityStartTime() {
		return activityStartTime;
	}
	public void setActivityStartTime(String activityStartTime) {
		this.activityStartTime = activityStartTime;
	}
	public String getActivityEndTime() {
		return activityEndTime;
	}
	public void setActivityEndTime(String activityEndTime) {
		this.activityEndTime = activityEndTime;
	}
	public int getCollectCount() {
		return collectCount;
	}
	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}
	public int getAttendCount() {
		return attendCount;
	}
	public void setAttendCount(int attendCount) {
		this.attendCount = attendCount;
	}
	
	public int getVisibleType() {
		return visibleType;
	}
	public void setVisibleType(int visibleType) {
		this.visibleType = visibleType;
	}
	
	/**
	 * The field name starts with a capital letter, so the setter can assign ActivityType directly,
	 * since the parameter name differs only in case and needs no this. prefix.
	 */
	public String getActivityType() {
		return ActivityType;
		
	}
	public void setActivityType(String activityType) {
		ActivityType = activityType;
	}
	/**
	 * As with link, this array is shared with the caller rather than copied.
	 */
	public String[] getInvite_friendsId() {
		return invite_friendsId;
	}
	public void setInvite_friendsId(String[] invite_friendsId) {
		this.invite_friendsId = invite_friendsId;
	}
	
	public int getIsAttented() {
		return isAttented;
	}
	public void setIsAttented(int isAttented) {
		this.isAttented = isAttented;
	}
	public int getIsCollected() {
		return isCollected;
	}
	public void setIsCollected(int isCollected) {
		this.isCollected = isCollected;
	}
	public int getIsInvited() {
		return isInvited;
	}
	public void setIsInvited(int isInvited) {
		this.isInvited = isInvited;
	}
	public List<Attend> getAttendList() {
		return attendList;
	}
	public void setAttendList(List<Attend> attendList) {
		this.attendList = attendList;
	}
	public String getActivityTownId() {
		return activityTownId;
	}
	public void setActivityTownId(String activityTownId) {
		this.activityTownId = activityTownId;
	}
	public String getShareId() {
		return shareId;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	
	public int getStorageType() {
		return storageType;
	}
	public void setStorageType(int storageType) {
		this.storageType = storageType;
	}
	@Override
	public String toString() {
		// Arrays.toString prints the array elements instead of an array identity, while the lists
		// rely on their own toString and so on the element classes. activityTownId, shareId,
		// isInvited, isAttented, isCollected, attendList and storageType are left out.
		return "DiaryData [id=" + id + ", createTime=" + createTime
				+ ", creatorId=" + creatorId + ", creatorName=" + creatorName
				+ ", creatorPhoto=" + creatorPhoto + ", content=" + content
				+ ", ActivityType=" + ActivityType + ", invite_friendsId="
				+ Arrays.toString(invite_friendsId) + ", activityStartTime="
				+ activityStartTime + ", activityEndTime=" + activityEndTime
				+ ", activityPlace=" + activityPlace + ", activityPhone="
				+ activityPhone + ", diaryOrActivity=" + diaryOrActivity
				+ ", collectCount=" + collectCount + ", attendCount="
				+ attendCount + ", visibleType=" + visibleType + ", link="
				+ Arrays.toString(link) + ", thumbLink="
				+ Arrays.toString(thumbLink) + ", commentList=" + commentList
				+ ", islikeList=" + islikeList + "]";
	}
}
