/*
 * Shows the height and weight records as two charts. After setting the title and back button,
 * initView creates one ChartView for height and one for weight. Each is filled with fixed day
 * labels, y-axis labels and values, then added to its container.
 */
package com.valsaria.huayoutong.me;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;
import com.valsaria.widget.chart.ChartView;

/**
 * 身高体重记录
 */
public class HightwightActivity extends MyActivity {
	private LinearLayout graph1;
	private LinearLayout graph2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hight_weight);
		initTitle();
		initView();

	}

	@Override
	public void initTitle() {
		super.initTitle();
		// 更新标题
		TitlebarUtil.showTitlebarName(HightwightActivity.this, "身高体重记录");
		TitlebarUtil.showBackView(HightwightActivity.this, "返回").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HightwightActivity.this.finish();
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		graph1 = (LinearLayout) findViewById(R.id.graph1);
		graph2 = (LinearLayout) findViewById(R.id.graph2);
		ChartView myView1 = new ChartView(this);
		// SetInfo receives the x labels (seven days), the y-axis labels from blank up to 250 in
		// steps of 50, the data values, and the chart caption.
		myView1.SetInfo(new String[] { "7-11", "7-12", "7-13", "7-14", "7-15", "7-16", "7-17" }, new String[] { "", "50", "100", "150", "200", "250" }, new int[] {
				154, 156, 165, 168, 172, 175 }, "身高(cm)");
		ChartView myView2 = new ChartView(this);
		myView2.SetInfo(new String[] { "7-11", "7-12", "7-13", "7-14", "7-15", "7-16", "7-17" }, new String[] { "", "50", "100", "150", "200", "250" }, new int[] {
				40, 48, 60, 55, 57, 68, 62 }, "体重(kg)");
		// Each chart is added into its own container from the layout, with height in graph1 and
		// weight in graph2.
		graph1.addView(myView1);
		graph2.addView(myView2);
	}
}
