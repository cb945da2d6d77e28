/*
 * Shows the friends screen: it inflates activity_my_friend and sets a title and a back button that
 * finishes the activity.
 */
package com.valsaria.huayoutong.me;

import android.os.Bundle;
import android.view.View;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

/**
 * 我的好友
 */
public class MyfriendActivity extends MyActivity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend);
		// Only initTitle runs; unlike the other screens, onCreate never calls initView.
		initTitle();
	}
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "我的好友");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	

}
