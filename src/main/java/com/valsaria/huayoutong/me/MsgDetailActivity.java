/*
 * Shows one question and its replies. The question id arrives as an intent extra, and a single
 * request fetches the question together with its replies. onCreate runs init, initTitle, initView
 * and initData in that order, so the id is read and the views are found before the request goes
 * out. The response handler builds News objects and adds one inflated row per reply to the reply
 * container. It then calls initView again to put the question text on screen.
 */
package com.valsaria.huayoutong.me;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgDetailActivity extends MyActivity {
	private TextView newsdetailcontext;
	News question;
	private String id;
	private LinearLayout replist;
	private String requestUrl = Const.REQUEST_HOST + "mobile/question/view";
	TextView proname;
	/**
	 * Set together with question in the response handler; initView treats both being non-null as
	 * the sign that data has arrived.
	 */
	News reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		init();
		initTitle();
		initView();
		initData();
	}

	@Override
	public void init() {
		super.init();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Without an "id" extra the field stays null, and the string concatenation in initData
			// then sends "?id=null".
			id = bundle.getString("id");
		}
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "咨询留言");
		TitlebarUtil.showBackView(this, "").setOnClickListener(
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
		newsdetailcontext = (TextView) findViewById(R.id.newsdetailcontext);
		replist = (LinearLayout) findViewById(R.id.replist);
		// On the first call from onCreate both fields are still null, so only the view lookups
		// happen; the second call, from the response handler, fills in the question text.
		if (question != null && reply != null) {
			newsdetailcontext.setText(Html.fromHtml(question.getContent()));
		}
	}

	private void initData() {
		requestUrl += "?id=" + id;
		new AsyncObjectLoader().loadObject(requestUrl, null, this,
				new AsyncObjectHandler() {

					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						if (json != null) {
							JSONObject messageobj = (JSONObject) Utils.getJsonObj(json,
									"question");
							try {
								JSONArray replies = messageobj.getJSONArray("replies");
								if (messageobj != null) {
									question = new News();
									reply = new News();
									question.setTitle(messageobj
											.getString("content2"));
									question.setContent(messageobj
											.getString("content2"));
									List<News> replyList = new ArrayList<News>();
									for (int i = 0; i < replies.length(); i++) {
										JSONObject reobj = replies
												.getJSONObject(i);
										News reply = new News();
										reply.setContent(reobj.getString("content2"));
										reply.setTitle(reobj.getString("replyer"));
										reply.setDate(Utils.formateDate(reobj.getLong("replyTimeString"),
												"yyyy-MM-dd HH:mm"));
										replyList.add(reply);
									}
									initReplayList(replyList);
									initView();
								}
							} catch (Exception e) {
								e.fillInStackTrace();
							}

						}

					}

				});

	}

	/**
	 * Inflates one message_detail_item row per reply and appends it to replist. Rows already there
	 * are kept, so each call adds to them. The name line reads as the replyer's name, then "于",
	 * then the formatted time.
	 */
	private void initReplayList(List<News> news) {
		for (int i = 0; i < news.size(); i++) {
			News rep = news.get(i);
			View view = getLayoutInflater().inflate(
					R.layout.message_detail_item, null);
			TextView replycontext = (TextView) view
					.findViewById(R.id.replycontext);
			TextView proname = (TextView) view.findViewById(R.id.proname);
			TextView protime = (TextView) view.findViewById(R.id.protime);
			replycontext.setText(Html.fromHtml(rep.getContent()));
			proname.setText(Html.fromHtml(rep.getTitle())+"于");
			proname.append(rep.getDate());
			replist.addView(view);
		}
	}

}
