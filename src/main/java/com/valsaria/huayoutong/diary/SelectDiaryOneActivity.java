/*
 * Lets the user add the diary whose id arrives in the "diaryId" intent extra to one of their
 * albums at a chosen time. onCreate reads the extra, then initView shows a loading bar and, when
 * the network check passes, requests the album list, whose entries fill album_list and the
 * ListView. Tapping a row opens a wheel dialog with year, month, day, hour and minute wheels,
 * pre-set to the current moment. Confirming builds a time string and posts the album id, diary id
 * and converted time. A "success" reply shows a toast and closes the screen. The wheel fields are
 * shared state: each dialog rebuild reassigns them, and the scroll listener and initDay read them.
 */
package com.valsaria.huayoutong.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valsaria.adapter.DiaryOneAdapter;
import com.valsaria.enity.Album;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.valsaria.widget.wheelview.NumericWheelAdapter;
import com.valsaria.widget.wheelview.OnWheelScrollListener;
import com.valsaria.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 选择载入的日记本页面
 * 
 */
public class SelectDiaryOneActivity extends MyActivity {

	/**
	 * Backs the list view, so a clicked row position is also an index into this list; it is
	 * cleared before each refill to avoid duplicate rows.
	 */
	private List<Album> album_list = new ArrayList<Album>();

	/**
	 * Null when the starting intent carries no "diaryId" extra; it is sent unchanged with the
	 * create request.
	 */
	private String diaryId;

	private DiaryOneAdapter adapter;

	private ListView lv_diaryone;

	private LinearLayout ll_loading;
	/**
	 * Fetched with no request parameters.
	 */
	private String requestUrl = Const.REQUEST_HOST2
			+ "json/diary_activity_album/album_list_can_add";

	private String addDiaryOneUrl = Const.REQUEST_HOST2 + "json"
			+ "/diary_activity_album/create_diary";

	/**
	 * Holds the most recently shown time dialog, which is also what dateTimePicKDialog returns.
	 */
	private AlertDialog ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_diaryone);
		// init must run before initView so diaryId is set before any row can be clicked.
		init();
		initTitle();
		initView();

	}

	public void init() {
		super.init();

		diaryId = this.getIntent().getStringExtra("diaryId");

	}

	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SelectDiaryOneActivity.this.finish();
					}
				});
		TitlebarUtil.showTitlebarName(this, "选择载入的日记本");
	}

	public void initView() {
		super.initView();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		// Hidden only by the load callback, so when the network check fails and no request is made
		// the loading bar stays visible.
		ll_loading.setVisibility(View.VISIBLE);
		lv_diaryone = (ListView) findViewById(R.id.lv_diaryone);
		if (Utils.checkNetwork(this)) {
			getDiaryOne();
		}
		lv_diaryone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the clicked row's album id together with the diary id from the intent.
				dateTimePicKDialog(album_list.get(position).getId(), diaryId);
			}
		});
	}

	/**
	 * These wheels are assigned in dateTimePicKDialog and must exist before scrollListener or
	 * initDay runs.
	 */
	private WheelView start_year;
	private WheelView start_month;
	private WheelView start_day;
	private WheelView start_hour;
	private WheelView start_mins;
	/**
	 * Set when the dialog is built and used to map the year wheel index back to a year.
	 */
	int curYear;

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		// Attached only to the year and month wheels; for example, year item 4 and month item 1
		// give 2016 and February, so the day wheel is rebuilt with that month's day count.
		public void onScrollingFinished(WheelView wheel) {
			// the year wheel starts at 2012
			int n_year = start_year.getCurrentItem() + 2012;
			int n_month = start_month.getCurrentItem() + 1;
			initDay(n_year, n_month);
		}
	};

	private void getDiaryOne() {
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(requestUrl, null, this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean iserror) {

				// Hidden as soon as a response arrives, whether or not it parses or reports
				// success.
				ll_loading.setVisibility(View.GONE);
				if (myjson != null) {
					try {
						System.out.println("返回日记本json数据==" + myjson.toString());
						String result = myjson.getString("result");
						if (result.equals("success")) {

							if (album_list != null && album_list.size() > 0) {
								album_list.clear();
							}

							JSONArray albumArray = myjson.getJSONObject("data")
									.getJSONArray("album");
							// Each element needs "id", "name", "note" and "createTime"; a missing
							// key throws, the catch below logs it, and the list keeps the albums
							// parsed so far without an adapter being set.
							if (albumArray != null && albumArray.length() > 0) {
								for (int i = 0; i < albumArray.length(); i++) {
									JSONObject object = albumArray
											.getJSONObject(i);
									Album album = new Album();
									album.setId(object.getString("id"));
									album.setName(object.getString("name"));
									album.setNote(object.getString("note"));
									album.setCreateTime(object
											.getString("createTime"));
									album_list.add(album);
								}
							}

							// An empty album array leaves the list view without an adapter, so
							// nothing is shown.
							if (album_list != null && album_list.size() > 0) {
								adapter = new DiaryOneAdapter(
										SelectDiaryOneActivity.this, album_list);
								lv_diaryone.setAdapter(adapter);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/***
	 * 将日记载入日记本
	 * 
	 * @param albumId
	 * @param diaryId
	 * @param time
	 */
	private void addDiaryOne(String albumId, String diaryId, String time) {
		// The server receives the time after conversion by DateUtil.getTime, not the raw wheel
		// string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("albumId", albumId));
		params.add(new BasicNameValuePair("diaryId", diaryId));
		params.add(new BasicNameValuePair("time", time));
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(addDiaryOneUrl, params, this,
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject myjson,
							boolean iserror) {

						if (myjson != null) {
							try {
								System.out.println("返回载入日记本json结果=="
										+ myjson.toString());
								String result = myjson
										.getString("result");
								// Any other result, or an exception while reading it, leaves the
								// screen open with no message.
								if (result.equals("success")) {
									Toast.makeText(
											SelectDiaryOneActivity.this,
											"载入成功!", Toast.LENGTH_SHORT).show();
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	public AlertDialog dateTimePicKDialog(final String albumId,
			final String diaryId) {

		LinearLayout dateTimeLayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.alertdialog_time, null);

		start_year = (WheelView) dateTimeLayout.findViewById(R.id.start_year);
		start_month = (WheelView) dateTimeLayout
				.findViewById(R.id.start_month);
		start_day = (WheelView) dateTimeLayout.findViewById(R.id.start_day);
		start_hour = (WheelView) dateTimeLayout.findViewById(R.id.start_hour);
		start_mins = (WheelView) dateTimeLayout.findViewById(R.id.start_mins);

		Calendar c = Calendar.getInstance();

		curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DATE);
		final int curHour = c.get(Calendar.HOUR_OF_DAY);
		final int curMins = c.get(Calendar.MINUTE);

		System.out.println("curHour==" + curHour + "=curMins=" + curMins);
		// Year wheel index 0 is 2012, so the current year sits at index curYear - 2012; for 2024
		// that is index 12.
		start_year.setAdapter(new NumericWheelAdapter(2012, curYear));
		start_year.setLabel("年");
		final int curYearItme = curYear - 2012;
		start_year.setCurrentItem(curYearItme);
		start_year.addScrollingListener(scrollListener);

		start_month.setAdapter(new NumericWheelAdapter(1, 12));
		start_month.setLabel("月");
		start_month.addScrollingListener(scrollListener);

		// Installs the day adapter for the current month before the day wheel's position is set
		// further down.
		initDay(curYear, curMonth);

		start_day.setLabel("日");
		start_day.setCyclic(true);

		start_hour.setAdapter(new NumericWheelAdapter(0, 23));
		start_hour.setLabel("时");
		start_hour.setCurrentItem(curHour);

		start_mins.setAdapter(new NumericWheelAdapter(0, 59));
		start_mins.setLabel("分");
		start_mins.setCurrentItem(curMins);

		// Month and day positions are set after their adapters exist; for example, the 5th of
		// March becomes month item 2 and day item 4.
		start_month.setCurrentItem(curMonth - 1);
		start_day.setCurrentItem(curDate - 1);

		ad = new AlertDialog.Builder(this)
				.setTitle("选择载入时间")
				.setView(dateTimeLayout)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// curYear - curYearItme always equals 2012, so the year is the
								// item index plus 2012; items 12, 2, 4, 9, 5 give "2024-3-5 9:5",
								// with no zero padding.
								String time = (start_year.getCurrentItem()
										+ curYear - curYearItme + "-"
										+ (start_month.getCurrentItem() + 1)
										+ "-" + (start_day.getCurrentItem() + 1)
										+ " " + start_hour.getCurrentItem()
										+ ":" + start_mins.getCurrentItem());

								System.out.println("时间==" + time + "=="
										+ DateUtil.getTime(time));

								System.out.println("時間=="
										+ DateUtil.getStrTime(DateUtil
												.getTime(time)));

								// Without network the dialog still closes, but nothing is sent.
								if (Utils.checkNetwork(SelectDiaryOneActivity.this)) {
									addDiaryOne(albumId, diaryId,
											DateUtil.getTime(time));
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
		return ad;
	}

	/**
	 * Replaces the day wheel's adapter with one running from 1 to the month's length given by
	 * DateUtil.getDay, labels padded to two digits.
	 */
	private void initDay(int year, int month) {
		start_day.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(year,
				month), "%02d"));
	}

}
