/*
 * Bean for one check-out record that mirrors InAttendanceInfo but lacks the card and check-type
 * fields. SignAdapter parses outOperateTime as epoch milliseconds and treats outType 1 and 2 as
 * leave and any other value as a timed check-out.
 */
package com.valsaria.enity;

public class OutAttendanceInfo {
	private String outId;
	private String outOperateTime;
	private String outNote;
	private int outType;
	public String getOutId() {
		return outId;
	}
	public void setOutId(String outId) {
		this.outId = outId;
	}
	public String getOutOperateTime() {
		return outOperateTime;
	}
	public void setOutOperateTime(String outOperateTime) {
		this.outOperateTime = outOperateTime;
	}
	public String getOutNote() {
		return outNote;
	}
	public void setOutNote(String outNote) {
		this.outNote = outNote;
	}
	public int getOutType() {
		return outType;
	}
	public void setOutType(int outType) {
		this.outType = outType;
	}
	
}
