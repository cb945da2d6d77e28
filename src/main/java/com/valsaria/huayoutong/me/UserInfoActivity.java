/*
 * Shows the signed-in user's profile and offers editing and a role switch. initView loads the
 * profile through loadStuData, which posts the stored user id and fills the text views and avatar.
 * The "修改" button opens ModificationActivity with the avatar URL, nickname and id from the last
 * load, and a returned code of 1 reloads the profile. The switch button calls SwitchRole, which
 * gets a new user record and token and stores them in Session and SharedPreferences. saveDatas
 * then writes the login keys, opens MyFragmentActivity and closes this screen. finish is
 * overridden so that the latest code always goes back to the caller.
 */
package com.valsaria.huayoutong.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.UserInfo;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.Session;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 *
 */

public class UserInfoActivity extends MyActivity
{
	private ImageView img_avter;

	/**
	 * Filled with nick_name and user_Id by loadStuData and handed to the edit screen; null until a
	 * load succeeds.
	 */
	private String img_avterUrl;

	private TextView tv_nick_name, tv_userName, tv_birthday, tv_schoolName,
			tv_className, tv_relation, tv_true_name;

	private Button bt_Switch_toTeacher;// 切换到老师端

	// 请求学生数据
	private String requestUrl = Const.REQUEST_HOST + "mobile/my/personal_info";

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private String nick_name;

	private String user_Id;

	/**
	 * The last code returned by the edit screen; stays 0 if that screen never returned data.
	 */
	private int code = 0;
	
	private String SwitchUrl = Const.REQUEST_HOST + "mobile/my/switch_role";
	
	/**
	 * These fields are filled by SwitchRole and read by saveDatas, so saveDatas has to run after
	 * them.
	 */
	private int isTeaLogin;

	private String token="";   //用户标识
	private String userid="";//用户ID
	private String truename = "";  //用户真实姓名
	private String username = "";//用户名   
	private String nickname;
	private String my_avter_photo;
	private int isnewappuser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		init();
		initTitle();
		initView();
		
	}

	
	@Override
	public void init() {
		super.init();
	}
	
	

	public void initTitle() {
		super.initTitle();

		TitlebarUtil.showTitlebarName(this, "个人信息");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});

		TitlebarUtil.showRight2View(this, "修改").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, ModificationActivity.class);
				intent.putExtra("img_avter", img_avterUrl);
				intent.putExtra("nick_name", nick_name);
				intent.putExtra("user_Id", user_Id);
				// Request code 0 is the only case handled in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	
		// A missing result intent, such as after pressing back, counts as 0, so nothing reloads.
		int returnedCode = 0;
		if (data != null) {
			returnedCode = data.getIntExtra("code", 0);

		}
		switch (requestCode) {
		case 0:
			// Overwritten on every return, so finish reports only the latest result.
			code = returnedCode;
			if (code == 1 && Utils.checkNetwork(this)) {
				loadStuData();
			}
			break;
		}
	}

	/***
	 * 重写finish方法
	 */
	public void finish() {
			Intent mIntent = new Intent();
		    // The result code is always 0, so the caller has to read the "code" extra to learn
		    // whether the profile changed.
		    mIntent.putExtra("code", code);
		    // 设置结果，并进行传送
		    this.setResult(0, mIntent);
		    super.finish();
		
		
	}
	
	
	
	public void initView() {
		super.initView();
		img_avter = (ImageView) findViewById(R.id.img_avter);

		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_schoolName = (TextView) findViewById(R.id.tv_schoolName);
		tv_className = (TextView) findViewById(R.id.tv_className);
		tv_relation = (TextView) findViewById(R.id.tv_relation);
		tv_true_name = (TextView) findViewById(R.id.tv_true_name);
		bt_Switch_toTeacher = (Button) findViewById(R.id.bt_Switch_toTeacher);
		// 加载学生数据
		if (Utils.checkNetwork(this)) {
			// Without a network the fields keep their layout defaults, and nothing retries later.
			loadStuData();
		}
		bt_Switch_toTeacher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.checkNetwork(UserInfoActivity.this)) {
					SwitchRole();
				}
			}
		});

	}

	/**
	 * 请求学生数据
	 */
	private void loadStuData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", Utils
				.getShareUserId(this)));
		new AsyncObjectLoader().loadObject(requestUrl, params,
				UserInfoActivity.this, new AsyncObjectHandler() {

					@Override
					public void loadFinshHandler(JSONObject json,
							boolean iserror) {
						// A null reply is ignored, and so is any reply whose text contains
						// "unlogin"; neither shows a message.
						if (json != null && !json.toString().contains("unlogin")) {
							System.out.println("学生数据==" + json.toString());
							int code;
							try {
								code = json.getInt("code");
								String msg = json.getString("message");
								// Only code 200 fills the views; any other code shows the server's
								// message.
								if (code == 200) {
									JSONObject result = json.getJSONObject("result");
									String birthday = result.getString("birthday");
									String schoolName = result.getString("schoolName");
									String trueName = result.getString("trueName");
									String nickName = result.getString("nickName");
									String userId = result.getString("userId");
									String relation = result.getString("relation");
									String userPhoto = result.getString("userPhoto");
									String className = result.getString("className");
									String userName = result.getString("userName");
									// The photo path is stored as returned; it is only prefixed
									// with Const.imgFileUrl when the image is shown.
									img_avterUrl = userPhoto;

									nick_name = nickName;
									user_Id = userId;

									tv_nick_name.setText(nickName);
									tv_userName.setText(userName);
									tv_birthday
											.setText(DateUtil
													.getBirthdayDate(birthday));

									tv_schoolName.setText(schoolName);
									tv_className.setText(className);
									tv_relation.setText(relation);
									tv_true_name.setText(trueName);

									imageLoader.displayImage(Const.imgFileUrl
											+ userPhoto, img_avter);
								} else {
									Toast.makeText(UserInfoActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 请求切换到老师端数据
	 */
	private void SwitchRole() {
		try {
			// The switch request sends no parameters.
			new AsyncObjectLoader().loadObject(SwitchUrl, null, this,
					new AsyncObjectHandler() {

						@Override
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							if (myjson != null) {
								try {
									int code = myjson.getInt("code");
									String msg = myjson.getString("message");
									if (code == 200) {
										JSONObject result = myjson.getJSONObject("result");
										JSONObject user = result.getJSONObject("userinfo");
										UserInfo userinfo = new UserInfo();

										userinfo.jsonObj2Obj(user);
										token = result.getString("t_token");
										isTeaLogin = result.getInt("isTeaLogin");
										// Session gets the full record here, but saveDatas then
										// replaces it with one that holds only the id.
										Session.userinfo = userinfo;
										userid = userinfo.getId();
										truename = userinfo.getTruename();
										username = userinfo.getUsername();
										nickname = userinfo.getNickname();
										my_avter_photo = userinfo.getMy_avter_photo();
										isnewappuser = result.getInt("isnewappuser");
										
										//保存isTeaLogin
										SharedPreferencesUtil.setIsTeaLogin(UserInfoActivity.this, isTeaLogin);
										
										//保存昵称
										SharedPreferencesUtil.setNickName(UserInfoActivity.this, nickname);
										
										//保存头像
										SharedPreferencesUtil.setPhoto(UserInfoActivity.this, my_avter_photo);
										
										// Runs only after a 200 reply and after the preference
										// writes above; it leaves this screen.
										saveDatas();
									} else {
										Toast.makeText(
												UserInfoActivity.this, msg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveDatas(){
		
		// Each key is committed separately, so a failed commit can leave
		// the keys partly updated.
		SharedPreferences share = getSharedPreferences("MAP_SHARE_LOGIN_TAG",MODE_PRIVATE);

			share.edit().putString(Const.TOKEN_NAME,token).commit();

			//用户登录的id
			share.edit().putString(Const.USERID_NAME, userid).commit();
			
			share.edit().putString("truename", truename).commit();
			
			share.edit().putString("username", username).commit();
			share.edit().putInt("isnewappuser", isnewappuser).commit();
	
			// From here on, Session.userinfo holds just the id, not the names or photo.
			UserInfo userinfo = new UserInfo();
			userinfo.setId(userid);
			Session.userinfo = userinfo;

			//进行页面的跳转
			Intent intent = new Intent();
			intent.setClass(this,  MyFragmentActivity.class);
			startActivity(intent);
			// This goes through the overridden finish, so the caller still gets the current code.
			finish();

	}


}
