/*
 * Holds one batch of attendance data: a list of check-in records, a list of check-out records and
 * a separate count for each. The counts are plain fields set on their own, so nothing keeps them
 * equal to the list sizes. SignAdapter reads only the lists and accepts either one being null.
 */
package com.valsaria.enity;

import java.util.List;

public class AttendanceInfo {
	private int inListSize;
	private int outListSize;
	private List<InAttendanceInfo> inAttendanceInfolist;
	private List<OutAttendanceInfo> outAttendanceInfolist;
	public int getInListSize() {
		return inListSize;
	}
	public void setInListSize(int inListSize) {
		this.inListSize = inListSize;
	}
	public int getOutListSize() {
		return outListSize;
	}
	public void setOutListSize(int outListSize) {
		this.outListSize = outListSize;
	}
	public List<InAttendanceInfo> getInAttendanceInfolist() {
		return inAttendanceInfolist;
	}
	public void setInAttendanceInfolist(List<InAttendanceInfo> inAttendanceInfolist) {
		this.inAttendanceInfolist = inAttendanceInfolist;
	}
	public List<OutAttendanceInfo> getOutAttendanceInfolist() {
		return outAttendanceInfolist;
	}
	public void setOutAttendanceInfolist(
			List<OutAttendanceInfo> outAttendanceInfolist) {
		this.outAttendanceInfolist = outAttendanceInfolist;
	}
	@Override
	public String toString() {
		return "AttendanceInfo [inListSize=" + inListSize + ", outListSize="
				+ outListSize + ", inAttendanceInfolist="
				+ inAttendanceInfolist + ", outAttendanceInfolist="
				+ outAttendanceInfolist + "]";
	}
	
}
