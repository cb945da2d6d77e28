/*
 * Shows one notice's sender, time and content, taken from the extras NoticeActivity puts on its
 * intent under "sender", "createTime" and "content". onCreate runs init before initView because
 * initView copies the fields that init fills into the text views.
 */
package com.valsaria.huayoutong.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

public class NoticeDetailActivity extends MyActivity {


	private TextView tv_notice_sender;
	private TextView tv_notice_time;
	private TextView tv_notice_content;
	private String sender;
	private String time;
	private String content;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		init();
		initTitle();
		initView();
	}
	@Override
	public void init() {
		super.init();
		// Const.isJpush is cleared and Const.isJpushCount is set as soon as the screen opens,
		// before the views exist.
		Const.isJpush = false;
		// getExtras must be non-null here; a missing key only leaves its field null, which setText
		// shows as empty text.
		Bundle bundle = getIntent().getExtras();
		sender = bundle.getString("sender");
		time = bundle.getString("createTime");
		content = bundle.getString("content");
		Const.isJpushCount=true;
	}
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "校园通知");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void initView() {
		super.initView();
		tv_notice_sender = (TextView) findViewById(R.id.tv_notice_sender);
		tv_notice_time = (TextView) findViewById(R.id.tv_notice_time);
		tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
		tv_notice_sender.setText(sender);
		tv_notice_time.setText(time);
		tv_notice_content.setText(content);
	}
	
}
