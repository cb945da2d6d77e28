package com.valsaria.enity;

import java.io.Serializable;

/**
 * One family member of a child, with the phone to call. Held by the Serializable
 * ChildrenDetailEntity, so it is Serializable too.
 */
public class Person implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	/**与孩子的关系*/
	private String relation;
	/**电话*/
	private String phone;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
