/*
 * Keeps its items in insertion order and rebuilds the row of text views from them on every show,
 * so titles changed through setItemTv appear the next time. Each row has a left icon sized to 16
 * dp and reports its click to the single registered listener. The first two items swap their
 * reported codes. The popup takes focus and closes on outside touches, and its size is fixed by
 * the constructor arguments.
 */
package com.valsaria.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 日记行"更多"按钮弹出的横排操作条(点赞、评论、分享、修改)，出现在按钮左边。
 * getAction(i)按addAction加入的顺序取项(第0项是点赞，调用方改它的文字)；onItemClick的position
 * 是操作码：评论0(COMMENT)、点赞1(IS_LIKE)，其余项按加入顺序(分享2、修改3)。
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	private LinearLayout mItemBar;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0)); // 有背景时点外面才会收起
		mItemBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_window, null);
		setContentView(mItemBar);
	}

	public void addAction(ActionItem action) {
		mActionItems.add(action);
	}

	public ActionItem getAction(int position) {
		return mActionItems.get(position);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	/** 在anchor左边、与它垂直居中弹出 */
	public void show(View anchor) {
		// populate runs before showAtLocation, so the bar shows the current titles.
		populate();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// x is the anchor's left edge minus the popup width, and y centres the two vertically: an
		// anchor at y 500 with height 40 and a popup of height 60 gives 500 + (40 - 60) / 2 = 490.
		showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - getWidth(),
				location[1] + (anchor.getHeight() - getHeight()) / 2);
	}

	/** 每次弹出都按当前的文字重建各项 */
	private void populate() {
		// The previous views are cleared first; otherwise each show would add the items again.
		mItemBar.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// 16 dp in pixels; for example, 32 at density 2.
		int iconSize = (int) (16 * mContext.getResources().getDisplayMetrics().density);
		// Below, i 0 and 1 swap to 1 and 0, while i 2 and up keep their index, so the third item
		// reports 2.
		for (int i = 0; i < mActionItems.size(); i++) {
			final ActionItem item = mActionItems.get(i);
			final int position = i < 2 ? 1 - i : i; // 点赞(第0项)报1，评论(第1项)报0
			TextView tv = (TextView) inflater.inflate(R.layout.popup_window2, mItemBar, false);
			tv.setText(item.mTitle);
			// setCompoundDrawables uses the drawable's own bounds, so they are set first.
			item.mDrawable.setBounds(0, 0, iconSize, iconSize);
			tv.setCompoundDrawables(item.mDrawable, null, null, null);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener, a click does nothing and the popup stays open.
					if (mItemOnClickListener != null) {
						mItemOnClickListener.onItemClick(item, position);
					}
				}
			});
			mItemBar.addView(tv);
		}
	}

	/**
	 * 点击某一项的回调，position为操作码：0评论、1点赞、2分享、3修改
	 */
	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
