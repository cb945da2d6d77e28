/*
 * Wraps an array so each element's string form becomes one wheel item.
 */
package com.valsaria.widget.wheelview;

/**
 * 数组数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// String.valueOf turns a null element into "null" instead of throwing.
		return String.valueOf(items[index]);
	}
}
