/*
 * Fills a list with one row per diary book, taking name, description and creation time from the
 * caller's Album list. getView recycles rows: a new row is inflated once, its three TextViews are
 * cached in a ViewHolder stored as the row's tag, and later binds only look up that holder and set
 * text.
 */
package com.valsaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsaria.enity.Album;
import com.valsaria.view.R;

import java.util.List;

/**
 * 日记本列表：每行显示日记本名称、描述和创建时间
 */
public class DiaryOneAdapter extends BaseAdapter {
	/**
	 * Not copied, so the count and rows read the caller's list on every call; changes to it show
	 * once the list view asks again.
	 */
	private List<Album> album_list;
	private LayoutInflater inflater;

	public DiaryOneAdapter(Context context, List<Album> album_list) {
		// The caller's list is kept, so rows follow it; callers index it by click position.
		this.album_list = album_list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return album_list.size();
	}

	@Override
	public Object getItem(int position) {
		return album_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay with an Album if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle; otherwise the holder attached when
		// that row was first built is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_diaryone, null);
			holder = new ViewHolder();
			holder.tv_diary_name = (TextView) convertView.findViewById(R.id.tv_diary_name);
			holder.tv_note = (TextView) convertView.findViewById(R.id.tv_note);
			holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text is set on each bind, so a recycled row never keeps the previous book's
		// values.
		Album album = album_list.get(position);
		holder.tv_diary_name.setText(album.getName());   //日记本名称
		holder.tv_note.setText(album.getNote());         //描述
		holder.tv_create_time.setText(album.getCreateTime());  //创建时间
		return convertView;
	}

	class ViewHolder {
		private TextView tv_diary_name, tv_note, tv_create_time;
	}
}
