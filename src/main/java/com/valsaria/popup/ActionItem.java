/*
 * Holds one popup entry's title and an icon drawable read from resources once, at construction;
 * TitlePopup reads both fields directly each time it builds its rows.
 */
package com.valsaria.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * TitlePopup里的一项：图标和文字
 */
public class ActionItem {

	Drawable mDrawable;
	CharSequence mTitle;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}

	/** 改这一项的文字(如"点赞"/"取消点赞")，下次弹出时显示 */
	public void setItemTv(String title) {
		this.mTitle = title;
	}
}
