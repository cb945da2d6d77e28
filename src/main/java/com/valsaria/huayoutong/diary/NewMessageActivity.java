/*
 * Lists push-notification messages and opens the detail screen for a tapped one. When the static
 * flag Const.isJpush is set, the screen consumes the flag and shows only the NewJpushMsg passed in
 * the "msg" extra, then sets Const.isJpushCount. Otherwise it fetches the message list from the
 * server with jpushType 1. Tapping a row starts MessageActvity, passing the row's contentId as
 * "diaryid". initView runs before init so that new_msg_list exists when init sets its adapter.
 */
package com.valsaria.huayoutong.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valsaria.enity.NewJpushMsg;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.diary.adapter.NewMessageAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewMessageActivity extends MyActivity{
	private ListView new_msg_list;
	private NewMessageAdapter adapter;
	private String requestUrl=Const.REQUEST_HOST + "mobile/my/jpush_list";

	/**
	 * Stays null until messages are shown. The click handler indexes it by row position, so it
	 * must be the same list the adapter holds.
	 */
	private List<NewJpushMsg> newJpushMsg_list=null;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_message);
		// initView must come first: init can call setAdapter on new_msg_list straight away.
		initView();
		init();
		initTitle();
	}


	@Override
	public void init() {
		super.init();
		if (Const.isJpush == true) {
			// The flag is cleared as soon as it is read, so the next time this screen opens it
			// fetches from the server instead.
			Const.isJpush=false;
			NewJpushMsg msg = (NewJpushMsg) (getIntent().getExtras().get("msg"));
			// If the extra is null, no adapter is set and the list stays empty. isJpushCount is
			// still set to true.
			if (msg != null) {
				newJpushMsg_list = new ArrayList<NewJpushMsg>();
				newJpushMsg_list.add(msg);
				adapter = new NewMessageAdapter(this, newJpushMsg_list);
				new_msg_list.setAdapter(adapter);
			}
			Const.isJpushCount=true;
		} else {
			getMessageUrl();
		}

	}

	@Override
	public void initTitle() {
		TitlebarUtil.showTitlebarName(this, "消息");
		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		super.initTitle();
	}


	@Override
	public void initView() {
		super.initView();
		new_msg_list = (ListView) findViewById(R.id.new_msg_list);
		new_msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(NewMessageActivity.this,MessageActvity.class);	
				// The position maps directly into newJpushMsg_list because that same list backs
				// the adapter.
				intent.putExtra("diaryid", newJpushMsg_list.get(position).getContentId());
				startActivity(intent);
			}
		});
	}

	private void getMessageUrl() {
		try {
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			// Every request sends jpushType with the fixed value "1".
			params.add(new BasicNameValuePair("jpushType", "1"));			
				new AsyncObjectLoader().loadObject(requestUrl, params, this, new AsyncObjectHandler() {
					
					@Override
					public void loadFinshHandler(JSONObject myjson, boolean isError) {
						try {
							if (myjson!=null) {
								System.out.println("返回消息列表json数据=="+myjson.toString());
								// getInt throws if "code" is missing. So does getString on
								// "message", even though its value is not kept, and either failure
								// skips the whole list.
								int code= myjson.getInt("code");
								myjson.getString("message");
								if (code==200) {

									JSONArray resultary=myjson.getJSONArray("result");
									// An empty array leaves the previous list and adapter
									// untouched.
									if (resultary!=null &&resultary.length()>0) {
										newJpushMsg_list=new ArrayList<NewJpushMsg>();
										for (int i = 0; i < resultary.length(); i++) {
											JSONObject obj=resultary.getJSONObject(i);
											NewJpushMsg msg_Jpush=new NewJpushMsg();

											msg_Jpush.setId(obj.getString("id"));
											msg_Jpush.setContentId(obj.getString("contentId"));
											msg_Jpush.setFirstPhoto(obj.getString("firstPhoto"));
											msg_Jpush.setMessageType(obj.getInt("messageType"));
											msg_Jpush.setPhotoType(obj.getInt("photoType"));
											// sendTime is stored as the raw string; unlike
											// MessageActvity's dates, it is not parsed with
											// DateUtil.
											msg_Jpush.setSendTime(obj.getString("sendTime"));
											msg_Jpush.setSenderPhoto(obj.getString("senderPhoto"));
											msg_Jpush.setTargetMessageContent(obj.getString("targetMessageContent"));
											msg_Jpush.setTargetMessageTitle(obj.getString("targetMessageTitle"));	
											newJpushMsg_list.add(msg_Jpush);
										}
										adapter = new NewMessageAdapter(NewMessageActivity.this, newJpushMsg_list);
										new_msg_list.setAdapter(adapter);
									}
								}
							}
						} catch (Exception e) {
							// Any missing field in any message drops the whole batch. The failure
							// is only printed.
							e.printStackTrace();
						}
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
