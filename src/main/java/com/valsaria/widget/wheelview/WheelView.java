/*
 * A vertical picker that shows five item rows, highlights the one in the middle, and snaps to a
 * whole item after drags and flings. Movement is kept as scrollingOffset from the centered current
 * item; doScroll turns offset past whole items into a new currentItem and keeps the remainder.
 * Flings and snapping both run on one Scroller, stepped by a Handler-posted Runnable every
 * FRAME_DELAY ms. When a fling ends, justify snaps to the nearest item, and only after the snap
 * does finishScrolling notify the scroll listeners.
 */
package com.valsaria.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示当前项及上下各两项，手指拖动或快速滑动后停在最近的一项上；
 * 可循环；当前项改变时通知OnWheelChangedListener，开始滚动和停稳时通知OnWheelScrollListener。
 * setLabel的文字(如"年")画在当前项右边。
 */
public class WheelView extends View {

	/**
	 * The measured height fits this many item rows.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION = 300; // 停稳到整项的时间
	/**
	 * About one frame at 60 fps between animation steps.
	 */
	private static final int FRAME_DELAY = 16;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;
	private int itemHeight;
	private int gap;
	// 内容相对"当前项居中"时的位移(像素)，正数表示往下拉(靠近前面的项)
	private int scrollingOffset = 0;
	private boolean isScrolling = false;
	/**
	 * Tells the animation whether the running Scroller move is the final snap, so that when it
	 * ends it finishes instead of snapping again.
	 */
	private boolean justifying = false;
	/**
	 * Scroller positions count from 0 at each start; this keeps the last one so each frame passes
	 * only the difference to doScroll.
	 */
	private int lastScrollY;

	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private Handler animationHandler = new Handler();

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// scaledDensity makes the text follow the user's font size setting, and the item height
		// and gap scale with it.
		float textSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.BLACK);
		linePaint.setColor(Color.LTGRAY);
		itemHeight = (int) (textSize * 2.4f);
		gap = (int) (textSize / 2);
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long-press on, holding still would stop the detector's scroll events.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// 新数据项数变少时当前项落到最后一项
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；超出范围时，循环的滚轮取模，不循环的不动
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps into range for a cyclic wheel: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = (index % count + count) % count;
		}
		scrollingOffset = 0;
		moveTo(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void moveTo(int index) {
		// Listeners hear only real changes; moving to the same index is silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		if (adapter != null) {
			// The width fits the widest item text, plus the label and a gap on each side.
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				maxWidth = Math.max(maxWidth, valuePaint.measureText(adapter.getItem(i)));
			}
		}
		if (label != null) {
			maxWidth += gap + valuePaint.measureText(label);
		}
		int width = (int) maxWidth + 2 * gap + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float labelWidth = label == null ? 0 : gap + valuePaint.measureText(label);
		float textX = (getWidth() - labelWidth) / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Half of ascent plus descent, added to a row's center y, puts the text's middle on that
		// center.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One extra row on each side makes sure rows sliding in at the edges while the offset is
		// non-zero are drawn.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Every row moves with scrollingOffset, so a positive offset shifts earlier items down
			// toward the center.
			float y = centerY + i * itemHeight + scrollingOffset;
			// Whichever row lies within half an item of the center uses the dark value paint, so
			// the highlight moves with the drag.
			Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? valuePaint : itemPaint;
			String text = adapter.getItem(index);
			canvas.drawText(text, textX - paint.measureText(text) / 2, y + baseline, paint);
		}
		if (label != null) {
			// The label follows the current item's text, so it moves closer or farther as item
			// widths change.
			float x = textX + valuePaint.measureText(adapter.getItem(currentItem)) / 2 + gap;
			canvas.drawText(label, x, centerY + baseline, valuePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		// A fling starts its own animation that ends in justify; otherwise releasing or cancelling
		// a drag snaps right away.
		boolean flung = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (!flung && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		// All events are taken so the detector sees the whole gesture.
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any running fling or snap at its current offset.
			animationHandler.removeCallbacks(animation);
			scroller.forceFinished(true);
			justifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old position minus the new one, so it is negated: dragging down
			// gives a positive delta.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int count = adapter.getItemsCount();
			// 不循环时最远滑到第一项或最后一项
			int maxDown = cyclic ? Integer.MAX_VALUE / 2 : currentItem * itemHeight - scrollingOffset;
			int maxUp = cyclic ? Integer.MAX_VALUE / 2 : (count - 1 - currentItem) * itemHeight + scrollingOffset;
			lastScrollY = 0;
			// The fling starts at 0 and is bounded by those limits, so a non-cyclic wheel cannot
			// be flung past either end.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxUp, maxDown);
			startScrolling();
			justifying = false;
			startAnimation();
			return true;
		}
	};

	/** 按位移滚动，越过整项时当前项随之改变 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Division truncates toward zero: offset 90 with item height 40 gives 2 steps, current
		// moves back 2 items, and 10 px of offset remain.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// Past the first item, the index stops at 0 and only the steps actually taken are
			// removed from the offset, so the rest stays as overscroll.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		// The offset is saved before moveTo and the remainder is applied after, so a change
		// listener that touches scrollingOffset does not alter the result.
		int offset = scrollingOffset;
		moveTo(pos);
		scrollingOffset = offset - steps * itemHeight;
		if (!cyclic) {
			// 到头后最多再拉出半项
			int limit = itemHeight / 2;
			if (currentItem == 0 && scrollingOffset > limit) {
				scrollingOffset = limit;
			}
			if (currentItem == count - 1 && scrollingOffset < -limit) {
				scrollingOffset = -limit;
			}
		}
		invalidate();
	}

	/** 滚到最近的整项上 */
	private void justify() {
		int count = adapter.getItemsCount();
		int delta;
		// Past half an item, if a neighbour exists, the snap goes on to that neighbour: with item
		// height 40 and offset 25, delta 15 brings the offset to 40, which doScroll turns into the
		// previous item at offset 0.
		if (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
			delta = -itemHeight - scrollingOffset;
		} else {
			delta = -scrollingOffset;
		}
		// Already aligned, so nothing animates and the scroll ends at once.
		if (delta == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		scroller.forceFinished(true);
		// The snap runs on the same Scroller and frame loop as a fling.
		scroller.startScroll(0, 0, 0, delta, SNAP_DURATION);
		justifying = true;
		startAnimation();
	}

	private void startAnimation() {
		// The runnable is removed before posting, so only one chain of frames ever runs.
		animationHandler.removeCallbacks(animation);
		animationHandler.post(animation);
	}

	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// Only the movement since the last frame is applied, because doScroll adds to the
			// offset.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// Steps continue while the Scroller moves. When a fling ends, justify snaps; when a
			// snap ends, the scroll finishes.
			if (more && !scroller.isFinished()) {
				animationHandler.postDelayed(this, FRAME_DELAY);
			} else if (!justifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void startScrolling() {
		// Scroll listeners hear one start per gesture, however many scroll events or flings
		// follow.
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// Clears the snap flag so a later fling's end leads to a new snap.
		justifying = false;
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
