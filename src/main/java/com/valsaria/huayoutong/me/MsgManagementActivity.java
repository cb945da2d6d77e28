/*
 * Hosts the question page: a short list of top questions, a text box whose content the title bar's
 * send button posts as a new question, and a button that opens the full list in MsgListActivity.
 * The list loads once from initView and, like the list screen, sends a keyword and the session
 * user's id. Saving posts only the typed content and shows a loading dialog during the request. It
 * ends with an alert whose button clears the text box. Tapping a top question opens
 * MsgDetailActivity with its id.
 */
package com.valsaria.huayoutong.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DialogUtil;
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

public class MsgManagementActivity extends MyActivity{
	/**
	 * Created anew for each save and dismissed by the save response handler whatever the outcome.
	 */
	private Dialog proDialog;
	private String requestUrl = Const.REQUEST_HOST
			+ "mobile/question/topList";
	private String requestSaveUrl = Const.REQUEST_HOST
			+ "mobile/question/create";
	private List<News> news = new ArrayList<News>();
	private ListView listView;
	private PaginationAdapter adapter;
	private EditText edittext;
	private LinearLayout loading;
	boolean isFirst = true;
	Button more;
	List<NameValuePair> params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_mangment);
		init();
		initTitle();
		initView();
		setListener();
	}	
	public void initTitle(){
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "咨询留言");
		TitlebarUtil.showBackView(this, "")
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TitlebarUtil.showRight2View(this, "发送").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
	}
	public void initView(){
		super.initView();
		listView= (ListView) findViewById(R.id.msghomelist);
		loading = (LinearLayout) findViewById(R.id.loading);
		more = (Button) findViewById(R.id.more);
		edittext = (EditText) findViewById(R.id.edittext);
		initParam();
		initializeAdapter(requestUrl);
		
	}
	private void initParam() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			String action = extras.getString("action");
		}

	}
	private void save() {
		String content = edittext.getText().toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// An empty text box only raises a toast; no dialog is shown and no request is sent.
		if (content.length()<=0) {
			Toast.makeText(this, "内容必填", Toast.LENGTH_LONG).show();
		}else{
			params.add(new BasicNameValuePair("content", content));
			// Kept in a field so the asynchronous handler can close it once the answer arrives.
			proDialog = DialogUtil.createLoadingDialog(this, "请稍候...");
			proDialog.show();
			 new AsyncObjectLoader().loadObject(requestSaveUrl, params, this,
					 new AsyncObjectHandler() {

				@Override
				public void loadFinshHandler(JSONObject json, boolean iserror) {
					// This toast does not affect which dialog follows. That depends on the
					// answer's "success" flag.
					if (iserror) {
						Toast.makeText(MsgManagementActivity.this, "保存失败", Toast.LENGTH_LONG).show();
					}
					// Only an answer whose "success" is "true" shows the "saved" dialog.
					if (json != null && "true".equals(Utils.getJsonObj(json, "success"))) {
						proDialog.dismiss();
						showDialog("保存完成",true);	
					} else {
						showDialog("保存失败",false);
						proDialog.dismiss();
					}
												
				}

				
			});
		}
		
	}
	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions index the news list directly, as this list has no header or footer
				// views.
				News question = (News) adapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(MsgManagementActivity.this,MsgDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id",  question.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The attached bundle carries no values, and MsgListActivity loads its first page
				// the same way regardless.
				Intent intent = new Intent();
				intent.setClass(MsgManagementActivity.this, MsgListActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private void initializeAdapter(String requestUrl) {

		getListFromUrl(null, 1, requestUrl, "init");

	}
	private void getListFromUrl(String keyword, int page, String url ,final String action) {
		// Each call starts a fresh list and adapter, so a reload replaces the old rows instead of
		// adding to them. The new adapter is attached only after the response has filled the list.
		news = new ArrayList<News>();
		adapter = new PaginationAdapter(news);
		// The loading view stays up until a response is handled; if parsing throws, the handler
		// stops before hiding it.
		loading.setVisibility(View.VISIBLE);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword));
			params.add(new BasicNameValuePair("userId", Session.userinfo
					.getId()));
			// Unlike the list screen, no page number is added to this address.
			new AsyncObjectLoader().loadObject(requestUrl, params, this,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject json,
								boolean iserror) {
							try {
								JSONArray jsonArray = new JSONArray();
								if (json != null) {
									// A null json and a missing "toplist" both leave an empty
									// array, so the handler still attaches the adapter and shows
									// the toast.
									jsonArray = (JSONArray) Utils.getJsonObj(json, "toplist");
									if (jsonArray == null) {
										jsonArray = new JSONArray();
									}
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject questionObj = jsonArray.getJSONObject(i);
									News items = new News();
									items.setId(questionObj
											.getString("id"));
									String content = questionObj.getString("content");
									// Content longer than 24 characters is cut to its first 24
									// plus "...", so a 30-character question shows as 27
									// characters.
									if (content.length()>24) {
										content = content.substring(0,24)+"...";
									}
									items.setContent(content);
									news.add(items);

								}
								
								if (jsonArray.length() <= 0) {
									Toast.makeText(
											getApplicationContext(),
											"暂无回复", Toast.LENGTH_LONG).show();
								}
								// Because the adapter is set after the loop, the list draws the
								// filled items without a notifyDataSetChanged call.
								listView.setAdapter(adapter);
								loading.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
												
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Whatever the message, the dialog's only button clears the text box when pressed, so a failed
	 * save also discards the typed content.
	 */
	private void showDialog(String mess,boolean isok) {
		new AlertDialog.Builder(this)
		.setTitle("Message")
		.setMessage(mess)
		.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						edittext.setText("");
					}
				}).show();
		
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

		/**
		 * Rows are homelist_item views, reused through convertView; each shows only the question's
		 * truncated content, parsed as HTML.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.homelist_item, null);
			}
			TextView context = (TextView) view.findViewById(R.id.newscontent);
			context.setText(Html.fromHtml(newsItems.get(position).getContent()));
			return view;
		}

		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}
}
