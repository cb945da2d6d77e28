package com.valsaria.widget.wheelview;

/**
 * 滚轮的数据
 */
public interface WheelAdapter {

	/** 项数 */
	int getItemsCount();

	/** 第index项显示的文字 */
	String getItem(int index);
}
