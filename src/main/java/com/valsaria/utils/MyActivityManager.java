/*
 * Keeps one process-wide list of open activities so the app can close them all at exit. Activities
 * register through pushOneActivity, which also drops finishing ones; finishAllActivity finishes
 * the rest and empties the list.
 */
package com.valsaria.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的Activity，退出程序时全部关闭
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private MyActivityManager() {
	}

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	/**
	 * 记录一个Activity，同时去掉已经关闭的
	 */
	public void pushOneActivity(Activity activity) {
		// Walking backwards keeps the remaining indexes valid while entries are removed.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing()) {
				activityList.remove(i);
			}
		}
		// Null and repeated activities are ignored, so pushing the same activity twice keeps one
		// entry.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭记录的所有Activity
	 */
	public void finishAllActivity() {
		// The loop runs over a copy, so changes to the list during finishing don't disturb it.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
