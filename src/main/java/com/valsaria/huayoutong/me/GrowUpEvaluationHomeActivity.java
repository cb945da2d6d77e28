/*
 * Shows a parent one week of a student's ratings and lets them edit and submit them. loadData
 * fetches the items with type 2, and pageItemView turns each item into a RatingBar row whose tag
 * and weekList entry are the same WeekExpressions object. Rating changes write back into that
 * object, and the submit button's save posts weekList plus the comment text. studentId and
 * weekCommentdata are filled by the load response and reused by save, so a save before any load
 * sends them as null. onCreate must run before loadData, because it binds the views both depend
 * on.
 */
package com.valsaria.huayoutong.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.valsaria.enity.WeekExpressions;
import com.valsaria.huayoutong.MyActivity;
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

/***
 * 家长评价界面
 */

@SuppressLint("Instantiatable")
public class GrowUpEvaluationHomeActivity extends MyActivity {

	private View page;
	private Activity activity;
	public LinearLayout loading;
	public LinearLayout ratingDiv;
	public String requestUrl = Const.REQUEST_HOST
			+ "mobile/grow/expression/week_expression_list_student";
	public String saveUrl = Const.REQUEST_HOST
			+ "mobile/grow/expression/save-expression";
	private EditText weekcontent;
	private Button submit;

	public String weekId = "";
	private String studentId;
	private List<WeekExpressions> weekList = new ArrayList<WeekExpressions>();
	private WeekExpressions weekCommentdata;

	/**
	 * Built directly around an already inflated page: page supplies every looked-up view, and
	 * activity supplies the layout inflater and the dialog context.
	 */
	public GrowUpEvaluationHomeActivity(View page, Activity activity,
			String weekId) {
		this.page = page;
		this.activity = activity;
		this.weekId = weekId;
	}

	/**
	 * findViewsById must come first, since setListener attaches to submit and would hit a null
	 * button otherwise.
	 */
	public void onCreate() {
		findViewsById();
		setListener();
		initContext();
	}

	private void findViewsById() {
		submit = (Button) this.page.findViewById(R.id.submit);
		loading = (LinearLayout) this.page.findViewById(R.id.loading);
		ratingDiv = (LinearLayout) this.page.findViewById(R.id.ratingDiv);
		weekcontent = (EditText) this.page.findViewById(R.id.weekcontent);

	}

	private void initContext() {
		
		
	}

	public void loadData() {
		// Example query: ?userId=7&weekId=3&type=2; type 2 is also the value save sends, and the
		// school screen asks for type 1.
		String loadUrl = requestUrl + "?userId=" + Session.userinfo.getId()
				+ "&weekId=" + weekId + "&type=" + 2;
		loading.setVisibility(View.VISIBLE);
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(loadUrl, null, page.getContext(),
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						// Hidden on every answer, also a failed one or one without rows.
						loading.setVisibility(View.GONE);
						if (json != null) {
							// Kept for save, which puts this id on every item and on the week
							// comment.
							studentId = (String) Utils.getJsonObj(json,
									"studentId");
							JSONObject weekComment = (JSONObject) Utils
									.getJsonObj(json, "weekComment");
							JSONArray jsonArray = (JSONArray) Utils.getJsonObj(
									json, "weekExpressions");
							// Only a response carrying weekExpressions fills the rows and reads
							// weekComment.
							if(jsonArray != null)
							{	
								// A JSONException from a missing id, type or content key stops
								// only the comment part; rows already built by pageItemView stay.
								try {
									pageItemView(jsonArray);
									if (weekComment != null) {
										weekCommentdata = new WeekExpressions();
										// getString gives the text "null" for a JSON null, so that
										// text is turned into Java null here and into empty text
										// for content.
										weekCommentdata
												.setId(weekComment.getString(
														"id").equals("null") ? null
														: weekComment
																.getString("id"));
										weekCommentdata
												.setType(weekComment
														.getString("type")
														.equals("null") ? null
														: weekComment
																.getString("type"));
										weekcontent
												.setText(weekComment
														.getString("content")
														.equals("null") ? "" : weekComment
														.getString("content"));
									}
								}catch (JSONException e) {
									e.printStackTrace();
								}
							}
							

						}
					}

				});
	}

	private OnClickListener closeclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	/**
	 * Shared by every row; the tag set in pageItemView tells which item the bar belongs to.
	 */
	private OnRatingBarChangeListener OnRatingBarchange = new OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			WeekExpressions week = (WeekExpressions) ratingBar.getTag();
			// The float rating is truncated, so 3.5 stars is stored as score 3.
			week.setScore((int) ratingBar.getRating());
			
		}
	};

	/**
	 * Starts weekList and the rows over on each call, so a second load replaces the first instead
	 * of appending to it.
	 */
	private void pageItemView(JSONArray jsonArray) {
		weekList = new ArrayList<WeekExpressions>();
		ratingDiv.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject wekobj = jsonArray.getJSONObject(i);
				WeekExpressions wk = new WeekExpressions();
				wk.setId(wekobj.getString("id"));
				wk.setName(wekobj.getString("name"));
				// A non-numeric score or sortNum throws here; the catch below skips only this row,
				// so that item is neither shown nor saved.
				wk.setScore(Integer.parseInt(wekobj.getString("score")));
				wk.setSourtNum(Integer.parseInt(wekobj.getString("sortNum")));
				View convertView = activity.getLayoutInflater().inflate(
						R.layout.growupperformancedetail_item, null);
				RatingBar ratingBar = (RatingBar) convertView
						.findViewById(R.id.rating);
				TextView title = (TextView) convertView
						.findViewById(R.id.title);

				ratingBar.setTag(wk);
				ratingBar.setRating(wk.getScore());
				title.setText(wk.getName());
				// The listener is attached after setRating, so the starting score is not routed
				// through it.
				ratingBar.setOnRatingBarChangeListener(OnRatingBarchange);
				weekList.add(wk);
				ratingDiv.addView(convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one indexed group per weekList entry, in list order, such as
	 * weekExpressionByParentList[0].score=4, followed by the week comment fields.
	 */
	private void save() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < weekList.size(); i++) {
			WeekExpressions weekup = weekList.get(i);
			params.add(new BasicNameValuePair("weekExpressionByParentList[" + i
					+ "].id", weekup.getId()));
			params.add(new BasicNameValuePair("weekExpressionByParentList[" + i
					+ "].name", weekup.getName()));
			params.add(new BasicNameValuePair("weekExpressionByParentList[" + i
					+ "].score", String.valueOf(weekup.getScore())));
			params.add(new BasicNameValuePair("weekExpressionByParentList[" + i
					+ "].sortNum", String.valueOf(weekup.getSourtNum())));
			params.add(new BasicNameValuePair("weekExpressionByParentList[" + i
					+ "].type", weekup.getType()));
			params.add(new BasicNameValuePair("weekExpressionByParentList[" + i
					+ "].student.id", this.studentId));
			params.add(new BasicNameValuePair("weekExpressionByParentList[" + i
					+ "].week.id", this.weekId));
		}
		// Read at submit time, so any edits the user made to the loaded comment are what gets
		// sent.
		String wcontent = weekcontent.getText().toString();
		params.add(new BasicNameValuePair("weekCommentByParent.content",
				wcontent));
		// the week comment is absent when the server sent none
		params.add(new BasicNameValuePair("weekCommentByParent.id",
				weekCommentdata != null ? weekCommentdata.getId() : null));
		params.add(new BasicNameValuePair("weekCommentByParent.type",
				weekCommentdata != null ? weekCommentdata.getType() : null));
		params.add(new BasicNameValuePair("weekCommentByParent.student.id",
				this.studentId));
		params.add(new BasicNameValuePair("weekCommentByParent.week.id",
				this.weekId));
		// Only type travels in the URL; everything else goes in params.
		String saverequest = saveUrl + "?type=" + 2;
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(saverequest, params, page.getContext(),
				new AsyncObjectHandler() {

					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						String res = (String) Utils.getJsonObj(json, "result");
						// Only the exact result "success" counts. Any other value hides loading at
						// once, while on success loading stays until the dialog is confirmed.
						if ("success".equals(res)) {
							showDialog("评价成功", true);
						} else {
							loading.setVisibility(View.GONE);
							showDialog("评价失败", false);
						}
					}
				});
	}

	private void setListener() {
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays visible until the success dialog is confirmed; a failure hides it at once.
				loading.setVisibility(View.VISIBLE);
				save();
				
			}
		});

	}

	/**
	 * isok decides whether the button hides loading; on failure the caller has already hidden it.
	 */
	private void showDialog(String mess, final boolean isok) {
		new AlertDialog.Builder(activity).setTitle("Message")
				.setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isok) {
							loading.setVisibility(View.GONE);
						}
					}
				}).show();
	}

}
