/*
 * Runs the phone-number step of sign-up. A text watcher keeps phone and verification in step with
 * the two fields and enables the next button only when both have text. Pressing get-code checks
 * the network and the number format, starts a 60-second countdown that locks the button, and posts
 * the number to the server. A 200 reply stores the returned code together with the number it was
 * sent to, and any other reply shows the server message and ends the countdown at once. Next
 * passes only when the typed code and the current phone both equal that stored pair; it then hands
 * the phone to RegisteredActivity and closes this screen.
 */
package com.valsaria.huayoutong.user;

import android.content.Intent;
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
 * 注册第一步:手机号验证。验证码由后台返回,在本地比对,通过后进入填写信息界面(RegisteredActivity)。
 */
public class VerificationActivity extends MyActivity {

	private EditText et_phone;
	private EditText et_verification;
	private Button bt_getCode;
	private Button bt_next;
	/**
	 * Posted with the single form field phoneNum through AsyncObjectLoader; the reply is read as
	 * code, message and result.content.
	 */
	private String getCodeUrl = Const.REQUEST_HOST + "mobile/send_vali_message2";
	/**
	 * phone and verification hold the trimmed field texts, refreshed by processingData on every
	 * edit, so the click handlers read these fields rather than the views.
	 */
	private String phone = "";
	private String verification = "";
	/**
	 * While no code has arrived, next can never pass: it is enabled only for a non-empty code, and
	 * a non-empty code cannot equal "".
	 */
	private String mCode = "";// 获取验证码后台的返回值
	private String mCodePhone = "";// 验证码发往的手机号
	// 倒计时需要的字段
	private String timerUintString;
	/**
	 * During the countdown the button text is timerTextString, then the seconds left, then
	 * timerUintString.
	 */
	private String timerTextString;
	private MyCountDownTimer timer;// 定时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		init();
		initTitle();
		initView();
		setListener();
	}

	@Override
	public void init() {
		super.init();
		timerUintString = getResources().getString(R.string.user_verify_btn_reverify_unit);
		timerTextString = getResources().getString(R.string.user_verify_btn_reverify);
		// Counts down about sixty seconds with one tick a second; the button stays locked until
		// onFinish.
		timer = new MyCountDownTimer(60 * 1000, 1000);
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, getResources().getString(R.string.user_verify_tv_title));
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verification = (EditText) findViewById(R.id.et_verification);
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_next = (Button) findViewById(R.id.bt_next);
		// Starts disabled; only processingData turns it on, once both fields have text.
		bt_next.setEnabled(false);
		bt_getCode.setOnClickListener(new View.OnClickListener() {// 获取验证码
			public void onClick(View v) {
				// When Utils.checkNetwork returns false, this click does nothing further.
				if (Utils.checkNetwork(VerificationActivity.this)) {
					if (phone != null && phone.length() > 0) {
						if (Utils.isMobileNO(phone)) {
							// The countdown starts before the request is sent, so the button is
							// already locked while the reply is pending; a non-200 reply unlocks
							// it in sendMsm.
							timer.start();
							sendMsm(phone);
						} else {
							Toast.makeText(VerificationActivity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(VerificationActivity.this, "手机号为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		bt_next.setOnClickListener(new View.OnClickListener() {// 下一步
			public void onClick(View v) {
				if (verification != null && verification.length() > 0) {
					// 验证码须与后台返回的一致,且手机号仍是验证码发往的号码
					if (mCode.equals(verification) && mCodePhone.equals(phone)) {
						Intent intent = new Intent(VerificationActivity.this, RegisteredActivity.class);
						intent.putExtra("phone", phone);
						startActivity(intent);
						// finish removes this step from the back stack, so going back from
						// RegisteredActivity does not return here.
						finish();
					} else {
						Toast.makeText(VerificationActivity.this, "验证码不正确!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(VerificationActivity.this, R.string.user_verify_code_null, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setListener() {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both fields share one watcher, so editing either one re-reads both and re-checks
				// the next button.
				processingData(et_phone, et_verification);
			}
		};
		et_phone.addTextChangedListener(watcher);
		et_verification.addTextChangedListener(watcher);
	}

	/**
	 * Returns whether both trimmed texts are non-empty; the watcher ignores the result. Example: a
	 * filled phone with a code of only spaces trims to "", so next stays disabled with background
	 * btn_h.
	 */
	private boolean processingData(EditText et_phone, EditText et_verification) {
		phone = et_phone.getText().toString().trim();
		verification = et_verification.getText().toString().trim();
		if (phone.length() > 0 && verification.length() > 0) {
			bt_next.setEnabled(true);
			bt_next.setBackgroundResource(R.drawable.btn);
			return true;
		}
		bt_next.setEnabled(false);
		bt_next.setBackgroundResource(R.drawable.btn_h);
		return false;
	}

	private void sendMsm(final String str_phone) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", str_phone));// 手机号
			new AsyncObjectLoader().loadObject(getCodeUrl, params, VerificationActivity.this,
					new AsyncObjectHandler() {
						public void loadFinshHandler(JSONObject myjson, boolean iserror) {
							// A null reply changes nothing here, so any earlier code is kept.
							if (myjson != null) {
								try {
									int code = myjson.getInt("code");
									String msg = myjson.getString("message");
									if (code == 200) {
										JSONObject result = myjson.getJSONObject("result");
										mCode = result.getString("content");
										// Recording the number the code went to makes next reject
										// the code if the phone field is edited afterwards.
										mCodePhone = str_phone;
									} else {
										Toast.makeText(VerificationActivity.this, msg, Toast.LENGTH_SHORT).show();
										// cancel stops further ticks, and onFinish is called by
										// hand because a cancelled CountDownTimer does not call it
										// itself; this restores the button at once.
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

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from writing to the buttons of a destroyed screen.
		timer.cancel();
		super.onDestroy();
	}

	/** 获取验证码倒计时 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// setClickable(false) blocks presses while the countdown runs; onFinish sets it back
			// to true.
			bt_getCode.setClickable(false);
			// Whole seconds left, by integer division; for example, 45300 ms gives 45.
			bt_getCode.setText(timerTextString + millisUntilFinished / 1000 + timerUintString);
			bt_getCode.setTextColor(getResources().getColor(R.color.gray3));
		}

		@Override
		public void onFinish() {
			bt_getCode.setClickable(true);
			// Resets to the plain re-send text, with no number.
			bt_getCode.setText(R.string.user_verify_btn_reverify);
			bt_getCode.setTextColor(getResources().getColor(R.color.black));
		}
	}
}
