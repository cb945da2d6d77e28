/*
 * Bean for one check-in record. SignAdapter parses inOperateTime with Long.parseLong as epoch
 * milliseconds and reads inType, where 1 and 2 select leave labels and any other value shows the
 * time.
 */
package com.valsaria.enity;

public class InAttendanceInfo {
	private String inId;
	/**
	 * Kept as a string, it must hold a decimal millisecond count, or the parse in SignAdapter
	 * throws.
	 */
	private String inOperateTime;
	private String inNote;
	private int inType;
	private String cardCode;
	private int checkType;
	public String getInId() {
		return inId;
	}
	public void setInId(String inId) {
		this.inId = inId;
	}
	public String getInOperateTime() {
		return inOperateTime;
	}
	public void setInOperateTime(String inOperateTime) {
		this.inOperateTime = inOperateTime;
	}
	public String getInNote() {
		return inNote;
	}
	public void setInNote(String inNote) {
		this.inNote = inNote;
	}
	public int getInType() {
		return inType;
	}
	public void setInType(int inType) {
		this.inType = inType;
	}
	public String getCardCode() {
		return cardCode;
	}
	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}
	public int getCheckType() {
		return checkType;
	}
	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}
	
}
