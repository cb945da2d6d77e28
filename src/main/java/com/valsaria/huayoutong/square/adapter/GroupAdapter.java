/*
 * Feeds the filter popup in SquareFragment with one text row per PullTypes entry, showing its
 * name. The popup maps a tapped position straight back to the same list, so row order must match
 * the list order.
 */
package com.valsaria.huayoutong.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsaria.enity.PullTypes;
import com.valsaria.view.R;

import java.util.List;

/**
 * 广场筛选下拉列表（活动类型、地区、时间、排序）：每行显示一个选项名称
 */
public class GroupAdapter extends BaseAdapter {
	private List<PullTypes> typeList;
	private LayoutInflater inflater;

	public GroupAdapter(Context context, List<PullTypes> typeList) {
		// Held by reference, so rows reflect the list passed in, which SquareFragment takes from
		// its static filter lists.
		this.typeList = typeList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position and shifts if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView group_textView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_item_layout, null);
		}
		// No view holder is used, so the text view is looked up on every call, for new and
		// recycled rows alike.
		group_textView = (TextView) convertView.findViewById(R.id.group_textView);
		group_textView.setText(typeList.get(position).getName());
		return convertView;
	}
}
