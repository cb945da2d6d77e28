/*
 * Shows a paged list of activities with four drop-down filters, and falls back to a cached first
 * page when offline. The first onResume loads page 1 with action init, and picking a filter does
 * the same. Pull-down reloads page 1 with refresh, and pull-up asks for the next page with
 * loadMore. Every reply goes through packageJsontoObj, which replaces or appends rows, rebuilds or
 * notifies the adapter, caches init replies, and sets the empty prompt and the pull-up switch. The
 * four filter ids live in fields and go with every request, so a filter stays in force across
 * refresh and paging.
 */
package com.valsaria.huayoutong.square;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.DiaryData;
import com.valsaria.enity.PullTypes;
import com.valsaria.huayoutong.Myfragment;
import com.valsaria.huayoutong.square.adapter.GroupAdapter;
import com.valsaria.huayoutong.square.adapter.SquareAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.PageCache;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.DataUtil;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用广场：活动列表，可按活动类型、地区、时间筛选和排序
 */
public class SquareFragment extends Myfragment implements XListView.IXListViewListener {

	/** 广场下拉数据，由 DataUtil.getPullData 填充 */
	public static List<PullTypes> activitytypeList = new ArrayList<PullTypes>();  //活动类型
	public static List<PullTypes> addressList = new ArrayList<PullTypes>();       //活动地区
	public static List<PullTypes> timeTypeList = new ArrayList<PullTypes>();      //时间
	/**
	 * Static, so every instance shares them and they survive between visits; a popup reads
	 * whatever they hold at the moment of the tap.
	 */
	public static List<PullTypes> queryTypeList = new ArrayList<PullTypes>();     //排序

	private View view;
	private String requestUrl = Const.REQUEST_HOST + "mobile/diary_activity/activity_list";
	private XListView lv_squareList;
	private LinearLayout ll_loading;
	private RelativeLayout rl_prompt;   //没有活动时的提示
	private LinearLayout ll_Class, ll_Area, ll_Times, ll_Sort;
	private TextView tv_class, tv_area, tv_times, tv_sort;
	/**
	 * Built in packageJsontoObj; while it is null, onResume treats the list as not yet loaded.
	 */
	private SquareAdapter adapter;
	private List<DiaryData> diaryDataList = new ArrayList<DiaryData>();
	/**
	 * The 1-based page last asked for: reset to 1 for init and refresh, and raised by onLoadMore.
	 */
	private int countPage = 1;
	/**
	 * Taken from totalPages in each reply, and 0 before the first one.
	 */
	private int totalPage;
	/**
	 * Time recorded by onRefresh, shown by the list once that refresh's reply is handled.
	 */
	private String time;
	ListView groupListView = null;
	GroupAdapter groupAdapter = null;
	/**
	 * A new popup and list are made on every filter tap; this field keeps the latest one so its
	 * item click can close it.
	 */
	private PopupWindow mPopupWindow;
	/** 当前筛选条件（所选项的 id），空串表示不筛选 */
	private String activityType = "", address = "", timeType = "", queryType = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every later lookup searches this inflated view, so the setup calls below must come after
		// it.
		view = inflater.inflate(R.layout.fragment_square, null);
		init();
		initTitle();
		initView();
		initHandler();
		SetListener();
		return view;
	}

	@Override
	public void init() {
		super.init();
		// Fills the four filter lists; offline they come from the last saved reply.
		DataUtil.getPullData(getActivity());
	}

	@SuppressLint("NewApi")
	@Override
	public void initTitle() {
		super.initTitle();
		// Tapping the title scrolls the list back to the top, but only once a list and adapter
		// exist.
		TitlebarUtil.showTitlebarName2(view, "应用广场").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lv_squareList != null && adapter != null) {
					adapter.notifyDataSetChanged();
					lv_squareList.smoothScrollToPosition(0);
				}
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		rl_prompt = (RelativeLayout) view.findViewById(R.id.rl_prompt);
		lv_squareList = (XListView) view.findViewById(R.id.lv_squareList);
		ll_Class = (LinearLayout) view.findViewById(R.id.ll_Class);
		ll_Area = (LinearLayout) view.findViewById(R.id.ll_Area);
		ll_Times = (LinearLayout) view.findViewById(R.id.ll_Times);
		ll_Sort = (LinearLayout) view.findViewById(R.id.ll_Sort);
		tv_class = (TextView) view.findViewById(R.id.tv_class);
		tv_area = (TextView) view.findViewById(R.id.tv_area);
		tv_times = (TextView) view.findViewById(R.id.tv_times);
		tv_sort = (TextView) view.findViewById(R.id.tv_sort);
	}

	@Override
	public void initHandler() {
		super.initHandler();
		// Pull-up starts enabled, and each reply then turns it on or off by the page count.
		lv_squareList.setPullLoadEnable(true);
		lv_squareList.setXListViewListener(this);
		// The loading view stays up until the first reply arrives or the cache is read.
		ll_loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void SetListener() {
		super.SetListener();
		ll_Class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPupWindow(v, activitytypeList, tv_class, 0);
			}
		});
		ll_Area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPupWindow(v, addressList, tv_area, 1);
			}
		});
		ll_Times.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPupWindow(v, timeTypeList, tv_times, 2);
			}
		});
		ll_Sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPupWindow(v, queryTypeList, tv_sort, 3);
			}
		});
		// The two true flags pause image loading while the list scrolls and while it flings.
		lv_squareList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		lv_squareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header, so row N of the data is position N+1.
				if (position < 1 || position > diaryDataList.size()) {
					return;
				}
				// With 10 rows, positions 1 to 10 map to rows 0 to 9, and any other position is
				// ignored.
				DiaryData diaryData = diaryDataList.get(position - 1);
				// Only activities (diaryOrActivity 1) open the detail screen; tapping any other
				// row does nothing.
				if (diaryData.getDiaryOrActivity() == 1) {
					Intent intent = new Intent(getActivity(), ActivitiesdetailsActivity.class);
					intent.putExtra("diaryActivityId", diaryData.getId());
					intent.putExtra("shareId", diaryData.getShareId());
					intent.putExtra("content", diaryData.getContent());
					// Only the first thumbnail is passed, and only when one exists.
					if (diaryData.getThumbLink() != null && diaryData.getThumbLink().length > 0) {
						intent.putExtra("img_id", diaryData.getThumbLink()[0]);
					}
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 筛选下拉框：选中一项后按该条件重新加载第一页
	 * @param filter 0 活动类型，1 地区，2 时间，3 排序
	 */
	private void showPupWindow(View v, final List<PullTypes> typeList, final TextView tv_filter, final int filter) {
		// An empty list leaves nothing to choose from, so a toast is shown instead of the popup.
		if (typeList == null || typeList.size() == 0) {
			Toast.makeText(getActivity(), "暂无筛选数据", Toast.LENGTH_SHORT).show();
			// The lists may have failed to load; ask again for the next tap.
			DataUtil.getPullData(getActivity());
			return;
		}
		// The list drops down below the whole filter bar, as wide as the bar.
		View bar = (View) v.getParent();
		groupListView = new ListView(getActivity());
		groupListView.setBackgroundColor(Color.WHITE);
		groupAdapter = new GroupAdapter(getActivity(), typeList);
		groupListView.setAdapter(groupAdapter);
		// The last argument makes the popup focusable, so it takes focus while it is shown.
		mPopupWindow = new PopupWindow(groupListView, bar.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for a touch outside to close the window.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOutsideTouchable(true);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight onto typeList, because this popup list has no header.
				PullTypes type = typeList.get(position);
				// Case 3 falls to default, so any filter other than 0, 1 or 2 sets the sort.
				switch (filter) {
				case 0:
					activityType = type.getId();
					break;
				case 1:
					address = type.getId();
					break;
				case 2:
					timeType = type.getId();
					break;
				default:
					queryType = type.getId();
					break;
				}
				// The bar label shows the chosen name, while the matching field keeps its id.
				tv_filter.setText(type.getName());
				mPopupWindow.dismiss();
				// Offline, the new filter is stored and shown but the list isn't reloaded until a
				// later request.
				if (Utils.checkNetwork(getActivity())) {
					ll_loading.setVisibility(View.VISIBLE);
					countPage = 1;
					getSquareData(countPage, "init");
				}
			}
		});
		// Anchored to the bar, so the list opens just below it.
		mPopupWindow.showAsDropDown(bar);
	}

	/**
	 * 获取广场活动列表
	 */
	public void getSquareData(int page, final String action) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// All four filter fields go with every page, so paging and refresh keep the current
			// filters.
			params.add(new BasicNameValuePair("pageNo", String.valueOf(page)));
			params.add(new BasicNameValuePair("activityType", activityType));
			params.add(new BasicNameValuePair("address", address));
			params.add(new BasicNameValuePair("timeType", timeType));
			params.add(new BasicNameValuePair("queryType", queryType));
			new AsyncObjectLoader().loadObject(requestUrl, params, getActivity(), new AsyncObjectHandler() {
				@Override
				public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					// The loading view is hidden whatever the reply is.
					ll_loading.setVisibility(View.GONE);
					if (myjson != null) {
						try {
							System.out.println("返回广场json数据==" + myjson.toString());
							// On a non-null reply, packageJsontoObj is what stops the refresh or
							// load-more indicator; if it throws, the exception is only printed.
							packageJsontoObj(myjson, action);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getActivity(), "请求数据失败!", Toast.LENGTH_SHORT).show();
						// A null reply stops both indicators, since either one may be running.
						lv_squareList.stopRefresh();
						lv_squareList.stopLoadMore();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ll_loading.setVisibility(View.GONE);
		}
	}

	private void packageJsontoObj(JSONObject myjson, String action) throws Exception {
		String total = (String) Utils.getJsonObj(myjson, "totalPages");
		// A non-numeric value makes Integer.valueOf throw before any row changes.
		totalPage = Integer.valueOf(total);
		JSONArray resultList = (JSONArray) Utils.getJsonObj(myjson, "result");
		// A new filter or a refresh replaces the rows, even with an empty page; load-more appends.
		if (!"loadMore".equals(action)) {
			diaryDataList.clear();
		}
		if (resultList != null) {
			for (int i = 0; i < resultList.length(); i++) {
				DiaryData diaryData = new DiaryData();
				// A missing field makes getString or getInt throw a JSONException, which ends this
				// method early.
				JSONObject obj = resultList.getJSONObject(i);
				diaryData.setId((String) Utils.getJsonObj(obj, "id"));
				diaryData.setDiaryOrActivity(obj.getInt("diaryOrActivity"));
				diaryData.setCreateTime(DateUtil.getDate(obj.getString("createTime")));
				diaryData.setCreatorName(obj.getString("creatorName"));
				diaryData.setCreatorId(obj.getString("creatorId"));
				diaryData.setCreatorPhoto(obj.getString("creatorPhoto"));
				diaryData.setContent(obj.getString("content"));
				diaryData.setShareId(obj.getString("shareId"));
				diaryData.setStorageType(obj.getInt("storageType"));
				// Activity-only fields are read just for activities; other rows leave them unset.
				if (obj.getInt("diaryOrActivity") == 1) {
					diaryData.setActivityPhone(obj.getString("activityPhone"));
					diaryData.setActivityPlace(obj.getString("activityPlace"));
					diaryData.setActivityStartTime(obj.getString("activityStartTime"));
					diaryData.setActivityEndTime(obj.getString("activityEndTime"));
					diaryData.setCollectCount(obj.getInt("collectCount"));
					diaryData.setAttendCount(obj.getInt("attendCount"));
					diaryData.setIsAttented(obj.getInt("isAttented"));
					diaryData.setIsCollected(obj.getInt("isCollected"));
					diaryData.setIsInvited(obj.getInt("isInvited"));
				}
				// link and thumbLink are comma-separated; "" leaves the arrays unset.
				String imgSrc = obj.getString("link");
				if (imgSrc != null && imgSrc.length() > 0) {
					// For example, "a.jpg,b.jpg" becomes two entries.
					diaryData.setLink(imgSrc.split(","));
				}
				String imgSrcthumb = obj.getString("thumbLink");
				if (imgSrcthumb != null && imgSrcthumb.length() > 0) {
					diaryData.setThumbLink(imgSrcthumb.split(","));
				}
				diaryDataList.add(diaryData);
			}
		}
		// A new adapter is built the first time and for every init; refresh and load-more reuse
		// the existing one.
		if (adapter == null || "init".equals(action)) {
			// isFrom 0: the square rows show no collect/attend bar and no more-menu.
			adapter = new SquareAdapter(getActivity(), diaryDataList, lv_squareList, null, 0);
			lv_squareList.setAdapter(adapter);
			if ("init".equals(action)) {
				// Only init replies are saved, so the cache holds the first page of the latest
				// filter choice; refresh replies are not saved.
				PageCache.saveCache(PageCache.SquareActivityList, myjson.toString(), getActivity());
			}
		} else {
			adapter.notifyDataSetChanged();
		}
		if (diaryDataList.size() > 0) {
			rl_prompt.setVisibility(View.GONE);
		} else {
			rl_prompt.setVisibility(View.VISIBLE);
		}
		// Pull-up stays on while pages are left.
		lv_squareList.setPullLoadEnable(countPage < totalPage);
		if ("refresh".equals(action)) {
			lv_squareList.stopRefresh();
			// Shows the time onRefresh recorded for this refresh.
			lv_squareList.setRefreshTime(time);
		} else if ("loadMore".equals(action)) {
			lv_squareList.stopLoadMore();
		}
	}

	@Override
	public void onRefresh() {
		if (Utils.checkNetwork(getActivity())) {
			countPage = 1;
			getSquareData(countPage, "refresh");
			time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		} else {
			lv_squareList.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// The page is raised first and lowered again when there is no further page or no network.
		// With totalPage 3 and countPage 3, it becomes 4, fails the check and goes back to 3.
		countPage++;
		if (countPage <= totalPage) {
			if (Utils.checkNetwork(getActivity())) {
				getSquareData(countPage, "loadMore");
			} else {
				countPage--;
				lv_squareList.stopLoadMore();
			}
		} else {
			countPage--;
			// No pages are left, so pull-up stays off until a later reply turns it back on.
			lv_squareList.setPullLoadEnable(false);
			Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 无网络时显示上次缓存的列表
	 */
	private void getCacheData() {
		// Reads the page saved by the last init reply.
		String res = PageCache.getCache(PageCache.SquareActivityList, getActivity());
		ll_loading.setVisibility(View.GONE);
		try {
			if (res != null && res.length() != 0) {
				// With action cache the rows are replaced, but the reply is not saved again and no
				// indicator is stopped.
				packageJsontoObj(new JSONObject(res), "cache");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// First showing: load page 1, or the cached list when offline.
		if (adapter == null) {
			ll_loading.setVisibility(View.VISIBLE);
			if (Utils.checkNetwork(getActivity())) {
				countPage = 1;
				getSquareData(countPage, "init");
			} else {
				// If the cache is empty, no adapter is built, so the next onResume tries again.
				getCacheData();
			}
		}
	}
}
