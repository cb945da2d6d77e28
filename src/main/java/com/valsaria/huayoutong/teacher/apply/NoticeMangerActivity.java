/*
 * Lists a teacher's notices in two tabs: received notices in the first tab and sent notices in the
 * second. Each tab is an XListView with its own page counter, total page count and loaded flag.
 * The action field holds the shown tab, and onRefresh and onLoadMore use it to choose the list to
 * reload or extend. getNoticeData posts the page number, turns the JSON "result" array into News
 * items, then installs a new ListAdapter, appends to it or replaces its rows, by request type
 * "init", "more" or "refresh". A tap opens NoticeMangerDetailActivity with the detail URL for that
 * notice's id.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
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

public class NoticeMangerActivity extends MyActivity implements
		XListView.IXListViewListener {

	public LinearLayout classDiv;
	public LinearLayout schoolDiv;
	public RadioButton headtab1,headtab2;
	private LinearLayout ll_loading;
	private String requestUrl = Const.REQUEST_HOST + "mobile/notification/list_receive";// 接收通知
	private String notificationSend = Const.REQUEST_HOST + "mobile/notification/list_send";// 发送通知

	/**
	 * The notice id is appended straight to these query strings to build the URL passed to the
	 * detail screen.
	 */
	private String notification = Const.REQUEST_HOST + "mobile/index/find-notification-receiver?id=";// 接收通知详情
	private String notificationsendview = Const.REQUEST_HOST + "mobile/notification/send_view?id=";// 发送通知详情
	private XListView lv_schoolList ;
	private XListView lv_classList ;
	// 标记是否已经加载
	private boolean isschoolInit = false;
	private boolean isclassInit = false;
	/**
	 * One-based page counters, nowPage1 for the received tab and nowPage2 for the sent tab.
	 * onLoadMore raises them, onRefresh resets them to 1, and a failed "more" load lowers them
	 * again.
	 */
	private int nowPage1 = 1;
	private int nowPage2 = 1;
	/**
	 * Page totals from each tab's latest "init" or "refresh" response. They stay 0 until one
	 * arrives, so a load-more pull on a tab that is not yet loaded goes past the total and is
	 * turned off.
	 */
	private int totalPage1, totalPage2;
	/**
	 * The visible tab, 1 or 2; it starts at 1 to match the tab that initView selects.
	 */
	private int action = 1;
	/**
	 * Refresh time text, written by onRefresh and shown by the list when its refresh response is
	 * handled.
	 */
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_manger);
		// Order matters: init must find the loading view before initView may hide it, and
		// setListener needs the views that initView finds.
		init();
		initTitle();
		initView();
		setListener();
	}

	public void init(){
		super.init();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
	}

	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "通知管理");

		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		// The pen button in the title bar opens SendNoticeActivity to write a new notice.
		TitlebarUtil.showRight1View(this,R.drawable.pen).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
		        intent.setClass(NoticeMangerActivity.this, SendNoticeActivity.class);
		        startActivity(intent);
			}
		});
	}

	public void initView() {
		super.initView();
	schoolDiv=	(LinearLayout) findViewById(R.id.schooldiv);
	classDiv=	(LinearLayout) findViewById(R.id.classesdiv);
	headtab1	=(RadioButton) findViewById(R.id.headtab1);

	headtab2=		(RadioButton) findViewById(R.id.headtab2);
	
	 // Both lists share this activity as their listener, which is why onRefresh and onLoadMore
	 // depend on the action field to know which list was pulled.
	 lv_schoolList = (XListView) findViewById(R.id.lv_schoollist);
	 lv_classList = (XListView) findViewById(R.id.lv_classeslist);
		
		
		lv_schoolList.setPullLoadEnable(true);
		lv_schoolList.setXListViewListener(this);
		
		lv_classList.setPullLoadEnable(true);
		lv_classList.setXListViewListener(this);
		
		changTab(headtab1);
		
		// Without network the loading view is hidden and no request is made, so isschoolInit stays
		// false and the next click on the first tab makes the first load.
		if (Utils.checkNetwork(this)) {
			loadData(1,"init");
		} else {
			ll_loading.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		headtab1.setOnClickListener(new View.OnClickListener() {
			

			public void onClick(View v) {
				
				changTab(v);
				// Each tab loads once, on its first click; after that its list changes only
				// through pull-to-refresh and load-more.
				if (!isschoolInit) {
					loadData(1,"init");
				}
				action = 1;
				schoolDiv.setVisibility(View.VISIBLE);
				classDiv.setVisibility(View.GONE);
			}
			
		});
		
	headtab2.setOnClickListener(new View.OnClickListener() {
			
	
			public void onClick(View v) {
				
				changTab(v);
				if (!isclassInit) {
					loadData(2,"init");
				}
				action = 2;
				classDiv.setVisibility(View.VISIBLE);
				schoolDiv.setVisibility(View.GONE);
			}
			
		});
	 

		// The list's adapter is taken as a HeaderViewListAdapter wrapping ListAdapter, as ListView
		// wraps adapters when it has header or footer views, and the cast fails for any other
		// adapter. Received notices open with the receiver-detail URL, only url and date travel as
		// extras, and a missing date is sent as an empty string.
		lv_schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				HeaderViewListAdapter adpterhead = (HeaderViewListAdapter) parent.getAdapter();
				ListAdapter adpter = (ListAdapter) adpterhead.getWrappedAdapter();
				// 减去列表头所占的位置
				News news = adpter.notices.get(position-1);

				Intent intent = new Intent();
				intent.setClass(NoticeMangerActivity.this,
						NoticeMangerDetailActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("url", notification + news.getId());
				bundle2.putString("date", news.getDate()==null?"":news.getDate());
				intent.putExtras(bundle2);
				startActivity(intent);

			}
		});
		
		
		// Works like the received list, but sent notices open with the send-view detail URL.
		lv_classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				HeaderViewListAdapter adpterhead = (HeaderViewListAdapter) parent.getAdapter();
				ListAdapter adpter = (ListAdapter) adpterhead.getWrappedAdapter();
				// 减去列表头所占的位置
				News news = adpter.notices.get(position-1);

				Intent intent = new Intent();
				intent.setClass(NoticeMangerActivity.this,
						NoticeMangerDetailActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("url", notificationsendview + news.getId());
				bundle2.putString("date", news.getDate()==null?"":news.getDate());
				intent.putExtras(bundle2);
				startActivity(intent);

			}
		});
	}
	
	/**
	 * Clears both tabs and checks the clicked one, so exactly one tab shows as checked; the
	 * argument must be a RadioButton.
	 */
	private void  changTab(View view){
		

		headtab1.setChecked(false);
		headtab2.setChecked(false);
		((RadioButton)view).setChecked(true);
	}
	/**
	 * Marks the tab as loaded as soon as the request is issued; loadFailed unmarks it when its
	 * first load fails. Any action other than 1 or 2 does nothing.
	 */
	private void loadData(int action,String type) {
		switch (action) {
		case 1:
			getNoticeData(1, true,type);
			isschoolInit = true;
			break;
		case 2:
			getNoticeData(2, true,type);
			isclassInit = true;
			break;

		default:
			break;
		}
	}

	/**
	 * loadData passes isinit as true in every call, so type alone decides the branch. The page
	 * number is the tab's counter at call time; for example, after two load-more pulls on the
	 * received tab it posts pageNo 3.
	 */
	private void getNoticeData(final int action, final boolean isinit,final String type) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String loadUrl = "";
		String nowPage = "";
		String param = "";
		if (1 == action) {
			nowPage = String.valueOf(nowPage1);
			loadUrl = requestUrl;
		} else if (2 == action) {
			nowPage = String.valueOf(nowPage2);
			loadUrl = notificationSend;
		}
		params.add(new BasicNameValuePair("type", param));
		params.add(new BasicNameValuePair("pageNo", nowPage));

		AsyncObjectLoader loader = new AsyncObjectLoader();

		loader.loadObject(loadUrl, params, this, new AsyncObjectHandler() {

			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				// The loading view is hidden on success and on failure alike.
				ll_loading.setVisibility(View.GONE);
				if (json != null) {
					try {
						System.out.println("返回通知json=="+json.toString());
						List<News> notices = new ArrayList<News>();
						if (notices != null && notices.size() > 0
								&& (!notices.equals("more")))
							notices.clear();
						// A response without a "result" array, or an item without id, title,
						// createTime or content, throws here, and the catch treats the whole load
						// as failed.
						JSONArray jsonarray = json.getJSONArray("result");
									for (int i = 0; i < jsonarray.length(); i++) {
										JSONObject childCareObj = jsonarray.getJSONObject(i);
										News items = new News();
										items.setId(childCareObj.getString("id"));
										items.setTitle(childCareObj.getString("title"));
										String createtime=childCareObj.getString("createTime");
										items.setDate(createtime);
										items.setContent(childCareObj.getString("content"));

										// readed is applied only when it is present, is not the
										// text "null" and is not a nested object.
										// Boolean.parseBoolean then gives true only for "true" in
										// any letter case, so "1" or "yes" counts as unread;
										// otherwise setIsRead is not called.
										if(!"null".equals(Utils.getJsonObj(childCareObj, "readed"))&&
												Utils.getJsonObj(childCareObj, "readed")!=null&&!(Utils.getJsonObj(childCareObj, "readed") instanceof JSONObject)){
											items.setIsRead(Boolean.parseBoolean(childCareObj.getString("readed")));
										}
										notices.add(items);
									}

						// Init and refresh responses read totalPage; only an init response installs
						// a new adapter. More and refresh responses reuse the one on the list.
						if (isinit && "init".equals(type)) {
							int totalPage = json.getInt("totalPage");
							if (1 == action) totalPage1 = totalPage; else totalPage2 = totalPage;
							ListAdapter adapter = new ListAdapter(
									notices, totalPage);
							adapter.notifyDataSetChanged();
							if (1 == action) {
								lv_schoolList.setAdapter(adapter);
							} else if (2 == action) {
								lv_classList.setAdapter(adapter);
							}
						}

						// A tab whose first load failed gets its adapter from the next refresh.
						XListView list = 1 == action ? lv_schoolList : lv_classList;
						// With an empty adapter in place, the cast below has a wrapped adapter to
						// read.
						if (list.getAdapter() == null) list.setAdapter(new ListAdapter(new ArrayList<News>(), 0));
						HeaderViewListAdapter listAdapter =null;
						if(1==action){
								  listAdapter = (HeaderViewListAdapter) lv_schoolList.getAdapter();
						}else if(2==action){
								  listAdapter = (HeaderViewListAdapter) lv_classList.getAdapter();
						}
						ListAdapter adapter=(ListAdapter) listAdapter.getWrappedAdapter();
						// For "more" the fetched page is appended to the current rows, and
						// totalPage is not read again.
						if ("more".equals(type)) {
							adapter.setDataList(notices);
						}
						// Refresh shows the fetched first page, closes the pull-down header and
						// shows the time stored in onRefresh.
						if ("refresh".equals(type)) {
							int totalPage = json.getInt("totalPage");
							if (1 == action) totalPage1 = totalPage; else totalPage2 = totalPage;
							// getDataList returns the adapter's own list, so clearing it empties
							// the rows before the fresh first page is added.
							adapter.getDataList().clear();
							adapter.setDataList(notices);
							adapter.notifyDataSetChanged();
							if (action == 1) {
								if (lv_schoolList != null) {
									lv_schoolList.stopRefresh();
									lv_schoolList.setRefreshTime(time);
								}
							} else if (action == 2) {
								if (lv_classList != null) {
									lv_classList.stopRefresh();
									lv_classList.setRefreshTime(time);
								}
							}

						}
						// Load-more is turned off once the current page equals the total, for
						// example totalPage 3 with nowPage1 at 3. With totalPage 0 and page 1 it
						// stays on, and the next pull turns it off in onLoadMore.
						if (1 == action) {
							if (nowPage1 == totalPage1) {
								lv_schoolList.setPullLoadEnable(false);
							}else{
								lv_schoolList.setPullLoadEnable(true);
							}

						} else if (action == 2) {
							if (nowPage2 == totalPage2) {
								lv_classList.setPullLoadEnable(false);
							}else{
								lv_classList.setPullLoadEnable(true);
							}
						}
						adapter.notifyDataSetChanged();
						// An empty result still installs or updates the adapter before the no-data
						// toast appears.
						if (jsonarray.length() <= 0) {
							Toast.makeText(
									getApplicationContext(),
									"无数据",
									Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
						loadFailed(action, type);
					}
				} else {
					loadFailed(action, type);
				}
			}
		});
	}

	/**
	 * A load that brought no list: the pull-down and the load-more end, the page asked for is
	 * asked for again by the next pull, and a tab's failed first load is made again by its click.
	 */
	private void loadFailed(int action, String type) {
		Toast.makeText(NoticeMangerActivity.this, "请求数据失败!",
				Toast.LENGTH_SHORT).show();
		XListView list = 1 == action ? lv_schoolList : lv_classList;
		list.stopRefresh();
		list.stopLoadMore();
		if ("more".equals(type)) {
			if (1 == action) nowPage1--; else nowPage2--;
		}
		if ("init".equals(type)) {
			if (1 == action) isschoolInit = false; else isclassInit = false;
		}
	}
	protected class Holder {
		int intdex;
		public TextView textView = null;
		public ImageView imageView = null;
	}

	/**
	 * Rows are backed by one mutable List<News> that callers reach through getDataList;
	 * setDataList appends rather than replaces, and both "more" and "refresh" rely on that.
	 */
	class ListAdapter extends BaseAdapter {

		List<News> notices = null;
		int totalPage = 1;

		/**
		 * The given list is used as it is, so changes made through getDataList show in the rows
		 * after notifyDataSetChanged.
		 */
		public ListAdapter(List notices, int total) {
			this.notices = notices;
			totalPage = total;
		}

		public int getCount() {
			return notices.size();
		}

		public List<News> getDataList() {
			return notices;
		}

		public void setDataList(List<News> datalist) {
			notices.addAll(datalist);
		}

		public int getTotalPage() {
			return totalPage;
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void removeItemId(int position) {
			notices.remove(position);
		}

		/**
		 * Inflates a new row on every call without reusing the given view. It hides the icon and
		 * type label and greys the title and date of read notices.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			view = getLayoutInflater().inflate(R.layout.homelist_item, null);
			 TextView tvTitle = (TextView)
			 view.findViewById(R.id.newscontent);
			TextView date = (TextView) view.findViewById(R.id.newsdate);
			TextView newstype=(TextView) view.findViewById(R.id.titletype);
			ImageView imagehead = (ImageView) view.findViewById(R.id.imagehead);
			 
			 News news = notices.get(position);
			 imagehead.setVisibility(View.GONE);
			 newstype.setVisibility(View.GONE);
			 if (news.getDate() != null
						&& news.getDate().length() > 0) {
					date.setVisibility(View.VISIBLE);
					date.setText(news.getDate());
				}
				if (news.getDate() != null
						&& news.getDate().length() > 0) {
					date.setVisibility(View.VISIBLE);
					date.setText(news.getDate());
				}
				String title = news.getTitle();
				
				// Titles of 22 or more characters are cut to their first 22; for example, a
				// 30-character title shows only its first 22.
				if (title.length() >= 22) {
					title = title.substring(0, 22);
				}
			 tvTitle.setText(title);
			if(news.getIsRead()){
				imagehead.setImageResource(R.drawable.homeiconno);
				tvTitle.setTextColor(Color.GRAY);
				 date.setTextColor(Color.GRAY);
			}
			
			return view;
		}
	}




	@Override
	public void onRefresh() {
		if (Utils.checkNetwork(this)) {
			// Refresh restarts the visible tab at page 1; any action other than 1 resets the sent
			// tab's counter.
			if (action == 1) nowPage1 = 1; else nowPage2 = 1;
			loadData(action,"refresh");
			time=StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		} else {
			// Without network the pull-down header is closed and no request is made.
			if(action==1)
			lv_schoolList.stopRefresh();
			else if(action==2)
				lv_classList.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (action == 1) {

			// The counter goes up before the check. With totalPage 3, a pull at page 3 moves it to
			// 4, disables loading and shows the toast. A pull without network steps it back.
			nowPage1++;
			if (nowPage1 <= totalPage1) {
				if (Utils.checkNetwork(this)) {
					loadData(action,"more");
				} else {
					nowPage1--;
					lv_schoolList.stopLoadMore();
				}
			} else {
				lv_schoolList.setPullLoadEnable(false);
				Toast.makeText(this, "没有更多数据!", Toast.LENGTH_SHORT)
						.show();
			}
		} else 
		if (action == 2) {

			nowPage2++;
			if (nowPage2 <= totalPage2) {
				if (Utils.checkNetwork(this)) {
					loadData(action,"more");
				} else {
					nowPage2--;
					lv_classList.stopLoadMore();
				}
			} else {
				lv_classList.setPullLoadEnable(false);
				Toast.makeText(this, "没有更多数据!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	
	}
}
