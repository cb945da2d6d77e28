/*
 * A list adapter where each row shows a time label and a strip of thumbnails for that row's photo
 * paths. getView reuses row views through Holder, empties the row's MyViewGroup and refills it
 * with one image view per path. Each thumbnail is loaded through the shared ImageLoader with this
 * adapter's options and a listener that fades an image in only the first time its URI is shown.
 * Lifting a finger on a thumbnail opens ViewPagerActivity with the row's whole path list and the
 * tapped index.
 */
package com.valsaria.huayoutong.photo_album.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.enity.Photos;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.valsaria.widget.MyViewGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Rows map one-to-one onto photosList; the constructor keeps the caller's list itself, so getCount
 * follows that list's current size.
 */
public class BydatelistAdapter extends BaseAdapter {
	private Activity activity;// 上下文
	private LayoutInflater inflater = null;// 布局组装
	private List<Photos> photosList;// 图片列表

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	public BydatelistAdapter(Activity activity,
			List<Photos> photosList) {
		this.activity = activity;
		this.photosList= photosList;
		inflater = LayoutInflater.from(activity);// 将xml转化为View

		// Loading placeholder is R.drawable.icon; results are cached in memory and on disk, EXIF
		// rotation is honoured, and images are stretched to fill the view exactly.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(null).showImageForEmptyUri(null)// EmptyUri的图片
		.showImageOnLoading(R.drawable.icon)// 在ImageView加载过程中显示图片
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 图片缩放方式
		.considerExifParams(true)
		.build();// 创建
	}

	@Override
	public int getCount() {
		return photosList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}


	protected class Holder {// 这个类主要用来记录每个表项子上的每个个组件
		public TextView tv_time = null;// 时间
		public MyViewGroup imgv = null;// 显示图片
		
	}
	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
	
		Holder holder;
		// A null view means nothing can be recycled, so a row is inflated and its Holder is stored
		// as the tag; otherwise the tag is reused instead of repeating findViewById.
		if (view == null) {
			view = inflater.inflate(R.layout.photo_by_date_item, null);
			holder = new Holder();
			holder.tv_time = (TextView)view.findViewById(R.id.tv_time);
			holder.imgv =  (MyViewGroup) view.findViewById(R.id.image_list);
			view.setTag(holder);
		}  else {
			holder = (Holder) view.getTag();
		}
		System.out.println("时间"+position+"=="+photosList.get(position).getTime());
		holder.tv_time.setText(photosList.get(position).getTime());
		// 复用的表项先清掉上一次添加的图片
		holder.imgv.removeAllViews();
		// One child view per path in this row's array; an empty photo_list (array unset) leaves the group empty.
		for (int i = 0; photosList.get(position).getPhoto_list() != null && i < photosList.get(position).getPhoto_list().length; i++) {
			View itemView = activity.getLayoutInflater().inflate(R.layout.growupdaily_photolist_item, null);
			final ImageView imgv= (ImageView) itemView.findViewById(R.id.photoview);
			
			LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Four thumbnails per line; with screenWidth 1080 and getPixelByDip giving 150 for 50
			// and 120 for 40, width is (1080-150)/4 = 232 and height is (1080-120)/4 = 240.
			sp_params.width = (Const.screenWidth
					- Utils.getPixelByDip(activity, 50))/4;
			sp_params.height = (Const.screenWidth
					- Utils.getPixelByDip(activity, 40))/4;
			imgv.setLayoutParams(sp_params);
			//set image source
			imageLoader.displayImage(Const.imgFileUrl + photosList.get(position).getPhoto_list()[i], imgv, options, animateFirstListener);
			// The listener captures the whole path array plus i, so the pager can open on the
			// tapped image and still page through the row's other images.
			setimgListener(imgv, photosList.get(position).getPhoto_list(), i);
			holder.imgv.addView(itemView);
		}
			return view;
	}
	private void setimgListener(ImageView imageview,
			final String[] dataArray, final int index) {

		/* 图片的点击事件 */
		imageview.setOnTouchListener(new View.OnTouchListener() {
			private boolean isMoveFlag = false;

			@SuppressWarnings("unchecked")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					// The array is copied into an ArrayList so it can go into the intent as a
					// serializable extra under "image_urls".
					ArrayList<String> arr = new ArrayList<String>();

					for (int i = 0; i < dataArray.length; i++) {
						arr.add(dataArray[i]);
					}
					Intent intent = new Intent(activity,
							ViewPagerActivity.class);
					intent.putExtra("image_urls",  arr);
					intent.putExtra("image_index", index);
					activity.startActivity(intent);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isMoveFlag = false;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					isMoveFlag = true;
				}

				return true;
			}

		});
	}

	/**
	 * 图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of already-shown URIs is shared by every adapter instance and
		 * outlives any single list.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// If "a.jpg" finishes loading twice, only the first call animates and records it;
				// the second finds it in the list and shows without a fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);// 图片加载完后渐入的效果展示图片
					displayedImages.add(imageUri);// 将图片的uri保存到list里，该list是LinkedList线性双向链表
				}
			}
		}
	}
}
