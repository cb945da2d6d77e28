package com.valsaria.photo;

/**
 * "我的日记"列表(GrowUpDailyListActivity)看大图，与ViewPagerActivity相同：
 * 启动者放入 image_urls、image_index、storageType。
 */
public class ViewPagerActivity2 extends ViewPagerActivity {
}
