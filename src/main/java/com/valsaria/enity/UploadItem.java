package com.valsaria.enity;

import java.util.List;

/**
 * A diary waiting to be posted, with the local paths of its pictures.
 */
public class UploadItem {
	private DiaryData diaryData;
	/**本地图片路径*/
	private List<String> list;
	public DiaryData getDiaryData() {
		return diaryData;
	}
	public void setDiaryData(DiaryData diaryData) {
		this.diaryData = diaryData;
	}
	public List<String> getList() {
		return list;
	}
	public void setList(List<String> list) {
		this.list = list;
	}
}
