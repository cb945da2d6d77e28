/*
 * Binds a list of push-message records to the rows of a message list. The constructor keeps the
 * list and an inflater, and builds one set of image display options that every row shares. getView
 * reuses recycled rows through a ViewHolder stored as the view's tag. It fills in the title,
 * content, time and an icon according to the message type, then loads the sender's avatar and an
 * optional diary picture through the shared ImageLoader. getCount reads the size of the list
 * passed in, so the caller's list is read again on each call.
 */
package com.valsaria.huayoutong.diary.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.enity.NewJpushMsg;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 消息界列表适配器
 */
public class NewMessageAdapter extends BaseAdapter {
	/**
	 * ImageLoader.getInstance() returns the library's single shared loader. It must be initialised
	 * with a configuration before displayImage runs here, or the library throws.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the caller's list by reference. Items the caller adds or removes show up the next time
	 * the list view asks for rows.
	 */
	private List<NewJpushMsg> msg_list;
	private LayoutInflater inflater;
	DisplayImageOptions options;

	public NewMessageAdapter(Activity activity, List<NewJpushMsg> msg_list) {
		this.activity = activity;
		this.inflater =LayoutInflater.from(activity);
		this.msg_list = msg_list;
		// Built once and reused for every displayImage call in getView. Images are cached in
		// memory and on disk, so scrolling back to a row loads from cache. R.drawable.error is
		// shown when a load fails. EXACTLY_STRETCHED scales the decoded bitmap to the size of the
		// target view.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(null) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(null) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnLoading(R.drawable.load) // 设置图片加载期间显示的图片
		.showImageOnFail(R.drawable.error)
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
	}
	/**
	 * Keeps a row's child views so that findViewById runs only when a row is first inflated, not
	 * on every scroll.
	 */
	private static class ViewHolder {
		private Button bt_accept;// 接受按钮
		TextView tv_sendno_name;// 对方名字
		TextView tv_send_time;// 消息发送时间
		TextView tv_message_content;// 消息内容
		ImageView image_sendno_avter;// 对方头像
		ImageView diary_image;// 好友或自己的日记相关图片
		View v_message_icon;// 消息类型图标
	}
	private Activity activity;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered. A recycled convertView
		// already carries its holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_new_message_item, null);
			holder = new ViewHolder();
			holder.image_sendno_avter = (ImageView)convertView.findViewById(R.id.image_sendno_avter);
			holder.diary_image = (ImageView)convertView.findViewById(R.id.diary_image);//日记图片
			holder.v_message_icon = convertView.findViewById(R.id.v_message_icon);//消息图标
			holder.tv_sendno_name = (TextView)convertView.findViewById(R.id.tv_sendno_name);
			holder.tv_message_content = (TextView)convertView.findViewById(R.id.tv_message_content);
			holder.tv_send_time = (TextView)convertView.findViewById(R.id.tv_send_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The send time is formatted once per row and shared by every message-type branch below.
		String time = DateUtil.getDate(msg_list.get(position).getSendTime());
		//好友推送消息
		if (msg_list.get(position).getMessageType()==0) {
			holder.v_message_icon.setVisibility(View.GONE);
			holder.tv_sendno_name.setText(msg_list.get(position)
					.getTargetMessageTitle());//消息标题
			holder.tv_message_content.setVisibility(View.VISIBLE);
			holder.tv_message_content.setText(msg_list.get(position)
					.getTargetMessageContent());//消息内容
			holder.tv_send_time.setText(time);//消息发送时间
		} else if (msg_list.get(position).getMessageType() == 1) {//申请好友
			holder.v_message_icon.setVisibility(View.VISIBLE);
			holder.v_message_icon.setBackgroundResource(R.drawable.islike_disabled);
			holder.tv_sendno_name.setText(msg_list.get(position)
					.getTargetMessageTitle());//消息标题
			holder.tv_message_content.setVisibility(View.GONE);
			holder.tv_send_time.setText(time);//消息发送时间
		}else if (msg_list.get(position).getMessageType()==3) {//学校公告
			holder.v_message_icon.setVisibility(View.VISIBLE);//公告icon
			holder.v_message_icon.setBackgroundResource(R.drawable.in_activities);
			holder.tv_sendno_name.setText(msg_list.get(position)
					.getTargetMessageTitle());//消息标题
			holder.tv_message_content.setVisibility(View.VISIBLE);//公告
			holder.tv_message_content.setText(msg_list.get(position)
					.getTargetMessageContent());//消息内容
			holder.tv_send_time.setText(time);//消息发送时间
		}else if (msg_list.get(position).getMessageType()==4) {//班级公告
			holder.v_message_icon.setVisibility(View.VISIBLE);//公告icon
			holder.v_message_icon.setBackgroundResource(R.drawable.in_activities);
			holder.tv_sendno_name.setText(msg_list.get(position)
					.getTargetMessageTitle());//消息标题
			holder.tv_message_content.setVisibility(View.VISIBLE);//公告
			holder.tv_message_content.setText(msg_list.get(position)
					.getTargetMessageContent());//消息内容
			holder.tv_send_time.setText(time);//消息发送时间
		}
		// The avatar URL is Const.imgFileUrl followed by the sender's photo path. It is loaded for
		// every row whatever the type, so a recycled row always gets its avatar replaced.
		imageLoader.displayImage(Const.imgFileUrl + msg_list.get(position).getSenderPhoto(),holder.image_sendno_avter,options);;
		// The diary picture appears only when getFirstPhoto is non-null and non-empty. Its base
		// URL comes from Utils.getImageUrl for the row's photo type. Otherwise the view is hidden,
		// so a recycled row does not keep an earlier picture.
		if (msg_list.get(position).getFirstPhoto() != null && msg_list.get(position).getFirstPhoto().length() > 0) {
			holder.diary_image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Utils.getImageUrl(msg_list.get(position).getPhotoType()) + msg_list.get(position).getFirstPhoto(),holder.diary_image,options);;
		} else {// 废话日记或者发表评论时
			holder.diary_image.setVisibility(View.GONE);
		}
		return convertView;
	}
	@Override
	public int getCount() {
		return msg_list.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	

}
