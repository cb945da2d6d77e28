/*
 * Adds only the constructor that layout inflation calls, so it behaves as a plain ViewPager.
 */
package com.valsaria.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页底部标签对应的页面容器(home_fragment里的viewpager_home)
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
