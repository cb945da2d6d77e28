/*
 * Feeds a list view with one row for each Family in the list given to the constructor. Each row
 * shows the name with the relation in full-width brackets, and an avatar loaded by Universal Image
 * Loader from Const.imgFileUrl plus the stored photo path. Rows are recycled through a ViewHolder
 * kept in the view tag, and item ids are simply positions.
 */
package com.valsaria.huayoutong.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.enity.Family;
import com.valsaria.utils.Const;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 多用户登录时的家长选择列表：每行显示家长头像、名字和关系
 */
public class SelectFamilyAdapter extends BaseAdapter {
	private List<Family> familyList;
	private LayoutInflater inflater;

	public SelectFamilyAdapter(Context context, List<Family> familyList) {
		// Kept by reference: SelectFamilyActivity indexes the same list by click position.
		this.familyList = familyList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return familyList.size();
	}

	@Override
	public Object getItem(int position) {
		return familyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so one is inflated and given a new
		// holder; otherwise the holder's views are reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.family_item, null);
			holder = new ViewHolder();
			holder.img_family_avter = (ImageView) convertView.findViewById(R.id.img_family_avter);
			holder.tv_family_name = (TextView) convertView.findViewById(R.id.tv_family_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is rewritten on every call, so a recycled row shows this family's name, and the
		// avatar request is made for this row's view.
		Family family = familyList.get(position);
		//名字（关系）
		holder.tv_family_name.setText(family.getFamilyName() + "（" + family.getFamilyRelation() + "）");
		//头像
		ImageLoader.getInstance().displayImage(Const.imgFileUrl + family.getFamilyPhoto(),
				holder.img_family_avter);
		return convertView;
	}

	class ViewHolder {
		private ImageView img_family_avter;
		private TextView tv_family_name;
	}
}
