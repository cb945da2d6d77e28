/*
 * Logs a user in on a background thread by posting the typed name and password with device
 * details, then acts on the server's response code. The login click shows a loading dialog and
 * starts LoginFailureHandler, which calls the blocking validateLocalLogin. On code 200 that method
 * fills Session and shared preferences through saveDatas, and for a parsed response it posts the
 * code and message to loginHandler. loginHandler runs on the main thread, dismisses the dialog,
 * and either toasts the message, opens SelectFamilyActivity for 504, or opens BindingActivity for
 * 509. Only a 200 result makes the runnable open MyFragmentActivity and finish this screen.
 */
package com.valsaria.huayoutong.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.Family;
import com.valsaria.enity.UserInfo;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.utils.Const;
import com.valsaria.utils.DialogUtil;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面
 */

public class LoginActivity2 extends MyActivity {

	/**
	 * Assigned the current instance in onCreate; being static, it is reachable without a reference
	 * to this activity.
	 */
	public static Activity loginactivity2;
	/**
	 * Created anew on each login click and dismissed by both loginHandler and the login runnable.
	 */
	public static Dialog lodingDialog;

	// 登录变量信息
	private EditText et_number;
	private EditText et_password;
	private Button bt_login;
	private TextView tv_registered;// 注册
	private TextView tv_forget;// 忘记密码
	private String initUrl = Const.REQUEST_HOST + "mobile/newapp_login2";

	// 保存数据变量信息
	public static final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	public static String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	public static String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	private static final String TAG = "LoginActivity2";
	// 多用户登录选择的家庭信息;
	public static List<Family> familyList = null;

	private boolean multiUser = false;

	private String token = "";// 账户标识;
	private String userid = "";// 用户Id
	private String truename = "";
	private String username = "";

	private String nickname;

	private String my_avter_photo;

	private int isTeaLogin;// 是否老师登陆

	private int isnewappuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		initView();
		loginactivity2 = this;
	}

	@Override
	public void initView() {
		super.initView();
		// 直接加载上次登录保存的用户名
		et_number = (EditText) this.findViewById(R.id.et_number);
		// Prefills from the "username" key, which saveDatas writes after a successful login.
		if (getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE)
				.getString("username", null) != null) {
			et_number.setText(getSharedPreferences(SHARE_LOGIN_TAG,
					Context.MODE_PRIVATE).getString("username", null));
		}
		et_password = (EditText) this.findViewById(R.id.et_password);
		bt_login = (Button) this.findViewById(R.id.bt_login);
		tv_registered = (TextView) this.findViewById(R.id.tv_registered);
		tv_forget = (TextView) this.findViewById(R.id.tv_forget);

		tv_forget.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity2.this,
						ForgetActivity.class);
				startActivity(intent);
			}
		});
		tv_registered.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity2.this,
						VerificationActivity.class);
				startActivity(intent);
			}
		});

		bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The raw text is checked without trimming, so a name made only of spaces counts
				// as non-empty.
				if (et_number.getText().toString() != null
						&& et_number.getText().toString().length() > 0) {
					if (et_password.getText().toString() != null
							&& et_password.getText().toString().length() > 0) {

						// 网络监听
						if (Utils.checkNetwork(LoginActivity2.this)) {
							lodingDialog = DialogUtil.createLoadingDialog(
									LoginActivity2.this, "登录中,请稍后...");
							lodingDialog.show();

							// 在后台线程中登录
							Thread loginThread = new Thread(
									new LoginFailureHandler());
							loginThread.start();

						}
					} else {
						Toast.makeText(LoginActivity2.this, "密码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginActivity2.this, "登录名不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/*
	 * 本地登录去服务器验证
	 */

	private boolean validateLocalLogin(String userName, String password,
			String validateURL) {
		// Stays false unless the whole 200 branch completes.
		boolean loginState = false;

		// 本地保存输入的姓名
		try {
			SharedPreferences share = getSharedPreferences(
					SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
			// The typed name is stored under SHARE_LOGIN_USERNAME before the request, whatever the
			// result.
			share.edit()
					.putString(SHARE_LOGIN_USERNAME,
							et_number.getText().toString()).commit();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("phoneNumber", Const
					.getPhoneNumber(this)));
			params.add(new BasicNameValuePair("phoneInfo", android.os.Build.MODEL));
			params.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
			try {
				// A null response posts nothing to loginHandler; the runnable still dismisses the
				// dialog.
				JSONObject jsonObj = Utils.getJSONfromURL(validateURL, params,
						this);
				if (jsonObj != null) {
					int code = jsonObj.getInt("code");
					String message = jsonObj.getString("message");// 提示消息;

					// Each key read here throws if it is missing. The exception is caught below,
					// so loginState stays false and no message is posted.
					if (code == 200) {
						JSONObject result = jsonObj.getJSONObject("result");
						// 用户基本信息;
						JSONObject user = result.getJSONObject("userinfo");

						UserInfo userinfo = new UserInfo();

						userinfo.jsonObj2Obj(user);

						// 将Token保存到SHARE_LOGIN_TAG;
						token = result.getString("t_token");
						isTeaLogin=result.getInt("isTeaLogin");
						Session.userinfo = userinfo;
						Session.sessionId = result.getString("seesionid");
						userid = userinfo.getId();
						truename = userinfo.getTruename();
						username = userinfo.getUsername();
						nickname = userinfo.getNickname();
						my_avter_photo = userinfo.getMy_avter_photo();
						isnewappuser = result.getInt("isnewappuser");
						
						SharedPreferencesUtil.setIsTeaLogin(this, isTeaLogin);
						SharedPreferencesUtil.setNickName(this, nickname);									//保存昵称
						SharedPreferencesUtil.setPhoto(this, my_avter_photo);									//保存头像
						saveDatas();
						loginState = true;
					} else {
						loginState = false;
					}
					// A message is built for every code, 200 included; loginHandler does nothing
					// for 200.
					Message message1 = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("code", code);
					bundle.putString("message", message);
					// 多用户登录，返回家庭列表
					if (code == 504) {
						JSONObject result = jsonObj.getJSONObject("result");
						if (result != null) {
							JSONArray familyArray = result
									.getJSONArray("familyList");
							if (familyArray != null && familyArray.length() > 0) {
								List<Family> famliyList = new ArrayList<Family>();
								for (int i = 0; i < familyArray.length(); i++) {
									JSONObject object = familyArray
											.getJSONObject(i);
									Family family = new Family();

									family.setFamilyId(object
											.getString("familyId"));
									family.setFamilyName(object
											.getString("familyName"));
									family.setFamilyPhoto(object
											.getString("familyPhoto"));
									family.setFamilyRelation(object
											.getString("familyRelation"));
									family.setHasBind(object.getInt("hasBind"));
									famliyList.add(family);
								}
								message1.obj = famliyList;
							}
						}
					}
					// The teacherId string becomes the message object that loginHandler passes to
					// BindingActivity.
					if (code == 509) {
						JSONObject result = jsonObj.getJSONObject("result");
						if (result != null) {
							JSONObject returnList = result
									.getJSONObject("returnList");
							if (returnList != null) {
								message1.obj = returnList.getString("teacherId");
							}
						}
					}
					message1.setData(bundle);
					// Hands the result to loginHandler, which runs it on the main thread.
					loginHandler.sendMessage(message1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(toString(), e.getMessage() + "  127 line");
		}

		Log.v("loginState", String.valueOf(loginState));
		return loginState;

	}

	// 保存数据到SHARE_LOGIN_TAG文件下;
	private void saveDatas() {
		SharedPreferences share = getSharedPreferences(
				SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		share.edit().putString(Const.TOKEN_NAME, token).commit();// 账户标识;
		share.edit().putString(Const.USERID_NAME, userid).commit();// 用户Id;
		share.edit().putBoolean("multiUser", multiUser).commit();
		share.edit().putString("truename", truename).commit();
		share.edit().putString("username", username).commit();

		share.edit().putInt("isnewappuser", isnewappuser).commit();

		UserInfo userinfo = Session.userinfo;
		userinfo.setId(userid);
		Session.userinfo = userinfo;
	}

	/*
	 * 处理登录结果
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.getData().getInt("code");
			String message = msg.getData().getString("message");

			// The dialog is dismissed first for every code, before any toast or navigation.
			lodingDialog.dismiss();
			switch (code) {
			case 500:
				Toast.makeText(LoginActivity2.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			case 501:
				Toast.makeText(LoginActivity2.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			case 502:
				Toast.makeText(LoginActivity2.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			case 503:
				Toast.makeText(LoginActivity2.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			case 504:
				// 多用户登录，进入家庭选择界面
				familyList = (List<Family>) msg.obj;
				Intent intent = new Intent(LoginActivity2.this,
						SelectFamilyActivity.class);
				startActivity(intent);
				break;
			case 505:
				Toast.makeText(LoginActivity2.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			case 506:
				Toast.makeText(LoginActivity2.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			case 509:// 调绑定老师界面
				String teacherId = (String) msg.obj;
				Intent intentBind = new Intent(LoginActivity2.this,
						BindingActivity.class);
				// The teacher id is sent under the "familyId" extra key.
				intentBind.putExtra("familyId", teacherId);
				startActivity(intentBind);
				break;
			// Code 200 and unlisted codes end here; for 200 the runnable does the navigation.
			default:
				break;
			}
		}
	};

	/**
	 * Runs for every login attempt, not only failed ones: it reads both fields, validates,
	 * dismisses the dialog and on success moves to the main screen.
	 */
	class LoginFailureHandler implements Runnable {

		@Override
		public void run() {

			String userNameStr = et_number.getText().toString();
			String passwordStr = et_password.getText().toString();

			boolean loginState = validateLocalLogin(userNameStr, passwordStr,
					initUrl);
			Log.d(this.toString(), "validateLogin");
			lodingDialog.dismiss();

			// True only when the server returned 200 and every field was saved.
			if (loginState) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity2.this, MyFragmentActivity.class);
				LoginActivity2.this.startActivity(intent);
				LoginActivity2.this.finish();
			}
		}
	}

}
