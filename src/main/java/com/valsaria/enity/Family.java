/*
 * Plain bean for one family member: an int bind flag plus relation, id, name and photo strings,
 * each stored and returned unchanged through getters and setters. toString lists all five fields
 * for logging.
 */
package com.valsaria.enity;

public class Family {
	
	/**
	 * An int rather than a boolean; no allowed values are checked, so any number is stored.
	 */
	private int hasBind;
	private String familyRelation;
	private String familyId;
	private String familyName;
	private String familyPhoto;
	

	public int getHasBind() {
		return hasBind;
	}

	public void setHasBind(int hasBind) {
		this.hasBind = hasBind;
	}

	public String getFamilyRelation() {
		return familyRelation;
	}

	public void setFamilyRelation(String familyRelation) {
		this.familyRelation = familyRelation;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getFamilyPhoto() {
		return familyPhoto;
	}

	public void setFamilyPhoto(String familyPhoto) {
		this.familyPhoto = familyPhoto;
	}

	@Override
	public String toString() {
		return "Family [hasBind=" + hasBind + ", familyRelation="
				+ familyRelation + ", familyId=" + familyId + ", familyName="
				+ familyName + ", familyPhoto=" + familyPhoto + "]";
	}
}
