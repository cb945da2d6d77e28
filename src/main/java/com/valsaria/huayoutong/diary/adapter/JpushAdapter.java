/*
 * Shows one row per Jpush record: an icon chosen by the record's jpush type, and the record's
 * count as text. Types 1, 2 and 3 each set their own background drawable. Rows are recycled
 * through ViewHolder tags.
 */
package com.valsaria.huayoutong.diary.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.enity.Jpush;
import com.valsaria.view.R;

import java.util.List;

public class JpushAdapter extends BaseAdapter {

	private List<Jpush> list_jpush;// 记录jpush的集合
	private Activity activity;
	private LayoutInflater inflater;

	public JpushAdapter(Activity activity, List<Jpush> list_jpush) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.list_jpush = list_jpush;
	}

	@Override
	public int getCount() {
		return list_jpush.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.jpush_list, null);
			holder = new ViewHolder();
			holder.msg_item_head_icon = (ImageView) convertView
					.findViewById(R.id.msg_item_head_icon);
			holder.new_msg_number = (TextView) convertView
					.findViewById(R.id.new_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any type other than 1, 2 or 3 sets nothing, so a recycled row keeps the icon and count
		// it showed for an earlier record.
		if (list_jpush.get(position).getJpushType() == 1) {
			holder.msg_item_head_icon.setBackgroundResource(R.drawable.ly1);
			holder.new_msg_number.setText(""
					+ list_jpush.get(position).getCount());
		} else if (list_jpush.get(position).getJpushType() == 2) {
			holder.msg_item_head_icon.setBackgroundResource(R.drawable.add2);
			holder.new_msg_number.setText(""
					+ list_jpush.get(position).getCount());
		} else if (list_jpush.get(position).getJpushType() == 3) {
			holder.msg_item_head_icon.setBackgroundResource(R.drawable.tz3);
			holder.new_msg_number.setText(""
					+ list_jpush.get(position).getCount());
		}

		return convertView;
	}

	/**
	 * Holds the two views looked up once when a row is inflated.
	 */
	private static class ViewHolder {
		ImageView msg_item_head_icon;
		TextView new_msg_number;// 新消息数量提示

	}

}
