/*
 * Shows the paged list of activities the user has attended, backed by diaryDataList and a
 * SquareAdapter over the XListView. The first page is requested from initView with action "init",
 * pull-to-refresh asks again for page 1 with "refresh", and load-more asks for the next page with
 * "loadMore". Every request goes through getMyaTtendData, whose callback hands a non-null response
 * to packageJsontoObj. That method parses the items and uses the action string to decide whether
 * to replace or append, whether to notify the adapter and whether load-more stays on. countPage,
 * totalPage and the list are the state these paths share.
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
 * 我参与的活动界面
 *
 */
public class InactivitiesActivity extends MyActivity implements XListView.IXListViewListener{
	private static final String TAG = "InactivitiesActivity";
	/* 声明各种控件 */
	private XListView lv_Inactivities;
	private SquareAdapter adapter;
	private LinearLayout ll_loading;
	private String  MyattendUrl=Const.REQUEST_HOST+"mobile/my/my_attend";
	/**
	 * The list is refilled in place rather than replaced, and this same instance is passed to
	 * every SquareAdapter created here.
	 */
	private List<DiaryData> diaryDataList=new ArrayList<DiaryData>();
	/**
	 * Holds 0 until the first non-null response sets it, so a load-more before then takes
	 * countPage 1 to 2, finds 2 <= 0 false and switches load-more off.
	 */
	private int totalPage;
	/**
	 * Page numbers start at 1 and are sent as "pageNo". The value is reset by pull-to-refresh and
	 * advanced by load-more, and taken back when that load-more is not sent or fails.
	 */
	private int countPage=1;
	/**
	 * Set when a refresh request is sent, and shown as the list's refresh time once that refresh
	 * returns items.
	 */
	private String time;        //时间

	// ===Override Methods==========================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_activities);
		initTitle();
		initView();
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		// Tapping the title scrolls to the top, but only once an adapter exists, which needs a
		// response that contained items.
		TitlebarUtil.showTitlebarName(this, "我参加的活动").setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(lv_Inactivities!=null&&adapter!=null){
					adapter.notifyDataSetChanged();
					lv_Inactivities.smoothScrollToPosition(0);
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
		/*获取各种控件实例*/
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		lv_Inactivities=(XListView) findViewById(R.id.lv_Inactivities);
		/*设置listView是否启用上拉加载功能*/
		lv_Inactivities.setPullLoadEnable(true);
		/*给listView设置一个监听*/
		lv_Inactivities.setXListViewListener(this);
		
		// The loading view is shown before the request and hidden in the callback, or hidden at
		// once when there is no network and nothing is sent.
		ll_loading.setVisibility(View.VISIBLE);
		if (Utils.checkNetwork(this)) {
			getMyaTtendData(countPage,MyattendUrl,"init");
		}else {
			ll_loading.setVisibility(View.GONE);
		}
	}
	/** 获取数据*/
	public void getMyaTtendData(final int countPage,final String url,final String action){
		try {
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pageNo", String.valueOf(countPage)));
			new AsyncObjectLoader().loadObject(url, params, this, new AsyncObjectHandler() {
				
				@Override
				public void loadFinshHandler(
						JSONObject myjson,
						boolean iserror) {
					ll_loading.setVisibility(View.GONE);
					if (myjson!=null) {
						try {
							packageJsontoObj(myjson,action);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						ll_loading.setVisibility(View.GONE);
							Toast.makeText(InactivitiesActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
						// 请求失败：收起列表的刷新和加载，未取到的页下次再取
						lv_Inactivities.stopRefresh();
						lv_Inactivities.stopLoadMore();
						// Only load-more takes its page number back, so the same page is asked for
						// next time; a refresh always starts again at 1.
						if ("loadMore".equals(action)) {
							InactivitiesActivity.this.countPage--;
						}
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 封装JSON*/
	@SuppressLint("SimpleDateFormat")
	private void packageJsontoObj(JSONObject myjson,String action) throws Exception   {
		// totalPages is expected as a string; a non-numeric value throws here and the exception is
		// caught and printed by the caller.
		String total=(String)Utils.getJsonObj(myjson, "totalPages");
		totalPage=Integer.valueOf(total);
		System.out.println("总页数=="+totalPage);
		JSONArray array = (JSONArray)Utils.getJsonObj(myjson, "result");
		// An empty result shows the toast; an empty refresh also empties the list.
		if (array!=null&&array.length()>0) {
			// Old items are cleared only for "init" and "refresh", and only after a non-empty page
			// arrives, so a refresh that returns nothing keeps them through this path.
			if (diaryDataList!=null&&diaryDataList.size()>0) {
				if (!"loadMore".equals(action)) {
					diaryDataList.clear();
				}
			}
			for (int i = 0; i <array.length(); i++) {
				DiaryData diaryData = new DiaryData();
				JSONObject obj = array.getJSONObject(i);
				diaryData.setId((String) Utils.getJsonObj(obj, "id"));
				// Any missing key makes getInt or getString throw, which ends parsing of the rest
				// of the page.
				diaryData.setDiaryOrActivity(obj.getInt("diaryOrActivity"));
				diaryData.setCreateTime(DateUtil.getDate(obj.getString("createTime")));
				diaryData.setCreatorName(obj.getString("creatorName"));
				diaryData.setCreatorId(obj.getString("creatorId"));
				diaryData.setCreatorPhoto(obj.getString("creatorPhoto"));
				diaryData.setContent(obj.getString("content"));
				diaryData.setStorageType(obj.getInt("storageType"));
				// A diaryOrActivity value of 1 marks an activity, which carries the extra place,
				// time, count and flag fields.
				if (obj.getInt("diaryOrActivity")==1) {
					diaryData.setActivityPhone(obj.getString("activityPhone"));
					diaryData.setActivityPlace(obj.getString("activityPlace"));
					diaryData.setActivityStartTime(obj.getString("activityStartTime"));
					diaryData.setActivityEndTime(obj.getString("activityEndTime"));
					diaryData.setCollectCount(obj.getInt("collectCount"));
					diaryData.setAttendCount(obj.getInt("attendCount"));
					diaryData.setIsAttented(obj.getInt("isAttented"));
					diaryData.setIsCollected(obj.getInt("isCollected"));
					diaryData.setIsInvited(obj.getInt("isInvited"));
				}
				// Image links are comma-separated: "a.jpg,b.jpg" becomes two entries, and an empty
				// string leaves the link unset.
				String imgSrc = obj.getString("link");
				if(imgSrc!=null&&imgSrc.length()>0){
					diaryData.setLink(imgSrc.split(","));
				}
				String imgSrcthumb = obj.getString("thumbLink");
				if(imgSrcthumb!=null&&imgSrcthumb.length()>0){
					diaryData.setThumbLink(imgSrcthumb.split(","));
				}
				diaryDataList.add(diaryData);
			}
				// A refresh can come before any adapter exists if the init page was empty, so the
				// adapter is created here in that case.
				if ("refresh".equals(action)) {
					// 首次加载没有数据时还没有创建适配器
					if (adapter == null) {
						adapter = new SquareAdapter(InactivitiesActivity.this,diaryDataList,lv_Inactivities,null,2);
						lv_Inactivities.setAdapter(adapter);
					}
					if (diaryDataList!=null&&diaryDataList.size()>0) {
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
						Toast.makeText(this, "没有数据!", Toast.LENGTH_SHORT).show();
					}
					// Load-more stays on only while pages remain: countPage 1 with totalPage 1
					// turns it off, and countPage 1 with totalPage 3 keeps it on.
					if(countPage==totalPage){
						lv_Inactivities.setPullLoadEnable(false);
					}else {
						lv_Inactivities.setPullLoadEnable(true);
					}
					if (lv_Inactivities != null) {
						lv_Inactivities.stopRefresh();
						lv_Inactivities.setRefreshTime(time);
					}
				} else if ("loadMore".equals(action)) {
					if (diaryDataList!=null&&diaryDataList.size()>0) {
						adapter.notifyDataSetChanged();
					}
					System.out.println("当前页=="+countPage+"总页数=="+totalPage);
					// After page 3 of 3 is appended, the equality switches further pulls off.
					if (countPage==totalPage) {
						lv_Inactivities.setPullLoadEnable(false);
					}
					if (lv_Inactivities != null) {
						lv_Inactivities.stopLoadMore();
					}
				} else if ("init".equals(action)) {
					Log.i(TAG, "list集合=="+diaryDataList.size());
					// The init response always builds a new adapter over the shared list.
					adapter = new SquareAdapter(InactivitiesActivity.this,diaryDataList,lv_Inactivities,null,2);
					lv_Inactivities.setAdapter(adapter);
				}
			} else {
				// An empty page stops both list indicators, whichever action asked for it.
				Toast.makeText(this, "暂时还没有参加任何活动!", Toast.LENGTH_SHORT).show();
				lv_Inactivities.stopRefresh();
				lv_Inactivities.stopLoadMore();
				if ("refresh".equals(action) && adapter != null) {
					diaryDataList.clear();
					adapter.notifyDataSetChanged();
				}
			}
	}
	/*下拉刷新实现的方法*/
	@Override
	public void onRefresh() {
		// The page number is reset before the network check, so a refresh without network still
		// leaves the next load-more asking for page 2.
		countPage = 1;
		if (Utils.checkNetwork(this)) {
			getMyaTtendData(countPage,MyattendUrl,"refresh");
			time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		}else {
			lv_Inactivities.stopRefresh();
		}
	}
	/** 上拉加载实现的方法*/
	@Override
	public void onLoadMore() {
		// The page is advanced before the bounds check, so it must be taken back when no request
		// is sent; with totalPage 3, a countPage of 3 becomes 4, fails 4 <= 3, and load-more is
		// switched off.
		countPage++;
		System.out.println("xxxxx"+totalPage+"===="+countPage);
		if (countPage<=totalPage) {
			if (Utils.checkNetwork(this)) {
				getMyaTtendData(countPage,MyattendUrl,"loadMore");
			}else {
				countPage--;
				lv_Inactivities.stopLoadMore();
			}
		} else {
			System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxx");
			lv_Inactivities.setPullLoadEnable(false);
			Toast.makeText(this, "没有更多数据!", Toast.LENGTH_SHORT).show();
		}
	}
}
