/*
 * Shows a paged list of the user's message records fetched from the server and displayed through
 * SquareAdapter in mode 4. initView sets up the list, the popup menu and an adapter over the
 * shared diaryDataList, then requests page 1 with the action "init"; onRefresh and onLoadMore send
 * the same request with "refresh" or "loadMore". Each response passes through getmessageData's
 * callback into packageJsontoObj, which parses the entries into diaryDataList and then, depending
 * on the action, notifies or replaces the adapter and stops the list's refresh or load-more
 * indicator. countPage and totalPage are shared by the request methods and the parser, which use
 * them to decide when load-more is switched off.
 */
package com.valsaria.huayoutong.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsaria.enity.Comment;
import com.valsaria.enity.DiaryData;
import com.valsaria.enity.Islike;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.square.adapter.SquareAdapter;
import com.valsaria.popup.ActionItem;
import com.valsaria.popup.TitlePopup;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.PageCache;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息记录
 *
 */
public class Message_recordActivity extends MyActivity implements XListView.IXListViewListener {
	private final static String TAG = "Message_recordActivity";
	private XListView lv_message_record;
	private LinearLayout ll_loading; //加载动画
	private String MymessageUrl = Const.REQUEST_HOST + "mobile/my/my_message";
	/**
	 * The 1-based page last requested. onRefresh resets it to 1 and onLoadMore raises it before
	 * requesting; a load-more that is not sent or fails lowers it again.
	 */
	private int countPage = 1; //页码默认是1
	/**
	 * Page count read from the last response's "totalPages". It is 0 until a response arrives, so
	 * an early onLoadMore raises countPage to 2, finds 2 > 0 and disables load-more.
	 */
	private int totalPage;
	/**
	 * Timestamp taken when a refresh is sent; it is shown as the list's refresh time once the
	 * refresh response is handled.
	 */
	private String time;
	private SquareAdapter adapter;
	private List<DiaryData> diaryDataList = new ArrayList<DiaryData>(); //内容
	/**
	 * Popup handed to the adapter so it can be shown for list rows.
	 */
	private TitlePopup titlePopup; //下拉列表菜单
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_record);
		
		initTitle();
		initView();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		//设置标题
		TitlebarUtil.showTitlebarName(this, "消息记录").setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				   // The null checks cover a tap on the title before initView has created the list
				   // and adapter; otherwise the tap redraws the rows and scrolls back to the top.
				   if (lv_message_record != null && adapter != null) {
					   adapter.notifyDataSetChanged();
					   lv_message_record.smoothScrollToPosition(0);
				 }
			}
		});
		//返回按钮
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		//初始化布局
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		lv_message_record=(XListView) findViewById(R.id.lv_message_record);
		// Pull-to-refresh stays off for this screen; load-more is switched off here and turned
		// back on below, once the listener is attached.
		lv_message_record.setPullRefreshEnable(false);
		lv_message_record.setPullLoadEnable(false);
		//List列表点击事件菜单
		titlePopup = new TitlePopup(this, Utils.dip2px(Message_recordActivity.this, 165), Utils.dip2px(Message_recordActivity.this, 40));
		titlePopup.addAction(new ActionItem(this, "点赞", R.drawable.circle_praise));//点赞
		titlePopup.addAction(new ActionItem(this, "评论", R.drawable.circle_comment));//评论
		titlePopup.addAction(new ActionItem(this, "分享", R.drawable.share_h));//分享
		titlePopup.addAction(new ActionItem(this, "修改", R.drawable.update_diary));//修改
		
		lv_message_record.setPullLoadEnable(true);
		lv_message_record.setXListViewListener(this);
		// The two true flags pause image loading while the list scrolls and while it flings.
		lv_message_record.setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		lv_message_record.setAdapter(adapter = new SquareAdapter(this, diaryDataList, lv_message_record,titlePopup, 4)); // empty until the first page arrives
		// The loading view stays up until the first response. Without a network it is hidden at
		// once, no request is sent and the list stays empty.
		ll_loading.setVisibility(View.VISIBLE);
		//加载数据
		if(Utils.checkNetwork(this)){
			getmessageData(countPage,MymessageUrl,"init");
		}else{
			ll_loading.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取数据
	 * @param pageNo
	 * @param url
	 * @param action
	 */
	public void getmessageData(final int pageNo, String url , final String action) {
		// Sends the page number as the only parameter. The handler hides the loading view, passes
		// a non-null JSON to packageJsontoObj with the same action and only prints parse errors; a
		// null JSON shows a failure toast.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
			AsyncObjectLoader loader = new AsyncObjectLoader(); 
			loader.loadObject(url, params, this, new AsyncObjectHandler(){
				@Override
				public void loadFinshHandler(JSONObject myjson,boolean iserror){
					ll_loading.setVisibility(View.GONE);
					if(myjson!=null){
						try {
							packageJsontoObj(myjson,action);//将结果放入集合并且放入缓存
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(Message_recordActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
						// 请求失败：收起列表的刷新和加载，未取到的页下次再取
						lv_message_record.stopRefresh();
						lv_message_record.stopLoadMore();
						// Only a load-more raised countPage, so only a load-more is rolled back.
						// For example, a failed request for page 3 leaves countPage at 2, and the
						// next onLoadMore asks for page 3 again.
						if ("loadMore".equals(action)) {
							countPage--;
						}
					}
				}
			});
		} catch (Exception e) {
			// Hides the loading view here, since an exception thrown while the request is being
			// built or sent leaves it showing otherwise.
			e.printStackTrace();
			ll_loading.setVisibility(View.GONE);
		}
	}

	/**
	 * 将json数据转换成对象 并且将数据放入缓存
	 * @param myjson
	 * @param action
	 * @throws Exception
	 */	
	@SuppressLint("SimpleDateFormat") private void packageJsontoObj(JSONObject myjson, String action) throws Exception {
		// totalPages is expected as a string. A missing or non-numeric value throws before the
		// list is touched, and the exception is printed by the caller.
		String total = (String) Utils.getJsonObj(myjson, "totalPages");
		totalPage = Integer.valueOf(total).intValue();
		JSONArray resultList=(JSONArray) Utils.getJsonObj(myjson, "result");
		// An empty or missing result array leaves diaryDataList unchanged and falls to the else
		// branch at the end.
		if (resultList!= null && resultList.length()>0) {
			// Old entries are cleared only once new ones have arrived and the action is not
			// loadMore, so init and refresh replace the list while loadMore appends to it.
			if (diaryDataList != null && diaryDataList.size()>0) {
				if (!"loadMore".equals(action)) {//不是加载更多时清空版块数据
					diaryDataList.clear();
				}
			}
			for (int i = 0; i < resultList.length(); i++){//大的循环
				DiaryData diaryData = new DiaryData();
				JSONObject obj=resultList.getJSONObject(i);
				diaryData.setId((String) Utils.getJsonObj(obj, "id"));
				diaryData.setDiaryOrActivity(obj.getInt("diaryOrActivity"));
				// JSONObject.getString throws on any missing key here, which abandons the rest of
				// the page; entries already appended stay in the list.
				diaryData.setCreateTime(DateUtil.getDate(obj.getString("createTime")));
				diaryData.setCreatorName(obj.getString("creatorName"));
				diaryData.setCreatorId(obj.getString("creatorId"));
				diaryData.setCreatorPhoto(obj.getString("creatorPhoto"));
				diaryData.setContent(obj.getString("content"));
				diaryData.setShareId(obj.getString("shareId"));
				diaryData.setStorageType(obj.getInt("storageType"));
				if (obj.getInt("diaryOrActivity")==1) { //如果是活动部分的数据，则需要addList这些数据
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
				//图片处理
				String imgSrc = obj.getString("link");
				// link and thumbLink are comma-separated lists, so "a.jpg,b.jpg" gives two
				// entries. An empty string leaves the field unset.
				if(imgSrc!=null && imgSrc.length()>0){
					diaryData.setLink(imgSrc.split(","));
				}
				String imgSrcthumb = obj.getString("thumbLink");
				if(imgSrcthumb!=null && imgSrcthumb.length()>0){
					diaryData.setThumbLink(imgSrcthumb.split(","));
				}
				// Comments and likes are attached only when their arrays are present and
				// non-empty; otherwise the entry keeps the DiaryData defaults.
				JSONArray commentList=(JSONArray) Utils.getJsonObj(obj, "commentList");//评论
				JSONArray islikeList=(JSONArray) Utils.getJsonObj(obj, "islikeList");//喜欢
				if (commentList!= null && commentList.length()>0) {//评论
					List<Comment> commentlist = new ArrayList<Comment>();
					for (int j = 0; j < commentList.length(); j++){
						JSONObject commentObj=commentList.getJSONObject(j);
						Comment comment = new Comment();
						comment.setId(commentObj.getString("id"));
						comment.setCreatorId(commentObj.getString("creatorId"));
						comment.setCreatorName(commentObj.getString("creatorName"));
						comment.setReplyUserId(commentObj.getString("replyUserId"));
						comment.setReplyUserName(commentObj.getString("replyUserName"));
						comment.setContent(commentObj.getString("content"));
						comment.setCreatorPhoto(commentObj.getString("creatorPhoto"));
						comment.setCreateTime(DateUtil.getDate(commentObj.getString("createTime")));
						commentlist.add(comment);
					}
					diaryData.setCommentList(commentlist);
				}
				
				if (islikeList!= null && islikeList.length()>0) {//点赞列表
					List<Islike> islikelist = new ArrayList<Islike>();
					for (int j = 0; j < islikeList.length(); j++){
						JSONObject likeObj=islikeList.getJSONObject(j);
						Islike islike = new Islike();
						islike.setId(likeObj.getString("id"));
						islike.setTruename(likeObj.getString("truename"));
						islike.setPhoto(likeObj.getString("photo"));
						islikelist.add(islike);
					}
					diaryData.setIslikeList(islikelist);
				}
				diaryDataList.add(diaryData);
			}
			
			if ("refresh".equals(action)) {
				//下拉刷新
				//加载数据
				if ((diaryDataList != null && diaryDataList.size()>0)) {
					adapter.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
					Toast.makeText(Message_recordActivity.this, "没有数据!", Toast.LENGTH_SHORT).show();
				}
				//判断是否是最后一页，是就关闭加载更多
				if (countPage == totalPage) {
					lv_message_record.setPullLoadEnable(false);
				} else {
					lv_message_record.setPullLoadEnable(true);
				}
				if (lv_message_record != null) {
					//刷新完毕
					lv_message_record.stopRefresh();
					// Uses the time recorded in onRefresh when this refresh was sent.
					lv_message_record.setRefreshTime(time);
				}
			} else if ("loadMore".equals(action)) {
				//加载更多
				if ((diaryDataList!= null && diaryDataList.size()>0)) {
					adapter.notifyDataSetChanged();
				}
				//判断是否是最后一页，是就关闭加载更多
				if (countPage == totalPage) {
					lv_message_record.setPullLoadEnable(false);
				}
				if (lv_message_record != null) {
					lv_message_record.stopLoadMore();
				}
				
			}else if ("init".equals(action)) {
				////第一次加载数据
				Log.i(TAG, "list集合=="+diaryDataList.size());
				//设置adapter 
				adapter = new SquareAdapter(this, diaryDataList, lv_message_record,titlePopup, 4);//4的情况是消息记录的adapter
				// For init, a new adapter is built over the same diaryDataList and set on the
				// list, replacing the empty one from initView. Only the init response is written
				// to the page cache.
				lv_message_record.setAdapter(adapter);
				if (myjson!=null) {//把原始数据放入缓存
					PageCache.saveCache(PageCache.messageRecordList, myjson.toString(), this);
				}
			}
			
		}else {
			// An empty page stops both indicators, and countPage keeps the value onLoadMore gave
			// it.
			Toast.makeText(Message_recordActivity.this, "暂时还没有任何消息记录!", Toast.LENGTH_SHORT).show();
			lv_message_record.stopRefresh();
			lv_message_record.stopLoadMore();
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh always starts again from page 1. Without a network nothing is sent.
		countPage = 1;
		if(Utils.checkNetwork(this)){
			getmessageData(countPage,MymessageUrl,"refresh");
			time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		}
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Moves to the next page before checking it against totalPage. For example, countPage 2
		// with totalPage 3 requests page 3, while countPage 3 becomes 4, which exceeds 3, so
		// load-more is disabled with a toast.
		countPage++;
		if (countPage <= totalPage) {
			if(Utils.checkNetwork(this)){
				getmessageData(countPage,MymessageUrl,"loadMore");
			}else{
				// Takes back the increment and closes the indicator, since no request was sent.
				countPage--;
				lv_message_record.stopLoadMore();
			}
		}else{
			lv_message_record.setPullLoadEnable(false);
			Toast.makeText(Message_recordActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
		}
	}
}
