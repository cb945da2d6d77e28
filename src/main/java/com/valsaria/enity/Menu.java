package com.valsaria.enity;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a recipe or study plan: a title with either its items in menus, a photo, or a
 * content text; the top entry carries the suggestion. menus starts as an empty list.
 */
public class Menu {
	/**标题*/
	private String title;
	/**内容*/
	private String content;
	/**图片*/
	private String photo;
	/**建议*/
	private String sugestion;
	/**子项*/
	private List<Menu> menus = new ArrayList<Menu>();
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getSugestion() {
		return sugestion;
	}
	public void setSugestion(String sugestion) {
		this.sugestion = sugestion;
	}
	public List<Menu> getMenus() {
		return menus;
	}
	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}
}
