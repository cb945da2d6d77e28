package com.valsaria.enity;

/**
 * One item of a weekly evaluation: its name, score and sort number. id and type may be null.
 */
public class WeekExpressions {
	private String id;
	/**评价项*/
	private String name;
	/**分数*/
	private int score;
	/**排序*/
	private int sourtNum;
	/**类型*/
	private String type;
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
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getSourtNum() {
		return sourtNum;
	}
	public void setSourtNum(int sourtNum) {
		this.sourtNum = sourtNum;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
