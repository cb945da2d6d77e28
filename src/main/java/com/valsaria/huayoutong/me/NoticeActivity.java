/*
 * Shows the school notices in a pull-to-refresh list that pages through the server's results.
 * initView asks for page 1 with the action "init", onRefresh asks for page 1 again with "refresh",
 * and onLoadMore asks for the next page with "loadMore". getNoticeData sends each request and
 * passes the action on to packageJsontoObj on success or loadFailed on failure, which use it to
 * decide whether to clear, append or stop the list's spinners. notice_list is the adapter's
 * backing list and is changed in place, while countPage and totalPage decide when load-more is
 * turned off. Tapping a row marks it read on the server and opens NoticeDetailActivity.
 */
package com.valsaria.huayoutong.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.Notice;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.me.adapter.NoticeAdapte;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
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

public class NoticeActivity extends MyActivity implements XListView.IXListViewListener{
	private XListView lv_notice_List;
	private NoticeAdapte adapter;
	private List<Notice> notice_list = new ArrayList<Notice>();
	/**
	 * Both endpoints are joined onto Const.REQUEST_HOST; requestUrl takes a pageNo parameter and
	 * ReadnotificationUrl takes an id.
	 */
	private String requestUrl = Const.REQUEST_HOST+"mobile/my/my_school_notification";
	private String ReadnotificationUrl = Const.REQUEST_HOST+"mobile/my/mark_notification_read";
	/**
	 * countPage is the last page requested and starts at 1; a load-more not sent or failed takes
	 * it back. totalPage comes from each response's totalPages and stays 0 until a load succeeds.
	 */
	private int countPage =1;
	private int totalPage ;
	/**
	 * Timestamp taken by onRefresh and handed to the list as its last-refresh time once a refresh
	 * returns rows.
	 */
	private String time;
	private LinearLayout ll_loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initTitle();
		initView();
	}
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "校园通知");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	@Override
	public void initView() {
		super.initView();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
		lv_notice_List = (XListView) findViewById(R.id.lv_notice_List);
		// Load-more starts enabled, and packageJsontoObj turns it off only after a refresh or
		// load-more reaches the last page, so after init the bounds check is left to onLoadMore.
		lv_notice_List.setPullLoadEnable(true);
		lv_notice_List.setXListViewListener(NoticeActivity.this);
		lv_notice_List.setAdapter(adapter = new NoticeAdapte(NoticeActivity.this, notice_list)); // empty until the first page arrives
		// With no network no request is made and the spinner is hidden, leaving an empty list
		// until a pull-to-refresh.
		if(Utils.checkNetwork(NoticeActivity.this)){
			getNoticeData(countPage,requestUrl, "init");
		}else{
			ll_loading.setVisibility(View.GONE);
		}
		
		lv_notice_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the list header, mark the notice as read
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", notice_list.get(position-1).getId()));
				// The read mark is sent without waiting: its handler ignores the reply, and the
				// detail screen opens whatever the outcome.
				new AsyncObjectLoader().loadObject(ReadnotificationUrl, params, NoticeActivity.this, new AsyncObjectHandler() {
					
					@Override
					public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					}
				});
				Intent intent = new Intent();
				intent.setClass(NoticeActivity.this, NoticeDetailActivity.class);
				// These keys must match the ones NoticeDetailActivity.init reads.
				Bundle bundle = new Bundle();
				bundle.putString("sender", notice_list.get(position-1).getSender());
				bundle.putString("createTime", notice_list.get(position-1).getCreateTime());
				bundle.putString("content", notice_list.get(position-1).getContent());
				intent.putExtras(bundle);
				TextView tvTitle=(TextView)view.findViewById(R.id.tv_notice_title);
			    TextView date=(TextView)view.findViewById(R.id.tv_notice_time);
				// Greying the title and time marks the row as read on screen without reloading the
				// list; the notice keeps the mark for when the row is drawn again.
				tvTitle.setTextColor(Color.GRAY);
				date.setTextColor(Color.GRAY);
				notice_list.get(position-1).setReaded(true);
				startActivity(intent);
			}
			
		});
	}
	/**
	 * Sends one page request and carries action unchanged into the callback; it must be "init",
	 * "refresh" or "loadMore" for packageJsontoObj to do more than fill the list. The spinner is
	 * hidden on every reply, and also here if building or sending the request throws.
	 */
	public void getNoticeData(int pageCount,String requestUrl,final String action){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pageNo", pageCount+""));
			new AsyncObjectLoader().loadObject(requestUrl, params, NoticeActivity.this, new AsyncObjectHandler() {
				
				@Override
				public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					ll_loading.setVisibility(View.GONE);
					if(myjson != null){
						try {
							// A reply with no integer code throws into the catch below, which only
							// prints the trace.
							int code = myjson.getInt("code");
							// Codes other than 200 are dropped with no message; only a null
							// response shows the failure toast. Both end the refresh or load-more.
							if(code == 200){
								packageJsontoObj(myjson,action);
							}else{
								loadFailed(action);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(NoticeActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
						loadFailed(action);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ll_loading.setVisibility(View.GONE);
		}
		
	}
	/** 请求失败：收起列表的刷新和加载，未取到的页下次再取 */
	private void loadFailed(String action){
		lv_notice_List.stopRefresh();
		lv_notice_List.stopLoadMore();
		if("loadMore".equals(action)){
			countPage--;
		}
	}
	@SuppressLint("SimpleDateFormat")
	private void packageJsontoObj(JSONObject myjson,String action) throws Exception {
		JSONObject result = (JSONObject) Utils.getJsonObj(myjson, "result");
		// totalPage is read again from every successful reply, so each page can change the bound
		// that onLoadMore checks against.
		totalPage = result.getInt("totalPages");
		JSONArray resultList = (JSONArray) Utils.getJsonObj(result, "result");
		if(resultList != null && resultList.length()>0){
			
			// Old rows are cleared here only when the new page has rows and the action is not
			// loadMore; a refresh that returns no rows empties the list below.
			if(notice_list != null && notice_list.size()>0 && !"loadMore".equals(action)){
				notice_list.clear();
			}
			// Each element becomes one Notice; a missing field makes the org.json getter throw,
			// which ends the loop with the earlier rows already added.
			for(int i=0;i<resultList.length();i++){
				JSONObject obj = resultList.getJSONObject(i);
				Notice notice = new Notice();
				notice.setId(obj.getString("id"));
				notice.setContent(obj.getString("content"));
				notice.setReaded(obj.getBoolean("readed"));
				notice.setCreateTime(obj.getString("notificationCreateTime"));
				notice.setSender(obj.getString("notificationSenderName"));
				notice_list.add(notice);
			}
			if("refresh".equals(action)){
				if(notice_list != null && notice_list.size()>0){
					adapter.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
					Toast.makeText(this, "没有数据!", Toast.LENGTH_SHORT).show();
				}
				// Example: one page of notices gives totalPage 1 and countPage 1 after a refresh,
				// so load-more is switched off; with totalPage 3 it is switched back on.
				if(countPage == totalPage){
					lv_notice_List.setPullLoadEnable(false);
				}else{
					lv_notice_List.setPullLoadEnable(true);
				}
				if(lv_notice_List != null){
					lv_notice_List.stopRefresh();
					lv_notice_List.setRefreshTime(time);
				}
				
			}else if("loadMore".equals(action)){
				if(notice_list != null && notice_list.size()>0){
					adapter.notifyDataSetChanged();
				}
				
				// Example: countPage 3 with totalPage 3 means the last page has just been
				// appended, so pull-load is disabled.
				if(countPage == totalPage){
					lv_notice_List.setPullLoadEnable(false);
				}
				if(lv_notice_List != null)
					lv_notice_List.stopLoadMore();
				
			}else if("init".equals(action)){
				// For init the list is only shown: a new adapter over the same notice_list
				// replaces the one set in initView, and no spinner or load-more state is touched.
				adapter = new NoticeAdapte(NoticeActivity.this, notice_list);
				lv_notice_List.setAdapter(adapter);
				
			}
		}else{
			Toast.makeText(NoticeActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
			lv_notice_List.stopRefresh();
			lv_notice_List.stopLoadMore();
			// An empty load-more or init keeps whatever rows are already shown.
			if("refresh".equals(action)){
				notice_list.clear();
				adapter.notifyDataSetChanged();
			}
		}
		
		
	}
	@Override
	public void onRefresh() {
		if(Utils.checkNetwork(NoticeActivity.this)){
			// A refresh restarts from page 1, so the next load-more asks for page 2.
			countPage = 1;
			getNoticeData(countPage,requestUrl, "refresh");
			time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		}else{
			lv_notice_List.stopRefresh();
		}
	}
	@Override
	public void onLoadMore() {
		// countPage is raised before the check and taken back on the no-network path. Example:
		// totalPage 1 after init makes countPage 2, which exceeds it, so load-more is switched off
		// with a toast and no request is sent; countPage stays 2 until the next refresh resets it.
		countPage++;
		if(countPage <= totalPage){
			if(Utils.checkNetwork(NoticeActivity.this)){
				getNoticeData(countPage,requestUrl, "loadMore");
			}else{
				countPage--;
				lv_notice_List.stopLoadMore();
			}
		}else{
			lv_notice_List.setPullLoadEnable(false);
			Toast.makeText(NoticeActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
		}
	}

}
