/*
 * Lists the signed-in teacher's work tasks page by page in an XListView with pull to refresh and
 * pull to load more, filtered by finished state. getListFromUrl posts the keyword, Session user
 * id, page number and isFinish flag. It hands the response to pageJsontoObj, which turns the
 * "result" array into News items with id and title. The action string decides the merge: "init"
 * and "refresh" replace the list and read totalPages, while "more" appends. nowPage and totalPage
 * are shared between onLoadMore and the parser, and tapping a row opens WorkMessionDetailActivity
 * with its id.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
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
 * 工作任务列表
 */
public class WorkmessionListActivity extends MyActivity implements
		XListView.IXListViewListener {
	private XListView lv_workmessionlist;
	private PaginationAdapter adapter;
	private String requestUrl;
	/**
	 * Pages are 1-based. totalPage is set from "init" and "refresh" responses.
	 */
	private int nowPage = 1;
	private int totalPage;
	private List<News> news;
	private LinearLayout ll_loading;
	private CheckBox missionsta;
	/**
	 * Filter sent as isFinish: "1" while missionsta is checked, "0" when unchecked. It stays null
	 * until the box is first toggled; the first load passes "0" directly.
	 */
	private String isfinish;
	/**
	 * Stamp taken in onRefresh and shown as the last refresh time when a "refresh" response is
	 * handled.
	 */
	private String time;
	List<NameValuePair> params;

	public WorkmessionListActivity() {
		requestUrl = Const.REQUEST_HOST + "mobile/notice/recever/tea/list";
		news = new ArrayList<News>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workmessionlist);
		init();
		initTitle();
		initView();
	}

	@Override
	public void init() {
		super.init();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "工作任务");
		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WorkmessionListActivity.this.finish();
					}
				});
	}

	@Override
	public void initView() {
		super.initView();
		lv_workmessionlist = (XListView) findViewById(R.id.lv_workmessionlist);
		lv_workmessionlist.setPullLoadEnable(true);
		lv_workmessionlist.setXListViewListener(this);
		missionsta = (CheckBox) findViewById(R.id.missionsta);
		// Without network the loading indicator is hidden and no adapter is set until a refresh
		// gets a response.
		if (Utils.checkNetwork(this))
			initializeAdapter(requestUrl);
		else
			ll_loading.setVisibility(View.GONE);
		lv_workmessionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row positions run one ahead of list indices, so position 1 opens news.get(0).
				News task = news.get(position - 1);
				Intent intent = new Intent();
				intent.setClass(WorkmessionListActivity.this,
						WorkMessionDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", task.getTitle());
				bundle.putString("id", task.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		missionsta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					buttonView.setText("未完成");
					isfinish = "1";
				} else {
					buttonView.setText("已完成");
					isfinish = "0";
				}
				// Changing the filter restarts at page 1 with action "init", which replaces the
				// list and builds a new adapter.
				nowPage = 1;
				getListFromUrl(null, 1, requestUrl, "init", isfinish);
			}
		});
	}

	private void initializeAdapter(String requestUrl) {
		getListFromUrl(null, 1, requestUrl, "init", "0");
	}

	@Override
	public void onRefresh() {
		if (Utils.checkNetwork(this)) {
			nowPage = 1;
			// Refresh sends an empty keyword where the first load and filter changes send null.
			getListFromUrl("", nowPage, requestUrl, "refresh", isfinish);
			time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss",
					System.currentTimeMillis());
		} else {
			lv_workmessionlist.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// The counter advances before the check. With totalPage 3, a pull at page 3 moves it to 4,
		// disables loading and shows the end message. Without network it steps back.
		nowPage++;
		if (nowPage <= totalPage) {
			if (Utils.checkNetwork(this)) {
				getListFromUrl("", nowPage, requestUrl, "more", isfinish);
			} else {
				nowPage--;
				lv_workmessionlist.stopLoadMore();
			}
		} else {
			lv_workmessionlist.setPullLoadEnable(false);
			Toast.makeText(this, "没有更多数据!", Toast.LENGTH_SHORT).show();
		}
	}

	private void getListFromUrl(String keyword, int page, String url,
			final String action, String isFinish) {
		// Errors while building or starting the request are printed and dropped, leaving the
		// loading and refresh indicators as they were.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword));
			params.add(new BasicNameValuePair("userId", Session.userinfo.getId()));
			params.add(new BasicNameValuePair("pageNo", String.valueOf(page)));
			params.add(new BasicNameValuePair("isFinish", isFinish));
			new AsyncObjectLoader().loadObject(url, params, this,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject json,
								boolean iserror) {
							// The loading indicator is hidden on every response, failed ones
							// included, before parsing.
							ll_loading.setVisibility(View.GONE);
							pageJsontoObj(json, action);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pageJsontoObj(JSONObject json, String action) {
		try {
			JSONArray jsonArray = new JSONArray();
			if (json != null) {
				System.out.println("工作任务==" + json.toString());
				jsonArray = (JSONArray) Utils.getJsonObj(json, "result");
				if (jsonArray == null) {
					jsonArray = new JSONArray();
				}
				// Only "more" keeps earlier rows; every other action clears them so that page 1
				// replaces the list.
				if (news != null && news.size() > 0 && !action.equals("more")) {
					news.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject taskObj = jsonArray.getJSONObject(i);
					News items = new News();
					items.setId(taskObj.getString("id"));
					items.setTitle(taskObj.getString("title"));
					news.add(items);
				}
				// An empty page still counts as a response: the toast shows, and for "init" or
				// "refresh" the list ends up empty.
				if (jsonArray.length() <= 0) {
					Toast.makeText(getApplicationContext(), "没有数据",
							Toast.LENGTH_SHORT).show();
				}
				if ("init".equals(action)) {
					// The adapter wraps the same list object, so later changes to news appear
					// after notifyDataSetChanged. "more" relies on an adapter made by an earlier
					// "init" or "refresh".
					adapter = new PaginationAdapter(news);
					adapter.notifyDataSetChanged();
					lv_workmessionlist.setAdapter(adapter);
					totalPage = json.getInt("totalPages");
				}
				if ("refresh".equals(action)) {
					// A list opened without network gets its adapter from its first refresh.
					if (adapter == null) {
						adapter = new PaginationAdapter(news);
						lv_workmessionlist.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					if (lv_workmessionlist != null) {
						lv_workmessionlist.stopRefresh();
						lv_workmessionlist.setRefreshTime(time);
					}
					totalPage = json.getInt("totalPages");
				}
				// For "more" this is the only notify. Load more stays on unless nowPage equals
				// totalPage: after init with totalPages 1 and nowPage 1 it is turned off, and with
				// totalPages 3 it stays on.
				adapter.notifyDataSetChanged();
				if (nowPage == totalPage) {
					lv_workmessionlist.setPullLoadEnable(false);
				} else {
					lv_workmessionlist.setPullLoadEnable(true);
				}
			} else {
				Toast.makeText(this, "请求数据失败!!", Toast.LENGTH_SHORT).show();
				// The page that failed is asked for again by the next pull.
				if ("more".equals(action)) {
					nowPage--;
				}
				lv_workmessionlist.stopRefresh();
				lv_workmessionlist.stopLoadMore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over the activity's own news list, showing each item's title in a childcarelist_item
	 * row.
	 */
	class PaginationAdapter extends BaseAdapter {
		List<News> newsItems;

		public PaginationAdapter(List<News> newsitems) {
			this.newsItems = newsitems;
		}

		@Override
		public int getCount() {
			return newsItems.size();
		}

		@Override
		public Object getItem(int position) {
			// No object is returned here; the click handler reads news directly by position
			// instead.
			return null;
		}

		public List<News> getItemsList() {
			return newsItems;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row when one is given and inflates a new row only otherwise.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.childcarelist_item, null);
			}
			TextView tvTitle = (TextView) view.findViewById(R.id.newscontent);
			tvTitle.setText(newsItems.get(position).getTitle());
			return view;
		}

		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}
}
