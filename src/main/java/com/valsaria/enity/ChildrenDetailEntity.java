/*
 * Carries a child's profile as strings, filled from a JSON object by json2obj or through the
 * setters. Most string getters turn both null and the literal text "null" into an empty string,
 * because org.json's getString returns "null" for a JSON null value. json2obj never sets the
 * family list or the family address, so callers must supply them through their setters.
 */
package com.valsaria.enity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenDetailEntity implements Serializable {
	public List<Person> getFamily() {
		return family;
	}

	public void setFamily(List<Person> family) {
		this.family = family;
	}

	/**
	 * Returns the field unchanged, with none of the null or "null" filtering the other string
	 * getters do.
	 */
	public String getFamilyAddress() {
		return familyAddress;
	}

	public void setFamilyAddress(String familyAddress) {
		this.familyAddress = familyAddress;
	}

	/**
	 * Also returns the stored value unchanged, so a JSON null read by json2obj comes back as the
	 * text "null".
	 */
	public String getEntyTime() {
		return entyTime;
	}

	public void setEntyTime(String entyTime) {
		this.entyTime = entyTime;
	}

	/**
	 * The fields start as empty strings, so a getter called before any setter or json2obj returns
	 * "" rather than null.
	 */
	private String id = "";
	private String name = "";
	private String nickname = "";
	private String birthday = "";
	private String gradeclass = "";
	private String photo = "";

	private String liker = "";
	private String zodiacSign = "";
	private String school = "";
	private String favfood = "";
	private String gender = "";
	private String disgusting = "";
	private String entyTime = "";
	private String lover = "";
	private String friend = "";
	private String familyAddress = "";
	private List<Person> family;
	public String getId() {
		// Example: after json2obj reads {"id": null}, id holds "null" and this returns ""; a real
		// id such as "12" passes through unchanged.
		if(id==null||"null".equals(id)){
			return "";
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		if(name==null||"null".equals(name)){
			return "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		if(nickname==null||"null".equals(nickname)){
			return "";
		}
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthday() {
		if(birthday==null||"null".equals(birthday)){
			return "";
		}
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGradeclass() {
		if(gradeclass==null||"null".equals(gradeclass)){
			return "";
		}
		return gradeclass;
	}

	public void setGradeclass(String gradeclass) {
		this.gradeclass = gradeclass;
	}

	public String getPhoto() {
		if(photo==null||"null".equals(photo)){
			return "";
		}
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLiker() {
		if(liker==null||"null".equals(liker)){
			return "";
		}
		return liker;
	}

	public void setLiker(String liker) {
		this.liker = liker;
	}

	public String getZodiacSign() {
		if(zodiacSign==null||"null".equals(zodiacSign)){
			return "";
		}
		return zodiacSign;
	}

	public void setZodiacSign(String zodiacSign) {
		this.zodiacSign = zodiacSign;
	}

	public String getSchool() {
		if(school==null||"null".equals(school)){
			return "";
		}
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getFavfood() {
		if(favfood==null||"null".equals(favfood)){
			return "";
		}
		return favfood;
	}

	public void setFavfood(String favfood) {
		this.favfood = favfood;
	}

	public String getGender() {
		if(gender==null||"null".equals(gender)){
			return "";
		}
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getDisgusting() {
		if(disgusting==null||"null".equals(disgusting)){
			return "";
		}
		return disgusting;
	}
	public void setDisgusting(String disgusting) {
		this.disgusting = disgusting;
	}
	public String getLover() {
		if(lover==null||"null".equals(lover)){
			return "";
		}
		return lover;
	}
	public void setLover(String lover) {
		this.lover = lover;
	}
	public String getFriend() {
		if(friend==null||"null".equals(friend)){
			return "";
		}
		return friend;
	}
	public void setFriend(String friend) {
		this.friend = friend;
	}
	/**
	 * Copies the fields in a fixed order. getString throws on a missing key, so the copy stops at
	 * the first missing key: fields read before it keep their new values and fields after it keep
	 * their old ones.
	 */
	public void json2obj(JSONObject json) {
		try {
			id = json.getString("id");
			name = json.getString("name");
			nickname = json.getString("nickname");
			birthday = json.getString("birthday");
			// The JSON key "class" fills gradeclass.
			gradeclass = json.getString("class");
			liker = json.getString("liker");
			zodiacSign = json.getString("zodiacSign");
			photo = json.getString("photo");
			school = json.getString("school");
			favfood = json.getString("favfood");
			gender = json.getString("gender");
			disgusting = json.getString("disgusting");
			lover = json.getString("lover");
			friend = json.getString("friend");
			// The key "entryTime" fills the field named entyTime.
			entyTime = json.getString("entryTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
