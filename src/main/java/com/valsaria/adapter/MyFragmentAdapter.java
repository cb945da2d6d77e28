/*
 * Supplies the home screen's tab pages to a ViewPager: page i is the i-th Fragment of the caller's
 * list, and the page count is always that list's size.
 */
package com.valsaria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主页各标签页的适配器：第 i 页即列表中的第 i 个 Fragment
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentList;

	public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
