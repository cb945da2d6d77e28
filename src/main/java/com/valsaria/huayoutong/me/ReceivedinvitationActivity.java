/*
 * Shows a paged, pull-to-refresh list of the invitations the user has received, fetched from the
 * server one page at a time. initView asks for the first page with action "init". onRefresh
 * restarts from page 1 with "refresh", and onLoadMore advances countPage and asks with "loadMore".
 * getMyInvitteData posts the page number and passes the JSON reply to packageJsontoObj. That
 * method parses rows into diaryDataList, which is shared with the adapter, then updates the
 * adapter and the XListView indicators according to the action string. countPage and totalPage are
 * shared between the pull callbacks and the reply handler.
 */
package com.valsaria.huayoutong.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsaria.enity.DiaryData;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.square.adapter.SquareAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我收到的邀请
 * 
 */
public class ReceivedinvitationActivity extends MyActivity implements
		XListView.IXListViewListener {

	/**
	 * Used only by the row-count log in the "init" branch.
	 */
	private static final String TAG = "ReceivedinvitationActivity";

	private XListView lv_received_ionvitation;

	private SquareAdapter adapter;// 列表适配器

	/**
	 * The page number passed to getMyInvitteData is sent as "pageNo".
	 */
	private String MyinvitteUrl = Const.REQUEST_HOST + "mobile/my/my_invite";

	/**
	 * The adapter holds this same list object, so rows are changed in place and
	 * notifyDataSetChanged redraws them; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	private List<DiaryData> diaryDataList = new ArrayList<DiaryData>();

	/**
	 * 1-based page counter. onLoadMore advances it before the request, and it is taken back when
	 * that request is not sent or returns null.
	 */
	private int countPage = 1;// 当前页

	/**
	 * Set from "totalPages" on every reply with data; it is 0 until then, so a load-more before
	 * the first reply makes countPage 2 > 0 and turns loading off.
	 */
	private int totalPage;// 总页数

	/**
	 * Set in onRefresh just after the request starts, and read by setRefreshTime when a refresh
	 * reply with rows comes back.
	 */
	private String time;// 刷新到当前的时间

	private LinearLayout ll_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_received_invitation);
		initTitle();
		initView();

	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "我收到的邀请");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	public void initView() {
		super.initView();

		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

		lv_received_ionvitation = (XListView) findViewById(R.id.lv_received_ionvitation);
		lv_received_ionvitation.setPullLoadEnable(true);
		lv_received_ionvitation.setXListViewListener(this);
		lv_received_ionvitation.setAdapter(adapter = new SquareAdapter(this, diaryDataList, lv_received_ionvitation, null, 3)); // empty until the first page arrives

		ll_loading.setVisibility(View.VISIBLE);

		// Without a network nothing is requested and the loading view is hidden at once.
		if (Utils.checkNetwork(this)) {
			getMyInvitteData(countPage, MyinvitteUrl, "init");
		} else {
			ll_loading.setVisibility(View.GONE);
		}
	}

	/***
	 * 获取我收到的邀请数据
	 * 
	 * @param page
	 * @param url
	 * @param action
	 */
	public void getMyInvitteData(int page, String url, final String action) {

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pageNo", String.valueOf(page)));
			new AsyncObjectLoader().loadObject(url, params, this,
					new AsyncObjectHandler() {

						@Override
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							// The loading view is hidden on every reply, whether or not it carries
							// data.
							ll_loading.setVisibility(View.GONE);
							if (myjson != null) {

								try {
									// Any exception while parsing, such as a missing key, is
									// printed and not shown to the user; rows already added stay
									// in the list.
									packageJsontoObj(myjson, action);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								ll_loading.setVisibility(View.GONE);
								Toast.makeText(ReceivedinvitationActivity.this,
										"请求数据失败!", Toast.LENGTH_SHORT).show();
								// 请求失败：收起列表的刷新和加载，未取到的页下次再取
								lv_received_ionvitation.stopRefresh();
								lv_received_ionvitation.stopLoadMore();
								if ("loadMore".equals(action)) {
									countPage--;
								}
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 将json格式转换为list对象
	 * 
	 * @param myjson
	 * @param action
	 * @throws Exception
	 */
	@SuppressLint("SimpleDateFormat")
	private void packageJsontoObj(JSONObject myjson, String action)
			throws Exception {
		// "totalPages" is read as a string and parsed, so a non-numeric value throws
		// NumberFormatException before the list is touched.
		String total = (String) Utils.getJsonObj(myjson, "totalPages");
		totalPage = Integer.valueOf(total);
		JSONArray resultList = (JSONArray) Utils.getJsonObj(myjson, "result");
		if (resultList != null && resultList.length() > 0) {
			// Only "refresh" and "init" replace the rows; "loadMore" appends. Clearing happens
			// here only when the new page has rows; an empty refresh empties the list below.
			if (diaryDataList != null && diaryDataList.size() > 0
					&& !"loadMore".equals(action)) {
				// 清除原数据
				diaryDataList.clear();
			}
			for (int i = 0; i < resultList.length(); i++) {
				DiaryData diaryData = new DiaryData();
				JSONObject obj = resultList.getJSONObject(i);
				diaryData.setId((String) Utils.getJsonObj(obj, "id"));
				// diaryOrActivity 1 marks an activity row, which also carries phone, place, times,
				// counts and flags; other rows skip those keys.
				diaryData.setDiaryOrActivity(obj.getInt("diaryOrActivity"));
				diaryData.setCreateTime(DateUtil.getDate(obj
						.getString("createTime")));
				diaryData.setCreatorName(obj.getString("creatorName"));
				diaryData.setCreatorId(obj.getString("creatorId"));
				diaryData.setCreatorPhoto(obj.getString("creatorPhoto"));
				diaryData.setContent(obj.getString("content"));
				diaryData.setStorageType(obj.getInt("storageType"));

				if (obj.getInt("diaryOrActivity") == 1) {// 1活动
					diaryData.setActivityPhone(obj.getString("activityPhone"));
					diaryData.setActivityPlace(obj.getString("activityPlace"));
					diaryData.setActivityStartTime(obj
							.getString("activityStartTime"));
					diaryData
							.setActivityEndTime(obj.getString("activityEndTime"));
					diaryData.setCollectCount(obj.getInt("collectCount"));
					diaryData.setAttendCount(obj.getInt("attendCount"));
					diaryData.setIsAttented(obj.getInt("isAttented"));
					diaryData.setIsCollected(obj.getInt("isCollected"));
					diaryData.setIsInvited(obj.getInt("isInvited"));
				}

				// 图片链接
				String imgSrc = obj.getString("link");
				if (imgSrc != null && imgSrc.length() > 0) {
					// The link string is comma-separated, so "a.jpg,b.jpg" gives a two-element
					// array; an empty string leaves the link unset.
					diaryData.setLink(imgSrc.split(","));
				}

				//缩略图
				String	imgSrcthumb= obj.getString("thumbLink");
				if (imgSrcthumb != null && imgSrcthumb.length() > 0) {
					diaryData.setThumbLink(imgSrcthumb.split(","));
				}
				
				diaryDataList.add(diaryData);
			}

			// Each action finishes differently: refresh redraws, resets pull-load and stops the
			// header; loadMore redraws and stops the footer; init rebuilds the adapter.
			if ("refresh".equals(action)) {
				if (diaryDataList != null && diaryDataList.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
					Toast.makeText(this, "没有数据!", Toast.LENGTH_SHORT).show();
				}

				// Example: after a refresh with totalPages 1, countPage 1 equals it and pull-load
				// turns off; with totalPages 3 it stays on.
				if (countPage == totalPage) {
					lv_received_ionvitation.setPullLoadEnable(false);
				} else {
					lv_received_ionvitation.setPullLoadEnable(true);
				}
				if (lv_received_ionvitation != null) {
					lv_received_ionvitation.stopRefresh();
					lv_received_ionvitation.setRefreshTime(time);
				}

			} else if ("loadMore".equals(action)) {
				if (diaryDataList != null && diaryDataList.size() > 0) {
					adapter.notifyDataSetChanged();
				}
				// Once the last page has arrived no further pull is offered; refresh turns it back
				// on when more pages exist.
				if (countPage == totalPage) {
					lv_received_ionvitation.setPullLoadEnable(false);

				}
				if (lv_received_ionvitation != null) {
					lv_received_ionvitation.stopLoadMore();
				}

			} else if ("init".equals(action)) {

				Log.i(TAG, "list集合==" + diaryDataList.size());
				// For init, a new adapter is built over the same list and set on the view, instead
				// of a notify call.
				adapter = new SquareAdapter(this, diaryDataList,
						lv_received_ionvitation, null, 3);
				lv_received_ionvitation.setAdapter(adapter);

			}

		} else {
			// For an empty page the toast is shown and both indicators stop; an empty refresh
			// also empties the list.
			Toast.makeText(this, "没有收到任何邀请!", Toast.LENGTH_SHORT).show();
			lv_received_ionvitation.stopRefresh();
			lv_received_ionvitation.stopLoadMore();
			if ("refresh".equals(action)) {
				diaryDataList.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Refresh always starts again from page 1; the old rows are replaced only when the reply
		// has rows.
		countPage = 1;
		if (Utils.checkNetwork(this)) {
			getMyInvitteData(countPage, MyinvitteUrl, "refresh");
			// The time is taken when the request is sent, not when the reply arrives.
			time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss",
					System.currentTimeMillis());
		} else {
			lv_received_ionvitation.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the check. With totalPage 3, a fourth pull makes countPage
		// 4, which turns off loading; onRefresh resets it to 1. A load-more not sent or failed
		// takes the page back.
		countPage++;
		if (countPage <= totalPage) {
			if (Utils.checkNetwork(this)) {
				getMyInvitteData(countPage, MyinvitteUrl, "loadMore");
			} else {
				countPage--;
				lv_received_ionvitation.stopLoadMore();
			}
		} else {
			lv_received_ionvitation.setPullLoadEnable(false);
			Toast.makeText(this, "没有更多数据!", Toast.LENGTH_SHORT).show();
		}

	}

}
