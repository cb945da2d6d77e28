/*
 * Shows a title and a body text supplied by the caller. init reads both from the Intent extras
 * before initTitle and initView use them; with no extras both stay null.
 */
package com.valsaria.huayoutong.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

/**
 * 文字说明界面(免责条款等):标题和正文由启动方在 extras 的 "title"、"context" 中给出。
 */
public class AboutUsActivity extends MyActivity {

	private TextView tv_detailcontext;
	private String title;
	/**
	 * Holds the body text as a String; despite its name it is not an Android Context.
	 */
	private String context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// init must run first, because initTitle and initView read the title and body it fills.
		init();
		initTitle();
		initView();
	}

	@Override
	public void init() {
		super.init();
		Bundle bundle = getIntent().getExtras();
		// With no extras both fields stay null, and setText(null) leaves the body empty.
		if (bundle != null) {
			title = bundle.getString("title");
			context = bundle.getString("context");
		}
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, title);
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
		tv_detailcontext = (TextView) findViewById(R.id.tv_detailcontext);
		tv_detailcontext.setText(context);
	}
}
