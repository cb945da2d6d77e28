/*
 * Shows a paged feed of diary and activity entries fetched from the server, with likes, comments,
 * replies, collect/attend toggles and per-type push-message counters above the list.
 * Pull-to-refresh, load-more and the first load all go through getLogListData, which posts the
 * page request; packageJsontoObj then fills diaryDataList, which the LogAdapter renders. Most user
 * actions first set the shared diaryActivityId, islikePosition, replyUserId and isOrNolike fields,
 * then call the server and patch diaryDataList locally before notifying the adapter.
 * Const.isRefresh, Const.postedDiaryPhotos and Const.isJpushCount are static flags shared with
 * other screens, and onResume reads them to decide whether to reload. When no network is
 * available, the last saved page-1 JSON from PageCache is parsed instead.
 */
package com.valsaria.huayoutong.diary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.Comment;
import com.valsaria.enity.DiaryData;
import com.valsaria.enity.Islike;
import com.valsaria.enity.Jpush;
import com.valsaria.enity.UploadFile;
import com.valsaria.huayoutong.Myfragment;
import com.valsaria.huayoutong.diary.adapter.JpushAdapter;
import com.valsaria.huayoutong.me.NoticeActivity;
import com.valsaria.huayoutong.square.ActivitiesdetailsActivity;
import com.valsaria.huayoutong.square.adapter.GroupAdapter;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.popup.ActionItem;
import com.valsaria.popup.TitlePopup;
import com.valsaria.service.DailyUploadService;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DBHelper.DBHelper;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.NoUnderlineSpan;
import com.valsaria.utils.PageCache;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.DataUtil;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;
import com.valsaria.widget.MyImageView;
import com.valsaria.widget.MyShareDialog;
import com.valsaria.widget.MyViewGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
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
 * Implementing the list listener makes the XListView call onRefresh on pull-down and onLoadMore on
 * pull-up; both are wired in initHandler.
 */
public class DiaryFragment extends Myfragment implements XListView.IXListViewListener{
	private static final String TAG = "DiaryFragment";
	/**
	 * 页面
	 */
	private View view;
	public static String[] TypeArray = { "我的日记","好友日记"};
	private LogAdapter adapter;
	/**
	 * 发表日记
	 */
	private Button bt_write;
	/**
	 * 标题按钮上面点击弹出的列表
	 */
	private TitlePopup titlePopup;
	private RelativeLayout  ll_emptydiary;//没有数据
	/**
	 * Static, so one reference is shared by every instance of the fragment and stays set after the
	 * fragment's own view is gone; each onCreateView reassigns it in initView.
	 */
	public static LinearLayout ll_loading; //加载
	private ListView  jpush_gridview;//jpush类型
	//后台请求地址
	private String requestUrl = Const.REQUEST_HOST + "mobile/diary_activity/attention_list"; //列表
	private String submitUrl = Const.REQUEST_HOST + "mobile/diary_activity/storeDiaryActivityComment"; //评论
	private String requestDelUrl = Const.REQUEST_HOST + "mobile/diary_activity/deleteDiaryActivity";//删除
	private String islikeUrl = Const.REQUEST_HOST + "mobile/diary_activity/addLike";//点赞
	private String deleteCommentUrl = Const.REQUEST_HOST + "mobile/diary_activity/deleteDiaryActivityComment";//删除评论
	private String addCollectUrl = Const.REQUEST_HOST + "mobile/diary_activity/addCollect";//收藏
	private String addAttendUrl = Const.REQUEST_HOST + "mobile/diary_activity/addAttend";//参加
	private String getUpTokenUrl = Const.REQUEST_HOST + "mobile/new_album/getUpToken";//获取上传凭证
	private String getJPushUrl = Const.REQUEST_HOST + "mobile/my/jpush_count";//获取极光推送消息个数
	private String JPushDelUrl = Const.REQUEST_HOST + "mobile/my/jpush_del";//删除极光推送消息
  
	/**
	 * 当前操作的日记/活动ID
	 */
	private String diaryActivityId;
//	下拉列表
	private  XListView lv_diaryList;
	/**
	 * A null replyUserId means the comment box posts a plain comment on the entry; a non-null pair
	 * makes SendMessage store the new comment locally as a reply to that user.
	 */
	private String replyUserId, replyName;// 被评论人的ID
//	列表数据
	private List<DiaryData> diaryDataList = new ArrayList<DiaryData>();
	// 总页数
	private int totalPage;
	// 当前页
	private int countPage = 1;
	/**
	 * Text shown as the last refresh time; onRefresh sets it, and the refresh branch of
	 * packageJsontoObj hands it to the list.
	 */
	private String time;
	/**
	 * Whether the current user has already liked the entry being acted on; the ll_more click
	 * computes it before the popup opens, and each like handler resets it to false when done.
	 */
	private boolean isOrNolike=false;//默认是false未点赞
	private PopupWindow mPopupWindow;
  //标识点赞位置
	private int islikePosition = 0; 
	private DBHelper db;
	public static final int IS_LIKE = 1;
	public static final int COMMENT = 0;
	//极光消息
	JpushAdapter  jpushAdapter;
	public static TextView tv_notification_content;
	/**
	 * Filled by getJpushUrl and read by the push list's click handler, which removes the tapped
	 * row.
	 */
	private List<Jpush> list_jpush = new  ArrayList<Jpush>();
	ListView groupListView = null;
	View showPupWindow = null;
	GroupAdapter groupAdapter = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "进入日记。。");
		// The order of the calls below matters: init builds titlePopup before any adapter is made,
		// initView looks up lv_diaryList and jpush_gridview before initHandler and SetListener
		// attach to them, and the receiver is registered last.
		view = inflater.inflate(R.layout.fragment_diary, container, false);
		init();
		initTitle();
		initView();
		initHandler();
		SetListener();
		registerMessageReceiver();
		return view;
	}
	
	/**
	 * Builds the four-entry action popup shown by the ll_more button of the current user's own
	 * entries; its handler acts on the entry at islikePosition and the id in diaryActivityId,
	 * which the ll_more click sets first.
	 */
	public void init(){
		super.init();
		titlePopup = new TitlePopup(getActivity(), Utils.dip2px(getActivity(), 165), Utils.dip2px(getActivity(), 40));
		titlePopup.addAction(new ActionItem(getActivity(), "点赞",
				R.drawable.circle_praise));
		titlePopup.addAction(new ActionItem(getActivity(), "评论", R.drawable.circle_comment));
		titlePopup.addAction(new ActionItem(getActivity(), "分享", R.drawable.share1));
		titlePopup.addAction(new ActionItem(getActivity(), "修改", R.drawable.update_diary));

		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Position 0 opens the comment box for a plain comment, 1 toggles the like, 2
				// shares, 3 opens the editor; any other position does nothing.
				switch (position) {
				case 0:
					replyUserId = null;
					initPopuptWindow("评论:");
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					titlePopup.dismiss();
					break;
				case 1:
					// The server call is sent first, and the local like list is then changed at
					// once, without waiting for the reply.
					DataUtil.PostOperationData(getActivity(), islikeUrl,diaryActivityId, 0,0, diaryDataList, lv_diaryList, 0);
					// isOrNolike was set by the ll_more click: false means add the current user's
					// like record, true means remove it.
					if(!isOrNolike){//点赞
						titlePopup.getAction(0).setItemTv("取消点赞");
						 Islike islike = new Islike();
						 islike.setId(Utils.getShareUserId(getActivity()));
						 islike.setTruename(SharedPreferencesUtil.getNickName(getActivity()));
						 islike.setPhoto(SharedPreferencesUtil.getPhoto(getActivity()));
						 if(diaryDataList.get(islikePosition).getIslikeList()!=null){
							 diaryDataList.get(islikePosition).getIslikeList().add(islike);
						 }else{
							 List<Islike> islikeList = new ArrayList<Islike>();
							 islikeList.add(islike);
							 diaryDataList.get(islikePosition).setIslikeList(islikeList);
						 }
					}else{//取消点赞
						titlePopup.getAction(0).setItemTv("点赞");
						// Scans the like list and removes every record whose id equals the current
						// user's id.
						for(int i = 0;i<diaryDataList.get(islikePosition).getIslikeList().size();i++){
							if(Utils.getShareUserId(getActivity()).equals(diaryDataList.get(islikePosition).getIslikeList().get(i).getId())){
								//判断哪个用户点赞的
								diaryDataList.get(islikePosition).getIslikeList().remove(i);
							}
						}
					}
					// Reset so that the next action starts from "not liked" until ll_more or the
					// row like button computes it again.
					isOrNolike = false;
					adapter.notifyDataSetChanged();
					titlePopup.dismiss();
					break;
				case 2://分享
					Log.i(TAG, "分享中。。。。。。。。");
					// The shared text is the entry's HTML content converted to plain text, and the
					// entry's shareId is passed to the dialog.
					MyShareDialog myDialogShare = new MyShareDialog(getActivity(), null, null,"我在华幼通发表了一篇日记，快来看看吧!", Html.fromHtml(diaryDataList.get(islikePosition).getContent())+"", 1, diaryDataList.get(islikePosition).getShareId(), null);
			          myDialogShare.show();
					  titlePopup.dismiss();
					break;
				case 3://修改
					Log.i(TAG, "修改。。。。。。。。");
					// Only entries with diaryOrActivity 0 (diaries) open the editor, which
					// receives the whole DiaryData as a serializable extra; activities get a toast
					// instead.
					if(diaryDataList.get(islikePosition).getDiaryOrActivity() == 0){
						Intent intent = new Intent(getActivity(),UpdateDiaryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("diary", diaryDataList.get(islikePosition));
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Toast.makeText(getActivity(), "活动内容不能修改!", Toast.LENGTH_SHORT).show();	
					}	
					  titlePopup.dismiss();
					break;
				}
			}
		});
		
	}
	/**
	 * Wires the title bar: the write button and the pen icon both open GrowUpCameraActivity with
	 * DiaryorActivity set to 0, and tapping the title scrolls to the top.
	 */
	public void initTitle() {
		super.initTitle();
		bt_write = (Button)view.findViewById(R.id.bt_write);
		bt_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发表日志
				Intent intent = new Intent();
				intent.setClass(getActivity(),GrowUpCameraActivity.class);
				intent.putExtra("DiaryorActivity", 0);
				startActivity(intent);
			}
		});
		
		TitlebarUtil.showTitlebarName2(view, "宝贝日记").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the first load, adapter is still null, so the check keeps the title tap
				// from doing anything until a page has been shown.
				if(lv_diaryList !=null && adapter != null){
					adapter.notifyDataSetChanged(); 	
					lv_diaryList.smoothScrollToPosition(0);
				}
			}
		});
		
		TitlebarUtil.showRight1View2(view, R.drawable.pen).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), GrowUpCameraActivity.class);
						intent.putExtra("DiaryorActivity", 0);
						startActivity(intent);
					}
				});
	
		
	}

	public void initView() {
		super.initView();
		ll_loading = (LinearLayout)view.findViewById(R.id.ll_loading);
		//没有数据
		ll_emptydiary = (RelativeLayout)view.findViewById(R.id.ll_emptydiary);
		//jpush 消息个数
		Const.isJpushCount = true;
		jpush_gridview = (ListView)view.findViewById(R.id.jpush_gridview);
		lv_diaryList = (XListView)view.findViewById(R.id.lv_diaryList);
		
	}
	@Override
	@SuppressLint("NewApi")
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	public void initHandler() {
		super.initHandler();
		// Pull-to-load-more starts enabled; packageJsontoObj disables it once the last page is
		// reached.
		db = DBHelper.getInstance(getActivity(),"cachefile");
		/***数据缓存***/
		lv_diaryList.setPullLoadEnable(true);
		lv_diaryList.setXListViewListener(this);
		// The loading overlay stays visible until the first response arrives, when getLogListData
		// hides it.
		ll_loading.setVisibility(View.VISIBLE);
		
	}
	public void SetListener() {
		super.SetListener();
		jpush_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent();
		    	// Push rows of type 1 open the new-message screen, type 2 clears message type 7 on
		    	// the server and opens friends, type 3 clears message type 6 and opens notices;
		    	// other types open nothing.
		    	if(list_jpush.get(position).getJpushType() == 1){
		    		intent.setClass(getActivity(), NewMessageActivity.class);
		    		startActivity(intent);
		    	}else if(list_jpush.get(position).getJpushType() == 2){
		    		if(Utils.checkNetworkQuietly(getActivity())){
		    			jpush_del(7);
		    		}
		    		intent.setClass(getActivity(), FriendsActivity.class);
		    		startActivity(intent);
		    	}else if(list_jpush.get(position).getJpushType() == 3){
		    		if(Utils.checkNetworkQuietly(getActivity())){
		    			jpush_del(6);
		    		}
		    		intent.setClass(getActivity(), NoticeActivity.class);
		    		startActivity(intent);
		    	}
				// The tapped row is removed locally whatever its type, so the counter vanishes
				// without waiting for a new count request.
				list_jpush.remove(position);
				jpushAdapter.notifyDataSetChanged();
			}
		});
		
		lv_diaryList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes an open comment box; returning false lets the list
				// still handle the touch and scroll.
				if(mPopupWindow!=null && mPopupWindow.isShowing()){
					mPopupWindow.dismiss();	
				}
				return false;
			}
		});

		// Pauses image loading while the list is scrolled and flung, and resumes it when scrolling
		// stops.
		lv_diaryList.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		//列表
		lv_diaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions given by the list are one ahead of diaryDataList indexes, so row 1
				// maps to entry 0. Only activities (diaryOrActivity 1) open a detail screen on
				// tap; diary rows do nothing.
				if (diaryDataList.get(position - 1).getDiaryOrActivity() == 1) {
					Intent intent = new Intent(getActivity(),
							ActivitiesdetailsActivity.class);
					intent.putExtra("diaryActivityId", diaryDataList.get(position - 1).getId());
					intent.putExtra("shareId", diaryDataList.get(position - 1).getShareId());
					intent.putExtra("content", diaryDataList.get(position - 1).getContent());
					// The first thumbnail, if any, is passed as the detail screen's image.
					if(diaryDataList.get(position - 1).getThumbLink() != null && diaryDataList.get(position - 1).getThumbLink().length > 0){
						intent.putExtra("img_id", diaryDataList.get(position - 1).getThumbLink()[0]);
					}
					startActivity(intent);
				}
			}
		});
		
		lv_diaryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				// Long press offers loading the entry into a diary book, copying its text, or
				// closing; the third item is not handled, so the dialog just closes. Index pos-1
				// uses the same one-row shift as the tap handler.
				final String[] items = new String[] { "载入日记本", "复制", "返回" };
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(getActivity(),
									SelectDiaryOneActivity.class);
							intent.putExtra("diaryId",diaryDataList.get(pos-1).getId());
							startActivity(intent);
							break;
						case 1:
							Utils.copy(getActivity(), Html.fromHtml(diaryDataList.get(pos-1).getContent())+"");
							Toast.makeText(getActivity(), "已复制", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}).create().show();
				return true;
			}
		});
	}

	/**
	 * Requests one page of the feed; action is "init", "refresh" or "loadMore" and is passed
	 * through to packageJsontoObj to decide how the list is updated.
	 */
	public void getLogListData(int page, String url,final String action) {
		// When the upload service is not running, entries left in the upload cache table are
		// collected and handed to uploadCache before the page request is sent.
		if (!Utils.isServiceWork(getActivity(), "com.valsaria.service.DailyUploadService")){
			if(db!=null){
				Cursor cursor = db.findBycachefile();
				System.out.println("缓存个数=="+cursor.getCount());
				if(cursor.getCount() !=0)
				{
					List<String> path_file = new ArrayList<String>();
					String[] key = new String[cursor.getCount()];
					// Paths and keys are read in one pass, so key[n] belongs to path_file.get(n);
					// getPosition is zero-based after moveToNext, for example 0, 1, 2 for three
					// rows.
					while(cursor.moveToNext()){
						path_file.add(cursor.getString(cursor.getColumnIndex("path")));
						key[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex("key"));
					}
					cursor.close();
					uploadCache(path_file,key);	
				}
			}
		}
		// Only the page number is sent; the URL chooses the feed.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pageNo", String.valueOf(page)));
			AsyncObjectLoader asyloader = new AsyncObjectLoader();
			asyloader.loadObject(url, params,getActivity(), new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject myjson,boolean iserror) {
							// The loading overlay is hidden on every response, success or failure,
							// before the JSON is examined.
							ll_loading.setVisibility(View.GONE);
							if (myjson != null) {
								try {
									System.out.println("返回日记json数据=="+myjson.toString());
									packageJsontoObj(myjson, action);
									Const.isRefresh = false;
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getActivity(), "请求数据失败!",
										Toast.LENGTH_SHORT).show();
								lv_diaryList.stopRefresh();
								lv_diaryList.stopLoadMore();
								// After a failed load-more the page counter goes back to the last
								// page shown, so the next load-more asks for the failed page again,
								// and Const.isRefresh makes onResume retry from page 1. A
								// successful parse clears the flag above.
								if ("loadMore".equals(action)) {
									countPage--;
								}
								Const.isRefresh = true;
							}
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
			ll_loading.setVisibility(View.GONE);
		}
	}
 
	/**
	 * Turns one feed response into DiaryData objects appended to diaryDataList, then updates the
	 * list view according to action. An empty or missing result array shows the empty view instead
	 * and leaves the list unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
	private void packageJsontoObj(JSONObject myjson, String action)
			throws Exception {
		// totalPages arrives as a string and is parsed; onLoadMore compares countPage with it.
		String total = (String) Utils.getJsonObj(myjson, "totalPages");
		totalPage = Integer.valueOf(total);
		JSONArray resultList = (JSONArray) Utils.getJsonObj(myjson, "result");
		if (resultList != null && resultList.length() > 0) {
			ll_emptydiary.setVisibility(View.GONE);
			// Refresh and init replace the list, while loadMore keeps the entries already shown
			// and appends after them.
			if (diaryDataList != null && diaryDataList.size() > 0 && !"loadMore".equals(action)) {
				diaryDataList.clear();
            }
			for (int i = 0; i < resultList.length(); i++) {
				DiaryData diaryData = new DiaryData();
				JSONObject obj = resultList.getJSONObject(i);
				diaryData.setId((String) Utils.getJsonObj(obj, "id"));
				diaryData.setDiaryOrActivity(obj.getInt("diaryOrActivity"));
				diaryData.setCreateTime(DateUtil.getDate(obj.getString("createTime")));
				diaryData.setCreatorName(obj.getString("creatorName"));
				diaryData.setCreatorId(obj.getString("creatorId"));
				diaryData.setCreatorPhoto(obj.getString("creatorPhoto"));
				diaryData.setContent(obj.getString("content"));
				diaryData.setShareId(obj.getString("shareId"));
				diaryData.setStorageType(obj.getInt("storageType"));//图片类型
				diaryData.setVisibleType(obj.getInt("visibleType"));//可见类型
				
				// Activity-only fields are read only for entries with diaryOrActivity 1, so diary
				// entries keep the defaults of a new DiaryData.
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
				// While Const.isRefresh is set, the first entry takes its links from
				// Const.postedDiaryPhotos with storage type 2. The field is then cleared, so this applies
				// to one load only.
				if(Const.isRefresh && i == 0 && Const.postedDiaryPhotos != null && Const.postedDiaryPhotos.length > 0){
					diaryData.setLink(Const.postedDiaryPhotos);
					diaryData.setThumbLink(Const.postedDiaryPhotos);
					diaryData.setStorageType(2);
					if(Const.postedDiaryPhotos != null){
						Const.postedDiaryPhotos = null;	
					}
				}else{
					// Image lists arrive as comma-separated strings: "a.jpg,b.jpg" becomes two
					// links; an empty string leaves the link array unset, which getView treats as
					// no photos.
					String imgSrc =obj.getString("link");
					if(imgSrc !=null &&imgSrc.length()>0){
					 diaryData.setLink(imgSrc.split(","));
					}
					String imgSrcthumb =obj.getString("thumbLink");
					if(imgSrcthumb !=null &&imgSrcthumb.length()>0){
					 diaryData.setThumbLink(imgSrcthumb.split(","));
					}	
				}
				
				// Comment and like lists are set on the entry only when the array has items;
				// otherwise the entry's lists are left unset, and every reader checks for null
				// first.
				JSONArray commentList = (JSONArray) Utils.getJsonObj(obj, "commentList");
				JSONArray islikeList = (JSONArray) Utils.getJsonObj(obj, "islikeList");
				List<Comment> commentlist = new ArrayList<Comment>();
				int j;
				if(commentList != null && commentList.length()>0){
				  for (j = 0; j < commentList.length(); j++) {
					JSONObject commentJson = commentList.getJSONObject(j);
					Comment comment = new Comment();
					comment.setId(commentJson.getString("id"));
					comment.setCreatorId(commentJson.getString("creatorId"));
					comment.setCreatorName(commentJson.getString("creatorName"));
					comment.setReplyUserId(commentJson.getString("replyUserId"));
					comment.setReplyUserName(commentJson.getString("replyUserName"));
					comment.setContent(commentJson.getString("content"));
					comment.setCreatorPhoto(commentJson.getString("creatorPhoto"));
					comment.setCreateTime(DateUtil.getDate(commentJson.getString("createTime")));
					commentlist.add(comment);
				}
			      diaryData.setCommentList(commentlist);
				}
			    //点赞
			    List<Islike> islikelist = new ArrayList<Islike>();
				if(islikeList != null && islikeList.length()>0){
				  for (j = 0; j < islikeList.length(); j++) {
					JSONObject likeJson = islikeList.getJSONObject(j);
					Islike islike = new Islike();
					islike.setId(likeJson.getString("id"));
					islike.setTruename(likeJson.getString("truename"));
					islike.setPhoto(likeJson.getString("photo"));
					islikelist.add(islike);
				}
			      diaryData.setIslikeList(islikelist);
				}
			   diaryDataList.add(diaryData);
		   }
			//刷新
			if ("refresh".equals(action)) {
				if (adapter == null) {
					adapter = new LogAdapter(getActivity(), titlePopup,diaryDataList);
					lv_diaryList.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				if (countPage == totalPage) {
					lv_diaryList.setPullLoadEnable(false);
				} else {
					lv_diaryList.setPullLoadEnable(true);
				}
				if(lv_diaryList != null){
			    	lv_diaryList.stopRefresh();
					lv_diaryList.setRefreshTime(time);	
			    }
			}
			//加载更多
			else if ("loadMore".equals(action)) {
				if (diaryDataList != null && diaryDataList.size() > 0) {
					adapter.notifyDataSetChanged();
				}
				if (countPage == totalPage) {
					lv_diaryList.setPullLoadEnable(false);
				}
				if(lv_diaryList != null){
					lv_diaryList.stopLoadMore();
				}
			} else if ("init".equals(action)) {
				// "init" builds a new adapter over diaryDataList and saves the raw JSON as the
				// page cache for offline start. This also runs on cached JSON from getCacheData,
				// which saves it again. The list now holds page 1, so load-more goes on from it.
				countPage = 1;
				lv_diaryList.setPullLoadEnable(true);
				adapter = new LogAdapter(getActivity(), titlePopup,diaryDataList);
				lv_diaryList.setAdapter(adapter);
				if (myjson != null) {
					//保存缓存
					PageCache.saveCache(PageCache.diaryList, myjson.toString(), getActivity());
                 }
           }
		} else {
			// An empty page also sets Const.isRefresh, so the next onResume asks for page 1 again;
			// the spinners of both pull directions are stopped.
			Const.isRefresh = true;
			Toast.makeText(getActivity(), "还没有数据，赶快去写日志吧", Toast.LENGTH_SHORT).show();
			ll_emptydiary.setVisibility(View.VISIBLE);
			lv_diaryList.stopRefresh();
			lv_diaryList.stopLoadMore();
		  }
	}
	/******************LogAdapter适配器*******************/
	public class LogAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Activity activity;
		private TitlePopup titlePopup;
		private LinearLayout child;
		/** 列表数据 */
		private List<DiaryData> diaryDataLists;
		/**
		 * Shared by the avatar loads so that each avatar URL fades in only the first time it is
		 * shown.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;
		public  LogAdapter(Activity activity,TitlePopup titlePopup,List<DiaryData> diaryDataList) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
			// Rows with no image URI or a failed load show the load drawable; images are cached in
			// memory and on disk and stretched to fill their view.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(null)
					.showImageForEmptyUri(null)
					.resetViewBeforeLoading(true)
					.showImageOnLoading(R.drawable.load)
					.showImageOnFail(R.drawable.load)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.considerExifParams(true).build();
			this.titlePopup = titlePopup;
			// The adapter keeps the same list object as diaryDataList, so changes made by the
			// fragment appear after notifyDataSetChanged without handing the data over again.
			this.diaryDataLists = diaryDataList;
		}

		@Override
		public int getCount() {
			return diaryDataLists.size();
		}

		/**
		 * Removes the entry from the shared list; the caller must still notify the adapter.
		 */
		public void removeItemId(int position) {
			diaryDataLists.remove(position);
		}
		
		public List<DiaryData> getItemsList() {
			return diaryDataLists;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}
		/**
		 * Builds a row: owner-only controls, avatar, body text, photo grid or single photo,
		 * activity details, action buttons, then the like line and the comment rows. Row state
		 * lives in diaryDataLists, and the click handlers change it through the fragment's shared
		 * fields and diaryDataList.
		 */
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			View view=null;
            final ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.diary_list_item, null);
				holder = new ViewHolder();
				holder.ll_photoDiv = (LinearLayout)view.findViewById(R.id.ll_photoDiv); 
				holder.ll_more = (LinearLayout) view.findViewById(R.id.ll_more);// 更多
				holder.ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);//评论
				holder.img_avter= (ImageView)view.findViewById(R.id.img_avter);// 头像
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);// 姓名
				holder.tv_Diarycontent = (TextView) view.findViewById(R.id.tv_Diarycontent);// 日志内容
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);//活动时间
				holder.tv_day = (TextView) view.findViewById(R.id.tv_day);// 几号
				holder.tv_address = (TextView) view.findViewById(R.id.tv_address);// 地址
				holder.tv_Telephone = (TextView) view.findViewById(R.id.tv_Telephone);//电话
				holder.tv_Interested_people = (TextView) view.	findViewById(R.id.tv_Interested_people);//已收藏人数
				holder.tv_in_people = (TextView) view.	findViewById(R.id.tv_in_people);//已参加人数
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);// 时间
				holder.img_Photo = (MyImageView) view.findViewById(R.id.img_Photo);// 照片
				holder.img_somePhoto = (MyViewGroup) view .findViewById(R.id.img_somePhoto);// 多张照片
				holder.ll_label1 = (LinearLayout) view.findViewById(R.id.ll_label1); // 活动标签
				holder.ll_label2= (LinearLayout) view.findViewById(R.id.ll_label2);// 被邀请的标签
				holder.ll_time= (LinearLayout)view.findViewById(R.id.ll_time); //活动时间
				holder.ll_address= (LinearLayout)view.findViewById(R.id.ll_address); //活动地点
				holder.ll_count = (LinearLayout)view.findViewById(R.id.ll_count);
				holder.ll_label = (LinearLayout)view.findViewById(R.id.ll_label);
				holder.ll_Telephone = (LinearLayout)view.findViewById(R.id.ll_Telephone);
				holder.tv_delete = (TextView)view.findViewById(R.id.tv_delete);// 删除按钮
				holder.v_collection = view.findViewById(R.id.v_collection);// 收藏
				holder.v_attend = view.findViewById(R.id.v_attend);// 参加
				holder.ll_otherMore = (LinearLayout)view.findViewById(R.id.ll_otherMore); // 其他用户更多
				holder.v_islike = view.findViewById(R.id.v_islike);// 点赞
			    holder.v_iscomment= view.findViewById(R.id.v_iscomment); // 评论
			    view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (holder != null) {
				// Entries written by the current user show the more button and the delete button;
				// entries by others show only the other-user more area.
				if (Utils.getShareUserId(getActivity())
						.equals(diaryDataLists.get(pos).getCreatorId())){
						holder.ll_otherMore.setVisibility(LinearLayout.GONE);
						holder.ll_more.setVisibility(LinearLayout.VISIBLE);
                        holder.tv_delete.setVisibility(TextView.VISIBLE);
				} else {
					   holder.ll_otherMore.setVisibility(LinearLayout.VISIBLE);
					   holder.ll_more.setVisibility(LinearLayout.GONE);
					   holder.tv_delete.setVisibility(TextView.GONE);
				}
 
				/***** 删除列表 *******/
				holder.tv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Utils.checkNetwork(activity)) {
							// Type 1 tells the delete dialog to remove the whole entry at pos; the
							// comment delete handlers pass 2 with a comment id.
							DataUtil.showDeleteDialog(getActivity(),requestDelUrl, diaryDataList.get(pos).getId(), pos, 1, diaryDataList, lv_diaryList, 0);
						}
					}
				});	
				
				imageLoader.displayImage(Const.imgFileUrl+diaryDataList.get(pos).getCreatorPhoto(),holder.img_avter, options,animateFirstListener);
				int storageType = diaryDataLists.get(pos).getStorageType();//获取图片类型
				   DisplayMetrics metric = new DisplayMetrics();
				   getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
				   int widthPixels = metric.widthPixels;//获取分辨率
				   // Diaries hide every activity-only section; activities show time, address and
				   // labels, and ll_count stays hidden for both kinds.
				   if(diaryDataLists.get(pos).getDiaryOrActivity() == 0){ //日记
					   holder.ll_time.setVisibility(View.GONE);//活动时间
					   holder.ll_address.setVisibility(View.GONE);//活动地址
					   holder.ll_count.setVisibility(View.GONE);//活动收藏人数和参加人数
					   holder.ll_label.setVisibility(View.GONE);//活动标签
					   holder.ll_Telephone.setVisibility(View.GONE);//活动电话
					   holder.tv_name.setText(StringUtil.formatString(diaryDataLists.get(pos).getCreatorName()));
					   holder.tv_Diarycontent.setText(Html.fromHtml(diaryDataLists.get(pos).getContent()));
					   String[] imgSrcthumbList = diaryDataLists.get(pos).getThumbLink();
					   // Two or more thumbnails go into the multi-photo group; exactly one uses
					   // the single image view, and none hides both.
					   if (imgSrcthumbList != null && imgSrcthumbList.length >= 2) {
						    for (int i=0;i<imgSrcthumbList.length;i++) {
							  	View someView =getActivity().getLayoutInflater().inflate(	R.layout.growupdaily_photolist_item, null);
							  	ImageView imgv = (ImageView) someView.findViewById(R.id.photoview);
								LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								// Width and height each take a quarter of the screen width minus a
								// margin. For a 1080-pixel Const.screenWidth with 150 pixels from
								// 50dp and 120 from 40dp, a thumbnail is (1080-150)/4 = 232 wide
								// and (1080-120)/4 = 240 high.
								sp_params.width = (Const.screenWidth-Utils.getPixelByDip(activity,50))/4;
								sp_params.height = (Const.screenWidth-Utils.getPixelByDip(activity,40))/4;
								imgv.setLayoutParams(sp_params);
								String url = diaryDataLists.get(pos).getThumbLink()[i];
								imageLoader.displayImage(Utils.getImageUrl(storageType)+url,imgv,options);
								holder.img_somePhoto.addView(someView);
								// Tapping a thumbnail opens the full-size link list, not the
								// thumbnail list, starting at this thumbnail's index.
								setimgListener(imgv,diaryDataLists.get(pos).getLink(),i,storageType);
							}
							holder.img_somePhoto.setVisibility(View.VISIBLE);
							holder.img_Photo.setVisibility(View.GONE);
						 }else if(imgSrcthumbList != null && imgSrcthumbList.length == 1){
						   	  holder.img_somePhoto.setVisibility(View.GONE);
							  holder.img_Photo.setVisibility(View.VISIBLE);
							  android.widget.LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							  // A single photo gets half the screen width less the 40dp margin:
							  // with the numbers above, (1080-120)/2 = 480 pixels.
							  sp_params.width = (Const.screenWidth-Utils.getPixelByDip(activity,40))/2;
							  holder.img_Photo.setLayoutParams(sp_params);
							  // The single photo is loaded from the full link, not the thumbnail,
							  // so a thumbnail-only entry would need link[0] too.
							  imageLoader.displayImage(Utils.getImageUrl(storageType)+diaryDataLists.get(pos).getLink()[0], holder.img_Photo,options);
							  setimgListener(holder.img_Photo,diaryDataLists.get(pos).getLink(),0,storageType);
					   }else{
						  holder.img_somePhoto.setVisibility(View.GONE);
						  holder.img_Photo.setVisibility(View.GONE);
					   }
				   }else{//活动
					   holder.ll_time.setVisibility(View.VISIBLE);//活动时间
					   holder.ll_address.setVisibility(View.VISIBLE);//活动地址
					   holder.ll_count.setVisibility(View.GONE);//活动收藏人数和参加人数
					   holder.ll_label.setVisibility(View.VISIBLE);//活动标签
					   holder.ll_label1.setVisibility(View.VISIBLE);//活动标签
					   // isInvited 0 hides the invited label; any other value shows it, and the
					   // collected and attended flags pick their icons the same way.
					   if(diaryDataLists.get(pos).getIsInvited() == 0){
					     holder.ll_label2.setVisibility(View.GONE);//被邀标签
					   }else{
						 holder.ll_label2.setVisibility(View.VISIBLE);//被邀标签
					   }
					   if(diaryDataLists.get(pos).getIsCollected() == 0){
						   holder.v_collection.setBackgroundResource(R.drawable.collection_default);//收藏
					   }else{
						   holder.v_collection.setBackgroundResource(R.drawable.collection_disabled);//收藏
					   }
					   if(diaryDataLists.get(pos).getIsAttented() == 0){
						   holder.v_attend.setBackgroundResource(R.drawable.attend_default);//参加
					   }else{
						   holder.v_attend.setBackgroundResource(R.drawable.attend_disabled);//参加
					   }
					   // The phone row is first shown for any non-null phone and then hidden again
					   // below if the phone string is empty.
					   if(diaryDataLists.get(pos).getActivityPhone() != null){
						   holder.ll_Telephone.setVisibility(View.VISIBLE);//活动电话
					   }else{
						   holder.ll_Telephone.setVisibility(View.GONE);
					   }
					   holder.tv_name.setText(StringUtil.formatString(diaryDataLists.get(pos).getCreatorName()));
					   holder.tv_Diarycontent.setText(Html.fromHtml(diaryDataLists.get(pos).getContent()));
					   holder.tv_time.setText(DateUtil.getStringDate(diaryDataLists.get(pos).getActivityStartTime())+"—"+DateUtil.getStringDate(diaryDataLists.get(pos).getActivityEndTime()));
					   if(diaryDataLists.get(pos).getActivityPlace() != null && diaryDataLists.get(pos).getActivityPlace().length() > 0){
						   holder.tv_address.setText(StringUtil.formatString(diaryDataLists.get(pos).getActivityPlace()));
					   }else{
						   holder.ll_address.setVisibility(View.GONE);
					   }
					   if(diaryDataLists.get(pos).getActivityPhone() != null && !diaryDataLists.get(pos).getActivityPhone().isEmpty()){
						   holder.tv_Telephone.setText(StringUtil.formatString(diaryDataLists.get(pos).getActivityPhone()));
					   }else{
						   holder.ll_Telephone.setVisibility(View.GONE);
					   }
					   
					   // Counts come straight from the entry; postData changes them by one after a
					   // collect or attend request.
					   holder.tv_Interested_people.setText("("+diaryDataLists.get(pos).getCollectCount()+"人已收藏)");//已收藏
					   holder.tv_in_people.setText("("+diaryDataLists.get(pos).getAttendCount()+"人已参加)");//已参加
				   
					   String[] imgSrcthumbList = diaryDataLists.get(pos).getThumbLink();
					   if (imgSrcthumbList != null && imgSrcthumbList.length >= 2) {
						    for (int i=0;i<imgSrcthumbList.length;i++) {
							  	View someView =getActivity().getLayoutInflater().inflate(	R.layout.growupdaily_photolist_item, null);
							  	ImageView imgv = (ImageView) someView.findViewById(R.id.photoview);
								LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							    sp_params.width = (Const.screenWidth-Utils.getPixelByDip(activity,50))/4;
							    sp_params.height = (Const.screenWidth-Utils.getPixelByDip(activity,40))/4;
								imgv.setLayoutParams(sp_params);
							    // Activity thumbnails carry their thumbnail URL as the view tag;
							    // the diary branch sets no tag.
							    imgv.setTag(Const.imgFileUrl+imgSrcthumbList[i]);
								String url = imgSrcthumbList[i];
								imageLoader.displayImage(Utils.getImageUrl(storageType)+url,imgv,options);
								setimgListener(imgv,diaryDataLists.get(pos).getLink(),i,storageType);
								holder.img_somePhoto.addView(someView);
							}
							holder.img_somePhoto.setVisibility(View.VISIBLE);
							holder.img_Photo.setVisibility(View.GONE);
						 }else if(imgSrcthumbList != null && imgSrcthumbList.length == 1){
						   	  holder.img_somePhoto.setVisibility(View.GONE);
							  holder.img_Photo.setVisibility(View.VISIBLE);
							  android.widget.LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							  sp_params.width = (Const.screenWidth-Utils.getPixelByDip(activity,40))/2;
			
							  holder.img_Photo.setLayoutParams(sp_params);
							  imageLoader.displayImage(Utils.getImageUrl(storageType)+diaryDataLists.get(pos).getLink()[0], holder.img_Photo,options);
							  setimgListener(holder.img_Photo,diaryDataLists.get(pos).getLink(),0,storageType);
					   }else{
						  holder.img_somePhoto.setVisibility(View.GONE);
						  holder.img_Photo.setVisibility(View.GONE);
					   }
				 }
				// createTime is already formatted, converted by DateUtil while parsing.
				holder.tv_date.setText(diaryDataLists.get(pos).getCreateTime());
				//查看个人的所有日记
				holder.img_avter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),GrowUpDailyListActivity.class);
						intent.putExtra("id", diaryDataList.get(pos).getCreatorId());
						intent.putExtra("name", diaryDataList.get(pos).getCreatorName());
						startActivity(intent);
					}
				});
				//收藏
				holder.v_collection.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						   postData(addCollectUrl,diaryDataList.get(pos).getId(),1,holder.v_collection);
						}
				});
				//参加
				if(!Utils.getShareUserId(getActivity()).equals(diaryDataLists.get(pos).getCreatorId())){
					   holder.v_attend.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							    postData(addAttendUrl,diaryDataList.get(pos).getId(),0,holder.v_attend);
							}
				        });
				}
			   //当前用户 点过赞
			   if(diaryDataList.get(pos).getIslikeList()!=null){
					for(int i = 0;i<diaryDataList.get(pos).getIslikeList().size();i++){
						if(diaryDataList.get(pos).getIslikeList().get(i).getId().equals(Utils.getShareUserId(getActivity()))){
							holder.v_islike.setBackgroundResource(R.drawable.islike_disabled);
							break;
						}else{
							holder.v_islike.setBackgroundResource(R.drawable.islike_default);
						}
					}
				}
			  //点赞
			  holder.v_islike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					   // The row like button posts the toggle first and then changes the local
					   // list: if the user's record is found it is removed and isOrNolike becomes
					   // true, so the add step is skipped.
					   diaryActivityId = diaryDataList.get(pos).getId();
					   DataUtil.PostOperationData(getActivity(), islikeUrl,diaryActivityId, 0,0, diaryDataList, lv_diaryList, 0);
					   if(diaryDataList.get(pos).getIslikeList()!=null){
						   for(int i = 0;i<diaryDataList.get(pos).getIslikeList().size();i++){
								if(diaryDataList.get(pos).getIslikeList().get(i).getId().equals(Utils.getShareUserId(getActivity()))){
									//取消点赞
									diaryDataList.get(pos).getIslikeList().remove(i);
									holder.v_islike.setBackgroundResource(R.drawable.islike_default);
									isOrNolike = true;
								}
							}
						// No record found means this tap is a like, so the current user's record
						// is appended with the saved nickname and photo.
						if(!isOrNolike){//点赞
							Islike islike = new Islike();
							islike.setId(Utils.getShareUserId(getActivity()));
							islike.setTruename(SharedPreferencesUtil.getNickName(getActivity()));
							islike.setPhoto(SharedPreferencesUtil.getPhoto(getActivity()));
							diaryDataList.get(pos).getIslikeList().add(islike);
							holder.v_islike.setBackgroundResource(R.drawable.islike_disabled);
						}
					   }else{
						    List<Islike> islikeList = new ArrayList<Islike>();
							Islike islike = new Islike();
							islike.setId(Utils.getShareUserId(getActivity()));
							islike.setTruename(SharedPreferencesUtil.getNickName(getActivity()));
							islike.setPhoto(SharedPreferencesUtil.getPhoto(getActivity()));
							islikeList.add(islike);
							diaryDataList.get(pos).setIslikeList(islikeList);
					   }
					   // Cleared so that the popup and later taps start from "not liked".
					   isOrNolike = false;
					   adapter.notifyDataSetChanged();
				    }
			    });
			    //评论
			    holder.v_iscomment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					   // Opens the comment box for a plain comment on this entry; replyUserId is
					   // cleared so an earlier reply target is not reused.
					   diaryActivityId = diaryDataList.get(pos).getId();
					   replyUserId = null;
					   initPopuptWindow("评论:");
					   InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					   imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				    }
			    });
				//更多
			    holder.ll_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records which entry the action popup works on, then sets the like label
						// from whether the current user is in the like list.
						diaryActivityId = diaryDataList.get(pos).getId();
						islikePosition = pos;
						isOrNolike = false;
						replyUserId = null;
						if(diaryDataList.get(pos).getIslikeList()!=null){
							for(int i = 0;i<diaryDataList.get(pos).getIslikeList().size();i++){
								if(diaryDataList.get(pos).getIslikeList().get(i).getId().equals(Utils.getShareUserId(getActivity()))){
									titlePopup.getAction(0).setItemTv("取消点赞");
									isOrNolike = true;
								}
							}
							if(!isOrNolike){
								isOrNolike = false;
								titlePopup.getAction(0).setItemTv("点赞");
							}
						}else{
							titlePopup.getAction(0).setItemTv("点赞");
						}
						titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);
					    titlePopup.show(v);
				    }
			    });
				//循环“点赞和评论”信息
				holder.ll_comment.removeAllViews();
				// The like line is one view listing every liker name, joined by commas; the
				// comment rows follow it in the same container.
				if (diaryDataList.get(pos).getIslikeList() != null && diaryDataList.get(pos).getIslikeList().size() > 0) {
					holder.ll_comment.setVisibility(View.VISIBLE);
					List<Islike> islikelist = diaryDataList.get(pos).getIslikeList();
					child = new LinearLayout(activity);
					child.removeAllViews();
					child.setPadding(10, 10, 0, 10);
					StringBuffer strbuffer = new StringBuffer();
					View v = View.inflate(activity,R.layout.item_textview_friend_comment, null);
					LinearLayout ll_comment = (LinearLayout) v.findViewById(R.id.ll_comment);
					TextView tv = (TextView) v.findViewById(R.id.tv_comment);
					ImageView item_avter = (ImageView) v.findViewById(R.id.item_avter);
					tv.setGravity(Gravity.LEFT);
					tv.setTextColor(getResources().getColor(R.color.comment_name));
					// Names with empty text are skipped; for likers A and B the line reads "A,B".
					for (int i = 0; i < islikelist.size(); i++) {
						Islike islike = islikelist.get(i);
						if (!TextUtils.isEmpty(islike.getTruename())) {
							String likerHtml = "<font color=\"#2c1d58\">"+ islike.getTruename() + "</font>";
							if (i == 0) {
								strbuffer = strbuffer.append(Html.fromHtml(likerHtml));
							}else {
								strbuffer = strbuffer.append(",").append(Html.fromHtml(likerHtml));
							}
						}
					}
					tv.setText(strbuffer);
					child.addView(ll_comment);
					holder.ll_comment.addView(child);
				}
				// Each comment becomes its own child row, inflated from one layout for replies and
				// another for plain comments.
				if (diaryDataList.get(pos).getCommentList() != null && diaryDataList.get(pos).getCommentList().size() > 0) {
						holder.ll_comment.setVisibility(View.VISIBLE);
						//单个评论
						List<Comment> commentslist = diaryDataList.get(pos).getCommentList();
						for (int i = 0; i < commentslist.size(); i++) {
							final Comment comment = commentslist.get(i);
							child = new LinearLayout(activity);
							child.removeAllViews();
							child.setOrientation(LinearLayout.HORIZONTAL);
							child.setPadding(10, 10, 0, 10);
							// A non-empty reply user name marks a reply, shown as the creator
							// name, then the reply label, the clickable reply target and the
							// content.
							if (!TextUtils.isEmpty(comment.getReplyUserName())) {
								String creatorName = comment.getCreatorName();
								String replyHtml = "<font color=\"#00000\">回复</font>";
								String replyUserName = comment.getReplyUserName();
								String contentHtml = "<font color=\"#00000\"> : "+ comment.getContent()+ "</font>";
								View v = View.inflate(activity,	R.layout.item_textview_friend_comment2, null);
								LinearLayout ll_comment = (LinearLayout) v.findViewById(R.id.ll_comment);
							    TextView tv_creatorName = (TextView) v.findViewById(R.id.tv_CreatorName);// 创建人姓名
							    TextView tv_send_time = (TextView) v.findViewById(R.id.tv_send_time);// 发送信息的时间
							    TextView tv_content = (TextView) v.findViewById(R.id.tv_content);//评论内容
							    ImageView item_avter = (ImageView) v.findViewById(R.id.item_avter);// 图标
								// Only the current user's own comments answer a long press with
								// the delete dialog; the press is consumed either way.
								tv_content.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										// 判断自己的评论
										   if (comment.getCreatorId().equals(Utils.getShareUserId(getActivity()))) {
											   DataUtil.showDeleteDialog(getActivity(),deleteCommentUrl, comment.getId(), pos, 2, diaryDataList, lv_diaryList, 0);
										   }
										return true;
									}
								});
					
								SpannableString creatorNameSpan = new SpannableString(creatorName);
								SpannableString replyUserNameSpan = new SpannableString(replyUserName);
								// 去除连接的下划线
								NoUnderlineSpan creatorNameNoUnderline = new NoUnderlineSpan();
								NoUnderlineSpan replyUserNameNoUnderline = new NoUnderlineSpan();
								creatorNameSpan.setSpan(new ClickableSpan() {
											@Override
											public void onClick(View widget) {
												String tvcontent = creatorName;
												// Clicking one's own name does nothing; clicking
												// another name opens the comment box with that user
												// as the reply target.
												if (SharedPreferencesUtil.getNickName(getActivity()).equals(tvcontent)) {
												} else {
													diaryActivityId = diaryDataList.get(pos).getId();
													replyUserId = comment.getCreatorId();
													replyName = comment.getCreatorName();
													initPopuptWindow("回复:"	+ tvcontent);
													InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
												}
											}
										}, 0, creatorName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
								creatorNameSpan.setSpan(creatorNameNoUnderline, 0,creatorName.length(),
										SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		 
								replyUserNameSpan.setSpan(new ClickableSpan() {
											@Override
											public void onClick(View widget) {
												String tvcontent = replyUserName;
												if (SharedPreferencesUtil.getNickName(getActivity()).equals(tvcontent)) {
												} else {
													diaryActivityId = diaryDataList.get(pos).getId();
													replyUserId = comment.getReplyUserId();
													replyName = comment.getReplyUserName();
													initPopuptWindow("回复:"	+ tvcontent);
													InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
												}
											}
										}, 0, replyUserName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
								replyUserNameSpan.setSpan(replyUserNameNoUnderline, 0,replyUserName.length(),SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
								tv_creatorName.setText(creatorNameSpan);
								// The reply label, the clickable target name and the content are
								// appended in that order into one TextView; the movement method
								// set below makes the name spans respond to taps.
								tv_content.setText(Html.fromHtml(replyHtml, null, null));
								tv_content.append(replyUserNameSpan);
								tv_content.append(Html.fromHtml(contentHtml, null, null));
								tv_send_time.setText(comment.getCreateTime());
								tv_creatorName.setMovementMethod(LinkMovementMethod.getInstance());
								tv_content.setMovementMethod(LinkMovementMethod.getInstance());
								imageLoader.displayImage(Const.imgFileUrl+ comment.getCreatorPhoto(),item_avter, options,animateFirstListener);
								child.addView(ll_comment);
					
							} else {
								// Plain comments show the name and content as separate
								// HTML-colored texts, and a tap on the row starts a reply to the
								// comment's creator.
								String nameHtml = "<font color=\"#2c1d58\"> "+ comment.getCreatorName().toString() + "</font>";
								String contentHtml = "<font color=\"#00000\">  "+ comment.getContent().toString() + "</font>";
								View v = View.inflate(activity,	R.layout.item_textview_friend_comment3, null);
						        LinearLayout ll_comment = (LinearLayout) v.findViewById(R.id.ll_comment);
								TextView tv_comment_name = (TextView) v.findViewById(R.id.tv_comment_name);// 评论人的名字
								TextView tv_comment_time = (TextView) v.findViewById(R.id.tv_comment_time);// 时间
								TextView tv_comment_content = (TextView) v.findViewById(R.id.tv_comment_content);// 评论内容
								ImageView item_avter = (ImageView) v.findViewById(R.id.item_avter); // 头像
								ll_comment.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										     // 判断自己的评论
										   if (comment.getCreatorId().equals(Utils.getShareUserId(getActivity()))) {
											   DataUtil.showDeleteDialog(getActivity(),deleteCommentUrl, comment.getId(), pos, 2, diaryDataList, lv_diaryList, 0);
										   }
										return true;
									}
								});
								tv_comment_name.setText(Html.fromHtml(nameHtml, null,null));
								tv_comment_content.setText(Html.fromHtml(contentHtml,null, null));
								tv_comment_time.setText(comment.getCreateTime());
								imageLoader.displayImage(Const.imgFileUrl+ comment.getCreatorPhoto(),item_avter, options,animateFirstListener);
								child.addView(ll_comment);
								// The row's tap compares the displayed name text with the user's
								// own nickname, so the own-comment check depends on that text
								// matching exactly.
								ll_comment.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 回复
										Comment reply = new Comment();
										String tvcontent = tv_comment_name.getText().toString();
										if (SharedPreferencesUtil.getNickName(getActivity()).equals(tvcontent)) {
		
										} else {
											reply.setReplyUserName(tvcontent);
											diaryActivityId = diaryDataList.get(pos).getId();
											replyUserId = comment.getCreatorId();
											replyName = comment.getCreatorName();
											initPopuptWindow("回复:" + tvcontent);
											InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
										}
									}
								});
		
							}

							holder.ll_comment.addView(child);
						}
					}
				}
			
			return view;
		}
	 
		/** 日记布局缓存  */
		class ViewHolder{
			/**
			 * Holds the views found once per inflated row so getView can reach them through the
			 * row tag.
			 */
			private TextView tv_time,tv_name,tv_Telephone,tv_Interested_people,tv_in_people,tv_day, tv_date,tv_Diarycontent,tv_address,tv_delete;
			private LinearLayout ll_more,ll_photoDiv,ll_comment,ll_count,ll_address,ll_time,ll_label,ll_label2,ll_label1,ll_Telephone;
			private MyImageView img_Photo;
			private ImageView img_avter;
			private MyViewGroup img_somePhoto;
			private View  v_collection,v_islike,v_iscomment,v_attend;
			private LinearLayout ll_otherMore;
		}

	}
	
	/**
	 * Opens the full-screen viewer when a touch on the image ends, passing all links of the entry,
	 * the tapped index and the storage type so the viewer can build the URLs.
	 */
	private void setimgListener(ImageView imageview, final String[] dataArray,final int index,final int storageType){
		imageview.setOnTouchListener(new View.OnTouchListener() {
			private boolean isMoveFlag = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The viewer starts on touch-up whatever happened before it, and every touch event
				// is consumed, so the image never passes touches on to the row.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ArrayList<String> urls = new ArrayList<String>();
					for (int i=0; i < dataArray.length; i++) {
						urls.add(dataArray[i]);
					}
					Intent intent = new Intent(getActivity(),ViewPagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", index);
					intent.putExtra("storageType",storageType);
					getActivity().startActivity(intent);
					return true;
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
	 * Pull-down always restarts at page 1; without a network the spinner is stopped and nothing is
	 * requested.
	 */
	@Override
	public void onRefresh() {
		if (Utils.checkNetwork(getActivity())) {
			countPage = 1;
			getLogListData(countPage,requestUrl, "refresh");
			// The time is taken after the request is sent and is shown when the refresh response
			// has been parsed.
			time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss",System.currentTimeMillis());//更新刷新时间
		} else {
			lv_diaryList.stopRefresh();
		}

	}

	@Override
	public void onLoadMore() {
		// countPage moves ahead before the check: from page 2 with totalPage 3 it asks for page 3;
		// from page 3 it becomes 4, load-more is turned off and a toast is shown.
		countPage++;
		if (countPage <= totalPage) {
			if (Utils.checkNetwork(getActivity())) {
				getLogListData(countPage, requestUrl,"loadMore");
			} else {
				// Without a network the counter goes back so the same page is asked for on the
				// next pull.
				countPage--;
				lv_diaryList.stopLoadMore();
			}
		} else {
			lv_diaryList.setPullLoadEnable(false);
			Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
		}

	}
	
	//获取数据展示缓存
	private String getCacheData(){
		// Reads the saved page-1 JSON and, if there is any, runs it through the "init" path of
		// packageJsontoObj; parse failures are only logged, and the raw string is returned.
		String res=PageCache.getCache(PageCache.diaryList, getActivity());
		if(ll_loading!=null&&res!=null){
			try{
				if(res.length()==0){
					
				}else{
					packageJsontoObj(new JSONObject(res), "init");
				}
			}catch(JSONException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Opens a bottom comment box whose hint is content; submitting calls SendMessage with the
	 * shared diaryActivityId, replyUserId and replyName, so callers must set those first.
	 */
	private void initPopuptWindow(String content) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_comment, null);
		final Button bt_submit = (Button) view.findViewById(R.id.bt_submit);
		final EditText et_group_discuss = (EditText)view.findViewById(R.id.et_group_discuss);
		
		//判断草稿留言
		if(SharedPreferencesUtil.getCommentdraft(getActivity())!=null){
		  et_group_discuss.setText(SharedPreferencesUtil.getCommentdraft(getActivity()));
		}
		mPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus is required for the EditText inside the popup to receive keyboard input.
		mPopupWindow.setFocusable(true);// 获取焦点，输入框才能输入
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		et_group_discuss.setHint(content);
		//保存草稿
		et_group_discuss.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit overwrites the stored draft with the trimmed text.
				SharedPreferencesUtil.setCommentdraft(getActivity(),et_group_discuss.getText().toString().trim());
			}

		});
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or blank text does nothing, and the box stays open.
				if (et_group_discuss.getText().toString().trim() != null
						&& et_group_discuss.getText().toString().trim()
						.length() > 0) {
					//过滤html后的评论内容不能超过560个字符
					if(Utils.FilterHtml(Html.toHtml(et_group_discuss.getText())).length()<=560){
						if (Utils.checkNetwork(getActivity())) {
							String comment_content =Utils.FilterHtml(Html.toHtml(et_group_discuss.getText()));	
							SendMessage(submitUrl, diaryActivityId, replyUserId, replyName,comment_content);
						}
						// The draft is cleared and the box closed even when no network was found
						// and nothing was sent.
						SharedPreferencesUtil.setCommentdraft(getActivity(),"");
						mPopupWindow.dismiss();
					}else{
						Toast.makeText(getActivity(), "评论内容不能超过70个中文字!", Toast.LENGTH_SHORT).show();			    	}
				}
			}

		});
	}

	@Override
	public void onDestroy() {
		// Pairs with registerMessageReceiver called from onCreateView; the receiver lives as long
		// as the fragment.
		getActivity().unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
	}
	
	public void registerMessageReceiver() {
		// 动态注册广播
		IntentFilter intentFilter = new IntentFilter("com.valsaria.sms_parent_push");
		// Listens for the app's push broadcast action while the fragment exists.
		getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
	}
	
	/**
	 * On a matching push the feed is reloaded from page 1 and the push counts are fetched again.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String extras = intent.getStringExtra("extras");
			// pushType defaults to 0 when the extras cannot be parsed, and 0 is one of the
			// accepted types, so such a broadcast still triggers a reload.
			int type = 0;
			try {
				type = new JSONObject(extras).getInt("pushType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Types 1, 0, 2, 3, 4, 6 and 7 trigger the reload; 5 and any other value are ignored.
			if (type == 1 || type ==0 || type ==2 || type ==3 || type ==4 || type==6 || type==7 ) {
				if(Utils.checkNetworkQuietly(getActivity())){
					onRefresh();
					getJpushUrl();
				}
			}
		}
	};
	
	/**
	 * The first resume with no adapter loads page 1 from the server, or from the page cache when
	 * offline. Later resumes reload only when Const.isRefresh is set, and push counts are fetched
	 * only while Const.isJpushCount is set.
	 */
	@Override
	public void onResume() {
		if(adapter==null){
			if(ll_loading!=null){
				ll_loading.setVisibility(View.VISIBLE);
			}
			if(Utils.checkNetwork(getActivity())){
				
				// The first load is sent after a 500 ms delay on the main thread.
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						getLogListData(1, requestUrl, "init");
					}
					
				},500);
				
				
			}else{
				// Offline, the cached JSON fills the list, and the loading overlay is hidden at
				// once since no request will hide it.
				getCacheData();
				if(ll_loading!=null){
					ll_loading.setVisibility(View.GONE);
				}
			}
		}
		// isRefresh is set after a failed load or an empty page; it also runs on the first resume,
		// so two init requests can be sent when the flag was already set.
		if(Const.isRefresh){
			if(Utils.checkNetworkQuietly(getActivity())){
				getLogListData(1, requestUrl, "init");
			}
		}
		// The flag is cleared only after a request was sent, so an offline resume tries again next
		// time.
		if(Const.isJpushCount){
			if(Utils.checkNetworkQuietly(getActivity())){
				getJpushUrl();
				Const.isJpushCount = false;
			}
		}
		// Starts and ends page statistics around the fragment's visible period, matched by
		// onPageEnd in onPause.
		MobclickAgent.onPageStart("DiaryFragment"); //统计页面        
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DiaryFragment");  
	}
	/*****发送评论数据，回复******/
	public void SendMessage(final String url, final String diaryActivityId, final String replyUserId, final String replyName,final String content) {
		// Posts a comment or reply; on success the new comment is added locally to the matching
		// entry instead of reloading the page.
		try {
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("diaryActivityId", diaryActivityId));
			 // replyUserId is null for a plain comment. replyName is
			 // not sent. It only labels the comment added locally.
			 params.add(new BasicNameValuePair("replyUserId", replyUserId));
			 params.add(new BasicNameValuePair("content",content));
			AsyncObjectLoader asyloader = new AsyncObjectLoader();
			asyloader.loadObject(url, params,getActivity(), new AsyncObjectHandler(){
				@Override
				public void loadFinshHandler(JSONObject myjson,
						boolean iserror) {
					if (myjson != null) {
						try {
							// Only code 200 changes the list; the returned result id becomes the
							// local comment's id so that it can be deleted later.
							int code = myjson.getInt("code");
							JSONObject result = myjson.getJSONObject("result");
							if (code == 200) {
									// Every entry whose id equals diaryActivityId receives the
									// comment; the id here is the parameter captured at send time,
									// not the field, which may change meanwhile.
									for(int i=0;i<diaryDataList.size();i++){
										if(diaryActivityId.equals(diaryDataList.get(i).getId())){
											//添加一条评论
											Comment comment = new Comment();
											comment.setId(result.getString("id"));
											comment.setCreatorId(Utils.getShareUserId(getActivity()));
											comment.setCreatorName(SharedPreferencesUtil.getNickName(getActivity()));
											comment.setCreatorPhoto(SharedPreferencesUtil.getPhoto(getActivity()));
											// Reply fields are filled only for a non-empty
											// replyUserId, so getView draws the comment as a plain
											// one otherwise.
											if(replyUserId!=null && replyUserId.length()>0){
										    	comment.setReplyUserId(replyUserId);
										    	comment.setReplyUserName(replyName);
										    }
											comment.setContent(content);
											// The local comment's time is the current millis as a
											// string, formatted by the same DateUtil.getDate used
											// for server times.
											comment.setCreateTime(DateUtil.getDate(System.currentTimeMillis()+""));
											if(diaryDataList.get(i).getCommentList()!=null){
												diaryDataList.get(i).getCommentList().add(comment);
											}else{
												//创建
												 List<Comment> commentList = new ArrayList<Comment>();
												 commentList.add(comment);
												diaryDataList.get(i).setCommentList(commentList);
											}
										}
								   	  }
									adapter.notifyDataSetChanged();
							   
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(getActivity(), "提交数据失败!", Toast.LENGTH_SHORT).show();
					}
				}

			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
//参加，收藏
	private void postData(String url, String id, final int option, final View view) {
		try {
			 // The entry id is appended as a query parameter rather than sent as a form parameter.
			 String fullUrl = url + "?diaryActivityId="+id;
			AsyncObjectLoader asyloader = new AsyncObjectLoader();
			asyloader.loadObject(fullUrl, null,getActivity(), new AsyncObjectHandler() {
				@Override
				public void loadFinshHandler(JSONObject myjson,boolean iserror) {
				
					if (myjson != null) {
						// option 1 toggles collect and any other value toggles attend; each flips
						// the flag on the matching entry and moves its count by one, for example 4
						// collectors become 5 on collect and go back to 4 on a second tap.
						if(option==1){//收藏
							for(int i = 0;i<diaryDataList.size();i++){
								if(diaryDataList.get(i).getId().equals(id)){
									int collectCount = 0;
									if(diaryDataList.get(i).getIsCollected() == 0){
										//收藏
										diaryDataList.get(i).setIsCollected(1);
										collectCount = diaryDataList.get(i).getCollectCount()+1;//收藏人数加1
										view.setBackgroundResource(R.drawable.collection_disabled);//收藏
									}else{
										diaryDataList.get(i).setIsCollected(0);
										collectCount = diaryDataList.get(i).getCollectCount()-1;//收藏人数减1
										view.setBackgroundResource(R.drawable.collection_default);//收藏
									}
									diaryDataList.get(i).setCollectCount(collectCount);
								}
							}
							adapter.notifyDataSetChanged();
							
						}else{//参加
							for(int i = 0;i<diaryDataList.size();i++){
								if(diaryDataList.get(i).getId().equals(id)){
									int attendCount = 0;
									if(diaryDataList.get(i).getIsAttented() == 0){//参加
										diaryDataList.get(i).setIsAttented(1);
										attendCount = diaryDataList.get(i).getAttendCount()+1;//参加人数加1
										view.setBackgroundResource(R.drawable.attend_default);//参加
									}else{//取消参加
										diaryDataList.get(i).setIsAttented(0);
										attendCount = diaryDataList.get(i).getAttendCount()-1;//参加人数减1
										view.setBackgroundResource(R.drawable.attend_disabled);//参加
									}
									diaryDataList.get(i).setAttendCount(attendCount);
								}	
							}
							adapter.notifyDataSetChanged();
						}
						Toast.makeText(getActivity(), "请求成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "请求失败!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

//	之前没有上传完的数据
	
	private void uploadCache(final List<String> path_list,final String[] keys){
		
		// Offline, nothing is done and the cached files stay in the table until a later page load
		// finds them again.
		if(Utils.checkNetworkQuietly(getActivity())){
			AsyncObjectLoader asyloader = new AsyncObjectLoader();
			asyloader.loadObject(getUpTokenUrl, null,getActivity(), new AsyncObjectHandler() {
				@Override
				public void loadFinshHandler(JSONObject myjson,boolean iserror) {
					try {
						// A "success" result supplies the upload token; the paths, keys and token
						// go to DailyUploadService as one serializable UploadFile.
						if (myjson != null && myjson.getString("result").equals("success")) {
							UploadFile uploadfile = new UploadFile();
							Intent intent = new Intent(getActivity(),DailyUploadService.class);
							Bundle bundle = new Bundle();
							uploadfile.setPath_list(path_list);
							uploadfile.setKey(keys);
							uploadfile.setToken(myjson.getString("upToken"));
							bundle.putSerializable("UploadFile", uploadfile);
							intent.putExtras(bundle);
							getActivity().startService(intent);
						}  
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}
	
	//获取极光消息
	private void getJpushUrl() {
		// Fetches counts of unread push messages per type for the list above the feed.
		AsyncObjectLoader asyloader = new AsyncObjectLoader();
		asyloader.loadObject(getJPushUrl, null, getActivity(),new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject myjson,boolean iserror) {
						if (myjson != null) {
							try {
								int code = myjson.getInt("code");
								if (code==200) {
									JSONArray result = myjson.getJSONArray("result");
									// An empty result leaves the previous rows in place; a
									// non-empty one replaces them and sets a new adapter.
									if (result != null && result.length() > 0) {
										if(list_jpush!=null && list_jpush.size() >0){
											list_jpush.clear();
										}
										for (int i = 0; i < result.length(); i++) {
											JSONObject obj = result.getJSONObject(i);
											Jpush jpush = new Jpush();
											jpush.setJpushType(obj.getInt("jpushType"));
											jpush.setCount(obj.getInt("count"));
											list_jpush.add(jpush);
										}
										jpushAdapter = new JpushAdapter(getActivity(), list_jpush);
										jpush_gridview.setAdapter(jpushAdapter);
									}
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getActivity(), "请求数据失败!",Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	//清除极光消息
	private void jpush_del(int messageType){
		// Asks the server to clear one message type; the response is not used.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("messageType",messageType+""));
		AsyncObjectLoader asyloader = new AsyncObjectLoader();
		asyloader.loadObject(JPushDelUrl, params, getActivity(),new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject myjson,boolean iserror) {
						
					}
				});
	}
	
	/**
	 * Converts dp to pixels with the display density, rounding to nearest: 10dp at density 2.75
	 * gives 27.5 + 0.5 = 28.
	 */
	public int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	/*****图片首次显示淡入*****/
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the URIs already faded in are remembered across all adapters
		 * for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms only the first time it finishes loading; later loads
				// of the same URI show with no animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
