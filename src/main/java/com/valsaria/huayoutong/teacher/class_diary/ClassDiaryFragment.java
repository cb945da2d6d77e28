/*
 * Shows a teacher's class diary feed in a pull-to-refresh list and keeps page 1 as an offline
 * cache. onResume starts the first "init" load, or reads the cache when there is no network.
 * onRefresh and onLoadMore call getLogListData with a page number and an action string, and
 * packageJsontoObj parses the reply into diaryDataList, which the SquareAdapter shares. The action
 * decides whether the list is cleared or appended to and how the adapter and list indicators are
 * updated, while countPage and totalPage carry the paging state between calls. Before each load,
 * cached local photo paths are handed to an upload service if it is not running, and a broadcast
 * receiver refreshes the list and the push counts when a push arrives.
 */
package com.valsaria.huayoutong.teacher.class_diary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valsaria.enity.Comment;
import com.valsaria.enity.DiaryData;
import com.valsaria.enity.Islike;
import com.valsaria.enity.Jpush;
import com.valsaria.enity.UploadFile;
import com.valsaria.huayoutong.Myfragment;
import com.valsaria.huayoutong.diary.GrowUpCameraActivity;
import com.valsaria.huayoutong.diary.NewMessageActivity;
import com.valsaria.huayoutong.diary.SelectDiaryOneActivity;
import com.valsaria.huayoutong.diary.adapter.JpushAdapter;
import com.valsaria.huayoutong.square.ActivitiesdetailsActivity;
import com.valsaria.huayoutong.square.adapter.GroupAdapter;
import com.valsaria.huayoutong.square.adapter.SquareAdapter;
import com.valsaria.popup.ActionItem;
import com.valsaria.popup.TitlePopup;
import com.valsaria.service.DailyUploadService;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DBHelper.DBHelper;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.PageCache;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.SharedPreferencesUtil;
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
 * As the XListView listener, the fragment gets onRefresh and onLoadMore calls from the list's
 * pull-down and pull-up gestures.
 */
public class ClassDiaryFragment extends Myfragment implements XListView.IXListViewListener{
	
	private View view;
	private String requestUrl=new StringBuilder(Const.REQUEST_HOST).append("mobile/diary_activity/attention_list_tea").toString();
    private String getUpTokenUrl=new StringBuilder(Const.REQUEST_HOST).append("mobile/new_album/getUpToken").toString();
	/**
	 * The same list object is handed to every SquareAdapter and is never replaced, so changing it
	 * and then calling notifyDataSetChanged redraws the feed.
	 */
	private List<DiaryData> diaryDataList = new ArrayList<DiaryData>();
	/**
	 * Holds the 1-based page last requested; onLoadMore raises it before the request and lowers it
	 * again when the request cannot be made or fails.
	 */
	private int countPage=1;
	/**
	 * Taken from the last reply's "totalPages"; it is 0 until a reply has been parsed, so a
	 * load-more before that finds countPage 2 above 0 and stops.
	 */
	private int totalPage;
	private RelativeLayout ll_emptydiary;
	ListView groupListView = null;
	/**
	 * Set by onRefresh right after the request starts, and shown as the refresh time when the
	 * refresh reply is handled.
	 */
	private String time;
	private TitlePopup titlePopup;
	View showPupWindow = null;
	GroupAdapter groupAdapter=null;
	private SquareAdapter adapter;
	private  XListView lv_diaryList;
	private DBHelper db;
	private ListView t_jpush_gridview;
	/**
	 * Filled by getJpushUrl and shown in t_jpush_gridview; tapping an entry removes it.
	 */
	private List<Jpush> list_jpush=new ArrayList<Jpush>();
	private PopupWindow mPopupWindow;
	public static List<DiaryData> singleDiaryList1 =new ArrayList<DiaryData>();
	/**
	 * Static, so it holds the loading view found by the most recent initView of any instance.
	 */
	public static LinearLayout ll_loading;
	public static final int COMMENT=0;
	public static final int IS_LIKE=1;
	private String getJPushUrl=new StringBuilder(Const.REQUEST_HOST).append("mobile/my/jpush_count").toString();//极光推送列表
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// The layout is inflated without a parent.
		view=inflater.inflate(R.layout.fragment_class_diary,null);
        // initView must run before initHandler and SetListener, because they use the views it
        // looks up; the receiver registered last is removed in onDestroy.
        init();
        initTitle();
        initView();
        initHandler();
        SetListener();
        registerMessageReceiver();
		return view;
	}
	
	@Override
	public void init() {
		super.init();
		// The helper opened on "cachefile" is read in getLogListData to find photos still waiting
		// for upload.
		db=DBHelper.getInstance(getActivity(),"cachefile");
		// The popup is sized from 165 by 40 dp converted to pixels, and it gets four actions in
		// the order added before it is passed to each SquareAdapter.
		titlePopup = new TitlePopup(getActivity(),Utils.dip2px(getActivity(), 165),Utils.dip2px(getActivity(), 40));
		titlePopup.addAction(new ActionItem(getActivity(), "点赞", R.drawable.circle_praise));
        titlePopup.addAction(new ActionItem(getActivity(), "评论", R.drawable.circle_comment));
        titlePopup.addAction(new ActionItem(getActivity(), "分享", R.drawable.share_h));
        titlePopup.addAction(new ActionItem(getActivity(), "修改", R.drawable.update_diary));
	}
		
	@SuppressLint("NewApi")
	@Override
	public void initTitle() {
		super.initTitle();
		// Tapping the title scrolls the feed back to the top, but only once the list and the
		// adapter exist.
		TitlebarUtil.showTitlebarName2(view, "班级日记").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lv_diaryList!=null&&adapter!=null){
					adapter.notifyDataSetChanged();
					lv_diaryList.smoothScrollToPosition(0);
				}
			}
		});
		TitlebarUtil.showRight1View2(view, R.drawable.pen).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), GrowUpCameraActivity.class);
				intent.putExtra("DiaryorActivity", 0);
				startActivity(intent);			
			}
		});
	}
	@SuppressLint("NewApi")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void initView() {
		super.initView();
        ll_loading=(LinearLayout)view.findViewById(R.id.ll_loading);
        ll_emptydiary=(RelativeLayout)view.findViewById(R.id.ll_emptydiary);
        // Setting this flag makes the next onResume fetch the push counts one time.
        Const.isJpushCount=true;
      	t_jpush_gridview=(ListView)view.findViewById(R.id.t_jpush_gridview);
        lv_diaryList=(XListView)view.findViewById(R.id.lv_diaryList);
	}

	@Override
	public void initHandler() {
		super.initHandler();
		// Pull-up loading starts enabled; packageJsontoObj turns it off when the last page is
		// reached.
		lv_diaryList.setPullLoadEnable(true);
		lv_diaryList.setXListViewListener(this);
        // The loading view stays visible until a server reply or the cache read hides it.
        ll_loading.setVisibility(View.VISIBLE);
	}	
	@Override
	public void SetListener() {
		super.SetListener();
		t_jpush_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// Type 1 opens NewMessageActivity and other types open nothing, but in every case
				// the tapped entry is removed and the adapter is told.
				if(list_jpush.get(position).getJpushType()==1){
					intent.setClass(getActivity(), NewMessageActivity.class);
					startActivity(intent);
				}else if(list_jpush.get(position).getJpushType()==2){
				}else{
					list_jpush.get(position).getJpushType();
				}	
				list_jpush.remove(position);
				jpushAdapter.notifyDataSetChanged();
			}
		});
		lv_diaryList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the feed closes mPopupWindow if it is showing; returning false lets
				// the list still scroll and take clicks.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} 
				return false;
			}
		});
		// Image loading pauses while the list scrolls and while it flings, which keeps scrolling
		// smooth.
		lv_diaryList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, true));  
		lv_diaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is one ahead of diaryDataList, so position-1 is the tapped
				// entry. Only entries with diaryOrActivity 1 open the details screen, which gets
				// the id, shareId, content and, if there is one, the first thumbnail.
				if(diaryDataList!=null&&diaryDataList.size()>0){
					if(diaryDataList.get(position-1).getDiaryOrActivity()==1){
						Intent intent=new Intent(getActivity(),ActivitiesdetailsActivity.class);
						intent.putExtra("diaryActivityId", diaryDataList.get(position-1).getId());
						intent.putExtra("shareId", diaryDataList.get(position-1).getShareId());
						intent.putExtra("content", diaryDataList.get(position-1).getContent());
						if(diaryDataList.get(position-1).getThumbLink()!=null&&diaryDataList.get(position-1).getThumbLink().length>0){
							intent.putExtra("img_id", diaryDataList.get(position-1).getThumbLink()[0]);
						}							
						startActivity(intent);
					}
				}
			}
		});
		lv_diaryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				// The first option opens SelectDiaryOneActivity with the entry's id. The second
				// copies the content as plain text, because Html.fromHtml removes the markup. The
				// third falls to default and only closes the dialog.
				final String[] items = new String[] { "载入日记本", "复制", "返回" };
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setItems(items,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent=new Intent(getActivity(),SelectDiaryOneActivity.class);
							intent.putExtra("diaryId", diaryDataList.get(pos-1).getId());
							startActivity(intent);
							break;
						case 1:
							Utils.copy(getActivity(), ""+Html.fromHtml(diaryDataList.get(pos-1).getContent()));
							Toast.makeText(getActivity(), "已复制", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				}).create().show();
				// Returning true consumes the long press, so the list does not also deliver the
				// normal item click.
				return true;
			}
		});
	}	
	/**
	 * 获取日志列表
	 */
	public void getLogListData(int page,String url,final String action){
		// The cached uploads are handed over only when DailyUploadService is not already running,
		// and this check is made before each list request.
		if(Utils.isServiceWork(getActivity(), "com.valsaria.service.DailyUploadService")){
			System.out.println("服务正在运行。。。");
		}else{
			System.out.println("服务不在运行。。。");
			if(db!=null){
				String[] keys;
				int count;
                Cursor cursor=db.findBycachefile();				
                System.out.println("缓存个数=="+cursor.getCount());
			    // Nothing is uploaded when the table has no rows; otherwise the row count sizes
			    // the key array.
			    if(cursor.getCount()!=0){					    
	            	count=cursor.getCount();
					List<String> path_file=new ArrayList<String>();
					keys=new String[count];					
					while(cursor.moveToNext()){
						path_file.add(cursor.getString(cursor.getColumnIndex("path")));
						// Keys are stored at the cursor position, so keys[i] belongs to
						// path_file.get(i).
						keys[cursor.getPosition()]=cursor.getString(cursor.getColumnIndex("key"));
					}
					cursor.close();
				    uploadCache(path_file, keys);
			    }
			}
		}
		try {			
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			// The page number is the only parameter sent.
			params.add(new BasicNameValuePair("pageNo",String.valueOf(page)));
			new AsyncObjectLoader().loadObject(url, params, getActivity(), new AsyncObjectHandler() {			
				@Override
				public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					// The loading view is hidden on every reply, good or bad.
					ll_loading.setVisibility(View.GONE);
					if(myjson!=null){
						try {
							System.out.println("返回日记json数据=="+myjson.toString());
                            packageJsontoObj(myjson,action);						
							// The flag is cleared only after packageJsontoObj has read it for the
							// local photo case, so onResume does not reload the feed again.
							Const.isRefresh=false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(getActivity(), "请求数据失败!", Toast.LENGTH_SHORT).show();
						lv_diaryList.stopRefresh();
						lv_diaryList.stopLoadMore();
						// After a failed load-more the page counter goes back to the last page
						// shown, so the next load-more asks for the failed page again.
						if("loadMore".equals(action)){
							countPage--;
						}
					}
				}
			});		
		} catch (Exception e) {
			e.printStackTrace();
			ll_loading.setVisibility(View.GONE);
		}		
	}	

	JpushAdapter jpushAdapter;
	@SuppressLint("SimpleDateFormat")
	private void packageJsontoObj(JSONObject myjson,String action)throws Exception{
		// totalPages comes back as a string: "3" gives 3, so a refresh keeps load-more enabled and
		// the second load-more, which reaches page 3, turns it off.
		String total = (String)Utils.getJsonObj(myjson, "totalPages");
		totalPage= Integer.valueOf(total);
		JSONArray resultList = (JSONArray) Utils.getJsonObj(myjson, "result");
		// An empty result leaves diaryDataList and countPage untouched, shows the empty view and
		// stops both list indicators.
		if(resultList!=null&&resultList.length()>0){
			ll_emptydiary.setVisibility(View.GONE);
			// Refresh and init replace the old entries, while load-more appends: ten entries plus
			// a ten-entry page 2 make twenty.
			if(diaryDataList!=null&&diaryDataList.size()>0){
				if(!"loadMore".equals(action)){
				    diaryDataList.clear();
				}				
			}
			
			for (int i = 0; i < resultList.length(); i++) {
				DiaryData diaryData = new DiaryData();
				JSONObject obj = resultList.getJSONObject(i);
				diaryData.setId((String)Utils.getJsonObj(obj, "id"));
				diaryData.setDiaryOrActivity(obj.getInt("diaryOrActivity"));
				diaryData.setCreateTime(DateUtil.getDate(obj.getString("createTime")));
				diaryData.setCreatorName(obj.getString("creatorName"));
				diaryData.setCreatorId(obj.getString("creatorId"));
				diaryData.setCreatorPhoto(obj.getString("creatorPhoto"));
				diaryData.setContent(obj.getString("content"));
				diaryData.setShareId(obj.getString("shareId"));
				diaryData.setStorageType(obj.getInt("storageType"));
				// Only entries with diaryOrActivity 1 carry the activity fields; reading them uses
				// getString and getInt, which throw if a key is missing.
				if(obj.getInt("diaryOrActivity")==1){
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
				
				// A refresh that follows a local post shows the first item with the images still
				// held in Const.postedDiaryPhotos (storage type 2). It does not use the server links.
				// postedDiaryPhotos is then cleared, so this applies to one item of one load only.
				if(Const.isRefresh&&i==0&&(Const.postedDiaryPhotos!=null&&Const.postedDiaryPhotos.length>0)){
					diaryData.setLink(Const.postedDiaryPhotos);
                    diaryData.setThumbLink(Const.postedDiaryPhotos);
                    diaryData.setStorageType(2);
                    System.out.println("从本地查看图片。。。。。");
                    if(Const.postedDiaryPhotos!=null){
                    	Const.postedDiaryPhotos=null;
                    }
				}else{
					// Links arrive as one comma-separated string, so "a.jpg,b.jpg" becomes two
					// elements; an empty string leaves the links unset.
					String imgSrc = obj.getString("link");
			    	if(imgSrc!=null&&imgSrc.length()>0){
			    		diaryData.setLink(imgSrc.split(","));
			    	}
			    	String imgSrcthumb = obj.getString("thumbLink");			
			    	if(imgSrcthumb!=null&&imgSrcthumb.length()>0){
			    		diaryData.setThumbLink(imgSrcthumb.split(","));
			    	}
				}
				
				// The comment and like lists are set only when the JSON array has items; otherwise
				// the entry keeps DiaryData's own default.
				JSONArray commentList=(JSONArray) Utils.getJsonObj(obj, "commentList");
				JSONArray islikeList=(JSONArray) Utils.getJsonObj(obj, "islikeList");
				List<Comment> commentlist=new ArrayList<Comment>();
				if(commentList!=null&&commentList.length()>0){
				    for(int j=0;j<commentList.length();j++){
				    	JSONObject commentJson = commentList.getJSONObject(j);
					    Comment comment=new Comment();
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
				List<Islike> islikelist=new ArrayList<Islike>();
				if(islikeList!=null&&islikeList.length()>0){
					for(int j=0;j<islikeList.length();j++){
						JSONObject likeJson = islikeList.getJSONObject(j);
						Islike islike=new Islike();
						islike.setId(likeJson.getString("id"));
						islike.setTruename(likeJson.getString("truename"));
						islike.setPhoto(likeJson.getString("photo"));
						islikelist.add(islike);
					}
					diaryData.setIslikeList(islikelist);
				}
				diaryDataList.add(diaryData);
			}
			// A refresh creates the adapter only if there is none yet; both branches notify it,
			// and the empty branch also shows a toast.
			if("refresh".equals(action)){
				if(adapter==null){
					adapter = new SquareAdapter(getActivity(),diaryDataList,lv_diaryList,titlePopup,7);
					lv_diaryList.setAdapter(adapter);
				}
				if(diaryDataList!=null&&diaryDataList.size()>0){
					adapter.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "没有数据!", Toast.LENGTH_SHORT).show();
				}
				// onRefresh has set countPage to 1, so a one-page result turns pull-up loading off
				// and any other count turns it on.
				if(countPage==totalPage){
					lv_diaryList.setPullLoadEnable(false);
				}else{
					lv_diaryList.setPullLoadEnable(true);
				}
				if(lv_diaryList!=null){
					lv_diaryList.stopRefresh();
					lv_diaryList.setRefreshTime(time);
				}	
			}else if("loadMore".equals(action)){
				// Load-more redraws when there are entries and turns pull-up loading off once the
				// page just loaded is the last one.
				if(diaryDataList!=null&&diaryDataList.size()>0){
					adapter.notifyDataSetChanged();
				}
				if(countPage==totalPage){
					lv_diaryList.setPullLoadEnable(false);
				}
				if(lv_diaryList!=null){
					lv_diaryList.stopLoadMore();
				}
			}else if("init".equals(action)){
				// Every "init" load builds a fresh adapter around diaryDataList, and the raw JSON
				// is stored as the offline cache. getCacheData also goes through this path, so
				// reading the cache writes the same text back. The list now holds page 1, so
				// load-more goes on from it.
				countPage=1;
				lv_diaryList.setPullLoadEnable(true);
				adapter = new SquareAdapter(getActivity(),diaryDataList,lv_diaryList,titlePopup,7);
				lv_diaryList.setAdapter(adapter);
				if(myjson!=null){
					PageCache.saveCache(PageCache.diaryList, myjson.toString(), getActivity());
				}	
			}	
		}else{
			Toast.makeText(getActivity(), "还没有数据，赶快去写日志吧", Toast.LENGTH_SHORT).show();
			ll_emptydiary.setVisibility(View.VISIBLE);
			lv_diaryList.stopRefresh();
			lv_diaryList.stopLoadMore();
		}
	
	}

	@Override
	public void onRefresh() {
		// Refresh works only with a network; it restarts at page 1. Offline, it just stops the
		// refresh indicator.
		if(Utils.checkNetwork(getActivity())){
			countPage = 1;
		    getLogListData(countPage,requestUrl,"refresh");
		    time=StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		}else{
			lv_diaryList.stopRefresh();
		}
	}
	@Override
	public void onLoadMore() {
		// With countPage 2 and totalPage 3, page 3 is requested. The next call raises countPage to
		// 4, which is above 3, so loading is turned off, the toast shows and countPage stays 4
		// until a refresh.
		countPage++;
		if (countPage <= totalPage) {
			if(Utils.checkNetwork(getActivity())){
			    getLogListData(countPage,requestUrl,"loadMore");
			}else{
				// Offline, the page counter goes back so the same page is asked for next time.
				countPage--;
				lv_diaryList.stopLoadMore();
			}
		}else {
			lv_diaryList.setPullLoadEnable(false);
			Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The offline path: it parses the stored page-1 JSON as "init" and returns the raw text, which
	 * is null or empty when nothing was cached. Parse errors are only printed.
	 */
	private String getCacheData(){
		String res = PageCache.getCache(PageCache.diaryList, getActivity());	
		if(ll_loading!=null){
		    ll_loading.setVisibility(View.GONE);
		}
		try {
			if(res!=null&&res.length()!=0){
				packageJsontoObj(new JSONObject(res),"init");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	private BroadcastReceiver myBroadcastReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "extras" text is parsed for pushType. If parsing fails, type stays 0, and 0 is
			// one of the types that refresh.
			String data = intent.getStringExtra("extras");
			System.out.println("收到字符串=="+data);
			int type=0;
			try {
				JSONObject jsonObject = new JSONObject(data);
				type=jsonObject.getInt("pushType");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Push types 0, 1, 2, 3, 4, 6 and 7 reload both the feed and the push counts when a
			// network is present; any other type is ignored.
			if(type==1||type==0||type==2||type==3||type==4||type==6||type==7){
			    if(Utils.checkNetworkQuietly(getActivity())){
			    	onRefresh();
			    	getJpushUrl();
			    }
			}
		}
	};
    @Override
    public void onDestroy(){
    	// This unregisters the receiver that registerMessageReceiver set up in onCreateView.
    	getActivity().unregisterReceiver(myBroadcastReceiver);
    	super.onDestroy();	
    }
    public void registerMessageReceiver(){
        // Only broadcasts with this action reach myBroadcastReceiver.
        IntentFilter intentFilter = new IntentFilter("com.valsaria.sms_teacher_push");
        getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
	public void onResume() {
		// A null adapter means no feed has been built yet. With a network, the init load is posted
		// to run 500 ms later; offline, the cache is shown instead.
		if(adapter==null){
			if(ll_loading!=null){
			    ll_loading.setVisibility(View.VISIBLE);
			}
		    if(Utils.checkNetwork(getActivity())){
		    	new Handler().postDelayed(new Runnable(){
	  				@Override
	  				public void run() {
	  					getLogListData(1,requestUrl,"init");
	  				}
	  			},500);
		    }else{
		    	getCacheData();
		    	if(ll_loading!=null){
		    	    ll_loading.setVisibility(View.GONE);
		    	}
		    	
		    }
		}
		// When Const.isRefresh is set, page 1 is loaded again as "init"; the flag is cleared once
		// the reply is parsed.
		if(Const.isRefresh){
			getLogListData(1,requestUrl,"init");
		}
		// The flag is cleared only when a network is present, so an offline resume tries again on
		// the next resume.
		if(Const.isJpushCount){
			if(Utils.checkNetworkQuietly(getActivity())){
				getJpushUrl();
				Const.isJpushCount=false;
			}
		}
		super.onResume();	
	}
	
    /**
	 * 发送评论
	 */
	public void SendMessage(String url,final String diaryActivityId,final String replyUserId,final String replyName,final String content){
		// On code 200, it builds a Comment with the server's id and the current user's id, name
		// and photo from stored preferences. It appends the comment to every entry whose id
		// matches, creating the list if needed, and redraws. A null reply shows a toast; any other
		// code does nothing.
		try {			
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("diaryActivityId",diaryActivityId));
			params.add(new BasicNameValuePair("replyUserId",replyUserId));
			params.add(new BasicNameValuePair("content",content));
			new AsyncObjectLoader().loadObject(url, params, getActivity(), new AsyncObjectHandler() {			
				@Override
				public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					if(myjson!=null){
						try {
							System.out.println("返回结果json数据=="+myjson.toString());
							int code=myjson.getInt("code");
							JSONObject result=myjson.getJSONObject("result");
							if(code==200){
								for(int i=0;i<diaryDataList.size();i++){
								    if(diaryActivityId.equals(diaryDataList.get(i).getId())){
								    	Comment comment=new Comment();
								    	comment.setId(result.getString("id"));
								    	comment.setCreatorId(Utils.getShareUserId(getActivity()));
										comment.setCreatorName(SharedPreferencesUtil.getNickName(getActivity()));
										comment.setCreatorPhoto(SharedPreferencesUtil.getPhoto(getActivity()));
										// The reply fields are set only when replyUserId is
										// non-empty, so a plain comment has no reply target.
										if(replyUserId!=null&&replyUserId.length()>0){
											comment.setReplyUserId(replyUserId);
											comment.setReplyUserName(replyName);
										}
										comment.setContent(content);
										// The time is the current milliseconds as a string, passed
										// through the same DateUtil.getDate used for server times.
										comment.setCreateTime(DateUtil.getDate(System.currentTimeMillis()+""));
										if(diaryDataList.get(i).getCommentList()!=null){
											diaryDataList.get(i).getCommentList().add(comment);
									    }else{
									    	List<Comment> commentList=new ArrayList<Comment>();
									    	commentList.add(comment);
									    	diaryDataList.get(i).setCommentList(commentList);
									    }
								    }
								 }
								adapter.notifyDataSetChanged();
								return;
							}
						} catch (Exception e) {				
							e.printStackTrace();
						}
					}else{
						Toast.makeText(getActivity(), "提交数据失败!", Toast.LENGTH_SHORT).show();
					}
				}
			});		
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * It runs only with a network. It fetches an upload token and, when result is "success", packs
	 * the paths, keys and token into an UploadFile for DailyUploadService.
	 */
	private void uploadCache(final List<String> path_list,final String[] keys){
		if(Utils.checkNetworkQuietly(getActivity())){
    		new AsyncObjectLoader().loadObject(getUpTokenUrl, null, getActivity(),new AsyncObjectHandler(){
    			@Override
    			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
    				if(myjson!=null){
    					try {
    						// the response carries the upload token, so only the result is printed
    						System.out.println("上传缓存相片返回json数据=="+myjson.optString("result"));
    						if(myjson.getString("result").equals("success")){
    							UploadFile uploadfile=new UploadFile();
    							Intent intent = new Intent(getActivity(),DailyUploadService.class);
    							Bundle bundle=new Bundle();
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
    			}
    		});
		}
	}
	/**
	 * 获取极光推送列表
	 */
	private void getJpushUrl(){		
		// On code 200 with a non-empty result, it replaces list_jpush with type and count pairs
		// and sets a new JpushAdapter. An empty result leaves the old counts on screen.
		new AsyncObjectLoader().loadObject(getJPushUrl, null, getActivity(), new AsyncObjectHandler() {			
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
				if(myjson!=null){
					try {
						System.out.println("返回推送json数据=="+myjson.toString());
						int code=myjson.getInt("code");
						// getString throws when "message" is absent, so such a reply goes to the
						// catch and changes nothing.
						myjson.getString("message");
						if(code==200){
							JSONArray result=myjson.getJSONArray("result");
							if(result!=null&&result.length()>0){
								if(list_jpush!=null&&list_jpush.size()>0){
									list_jpush.clear();
								}
								for(int i=0;i<result.length();i++){
									JSONObject obj= result.getJSONObject(i);
									Jpush jpush=new Jpush();
									jpush.setJpushType(obj.getInt("jpushType"));
									jpush.setCount(obj.getInt("count"));
									list_jpush.add(jpush);
								}
								jpushAdapter=new JpushAdapter(getActivity(), list_jpush);
								t_jpush_gridview.setAdapter(jpushAdapter);
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}else{
					Toast.makeText(getActivity(), "请求数据失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
}
