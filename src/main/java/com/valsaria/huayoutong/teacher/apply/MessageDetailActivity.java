/*
 * Shows one consultation question with its replies and lets the user post a new reply. onCreate
 * runs a fixed order: init reads the question id from the intent extras, then the title bar and
 * views are set up and the submit listener is bound. Only then does initData fetch the question by
 * that id. The reply rows are inflated only after every reply has parsed. Submitting posts the
 * question id and the text, and the dialog that follows closes the screen only on success.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDetailActivity extends MyActivity {
	private TextView newsdetailcontext;
	private Button submit;
	private EditText edittext;
	private String id;
	private ProgressDialog proDialog;
	private String requestUrl = Const.REQUEST_HOST + "mobile/question/view";
	private String saveUrl = Const.REQUEST_HOST + "mobile/question/reply";
	private LinearLayout replist;
	/**
	 * Filled by the load; only the content is shown, and it becomes the HTML body of the page.
	 */
	News question;
	News reply;
	TextView proname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		init();
		initTitle();
		initView();
		setListener();
		initData();
	}

	/**
	 * 初始化
	 * 
	 * @see com.valsaria.huayoutong.MyActivity#init()
	 */
	@Override
	public void init() {
		super.init();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @see com.valsaria.huayoutong.MyActivity#initTitle()
	 */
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

	/**
	 * 初始化views
	 * 
	 * @see com.valsaria.huayoutong.MyActivity#initView()
	 */
	@Override
	public void initView() {
		super.initView();
		newsdetailcontext = (TextView) findViewById(R.id.newsdetailcontext);
		submit = (Button) findViewById(R.id.submit);
		edittext = (EditText) findViewById(R.id.edittext);
		replist = (LinearLayout) findViewById(R.id.replist);
	}

	private void initData() {
		// The id must already be set by init, since it becomes the query value here.
		requestUrl += "?id=" + id;
		// 创建异步加载
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(requestUrl, null, this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				if (json != null) {
					JSONObject messageobj = (JSONObject) Utils.getJsonObj(json, "question");
					JSONArray replies;
					try {
						replies = messageobj.getJSONArray("replies");
						if (messageobj != null) {
							// 创建消息
							question = new News();
							reply = new News();
							// Title and content both come from the same "content2" field.
							question.setTitle(messageobj.getString("content2"));
							question.setContent(messageobj.getString("content2"));
							  List<News> replyList = new ArrayList<News>();
							for (int i = 0; i < replies.length(); i++) {
								JSONObject reobj = replies.getJSONObject(i);
								
								String user= reobj.getString("replyer");
								// This local copy hides the field of the same name. The field was
								// already set just above, so the check after the loop passes
								// whenever the loop finishes.
								News reply = new News();
								reply.setContent(reobj.getString("content2"));
								reply.setTitle(user);
								// The reply time is read as epoch milliseconds and formatted in
								// the device time zone. For example, 0 in a UTC zone becomes
								// "1970-01-01 00:00".
								Long replyTime = Long.parseLong(reobj.getString("replyTimeString"));
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(replyTime);
								reply.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
								replyList.add(reply);
							}
							// Rows are built only after every reply has parsed. A failure partway
							// through the loop shows no replies and leaves the question text
							// unset.
							initReplayList(replyList);
							if (question != null && reply != null) {
								newsdetailcontext.setText(Html.fromHtml(question.getContent()));
							}

						}
					} catch (Exception e) {
						// Any parse or JSON failure is caught here and the screen keeps whatever
						// it showed before.
						e.fillInStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 创建留言列表
	 * @param news
	 */
	private void initReplayList(List<News> news) {
		for (int i = 0; i < news.size(); i++) {
			News rep = news.get(i);
			View view = getLayoutInflater().inflate(
					R.layout.message_detail_item, null);
			TextView replycontext = (TextView) view
					.findViewById(R.id.replycontext);
			TextView proname = (TextView) view.findViewById(R.id.proname);
			TextView protime = (TextView)view.findViewById(R.id.protime);
			replycontext.setText(Html.fromHtml(rep.getContent()));
			// Joining the Spanned name with a String produces plain text, so any HTML styling in
			// the name is dropped. The date is then appended after the "于".
			proname.setText(Html.fromHtml(rep.getTitle())+"于");
			proname.append(rep.getDate());
			replist.addView(view);
		}
	}

	/**
	 * 监听
	 */
	private void setListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = edittext.getText().toString();
				// Only a truly empty field is rejected; text made only of spaces is still sent.
				if (content.length() <= 0) {
					Toast.makeText(MessageDetailActivity.this, "内容必填",
							Toast.LENGTH_LONG).show();
				} else {
					// APP保存,直接调用评论接口
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// 问题Id
					params.add(new BasicNameValuePair("questionId", id));
					// 评论内容
					params.add(new BasicNameValuePair("content", content));
					// The progress dialog can be cancelled by the user, but the request keeps
					// running.
					proDialog = ProgressDialog.show(MessageDetailActivity.this,
							"请稍候", "", true, true);
					// 创建异步加载
					AsyncObjectLoader loader = new AsyncObjectLoader();
					loader.loadObject(saveUrl, params,
							MessageDetailActivity.this,
							new AsyncObjectHandler() {
								@Override
								public void loadFinshHandler(JSONObject json,
										boolean iserror) {
									// The toast is shown in addition to whichever dialog the check
									// below chooses.
									if (iserror) {
										Toast.makeText(
												MessageDetailActivity.this,
												"保存失败", Toast.LENGTH_LONG)
												.show();
									}
									// Only a response whose success flag is "true" counts as saved.
									if (json != null && "true".equals(String.valueOf(Utils
											.getJsonObj(json, "success")))) {
										// String.valueOf lets a Boolean true and the text "true"
										// both count as success.
										proDialog.dismiss();
										showDialog("保存完成", true);

									} else {
										proDialog.dismiss();
										showDialog("保存失败", false);
									}
								}
							});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 保存提示
	 * 
	 * @param mess
	 */
	private void showDialog(String mess, final boolean isok) {
		new AlertDialog.Builder(this)
				.setTitle("Message")
				.setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The input is cleared whichever dialog was shown, but the screen closes
						// only after a successful save.
						edittext.setText("");
						if (isok) {
							finish();
						}
					}
				}).show();
	}
}
