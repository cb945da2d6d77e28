/*
 * Static helpers that find title-bar widgets by fixed resource ids and set their text, background
 * or visibility. Each helper comes in two forms: one searches the Activity's content view, and the
 * other (a name ending in 2, or the View overload) searches only below a given root view, such as
 * an inflated fragment layout. No state is kept between calls. The layout being searched must
 * contain the ids, because findViewById returns null for a missing id and the following call would
 * then throw.
 */
package com.valsaria.utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaria.view.R;

/**
 * Titlebar<br>
 * 
 * @Description: Titlebar<br>
 * @FileName: TitlebarUtil.java
 * @Package com.valsaria.utils
 * 
 */
public class TitlebarUtil {
	
	/**
     * 标题名称
     * @param activity
     * @param titleName
     * @return
     */
	public static TextView showTitlebarName(Activity activity, String titleName) {
		// The lookup covers the Activity's current content view, so the layout holding
		// tv_titleName must already be set.
		TextView tvTitleName = (TextView) activity.findViewById(R.id.tv_titleName);
		tvTitleName.setText(titleName);
		return tvTitleName;
	}
	/**
	 * 标题名称
	 * @param view
	 * @param titleName
	 * @return
	 */
	public static TextView showTitlebarName2(View view, String titleName) {
		// Searches only the subtree of the given view, so it also works for a layout held as a
		// View rather than as an Activity's content.
		TextView tvTitleName = (TextView) view.findViewById(R.id.tv_titleName);
		tvTitleName.setText(titleName);
		return tvTitleName;
	}

	/**
	 * 
	 * @param activity
	 * @param background
	 *            背景图片
	 * @return
	 */
	public static RelativeLayout showRight1View(Activity activity, int background) {
		// Makes the rl_right1 container visible, then paints the separate v_right view with the
		// drawable resource id; the container is what gets returned, not the painted view.
		RelativeLayout rl_right1 = (RelativeLayout) activity.findViewById(R.id.rl_right1);
		rl_right1.setVisibility(View.VISIBLE);
		View v = activity.findViewById(R.id.v_right);
		v.setBackgroundResource(background);
		return rl_right1;
	}

	/**
	 * 
	 * @param view
	 * @param background
	 *            背景图片
	 * @return
	 */
	public static RelativeLayout showRight1View2(View view, int background) {
		RelativeLayout rl_right1 = (RelativeLayout) view.findViewById(R.id.rl_right1);
		rl_right1.setVisibility(View.VISIBLE);
		View v = view.findViewById(R.id.v_right);
		v.setBackgroundResource(background);
		return rl_right1;
	}

	/**
	 * 
	 * @param activity
	 * @param txt
	 *            显示的文字
	 * @return
	 */
	public static TextView showRight2View(Activity activity, String txt) {
		// Shows the rl_right2 container and puts txt into tv_right; this variant returns the
		// TextView.
		RelativeLayout rl_right2 = (RelativeLayout) activity.findViewById(R.id.rl_right2);
		rl_right2.setVisibility(View.VISIBLE);
		TextView tv_right = (TextView) activity.findViewById(R.id.tv_right);
		tv_right.setText(txt);
		return tv_right;
	}

	/**
	 * 
	 * @param view
	 * @param txt
	 *            显示的文字
	 * @return
	 */
	public static RelativeLayout showRight2View2(View view, String txt) {
		// Same steps as showRight2View, but this variant returns the container instead of the
		// TextView.
		RelativeLayout rl_right2 = (RelativeLayout) view.findViewById(R.id.rl_right2);
		rl_right2.setVisibility(View.VISIBLE);
		TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
		tv_right.setText(txt);
		return rl_right2;
	}

	/**
	 * 返回按钮
	 * @param activity
	 * @param txt
	 * @return
	 */
	public static LinearLayout showBackView(Activity activity, String txt) {
		// Only makes ll_back visible and returns it so the caller can work with the back area.
		LinearLayout ll_back = (LinearLayout) activity.findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		return ll_back;
	}
	
	/**
	 * 返回按钮
	 * @param view
	 * @param txt
	 * @return
	 */
	public static LinearLayout showBackView(View view, String txt) {
		// View-rooted form of showBackView, for a layout held as a View.
		LinearLayout ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		
		return ll_back;
	}
}
