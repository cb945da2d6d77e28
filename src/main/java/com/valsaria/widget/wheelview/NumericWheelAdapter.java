/*
 * Serves every integer from minValue to maxValue as wheel items, optionally formatted with a
 * String.format pattern.
 */
package com.valsaria.widget.wheelview;

/**
 * 整数区间[minValue, maxValue]的滚轮适配器，可按format(如"%02d")格式化
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 1 to 12 gives 12 items, and a max below min gives 0 instead of a
		// negative count.
		return Math.max(maxValue - minValue + 1, 0);
	}

	@Override
	public String getItem(int index) {
		// Index 4 with minValue 1 gives 5; with format "%02d" that reads "05".
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
