/*
 * Resets a forgotten password with two server calls: one asks for an SMS code for a phone number,
 * the next posts the phone, the new password and that code. Four text watchers send every edit to
 * processingData, which copies the trimmed field texts into the string fields that both click
 * handlers read, and enables the next button only when all four are non-empty. The get-code click
 * starts a 60-second MyCountDownTimer that locks that button, and a failed send response cancels
 * the timer and resets the button. The next click compares the typed code with mCode, the content
 * returned by the send call, before resetPassword posts.
 */
package com.valsaria.huayoutong.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
@SuppressLint("NewApi")
public class ForgetActivity extends MyActivity {

	private EditText et_phone;
	private EditText et_verification;
	private EditText et_new_password;
	private EditText et_new_password2;	
	private Button bt_next;
	private Button bt_getCode;	
	private String resetPasswordUrl = Const.REQUEST_HOST + "mobile/reset_password";
	private String getCodeUrl = Const.REQUEST_HOST+"mobile/send_resetpwd_message";
	/**
	 * These four values change only in processingData, so the click handlers see the fields as of
	 * the last edit; the "" defaults make an untouched form fail the empty checks.
	 */
	private String phone="";
	private String verification="";
	private String new_password="";
	private String new_password2 ="";
	/**
	 * Stays "" until a successful send response, and verification must be non-empty first, so the
	 * next button's equality check cannot pass before a code was fetched.
	 */
	private String mCode = "";//获取验证码后台的返回值。。。
	//倒计时需要的字段
	private String timerUintString;
	private String timerTextString;
	private MyCountDownTimer timer;// 定时器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_forget);
		// init must run before initView and setListener: the timer and its label strings must
		// exist before any click. initView must also precede setListener, because the watchers use
		// the EditTexts and bt_next.
		init();
		initTitle();
		initView();
		setListener();
	}
	
	@Override
	public void init() {
		super.init();
		timerUintString =  getResources().getString(R.string.user_verify_btn_reverify_unit);
		timerTextString = getResources().getString(R.string.user_verify_btn_reverify);
		// 60,000 ms in total with a tick every 1,000 ms, so the button label counts down in whole
		// seconds from about 60.
		timer = new MyCountDownTimer(60 * 1000, 1000);
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(ForgetActivity.this, "忘记密码");
		// 显示返回按钮
		View mBackView = TitlebarUtil.showBackView(ForgetActivity.this, "返回");
		mBackView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ForgetActivity.this.finish();
					}
				});
	}
	
	@Override
	public void initView() {
		super.initView();
		bt_next = (Button) this.findViewById(R.id.bt_next);

		et_phone = (EditText) this.findViewById(R.id.et_phone);
		et_verification = (EditText) this
				.findViewById(R.id.et_verification);
		et_new_password = (EditText) this
				.findViewById(R.id.et_new_password);
		et_new_password2 = (EditText) this
				.findViewById(R.id.et_new_password2);
		bt_getCode = (Button) this.findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 网络的监听
				if(Utils.checkNetwork(ForgetActivity.this)){	
					// phone is the trimmed copy kept by the watchers, not a fresh read of
					// et_phone.
					if (phone != null && phone.length() > 0) {
						if (Utils.isMobileNO(phone)) {
							if(Utils.checkNetwork(ForgetActivity.this)){		
							// The timer starts before the request so the button locks at once;
							// sendMsm's non-200 branch undoes this.
							timer.start();
							sendMsm(phone);
							}
						} else {
							Toast.makeText(ForgetActivity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ForgetActivity.this, "手机号为空", Toast.LENGTH_SHORT).show();
					}
				}	
			}
		});
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				// Checks run in this order: code non-empty, code equal to mCode, passwords equal,
				// length 6 to 12, then Utils.getPass, and only the first failure's toast shows.
				// Example: a correct code with "abc12" typed twice fails the length check at 5
				// characters.
				if (verification!=null &&verification.length()>0) {
					if(mCode.equals(verification)){
						if (new_password.equals(new_password2)) {
							if (new_password!=null &&new_password.length()>=6&&new_password.length()<=12) {
								if ( Utils.getPass(new_password) ) {
									if(Utils.checkNetwork(ForgetActivity.this)){		
									// new_password2 equals new_password here, so either could be
									// sent.
									resetPassword(phone,new_password2);
									}
								} else {
									Toast.makeText(ForgetActivity.this, "密码不能有特殊字符!", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ForgetActivity.this, "密码长度必须6-12位!", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ForgetActivity.this, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ForgetActivity.this, "验证码不正确!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ForgetActivity.this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	private void setListener() {
		    et_phone.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Every watcher passes the same four fields, so an edit to any one
					// re-evaluates the whole form.
					processingData(et_phone, et_verification, et_new_password, et_new_password2);
				}
			});
		    et_verification.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					processingData(et_phone, et_verification, et_new_password, et_new_password2);
				}
			});
		    et_new_password.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					processingData(et_phone, et_verification, et_new_password, et_new_password2);
				}
			});
		    et_new_password2.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					processingData(et_phone, et_verification, et_new_password, et_new_password2);
				}
			});
	}

	/**
	 * Posts tel_phone, password and vali_code, where vali_code is the typed verification value.
	 * Code 200 closes the screen; any other code toasts the server's message. A null response does
	 * nothing, and parse errors are only printed.
	 */
	private void resetPassword(String telPhone,String newPassword){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tel_phone", telPhone));//手机号
			params.add(new BasicNameValuePair("password",newPassword));
			params.add(new BasicNameValuePair("vali_code", verification));// 验证码，服务器核对
			AsyncObjectLoader asyncObjectLoader = new AsyncObjectLoader();
			asyncObjectLoader.loadObject(resetPasswordUrl, params,
					ForgetActivity.this, new AsyncObjectHandler() {
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							if (myjson != null) {
								try {
									System.out.println("返回忘记密码结果=="+myjson.toString());
									int code = myjson.getInt("code");
									String msg = myjson.getString("message");
									if (code == 200) {
										ForgetActivity.this.finish();
									}else{
										Toast.makeText(ForgetActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	
	/**
	 * On code 200 the result's content is kept in mCode, the value the next button compares
	 * against.
	 */
	private void sendMsm(String str_phone){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			System.out.println("手机号码=="+str_phone);
			params.add(new BasicNameValuePair("phoneNum", str_phone));//手机号
			AsyncObjectLoader asyncObjectLoader = new AsyncObjectLoader();
			asyncObjectLoader.loadObject(getCodeUrl, params,
					ForgetActivity.this, new AsyncObjectHandler() {
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							if (myjson != null) {
								try {
									int code = myjson.getInt("code");
									String msg = myjson.getString("message");
									if (code == 200) {
										JSONObject result =myjson.getJSONObject("result");
										mCode = result.getString("content");										
									}else{
										Toast.makeText(ForgetActivity.this, msg, Toast.LENGTH_SHORT).show();
										System.out.println("结束倒计时。。。。。");
										// cancel only stops the ticks without running onFinish, so
										// onFinish is called directly to make the button clickable
										// again and restore its label and color.
										timer.cancel();
										timer.onFinish();	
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

	/**
	 * Refreshes the four string fields and sets bt_next: enabled with the btn background only when
	 * all four trimmed values are non-empty, otherwise disabled with btn_h and false returned.
	 * Example: phone and code filled, both passwords empty gives disabled and false.
	 */
	private boolean processingData(EditText et_phone, EditText et_verification,
			EditText et_new_password, EditText et_new_password2) {
		phone = et_phone.getText().toString().trim();
		verification = et_verification.getText()
				.toString().trim();
		new_password = et_new_password.getText()
				.toString().trim();
		new_password2 = et_new_password2.getText()
				.toString().trim();
		
		if (phone.length()> 0) {
				if (verification.length()>0) {
					if (new_password.length()>0) {
						if (new_password2.length()> 0) {
							bt_next.setEnabled(true);
							bt_next
									.setBackgroundResource(R.drawable.btn);
						} else {
							bt_next.setEnabled(false);
							bt_next
									.setBackgroundResource(R.drawable.btn_h);
							return false;
						}
					} else {
						bt_next.setEnabled(false);
						bt_next.setBackgroundResource(R.drawable.btn_h);
						return false;
					}
				} else {
					bt_next.setEnabled(false);
					bt_next.setBackgroundResource(R.drawable.btn_h);
					return false;
				}
		} else {
			bt_next.setEnabled(false);
			bt_next.setBackgroundResource(R.drawable.btn_h);

			return false;
		}
		return true;
	}
	
	/** 获取验证码倒计时 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			System.out.println("倒计时。。。。。。。。。");
			// Each tick sets the button unclickable again, keeping it locked for the whole
			// countdown.
			bt_getCode.setClickable(false);
			// Integer division truncates the remaining time: 59,400 ms shows 59 between the
			// reverify text and the unit text.
			bt_getCode.setText(timerTextString
					+ millisUntilFinished / 1000 + timerUintString);

			int color = ForgetActivity.this.getResources().getColor(R.color.gray3);
			bt_getCode.setTextColor(color);

		}

		@Override
		public void onFinish() {
			bt_getCode.setClickable(true);
			// The label returns to the plain reverify string with no number.
			bt_getCode.setText(R.string.user_verify_btn_reverify);

			int color = ForgetActivity.this.getResources().getColor(R.color.black);
			bt_getCode.setTextColor(color);
		}
	}
}
