/*
 * Shows the paths from the launching intent as full-screen pages in a ViewPager. showImages builds
 * an adapter that inflates one page for each position and starts an asynchronous load of host plus
 * path, with memory and disk caching. The load hides the page's loading view whether it succeeds
 * or fails, and tapping the image closes the activity. A page listener keeps the indicator at the
 * 1-based position over the total, and the initial index is applied last.
 */
package com.valsaria.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看大图：左右滑动翻页，底部显示"第几张/共几张"，点图片返回。
 * 启动时传入 image_urls(图片路径列表)、image_index(先显示第几张)、storageType(决定图片服务器，缺省0)。
 */
public class ViewPagerActivity extends Activity {

	private ViewPager pager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window changes come before setContentView, because requestWindowFeature must be
		// called before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_detail_pager);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		loadImages();
	}

	/** 按启动者放入的参数取图片 */
	@SuppressWarnings("unchecked")
	protected void loadImages() {
		ArrayList<String> urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		// When the storageType or image_index extra is missing, it falls back to 0.
		showImages(urls, getIntent().getIntExtra("storageType", 0), getIntent().getIntExtra("image_index", 0));
	}

	/**
	 * @param paths       图片路径，接在storageType对应的地址后面
	 * @param storageType 图片存放位置
	 * @param index       先显示的一张
	 */
	protected void showImages(final List<String> paths, int storageType, int index) {
		// The host is computed once, so every page in this pager shares it.
		final String host = Utils.getImageUrl(storageType);
		// resetViewBeforeLoading clears an image view before its load starts, and
		// considerExifParams rotates photos by their EXIF orientation.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so the match is by
				// identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// With attachToRoot set to false, the page still gets the container's layout
				// params; it is added by hand below, so destroyItem can remove that same view.
				View page = LayoutInflater.from(ViewPagerActivity.this).inflate(R.layout.image_detail_fragment, container, false);
				ImageView image = (ImageView) page.findViewById(R.id.image);
				final View loading = page.findViewById(R.id.loading);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				ImageLoader.getInstance().displayImage(host + paths.get(position), image, options,
						new SimpleImageLoadingListener() {
							// The loading view is hidden on both outcomes, so a failed image does
							// not leave it showing.
							@Override
							public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
								loading.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								loading.setVisibility(View.GONE);
							}
						});
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 0 of 5 passes the format arguments 1 and 5.
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, paths.size()));
			}
		});
		// ViewPager clamps the index to the valid range; for example, 9 with 5 images selects the
		// last page.
		pager.setCurrentItem(index);
		// Set here because selecting the page that is already current, such as index 0, fires no
		// onPageSelected; reading getCurrentItem shows the clamped value.
		indicator.setText(getString(R.string.viewpager_indicator, pager.getCurrentItem() + 1, paths.size()));
	}
}
