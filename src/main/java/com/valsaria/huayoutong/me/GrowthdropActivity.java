/*
 * Shows one day's school snapshot for the user: attendance records, class diary entries, the day's
 * menu and the teaching plan. The page opens on today, and picking a date in the collapsible
 * calendar or pressing the "今天" title button calls loadDataMenu with that date. loadDataMenu
 * fetches the snapshot asynchronously and parses the JSON into the shared fields (the two lists,
 * menu and studyPlan). It then rebuilds each of the four sections with the init* methods, and each
 * section shows its empty placeholder when it has no data.
 */
package com.valsaria.huayoutong.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.enity.DiaryData;
import com.valsaria.enity.InAttendanceInfo;
import com.valsaria.enity.Menu;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wefika.calendar.CollapseCalendarView;
import com.wefika.calendar.manager.CalendarManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在校点滴
 */
public class GrowthdropActivity extends MyActivity {
	/**
	 * Holds the diary entry most recently tapped; it is set just before DiarydetailsActivity is
	 * started with it.
	 */
	private DiaryData diary;
	private LinearLayout ll_Attendance;
	private LinearLayout ll_diary;

	private CalendarManager manager;
	private CollapseCalendarView mCalendarView;
	private LayoutInflater mInflater;
	private TextView tv_today;
	/**
	 * Parsed menu for the selected day: the top level holds meal types, each with its dish items.
	 * Null means no menu, and initMenuData then shows the empty placeholder.
	 */
	private Menu menu = null;
	/**
	 * Teaching plan for the selected day; its child menus carry an id as title plus content, and
	 * null means there is no plan.
	 */
	private Menu studyPlan = null;
	/**
	 * The selected date is appended as the time query parameter in loadDataMenu.
	 */
	private String requestUrl = Const.REQUEST_HOST + "mobile/my/my_school_snapsot";
	/**
	 * Refilled on every successful load; diary click handlers look entries up by position in this
	 * list, so its order must match the order of the rows in ll_diary.
	 */
	private List<DiaryData> diaryData_list = new ArrayList<DiaryData>();
	private List<InAttendanceInfo> inAttendanceInfo_list = new ArrayList<InAttendanceInfo>();
	private LinearLayout ll_Menu;
	private LinearLayout ll_TeachingDeteail;
	private LinearLayout ll_emptydiary;
	private LinearLayout ll_emptyMenu;
	private LinearLayout ll_emptyTeachingDeteail;
	private LinearLayout ll_emptyAttendance;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growthdrop);
		// Images are cached in memory and on disk, so revisiting a day reuses the pictures. The
		// last showImageOnLoading call sets the drawable shown while a picture loads.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(null)
		.showImageForEmptyUri(null) 
		.showImageOnLoading(R.drawable.load)
		.showImageOnFail(R.drawable.error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.considerExifParams(true)
		.build();
		initTitle();
		initView();
		// Without a network connection nothing is requested, and every section keeps its layout's
		// initial state.
		if (Utils.checkNetwork(GrowthdropActivity.this)) {
			loadDataMenu(LocalDate.now() + "");
		}

	}

	@Override
	public void initTitle() {
		super.initTitle();
		// 更新标题
		TitlebarUtil.showTitlebarName(GrowthdropActivity.this, "在校点滴");
		TitlebarUtil.showRight2View(GrowthdropActivity.this, "今天").setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A new manager centred on today, re-initialised into the view,
								// jumps the calendar back to the current month, and today's
								// snapshot is shown again. The allowed range is three years
								// either side of today.
								manager = new CalendarManager(LocalDate.now(),
										CalendarManager.State.MONTH, LocalDate.now().minusYears(3), LocalDate.now()
												.plusYears(3));
								mCalendarView.init(manager);
								tv_today.setText(LocalDate.now() + "");
								loadDataMenu(LocalDate.now() + "");

							}
						});
		TitlebarUtil.showBackView(GrowthdropActivity.this, "返回").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GrowthdropActivity.this.finish();
			}
		});
	}
	
	@Override
	public void initView() {
		mInflater = getLayoutInflater();
		ll_Menu = (LinearLayout) findViewById(R.id.ll_Menu);
		ll_emptyMenu = (LinearLayout) findViewById(R.id.ll_emptyMenu);
		ll_TeachingDeteail = (LinearLayout) findViewById(R.id.ll_TeachingDeteail);
		ll_emptyTeachingDeteail = (LinearLayout) findViewById(R.id.ll_emptyTeachingDeteail);
		ll_emptyAttendance = (LinearLayout) findViewById(R.id.ll_emptyAttendance);
		ll_Attendance = (LinearLayout) findViewById(R.id.ll_Attendance);
		ll_diary = (LinearLayout) findViewById(R.id.ll_diary);
		ll_emptydiary = (LinearLayout) findViewById(R.id.ll_emptydiary);
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_today.setText(LocalDate.now() + "");
		manager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH, LocalDate.now().minusYears(3),
				LocalDate.now().plusYears(3));
		mCalendarView = (CollapseCalendarView) findViewById(R.id.calendar);
		mCalendarView.init(manager);
		mCalendarView.setListener(new CollapseCalendarView.OnDateSelect() {

			@Override
			public void onDateSelected(LocalDate date) {
				// The header shows the picked date with a Chinese weekday name. The month and day
				// are built from plain ints, so they carry no zero padding here, unlike the
				// LocalDate string used elsewhere.
				tv_today.setText(date.getYear() + "" + "-" + date.getMonthOfYear() + "-" + date.getDayOfMonth() + " "
						+ getWeek(date.getDayOfWeek()));
				loadDataMenu(date.getYear() + "-" + date.getMonthOfYear() + "-" + date.getDayOfMonth() + "");

			}
		});
	}

	/**
	 * Maps Joda's ISO day-of-week numbers (1 is Monday through 7 is Sunday) to Chinese weekday
	 * names; any other value returns null.
	 */
	private String getWeek(int weeks) {
		String strweeks = null;
		switch (weeks) {
		case 1:
			strweeks = "星期一";
			break;
		case 2:
			strweeks = "星期二";
			break;
		case 3:
			strweeks = "星期三";
			break;
		case 4:
			strweeks = "星期四";
			break;
		case 5:
			strweeks = "星期五";
			break;
		case 6:
			strweeks = "星期六";
			break;
		case 7:
			strweeks = "星期日";
			break;
		}
		return strweeks;
	}

	/**
	 * 初始化考勤
	 */
	private void initInAttendanceInfo() {
		// Rows are rebuilt from scratch on each load; an empty list hides the section and shows
		// the placeholder instead.
		if (inAttendanceInfo_list != null && inAttendanceInfo_list.size() > 0) {
			ll_Attendance.setVisibility(View.VISIBLE);
			ll_emptyAttendance.setVisibility(View.GONE);
			ll_Attendance.removeAllViews();
			for (int i = 0; i < inAttendanceInfo_list.size(); i++) {
				View view = mInflater.inflate(R.layout.item_diary, null);
				ImageView item_img = (ImageView) view.findViewById(R.id.item_img);
				// Attendance rows reuse the diary item layout with its image hidden, so only the
				// text line is shown.
				item_img.setVisibility(View.GONE);
				TextView tv_diary_content = (TextView) view.findViewById(R.id.tv_diary_content);
				// inType 0 is a card check, where checkType 1 means entering school and any other
				// value means leaving; inType 1 and 2 are sick and personal leave. Any other
				// inType leaves the row text as the layout provides it.
				if (inAttendanceInfo_list.get(i).getInType() == 0) {// 考勤
					if (inAttendanceInfo_list.get(i).getCheckType() == 1) {// 进校
						tv_diary_content.setText(DateUtil.getAttendanceTime(inAttendanceInfo_list.get(i)
								.getInOperateTime()) + "进校");
					} else {// 离校
						tv_diary_content.setText(DateUtil.getAttendanceTime(inAttendanceInfo_list.get(i)
								.getInOperateTime()) + "离校");
					}
				} else if (inAttendanceInfo_list.get(i).getInType() == 1) {// 请假
					tv_diary_content.setText(DateUtil.getAttendanceTime(inAttendanceInfo_list.get(i)
							.getInOperateTime()) + "请了病假");
				}else if (inAttendanceInfo_list.get(i).getInType() == 2) {// 请假
					tv_diary_content.setText(DateUtil.getAttendanceTime(inAttendanceInfo_list.get(i)
							.getInOperateTime()) + "请了事假");
				}
				ll_Attendance.addView(view);
			}
		} else {
			ll_Attendance.setVisibility(View.GONE);
			ll_emptyAttendance.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化班级日志
	 */
	private void initDiaryData() {
		if (diaryData_list != null && diaryData_list.size() > 0) {
			ll_emptydiary.setVisibility(View.GONE);
			ll_diary.setVisibility(View.VISIBLE);
			ll_diary.removeAllViews();
			for (int i = 0; i < diaryData_list.size(); i++) {
				View view = mInflater.inflate(R.layout.item_diary, null);
				ImageView item_img = (ImageView) view.findViewById(R.id.item_img);
				TextView tv_diary_content = (TextView) view.findViewById(R.id.tv_diary_content);
				// Diary content is rendered as HTML, so markup from the server shows as formatted
				// text.
				tv_diary_content.setText(Html.fromHtml(diaryData_list.get(i).getContent()));
				// link holds the comma-split image names; only the first one is loaded into the
				// row thumbnail, and later names are ignored here. The storage type selects the
				// URL prefix.
				if (diaryData_list.get(i).getLink() != null && diaryData_list.get(i).getLink().length > 0) {
					for (int j = 0; j < diaryData_list.get(i).getLink().length; j++) {
						if (j == 0) {
							imageLoader.displayImage(Utils.getImageUrl(diaryData_list.get(i).getStorageType())
									+ diaryData_list.get(i).getLink()[0], item_img, options, animateFirstListener);

						}
					}
				} else {
					item_img.setVisibility(View.GONE);
				}
				// The row index is stored as the tag so the shared click listener can find the
				// matching diaryData_list entry.
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GrowthdropActivity.this, DiarydetailsActivity.class);
						Bundle mBundle = new Bundle();
						diary = diaryData_list.get((Integer) v.getTag());
						mBundle.putSerializable("diaryData", diary);
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				});
				ll_diary.addView(view);
			}
		} else {
			ll_diary.setVisibility(View.GONE);
			ll_emptydiary.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 
	 * 初始化 食谱的显示
	 */
	private void initMenuData() {
		// The section is rebuilt as a title row per meal type, with its dish names added inside
		// that row's datamenudiv container. Dish photos stay hidden, and a non-empty suggestion is
		// added last with a "注:" prefix.
		if (menu != null) {
			ll_emptyMenu.setVisibility(View.GONE);
			ll_Menu.removeAllViews();
			for (int i = 0; i < menu.getMenus().size(); i++) {
				Menu menuitem = menu.getMenus().get(i);
				View data = mInflater.inflate(R.layout.childmenudetail_item, null);
				TextView newsTitle = (TextView) data.findViewById(R.id.newstitle);
				LinearLayout menudata = (LinearLayout) data.findViewById(R.id.datamenudiv);
				String title = menuitem.getTitle();
				newsTitle.setText(title);
				ll_Menu.addView(data);
				List<Menu> itemlist = menuitem.getMenus();
				for (int j = 0; j < itemlist.size(); j++) {
					Menu item = itemlist.get(j);
					View datait = mInflater.inflate(R.layout.childmenudetail_item_item, null);
					TextView textcontextit = (TextView) datait.findViewById(R.id.context);
					ImageView imageit = (ImageView) datait.findViewById(R.id.menupic);
					imageit.setVisibility(View.GONE);
					String titleit = item.getTitle();
					textcontextit.setText(titleit);
					menudata.addView(datait);
				}
			}
			if (menu.getSugestion() != null && menu.getSugestion().length() > 0) {
				View view = mInflater.inflate(R.layout.item_diary, null);
				ImageView item_img = (ImageView) view.findViewById(R.id.item_img);
				item_img.setVisibility(View.GONE);
				TextView tv_sugestion = (TextView) view.findViewById(R.id.tv_diary_content);
				tv_sugestion.setText("注:" + menu.getSugestion());
				ll_Menu.addView(view);
			}
		} else {
			// With no menu, the old rows are cleared and the placeholder shown, so a previous
			// day's menu does not linger.
			ll_Menu.removeAllViews();
			ll_emptyMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one row per plan entry (title plus content) into ll_TeachingDeteail, or shows the
	 * placeholder when studyPlan is null.
	 */
	public void initDataTeachingDeteail() {
		if (studyPlan == null) {
			ll_TeachingDeteail.setVisibility(View.GONE);
			ll_emptyTeachingDeteail.setVisibility(View.VISIBLE);
		} else {
			ll_TeachingDeteail.setVisibility(View.VISIBLE);
			ll_emptyTeachingDeteail.setVisibility(View.GONE);
			ll_TeachingDeteail.removeAllViews();
			List<Menu> datalist = studyPlan.getMenus();
			for (int i = 0; i < datalist.size(); i++) {
				// This local variable hides the menu field inside the loop.
				Menu menu = datalist.get(i);
				View layout = mInflater.inflate(R.layout.childrenteachdetail_item, null);

				TextView teactitlev = (TextView) layout.findViewById(R.id.teachtitlev);
				TextView teachcontextv = (TextView) layout.findViewById(R.id.teachcontextv);
				LinearLayout teachvertical = (LinearLayout) layout.findViewById(R.id.teachvertical);

				String titlestr = menu.getTitle();
				String contentstr = menu.getContent();
				teachvertical.setVisibility(View.VISIBLE);

				teactitlev.setText(titlestr);
				teachcontextv.setText(contentstr);
				ll_TeachingDeteail.addView(layout);

			}

		}

	}

	/**
	 * Requests the snapshot for date, which must be in the form the server accepts for the time
	 * parameter. It refreshes all four sections in order once the JSON arrives.
	 */
	private void loadDataMenu(String date) {
		String loadurl = requestUrl + "?time=" + date;
		AsyncObjectLoader mLoader = new AsyncObjectLoader();
		mLoader.loadObject(loadurl, null, GrowthdropActivity.this, new AsyncObjectHandler() {

			@Override
			public void loadFinshHandler(JSONObject json, boolean error) {
				// A null response changes nothing, so the sections keep showing the previously
				// loaded day.
				if (json != null) {
					try {
						// All four keys must be present. A missing key throws before any state is
						// cleared, and the catch below then leaves the old data and views
						// untouched.
						JSONArray checkInJsonarray = json.getJSONArray("checkInJson");
						JSONArray diaryarray = json.getJSONArray("diaryJson");
						JSONObject recipeJson = json.getJSONObject("recipeJson");
						JSONObject studyPlanJson = json.getJSONObject("studyPlanJson");
						// 清除上一次所选日期的食谱和教学计划
						menu = null;
						studyPlan = null;
						// Parsing fields inside the entries can still throw after this point. The
						// lists and menu fields would then be cleared or partly filled, but the
						// views would not be rebuilt.
						if (inAttendanceInfo_list != null && inAttendanceInfo_list.size() > 0) {
							inAttendanceInfo_list.clear();
						}
						if (checkInJsonarray != null && checkInJsonarray.length() > 0) {
							for (int i = 0; i < checkInJsonarray.length(); i++) {
								JSONObject attendanceInfoObj = checkInJsonarray.getJSONObject(i);
								InAttendanceInfo inAttendanceInfo = new InAttendanceInfo();
								inAttendanceInfo.setCardCode(attendanceInfoObj.getString("cardCode"));
								inAttendanceInfo.setInOperateTime(attendanceInfoObj.getString("operateTime"));
								inAttendanceInfo.setInType(attendanceInfoObj.getInt("type"));
								inAttendanceInfo.setCheckType(attendanceInfoObj.getInt("checkType"));
								inAttendanceInfo.setInNote(attendanceInfoObj.getString("note"));
								inAttendanceInfo_list.add(inAttendanceInfo);
							}
						}
						if (diaryData_list != null && diaryData_list.size() > 0) {
							diaryData_list.clear();
						}
						if (diaryarray != null && diaryarray.length() > 0) {
							for (int i = 0; i < diaryarray.length(); i++) {
								JSONObject diaryobj = diaryarray.getJSONObject(i);
								DiaryData diaryData = new DiaryData();
								diaryData.setId(diaryobj.getString("id"));
								diaryData.setContent(diaryobj.getString("content"));
								diaryData.setStorageType(diaryobj.getInt("storageType"));
								// An empty link string leaves the entry with no link array, and
								// initDiaryData then hides its thumbnail.
								String imgSrc = diaryobj.getString("link");
								if (imgSrc != null && imgSrc.length() > 0) {
									diaryData.setLink(imgSrc.split(","));
								}
								diaryData_list.add(diaryData);

							}
						}
						if (recipeJson != null && recipeJson.length() > 0) {
							JSONArray recipearray = recipeJson.getJSONArray("contents");
							if (recipearray != null && recipearray.length() > 0) {
								menu = new Menu();
								String sugestion = (String) Utils.getJsonObj(recipeJson, "suggestion");
								List<Menu> menuTypes = new ArrayList<Menu>();
								menu.setMenus(menuTypes);
								for (int i = 0; i < recipearray.length(); i++) {
									Menu menuType = new Menu();
									menuTypes.add(menuType);
									JSONObject jsonObject = recipearray.getJSONObject(i);
									// Each element of contents holds a single key whose name is
									// the meal type, for example one object per meal mapping its
									// name to an array of dishes. Only the first key is read.
									String key = jsonObject.keys().next();
									menuType.setTitle(key);

									JSONArray menulist = (JSONArray) Utils.getJsonObj(jsonObject, key);
									List<Menu> itemlist = new ArrayList<Menu>();
									menuType.setMenus(itemlist);
									for (int j = 0; j < menulist.length(); j++) {
										JSONObject itemObj = menulist.getJSONObject(j);
										Menu item = new Menu();
										item.setTitle((String) Utils.getJsonObj(itemObj, "name"));
										String photo = null;
										// photo is kept only when its value is not a nested JSON
										// object; otherwise the dish has no photo.
										if (!(Utils.getJsonObj(itemObj, "photo") instanceof JSONObject)) {
											photo = (String) Utils.getJsonObj(itemObj, "photo");
										}
										item.setPhoto(photo);
										itemlist.add(item);
									}

								}
								menu.setSugestion(sugestion);

							}
						}
						// studyPlanJson
						if (studyPlanJson != null && studyPlanJson.length() > 0) {
							JSONArray datalist = studyPlanJson.getJSONArray("datas");
							if (datalist != null && datalist.length() > 0) {
								studyPlan = new Menu();
								for (int i = 0; i < datalist.length(); i++) {
									JSONObject jobj = datalist.getJSONObject(i);
									// The entry's id is used as the displayed title of the plan
									// row.
									String title = jobj.getString("id");
									String content = jobj.getString("content");
									Menu menu = new Menu();
									menu.setTitle(title);
									menu.setContent(content);
									studyPlan.getMenus().add(menu);
								}

							}
						}
						// Sections are rebuilt only after all parsing succeeds, so each view
						// reflects the same response.
						initInAttendanceInfo();
						initDiaryData();
						initMenuData();
						initDataTeachingDeteail();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Fades an image in for 500 ms the first time its URI finishes loading. The URI list is static
	 * and synchronized, so each URI fades only once per process, across all instances and screens.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap (failed load) is not recorded, so a later successful load of that URI
			// still fades in.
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
