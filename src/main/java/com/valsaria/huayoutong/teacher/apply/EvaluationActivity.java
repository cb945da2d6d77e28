/*
 * Shows one student's weekly evaluation as two tab pages on a single screen, with school shown
 * first. init reads the extras before initTitle and initView run, because both need them: the
 * title shows the name, and each page helper is built with the student and week ids. Each helper
 * gets its page as root and has onCreate called before loadData. loadData runs for both pages only
 * when the network check passes. changTab switches the pages and the header colours together.
 */
package com.valsaria.huayoutong.teacher.apply;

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
 * 幼儿评价:一个学生一周的表现。"在校表现"由老师打分并提交(GrowUpPerFormanceDetailschool),
 * "在家表现"只读显示家长的评价(GrowUpPerFormanceDetailHome)。
 * extras: title 学生姓名, stuId 学生id, weekId 周次id(可为空,由后台取本周)。
 */
public class EvaluationActivity extends MyActivity {

	private RelativeLayout rl_at_shcool;
	private RelativeLayout rl_at_home;
	private TextView tv_at_shcool;
	private TextView tv_at_home;
	private LinearLayout schoolDiv;
	private LinearLayout homeDiv;
	private GrowUpPerFormanceDetailschool schoolEvaluation;
	private GrowUpPerFormanceDetailHome homeEvaluation;
	private String title;
	private String stuId;
	/**
	 * These stay null when the screen opens without extras, and are passed on to the helpers as
	 * they are.
	 */
	private String weekId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		init();
		initTitle();
		initView();
	}

	@Override
	public void init() {
		super.init();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			stuId = bundle.getString("stuId");
			weekId = bundle.getString("weekId");
		}
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, title);
		TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back only closes the screen; nothing is submitted on the way out.
				finish();
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		rl_at_shcool = (RelativeLayout) findViewById(R.id.rl_at_shcool);
		rl_at_home = (RelativeLayout) findViewById(R.id.rl_at_home);
		tv_at_shcool = (TextView) findViewById(R.id.tv_at_shcool);
		tv_at_home = (TextView) findViewById(R.id.tv_at_home);
		schoolDiv = (LinearLayout) findViewById(R.id.school);
		homeDiv = (LinearLayout) findViewById(R.id.family);

		// 两页各自的控件 id 相同,所以各自以所在的页为根查找
		schoolEvaluation = new GrowUpPerFormanceDetailschool(stuId, schoolDiv, this, weekId);
		schoolEvaluation.onCreate();
		homeEvaluation = new GrowUpPerFormanceDetailHome(homeDiv, this, weekId, stuId);
		homeEvaluation.onCreate();

		rl_at_shcool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changTab(1);
			}
		});
		rl_at_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changTab(2);
			}
		});
		// School is tab 1 here, the reverse of the parent screen's numbering, and it is shown
		// first.
		changTab(1);

		// Offline, neither page loads and nothing here retries later.
		if (Utils.checkNetwork(this)) {
			schoolEvaluation.loadData();
			homeEvaluation.loadData();
		}
	}

	private void changTab(int index) {
		// Any index other than 1 shows the home page.
		if (index == 1) {
			schoolDiv.setVisibility(View.VISIBLE);
			homeDiv.setVisibility(View.GONE);
			tv_at_shcool.setTextColor(getResources().getColor(R.color.orange1));
			tv_at_home.setTextColor(getResources().getColor(R.color.black));
		} else {
			schoolDiv.setVisibility(View.GONE);
			homeDiv.setVisibility(View.VISIBLE);
			tv_at_shcool.setTextColor(getResources().getColor(R.color.black));
			tv_at_home.setTextColor(getResources().getColor(R.color.orange1));
		}
	}
}
