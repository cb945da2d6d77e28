/*
 * Lets a teacher write a notice, choose recipients or send to everyone, and post it to the server.
 * Recipients come back from SelectStudentActivity through onActivityResult. That method merges
 * their ids into datalist and their titles into dataStringlist, then rebuilds namelist, the text
 * shown in context. The send handler requires content, and either listed names or a checked all
 * box. It then posts the form with AsyncObjectLoader and reports the outcome through showDialog.
 * Checking the all box empties the recipient state that onActivityResult builds.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 发送通知
 * */
public class SendNoticeActivity extends MyActivity {
	private Button select;
	private Button send;
	private EditText editContent;
	private CheckBox ismsg;
	private CheckBox isall;
	private LinearLayout recdiv;
	private String saveUrl;
	private ProgressDialog proDialog;
	/**
	 * Ids of picked recipients; each becomes one "userItem" parameter on send. Being a set, it
	 * holds a person picked twice only once.
	 */
	Set<String> datalist = new HashSet<String>();
	/**
	 * Recipient titles for display. Checking "all" clears this set and the id set.
	 */
	Set<String> dataStringlist = new HashSet<String>();
	List<News> codeList = new ArrayList<News>();
	/**
	 * Picked titles joined for display; at send time its length is also the test for whether any
	 * recipient was picked.
	 */
	private String namelist;
	private TextView context;
	private String codeId;

	/**
	 * The endpoint is fixed when the activity object is built, from Const.REQUEST_HOST.
	 */
	public SendNoticeActivity() {
		saveUrl = Const.REQUEST_HOST + "mobile/bulletin/create_newapp";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendnotice);
		init();
		initTitle();
		initView();
		setListener();
	}

	@Override
	public void init() {
		super.init();

	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "发送通知");
		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SendNoticeActivity.this.finish();
					}
				});
	}

	@Override
	public void initView() {
		super.initView();
		context = (TextView) findViewById(R.id.newsdetailcontext);
		select = (Button) findViewById(R.id.select);
		send = (Button) findViewById(R.id.send);
		editContent = (EditText) findViewById(R.id.editcontent);
		ismsg = (CheckBox) findViewById(R.id.ismsg);
		isall = (CheckBox) findViewById(R.id.isall);
		recdiv = (LinearLayout) findViewById(R.id.recediv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 with a returned intent is handled. Picks are added to the sets, so
		// several trips to the picker accumulate recipients until the all box clears them.
		if (data != null) {
			switch (resultCode) {
			case 0:
				Bundle bundle = data.getExtras();
				News listdata = (News) bundle.getSerializable("listdata");
				List<News> picked = listdata.getDatalist();
				// namelist is rebuilt from the whole title set, not just this batch, and its order
				// follows HashSet iteration rather than pick order.
				namelist = "";

				for (int i = 0; i < picked.size(); i++) {
					datalist.add(picked.get(i).getId());
					dataStringlist.add(picked.get(i).getTitle());
				}
				Iterator<String> dataset = dataStringlist.iterator();
				int d = 1;
				while (dataset.hasNext()) {
					namelist += dataset.next();
					// The separator is added while the counter is below the id count: three picked
					// people with distinct ids and titles A, B, C give "A  , B  , C", with no
					// separator after the last name.
					if (d < datalist.size()) {
						namelist += "  , ";

					}
					d++;
				}
				// The send button is shown once at least one name is listed; nothing here hides it
				// again.
				if (namelist.length() > 0) {
					send.setVisibility(View.VISIBLE);

				}
				break;
			default:
				break;
			}
			context.setText(namelist);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setListener() {
		isall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking "all" hides the recipient area and drops the picked names and ids, so
				// a later pick starts afresh.
				if (isChecked) {
					recdiv.setVisibility(View.GONE);
					datalist.clear();
					dataStringlist.clear();
					context.setText("");
					namelist = "";
				} else {
					recdiv.setVisibility(View.VISIBLE);

				}

			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editContent.getText().toString();
				if (content.length() <= 0) {
					Toast.makeText(SendNoticeActivity.this, "内容必填", Toast.LENGTH_LONG).show();
					return;
				}
				// Ids go as repeated "userItem" pairs, one per entry in datalist, and the two
				// check boxes are sent as the strings "true" or "false".
				if (namelist.length() > 0 || isall.isChecked()) {

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					Iterator ids = datalist.iterator();
					while (ids.hasNext()) {
						params.add(new BasicNameValuePair("userItem",
								ids.next().toString()));

					}

					params.add(new BasicNameValuePair("content", content));
					params.add(new BasicNameValuePair("senderId", Session.userinfo
							.getId()));
					params.add(new BasicNameValuePair("hasSendSMS", ismsg
							.isChecked() + ""));
					params.add(new BasicNameValuePair("hasSendAll", isall
							.isChecked() + ""));
					params.add(new BasicNameValuePair("codeId",codeId));

					// The progress dialog can be cancelled by the user and is dismissed in the
					// load handler on both outcomes.
					proDialog = ProgressDialog.show(SendNoticeActivity.this,
							"请稍候", "", true, true);
					new AsyncObjectLoader().loadObject(saveUrl, params,
							SendNoticeActivity.this, new AsyncObjectHandler() {

								@Override
								public void loadFinshHandler(
										JSONObject json, boolean iserror) {
									if (iserror) {
										Toast.makeText(SendNoticeActivity.this,
												"保存失败", Toast.LENGTH_LONG).show();
									}
									// Only a response whose success flag is "true" counts as sent.
									// Both branches dismiss the progress dialog first.
									if (json != null && "true".equals(String.valueOf(Utils
											.getJsonObj(json, "success")))) {
										proDialog.dismiss();
										showDialog("发送完成",true);
									} else {
										proDialog.dismiss();
										showDialog("发送失败",false);
									}
								}
							});

				} else {
					Toast.makeText(SendNoticeActivity.this, "请选择接受者", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		// Opens the picker with action "homesend" and request code 0; its answer arrives in
		// onActivityResult under the "listdata" extra.
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SendNoticeActivity.this,
						SelectStudentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("action", "homesend");

				intent.putExtras(bundle);
				startActivityForResult(intent, 0);

			}
		});

	}

	/**
	 * 显示结果对话框，成功时确定后关闭页面
	 */
	private void showDialog(String  mess,final boolean isok) {
		// A failed send leaves the screen open with its text, so the user can press send again.
		new AlertDialog.Builder(this)
				.setTitle("Message")
				.setMessage(mess)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (isok) {
									SendNoticeActivity.this.finish();
								}

							}
						}).show();
	}
}
