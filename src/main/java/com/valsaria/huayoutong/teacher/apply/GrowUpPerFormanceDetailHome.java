/*
 * Fills one page view with a student's weekly performance for a teacher. A request by week and
 * student returns expression scores, shown as read-only star ratings, and the teacher's weekly
 * comment. Though it extends Activity, it is built with a page view and the host activity and used
 * as a plain helper. Its onCreate must run to find the views before loadData, whose reply handler
 * writes into them.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.app.Activity;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 成长记录表现力详情
 */
public class GrowUpPerFormanceDetailHome extends Activity {
	public LinearLayout loading, ratingDiv;
	public String studentId, requestUrl = Const.REQUEST_HOST+"mobile/grow/expression/week_expression_list_teacher", weekId = "";
	private WeekExpressions weekCommentdata;
	private TextView weekcontent;
	private View page;
	private Activity activity;
	private String student_userId;
	
	/**
	 * Keeps the page whose views are looked up and the activity whose inflater builds the rating
	 * rows.
	 */
	public GrowUpPerFormanceDetailHome(View page,Activity activity,String weekId,String student_userId){
		this.page = page;
		this.activity = activity;
		this.weekId = weekId;
		this.student_userId = student_userId;
	}
	public void onCreate() {
		findViewsById();
		setListener();
	}
	
	private void findViewsById() {
		loading = (LinearLayout) page.findViewById(R.id.loading);
		weekcontent = (TextView) page.findViewById(R.id.weekcontent);
		ratingDiv = (LinearLayout) page.findViewById(R.id.ratingDiv);
	}
	
	private void setListener() {

	}
	public void loadData(){
		// type=2 is always sent with the week and student; the loading view shows until a reply
		// carrying a weekExpressions array arrives.
		String loadUrl = requestUrl+"?userId="+Session.userinfo.getId()+"&weekId="+GrowUpPerFormanceDetailHome.this.weekId+"&type=2"+"&studentId="+student_userId;
		loading.setVisibility(View.VISIBLE);
		new AsyncObjectLoader().loadObject(loadUrl, null, page.getContext(),new AsyncObjectHandler() {
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				try {
					//孩子id
					GrowUpPerFormanceDetailHome.this.studentId = (String)Utils.getJsonObj(json, "studentId");
					//教师评论
					JSONObject weekComment = (JSONObject)Utils.getJsonObj(json, "weekComment");
					//评分
					JSONArray jsonArray = (JSONArray)Utils.getJsonObj(json, "weekExpressions");
					// Without a weekExpressions array nothing is shown and the loading view stays
					// visible; any exception in this handler is discarded.
					if (jsonArray != null) {
						GrowUpPerFormanceDetailHome.this.pageItemView(jsonArray);
						if (weekComment != null){
							weekCommentdata = new WeekExpressions();
							// A literal "null" string from the server is stored as null for id and
							// type, and shown as empty text for content.
							weekCommentdata.setId(weekComment.getString("id").equals("null")?null:weekComment.getString("id"));
							weekCommentdata.setType(weekComment.getString("type").equals("null")?null:weekComment.getString("type"));
							weekcontent.setText(weekComment.getString("content").equals("null")?"":weekComment.getString("content"));
						}
						loading.setVisibility(View.GONE);
					}
				}catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Rebuilds the rating rows from scratch. Each item is parsed and added in its own try, so an
	 * item with a missing field or a non-integer score is printed and skipped while the rest still
	 * show.
	 */
	private void pageItemView(JSONArray jsonArray) {
		ratingDiv.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject wekobj = jsonArray.getJSONObject(i);
				WeekExpressions wk = new WeekExpressions();
				wk.setId(wekobj.getString("id"));
				wk.setName(wekobj.getString("name"));
				wk.setScore(Integer.parseInt(wekobj.getString("score")));
				wk.setSourtNum(Integer.parseInt(wekobj.getString("sortNum")));
				View convertView = activity.getLayoutInflater().inflate(R.layout.growupperformancedetail_item, null);
				RatingBar ratingBar =(RatingBar)convertView.findViewById(R.id.rating);
			    TextView title = (TextView)convertView.findViewById(R.id.title);
				// The parsed entity is attached to the bar as its tag, and setIsIndicator makes
				// the bar display-only.
				ratingBar.setTag(wk);
				ratingBar.setRating(wk.getScore());
				title.setText(wk.getName());
				ratingBar.setIsIndicator(true);
				ratingDiv.addView(convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/******************** 评分 星星图标触发改变 ********************/
	@SuppressWarnings("unused")
    private RatingBar.OnRatingBarChangeListener onRatingChanged = new RatingBar.OnRatingBarChangeListener() {

		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
		}
	};
}
