/*
 * Shows the user's collected entries as a paged list with pull-to-refresh, fetched one page at a
 * time from the my_collect endpoint. initView requests page 1 with action "init". The XListView
 * callbacks onRefresh and onLoadMore request page 1 with "refresh" or the next page with
 * "loadMore". Each response goes from getCollectData's handler into packageJsontoObj, which fills
 * the shared diaryDataList and updates totalPage. It then notifies the adapter and closes the
 * list's indicators in the way the action string selects. countPage and totalPage together decide
 * whether another page may be requested.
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
 * 我的收藏
 */
public class MyconcernActivity extends MyActivity implements XListView.IXListViewListener{

	
	private static final String TAG = "MyconcernActivity";
	private LinearLayout 	ll_loading;             //加载
	private XListView 		lv_myconcern;
	/**
	 * The endpoint receives only a pageNo parameter, built in getCollectData.
	 */
	private String 			MycollectUrl=Const.REQUEST_HOST + "mobile/my/my_collect";//我的收藏
	private SquareAdapter 	adapter;
	/**
	 * The same list instance is handed to every adapter built here, so packageJsontoObj changes it
	 * in place and then calls notifyDataSetChanged.
	 */
	private List<DiaryData> diaryDataList=new ArrayList<DiaryData>();//声明一个集合数组
	/**
	 * One-based number of the page last requested: onRefresh resets it to 1, onLoadMore advances
	 * it, and a failed or offline load-more takes it back.
	 */
	private int 			countPage=1;
	/**
	 * Copied from totalPages in the latest parsed response; it stays 0 until one arrives.
	 */
	private int 			totalPage;
	/**
	 * Captured when a refresh is sent and shown as the list's refresh time once that refresh's
	 * data has been applied.
	 */
	private String 			time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_concern);
		initTitle();
		initView();
	}
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "我收藏的活动").setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// 移动到顶部
				if (lv_myconcern != null && adapter != null) {
					adapter.notifyDataSetChanged();
					lv_myconcern.smoothScrollToPosition(0);
				}
			}
		});
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	@Override
	public void initView() {
		super.initView();
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading);
		lv_myconcern=(XListView) findViewById(R.id.lv_myconcern);
		// Pull-to-load starts enabled even though totalPage is still 0; onLoadMore turns it off if
		// it is pulled before any page arrives.
		lv_myconcern.setPullLoadEnable(true);
		lv_myconcern.setXListViewListener(this);
		lv_myconcern.setAdapter(adapter=new SquareAdapter(this,diaryDataList,lv_myconcern,null,1)); // empty until the first page arrives
		ll_loading.setVisibility(View.VISIBLE);
		// Offline, the spinner is hidden and nothing is requested, so the list stays empty until
		// the user pulls to refresh.
		if (Utils.checkNetwork(this)) {
			getCollectData(countPage,MycollectUrl,"init");
		}else{
			ll_loading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取我的收藏
	 * @param countPage
	 * @param url
	 * @param action
	 */
	public void getCollectData(final int countPage,String url,final String action) {
		// action is passed through unchanged so that packageJsontoObj knows whether to reinstall
		// the adapter, replace the rows or append to them.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pageNo",String.valueOf(countPage)));
			AsyncObjectLoader loader = new AsyncObjectLoader();
			loader.loadObject(url, params, MyconcernActivity.this,new AsyncObjectHandler() {
				@Override
				public void loadFinshHandler(JSONObject myjson,boolean iserror) {
					// The spinner is hidden on every callback, whether or not data came back.
					ll_loading.setVisibility(View.GONE);
					// A null object counts as a failed request; any non-null object goes to the
					// parser.
					if (myjson!=null) {
						try {
							packageJsontoObj( myjson, action);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						ll_loading.setVisibility(View.GONE);
						Toast.makeText(MyconcernActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
						// 请求失败：收起列表的刷新和加载，未取到的页下次再取
						lv_myconcern.stopRefresh();
						lv_myconcern.stopLoadMore();
						if ("loadMore".equals(action)) {
							MyconcernActivity.this.countPage--;
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private void packageJsontoObj(JSONObject myjson, String action) throws Exception{
		// totalPages must be a numeric string: a non-numeric value throws here, and the caller
		// catches and logs it, so the whole page is dropped.
		String total=(String) Utils.getJsonObj(myjson, "totalPages");
		totalPage=Integer.valueOf(total);
		JSONArray resultList = (JSONArray) Utils.getJsonObj(myjson, "result");
		if (resultList != null && resultList.length() > 0) {
			// Clearing waits until a non-empty page has arrived (an empty refresh empties the list
			// below). loadMore always appends.
			if (diaryDataList != null && diaryDataList.size() > 0) {
				if(!"loadMore".equals(action)){
					diaryDataList.clear();
				}
			}
			// Each element becomes a new DiaryData; getInt and getString throw on a missing key,
			// which stops the loop with the earlier entries already added.
			for (int i=0;i<resultList.length();i++) {
				DiaryData    diaryData = new DiaryData();
				JSONObject obj = resultList.getJSONObject(i); 
				diaryData.setId((String) Utils.getJsonObj(obj, "id"));
				diaryData.setDiaryOrActivity(obj.getInt("diaryOrActivity"));
				diaryData.setCreateTime(DateUtil.getDate(obj.getString("createTime")));
				diaryData.setCreatorName(obj.getString("creatorName"));
				diaryData.setCreatorId(obj.getString("creatorId"));
				diaryData.setCreatorPhoto(obj.getString("creatorPhoto"));
				diaryData.setContent(obj.getString("content"));
				diaryData.setStorageType(obj.getInt("storageType"));

				// The activity fields are read only when diaryOrActivity is 1; for other entries
				// they are left unset.
				if (obj.getInt("diaryOrActivity") == 1) {// 只有活动有
					diaryData.setActivityPhone(obj.getString("activityPhone"));
					diaryData.setActivityPlace(obj.getString("activityPlace"));
					diaryData.setActivityStartTime(obj.getString("activityStartTime"));
					diaryData.setActivityEndTime(obj.getString("activityEndTime"));
					diaryData.setCollectCount(obj.getInt("collectCount"));// 收藏数
					diaryData.setAttendCount(obj.getInt("attendCount"));// 参与数
					diaryData.setIsAttented(obj.getInt("isAttented"));// 否参与
					diaryData.setIsCollected(obj.getInt("isCollected"));// 否收藏
					diaryData.setIsInvited(obj.getInt("isInvited"));// 是邀约
				}
				// link and thumbLink hold comma-separated lists, so "a.jpg,b.jpg" becomes a
				// two-element array; an empty string leaves the field unset.
				String imgSrc = obj.getString("link");
				if (imgSrc != null && imgSrc.length() > 0) {
					diaryData.setLink(imgSrc.split(","));
				}
				String imgSrcthumb = obj.getString("thumbLink");
				if (imgSrcthumb != null && imgSrcthumb.length() > 0) {
					diaryData.setThumbLink(imgSrcthumb.split(","));
				}
				diaryDataList.add(diaryData);

			}
			if("refresh".equals(action)){
				if (diaryDataList != null && diaryDataList.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
					Toast.makeText(this, "没有数据!", Toast.LENGTH_SHORT).show();
				}
				// For example, with totalPages "1" page 1 is the last page, so pulling up is
				// turned off; otherwise it is turned back on after an earlier load-more disabled
				// it.
				if(countPage==totalPage){
					lv_myconcern.setPullLoadEnable(false);
				}else{
					lv_myconcern.setPullLoadEnable(true);
				}
				if (lv_myconcern != null) {
					lv_myconcern.stopRefresh();
					lv_myconcern.setRefreshTime(time);
				}
			}else if("loadMore".equals(action)){
				if (diaryDataList != null && diaryDataList.size() > 0) {
					adapter.notifyDataSetChanged();
				}
				// With totalPages 3, the response for page 3 switches pull-to-load off.
				if(countPage==totalPage){
					lv_myconcern.setPullLoadEnable(false);
				}
				if (lv_myconcern != null) {
					lv_myconcern.stopLoadMore();
				}
				
			}else if("init".equals(action)){
				// The first load installs a new adapter over the same list, replacing the empty
				// one set in initView.
				Log.i(TAG, "list集合=="+diaryDataList.size());
				adapter=new SquareAdapter(this,diaryDataList,lv_myconcern,null,1);
				lv_myconcern.setAdapter(adapter);
			}
		}else{
			// An empty or missing result shows a toast and closes both indicators. Only a refresh
			// clears the rows, so an empty load-more page keeps what is already shown.
			Toast.makeText(MyconcernActivity.this, "没有收藏任何活动!", Toast.LENGTH_SHORT).show();
			lv_myconcern.stopRefresh();
			lv_myconcern.stopLoadMore();
			if("refresh".equals(action)){
				diaryDataList.clear();
				adapter.notifyDataSetChanged();
			}
		}
		
		
	}
	@Override
	public void onRefresh() {
		// A refresh always starts again from page 1, so the rows are replaced from the top.
		countPage=1;
		if (Utils.checkNetwork(this)) {
			getCollectData(countPage,MycollectUrl,"refresh");
			time=StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss",System.currentTimeMillis());
		}else{
			// Offline, the pull-down indicator is closed, and the list and countPage stay as they
			// were.
			lv_myconcern.stopRefresh();
		}
	}
	@Override
	public void onLoadMore() {
		// Advance before checking so the request asks for the next page. Past totalPage nothing is
		// sent, and countPage stays past the end until onRefresh resets it. totalPage is 0 before
		// any response, so no page is requested then. Offline, or when the request fails, the page
		// is taken back.
		countPage++;
		if (countPage<=totalPage) {
			if (Utils.checkNetwork(this)) {
				getCollectData(countPage,MycollectUrl,"loadMore");
			}else{
				countPage--;
				lv_myconcern.stopLoadMore();
			}
		}else{
			// For example, with totalPage 2 a third pull sets countPage to 3 and ends up here.
			lv_myconcern.setPullLoadEnable(false);
			Toast.makeText(this, "没有更多数据!", Toast.LENGTH_SHORT).show();
		}
		
		
	}

}
