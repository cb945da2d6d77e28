/*
 * Shows photo albums under three tabs, with albumType 1, 2 and 3 each owning one grid, in either
 * of two modes: folders in grids (queryType 1) or a paged list grouped by date (queryType 0). Tab
 * clicks, the mode buttons, becoming visible, pull-to-refresh, load-more and a resume after an
 * upload or delete all call loadData, which calls getAlbumData. getAlbumData posts albumType,
 * queryType and, in date mode, pageNo to one endpoint. A folder response goes through packageview
 * into the tab's grid via GridAdapter; a date response goes through packageTimeView into
 * photosList, which BydatelistAdapter displays. Handlers share albumType, queryType, countPage,
 * totalPage and the per-tab loaded flags, and initView must run before setListener because the
 * listeners attach to views it finds.
 */
package com.valsaria.huayoutong.photo_album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.enity.Photos;
import com.valsaria.huayoutong.Myfragment;
import com.valsaria.huayoutong.photo_album.adapter.BydatelistAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull-down refresh and pull-up load-more listener of lv_by_date, the by-date list.
 */
public class Photo_albumFragment extends Myfragment implements XListView.IXListViewListener {
	private static final String TAG = "Photo_albumFragment";
	View context;
	private GridView classList;
	private GridView schoolList;
	private GridView homeList;
	public RelativeLayout rl_upload, headtab1, headtab2, headtab3,rl_by_date,rl_by_folder;
	public LinearLayout homeDiv, classDiv, schoolDiv,ll_by_date,ll_by_folder;
	private TextView tv_headtab1, tv_headtab2, tv_headtab3;
	private XListView lv_by_date;
	private BydatelistAdapter adapter;
	private LinearLayout ll_loading;
	private View view;
	/**
	 * One endpoint serves both modes and all three tabs; tab and mode travel only as request
	 * parameters.
	 */
	private String requestUrl = Const.REQUEST_HOST + "mobile/new_album/list-by-type";
	/**
	 * Each flag turns true once a by-folder request for that tab has been sent, and tab clicks
	 * skip reloading while it is true.
	 */
	private boolean ishomeInit = false;
	private boolean isschoolInit = false;
	private boolean isclassInit = false;
	/**
	 * BydatelistAdapter is built on this very list, so it is changed in place with clear and add,
	 * never replaced, and a notify shows the change.
	 */
	private List<Photos> photosList = new ArrayList<Photos>();
	/**
	 * 1 shows the folder grids, 0 the paged by-date list.
	 */
	private int queryType = 1;//默认按目录
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * One-based page of the by-date list, sent as pageNo.
	 */
	private int countPage = 1;
	/**
	 * Current tab: 1 fills homeList, 2 classList, 3 schoolList.
	 */
	private int albumType = 1;
	/**
	 * Page count from the latest by-date response; 0 until one arrives.
	 */
	private int totalPage;
	/**
	 * Set by onRefresh and shown by packageTimeView as the list's last refresh time.
	 */
	private String time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "进入相册。。。");
		view = inflater.inflate(R.layout.fragment_photo_album, null);
		// initView runs first because setListener attaches to the views it finds. options is built
		// afterwards and is read only when grid rows are drawn.
		initView();
		setListener();
		// Placeholder while loading, error image on failure, memory and disk caching, EXIF
		// orientation, and images stretched exactly to the view size.
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnLoading(R.drawable.load)
				.showImageOnFail(R.drawable.error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).build();
		return view;
	}

	/**
	 * Can run before onCreateView, when ll_loading is still null. Each time the fragment becomes
	 * visible, the current tab is reloaded with "init", even if it was already loaded; without
	 * network only the spinner is hidden.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (ll_loading != null) {
				ll_loading.setVisibility(View.VISIBLE);
			}
			if (Utils.checkNetwork(getActivity())) {
				loadData(albumType,"init");
			} else {
				if (ll_loading != null) {
					ll_loading.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void initView() {
		super.initView();
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		homeDiv = (LinearLayout) view.findViewById(R.id.family);
		schoolDiv = (LinearLayout) view.findViewById(R.id.school);
		classDiv = (LinearLayout) view.findViewById(R.id.classes);
		headtab1 = (RelativeLayout) view.findViewById(R.id.headtab1);
		headtab2 = (RelativeLayout) view.findViewById(R.id.headtab2);
		headtab3 = (RelativeLayout) view.findViewById(R.id.headtab3);
		tv_headtab1 = (TextView) view.findViewById(R.id.tv_headtab1);
		tv_headtab2 = (TextView) view.findViewById(R.id.tv_headtab2);
		tv_headtab3 = (TextView) view.findViewById(R.id.tv_headtab3);
		rl_by_date = (RelativeLayout) view.findViewById(R.id.rl_by_date);
		rl_by_folder = (RelativeLayout) view.findViewById(R.id.rl_by_folder);
		ll_by_date= (LinearLayout) view.findViewById(R.id.ll_by_date);
		ll_by_folder= (LinearLayout) view.findViewById(R.id.ll_by_folder);
		lv_by_date = (XListView) view.findViewById(R.id.lv_by_date);
		lv_by_date.setPullLoadEnable(true);
		lv_by_date.setXListViewListener(this);
		homeList = (GridView) view.findViewById(R.id.familygrid);
		schoolList = (GridView) view.findViewById(R.id.schoolgrid);
		classList = (GridView) view.findViewById(R.id.classesgrid);
		rl_upload = (RelativeLayout) view.findViewById(R.id.rl_upload);
		// changTab shows the loading view, which stays up until a response arrives or a network
		// check fails and hides it.
		changTab(1);
		// Starts in by-folder mode to match queryType 1.
		ll_by_date.setVisibility(View.GONE);
		ll_by_folder.setVisibility(View.VISIBLE);
		rl_by_date.setBackgroundResource(R.drawable.btn_gray_m_bg);
		rl_by_folder.setBackgroundResource(R.drawable.btn_gray_m_bg);
		// A value of 0 shows the class and school tabs; any other value leaves only tab 1, and
		// changTab then gives tab 1 a different background.
		if (Utils.isNewappuser(getActivity()) == 0) {
			headtab2.setVisibility(View.VISIBLE);
			headtab3.setVisibility(View.VISIBLE);
		} else {
			headtab2.setVisibility(View.GONE);
			headtab3.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		rl_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CameraUploadActivity.class);
				startActivity(intent);
			}
		});
		headtab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				albumType = 1;
				changTab(albumType);
				ll_loading.setVisibility(View.VISIBLE);
				if (Utils.checkNetwork(getActivity())) {
					// Reloads when this tab's folders were never requested or when in date mode,
					// because the one by-date list must be refetched for the new albumType.
					// Otherwise the grid kept from before is shown just by making its container
					// visible.
					if (!ishomeInit || queryType == 0) {
						loadData(albumType,"init");
					} else {
						ll_loading.setVisibility(View.GONE);
					}
				} else {
					ll_loading.setVisibility(View.GONE);
				}
				homeDiv.setVisibility(View.VISIBLE);
				schoolDiv.setVisibility(View.GONE);
				classDiv.setVisibility(View.GONE);
				// The upload button is shown only on tab 1; tabs 2 and 3 hide it.
				rl_upload.setVisibility(View.VISIBLE);
			}
		});
		// Same steps as tab 1, for albumType 2, the class grid, and its isclassInit flag.
		headtab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				albumType = 2;
				changTab(albumType);
				ll_loading.setVisibility(View.VISIBLE);
				if (Utils.checkNetwork(getActivity())) {
					if (!isclassInit || queryType == 0) {
						loadData(albumType,"init");
					} else {
						ll_loading.setVisibility(View.GONE);
					}
				} else {
					ll_loading.setVisibility(View.GONE);
				}
				homeDiv.setVisibility(View.GONE);
				classDiv.setVisibility(View.VISIBLE);
				schoolDiv.setVisibility(View.GONE);
				rl_upload.setVisibility(View.GONE);
			}
		});
		// Same steps for albumType 3, the school grid, and its isschoolInit flag.
		headtab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				albumType = 3;
				changTab(albumType);
				ll_loading.setVisibility(View.VISIBLE);
				if (Utils.checkNetwork(getActivity())) {
					if (!isschoolInit || queryType == 0) {
						loadData(albumType,"init");
					} else {
						ll_loading.setVisibility(View.GONE);
					}
				} else {
					ll_loading.setVisibility(View.GONE);
				}
				homeDiv.setVisibility(View.GONE);
				classDiv.setVisibility(View.GONE);
				schoolDiv.setVisibility(View.VISIBLE);
				rl_upload.setVisibility(View.GONE);
			}
		});
		rl_by_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering date mode restarts at page 1 and re-enables load-more. Without network
				// the mode switches but nothing is fetched, so the list keeps its old rows.
				queryType = 0;
				countPage = 1;
				lv_by_date.setPullLoadEnable(true);
				ll_by_date.setVisibility(View.VISIBLE);
				ll_by_folder.setVisibility(View.GONE);
				rl_by_date.setBackgroundResource(R.drawable.btn_gray_m_bg);
				// The active mode's button gets the gray background and the other gets orange.
				rl_by_folder.setBackgroundResource(R.drawable.btn_orange_m_bg);
				if (Utils.checkNetwork(getActivity())) {
					loadData(albumType,"init");
				}
			}
		});
		rl_by_folder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// countPage is left as it is here; the next switch to date mode resets it. The
				// loadData call marks the current tab's folders as loaded.
				queryType = 1;
				ll_by_date.setVisibility(View.GONE);
				ll_by_folder.setVisibility(View.VISIBLE);
				rl_by_date.setBackgroundResource(R.drawable.btn_orange_m_bg);
				rl_by_folder.setBackgroundResource(R.drawable.btn_gray_m_bg);
				if (Utils.checkNetwork(getActivity())) {
					loadData(albumType,"init");
				}
			}
		});
		// Takes the folder from the adapter's own list by position and opens its detail with id,
		// title and albumType "1", matching this grid.
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> g, View view, int pos, long arg3) {
				GridAdapter adpter = (GridAdapter) g.getAdapter();
				News news = adpter.imgList.get(pos);
				Intent intent = new Intent();
				intent.setClass(getActivity(), GrowUpDetailListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", news.getId());
				String title = news.getTitle();
				bundle.putString("title",title);
				bundle.putString("albumType", "1");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> g, View view, int pos, long arg3) {
				GridAdapter adpter = (GridAdapter) g.getAdapter();
				News news = adpter.imgList.get(pos);
				Intent intent = new Intent();
				intent.setClass(getActivity(), GrowUpDetailListActivity.class);
				Bundle bundle = new Bundle();
				String title = news.getTitle();
				bundle.putString("title", title);
				bundle.putString("id", news.getId());
				bundle.putString("albumType", "2");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> g, View view, int pos, long arg3) {
				GridAdapter adpter = (GridAdapter) g.getAdapter();
				News news = adpter.imgList.get(pos);
				Intent intent = new Intent();
				intent.setClass(getActivity(), GrowUpDetailListActivity.class);
				Bundle bundle = new Bundle();
				String title = news.getTitle();
				bundle.putString("title", title);
				bundle.putString("id", news.getId());
				bundle.putString("albumType", "3");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Selected tab gets an orange background and orange1 text, the others white text. An index
	 * outside 1 to 3 only shows the loading view.
	 */
	private void changTab(int index) {
		ll_loading.setVisibility(View.VISIBLE);
		switch (index) {
		case 1:
			if (Utils.isNewappuser(getActivity()) == 0) {
				headtab1.setBackgroundResource(R.drawable.btn_orange_bg);
			} else {
				headtab1.setBackgroundResource(R.drawable.btn_orange_m_bg);
			}
			headtab2.setBackgroundResource(R.drawable.btn_gray_m_bg);
			headtab3.setBackgroundResource(R.drawable.btn_gary_r_bg);
			tv_headtab1.setTextColor(getResources().getColor(R.color.orange1));
			tv_headtab2.setTextColor(getResources().getColor(R.color.white));
			tv_headtab3.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			headtab1.setBackgroundResource(R.drawable.btn_gary_bg);
			headtab2.setBackgroundResource(R.drawable.btn_orange_m_bg);
			headtab3.setBackgroundResource(R.drawable.btn_gary_r_bg);
			tv_headtab1.setTextColor(getResources().getColor(R.color.white));
			tv_headtab2.setTextColor(getResources().getColor(R.color.orange1));
			tv_headtab3.setTextColor(getResources().getColor(R.color.white));
			break;
		case 3:
			headtab1.setBackgroundResource(R.drawable.btn_gary_bg);
			headtab2.setBackgroundResource(R.drawable.btn_gray_m_bg);
			headtab3.setBackgroundResource(R.drawable.btn_orange_r_bg);
			tv_headtab1.setTextColor(getResources().getColor(R.color.white));
			tv_headtab2.setTextColor(getResources().getColor(R.color.white));
			tv_headtab3.setTextColor(getResources().getColor(R.color.orange1));
			break;
		default:
			break;
		}
	}


	/**
	 * An albumType outside 1 to 3 sends no request.
	 */
	private void loadData(int albumType,String action) {
		switch (albumType) {
		case 1:
			getAlbumData(1,action);
			// The flag is set as soon as a by-folder request is sent, whatever the response. The
			// tab clicks reload a tab's folders only while its flag is false; the by-date list,
			// one for all tabs, is reloaded on every tab click.
			if (queryType == 1) ishomeInit = true;
			break;
		case 2:
			getAlbumData(2,action);
			if (queryType == 1) isclassInit = true;
			break;
		case 3:
			getAlbumData(3,action);
			if (queryType == 1) isschoolInit = true;
			break;
		default:
			break;
		}
	}

	private void getAlbumData(final int albumType,final String action) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("albumType", String
				.valueOf(albumType)));
		params.add(new BasicNameValuePair("queryType", String
				.valueOf(queryType)));
		// Only the by-date query is paged. The by-folder query sends no page number. An "init"
		// starts the list again at page 1.
		if (queryType == 0) {
			if ("init".equals(action)) {
				countPage = 1;
				lv_by_date.setPullLoadEnable(true);
			}
			params.add(new BasicNameValuePair("pageNo", String
					.valueOf(countPage)));
		}
		// The result arrives in loadFinshHandler; a null json takes the failure branches below.
		AsyncObjectLoader lao = new AsyncObjectLoader();
		lao.loadObject(requestUrl, params, getActivity(),
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						// Hidden first, so every outcome, exceptions included, clears the spinner.
						ll_loading.setVisibility(View.GONE);
						if (json != null) {
							try {
								// A response whose text contains "unlogin" anywhere is dropped:
								// nothing is shown and no pull state is stopped.
								if (!json.toString().contains("unlogin")) {
									// The mode is read when the response arrives, so it is the
									// mode selected at that moment, not necessarily the one that
									// was sent.
									if (queryType == 0) {
										packageTimeView(json,action);
									} else if (queryType == 1) {
										List<News> imgList = new ArrayList<News>();
										JSONArray jsonarray = json.getJSONArray("data");
										// An empty data array leaves the grid's previous adapter
										// in place.
										if (jsonarray != null && jsonarray.length() > 0) {
											for (int i = 0; i < jsonarray.length(); i++) {
												JSONObject jsonObj = jsonarray.getJSONObject(i);
												News img = new News();
												img.setId(jsonObj.getString("id"));
												// A cover given as the text "null" leaves the folder
												// without a thumbnail.
												if (!"null".equals(jsonObj.getString("cover"))) {
													img.setImgSrcthumb(jsonObj.getString("cover"));
												}
												img.setTitle(jsonObj.getString("name"));
												// photoCount is kept as the index, which GridAdapter
												// shows in parentheses; the storage type picks the
												// image URL prefix.
												img.setIndex(jsonObj.getInt("photoCount"));
												img.setStorageType(jsonObj.getInt("coverStorageType"));
												imgList.add(img);
											}
											packageview(imgList,albumType);
										}
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								ll_loading.setVisibility(View.GONE);
							}
						} else if ("loadMore".equals(action)) {
							// 加载失败：页码退回，底部恢复
							countPage--;
							lv_by_date.stopLoadMore();
						} else {
							lv_by_date.stopRefresh();
						}
					}

				});

	}
	/**
	 * Rebuilds or extends the by-date list from a response holding totalPages and a result array.
	 */
	private void packageTimeView(JSONObject json,String action) {
		try {
			String total = (String) Utils.getJsonObj(json, "totalPages");
			// A null or non-numeric totalPages throws NumberFormatException, which the
			// JSONException catch below does not take; it reaches the catch in getAlbumData.
			totalPage = Integer.valueOf(total);
			JSONArray jsonarray = json.getJSONArray("result");
			// Any action but "loadMore" replaces the rows, while "loadMore" appends: page 1 with 5
			// date groups and then page 2 with 4 gives 9 rows.
			if (photosList != null && photosList.size() > 0 && !"loadMore".equals(action)) {//根据标志清空数据
				photosList.clear();
			}
			if (jsonarray != null && jsonarray.length() > 0) {
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject obj = jsonarray.getJSONObject(i);
					Photos photo = new Photos();
					photo.setTime(obj.getString("time"));
					String photoPaths = obj.getString("photo_list");
					// photo_list is one comma-separated string of paths; an empty string leaves
					// the group's photo array unset.
					if (photoPaths != null && photoPaths.length() > 0) {
						photo.setPhoto_list(photoPaths.split(","));
					}
					photosList.add(photo);
				}
			}
			// "refresh" and "loadMore" notify the adapter built by an earlier "init"; only "init"
			// creates one.
			if ("refresh".equals(action)) {
				if (photosList != null && photosList.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), "没有新数据!", Toast.LENGTH_SHORT).show();
				}
				// With countPage reset to 1 by onRefresh, totalPage 1 turns load-more off, while
				// totalPage 3 keeps it on.
				if(countPage == totalPage){
					lv_by_date.setPullLoadEnable(false);
				}else{
					lv_by_date.setPullLoadEnable(true);
				}
				if (lv_by_date != null) {
					lv_by_date.stopRefresh();
					lv_by_date.setRefreshTime(time);
				}
			} else if ("loadMore".equals(action)) {
				// Here loading can only be turned off. Only a refresh or an "init" turns it back on.
				if(countPage == totalPage){
					lv_by_date.setPullLoadEnable(false);
				}
				if (lv_by_date != null) {
					lv_by_date.stopLoadMore();
				}
				if (photosList != null && photosList.size() > 0) {
					adapter.notifyDataSetChanged();
				} 
			} else if("init".equals(action)){
				// Each "init" builds a fresh adapter over the same photosList; load-more was
				// already re-enabled by getAlbumData.
				adapter = new BydatelistAdapter(getActivity(), photosList);
				lv_by_date.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 按相册类型把目录列表放进对应的网格
	private void packageview(List<News> newes, int albumType) {
		// Uses the albumType sent with the request, not the current tab, so a late response fills
		// the grid it was asked for.
		switch (albumType) {
		case 1:
			homeList.setAdapter(new GridAdapter(newes));
			break;
		case 2:
			classList.setAdapter(new GridAdapter(newes));
			break;
		case 3:
			schoolList.setAdapter(new GridAdapter(newes));
			break;
		default:
			break;
		}
	}

	/**
	 * Grid adapter over a list of folders; it keeps the list it is given, and removeItemId changes
	 * that same list.
	 */
	class GridAdapter extends BaseAdapter {
		List<News> imgList = null;
		public GridAdapter(List imgList) {
			this.imgList = imgList;
		}
		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public Object getItem(int position) {
			return imgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		public void removeItemId(int position) {
			imgList.remove(position);
		}

		public List<News> getList() {
			return imgList;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			// A new row is inflated only when there is no recycled view; recycled rows reuse the
			// Holder stored in their tag.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.growupdetailist_album_item, null);
				holder = new Holder();
				view.setPadding(5, 5, 5, 5);
				holder.imageView = (ImageView) view.findViewById(R.id.growuplistimg);
				holder.textView = (TextView) view.findViewById(R.id.growuplisttext);
				holder.imgCount = (TextView) view.findViewById(R.id.growuplcount);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			News n = (News) getItem(position);
			String title = n.getTitle();;
			String imgCount = String.valueOf(n.getIndex());
			// Titles of 10 or more characters are cut to the first 10, so "abcdefghijkl" shows as
			// "abcdefghij".
			if (title.length() >= 10) {
				title = title.substring(0, 10);
			}
			holder.textView.setText(title);// 示图设置title
			holder.imgCount.setText("(" + imgCount + ")");
			ImageView preview = holder.imageView;
			try {
				// Both branches prefix the cover path with Utils.getImageUrl for the folder's
				// storage type, 0 included.
				if (n.getStorageType() != 0) {
					imageLoader.displayImage(Utils.getImageUrl(n.getStorageType()) + n.getImgSrcthumb(), preview, options, animateFirstListener);
				} else {
					imageLoader.displayImage(Utils.getImageUrl(0) + n.getImgSrcthumb(), preview, options, animateFirstListener);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	protected class Holder {
		public TextView textView = null;
		public ImageView imageView = null;
		public TextView imgCount = null;
		int intdex;
	}


	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The list is
	 * static, so it is shared by every instance for the life of the process; later loads of the
	 * same URI appear without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load gives no bitmap and is not recorded, so its next successful load still
			// fades.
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
	@Override
	public void onRefresh() {
		if (Utils.checkNetwork(getActivity())) {
			countPage = 1;
			loadData(albumType,"refresh");
			time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		} else {
			lv_by_date.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// countPage grows before the check. For example, with totalPage 3 a pull at page 3 makes
		// it 4, and loading is turned off. It stays 4 until a refresh or an "init" resets it.
		// Before any date response totalPage is 0, so the first pull already turns loading off.
		// A page that is not loaded (no network, failed request) takes the counter back.
		countPage++;
		if (countPage <= totalPage) {
			if (Utils.checkNetwork(getActivity())) {
				loadData(albumType,"loadMore");
			} else {
				countPage--;
				lv_by_date.stopLoadMore();
			}
		} else {
			lv_by_date.setPullLoadEnable(false);
			// Shown whenever a pull goes past the last known page, including before any date
			// response has set totalPage.
			Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Either Const flag triggers one "init" reload of the current tab.
		if (Const.isUpload || Const.isDelete) {
			if (Utils.checkNetwork(getActivity())) {
				loadData(albumType,"init");
			}
			// Both flags are cleared even without network, so that change is not reloaded on a
			// later resume.
			Const.isUpload = false;
			Const.isDelete = false;
		}
		// Umeng page tracking, paired with onPageEnd under the same name in onPause.
		MobclickAgent.onPageStart("Photo_albumFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Photo_albumFragment");
	}
}
