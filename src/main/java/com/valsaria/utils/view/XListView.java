/*
 * Adds pull-down refresh and pull-up load-more to a ListView by inflating a header and a footer
 * and resizing them as the finger moves. onTouchEvent turns each move into a change of the
 * header's height or the footer's bottom margin. On release it either starts a refresh or a load,
 * or lets the view spring back through the shared Scroller, which computeScroll applies frame by
 * frame. The three states drive the arrow, spinner and hint text. mPullRefreshing and mPullLoading
 * stay set until the owner calls stopRefresh or stopLoadMore after its IXListViewListener
 * callback.
 */
package com.valsaria.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.valsaria.view.R;

/**
 * 下拉刷新、上拉加载更多的列表
 * 头部(xlistview_header)拉出超过其高度时松手刷新，底部(xlistview_footer)上拉或点击时加载更多。
 * 头部和底部都是列表的头/尾视图，所以getAdapter()返回HeaderViewListAdapter，行位置比数据下标大1。
 */
public class XListView extends ListView {

	/**
	 * Header and footer use the same three states; the footer never shows a rotated arrow, only
	 * the hint and spinner.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int SCROLL_DURATION = 400; // 回弹时间
	/**
	 * The header or footer grows by the finger's movement divided by this ratio, so a 90 px drag
	 * adds 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f; // 手指移动距离与拉伸距离之比

	private IXListViewListener mListener;
	private Scroller mScroller;
	/**
	 * Only one Scroller is shared, so this flag tells computeScroll whether currY is a header
	 * height or a footer margin.
	 */
	private boolean mScrollBackHeader; // 正在回弹的是头部还是底部
	/**
	 * -1 means no gesture is being tracked; onTouchEvent sets it from the first event even when no
	 * ACTION_DOWN arrived.
	 */
	private float mLastY = -1;

	// 头部
	private View mHeaderContainer; // 高度随下拉变化的容器
	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Read from the content's layout params; releasing with the container taller than this starts
	 * a refresh, and while refreshing the header springs back to this height.
	 */
	private int mHeaderHeight; // 头部完整高度，拉过它松手即刷新
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Pulling the footer's bottom margin past this many pixels and releasing starts a load.
	 */
	private int mLoadMoreDelta; // 上拉超过此距离松手即加载
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mFooterAdded = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		// The container is the view whose height changes; the content keeps its own fixed height
		// and is clipped while the header is only partly shown.
		mHeaderContainer = (View) mHeaderContent.getParent();
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// Added as a non-selectable header, so it is always row 0 and getFirstVisiblePosition() ==
		// 0 means the header is on screen.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// 50 dp in pixels; at density 2 the footer must be pulled more than 100 px.
		mLoadMoreDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden and unclickable until the owner enables load-more.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在数据之后
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden; with pull-refresh off, onTouchEvent no longer changes the
		// header's height.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否允许上拉加载更多；不允许时底部隐藏 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling again clears any unfinished load, so the next pull or click can start one.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setClickable(true);
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		}
	}

	/** 刷新完成，头部收回 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so a second call is harmless.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 加载完成，底部恢复 */
	public void stopLoadMore() {
		// Only resets the footer view; its margin has already sprung back on release.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 显示上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// In READY the arrow turns 180 degrees to show that releasing will refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_NORMAL) {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		} else if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// In LOADING the hint is invisible, so setting the normal text then has no visible effect.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at 0, so pushing up past a closed header leaves it closed instead of making the
		// height negative.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The move is added to the current height, so consecutive moves add up.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// While a refresh runs the header keeps its loading look however far it is pulled.
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0); // 保持头部在顶端
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to animate when the header is already closed; during a refresh a header at or
		// below full height stays where it is.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		// During a refresh the header shrinks to exactly its full height; otherwise it closes to
		// 0.
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScrollBackHeader = true;
		// The Scroller runs from the current height to the target, and each computeScroll frame
		// applies currY. For example, a 300 px header while refreshing with mHeaderHeight 200
		// scrolls by -100.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The footer stretches through its content's bottom margin rather than its height.
		int margin = getFooterBottomMargin() + (int) delta;
		setFooterBottomMargin(margin);
		if (!mPullLoading) {
			setFooterState(margin > mLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			mScrollBackHeader = false;
			// Springs the margin back to 0 over SCROLL_DURATION.
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startRefresh() {
		// The flag is set before the listener runs, so a listener that calls stopRefresh from
		// inside onRefresh still ends the refresh.
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Keeps a click or pull from starting a second load while one runs, or any load while
		// load-more is off.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		// The start of a gesture resets the reference point so the first move is measured from
		// where the finger went down.
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is handled first: it grows only when row 0 is visible and the finger
			// moves down, and once it is open, upward moves shrink it again.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Finger movement upward is negative deltaY, so it is negated to grow the footer's
				// margin.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: // 松手
			// Clears the tracked point so the next gesture starts fresh.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when the header was pulled past its full height.
				// resetHeaderHeight then sees mPullRefreshing and settles at mHeaderHeight instead
				// of 0.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// mEnablePullLoad is checked inside startLoadMore, so a disabled footer just
				// springs back.
				if (getFooterBottomMargin() > mLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The base ListView still gets every event, so normal list scrolling keeps working
		// alongside the stretching.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset advances the animation; postInvalidate keeps frames coming until the
		// Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBackHeader) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 下拉刷新、上拉加载的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called when a pulled-down header is released; the header shows loading until
		 * stopRefresh.
		 */
		void onRefresh();

		/**
		 * Called from a footer pull or click; the footer spinner shows until stopLoadMore.
		 */
		void onLoadMore();
	}
}
