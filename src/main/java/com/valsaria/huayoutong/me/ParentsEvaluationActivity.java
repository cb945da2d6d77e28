/*
 * Shows two stacked pages on one screen and switches between them with two tab headers. initView
 * builds a helper over each page and calls its onCreate with that page as root. It then shows the
 * home page first and asks both helpers to load, but only when the network check passes. changTab
 * is where visibility and header colours change, and both branches set both pages and both
 * colours, so they always flip together.
 */
package com.valsaria.huayoutong.me;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

/**
 * 家长评价界面:两个标签页,"在家表现"由家长打分并提交(GrowUpEvaluationHomeActivity),
 * "在校表现"只读显示老师的评价(GrowUpEvaluationSchoolActivity)。不指定周次,weekId 为空时由后台取本周。
 */
public class ParentsEvaluationActivity extends MyActivity {

	private RelativeLayout rl_at_home;
	private RelativeLayout rl_at_shcool;
	private TextView tv_at_home;
	private TextView tv_at_shcool;
	private LinearLayout homeDiv;
	private LinearLayout schoolDiv;
	private GrowUpEvaluationHomeActivity homeEvaluation;
	private GrowUpEvaluationSchoolActivity schoolEvaluation;
	/**
	 * Passed unchanged to both helpers and never reassigned here, so both pages ask for the same
	 * week.
	 */
	private String weekId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initView looks up any view in it.
		setContentView(R.layout.activity_parents_evaluation);
		initTitle();
		initView();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "家长评价");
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
		rl_at_home = (RelativeLayout) findViewById(R.id.rl_at_home);
		rl_at_shcool = (RelativeLayout) findViewById(R.id.rl_at_shcool);
		tv_at_home = (TextView) findViewById(R.id.tv_at_home);
		tv_at_shcool = (TextView) findViewById(R.id.tv_at_shcool);
		homeDiv = (LinearLayout) findViewById(R.id.family);
		schoolDiv = (LinearLayout) findViewById(R.id.school);

		// 两页各自的控件 id 相同,所以各自以所在的页为根查找
		homeEvaluation = new GrowUpEvaluationHomeActivity(homeDiv, this, weekId);
		// Each helper gets onCreate right after it is built and before any loadData call; both
		// pages keep that order.
		homeEvaluation.onCreate();
		schoolEvaluation = new GrowUpEvaluationSchoolActivity(schoolDiv, this, weekId);
		schoolEvaluation.onCreate();

		rl_at_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changTab(1);
			}
		});
		rl_at_shcool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changTab(2);
			}
		});
		// Tab 1 is home and is selected before loading starts; without this call the pages keep
		// whatever visibility the layout gives them.
		changTab(1);

		// Offline, neither page loads and nothing here retries later.
		if (Utils.checkNetwork(this)) {
			homeEvaluation.loadData();
			schoolEvaluation.loadData();
		}
	}

	private void changTab(int index) {
		// Any index other than 1 selects the school page; the two listeners only pass 1 or 2.
		if (index == 1) {
			homeDiv.setVisibility(View.VISIBLE);
			schoolDiv.setVisibility(View.GONE);
			tv_at_home.setTextColor(getResources().getColor(R.color.orange1));
			tv_at_shcool.setTextColor(getResources().getColor(R.color.black));
		} else {
			homeDiv.setVisibility(View.GONE);
			schoolDiv.setVisibility(View.VISIBLE);
			tv_at_home.setTextColor(getResources().getColor(R.color.black));
			tv_at_shcool.setTextColor(getResources().getColor(R.color.orange1));
		}
	}
}
