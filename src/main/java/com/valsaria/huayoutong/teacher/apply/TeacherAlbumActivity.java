/*
 * Shows the teacher album screen with a title bar whose back button finishes the activity; it sets
 * the layout and title only, with no data loading and no other listeners.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.os.Bundle;
import android.view.View;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

/**
 * 老师相册管理
 */
public class TeacherAlbumActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_album);
		initTitle();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "相册管理");
		TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TeacherAlbumActivity.this.finish();
					}
				});
	}
}
