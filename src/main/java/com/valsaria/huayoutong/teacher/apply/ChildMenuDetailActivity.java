/*
 * Shows a week of daily recipes as a seven-page ViewPager and loads one day's menu per page from
 * the recipe list service. onCreate shows the loading bar, requests the default day, and installs
 * the page listener. The first answer builds all seven page views through initPage and fills only
 * the page at PageNo. Each later page change or prev/next tap moves nowdate by one day and
 * reloads. loadData stores the result in the shared menu field, and initData then draws that menu
 * into nowLayout.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsaria.enity.Menu;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildMenuDetailActivity extends MyActivity {

	private ViewPager myViewPager;
	private MyPagerAdapter myAdapter;
	/**
	 * Index of the page being shown or filled; it is set from the answer's PageNo and from
	 * onPageSelected.
	 */
	private int nowPage = 0;
	private List<View> mListViews;
	private LayoutInflater mInflater;

	/**
	 * loadData appends ?time=<date> to this URL when it has a date.
	 */
	private String requestUrl = Const.REQUEST_HOST + "mobile/recipe/list";

	private TextView tv_chilmenu_time;
	/**
	 * Day whose menu is wanted, in yyyy-MM-dd form. The prev/next buttons and onPageSelected shift
	 * it by one day.
	 */
	private String nowdate;

	/**
	 * Parsed answer shared between loadData, which replaces it, and initData, which draws it.
	 */
	Menu menu = new Menu();

	private LinearLayout ll_loading;
	LinearLayout suggestDinnerSupperDiv;
	LinearLayout suggestDinnertextDiv;
	private View nowLayout;
	/**
	 * Stays true until the first answer has built the pages. While it is true, onPageSelected
	 * ignores the setCurrentItem call made during setup.
	 */
	private boolean isinit = true;
	/**
	 * Set by prev/next so that the following onPageSelected does not shift nowdate a second time.
	 */
	private boolean isbtn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_childmenu_detail);
		init();
		initTitle();
		initView();
		setListener();

	}

	/**
	 * Shows the loading bar, which the load callback or a missing network hides again.
	 */
	public void init() {
		super.init();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
	}

	public void initTitle() {
		TitlebarUtil.showTitlebarName(this, "食谱管理");
		TitlebarUtil.showBackView(this, "").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChildMenuDetailActivity.this.finish();
			}
		});
		super.initTitle();
	}

	public void initView() {
		super.initView();
		tv_chilmenu_time = (TextView) findViewById(R.id.tv_chilmenu_time);
		tv_chilmenu_time.setText(DateUtil.ToStrDate());
		myViewPager = (ViewPager) findViewById(R.id.vPage);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
		// With no network nothing is requested, so the pager stays empty and only the loading bar
		// is hidden.
		if (Utils.checkNetwork(this)) {
			loadData(null);
		} else {
			ll_loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the adapter and the seven page views. Only page nowPage is filled now; other pages
	 * are filled when they are first selected.
	 */
	private void initPage() {
		// 初始化Views
		myAdapter = new MyPagerAdapter();
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		myViewPager.removeAllViews();

		for (int i = 0; i < 7; i++) { //只缓冲7个页面
			//布局
			View layout =mInflater.inflate(R.layout.childmenudetailmenu, null);
			
			//获得页面上的控件
			Button prev  = (Button) layout.findViewById(R.id.prev);
			Button next = (Button)layout.findViewById(R.id.next);
			LinearLayout suggestDinnerSupperDiv = (LinearLayout) layout.findViewById(R.id.suggestDinnerSupperDiv);
			// Hidden until initData finds a suggestion for this page.
			suggestDinnerSupperDiv.setVisibility(View.GONE);
			
			// nowLayout must point at this layout before initData runs, because initData draws
			// into nowLayout.
			if(i == nowPage){
				//初始化当前页面的数据
				nowLayout = layout;
				initData();
			}

			prev.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The date is moved here, before setCurrentItem. Without this flag,
					// onPageSelected would move it again.
					isbtn = true;
					//标识按钮翻页，页面监听中不再调整日期
					if (nowdate != null) {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							Calendar cd = Calendar.getInstance();
							// parse reads a date from the start of the string and ignores any
							// trailing text. A title such as "<time> <weekday>" therefore still
							// yields its date.
							cd.setTime(sdf.parse(nowdate));
							cd.add(Calendar.DATE, -1);// 减少一天
							nowdate = sdf.format(cd.getTime());
							tv_chilmenu_time.setText(nowdate);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Page 0 has no prev button, so nowPage-1 is never negative when this button
					// is tapped.
					myViewPager.setCurrentItem(nowPage-1);
				}
			});

			next.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isbtn = true;
					if (nowdate != null) {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							Calendar cd = Calendar.getInstance();
							cd.setTime(sdf.parse(nowdate));
							cd.add(Calendar.DATE, 1);// 增加一天
							nowdate = sdf.format(cd.getTime());
							tv_chilmenu_time.setText(nowdate);
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
					// Page 6 has no next button, so nowPage+1 stays within the seven pages.
					myViewPager.setCurrentItem(nowPage+1);
				}
			});

			Button back = (Button)layout.findViewById(R.id.back);

			// The page layout may lack a back button, so the listener is attached only when one is
			// found.
			if(back!=null){
				back.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ChildMenuDetailActivity.this.finish();
					}
				});
			}

			mListViews.add(layout);
			// The next button is shown on pages 0 to 5 and prev on pages 1 to 6.
			if(i<6){
				next.setVisibility(View.VISIBLE);
			}else{
				next.setVisibility(View.GONE);
			}

			if(i>0){
				prev.setVisibility(View.VISIBLE);
			}else{
				prev.setVisibility(View.GONE);
			}
		}

		// The adapter serves the views in mListViews, so it must be set after the loop has filled
		// the list.
		myViewPager.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();

	}

	/**
	 * 加载数据
	 * @param date
	 */
	private void loadData(String date) {

			String loadurl = requestUrl;
			if(date!=null)
			
					loadurl +="?time="+date;
		
			// The callback runs for both the first load and every page change. It hides the
			// loading bar before parsing.
			new AsyncObjectLoader().loadObject(loadurl, null, this,
					new AsyncObjectHandler() {
		
						public void loadFinshHandler(JSONObject json, boolean iserror) {
							ll_loading.setVisibility(View.GONE);
		
							if (json != null) {
		
								System.out.println(json);
								try {
									// getJSONArray throws when "contents" is missing; the catch
									// below then leaves the page unfilled.
									JSONArray jsonarray = json.getJSONArray("contents");
									// A fresh Menu is built for every answer. If contents is
									// empty, no section list is set on it.
									menu = new Menu();
		
									if (jsonarray != null && jsonarray.length() > 0) {
										// 设置提示
										String sugestion = (String) Utils.getJsonObj(json,"suggestion");
		
										List<Menu> menuTypes = new ArrayList<Menu>();
										menu.setMenus(menuTypes);
										for (int i = 0; i < jsonarray.length(); i++) {
		
											Menu menuType = new Menu();
											menuTypes.add(menuType);
		
											JSONObject jsonObject = jsonarray.getJSONObject(i);
		
											// Each element of contents is an object whose first
											// key is the section title and whose value is the
											// array of dishes in that section.
											String key = jsonObject.keys()
													.next();
		
											menuType.setTitle(key);
		
											// 获得这个单元下面的所有列表
											JSONArray menulist = (JSONArray) Utils
													.getJsonObj(jsonObject, key);
		
											List<Menu> itemlist = new ArrayList<Menu>();
											menuType.setMenus(itemlist);
		
											for (int j = 0; j < menulist.length(); j++) {
												JSONObject itemObj = menulist
														.getJSONObject(j);
		
												Menu item = new Menu();
												item.setTitle((String) Utils.getJsonObj(itemObj,"name"));
												String photo = null;
		
												// When photo is an object rather than text, the dish
												// keeps a null photo, and initData then hides its
												// image.
												if (!(Utils.getJsonObj(itemObj,"photo") instanceof JSONObject)) {
													photo = (String) Utils.getJsonObj(itemObj,"photo");
												}
												item.setPhoto(photo);
		
												itemlist.add(item);
											}
										}
		
										menu.setSugestion(sugestion);
									}
		
									String pageNo = json.getString("PageNo");
									// An answer for a day the pager has already left behind fills no page.
									if (!isinit && !"null".equals(pageNo) && Integer.parseInt(pageNo) != nowPage) {
										return;
									}
									// getDay turns PageNo into a weekday name. Example: PageNo "3"
									// gives "<time> 星期三", which becomes the new nowdate.
									menu.setTitle(json.getString("time") + " "
											+ getDay(pageNo));
									nowdate = menu.getTitle();
		
									if (!"null".equals(json.getString("PageNo"))) {
										nowPage = Integer.parseInt(json.getString("PageNo"));
									}
		
									if (!isinit) {
										// A page that initData has already filled carries the tag
										// "isinit". Revisiting that page refreshes menu but does
										// not redraw or duplicate its rows.
										if (nowLayout.getTag() == null) {
											initData();
										}
									} else {
										initPage();
										// Runs while isinit is still true, so onPageSelected
										// returns at once and issues no second request.
										myViewPager.setCurrentItem(nowPage);
										isinit = false;
									}
		
								} catch (JSONException e) {
									e.printStackTrace();
		
								}
							}
						}
					}
		
			);
	}

	/**
	 * 加载页面的数据
	 */
	public void initData() {

		LinearLayout datadiv = (LinearLayout) nowLayout.findViewById(R.id.datamain);

		final ScrollView mainscrollview = (ScrollView) nowLayout
				.findViewById(R.id.mainscrollview);
		final LinearLayout suggestDinnertextDiv = (LinearLayout) nowLayout
				.findViewById(R.id.suggestDinnertextDiv);

		final LinearLayout suggestDinnerSupperDiv = (LinearLayout) nowLayout
				.findViewById(R.id.suggestDinnerSupperDiv);

		TextView suggestDinnertext = (TextView) nowLayout
				.findViewById(R.id.suggestDinnertext);

		TextView suggestLabel = (TextView) nowLayout
				.findViewById(R.id.suggestLabel);

		// The suggestion block appears only when the text has at least two characters.
		if (menu.getSugestion() != null && menu.getSugestion().length() > 1) {

			suggestDinnerSupperDiv.setVisibility(View.VISIBLE);
			suggestDinnertextDiv.setVisibility(View.GONE);
			suggestDinnertext.setText(menu.getSugestion());
			suggestLabel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag "open" records whether the text is expanded, so each tap on the
					// label toggles it.
					if (suggestDinnertextDiv.getTag() == null) {
						suggestDinnertextDiv.setVisibility(View.VISIBLE);
						suggestDinnertextDiv.setTag("open");

						// The scroll is posted so that it runs after the newly shown text has been
						// laid out; only then can it reach the true bottom.
						new Handler().post(new Runnable() {

							@Override
							public void run() {

								mainscrollview.fullScroll(View.FOCUS_DOWN);

							}
						});

					} else {
						suggestDinnertextDiv.setVisibility(View.GONE);
						suggestDinnertextDiv.setTag(null);
					}
				}
			});
		}

		for (int i = 0; i < menu.getMenus().size(); i++) {

			final Menu menuitem = menu.getMenus().get(i);
			View data = mInflater
					.inflate(R.layout.childmenudetail_item2, null);
			TextView newsTitle = (TextView) data.findViewById(R.id.newstitle);
			LinearLayout menudata = (LinearLayout) data
					.findViewById(R.id.datamenudiv);
			LinearLayout menudataall = (LinearLayout) data
					.findViewById(R.id.menudataall);

			LinearLayout titlediv = (LinearLayout) data
					.findViewById(R.id.titlediv);

			String title = menuitem.getTitle();

			newsTitle.setText(title);
			datadiv.addView(data);

			// Sections 1 to 4 get the colors menu_1 to menu_4. A fifth or later section keeps the
			// layout's own background.
			switch (i + 1) {
			case 1:
				titlediv.setBackgroundResource(R.color.menu_1);
				break;
			case 2:
				titlediv.setBackgroundResource(R.color.menu_2);
				break;
			case 3:
				titlediv.setBackgroundResource(R.color.menu_3);
				break;
			case 4:
				titlediv.setBackgroundResource(R.color.menu_4);
				break;
			}

			List<Menu> itemlist = menuitem.getMenus();
			int allheight = 0;

			for (int j = 0; j < itemlist.size(); j++) {

				Menu item = itemlist.get(j);

				View datait = mInflater.inflate(
						R.layout.childmenudetail_item_item, null);

				TextView textcontextit = (TextView) datait
						.findViewById(R.id.context);
				ImageView imageit = (ImageView) datait
						.findViewById(R.id.menupic);

				String titleit = item.getTitle();
				// The photo URL is built even when photo is null, but it is used only in the
				// non-null branch.
				String photoit = Const.imgFileUrl + item.getPhoto();

				textcontextit.setText(titleit);

				if (item.getPhoto() == null) {
					
					imageit.setVisibility(View.GONE);
				
				} else {
					
					imageit.setVisibility(View.VISIBLE);

					new AsyncImageLoader().loadDrawable(photoit, imageit, 3, null); // 对图片进行加载
					
					imageit.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});

				}

				menudata.addView(datait);

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Each dish adds one tenth of the screen width to the block height. For example,
				// on a 720 px wide screen, three dishes give 72 × 3 + 30 = 246 px for menudataall.
				int picHeight = dm.widthPixels / 10;// 图片的高度

				allheight += picHeight;

			}

			ViewGroup.LayoutParams lp = menudataall.getLayoutParams();
			lp.height = allheight + 30;
			menudataall.setLayoutParams(lp);

		}
		
		nowLayout.setTag("isinit");		
	}

	/**
	 * 监听事件（主要是监听滑动时候的事件）
	 */
	private void setListener() {
		// Every real page change loads the day for the new position into that page's view.
		myViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
				//第一次进来不加载
				if(isinit){
					return;
				}
				
				if (!isbtn) {
					
					// A swipe moves the date one day back when the new position is before nowPage
					// and one day forward when it is after. This branch is skipped after a button
					// tap, because the button has already moved the date.
					if(position < nowPage){
						
						if (nowdate != null) {
							try {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								Calendar cd = Calendar.getInstance();
								cd.setTime(sdf.parse(nowdate));
								cd.add(Calendar.DATE, -1);// 减少一天
								nowdate = sdf.format(cd.getTime());

							} catch (Exception e) {
								e.printStackTrace();
	
							}
						}
					}else if(nowPage < position){
						if (nowdate != null) {
							try {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								Calendar cd = Calendar.getInstance();
								cd.setTime(sdf.parse(nowdate));
								cd.add(Calendar.DATE, 1);// 增加一天
								nowdate = sdf.format(cd.getTime());
	
							} catch (Exception e) {
								e.printStackTrace();
	
							}
						}
					}

				}
				tv_chilmenu_time.setText(nowdate);
				isbtn = false;
				Log.d("k", "onPageSelected - " + position);
				nowPage = position;
				// initData draws into the view for this position when the answer arrives. The
				// callback's PageNo check drops answers for any other page.
				nowLayout = mListViews.get(position);
				loadData(nowdate);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d("k", "onPageScrolled - " + position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d("k", "onPageScrollStateChanged - " + state);

			}
		});

	}

	/**
	 * Serves the views built by initPage. Pages that are removed and re-added keep their filled
	 * rows, because the same View objects are returned.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {

			Log.d("k", "destroyItem");
			((ViewPager) container).removeView(mListViews.get(position));

		}

		@Override
		public void finishUpdate(View container) {
			Log.d("k", "finishUpdate");

		}

		@Override
		public int getCount() {
			Log.d("k", "getCount");
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			Log.d("k", "instantiateItem");
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			Log.d("k", "isViewFromObject");
			// instantiateItem returns the page View itself, so the page view and its key object
			// are the same object.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			Log.d("k", "restoreState");

		}

		@Override
		public Parcelable saveState() {
			Log.d("k", "saveState");
			// Returning null means no pager state is kept across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			Log.d("k", "startUpdate");

		}

	}

	/**
	 * Maps "0" to "6" onto the Chinese weekday names Sunday through Saturday. Any other value,
	 * including "null", gives null.
	 */
	private String getDay(String day) {

		return "0".equals(day) ? "星期日"
				: "1".equals(day) ? "星期一" : "2".equals(day) ? "星期二"
						: "3".equals(day) ? "星期三" : "4".equals(day) ? "星期四"
								: "5".equals(day) ? "星期五" : "6".equals(day) ? "星期六"
										: null;
	}

}
