package com.valsaria.enity;

/**
 * One choice of a pull-down list (activity type, city, time or query type): id and name.
 */
public class PullTypes {
	private String id;
	private String name;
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
}
