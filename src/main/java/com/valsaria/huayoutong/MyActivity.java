/*
 * Base activity that gives a title-less window with a tinted status bar, reports resume and pause
 * to the analytics library, and plays a closing transition chosen by an "anim" intent extra.
 * Subclasses call init to read that extra and initView to register with MyActivityManager; if init
 * never runs, anim stays -1 and finish uses the default slide.
 */
package com.valsaria.huayoutong;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.InstrumentedActivity;

import com.valsaria.utils.MyActivityManager;
import com.valsaria.utils.SystemBarTintManager;
import com.valsaria.view.R;
import com.umeng.analytics.MobclickAgent;

public class MyActivity extends InstrumentedActivity {

	protected static final int OANIM2L = 1;
	protected static final int OANIM2R = 2;
	protected static final int OANIM2B = 3;
	protected static final int OANIM2RT_SCALE = 4;
	protected static final int ANIM2CE_SCALE = 5;

	/**
	 * Stays -1 until init reads the extra; -1 and any unknown value fall to the default case of
	 * loadAnim.
	 */
	protected int anim = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("test", "MyActivity::onCreate");
		// Runs in onCreate before any subclass sets its content, since window features can only be
		// requested before that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initSystemBar(this);
	}

	/**
	 * 初始化
	 */
	public void init() {
		anim = getIntent().getIntExtra("anim", -1);
	}

	/**
	 * 初始化标题
	 */
	public void initTitle() {

	}

	/**
	 * 初始化View
	 */
	public void initView() {
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	/**
	 * 加载view
	 */
	public void loadView() {

	}

	/**
	 * 初始化handler
	 */
	public void initHandler() {

	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition called right after finish sets the exit transition for this
		// closing activity.
		loadAnim();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载Activity之间的跳转动画
	 */
	protected void loadAnim() {
		switch (anim) {
		case OANIM2L:// 向左滑动
			overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);
			break;
		case OANIM2R:// 向右滑动
			overridePendingTransition(R.anim.in_lefttoright,
					R.anim.out_lefttoright);
			break;
		case OANIM2B:// 向下移动
			overridePendingTransition(R.anim.budong, R.anim.out_toptobottom);
			break;
		case OANIM2RT_SCALE:// 不动
			overridePendingTransition(R.anim.budong, R.anim.out_scale_right_top);
			break;
		case ANIM2CE_SCALE: // 不动
			overridePendingTransition(R.anim.budong, R.anim.out_scale_center);
			break;
		default:
			// Same pair as OANIM2R, so an unset or unknown anim closes with that slide.
			overridePendingTransition(R.anim.in_lefttoright,
					R.anim.out_lefttoright);
			break;
		}
		Log.d("test", "anim::" + anim);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library sees each period the activity
		// is in the foreground.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 设置沉浸式状态栏
	 * 
	 * @param activity
	 */

	public static void initSystemBar(Activity activity) {
		// The translucent flag is only set on API 19 and up; the tint manager is configured on
		// every version.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(activity, true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.orange1);
	}

	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent bit and AND with its complement clears only that bit,
			// leaving the other window flags as they were; setAttributes then applies the change.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
