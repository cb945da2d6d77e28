package com.valsaria.enity;

/**
 * One friend group: its id, name and member count.
 */
public class FriendGroup {
	private String id;
	/**分组名*/
	private String groupName;
	/**成员数量*/
	private int membersCount;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getMembersCount() {
		return membersCount;
	}
	public void setMembersCount(int membersCount) {
		this.membersCount = membersCount;
	}
}
