/*
 * Shows the diary entries of one album in a paged XListView with pull to refresh and pull to load
 * more. init reads the album id, name and the user's authority from the intent. Each request sends
 * a "time" cursor: the current millis for the first page and for refreshes, and for loadMore the
 * displayTime of the last entry of the previous page. packageJsontoObj parses each page, and the
 * action string ("init", "refresh" or "loadMore") decides whether diaryOneDataList is cleared and
 * how the list view is updated. An empty page turns pull-to-load off until a later page has
 * entries.
 */
package com.valsaria.huayoutong.diary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsaria.enity.DiaryOneData;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.diary.adapter.DiaryOneListAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.view.XListView;
import com.valsaria.utils.view.XListView.IXListViewListener;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述:日记列表
 */
public class DiaryOneListActivity extends MyActivity implements IXListViewListener{

	private LinearLayout ll_loading;
	private XListView lv_diaryOneList;
	private DiaryOneListAdapter adapter;
	/**
	 * Defaults to 0 when the intent has no "myAuthority"; it is passed to the adapter.
	 */
	private int myAuthority;
	/**
	 * A formatted refresh time for the list header, set only in onRefresh, so it is null until the
	 * first refresh.
	 */
	private String time;
	/**
	 * Paging cursor: a millis string at first and on refresh, then the raw displayTime string of
	 * the last entry received.
	 */
	private String timestamp;

	private List<DiaryOneData> diaryOneDataList = new ArrayList<DiaryOneData>();
	private String requestUrl = Const.REQUEST_HOST2 + "json/diary_activity_album/diary_list";
	private String albumNmae;
	private String albumId;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaryone_list_activity);
		init();
		initTitle();
		initView();
	}

	@Override
	public void init() {
		super.init();
		albumId = getIntent().getStringExtra("albumId");
		albumNmae = getIntent().getStringExtra("albumNmae");
		myAuthority = getIntent().getIntExtra("myAuthority", 0);
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, albumNmae);
		TitlebarUtil.showBackView(this, "").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		TitlebarUtil.showRight1View(this, R.drawable.user_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiaryOneListActivity.this, DiaryInfoActivity.class);
				intent.putExtra("albumId", albumId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);

		lv_diaryOneList = (XListView) findViewById(R.id.lv_diaryOneList);
		// Pull-to-load starts enabled; packageJsontoObj turns it off after an empty page.
		lv_diaryOneList.setPullLoadEnable(true);
		lv_diaryOneList.setXListViewListener(this);
		lv_diaryOneList.setAdapter(adapter = new DiaryOneListAdapter(DiaryOneListActivity.this, diaryOneDataList, myAuthority)); // empty until the first page arrives

		if (Utils.checkNetwork(DiaryOneListActivity.this)) {
			System.out.println("albumId==" + albumId);
			// The first page is requested from the current time.
			timestamp = System.currentTimeMillis() + "";
			getDiaryOneList(albumId, timestamp, "init");
		}
		lv_diaryOneList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DiaryOneListActivity.this, DiaryDetailsActivity.class);
				// The position is shifted by one before indexing, so the row at position 1 opens
				// entry 0.
				intent.putExtra("DiaryOneData", diaryOneDataList.get(position-1));
				startActivity(intent);
			}
		});
	}

	private void getDiaryOneList(String albumId, String time, final String action) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("albumId", albumId));
		params.add(new BasicNameValuePair("time", time));

		new AsyncObjectLoader().loadObject(requestUrl, params, this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
				// Hidden on every response, including failures.
				ll_loading.setVisibility(View.GONE);
				if (myjson != null) {
					try {
						System.out.println("返回日记本json数据==" + myjson.toString());
						if (myjson.getString("result").equals("success")) {
							packageJsontoObj(myjson, action);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(DiaryOneListActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();

					// On a null response both indicators are stopped so neither spinner keeps
					// running.
					lv_diaryOneList.stopRefresh();
					lv_diaryOneList.stopLoadMore();
				}
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void packageJsontoObj(JSONObject myjson, String action) throws Exception{
		// The "data" value is cast to JSONArray; if the cast fails, the caller's catch handles it.
		JSONArray resultList = (JSONArray) Utils.getJsonObj(myjson, "data");
		if (resultList != null && resultList.length() > 0) {

			// Only init and refresh replace the list; loadMore appends. With 10 entries, a
			// loadMore page of 10 gives 20, while a refresh page of 10 gives 10.
			if (diaryOneDataList != null && diaryOneDataList.size() > 0 && !"loadMore".equals(action)) {
				diaryOneDataList.clear();
			}

			for (int i = 0; i < resultList.length(); i++) {
				JSONObject obj = resultList.getJSONObject(i);

				DiaryOneData diaryOneData = new DiaryOneData();

				diaryOneData.setId(obj.getString("id"));
				diaryOneData.setCreatorName(obj.getString("creatorName"));
				diaryOneData.setCreatorPhoto(obj.getString("creatorPhoto"));
				diaryOneData.setContent(obj.getString("content"));
				diaryOneData.setCreatorId(obj.getString("creatorId"));
				// The shown date is derived from "displayTime" through DateUtil.getDate, and the
				// same field later feeds the cursor.
				diaryOneData.setCreateTime(DateUtil.getDate(obj.getString("displayTime")));
				diaryOneData.setCommentCount(obj.getInt("commentCount"));
				
				System.out.println("storageType==1="+obj.getInt("storageType"));
				diaryOneData.setStorageType(obj.getInt("storageType"));
				diaryOneData.setVisibleType(obj.getInt("visibleType"));
				// A comma-separated link string such as "a.jpg,b.jpg" becomes a two-element array;
				// an empty string leaves the links unset.
				String imgSrc=obj.getString("phoneLink");
				if(imgSrc!=null&&imgSrc.length()>0){
					String[] imgSrcArr=imgSrc.split(",");
					diaryOneData.setLink(imgSrcArr);
				}
				String imgSrcthumb=obj.getString("thumbLink");
				if(imgSrcthumb!=null&&imgSrcthumb.length()>0){
					String[] imgSrcArrthumb=imgSrcthumb.split(",");
					diaryOneData.setThumbLink(imgSrcArrthumb);
				}
				
				// The last entry's raw displayTime becomes the cursor for the next loadMore.
				if (i == resultList.length()-1) {
					timestamp = obj.getString("displayTime");
				}

				diaryOneDataList.add(diaryOneData);

			}

			// A refresh stops the header spinner and shows the time recorded in onRefresh.
			if ("refresh".equals(action)) {
				adapter.notifyDataSetChanged();
				if(lv_diaryOneList != null) {
					lv_diaryOneList.stopRefresh();
					lv_diaryOneList.setRefreshTime(time);
				}
			} else if ("loadMore".equals(action)) {
				if (diaryOneDataList != null && diaryOneDataList.size() > 0) {
					adapter.notifyDataSetChanged();
				}

				if(lv_diaryOneList != null) 
					lv_diaryOneList.stopLoadMore();
			} else if ("init".equals(action)) {
				// The first page gets a new adapter over the same list object.
				adapter = new DiaryOneListAdapter(DiaryOneListActivity.this, diaryOneDataList, myAuthority);
				lv_diaryOneList.setAdapter(adapter);
			}

			// Re-enabled after any non-empty page, which undoes the disable from an earlier empty
			// page.
			lv_diaryOneList.setPullLoadEnable(true);

		} else {
			// An empty page leaves diaryOneDataList as it was, so a refresh with no results keeps
			// the old entries on screen.
			Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();

			lv_diaryOneList.stopRefresh();
			lv_diaryOneList.stopLoadMore();
			lv_diaryOneList.setPullLoadEnable(false);
		}
	}   

	@Override
	public void onRefresh() {
		if (Utils.checkNetwork(DiaryOneListActivity.this)) {
			// A refresh resets the cursor to now so that the newest entries are fetched again.
			time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
			timestamp = System.currentTimeMillis() + "";
			getDiaryOneList(albumId, timestamp, "refresh");
		}else{
			// Offline, the refresh indicator is stopped so it does not keep spinning.
			lv_diaryOneList.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (Utils.checkNetwork(DiaryOneListActivity.this)) {
			// Continues from the displayTime cursor saved from the last page.
			getDiaryOneList(albumId, timestamp, "loadMore");
		}else{
			// Offline, the load-more indicator is stopped so it does not keep spinning.
			lv_diaryOneList.stopLoadMore();
		}
	}
}
