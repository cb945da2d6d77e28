/*
 * Read-only view of one week of a student's school ratings. loadData fetches the items with type
 * 1, pageItemView shows each one as an indicator-only RatingBar row in ratingDiv, and the week
 * comment text goes into a TextView. onCreate binds the views and must run before loadData, which
 * uses loading and ratingDiv.
 */
package com.valsaria.huayoutong.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 学校评价界面
 */
@SuppressLint("Instantiatable")
public class GrowUpEvaluationSchoolActivity extends MyActivity {

	private View page;
	private Activity activity;
	public LinearLayout loading;
	public LinearLayout ratingDiv;
	private TextView weekcontent;
	private OnRatingBarChangeListener onRatingChanged = new OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
		}
	};
	String weekId = "";

	private String studentId;
	private WeekExpressions weekCommentdata;
	public String requestUrl = Const.REQUEST_HOST
			+ "mobile/grow/expression/week_expression_list_student";

	/**
	 * The page is inflated elsewhere; activity is used only for its layout inflater when building
	 * rows.
	 */
	@SuppressLint("Instantiatable")
	public GrowUpEvaluationSchoolActivity(View page, Activity activity,
			String weekId) {
		this.page = page;
		this.activity = activity;
		this.weekId = weekId;
	}

	public void onCreate() {
		findViewsById();
		setListener();
		inableRating();
	}

	private void findViewsById() {
		this.loading = (LinearLayout) this.page.findViewById(R.id.loading);
		ratingDiv = (LinearLayout) this.page.findViewById(R.id.ratingDiv);
		weekcontent = (TextView) this.page.findViewById(R.id.weekcontent);

	}

	private void rating() {
	}

	private void inableRating() {
	}

	private void setListener() {
	}

	public void loadData() {
		// Same endpoint as the parent screen, but type 1 asks for the school's ratings, e.g.
		// ?userId=7&weekId=3&type=1.
		String loadUrl = requestUrl + "?userId=" + Session.userinfo.getId()
				+ "&weekId=" + weekId + "&type=" + 1;
		loading.setVisibility(View.VISIBLE);
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(loadUrl, null, page.getContext(),
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						// Hidden on every answer, also a failed one or one without rows.
						loading.setVisibility(View.GONE);
						if (json != null) {
							studentId = (String) Utils.getJsonObj(json,
									"studentId");
							JSONObject weekComment = (JSONObject) Utils
									.getJsonObj(json, "weekComment");
							JSONArray jsonArray = (JSONArray) Utils.getJsonObj(
									json, "weekExpressions");
							// Without a weekExpressions array nothing is drawn, and the comment is
							// not read either.
							if (jsonArray != null) {
								try {
									pageItemView(jsonArray);
									if (weekComment != null) {
										weekCommentdata = new WeekExpressions();
										// A JSON null arrives from getString as the text "null",
										// which is mapped to Java null here and to empty text for
										// content.
										weekCommentdata.setId(weekComment
												.getString("id").equals("null") ? null
												: weekComment.getString("id"));
										weekCommentdata
												.setType(weekComment
														.getString("type")
														.equals("null") ? null
														: weekComment
																.getString("type"));
										weekcontent
												.setText(weekComment
														.getString("content")
														.equals("null") ? ""
														: weekComment
																.getString("content"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}

				});
	}

	private void pageItemView(JSONArray jsonArray) {
		// Clears old rows first so a reload replaces rather than appends.
		ratingDiv.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject wekobj = jsonArray.getJSONObject(i);
				WeekExpressions wk = new WeekExpressions();
				wk.setId(wekobj.getString("id"));
				wk.setName(wekobj.getString("name"));
				// A non-numeric score throws, and the catch skips just this item's row.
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
				// Indicator mode makes the bar display-only, so the user cannot change a school
				// rating.
				ratingBar.setIsIndicator(true);
				ratingDiv.addView(convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
