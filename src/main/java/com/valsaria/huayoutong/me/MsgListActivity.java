/*
 * Lists the current user's questions page by page, with a footer button that loads the next page.
 * The page number is appended to the list URL, and every request also carries a keyword and the
 * session user's id. One shared news list backs the adapter. An "init" request clears that list
 * and creates the adapter, while a "more" request appends to it and asks the adapter to redraw.
 * Tapping a row opens MsgDetailActivity with that question's id.
 */
package com.valsaria.huayoutong.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgListActivity extends MyActivity{
	/**
	 * Ends with a slash because getListFromUrl appends the page number directly, so page 2 is
	 * requested at mobile/question/list/2.
	 */
	private String requestUrl = Const.REQUEST_HOST
			+ "mobile/question/list/";
	private ListView listView;
	private PaginationAdapter adapter;
	/**
	 * Page numbers start at 1. The counter moves forward, and back only when a load-more fails; it
	 * is never reset on this screen.
	 */
	private int nowPage=1;
	private List<News> news = new ArrayList<News>();
	/**
	 * Filled from "totalPages" by the first-page response only; the footer button hides once
	 * nowPage reaches it.
	 */
	private int totalPage;
	private View loadMoreView ;
    private Button loadMoreButton;
    List<NameValuePair> params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);
		init();
		initTitle();
		initView();
		setListener();
	}	
	public void init(){
		super.init();
	}
	public void initTitle(){
		super.initTitle();
		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TitlebarUtil.showTitlebarName(this, "我的提问");
	}
	public void initView(){
		super.initView();
		listView = (ListView) findViewById(R.id.childcarelist);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore,null);
	    loadMoreButton = (Button)loadMoreView.findViewById(R.id.loadMoreButton);
	    listView.addFooterView(loadMoreView, null, false); // 底部不是一条提问，点击不打开详情
	    initParam();
		initializeAdapter(requestUrl);
	}
	private void setListener() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes the adapter's list directly, because the only extra view is
				// the footer, which comes after the rows.
				News question = (News) adapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(MsgListActivity.this,MsgDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id",  question.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreData();

			}
		});
	}
	private void initParam() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			String action = extras.getString("action");
		}

	}
	private void initializeAdapter(String requestUrl) {

		getListFromUrl(null, 1, requestUrl, "init");

	}
	private void loadMoreData() {
		// The counter moves before the request, so the response handler compares the page just
		// fetched against totalPage.
		nowPage++;
		getListFromUrl("",nowPage,requestUrl,"more");

	}
	private void getListFromUrl(String keyword, int page, String url ,final String action) {
		// The footer button shows a loading label until the response handler restores its normal
		// text or hides it.
		loadMoreButton.setVisibility(View.VISIBLE);
		loadMoreButton.setText("正在加载中...");
		if (!"more".equals(action)) {
			// Emptied in place rather than replaced, so an adapter that already wraps this list
			// keeps seeing the same object.
			news.removeAll(news);
		}
		try {
			String requrl = url + page;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword));
			params.add(new BasicNameValuePair("userId", Session.userinfo
					.getId()));
			new AsyncObjectLoader().loadObject(requrl, params, this,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject json,
								boolean iserror) {
							try {
								JSONArray jsonArray = new JSONArray();
								if (json != null) {
									// A missing "result" is treated like an empty page.
									jsonArray = (JSONArray) Utils.getJsonObj(json, "result");
									if (jsonArray == null) {
										jsonArray = new JSONArray();
									}
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject questionObj = jsonArray.getJSONObject(i);
										JSONArray replies = questionObj.getJSONArray("replies");
										News items = new News();
										items.setId(questionObj
												.getString("id"));
										// Text longer than 20 characters is cut to its first 20
										// plus "...", so a 25-character question shows as 23
										// characters.
										String title = questionObj.getString("content");
										if (title.length()>20) {
											title = title.substring(0,20)+"...";
										}
										items.setContent(title);
										items.setIsreply(questionObj.getBoolean("hashNullReply"));
										// Only the first reply's replyer is kept; with no replies
										// the user name stays unset.
										if (replies.length()>0) {
											items.setUserName(replies.getJSONObject(0).getString("replyer"));
										}
										news.add(items);

									}
									// An empty page hides the footer and shows a toast, but the
									// steps below still run, so an empty first page still gets an
									// adapter.
									if (jsonArray.length() <= 0) {
										loadMoreButton.setVisibility(View.GONE);
										Toast.makeText(
												getApplicationContext(),
												"无数据",
												Toast.LENGTH_LONG).show();
									}
									if ("init".equals(action)) {
										// The adapter keeps the news list object itself, so later
										// "more" responses only add to news and call
										// notifyDataSetChanged.
										adapter = new PaginationAdapter(news);
										adapter.notifyDataSetChanged();
										listView.setAdapter(adapter);
										totalPage =	json.getInt("totalPages");
									}
									// On a "more" response this relies on the adapter created by
									// an earlier "init" response.
									adapter.notifyDataSetChanged();
									loadMoreButton.setText("查看更多...");
									// With totalPages 3 the button stays after pages 1 and 2 and
									// hides once page 3 has loaded; with totalPages 1 it hides
									// right after the first load.
									if (nowPage == totalPage) {
										loadMoreButton.setVisibility(View.GONE);
									}
													
								} else if ("more".equals(action)) {
									// 加载更多失败：该页下次再取，按钮恢复
									nowPage--;
									loadMoreButton.setText("查看更多...");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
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
			return newsItems.get(position);
		}

		public List<News> getItemsList() {
			return newsItems;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.message_list_item, null);
			}
			// The first replyer's name shows only when the "hashNullReply" flag is false.
			// Otherwise the field is blanked, which also clears any text left in a recycled row.
			boolean replyboolean = newsItems.get(position).getIsIsreply();
			TextView content = (TextView) view.findViewById(R.id.newscontent);
			TextView replyman = (TextView) view.findViewById(R.id.replyman);
			content.setText(Html.fromHtml(newsItems.get(position).getContent()));
			if (!replyboolean) {
				replyman.setText(newsItems.get(position).getUserName());
			}else{
				replyman.setText("");
			}
			return view;
		}

		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}
}
