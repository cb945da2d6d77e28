/*
 * Shows the "about" screen. onCreate sets the layout and then runs init, initTitle and initView in
 * that order, so the views exist before they are looked up. initView shows the version name and
 * registers this activity as the click listener for two rows. onClick opens either the disclaimer
 * screen, with text read through ReadExcel, or the feedback screen.
 */
package com.valsaria.huayoutong.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaria.enity.UpdateConfig;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.ReadExcel;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

/**
 * 关于华幼通界面
 */
public class AboutActivity extends MyActivity implements View.OnClickListener {
	
	private RelativeLayout rl_disclaimer;//免责条款
	private RelativeLayout rl_feedback;//意见反馈
	private TextView tv_version;//版本信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		init();
		initTitle();
		initView();
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "关于华幼通");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	
	@Override
	public void initView() {
		super.initView();
		rl_disclaimer = (RelativeLayout)findViewById(R.id.rl_disclaimer);
		rl_feedback = (RelativeLayout)findViewById(R.id.rl_feedback);
		tv_version = (TextView)findViewById(R.id.tv_version);
		// Shown as "android " followed by the version name that UpdateConfig returns for this
		// context.
		tv_version.setText("android "+UpdateConfig.getVerName(this));
		
		rl_disclaimer.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_disclaimer://免责条款界面
			Intent intent1 = new Intent();
			intent1.setClass(AboutActivity.this, AboutUsActivity.class);
			String  context = ReadExcel.readMoreExcel(AboutActivity.this,
					"copyright");
			Bundle bundle=new Bundle();
			bundle.putString("context", context);
			bundle.putString("title", "免责条款");
			intent1.putExtras(bundle);
			AboutActivity.this.startActivity(intent1);
			break;
		case R.id.rl_feedback://发送反馈界面
			Intent intent2 = new  Intent();
			intent2.setClass(this, FeedbackActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
		
	}
}
