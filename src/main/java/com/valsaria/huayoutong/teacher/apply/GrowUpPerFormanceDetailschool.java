/*
 * Shows one student's weekly growth-performance ratings and the teacher's weekly comment inside a
 * view supplied by a host activity, and saves them. It is a plain helper object: the host builds
 * it, calls onCreate to bind views and the submit listener, then loadData. Each loaded item
 * becomes a row whose RatingBar carries its WeekExpressions as a tag, so rating changes land
 * straight in weekList. save then posts weekList and the comment as indexed form fields, using the
 * studentId and comment ids kept from the last load.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valsaria.enity.WeekExpressions;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowUpPerFormanceDetailschool extends Activity {
	public String requestUrl = Const.REQUEST_HOST
			+ "mobile/grow/expression/week_expression_list_teacher";
	public String saveUrl = Const.REQUEST_HOST
			+ "mobile/grow/expression/save-expression";
	/**
	 * Week whose ratings are loaded and saved; sent both as a query value and as the week.id of
	 * every saved record.
	 */
	public String weekId = "";
	public LinearLayout loading;
	public LinearLayout ratingDiv;
	public String student_userId;
	/**
	 * Taken from the load response rather than the constructor, so save sends no student id until
	 * a load has succeeded.
	 */
	public String studentId;
	private Button submit;

	private View page;
	private Activity activity;
	private EditText weekcontent;
	/**
	 * Holds the id and type of an existing teacher comment; stays null when the load returned no
	 * weekComment.
	 */
	private WeekExpressions weekCommentdata;

	/**
	 * One entry per rating row that was built; the order fixes the [i] index used in the save
	 * parameters.
	 */
	private List<WeekExpressions> weekList = new ArrayList<WeekExpressions>();

	public GrowUpPerFormanceDetailschool(String stuid, View page,
			Activity activity, String weekId) {
		this.page = page;
		this.activity = activity;
		this.weekId = weekId;
		this.student_userId = stuid;
	}

	// 初始化activity
	public void onCreate() {
		// Views must be bound before loadData runs, because loadData shows the loading view and
		// fills ratingDiv.
		findViewsById();
		setListener();
	}

	private void findViewsById() {
		submit = (Button) page.findViewById(R.id.submit);
		loading = (LinearLayout) page.findViewById(R.id.loading);
		ratingDiv = (LinearLayout) page.findViewById(R.id.ratingDiv);
		weekcontent = (EditText) page.findViewById(R.id.weekcontent);

	}

	public void loadData() {
		// The type=1 query value matches the ?type=1 that save sends. For weekId "12" and student
		// "34", the query ends "&weekId=12&type=1&studentId=34".
		String loadUrl = requestUrl + "?userId=" + Session.userinfo.getId() + "&weekId="
				+ weekId + "&type=" + 1
				+ "&studentId=" + student_userId;
		loading.setVisibility(LinearLayout.VISIBLE);
		// 创建异步加载
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(loadUrl, null, page.getContext(),
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						if (json != null) {
							// 学生ID
							studentId = (String) Utils.getJsonObj(json,
									"studentId");
							// 本周总评
							JSONObject weekComment = (JSONObject) Utils
									.getJsonObj(json, "weekComment");
							// 1.成长表现母记录
							JSONArray jsonArray = (JSONArray) Utils
									.getJsonObj(json, "weekExpressions");
							// With no weekExpressions array the page is left as it was and the
							// loading view stays visible.
							if (jsonArray != null) {
								try {
									// 2.创建成长表现页面信息
									pageItemView(jsonArray);
									// The comment is read only after the rows are built, so a
									// JSONException here still leaves the rating rows on screen.
									if (weekComment != null) {
										// 创建教师总评实体
										weekCommentdata = new WeekExpressions();
										// org.json returns the text "null" for a JSON null, so
										// that text is turned back into a real null before it is
										// stored.
										weekCommentdata
												.setId(weekComment
														.getString("id")
														.equals("null") ? null
														: weekComment
																.getString("id"));
										weekCommentdata
												.setType(weekComment
														.getString("type")
														.equals("null") ? null
														: weekComment
																.getString("type"));
										// 3.创建教师总评信息
										weekcontent
												.setText(weekComment.getString(
														"content").equals(
														"null") ? ""
														: weekComment
																.getString("content"));
									}
									// 4.初始化页面
									loading.setVisibility(LinearLayout.GONE);
								} catch (JSONException e) {
									// On a JSONException the loading view is not hidden, because
									// that step follows the failing call.
									e.printStackTrace();
								}

							}
						}
					}
				});
	}

	/**
	 * 创建成长表现的元素
	 * 
	 * @param jsonArray
	 */
	private void pageItemView(JSONArray jsonArray) {
		// A fresh list and an emptied container let a reload replace the rows instead of adding to
		// them.
		weekList = new ArrayList<WeekExpressions>();
		ratingDiv.removeAllViews();
		JSONObject wekobj;
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each item has its own try block, so one bad item is skipped while the rest still
			// load. For example, a non-numeric score makes parseInt throw. A skipped item never
			// reaches weekList, so it is also left out of the save.
			try {
				wekobj = jsonArray.getJSONObject(i);
				WeekExpressions wk = new WeekExpressions();
				wk.setId(wekobj.getString("id"));
				wk.setName(wekobj.getString("name"));
				wk.setScore(Integer.parseInt(wekobj.getString("score")));
				wk.setSourtNum(Integer.parseInt(wekobj.getString("sortNum")));
				View convertView = activity.getLayoutInflater().inflate(
						R.layout.growupperformancedetail_item, null);
				RatingBar ratingBar = (RatingBar) convertView
						.findViewById(R.id.rating);
				TextView title = (TextView) convertView
						.findViewById(R.id.title);

				// The tag links the bar to its entity; the shared listener below reads it back to
				// know which score to update.
				ratingBar.setTag(wk);
				ratingBar.setRating(wk.getScore());
				title.setText(wk.getName());
				ratingBar.setOnRatingBarChangeListener(OnRatingBarchange);
				ratingDiv.addView(convertView);
				weekList.add(wk);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存成长表现
	 */
	private void save() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Every item sends seven fields under the same index. For example, the second item sends
		// its score as "weekExpressionByTeacherList[1].score".
		for (int i = 0; i < weekList.size(); i++) {
			WeekExpressions weekup = weekList.get(i);
			params.add(new BasicNameValuePair("weekExpressionByTeacherList["
					+ i + "].id", weekup.getId()));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList["
					+ i + "].name", weekup.getName()));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList["
					+ i + "].score", String.valueOf(weekup.getScore())));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList["
					+ i + "].sortNum", String.valueOf(weekup.getSourtNum())));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList["
					+ i + "].type", weekup.getType()));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList["
					+ i + "].student.id", studentId));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList["
					+ i + "].week.id", weekId));
		}
		String wcontent = weekcontent.getText().toString();
		params.add(new BasicNameValuePair("weekCommentByTeacher.content",
				wcontent));
		// With no loaded comment, the comment's id and type go out with null values.
		params.add(new BasicNameValuePair("weekCommentByTeacher.id",
				weekCommentdata != null ? weekCommentdata.getId() : null));
		params.add(new BasicNameValuePair("weekCommentByTeacher.type",
				weekCommentdata != null ? weekCommentdata.getType() : null));
		params.add(new BasicNameValuePair("weekCommentByTeacher.student.id",
				studentId));
		params.add(new BasicNameValuePair("weekCommentByTeacher.week.id",
				weekId));
		String saverequest = saveUrl + "?type=1";
		// 创建异步加载
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(saverequest, params, page.getContext(),
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json,
							boolean iserror) {
						System.out.println(json);
						// Any result other than the exact text "success", including a missing one,
						// shows the failure dialog.
						String res = (String) Utils.getJsonObj(json, "result");
						if ("success".equals(res)) {
							showDialog("评价成功", true);
						} else {
							showDialog("评价失败", false);
						}
					}
				});
	}

	private View.OnClickListener closeclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private RatingBar.OnRatingBarChangeListener OnRatingBarchange = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			WeekExpressions week = (WeekExpressions) ratingBar.getTag();
			// The float rating is cast down to an int before it is stored, so 3.5 is kept as 3.
			week.setScore((int) ratingBar.getRating());
		}

	};

	// 设置监听
	private void setListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * 保存提示
	 * 
	 * @param mess
	 */
	private void showDialog(String mess, boolean isok) {
		// The button only closes the dialog; the page stays open for further edits.
		new AlertDialog.Builder(activity).setTitle("Message")
				.setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
	}
}
