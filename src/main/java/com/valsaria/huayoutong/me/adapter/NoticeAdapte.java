/*
 * Binds a list of notices to list rows, each row showing a notice's content and creation time.
 * Rows for read notices are drawn in gray and unread ones in black. The list passed to the
 * constructor is kept by reference and read again on every call, so changes made to it by the
 * caller appear after the adapter is notified.
 */
package com.valsaria.huayoutong.me.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsaria.enity.Notice;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapte extends BaseAdapter {
    private Activity activity;
    /**
     * Replaced by the constructor argument; a null list passed there makes getCount throw.
     */
    private List<Notice> notice_list = new ArrayList<Notice>();
    private LayoutInflater inflater;

    public NoticeAdapte(Activity activity, List<Notice> objects) {
        this.activity = activity;//上下文
        this.notice_list = objects;//通知列表

        inflater = LayoutInflater.from(activity);
    }

    public int getCount() {
        return notice_list.size();
    }

    /**
     * Rows are not exposed as items: getItem gives null and every row reports id 0.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = null;
        ViewHolder viewHolder = null;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.notice_item, null);

            viewHolder = new ViewHolder();
            viewHolder.tv_notice_title = (TextView) rowView.findViewById(R.id.tv_notice_title);
            viewHolder.tv_notice_time = (TextView) rowView.findViewById(R.id.tv_notice_time);

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Both text views get a color in either branch, so a row always matches the read state of
        // the notice at this position.
        if (viewHolder != null) {
            //这里设置样式
            if(notice_list.get(position).isReaded()){ //等于true,表示该通知已读
                viewHolder.tv_notice_title.setTextColor(Color.GRAY);
                viewHolder.tv_notice_time.setTextColor(Color.GRAY);
            }else{//未读，设置为黑色字体
                viewHolder.tv_notice_title.setTextColor(Color.BLACK);
                viewHolder.tv_notice_time.setTextColor(Color.BLACK);
            }
            viewHolder.tv_notice_title.setText(notice_list.get(position).getContent());
            viewHolder.tv_notice_time.setText(notice_list.get(position).getCreateTime());
        }

        return rowView;
    }

    class ViewHolder {
        private TextView tv_notice_title, tv_notice_time;

    }
}
