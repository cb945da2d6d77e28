/*
 * A small red rounded label laid over a target view. The constructor takes the target's place in
 * its parent by putting a FrameLayout there with the target's index and layout params, then stacks
 * the target and this badge inside it. The badge starts hidden, and setBadgePosition sets its
 * gravity inside the frame.
 */
package com.valsaria.widget.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 气泡提示：贴在目标视图上的红色小圆角标记。
 * 构造时把目标视图包进一个FrameLayout(占用目标原来的位置和布局参数)，标记叠在目标上面，
 * 开始是隐藏的，show()显示、hide()隐藏。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		// Red rounded background with white bold centered text and 5 dp side padding.
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int pad = (int) (5 * density);
		setPadding(pad, 0, pad, 0);
		// The badge starts hidden until show().
		setVisibility(View.GONE);

		// The target must already be in a ViewGroup when the badge is built, or getParent() yields
		// null.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The frame takes the target's index and layout params, so the surrounding layout is
		// unchanged.
		parent.addView(container, index, lp);
		// The target fills the frame, so the frame keeps the size the target had.
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Runs after addView because setBadgePosition casts the params to
		// FrameLayout.LayoutParams, which exist only once the badge is in the frame.
		setBadgePosition(2);
	}

	/**
	 * 标记在目标上的位置：1左上 2右上 3左下 4右下 5正中 6右侧居中
	 */
	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case 1:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case 3:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case 4:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case 5:
			gravity = Gravity.CENTER;
			break;
		case 6:
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		// Position 2 and any unlisted value give top right.
		default:
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		// A 5 dp margin on every side keeps the badge inset from the target's edges.
		int margin = (int) (5 * getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = gravity;
		lp.setMargins(margin, margin, margin, margin);
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
