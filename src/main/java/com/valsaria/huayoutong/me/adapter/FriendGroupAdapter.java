/*
 * Binds a list of friend groups to list rows, one row per group. A view holder kept as each row's
 * tag means a row's two text views are looked up only once. The rows then show each group's name
 * and its member count.
 */
package com.valsaria.huayoutong.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsaria.enity.FriendGroup;
import com.valsaria.view.R;

import java.util.List;

/**
 * 好友分组列表：每行显示分组名和成员数
 */
public class FriendGroupAdapter extends BaseAdapter {
	private List<FriendGroup> friendGroupsList;
	private LayoutInflater inflater;

	public FriendGroupAdapter(Context context, List<FriendGroup> friendGroupsList) {
		// Kept by reference: FriendGroupActivity indexes the same list by click position.
		this.friendGroupsList = friendGroupsList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return friendGroupsList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendGroupsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its holder stored as the tag; a recycled row hands its holder
		// back, so both texts are set again below for the current group.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_group_item, null);
			holder = new ViewHolder();
			holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.tv_friend_count = (TextView) convertView.findViewById(R.id.tv_friend_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_group_name.setText(friendGroupsList.get(position).getGroupName());  //分组名
		// The count is wrapped in brackets: a group of 5 shows as (5).
		holder.tv_friend_count.setText("(" + friendGroupsList.get(position).getMembersCount() + ")");  //成员数
		return convertView;
	}

	/**
	 * Holds one row's name and count views.
	 */
	class ViewHolder {
		private TextView tv_group_name, tv_friend_count;
	}
}
