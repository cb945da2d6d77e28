/*
 * Binds group members to list rows that show a name and an avatar. Row views are reused through a
 * holder kept as each row's tag. Avatar loading is handed to the shared ImageLoader instance, with
 * the image address built from a common prefix and the member's photo path.
 */
package com.valsaria.huayoutong.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.enity.MyFriends;
import com.valsaria.utils.Const;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分组成员列表：每行显示成员头像和名字
 */
public class GroupMemberAdapter extends BaseAdapter {
	private List<MyFriends> memberList;
	private LayoutInflater inflater;

	public GroupMemberAdapter(Context context, List<MyFriends> memberList) {
		// Kept by reference: GroupInfoActivity indexes the same list on a long press.
		this.memberList = memberList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows get a holder as tag, and recycled rows bring theirs back. Either way, both the
		// name and the avatar are set again below for the member at this position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_member_item, null);
			holder = new ViewHolder();
			holder.img_member_avter = (ImageView) convertView.findViewById(R.id.img_member_avter);
			holder.tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar address just below joins Const.imgFileUrl and the photo path with no
		// separator added; since no display options are passed, ImageLoader uses its configured
		// defaults.
		holder.tv_member_name.setText(memberList.get(position).getName());
		//头像
		ImageLoader.getInstance().displayImage(
				Const.imgFileUrl + memberList.get(position).getPhotoPath(),
				holder.img_member_avter);
		return convertView;
	}

	/**
	 * Holds one row's avatar and name views.
	 */
	class ViewHolder {
		private ImageView img_member_avter;
		private TextView tv_member_name;
	}
}
