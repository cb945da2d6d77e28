/*
 * Shows one diary entry passed in the "diaryData" intent extra: its HTML content as styled text
 * and one image row per link. onCreate builds the image options before init reads the extra and
 * initView fills the views, so the loader calls there already have their options. Touching an
 * image opens a full-screen pager with all of the entry's links, the touched index and the storage
 * type. A static listener fades each image URI in only the first time it loads.
 */
package com.valsaria.huayoutong.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.enity.DiaryData;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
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
 * 日记详情页面
 */
public class DiarydetailsActivity extends MyActivity {
	
	/**
	 * Null when the extra is absent. initView then leaves the content and image views as the
	 * layout defines them.
	 */
	private DiaryData diary;
	private TextView tv_diary_content;
	private LinearLayout ll_img;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_details_activity);
		// The load drawable is shown both while an image loads and when it fails. Images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(null) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnLoading(R.drawable.load) // 设置图片加载期间显示的图片
				.showImageOnFail(R.drawable.load)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				 .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); 
		init();
		initTitle();
		initView();
	}
	
	@Override
	public void init() {
		super.init();
		// Must run before initView, which reads this field. The cast expects the extra to be a
		// DiaryData.
		diary=(DiaryData) getIntent().getSerializableExtra("diaryData");
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "日记详情");
		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	
	@Override
	public void initView() {
		super.initView();
		tv_diary_content = (TextView)findViewById(R.id.tv_diary_content);//日记内容
		ll_img = (LinearLayout)findViewById(R.id.ll_img);//图片展示
		if(diary!=null){
			// Html.fromHtml turns the stored markup into styled text, so tags render instead of
			// showing as literal text.
			tv_diary_content.setText(Html.fromHtml(diary.getContent()));
		    
		    // Clearing first keeps the image rows as the only children if initView runs again.
		    ll_img.removeAllViews();
		    // For an entry with three links, three item_diary2 rows are inflated and appended in
		    // order. Row i loads the storage type's base URL followed by link[i].
		    if(diary.getLink()!=null&&diary.getLink().length>0){
		    	LayoutInflater inflater = getLayoutInflater();
				for (int i = 0; i < diary.getLink().length; i++) {
					View view = inflater.inflate(R.layout.item_diary2, null);
					ImageView item_img = (ImageView)view.findViewById(R.id.item_img);
					imageLoader.displayImage(Utils.getImageUrl(diary.getStorageType()) + diary.getLink()[i],item_img,options,animateFirstListener);;
					// Each listener captures its own index i, so the pager opens at the picture
					// that was touched.
					setimgListener(item_img, diary.getLink(),i,diary.getStorageType());
					ll_img.addView(view);
				}
		    }
		}
	}
	/*
	 * 显示大图片
	 */
	private void setimgListener(final ImageView imageview,final String[] dataArray,final int index,final int storageType){
		// Returning true consumes every touch event. The pager is started on ACTION_UP, so any
		// gesture that ends over the image, including a drag, opens it once.
		imageview.setOnTouchListener(new View.OnTouchListener() {
			private boolean isMoveFlag = false;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The raw link strings are copied into an ArrayList for the "image_urls" extra
					// without the base URL. The storage type is sent separately in "storageType".
					ArrayList<String> urls = new ArrayList<String>();
					for (int i = 0; i < dataArray.length; i++) {
						urls.add(dataArray[i]);
					}
					Intent intent = new Intent(DiarydetailsActivity.this,ViewPagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", index);
					intent.putExtra("storageType", storageType);
					startActivity(intent);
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
	 * Records URIs in a static synchronized list that all instances share for the life of the
	 * process. An image fades in over 500 ms only the first time its URI finishes loading; later
	 * displays appear at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is skipped, so its URI is not recorded and it can still fade in on a
			// later successful load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					}
				}
			}
		}

}
