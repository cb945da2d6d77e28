/*
 * Shows the campus news screen with only a title bar. The layout is set before initTitle so the
 * title bar views exist, and the back button finishes the activity.
 */
package com.valsaria.huayoutong.me;

import android.os.Bundle;
import android.view.View;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

/**
 * 校园动态界面
 */
public class Campus_DynamicActivity extends MyActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_dynamic);
		initTitle();
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "校园动态");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
