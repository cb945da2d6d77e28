/*
 * Shows one diary or activity entry as a single-row list. The id comes from the launching intent
 * and is posted to the diary-detail endpoint. The response's "result" object is turned into one
 * DiaryData, with its images, comments, likes and attendees, and is shown through a SquareAdapter.
 * init must run before initView, because init reads the id and builds the popup menu that the
 * request and the adapter use. If the network check fails, no request is sent and the list stays
 * empty.
 */
package com.valsaria.huayoutong.diary;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valsaria.enity.Attend;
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
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看详情界面<br>
 * 
 */
public class MessageActvity extends MyActivity {

    private static String TAG = MessageActvity.class.getSimpleName();
    /**
     * Backing list for the adapter. Each successful response appends one entry, and the list is
     * handed to a new SquareAdapter.
     */
    private List<DiaryData> singleDiaryList = new ArrayList<DiaryData>();
    /**
     * Public and static, so it can be reached without an instance of this activity. It is assigned
     * in initView and is also passed into the adapter.
     */
    public static XListView lv_message;
    private SquareAdapter adapter;
    /**
     * Built once in init and passed to the adapter, so every row shares the same action menu.
     */
    private TitlePopup titlePopup;

    /**
     * Detail endpoint. It takes the entry id under the parameter name diaryActivityId.
     */
    private String item_diaryUrl = Const.REQUEST_HOST + "mobile/diary_activity/list_diary";
    /**
     * Read from the "diaryid" intent extra, which NewMessageActivity sets from a message's
     * contentId. It is null if the launching intent did not supply it.
     */
    String diaryid;

    /**
     * Order matters here: init sets diaryid and titlePopup before initView sends the request that
     * needs them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        init();
        initTitle();
        initView();

    }
    
    @Override
    public void init() {
    	super.init();
    	// The popup size is given as 165 by 40 dp and converted to pixels for the current screen
    	// density.
    	titlePopup = new TitlePopup(this, Utils.dip2px(this, 165), Utils
    			.dip2px(this, 40));
    	// Four actions are added in this order: like, comment, share and edit.
    	titlePopup.addAction(new ActionItem(this, "点赞",
    			R.drawable.circle_praise));
    	titlePopup.addAction(new ActionItem(this, "评论",
    			R.drawable.circle_comment));
    	titlePopup
    			.addAction(new ActionItem(this, "分享", R.drawable.share_h));
    	titlePopup.addAction(new ActionItem(this, "修改", R.drawable.update_diary));
    	
        //点击消息列表内容，获取日志详情，实现跳转查看详情
        
        diaryid = getIntent().getStringExtra("diaryid");
    }
    
    @Override
    public void initTitle() {
    	super.initTitle();
    	TitlebarUtil.showTitlebarName(this,"消息记录");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    /**
     * Only delegates to the base implementation; the back button's click handler ends up here.
     */
    @Override
    public void finish() {
    	super.finish();
    }

    @Override
    public void initView() {
        super.initView();

        lv_message = (XListView) findViewById(R.id.lv_message);
        // Refresh and load-more are both turned off because the screen only ever shows the single
        // fetched entry.
        lv_message.setPullRefreshEnable(false);
        lv_message.setPullLoadEnable(false);
        // Offline, the request is skipped silently and no toast is shown.
        if (Utils.checkNetwork(this)) {
            // 查询请求数据
            getReceiverMsg(item_diaryUrl, diaryid);
        }
    }

    /**
     * 获取数据，显示在listview中
     */
    private void getReceiverMsg(String url, String diaryid) {
        // Only exceptions thrown while building or starting the request reach the outer catch and
        // show the failure toast. Errors inside the asynchronous callback are only printed.
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("diaryActivityId", diaryid));

            new AsyncObjectLoader().loadObject(url, params, MessageActvity.this, new AsyncObjectHandler() {
                @Override
                public void loadFinshHandler(JSONObject myjson, boolean iserror) {
                    try {
                        if (myjson != null) {
                            // getJSONObject throws if "result" is missing or is not an object. The
                            // catch below then swallows it, and nothing is added to the list.
                            JSONObject result = myjson.getJSONObject("result");
                            System.out.println("返回myjson数组===" + result.toString());
                            // An empty result object adds no entry and leaves the adapter unset.
                            if (result != null && result.length() > 0) {
                                DiaryData diarydata = new DiaryData();

                                // "link" is a comma-separated string, for example "a.jpg,b.jpg"
                                // becomes ["a.jpg", "b.jpg"]. An empty string leaves the link
                                // array unset. getString throws if the key is absent, which
                                // abandons the whole entry.
                                String imgSrc = result.getString("link");
                                if (imgSrc != null && imgSrc.length() > 0) {
                                    diarydata.setLink(imgSrc.split(","));
                                }
                                // Thumbnails are split the same way as "link". Their order is
                                // taken as given and is not checked against the full images.
                                String imgSrcthumb = result.getString("thumbLink");
                                if (imgSrcthumb != null && imgSrcthumb.length() > 0) {
                                    diarydata.setThumbLink(imgSrcthumb.split(","));
                                }
                                diarydata.setId(result.getString("id"));
                                diarydata.setDiaryOrActivity(result.getInt("diaryOrActivity"));
                                diarydata.setCreateTime(DateUtil.getDate(result.getString("createTime")));
                                diarydata.setCreatorName(result.getString("creatorName"));
                                diarydata.setCreatorId(result.getString("creatorId"));
                                diarydata.setCreatorPhoto(result.getString("creatorPhoto"));
                                diarydata.setContent(result.getString("content"));
                                diarydata.setShareId(result.getString("shareId"));
                                diarydata.setStorageType(result.getInt("storageType"));
                                // optInt falls back to 0 when visibleType is absent. Every getInt
                                // field above throws instead, which drops the entry.
                                diarydata.setVisibleType(result.optInt("visibleType"));
                                // A diaryOrActivity value of 1 marks an activity. All nine
                                // activity fields are then required, and a single missing key
                                // aborts parsing.
                                if (result.getInt("diaryOrActivity") == 1) {
                                    diarydata.setActivityPhone(result.getString("activityPhone"));
                                    diarydata.setActivityPlace(result.getString("activityPlace"));
                                    diarydata.setActivityStartTime(result.getString("activityStartTime"));
                                    diarydata.setActivityEndTime(result.getString("activityEndTime"));
                                    diarydata.setCollectCount(result.getInt("collectCount"));
                                    diarydata.setAttendCount(result.getInt("attendCount"));
                                    diarydata.setIsAttented(result.getInt("isAttented"));
                                    diarydata.setIsCollected(result.getInt("isCollected"));
                                    diarydata.setIsInvited(result.getInt("isInvited"));
                                }
                                // Each nested array is read through Utils.getJsonObj and cast to
                                // JSONArray.
                                JSONArray commentList = (JSONArray) Utils.getJsonObj(result, "commentList");
                                JSONArray islikeList = (JSONArray) Utils.getJsonObj(result, "islikeList");
                                JSONArray attendList = (JSONArray) Utils.getJsonObj(result, "attendList");
                                // If the array is absent or empty, the entry's comment list stays
                                // null rather than becoming an empty list. The same rule applies
                                // to likes and attendees below.
                                List<Comment> commentlist = null;
                                if (commentList != null && commentList.length() > 0) {
                                    commentlist = new ArrayList<Comment>();
                                    for (int j = 0; j < commentList.length(); j++) {
                                        JSONObject obj = commentList.getJSONObject(j);
                                        Comment comment = new Comment();
                                        comment.setId(obj.getString("id"));
                                        comment.setCreatorId(obj.getString("creatorId"));
                                        comment.setCreatorName(obj.getString("creatorName"));
                                        comment.setReplyUserId(obj.getString("replyUserId"));
                                        comment.setReplyUserName(obj.getString("replyUserName"));
                                        comment.setContent(obj.getString("content"));
                                        comment.setCreatorPhoto(obj.getString("creatorPhoto"));
                                        // The comment's creation time is converted with
                                        // DateUtil.getDate, the same way as the entry's
                                        // createTime.
                                        comment.setCreateTime(DateUtil.getDate(obj.getString("createTime")));
                                        commentlist.add(comment);
                                    }
                                }
                                diarydata.setCommentList(commentlist);

                                // Each like keeps only its id, truename and photo.
                                List<Islike> islikelist = null;
                                if (islikeList != null && islikeList.length() > 0) {
                                    islikelist = new ArrayList<Islike>();
                                    for (int j = 0; j < islikeList.length(); j++) {
                                        JSONObject obj = islikeList.getJSONObject(j);
                                        Islike islike = new Islike();
                                        islike.setId(obj.getString("id"));
                                        islike.setTruename(obj.getString("truename"));
                                        islike.setPhoto(obj.getString("photo"));
                                        islikelist.add(islike);
                                    }
                                }
                                diarydata.setIslikeList(islikelist);

                                List<Attend> attendlist = null;
                                if (attendList != null && attendList.length() > 0) {
                                    attendlist = new ArrayList<Attend>();
                                    for (int j = 0; j < attendList.length(); j++) {
                                        JSONObject obj = attendList.getJSONObject(j);
                                        Attend attend = new Attend();
                                        attend.setId(obj.getString("id"));
                                        // Attendee keys "truename" and "photo" map to the Attend
                                        // fields name and photoPath.
                                        attend.setName(obj.getString("truename"));
                                        attend.setPhotoPath(obj.getString("photo"));
                                        attendlist.add(attend);
                                    }
                                }
                                diarydata.setAttendList(attendlist);
                                // The entry is appended, then a fresh adapter is built over the
                                // whole list. The list view, the shared popup and the value 6 are
                                // passed to it.
                                singleDiaryList.add(diarydata);
                                adapter = new SquareAdapter(MessageActvity.this, singleDiaryList,
                                		lv_message, titlePopup, 6);
                                lv_message.setAdapter(adapter);
                            }
                        }
                    } catch (Exception e) {
                        // A parsing failure is only printed. The user sees no message, and the
                        // list keeps whatever it held before.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The toast only covers failures raised before the asynchronous call returns.
            Toast.makeText(MessageActvity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
        }
    }

}
