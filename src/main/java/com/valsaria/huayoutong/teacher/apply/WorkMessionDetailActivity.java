/*
 * Shows one work task, fetched by the "id" extra, and lets the receiver submit a memo for it.
 * initContext loads the task, fills the text views and stores the receiver record id in
 * notiRecverId. It also hides the memo input when the response says no sender memo is expected.
 * The submit button does nothing until that id has arrived. After that, submitMemo posts the memo
 * on a background thread, the result is shown on the main thread, and success opens the task list.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作任务详情
 * */
public class WorkMessionDetailActivity extends MyActivity {
	private TextView context,title, memo, startsdate, enddate, line2, memoLine;
	private String requestUrl;
	private String memoUrl;
	/**
	 * Stays null until the detail response is read, which keeps submit inert before loading
	 * finishes or when the load fails.
	 */
	private String notiRecverId = null;

	private EditText newMemo;
	private Button submitBtn;

	/**
	 * Both endpoints are fixed at construction; requestUrl gains its query string in initContext.
	 */
	public WorkMessionDetailActivity() {
		requestUrl = Const.REQUEST_HOST + "mobile/notice/recever/view";
		memoUrl = Const.REQUEST_HOST + "mobile/notice/memo2";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workmession_detail);
		init();
		initTitle();
		initView();
		setListener();
		initContext();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "任务详情");
		TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WorkMessionDetailActivity.this.finish();
					}
				});
	}

	@Override
	public void initView() {
		super.initView();
		title = (TextView) findViewById(R.id.newsdetailtitle);
		context = (TextView) findViewById(R.id.newsdetailcontext);
		startsdate = (TextView) findViewById(R.id.startsdate);
		enddate = (TextView) findViewById(R.id.enddate);
		memo = (TextView) findViewById(R.id.memo);
		memoLine = (TextView) findViewById(R.id.memoLine);
		newMemo = (EditText) findViewById(R.id.newMemo);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		line2 = (TextView) findViewById(R.id.line2);
		Utils.setTextBold(title) ;
	}

	private void initContext() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String taskId = bundle.getString("id");
			// The id is appended to the field itself, so this is meant to run once per instance,
			// as onCreate does; with id 42 the request goes to
			// .../mobile/notice/recever/view?id=42.
			requestUrl += "?id=" + taskId;
			new AsyncObjectLoader().loadObject(requestUrl, null, this,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject json,
								boolean iserror) {
							// A null response leaves the views empty. Fields are read in order, so
							// a missing key throws JSONException after the earlier views are
							// already set and skips the remaining steps, including setting
							// notiRecverId.
							if (json != null) {
								try {
									context.setText(Html.fromHtml(json.getString("content")));
									title.setText(Html.fromHtml(json.getString("title")));
									startsdate.setText(Html.fromHtml(json.getString("beginTime")));
									enddate.setText(Html.fromHtml(json.getString("endTime")));
									String memoText = json.getString("memo");
									memo.setText( memoText == null ? "" : Html.fromHtml(memoText));
									// An empty memo also hides line2, besides leaving memo blank.
									if(memoText == null || "".equals(memoText)){
										line2.setVisibility(View.GONE);
									}
									notiRecverId = String.valueOf(json.getString("id"));
									// When isSenderMemo is 0, the memo label, input and submit
									// button are all hidden, leaving the screen read only.
									Integer isSenderMemo = json.getInt("isSenderMemo");
									if(isSenderMemo == null || isSenderMemo == 0){
										memoLine.setVisibility(View.GONE);
										newMemo.setVisibility(View.GONE);
										submitBtn.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	private void setListener() {
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(notiRecverId != null ){//点击事件
					final String newMemoStr = newMemo.getText().toString();
					// submitMemo waits for its request, so it runs on a background thread and the
					// result is shown on the main thread.
					new Thread(new Runnable() { public void run() {
					final boolean succeeded = submitMemo(notiRecverId,newMemoStr);
					runOnUiThread(new Runnable() { public void run() {
					System.out.println("");
					if(succeeded){
						Toast.makeText(WorkMessionDetailActivity.this, "办理成功", Toast.LENGTH_SHORT).show();
						// On success the task list is started on top; this detail activity is not
						// finished.
						Intent intent = new Intent();
						intent.setClass(WorkMessionDetailActivity.this, WorkmessionListActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Toast.makeText(WorkMessionDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
					}});
					}}).start();
				}
			}
		});
	}

	//办理任务
	private boolean submitMemo(String notiRecverId,String newMemoStr){
		// Returns after the request completes. Any "isSucceed" value other than "0" counts as
		// success, so "1" gives true. A null response makes getString throw, which is caught like
		// any other failure and leaves false.
		boolean result = false;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("newMemo",newMemoStr));
			params.add(new BasicNameValuePair("notiRecverId",notiRecverId));
			
			JSONObject jsonObject = Utils.getJSONfromURL(memoUrl, params, this);
			String isSucceed = jsonObject.getString("isSucceed");
			if(!isSucceed.equals("0")){
				result = true ;
			}
			
		} catch (Exception e) {
			System.out.println("e = "+e);
			e.printStackTrace();
		}
		return result;
	}
}
