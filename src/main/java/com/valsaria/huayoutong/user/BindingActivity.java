/*
 * Binds a phone number and a new password to the saved login account: the user asks for an SMS
 * code, types it, enters the password twice, then submits. Every text change in the four fields
 * runs processingData, which stores the trimmed values in fields and enables the submit button
 * only when all four are non-empty. Requesting a code starts a 60-second countdown that blocks
 * repeat requests, and a successful reply stores the returned code in mCode. On submit, the typed
 * code is compared with mCode before the password checks and the binding request run. Server
 * replies arrive through AsyncObjectHandler callbacks that read a code/message JSON and show a
 * dialog or a toast.
 */
package com.valsaria.huayoutong.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BindingActivity extends MyActivity {

	private EditText et_phone;
	private EditText et_verification;
	private EditText et_new_password;
	private EditText et_new_password2;
	private Button bt_getCode;
	private Button bt_next;
	/**
	 * Endpoint for the binding request, built from Const.REQUEST_HOST like getCodeUrl below.
	 */
	private String BingingUrl = Const.REQUEST_HOST
			+ "mobile/bang_phone_user2";
	private String getCodeUrl = Const.REQUEST_HOST
			+ "mobile/send_vali_message2";

	/**
	 * Created in init as 60 s with 1 s ticks; it drives the label and clickability of bt_getCode.
	 */
	private MyCountDownTimer timer;
	private String timerUintString;
	private String timerTextString;

	/**
	 * Starts empty so mCode.equals can be called before any code request succeeds; only a reply
	 * with code 200 in sendMsm overwrites it.
	 */
	private String mCode = "";
	private String oldUserName;
	private String familyId;
	/**
	 * These four are written only by processingData, so they stay null until one of the fields has
	 * been edited.
	 */
	private String phone;
	private String verification;
	private String new_password;
	private String new_password2;

	/**
	 * setListener must come after initView, because the watchers it attaches refer to the views
	 * that initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bingding);
		init();
		initTitle();
		initView();
		setListener();
	}

	@Override
	public void init() {
		super.init();
		timerUintString = getResources().getString(
				R.string.user_verify_btn_reverify_unit);
		timerTextString = getResources().getString(
				R.string.user_verify_btn_reverify);
		timer = new MyCountDownTimer(60000, 1000);
		// Sent as the "id" parameter in Binding; null if the intent carries no such extra.
		familyId = getIntent().getStringExtra("familyId");
		SharedPreferences share = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		// Previously saved login name, or "" if none was saved; both requests send it as
		// old_user_name.
		oldUserName = share.getString(LoginActivity2.SHARE_LOGIN_USERNAME, "");

	}

	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "绑定手机");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
	}

	public void initView() {
		super.initView();
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verification = (EditText) findViewById(R.id.et_verification);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_new_password2 = (EditText) findViewById(R.id.et_new_password2);
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_next = (Button) findViewById(R.id.bt_next);
		// Starts disabled; processingData enables it once all four fields contain text.
		bt_next.setEnabled(false);
		bt_getCode.setOnClickListener(new View.OnClickListener() {// 获取验证码
					@Override
					public void onClick(View v) {
						// 检查网络连接是否受限
						if (!Utils.checkNetwork(BindingActivity.this)) {
							return;
						}

						// phone is still null if no field has been edited yet, so tapping before
						// typing takes the empty-phone branch.
						if (phone != null && phone.length() > 0) {
							if (Utils.isMobileNO(phone)) {
								// 检查网络连接
								if (Utils.checkNetwork(BindingActivity.this)) {
									// The countdown starts before the request; if the server
									// rejects it, sendMsm cancels the timer and restores the
									// button.
									timer.start();
									sendMsm(phone);
								}
							} else {
								Toast.makeText(BindingActivity.this,
										"手机格式不正确", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(BindingActivity.this, "手机号为空",
									Toast.LENGTH_SHORT).show();
							return;
						}

					}

				});

		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: code matches mCode, passwords equal, length 6–12,
				// Utils.getPass, network. Only the first failure shows its toast. For example, a
				// matching code with "abc12" typed twice stops at the length toast.
				if (mCode.equals(verification)) {// 获取的验证码和输入的验证码相等
					if (new_password.equals(new_password2)) {
						//密码长度验证
						if (new_password != null &&new_password.length() >= 6&& new_password.length() <= 12) {
							  //特殊字符验证
							if(Utils.getPass(new_password)){
							// 检查网络连接
							if (Utils.checkNetwork(BindingActivity.this)) {
								// The analytics event is sent before the binding request starts.
								MobclickAgent.onEvent(getApplicationContext(), "001");
								Binding();
							}
						  }else{
							  Toast.makeText(BindingActivity.this, "密码不能有特殊字符!",Toast.LENGTH_SHORT).show();
						  }
						}else{
							Toast.makeText(BindingActivity.this, "密码长度必须6-12位!",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(BindingActivity.this, "两次密码输入不一致!",
								Toast.LENGTH_SHORT).show();
					}

				} else {// 获取的验证码和输入的验证码不相等
					Toast.makeText(BindingActivity.this, "验证码不正确!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void setListener() {

		// All four watchers are identical, so an edit in any field re-evaluates all four fields
		// together.
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				processingData(et_phone, et_verification, et_new_password,
						et_new_password2);
			}
		});

		et_verification.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				processingData(et_phone, et_verification, et_new_password,
						et_new_password2);
			}
		});

		et_new_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				processingData(et_phone, et_verification, et_new_password,
						et_new_password2);
			}
		});

		et_new_password2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				processingData(et_phone, et_verification, et_new_password,
						et_new_password2);
			}
		});
	}

	/**
	 * Reads all four fields trimmed into the shared fields, then sets bt_next. If all are
	 * non-empty it is enabled with the btn background; otherwise it is disabled with btn_h. For
	 * example, a phone and code entered with the second password blank gives disabled and false.
	 */
	private boolean processingData(EditText et_phone,
			EditText et_verification, EditText et_new_password,
			EditText et_new_password2) {
		boolean valid = true;
		phone = et_phone.getText().toString().trim();
		verification = et_verification.getText().toString().trim();
		new_password = et_new_password.getText().toString().trim();
		new_password2 = et_new_password2.getText().toString().trim();
		if (phone.length() > 0) {// 检查手机号
			if (verification.length() > 0) {// 检查验证码
				if (new_password.length() > 0) {// 检查密码
					if (new_password2.length() > 0) {// 检查密码2
						bt_next.setEnabled(true);
						bt_next.setBackground(getResources().getDrawable(
								R.drawable.btn));
					} else {
						valid = false;
						bt_next.setEnabled(false);
						bt_next.setBackground(getResources().getDrawable(
								R.drawable.btn_h));
					}
				} else {
					valid = false;
					bt_next.setEnabled(false);
					bt_next.setBackground(getResources().getDrawable(
							R.drawable.btn_h));
				}
			} else {
				valid = false;
				bt_next.setEnabled(false);
				bt_next.setBackground(getResources().getDrawable(
						R.drawable.btn_h));
			}
		} else {
			valid = false;
			bt_next.setEnabled(false);
			bt_next.setBackground(getResources().getDrawable(R.drawable.btn_h));
		}
		return valid;
	}

	/**
	 * Posts old_user_name, tel_phone, password, id and vali_code, and hands a non-null reply to
	 * ParseLoginInfo. A null reply shows nothing.
	 */
	private void Binding() {

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("old_user_name", oldUserName));
			params.add(new BasicNameValuePair("tel_phone", et_phone.getText()
					.toString().trim()));
			// The password comes from the confirmation field, which bt_next has already checked
			// against the first.
			params.add(new BasicNameValuePair("password", et_new_password2.getText()
					.toString().trim()));
			params.add(new BasicNameValuePair("id", familyId));
			// The code is also sent so the server can check it, in addition to the local
			// comparison with mCode.
			params.add(new BasicNameValuePair("vali_code", verification));// 验证码，服务器核对
			new AsyncObjectLoader().loadObject(BingingUrl, params, this,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							if (myjson != null) {// 不为空
								try {
									System.out.println("返回绑定结果=="
											+ myjson.toString());
									ParseLoginInfo(myjson);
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
	 * Code 200 opens a confirmation dialog whose button closes this screen. Codes 500–503 toast
	 * the server message, and any other code shows nothing. A missing "code" or "message" key
	 * throws, and that is caught and printed here.
	 */
	private void ParseLoginInfo(JSONObject myjson) {
		try {
			int code = myjson.getInt("code");
			String message = myjson.getString("message");

			if (code == 200) {
				// setCanceledOnTouchOutside is called on the dialog returned by show(), so a tap
				// outside does not dismiss it.
				new AlertDialog.Builder(this)
				.setMessage(
						"您的手机号码"
								+ et_phone.getText()
										.toString()
										.trim()
								+ "已成功绑定家长,该手机号将作为登录账号,请牢记!")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								try {
									finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).show().setCanceledOnTouchOutside(
						false);
			} else if (code == 500) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else if (code == 501) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else if (code == 502) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else if (code == 503) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts phoneNum and old_user_name. On code 200 the returned result.content becomes mCode for
	 * the comparison in bt_next.
	 */
	private void sendMsm(String str_phone) {

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			System.out.println("手机号码==" + str_phone);
			params.add(new BasicNameValuePair("phoneNum", str_phone));
			params.add(new BasicNameValuePair("old_user_name", oldUserName));
			new AsyncObjectLoader().loadObject(getCodeUrl, params, this,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							if (myjson != null) {// 不为空
								try {

									// 只记录返回码，不记录验证码内容
									System.out.println("返回验证码=="
											+ myjson.optInt("code"));
									// getInt and getString throw if a key is absent; the catch
									// below then leaves mCode and the timer untouched.
									int code = myjson.getInt("code");
									String msg = myjson.getString("message");
									if (code == 200) {
										JSONObject result = myjson
												.getJSONObject("result");
										mCode = result.getString("content");

									} else {
										Toast.makeText(BindingActivity.this,
												msg, Toast.LENGTH_SHORT).show();
										// CountDownTimer.cancel does not call onFinish, so it is
										// called directly to make the button clickable again at
										// once.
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
	 * An inner class so that its callbacks can reach bt_getCode and the activity's resources.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Set on every tick so the button stays blocked for the whole countdown.
			bt_getCode.setClickable(false);
			// Whole seconds left, truncated. For example, 45300 ms left gives timerTextString +
			// "45" + timerUintString.
			bt_getCode.setText(timerTextString + millisUntilFinished / 1000
					+ timerUintString);
			int color = getResources().getColor(R.color.gray3);
			bt_getCode.setTextColor(color);
		}

		@Override
		public void onFinish() {
			// Restores clickability, the plain reverify label and black text, whether the
			// countdown ended on its own or was stopped by sendMsm.
			bt_getCode.setClickable(true);
			bt_getCode.setText(R.string.user_verify_btn_reverify);
			int color = getResources().getColor(R.color.black);
			bt_getCode.setTextColor(color);
		}

	}
}
