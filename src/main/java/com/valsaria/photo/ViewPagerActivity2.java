package com.valsaria.photo;

import com.valsaria.enity.DiaryData;
import com.valsaria.huayoutong.diary.GrowUpDailyListActivity;

import java.util.Arrays;

/**
 * "我的日记"列表(GrowUpDailyListActivity)看大图：启动者放入的 image_index 是日记在
 * GrowUpDailyListActivity.diaryDataList 里的行，storageType 是这篇日记里被点的第几张图；
 * 图片列表和真正的存放位置从那篇日记取。
 */
public class ViewPagerActivity2 extends ViewPagerActivity {

	@Override
	protected void loadImages() {
		DiaryData diary = GrowUpDailyListActivity.diaryDataList.get(getIntent().getIntExtra("image_index", 0));
		showImages(Arrays.asList(diary.getLink()), diary.getStorageType(), getIntent().getIntExtra("storageType", 0));
	}
}
