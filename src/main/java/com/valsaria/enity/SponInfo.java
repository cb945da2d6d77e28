/*
 * Plain bean holding an id, a nickname, a note and a photo string, each kept exactly as set and
 * returned unchanged; no values are checked and no toString is defined.
 */
package com.valsaria.enity;

public class SponInfo {
	private String id;
	private String sponNickName;
	private String sponNote;
	private String sponPhoto;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSponNote() {
		return sponNote;
	}
	public void setSponNote(String sponNote) {
		this.sponNote = sponNote;
	}
	public String getSponNickName() {
		return sponNickName;
	}
	public void setSponNickName(String sponNickName) {
		this.sponNickName = sponNickName;
	}
	public String getSponPhoto() {
		return sponPhoto;
	}
	public void setSponPhoto(String sponPhoto) {
		this.sponPhoto = sponPhoto;
	}
	
}
