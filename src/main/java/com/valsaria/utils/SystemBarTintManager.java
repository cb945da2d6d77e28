/*
 * Adds a view as tall as the status bar under a translucent status bar and pushes the content down
 * by the same height. The constructor does this only when the window already has
 * FLAG_TRANSLUCENT_STATUS, so the flag must be set before it runs; otherwise statusBarTintView
 * stays null and both setters do nothing. The view starts hidden, so setStatusBarTintEnabled(true)
 * is needed before the colour from setStatusBarTintResource shows.
 */
package com.valsaria.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏着色：窗口设了半透明状态栏时，在状态栏下面垫一块同高的着色View，内容排在它下面
 */
public class SystemBarTintManager {
	private View statusBarTintView;  // 状态栏下的着色View，状态栏不透明时为null

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		boolean translucent = (win.getAttributes().flags
				& WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		if (translucent) {
			ViewGroup decorView = (ViewGroup) win.getDecorView();
			statusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
			params.gravity = Gravity.TOP;
			statusBarTintView.setLayoutParams(params);
			statusBarTintView.setVisibility(View.GONE);
			// With TOP gravity the view sits at the top edge of the decor view, over the area the
			// translucent bar covers.
			decorView.addView(statusBarTintView);
			// 内容放在状态栏下面
			decorView.findViewById(android.R.id.content).setPadding(0, params.height, 0, 0);
		}
	}

	/**
	 * 是否显示状态栏着色
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		if (statusBarTintView != null) {
			statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 状态栏颜色(颜色或图片资源)
	 */
	public void setStatusBarTintResource(int res) {
		if (statusBarTintView != null) {
			statusBarTintView.setBackgroundResource(res);
		}
	}

	// 系统状态栏高度
	private static int getStatusBarHeight(Resources res) {
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// When the system has no status_bar_height resource the id is 0, which gives a zero-height
		// view and no content padding.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
