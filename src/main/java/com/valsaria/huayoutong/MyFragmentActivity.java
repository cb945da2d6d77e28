/*
 * Main container activity: on creation it sends a push-launched intent on to the matching detail
 * screen, registers the user id as a JPush alias, shows HomeFragment in the fragment container and
 * starts an update check when online. The alias goes through mHandler, and mAliasCallback posts
 * the same message again after a minute when JPush reports a timeout. A receiver registered in
 * onCreate and unregistered in onDestroy turns incoming custom push broadcasts into role-specific
 * app broadcasts. The static fragmentActivity and isForeground fields expose this instance and its
 * resumed state to other classes.
 */
package com.valsaria.huayoutong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valsaria.enity.NewJpushMsg;
import com.valsaria.huayoutong.diary.FriendRequestActivity;
import com.valsaria.huayoutong.diary.NewMessageActivity;
import com.valsaria.huayoutong.me.NoticeDetailActivity;
import com.valsaria.utils.Const;
import com.valsaria.utils.MyActivityManager;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.SystemBarTintManager;
import com.valsaria.utils.UpdateManager;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.view.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class MyFragmentActivity extends FragmentActivity {

	/**
	 * Begun when the activity object is constructed and committed once in onCreate after the
	 * HomeFragment replace; a FragmentTransaction cannot be committed twice, so later fragment
	 * changes need a new transaction.
	 */
	private FragmentTransaction fragmentTransaction = getSupportFragmentManager()
			.beginTransaction();
	private static String TAG = "MyFragmentActivity";
	public static FragmentActivity fragmentActivity;
	MyActivityManager mam;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast, because the current time minus 0 is far above 2000 ms.
	 */
	private long exitTime = 0;
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Alias registration always passes through here: setAlias and the timeout retry in
	 * mAliasCallback both post MSG_SET_ALIAS with the alias String as msg.obj, which is why the
	 * cast below holds.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * Code 0 only logs success. Code 6002, logged as a timeout, posts the same alias to mHandler
	 * again 60 000 ms later, but only while StringUtil.isConnected reports a connection, so each
	 * further timeout schedules another retry. Any other code is only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (StringUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The "type" extra defaults to 0, which matches no branch. Type 1 forwards the serialized
		// NewJpushMsg, 6 opens a notice detail and 7 a friend request. The detail screen is
		// started on top, and this activity still builds its own UI below.
		if(Const.isJpush){
		int type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			NewJpushMsg msg = (NewJpushMsg) getIntent().getExtras().get("msg");
			Bundle bundle = new Bundle();
			Intent i = new Intent(this, NewMessageActivity.class);
			bundle.putSerializable("msg", msg);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtras(bundle);
			startActivity(i);
		} else if (type == 6) {
			Intent i = new Intent(this, NoticeDetailActivity.class);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("sender", getIntent().getStringExtra("senderName"));
			// sendTime must be a numeric string of epoch milliseconds, formatted here as
			// yyyy-MM-dd HH:mm:ss; a missing or non-numeric value makes Long.parseLong throw and
			// ends onCreate.
			i.putExtra("createTime",
					(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
							.format(new Date(Long.parseLong(getIntent()
									.getStringExtra("sendTime")))));
			i.putExtra("content", getIntent().getStringExtra("content"));
			startActivity(i);
		} else if (type == 7) {
			Intent intent = new Intent(this, FriendRequestActivity.class);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The push's contentId is passed on under the key relationId.
			intent.putExtra("relationId",
					getIntent().getStringExtra("contentId"));

			intent.putExtra("senderName", getIntent()
					.getStringExtra("senderName"));
			intent.putExtra("senderPhoto", getIntent().getStringExtra(
					"senderPhoto"));
			intent.putExtra("createTime", (new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss")).format(new Date(Long
					.parseLong(getIntent().getStringExtra("sendTime")))));
			intent.putExtra("content", getIntent().getStringExtra("content"));
			startActivity(intent);

		}
		}
		// The alias is registered only if JPush already reports a connection at creation time; no
		// later call here tries again.
		if (JPushInterface.getConnectionState(MyFragmentActivity.this)) {

			setAlias(Utils.getShareUserId(MyFragmentActivity.this));
		}

		setContentView(R.layout.activity_myfragment);
		initSystemBar(this);

		fragmentTransaction.replace(R.id.fragmentmain, new HomeFragment());

		fragmentTransaction.commit();

		mam = MyActivityManager.getInstance();
		// Registering with the shared MyActivityManager lets the double-back exit close this
		// activity through finishAllActivity.
		mam.pushOneActivity(this);
		init();
		registerMessageReceiver();
		fragmentActivity = this;

		if (Utils.checkNetworkQuietly(this)) {
			UpdateManager updateManger = new UpdateManager(
					MyFragmentActivity.this);
			updateManger.updateCheck(MyFragmentActivity.this);

		}

	}

	private void init() {
	}

	// 监听返回键,按两次返回键才执行返回操作。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a press at t shows the toast and stores t; a press at t+1500 finishes all
			// activities, while one at t+2500 shows the toast again and stores the new time. Back
			// presses are always consumed.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				mam.finishAllActivity();
			}
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	// 设置别名极光推送
	private void setAlias(String alias) {
		System.out.println("别名==" + alias);
		// An alias that fails StringUtil.isValidTagAndAlias only shows a toast and is never sent
		// to JPush.
		if (!StringUtil.isValidTagAndAlias(alias)) {
			Toast.makeText(MyFragmentActivity.this, R.string.error_tag_gs_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("resumePush..........");
		JPushInterface.resumePush(this);
		JPushInterface.onResume(this);
		isForeground = true;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate; the receiver field is set there, before
		// this can run.
		unregisterReceiver(mMessageReceiver);
		System.out.println("onDestroy--mMessageReceiver...");
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// 指定receiver的优先级比系统默认接口高
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("收到广播。。。。");
			// Only the extras string is used; a missing or empty extras value is dropped without a
			// rebroadcast.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				if (null != extras && extras.length() > 0) {
					setCostomMsg(extras);
				}
			}
		}
	}

	// 自定义广播发送，该广播为极光自定义广播，不影响系统消息接收
	private void setCostomMsg(String msg) {
		Intent intent;
		// A value of 0 from getIsTeaLogin selects the parent action and any other value the
		// teacher action; the extras string keeps the KEY_EXTRAS key.
		if (SharedPreferencesUtil.getIsTeaLogin(this) == 0) {// 家长端
			intent = new Intent("com.valsaria.sms_parent_push");
		} else {// 老师端
			intent = new Intent("com.valsaria.sms_teacher_push");
		}
		intent.putExtra(KEY_EXTRAS, msg);
		sendBroadcast(intent);
	}

	/**
	 * Static so other activities can share it: the translucent status flag is set only on API 19
	 * and later, while the red tint is applied on every version.
	 */
	public static void initSystemBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(activity, true);
		}

		SystemBarTintManager mTintManager = new SystemBarTintManager(activity);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(R.color.red);// 通知栏所需颜色
	}

	/**
	 * Changes only the FLAG_TRANSLUCENT_STATUS bit: on ORs it in, off ANDs the flags with its
	 * complement, and the other window flags are kept.
	 */
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

}
