/*
 * A screen showing the details of one activity, identified by the diaryActivityId passed in the
 * launching intent. init reads the intent extras and builds the popup menu, initTitle wires the
 * back and share buttons, and initView shows a loading panel and, if the network is up, posts the
 * id to the list_diary endpoint. The callback turns the JSON "result" object into a single
 * DiaryData with its comments, likes and attendees, then appends it to DiaryDetailsList. That list
 * and the popup go to a SquareAdapter shown in an XListView.
 */
package com.valsaria.huayoutong.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsaria.enity.Attend;
import com.valsaria.enity.Comment;
import com.valsaria.enity.DiaryData;
import com.valsaria.enity.Islike;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.square.adapter.SquareAdapter;
import com.valsaria.popup.ActionItem;
import com.valsaria.popup.TitlePopup;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;
import com.valsaria.widget.MyShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitiesdetailsActivity extends MyActivity {

	// 声明对象
	private LinearLayout ll_loading;
	private XListView lv_activityDetail;
	private SquareAdapter adapter;// 适配器
	private TitlePopup titlePopup;
	private String diaryActivityId;//活动ID
	private String shareId;//分享ID
	private String content;//活动内容
	private String img_id;
	/**
	 * Gets one entry per successful load; initData hands this same list to the adapter.
	 */
	public List<DiaryData> DiaryDetailsList = new ArrayList<DiaryData>();
	private String item_diaryUrl = Const.REQUEST_HOST
	+ "mobile/diary_activity/list_diary";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_details);
		// init must run before initView, because the request needs diaryActivityId and the adapter
		// built in the callback needs titlePopup.
		init();
		initTitle();
		initView();
	}
	@Override
	public void init() {
		super.init();

		Intent intent = this.getIntent();
		// getStringExtra returns null for any extra the caller did not supply, so these fields can
		// be null.
		diaryActivityId = intent.getStringExtra("diaryActivityId");
		shareId = intent.getStringExtra("shareId");
		content = intent.getStringExtra("content");
		img_id = intent.getStringExtra("img_id");		
		
		/* 初始化popupwindow窗口 */
		titlePopup = new TitlePopup(this, Utils.dip2px(this, 165),Utils.dip2px(this, 40));
		titlePopup.addAction(new ActionItem(this, "点赞",
				R.drawable.circle_praise));
		titlePopup.addAction(new ActionItem(this, "评论",
				R.drawable.circle_comment));
		titlePopup.addAction(new ActionItem(this, "分享", R.drawable.share_h));
		titlePopup.addAction(new ActionItem(this, "修改", R.drawable.update_diary));
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "活动详情");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(
				new View.OnClickListener() {//返回
					@Override
					public void onClick(View v) {
						ActivitiesdetailsActivity.this.finish();
					}
				});
		TitlebarUtil.showRight1View(this,R.drawable.share_h).setOnClickListener(
				new View.OnClickListener() {//分享按钮
					@Override
					public void onClick(View v){
						// Concatenating with "" turns the Spanned from Html.fromHtml into plain
						// text with the HTML tags removed.
						MyShareDialog myDialogShare = new MyShareDialog(ActivitiesdetailsActivity.this, null, null, "我在华幼通发起了一活动", "" + Html.fromHtml(content), 1, shareId, img_id);
						myDialogShare.show();
					}
				});
		
	}

	@Override
	public void initView() {
		super.initView();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
		lv_activityDetail = (XListView)findViewById(R.id.lv_activityDetail);
		// Both pull gestures are off because the screen shows one fixed record with no paging.
		lv_activityDetail.setPullRefreshEnable(false);
		lv_activityDetail.setPullLoadEnable(false);
		
		// Without a network no request is sent, so the loading panel stays visible.
		if (Utils.checkNetwork(this)) {
			getActivitiesDetail(item_diaryUrl,diaryActivityId);
		}	
	}
	
	/* 活动详情获取 */
	private void getActivitiesDetail(String url, String diaryid) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("diaryActivityId", diaryid));
			new AsyncObjectLoader().loadObject(url, params, this,
					new AsyncObjectHandler() {
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							// The loading panel is hidden first, so it is gone whether parsing
							// then succeeds or fails.
							ll_loading.setVisibility(View.GONE);
							if (myjson != null) {
								try {
									// getJSONObject throws if "result" is missing or not an
									// object, which lands in the catch below with the
									// parse-failure toast; an empty object gets the
									// request-failure toast instead.
									JSONObject result = myjson
											.getJSONObject("result");
									if (result != null
											&& result.length() > 0) {
										
										DiaryData diarydata = new DiaryData();
										// link and thumbLink hold comma-separated paths, e.g.
										// "a.jpg,b.jpg" becomes ["a.jpg", "b.jpg"]; an empty
										// string leaves the array unset on the DiaryData.
										String imgSrc = result.getString("link");
										if (imgSrc != null && imgSrc.length() > 0) {
											diarydata.setLink(imgSrc.split(","));
										}
										String imgSrcthumb = result.getString("thumbLink");
										if (imgSrcthumb != null && imgSrcthumb.length() > 0) {
											diarydata.setThumbLink(imgSrcthumb.split(","));
										}
										// Every field from here to isInvited is required:
										// getString and getInt throw on a missing key, so one
										// absent field drops the whole record and shows the
										// parse-failure toast.
										diarydata.setId(result.getString("id"));
										diarydata.setDiaryOrActivity(result.getInt("diaryOrActivity"));
										diarydata.setCreateTime(DateUtil.getDate(result
												.getString("createTime")));
										diarydata.setCreatorName(result.getString("creatorName"));
										diarydata.setCreatorId(result.getString("creatorId"));
										diarydata.setCreatorPhoto(result.getString("creatorPhoto"));
										diarydata.setContent(result.getString("content"));
										diarydata.setShareId(result.getString("shareId"));
										diarydata.setStorageType(result.getInt("storageType"));
										diarydata.setActivityPhone(result.getString("activityPhone"));
										diarydata.setActivityPlace(result.getString("activityPlace"));
										diarydata.setActivityStartTime(result.getString("activityStartTime"));
										diarydata.setActivityEndTime(result.getString("activityEndTime"));
										diarydata.setCollectCount(result.getInt("collectCount"));
										diarydata.setAttendCount(result.getInt("attendCount"));
										diarydata.setIsAttented(result.getInt("isAttented"));
										diarydata.setIsCollected(result.getInt("isCollected"));
										diarydata.setIsInvited(result.getInt("isInvited"));

										// Unlike the fields above, these three arrays are
										// null-checked before use.
										JSONArray commentList = (JSONArray) Utils.getJsonObj(result, "commentList");
										JSONArray islikeList = (JSONArray) Utils.getJsonObj(result, "islikeList");
										JSONArray attendList = (JSONArray) Utils.getJsonObj(result, "attendList");

										int j;
										// Comments and likes are set only when their array has
										// entries; with none, the DiaryData's comment and like
										// lists are never assigned.
										if(commentList != null && commentList.length()>0){
											List<Comment> commentlist = new ArrayList<Comment>();
											for(j = 0;j < commentList.length();j++){
												JSONObject commentJson = commentList.getJSONObject(j);
												Comment comment = new Comment();
												comment.setId(commentJson.getString("id"));
												comment.setCreatorId(commentJson.getString("creatorId"));
												comment.setCreatorName(commentJson.getString("creatorName"));
												comment.setReplyUserId(commentJson.getString("replyUserId"));
												comment.setReplyUserName(commentJson.getString("replyUserName"));
												comment.setContent(commentJson.getString("content"));
												comment.setCreatorPhoto(commentJson.getString("creatorPhoto"));
												comment.setCreateTime(DateUtil.getDate(commentJson.getString("createTime")));

												commentlist.add(comment);
											}
											diarydata.setCommentList(commentlist);
										}

										if(islikeList != null && islikeList.length()>0){
											List<Islike> islikelist = new ArrayList<Islike>();
											for(j = 0;j < islikeList.length();j++){
												JSONObject likeJson = islikeList.getJSONObject(j);
												Islike islike = new Islike();
												islike.setId(likeJson.getString("id"));
												islike.setTruename(likeJson.getString("truename"));
												islike.setPhoto(likeJson.getString("photo"));
												
												islikelist.add(islike);
											}
											diarydata.setIslikeList(islikelist);
										}

										// The attendee list is always assigned, empty when the
										// response has none, unlike the comment and like lists.
										List<Attend> attendlist = new ArrayList<Attend>();
										if(attendList != null && attendList.length()>0){
											for(j = 0;j < attendList.length();j++){
												JSONObject attendJson = attendList.getJSONObject(j);
												Attend attend = new Attend();
												attend.setId(attendJson.getString("id"));														
												attend.setName(attendJson.getString("truename"));
												attend.setPhotoPath(attendJson.getString("photo"));
												
												attendlist.add(attend);
											}
										}
										diarydata.setAttendList(attendlist);

										DiaryDetailsList.add(diarydata);
										
										// Each call builds and sets a new adapter over the whole
										// list instead of notifying an existing one.
										initData(DiaryDetailsList);
									} else {
										Toast.makeText(
												ActivitiesdetailsActivity.this,
												"请求数据失败!", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(
											ActivitiesdetailsActivity.this,
											"解析数据失败!", Toast.LENGTH_SHORT).show();
								}
							} else {
								ll_loading.setVisibility(View.GONE);
								Toast.makeText(ActivitiesdetailsActivity.this,
										"返回空数据!", Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "获取数据失败!", Toast.LENGTH_SHORT).show();
			ll_loading.setVisibility(View.GONE);
		}
	}
	
	private void initData(List<DiaryData> DiaryDetailsList){
		// Nothing happens on an empty list, so the list view stays without an adapter.
		if(DiaryDetailsList != null && DiaryDetailsList.size() > 0){
			adapter = new SquareAdapter(this,DiaryDetailsList, lv_activityDetail, titlePopup,5);
			lv_activityDetail.setAdapter(adapter);
		}
	}
	
}
