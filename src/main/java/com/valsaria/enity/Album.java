package com.valsaria.enity;

/**
 * One diary book. myAuthority is the caller's right on it as the server gives it (1 view, 2 edit,
 * 3 owner); no setter checks its input.
 */
public class Album {
	private String id;
	/**相册名*/
	private String name;
	/**描述*/
	private String note;
	/**创建时间*/
	private String createTime;
	/**权限*/
	private int myAuthority;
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
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getMyAuthority() {
		return myAuthority;
	}
	public void setMyAuthority(int myAuthority) {
		this.myAuthority = myAuthority;
	}
}
