/*
 * Plain bean for one teacher entry: an int bind flag plus photo, classes, name, school and id
 * strings, each stored and returned unchanged with no validation. Unlike Family, it defines no
 * toString, so logging shows the default class name and hash.
 */
package com.valsaria.enity;

public class Teacher {
	/**
	 * Has the same int flag shape as hasBind in Family; any int is accepted.
	 */
	private int hasBind;
	private String teacherPhoto;
	private String teacherClasses;
	private String teacherName;
	private String teacherSchool;
	private String teacherId;
	public int getHasBind() {
		return hasBind;
	}
	public void setHasBind(int hasBind) {
		this.hasBind = hasBind;
	}

	
	public String getTeacherPhoto() {
		return teacherPhoto;
	}
	public void setTeacherPhoto(String teacherPhoto) {
		this.teacherPhoto = teacherPhoto;
	}
	public String getTeacherClasses() {
		return teacherClasses;
	}
	public void setTeacherClasses(String teacherClasses) {
		this.teacherClasses = teacherClasses;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getTeacherSchool() {
		return teacherSchool;
	}
	public void setTeacherSchool(String teacherSchool) {
		this.teacherSchool = teacherSchool;
	}
	public String getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	
}
