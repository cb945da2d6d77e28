/*
 * Shows another user's photo and nickname and lets the current user either send them a friend
 * request or accept theirs. The PersonalInfo arrives as a serializable extra in init, and its
 * friendState picks the branch: 0 sets up a request with a prefilled message, and 2 sets up
 * acceptance with the message box hidden. The same state is checked again on click to call
 * sendAddRequest or acceptAddRequest, each of which posts the note name and message and closes the
 * screen only on code 200.
 */
package com.valsaria.huayoutong.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.PersonalInfo;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PersonalInfoActivity extends MyActivity {
	private PersonalInfo personinfo;

	private ImageView img_my_avter;
	private RelativeLayout rl_add;
	private EditText et_showNoteName;
	private EditText et_leave_msg;
	private TextView tv_nick_name;
	private TextView tv_hint;
	private View write_note_name;
	
	private String sendUrl = Const.REQUEST_HOST+"mobile/my/add_friend";//发送添加好友请求
	private String acceptUrl = Const.REQUEST_HOST+"mobile/my/recive_invite";//接收添加好友请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		init();
		initTitle();
		initView();
	}

	@Override
	public void init() {
		super.init();
		// The intent must carry extras holding a PersonalInfo under "personinfo"; initView reads
		// it straight away, so a missing one fails there.
		personinfo = (PersonalInfo) getIntent().getExtras().getSerializable(
				"personinfo");
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "资料详情");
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
		img_my_avter = (ImageView) findViewById(R.id.img_my_avter);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		et_showNoteName = (EditText) findViewById(R.id.et_showNoteName);
		et_leave_msg = (EditText) findViewById(R.id.et_leave_msg);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		write_note_name = findViewById(R.id.write_note_name);
		// The avatar address is Const.imgFileUrl followed by the photo path from the PersonalInfo.
		ImageLoader.getInstance().displayImage(Const.imgFileUrl + personinfo.getPhoto(), img_my_avter);
		tv_nick_name.setText(personinfo.getNickName());
		// States other than 0 and 2 leave the hint, message and button as the layout defines them,
		// and a click on rl_add then sends nothing.
		if(personinfo.getFriendState() == 0){
			//未添加
			tv_hint.setText("添加好友");
			// The default message is the fixed prefix followed by the nickname stored in
			// SharedPreferencesUtil.
			et_leave_msg.setText("我是"+SharedPreferencesUtil.getNickName(this));
			rl_add.setEnabled(true);
		}else if(personinfo.getFriendState() == 2){
			//被邀请
			et_leave_msg.setVisibility(View.GONE);
			tv_hint.setText("通过请求!");
			rl_add.setEnabled(true);
		}
		write_note_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the note-name row makes the field focusable so it can take input.
				et_showNoteName.setFocusable(true);
			}
		});
		rl_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are trimmed; an empty note name or message is still sent as an empty
				// parameter.
				String noteName = et_showNoteName.getText().toString().trim();
				String leave_msg = et_leave_msg.getText().toString().trim();
				if(personinfo.getFriendState() == 0){
					sendAddRequest(personinfo.getId(),noteName,leave_msg);
				}else if(personinfo.getFriendState() ==2){
					acceptAddRequest(personinfo.getRelationId(),noteName,leave_msg);
				}
				
			}
		});
	}

	/**
	 * Posts the target user's id with the note name and message; only a code 200 reply changes
	 * anything on screen.
	 */
	private void sendAddRequest(String id, String showNoteName,String leave_msg) {
		try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", id));
				params.add(new BasicNameValuePair("noteName", showNoteName));
				params.add(new BasicNameValuePair("note", leave_msg));
				new AsyncObjectLoader().loadObject(sendUrl, params, this, new AsyncObjectHandler() {
					
					@Override
					public void loadFinshHandler(JSONObject myjson, boolean iserror) {
						if(myjson != null){
							try {
								int code = myjson.getInt("code");
								// The message value is unused, but getString throws when it is
								// absent, which skips the success toast and finish even for code
								// 200.
								myjson.getString("message");
								if(code == 200){
									Toast.makeText(PersonalInfoActivity.this, "发送添加好友请求成功!", Toast.LENGTH_SHORT).show();
									finish();
								}
								
							} catch (Exception e) {
									e.printStackTrace();
							}
						}else {
							// Only a null reply gives the failure toast; a non-200 code leaves the
							// screen open with no message.
							Toast.makeText(PersonalInfoActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
						}
					}
				});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Accepting identifies the invitation by relationId rather than by the user id used for
	 * sending.
	 */
	private void acceptAddRequest(String relationId, String showNoteName,String leave_msg) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("relationId", relationId));
			params.add(new BasicNameValuePair("noteName", showNoteName));
			params.add(new BasicNameValuePair("note", leave_msg));
			new AsyncObjectLoader().loadObject(acceptUrl, params, this, new AsyncObjectHandler() {
				
				@Override
				public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					if(myjson != null){
						try {
							int code = myjson.getInt("code");
							String message = myjson.getString("message");
							if(code == 200){
								// Const.isAccept is set before finish, and the server's own
								// message is the toast text here.
								Const.isAccept = true;
								Toast.makeText(PersonalInfoActivity.this, message, Toast.LENGTH_SHORT).show();
								finish();
							}
							
						} catch (Exception e) {
								e.printStackTrace();
						}
					}else {
						Toast.makeText(PersonalInfoActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
