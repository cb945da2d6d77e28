/*
 * Diary-book info screen: it reads albumId from the intent, sets a title bar with a back button,
 * and adds a right-hand button that opens DiaryOneFriendActivity for the same albumId.
 */
package com.valsaria.huayoutong.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

public class DiaryInfoActivity extends MyActivity {
	private String albumId;// 日记本id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diaryinfo);
		init();
		initTitle();
		initView();
	}

	@Override
	public void init() {
		// getStringExtra gives null when the extra is absent, and that null is passed on
		// unchanged.
		albumId = getIntent().getStringExtra("albumId");
		super.init();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "日记本信息");
		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The right-hand button shows the address drawable and forwards albumId under the same key
		// it was received with.
		TitlebarUtil.showRight1View(this, R.drawable.address).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DiaryInfoActivity.this, DiaryOneFriendActivity.class);
						intent.putExtra("albumId", albumId);
						startActivity(intent);
					}
				});
	}

	@Override
	public void initView() {
		super.initView();
	}

}
