/*
 * Small bean that pairs an int push type code with a count; both are stored and returned
 * unchanged.
 */
package com.valsaria.enity;

public class Jpush {
	private int jpushType;//推送类型
	private int count;//数量
	
	public int getJpushType() {
		return jpushType;
	}
	public void setJpushType(int jpushType) {
		this.jpushType = jpushType;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
}
