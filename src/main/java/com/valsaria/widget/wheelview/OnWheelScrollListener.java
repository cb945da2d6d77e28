/*
 * Tells a listener when the wheel starts moving and when it has settled.
 */
package com.valsaria.widget.wheelview;

/**
 * 滚轮开始滚动和停稳时回调
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
