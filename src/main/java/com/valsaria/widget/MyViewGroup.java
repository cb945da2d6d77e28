/*
 * Lays out its children left to right and wraps to a new row when the next child would pass the
 * right padding edge, or when a row already holds pageNo children. onMeasure and onLayout walk the
 * children with the same isNewRow rule, so the measured size matches where children are placed.
 * GONE children are skipped in both passes.
 */
package com.valsaria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valsaria.view.R;

/**
 * 多张照片的流式排列：子视图从左到右排，一行放不下(或已放满pageNo个)时换行
 */
public class MyViewGroup extends ViewGroup {

	/**
	 * Read from the myViewGroup_pageNo attribute; 0 means rows are limited only by width.
	 */
	private int pageNo; // 每行最多几个，0表示放得下就放

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myViewGroup);
		pageNo = a.getInt(R.styleable.myViewGroup_pageNo, 0);
		a.recycle();
	}

	/** 是否要把宽为childWidth的子视图放到下一行 */
	private boolean isNewRow(int x, int childWidth, int maxRight, int countInRow) {
		// The first child of a row is always placed, even when it is wider than the row. Example:
		// width 300 with no padding and children 120 wide: x goes 0, 120, 240, and the third gives
		// 360 > 300, so it starts a new row.
		return countInRow > 0 && (x + childWidth > maxRight || (pageNo > 0 && countInRow >= pageNo));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, nothing wraps by width, and only pageNo can start new rows.
		int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, countInRow = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child is measured against the parent's own specs, so its size is bounded by
			// what the parent was offered.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			if (isNewRow(x, cw, maxRight, countInRow)) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
				countInRow = 0;
			}
			x += cw;
			countInRow++;
			rowHeight = Math.max(rowHeight, ch);
			// The widest row end becomes the wanted width, so a short single row does not request
			// the full width.
			widest = Math.max(widest, x);
		}
		int width = widest + getPaddingRight();
		int height = y + rowHeight + getPaddingBottom();
		// resolveSize gives the wanted size unless the spec is exact or imposes a smaller limit.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the width actually assigned, which may differ from the measure pass; rows then
		// break where this width dictates.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, countInRow = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			if (isNewRow(x, cw, maxRight, countInRow)) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
				countInRow = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw;
			countInRow++;
			rowHeight = Math.max(rowHeight, ch);
		}
	}
}
