/*
 * Shows one user's paged feed of diary entries and activities and lets the viewer like, comment,
 * reply, share, edit, delete, collect and attend. onCreate builds the title bar, the row action
 * popup and the XListView. getListFromUrl posts the page, user, year and month, and
 * packageJsontoObj turns the reply into DiaryData rows that PaginationAdapter renders. Pull-down
 * and load-more go through onRefresh and onLoadMore; while a year and month are picked, these step
 * the month forward or back instead of only paging. Fields such as diaryActivityId, replyUserId,
 * islikePosition and isOrNolike carry the chosen row and reply target from a click to the popup or
 * comment box that acts on it, so each click handler must set them before opening that UI.
 */
package com.valsaria.huayoutong.diary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.Comment;
import com.valsaria.enity.DiaryData;
import com.valsaria.enity.Islike;
import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.square.ActivitiesdetailsActivity;
import com.valsaria.photo.ViewPagerActivity2;
import com.valsaria.popup.ActionItem;
import com.valsaria.popup.TitlePopup;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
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
import com.valsaria.widget.MyShareDialog;
import com.valsaria.widget.MyViewGroup;
import com.valsaria.widget.wheelview.NumericWheelAdapter;
import com.valsaria.widget.wheelview.WheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日记主页列表
 */
public class GrowUpDailyListActivity extends MyActivity implements Serializable, TitlePopup.OnItemOnClickListener, XListView.IXListViewListener{
    /**
     * Clear button inside dateDiv; its click in setListener drops the month filter and reloads
     * page 1 of the unfiltered feed.
     */
    private TextView tv_back;
    /**
     * Bar showing the picked year and month. findViewsById hides it and the tv_back click hides it
     * again; it is shown only when the month picker's finish button is pressed.
     */
    private LinearLayout dateDiv;
    private LinearLayout ll_loading;
    private RelativeLayout rl_date;
    /**
     * Row clicks arrive shifted by one, so the item click handler reads diaryDataList at position
     * - 1 to reach the row that was tapped.
     */
    private XListView listView;
    /**
     * Replaced by a fresh PaginationAdapter on every "init" reply in packageJsontoObj. Click
     * handlers therefore call adapter.notifyDataSetChanged on whichever instance is current when
     * they run.
     */
    private PaginationAdapter adapter;
    /**
     * One popup is shared by every row. The row that opened it is recorded in islikePosition by
     * the ll_more click, and onItemClick acts on that row.
     */
    private TitlePopup titlePopup;
    /**
     * Scratch container reassigned by getView for each like or comment block. It ends up holding
     * the block built last and is not read anywhere else.
     */
    private LinearLayout child;

    /**
     * Holds whichever popup was opened last, either the month picker or the comment box. The date
     * icon only checks this field, so tapping it while the comment box is showing dismisses the
     * comment box rather than opening the picker.
     */
    private PopupWindow mPopupWindow;     //弹出数据选择对话框
    /**
     * Range of the year wheel. Wheel index 0 is START_YEAR, so index k is year START_YEAR + k, and
     * END_YEAR gives the largest index of 99. The finish handler rebuilds the year string from
     * that index on this basis.
     */
    private static int START_YEAR = 2000, END_YEAR = 2099;
    /**
     * Labels inside dateDiv. The picker's finish button sets them, and onRefresh and onLoadMore
     * rewrite them each time they step the month.
     */
    private TextView syear, smonth;

    /**
     * This screen's rows. The adapter, the like, comment and collect handlers, and the DataUtil
     * calls all read and mutate this same list.
     */
    public ArrayList<DiaryData> diaryDataList = new ArrayList<DiaryData>();

    /**
     * Id of the row that the next comment, reply or popup like targets. Click handlers set it
     * before opening the comment box, and the submit button passes it to SendMessage, so a stale
     * value would send the comment to the previous row.
     */
    private String diaryActivityId;
    /**
     * Name of the user being replied to. It travels only into the locally built Comment in
     * SendMessage and is never sent to the server.
     */
    private String replyUserName;
    /**
     * Null for a top-level comment. Every "comment" entry point resets it, and a tap on a name
     * sets it to that user's id. SendMessage copies it into the new Comment only when it is
     * non-empty, which decides whether getView draws a reply or a plain comment.
     */
    private String replyUserId;
    /**
     * Every list load (init, refresh, load-more, month change) posts to this one endpoint; only
     * the page, year and month parameters differ.
     */
    private String requestUrl = Const.REQUEST_HOST + "mobile/my/personal_page";
    private String requestDelUrl = Const.REQUEST_HOST + "mobile/diary_activity/deleteDiaryActivity";    //删除日记活动
    private String submitUrl = Const.REQUEST_HOST + "mobile/diary_activity/storeDiaryActivityComment";  //提交发言
    private String deleteCommentUrl = Const.REQUEST_HOST + "mobile/diary_activity/deleteDiaryActivityComment";  //删除发言
    private String addCollectUrl = Const.REQUEST_HOST + "mobile/diary_activity/addCollect";             //收藏
    private String addAttendUrl = Const.REQUEST_HOST + "mobile/diary_activity/addAttend";             //参加
    private String islikeUrl = Const.REQUEST_HOST + "mobile/diary_activity/addLike";       //点赞
    /**
     * Whether the current user already likes the row that opened the popup. The ll_more click sets
     * it, onItemClick case 1 reads it to decide between adding and removing, and both like paths
     * reset it to false afterwards. Inside the heart-icon click it is reused to mark that a like
     * was removed.
     */
    private boolean isOrNolike = false;    //判断是否点赞
    /**
     * Index into diaryDataList of the row whose "more" button opened titlePopup. Popup cases 1 to
     * 3 read and change that row.
     */
    private int islikePosition = 0;

    /**
     * Page last asked for. onLoadMore increments it before requesting and undoes that when the
     * request cannot go out or fails; onRefresh and the month controls reset it to 1.
     */
    private int pageNo = 1;
    DisplayImageOptions options;
    /**
     * Copied from "totalPages" of the latest non-empty reply. An empty reply leaves the previous
     * value in place.
     */
    private int totalPage;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    List<NameValuePair> params;
    /**
     * Time of the last pull-down, formatted by onRefresh as yyyy-MM-dd HH:mm:ss and shown by the
     * "refresh" branch of packageJsontoObj as the list's refresh time.
     */
    private String time;
    /**
     * Numeric copies of the picked month, used by onRefresh and onLoadMore to step forward or back
     * and then turned back into yearstr and monthstr. They mean something only while isRefresh is
     * true.
     */
    private int mYear = 0;  //当前年
    private int mMonth = 0;   //当前月
    /**
     * Sent as the "year" and "month" request parameters. They are null until a month is picked and
     * empty strings after the filter is cleared.
     */
    private String yearstr, monthstr; //数据查询选择的年月
    /**
     * True while a year-month filter is active. It switches onRefresh and onLoadMore from plain
     * paging to month stepping and makes load-more skip the last-page cut-off.
     */
    private boolean isRefresh = false; //判断是否按年月查询
    /**
     * Taken from the "id" intent extra. Comparing it with the logged-in user's id picks the title
     * text and decides whether the row owner controls appear.
     */
    private String userId;  //当前查看的用户id
    private String userName;  //当前查看的用户名

    /**
     * The call order matters: init must run before initTitle, which reads userId and userName, and
     * findViewsById before setListener, which attaches to tv_back and listView. The adapter is set
     * before the first request so that packageJsontoObj's empty-reply branch always has an adapter
     * to notify. Page 1 is requested only when the network check passes.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growupdailylist);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        initTitle();
        findViewsById();
        setListener();
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter = new PaginationAdapter()); // empty until the first page arrives
        ll_loading.setVisibility(View.VISIBLE);
        if (Utils.checkNetwork(GrowUpDailyListActivity.this)) {  //检查网络
            getListFromUrl(1, requestUrl, "init");
        }
    }

    /**
     * The intent must carry the "id" extra, because userId.equals is called on it. userName is
     * read only when viewing another user; for the user's own diary it stays null and initTitle
     * uses the fixed title instead.
     */
    public void init() {
        super.init();
        Intent intent = getIntent();
        userId = intent.getStringExtra("id");
        if(!userId.equals(Utils.getShareUserId(GrowUpDailyListActivity.this))){
            userName=intent.getStringExtra("name");
        }
    }

    @Override
    public void initTitle() {
        // Tapping the title refreshes the rows and returns to the top. The own-diary title scrolls
        // there smoothly, while the other-user title jumps straight there with setSelection(0).
        if(userId.equals(Utils.getShareUserId(GrowUpDailyListActivity.this))){
            TitlebarUtil.showTitlebarName(this, "我的日记").setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    if (listView != null && adapter != null) {
                        adapter.notifyDataSetChanged();
                        listView.smoothScrollToPosition(0);
                    }
                }
            });
        }else{
            TitlebarUtil.showTitlebarName(this, userName+"的日记").setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listView != null && adapter != null) {
                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                    }
                }
            });
        }

        TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("。。。。finish....");
                finish();
            }
        });

        // The date icon toggles the year-month picker. Each opening builds a new popup through
        // initSearchPopuptWindow, so the wheels reset to the current month every time.
        rl_date = TitlebarUtil.showRight1View(this, R.drawable.date);
        rl_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    initSearchPopuptWindow();
                }
            }
        });

    }

    /**
     * Finds the views, hides the month bar, builds the image options and the row action popup, and
     * attaches the row click. Both initParam and titlePopup must exist before any row is drawn,
     * because getView uses options and the ll_more click uses titlePopup.
     */
    private void findViewsById() {
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        dateDiv = (LinearLayout) findViewById(R.id.dateDiv);
        dateDiv.setVisibility(View.GONE);
        tv_back = (TextView) findViewById(R.id.tv_date_back);
        syear = (TextView) findViewById(R.id.syear);
        smonth = (TextView) findViewById(R.id.smonth);

        listView = (XListView) findViewById(R.id.lv_growupdailyList);
        initParam();

        // The popup is 165 x 40 dp. onItemClick receives TitlePopup's action code: 0 comment,
        // 1 like (the first action added below), 2 share, 3 edit.
        titlePopup = new TitlePopup(GrowUpDailyListActivity.this, Utils.dip2px(this, 165), Utils.dip2px(this, 40));
        // 给标题栏弹窗添加子类
        titlePopup.addAction(new ActionItem(this, "赞", R.drawable.circle_praise));
        titlePopup.addAction(new ActionItem(this, "评论", R.drawable.circle_comment));
        titlePopup.addAction(new ActionItem(this, "分享", R.drawable.share_h));
        titlePopup.addAction(new ActionItem(this, "修改", R.drawable.update_diary));
        titlePopup.setItemOnClickListener(this);

        // Only activity rows open a detail screen. It receives the row id, shareId, content and,
        // when thumbnails exist, the first thumbnail name as "img_id"; diary rows ignore the tap.
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                System.out.println("活动id1==" + diaryDataList.get(position - 1).getId());
                if (diaryDataList.get(position - 1).getDiaryOrActivity() == 1) {   //活动:1;日记:0
                    System.out.println("活动id==" + diaryDataList.get(position - 1).getId());
                    Intent intent = new Intent(GrowUpDailyListActivity.this, ActivitiesdetailsActivity.class);
                    intent.putExtra("diaryActivityId", diaryDataList.get(position - 1).getId());
                    intent.putExtra("shareId", diaryDataList.get(position - 1).getShareId());
                    intent.putExtra("content",diaryDataList.get(position - 1).getContent());
                    if (diaryDataList.get(position - 1).getThumbLink() != null && diaryDataList.get(position - 1).getThumbLink().length > 0) {
                        intent.putExtra("img_id", diaryDataList.get(position - 1).getThumbLink()[0]);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onItemClick(ActionItem item, int position) {
        switch (position) {
            case 0:  //评论
                // A null reply target makes the submitted text a top-level comment on
                // diaryActivityId rather than a reply.
                replyUserId = null;
                initPopuptWindow("评论:");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                titlePopup.dismiss();
                break;
            case 1:  //赞
                // The like toggle is posted first, and the local list is then updated at once
                // without waiting for the server. isOrNolike, worked out when the popup opened,
                // decides whether the current user's entry is added or removed, and the first
                // action's label is flipped to match.
                DataUtil.PostOperationData(GrowUpDailyListActivity.this, islikeUrl, diaryActivityId, 0, 0, diaryDataList, listView, 0);
                if (!isOrNolike) {
                    titlePopup.getAction(0).setItemTv("取消点赞");
                    Islike islike = new Islike();
                    islike.setId(Utils.getShareUserId(GrowUpDailyListActivity.this));
                    islike.setTruename(SharedPreferencesUtil.getNickName(GrowUpDailyListActivity.this));
                    islike.setPhoto(SharedPreferencesUtil.getPhoto(GrowUpDailyListActivity.this));
                    if (diaryDataList.get(islikePosition).getIslikeList() != null) {
                        diaryDataList.get(islikePosition).getIslikeList().add(islike);
                    } else {
                        List<Islike> islikeList = new ArrayList<Islike>();
                        islikeList.add(islike);
                        diaryDataList.get(islikePosition).setIslikeList(islikeList);
                    }
                } else {
                    titlePopup.getAction(0).setItemTv("赞");
                    // Removes every entry whose id equals the logged-in user id from that row's
                    // liker list.
                    for (int i = 0; i < diaryDataList.get(islikePosition).getIslikeList().size(); i++) {
                        if (Utils.getShareUserId(GrowUpDailyListActivity.this).equals(diaryDataList.get(islikePosition).getIslikeList().get(i).getId())) {
                            diaryDataList.get(islikePosition).getIslikeList().remove(i);
                        }
                    }
                }

                // Reset so that the next opening of the popup starts from the state computed by
                // the ll_more click.
                isOrNolike = false;
                adapter.notifyDataSetChanged();
                titlePopup.dismiss();
                break;
            case 2:     //分享
                MyShareDialog myDialogShare = null;
                // Diary rows (0) and activity rows get different share titles. The body is the
                // row's HTML content rendered to text by Html.fromHtml and turned into a String by
                // the "" concatenation, and the row's shareId is passed along.
                if (diaryDataList.get(islikePosition).getDiaryOrActivity() == 0) {
                    myDialogShare = new MyShareDialog(this, null, null, "我在华幼通发表了一篇日记，快来看看吧!",
                            "" + Html.fromHtml(diaryDataList.get(islikePosition).getContent()), 1, diaryDataList.get(islikePosition).getShareId(), null);
                } else {
                    myDialogShare = new MyShareDialog(this, null, null, "我在华幼通发起了一个活动，快来看看吧!",
                            "" + Html.fromHtml(diaryDataList.get(islikePosition).getContent()), 1, diaryDataList.get(islikePosition).getShareId(), null);
                }

                if (myDialogShare != null) {
                    myDialogShare.show();
                }
                titlePopup.dismiss();
                break;
            case 3:  //修改
                // Only diaries can be edited: the whole DiaryData goes to UpdateDiaryActivity as
                // the serializable "diary" extra. Activity rows only get a toast.
                if (diaryDataList.get(islikePosition).getDiaryOrActivity() == 0) {  //活动:1;日记:0
                    Intent intent = new Intent(this, UpdateDiaryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("diary", diaryDataList.get(islikePosition));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "活动内容不能修改!", Toast.LENGTH_SHORT).show();
                }
                titlePopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Same first-page load as onCreate: page 1 with action "init", which rebuilds the adapter when
     * the reply arrives.
     */
    public void loadinit() {
        if (Utils.checkNetwork(GrowUpDailyListActivity.this)) {
            getListFromUrl(1, requestUrl, "init");
        }
    }

    public void setListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty strings are set before the request so that the reload carries blank year
                // and month parameters. The rows are removed at once and the flag is cleared, so
                // later pulls page through the unfiltered feed again.
                yearstr = "";
                monthstr = "";
                dateDiv.setVisibility(View.GONE);
                adapter.clearItem();
                adapter.notifyDataSetChanged();
                pageNo = 1;
                getListFromUrl(1, requestUrl, "init");
                isRefresh = false;
            }
        });

        // Universal Image Loader's PauseOnScrollListener stops image loading while the list
        // scrolls and flings, and resumes it when scrolling stops.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("action");
        }
        // 设置加载图片时的配置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(R.drawable.load)
                .showImageOnLoading(R.drawable.load).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true).build();
    }

    /**
     * The page to fetch is passed in, and pageNo is not read here, so callers keep pageNo in step
     * themselves. The action string ("init", "refresh" or "loadMore") travels to packageJsontoObj,
     * which uses it to decide how the reply merges into diaryDataList.
     */
    public void getListFromUrl(final int page, String url, final String action) {
        System.out.println("id1===" + Utils.getShareUserId(GrowUpDailyListActivity.this));
        System.out.println("id2===" + userId);
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("pageNo", String.valueOf(page)));
            params.add(new BasicNameValuePair("userId", userId));
            params.add(new BasicNameValuePair("year", yearstr));
            params.add(new BasicNameValuePair("month", monthstr));
            Log.i("GrowUpDailyListActivity", "年==" + yearstr + "==月===" + monthstr);
            new AsyncObjectLoader().loadObject(url, params, this,
                    new AsyncObjectHandler() {
                        @Override
                        public void loadFinshHandler(final JSONObject myjson,
                                                     boolean iserror) {
                            // The loading view is hidden on any reply. A non-null JSON object is
                            // parsed; anything thrown while parsing is printed and the rest of
                            // that reply is dropped.
                            ll_loading.setVisibility(View.GONE);
                            if (myjson != null) {
                                try {
                                    System.out.println("test==========" + myjson.toString());
                                    packageJsontoObj(myjson, action);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ll_loading.setVisibility(View.GONE);
                                Toast.makeText(GrowUpDailyListActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
                                listView.stopRefresh();
                                listView.stopLoadMore();
                                // A failed load-more is asked for again by the next one.
                                if ("loadMore".equals(action)) {
                                    pageNo--;
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * json数据解析
     *
     * @param myjson
     * @param action
     * @throws Exception
     */
    @SuppressLint("SimpleDateFormat")
    private void packageJsontoObj(JSONObject myjson, String action)
            throws Exception {
        // Expects a reply shaped like {"list": {"result": [rows], "totalPages": n}}. Each row
        // needs id, diaryOrActivity, createTime, creatorName, creatorId, creatorPhoto, content,
        // shareId, storageType, visibleType, link and thumbLink. A missing key makes
        // JSONObject.getString or getInt throw, so the rows not yet reached are skipped.
        System.out.println("返回json数据==" + myjson.toString());
        JSONObject json = (JSONObject) Utils.getJsonObj(myjson, "list");
        JSONArray toplist = (JSONArray) Utils.getJsonObj(json,
                "result");

        if (toplist != null && toplist.length() > 0) {
            // "init" and "refresh" replace the list, and "loadMore" appends to it.
            if (diaryDataList != null && diaryDataList.size() > 0 && !"loadMore".equals(action)) {
                diaryDataList.clear();
            }

            for (int i = 0; i < toplist.length(); i++) {
                DiaryData diaryData = new DiaryData();
                JSONObject obj = toplist.getJSONObject(i);
                diaryData.setId(obj.getString("id"));
                diaryData.setDiaryOrActivity(obj.getInt("diaryOrActivity"));
                diaryData.setCreateTime(DateUtil.getDate(obj.getString("createTime")));
                diaryData.setCreatorName(obj.getString("creatorName"));
                diaryData.setCreatorId(obj.getString("creatorId"));
                diaryData.setCreatorPhoto(obj.getString("creatorPhoto"));
                diaryData.setContent(obj.getString("content"));
                diaryData.setShareId(obj.getString("shareId"));
                diaryData.setStorageType(obj.getInt("storageType"));
                diaryData.setVisibleType(obj.getInt("visibleType"));
                // Place, phone, time range, counts and the attended, collected and invited flags
                // are read only for activity rows. Diary rows leave them unset, and getView hides
                // the activity views for those rows anyway.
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

                // link and thumbLink are comma-separated lists: "a.jpg,b.jpg" becomes {"a.jpg",
                // "b.jpg"}. An empty string leaves the array unset, which getView reads as "no
                // photos". thumbLink drives the thumbnails, while link holds the images opened by
                // the viewer and shown in the single-photo layout.
                String imgSrc = obj.getString("link");
                if (imgSrc != null && imgSrc.length() > 0) {
                    diaryData.setLink(imgSrc.split(","));
                }
                String imgSrcthumb = obj.getString("thumbLink");
                if (imgSrcthumb != null && imgSrcthumb.length() > 0) {
                    diaryData.setThumbLink(imgSrcthumb.split(","));
                }

                // Utils.getJsonObj may return null for these arrays. The parsed lists are attached
                // to the row only when they hold at least one entry, so an empty array leaves the
                // row's list unset, and getView and the like handlers check for that.
                JSONArray commentList = (JSONArray) Utils.getJsonObj(obj, "commentList");
                JSONArray islikeList = (JSONArray) Utils.getJsonObj(obj, "islikeList");

                List<Comment> commentlist = new ArrayList<Comment>();
                if (commentList != null && commentList.length() > 0) {
                    for (int j = 0; j < commentList.length(); j++) {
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

                List<Islike> islikelist = new ArrayList<Islike>();
                if (islikeList != null && islikeList.length() > 0) {
                    for (int j = 0; j < islikeList.length(); j++) {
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

            // Read only after every row is built, so a row that throws leaves totalPage at its
            // previous value.
            totalPage = json.getInt("totalPages");

            // An "init" reply installs a new adapter over the same diaryDataList. In month mode it
            // also jumps toward the end of the list. The raw reply is cached under
            // PageCache.growupdailylist_index, which getCacheData can replay.
            if ("init".equals(action)) {
                adapter = new PaginationAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                listView.invalidate();
                if (isRefresh) {  //判断是否按年月查询
                    listView.setSelection(listView.getBottom());
                }

                if (myjson != null) {
                    PageCache.saveCache(PageCache.growupdailylist_index,
                            myjson.toString(), this);
                }

            } else if ("refresh".equals(action)) {
                if (diaryDataList != null && diaryDataList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    System.out.println("刷新。。。。。");
                } else {
                    adapter.notifyDataSetChanged();
                    Toast.makeText(GrowUpDailyListActivity.this, "没有数据!", Toast.LENGTH_SHORT).show();
                }

                // Load-more is turned off exactly on the last page. For example, pageNo 1 with
                // totalPage 1 disables it, and pageNo 1 with totalPage 3 enables it. The refresh
                // header then stops and shows the time recorded by onRefresh.
                if (pageNo == totalPage) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                if (listView != null) {
                    listView.stopRefresh();
                    listView.setRefreshTime(time);
                }

            } else if ("loadMore".equals(action)) {
                if (diaryDataList != null && diaryDataList.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
                System.out.println("当前页==" + pageNo + "总页数==" + totalPage);
                // In month mode the last-page cut-off is skipped, because onLoadMore then moves
                // back to the previous month instead of stopping.
                if (!isRefresh) {
                    if (pageNo == totalPage) {
                        listView.setPullLoadEnable(false);
                    }
                }

                if (listView != null) {
                    listView.stopLoadMore();
                }
            }

        } else {
            // With no rows a fresh load ("init", "refresh") empties the list, and both indicators
            // are stopped. The adapter must already exist when this branch runs.
            if (!"loadMore".equals(action)) diaryDataList.clear();
            adapter.notifyDataSetChanged();
            if (listView != null) {
                listView.stopRefresh();
                listView.stopLoadMore();
            }

        }
    }

    /**
     * Replays the cached "init" reply through packageJsontoObj, which replaces the adapter, so
     * listView must already exist. A null or empty cache parses nothing. The raw string is
     * returned even when parsing failed.
     */
    private String getCacheData() {
        String res = PageCache.getCache(PageCache.growupdailylist_index,
                GrowUpDailyListActivity.this);
        if (res != null) {
            try {
                if (res.length() != 0) {
                    JSONObject jobject = new JSONObject(res);
                    packageJsontoObj(jobject, "init");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * View references for one row. getView builds a new one for every call and stores it as the
     * row's tag; holder1 in getView lets click handlers reach the same views later.
     */
    protected class Holder {
        public TextView tv_diary_content = null;
        public ImageView img_diary1 = null;
        private LinearLayout ll_comment;
        public TextView tv_date2 = null;
        public TextView tv_date1 = null;
        public MyViewGroup img_diary2 = null;
        LinearLayout ll_diary_photoDiv = null;
        LinearLayout ll_time;
        LinearLayout ll_address;
        LinearLayout ll_count;
        LinearLayout ll_Telephone;
        private LinearLayout ll_label1;
        private LinearLayout ll_label2;
        LinearLayout ll_more;
        LinearLayout ll_otherMore;
        private View v_iscomment;
        private View v_islike;
        public TextView tv_time;
        public TextView tv_address;
        public TextView tv_Telephone;
        public TextView tv_in_people;
        public TextView tv_delete;
        public TextView tv_Interested_people;
        private View v_collection;
        private View v_attend;
    }


    // ListView适配器
    public class PaginationAdapter extends BaseAdapter {
        /**
         * Kept apart from the rows: getItem and removeIndex use this map, while getCount and
         * getView read diaryDataList.
         */
        Map<Integer, News> isinitMap = new HashMap<Integer, News>();

        /**
         * The row count follows diaryDataList, so every change to diaryDataList needs a
         * notifyDataSetChanged afterwards.
         */
        public int getCount() {
            return diaryDataList.size();
        }

        public Map<Integer, News> getResMap() {
            return isinitMap;
        }

        /**
         * Empties diaryDataList itself.
         */
        public void clearItem() {
            diaryDataList.clear();
        }

        /**
         * Removes straight from the shared list, so the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void removeItemId(int position) {
            diaryDataList.remove(position);
        }

        public void removeIndex(int position) {
            // Stores null under the position key in isinitMap only; diaryDataList and the shown
            // rows are unchanged.
            isinitMap.put(position, null);
        }

        public Object getItem(int position) {
            // Returns the isinitMap entry rather than a DiaryData, which is null for any position
            // never put into the map.
            return isinitMap.get(position);
        }

        public List<DiaryData> getItemsList() {
            return diaryDataList;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            final int pos = position;
            // 不复用convertView，每次重新创建条目视图
            convertView = getLayoutInflater().inflate(
                    R.layout.growupdailylist_item, null);

            holder = new Holder();
            holder.tv_diary_content = (TextView) convertView.findViewById(R.id.tv_diary_content);
            holder.img_diary1 = (ImageView) convertView.findViewById(R.id.img_diary1);
            holder.tv_date2 = (TextView) convertView.findViewById(R.id.tv_date2);
            holder.tv_date1 = (TextView) convertView.findViewById(R.id.tv_date1);
            holder.img_diary2 = (MyViewGroup) convertView.findViewById(R.id.img_diary2);
            holder.ll_diary_photoDiv = (LinearLayout) convertView.findViewById(R.id.ll_diary_photoDiv);
            holder.ll_label1 = (LinearLayout) convertView.findViewById(R.id.ll_label1);
            holder.ll_label2 = (LinearLayout) convertView.findViewById(R.id.ll_label2);
            holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
            holder.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
            holder.ll_count = (LinearLayout) convertView.findViewById(R.id.ll_count);
            holder.ll_Telephone = (LinearLayout) convertView.findViewById(R.id.ll_Telephone);
            holder.ll_more = (LinearLayout) convertView.findViewById(R.id.ll_more);
            holder.ll_otherMore = (LinearLayout) convertView.findViewById(R.id.ll_otherMore);
            holder.v_islike = convertView.findViewById(R.id.v_islike);
            holder.v_iscomment = convertView.findViewById(R.id.v_iscomment);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_Telephone = (TextView) convertView.findViewById(R.id.tv_Telephone);
            holder.tv_Interested_people = (TextView) convertView.findViewById(R.id.tv_Interested_people);
            holder.tv_in_people = (TextView) convertView.findViewById(R.id.tv_in_people);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.v_collection = convertView.findViewById(R.id.v_collection);
            holder.v_attend = convertView.findViewById(R.id.v_attend);

            convertView.setTag(holder);

            // The comment area starts empty, and the like block and the comment blocks are then
            // appended to it in that order.
            holder.ll_comment.removeAllViews();
            final Holder holder1 = holder;

            // The long-press copy dialog copies the text shown in this row's content view.
            // Returning false leaves the long press unconsumed by this listener.
            holder.tv_diary_content.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    String[] items = {"复制"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            GrowUpDailyListActivity.this);
                    builder.setItems(items,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case 0:
                                            Utils.copy(GrowUpDailyListActivity.this, holder1.tv_diary_content
                                                    .getText().toString());
                                            Toast.makeText(
                                                    GrowUpDailyListActivity.this,
                                                    "已复制", Toast.LENGTH_SHORT)
                                                    .show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    builder.create().show();
                    return false;
                }

            });

            // Liker names are joined with commas into one TextView, and empty names are skipped.
            // For likers "A", "", "B" the text is "A,B". Each name is appended to the
            // StringBuilder as text.
            if ((diaryDataList.get(pos).getIslikeList() != null)
                    && (diaryDataList.get(pos).getIslikeList().size() > 0)) {
                holder.ll_comment.setVisibility(View.VISIBLE);
                List<Islike> islikelist = diaryDataList.get(pos)
                        .getIslikeList();
                child = new LinearLayout(GrowUpDailyListActivity.this);
                child.removeAllViews();
                child.setPadding(10, 10, 0, 10);
                StringBuilder strbuffer = new StringBuilder();
                final View v = View.inflate(GrowUpDailyListActivity.this,
                        R.layout.item_textview_friend_comment, null);
                LinearLayout ll_comment = (LinearLayout) v
                        .findViewById(R.id.ll_comment);
                TextView tv = (TextView) v.findViewById(R.id.tv_comment);
                tv.setGravity(Gravity.LEFT);
                for (int i = 0; i < islikelist.size(); i++) {
                    Islike islike = islikelist.get(i);

                    if (!TextUtils.isEmpty(islike.getTruename())) {
                        String likerHtml = "<font color=\"#2c1d58\">"
                                + islike.getTruename() + "</font>";
                        if (i == 0) {
                            strbuffer = strbuffer.append(Html.fromHtml(likerHtml));
                        } else {
                            strbuffer = strbuffer.append(",").append(
                                    Html.fromHtml(likerHtml));
                        }
                    }
                }
                tv.setText(strbuffer);
                // The inner ll_comment is moved into child, and child is then added to the row, so
                // the like block comes before any comment.
                child.addView(ll_comment);
                holder.ll_comment.addView(child);

            }
            // Each comment gets its own horizontal child. A comment with a replyUserName uses
            // layout 2, with clickable author and target names; a plain comment uses layout 3,
            // where the whole block is clickable.
            if ((diaryDataList.get(pos).getCommentList() != null)
                    && (diaryDataList.get(pos).getCommentList().size() > 0)) {
                holder.ll_comment.setVisibility(View.VISIBLE);
                List<Comment> commentslist = diaryDataList.get(pos).getCommentList();

                for (int i = 0; i < commentslist.size(); i++) {
                    final Comment comment = commentslist.get(i);
                    child = new LinearLayout(GrowUpDailyListActivity.this);
                    child.removeAllViews();
                    child.setOrientation(LinearLayout.HORIZONTAL);
                    child.setPadding(10, 10, 0, 10);
                    if (!TextUtils.isEmpty(comment.getReplyUserName())) {
                        final String creatorName = comment.getCreatorName();
                        String replyHtml = "<font color=\"#00000\">回复</font>";
                        final String replyToName = comment.getReplyUserName();
                        String contentHtml = "<font color=\"#00000\"> : " + comment.getContent()
                                + "</font>";
                        View v = View.inflate(GrowUpDailyListActivity.this,
                                R.layout.item_textview_friend_comment2, null);
                        LinearLayout ll_comment = (LinearLayout) v
                                .findViewById(R.id.ll_comment);
                        TextView tv_creatorName = (TextView) v
                                .findViewById(R.id.tv_CreatorName);
                        TextView tv_content = (TextView) v
                                .findViewById(R.id.tv_content);
                        TextView tv_send_time = (TextView) v
                                .findViewById(R.id.tv_send_time);
                        ImageView img_avter = (ImageView) v
                                .findViewById(R.id.item_avter);
                        tv_content
                                .setOnLongClickListener(new View.OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {
                                        // Only the comment's author gets the delete dialog, which
                                        // runs DataUtil.showDeleteDialog with this comment's id
                                        // and the row index. Returning true consumes the long
                                        // press.
                                        if (comment
                                                .getCreatorId()
                                                .equals(Utils.getShareUserId(GrowUpDailyListActivity.this))) {

                                            DataUtil.showDeleteDialog(GrowUpDailyListActivity.this,
                                                    deleteCommentUrl, comment.getId(), pos, 2, diaryDataList, listView, 3);
                                        }
                                        return true;
                                    }

                                });


                        // Each name becomes a ClickableSpan over its full length with a
                        // NoUnderlineSpan on top. The spans fire only because the TextViews get
                        // LinkMovementMethod further down.
                        SpannableString creatorNameSpan = new SpannableString(creatorName);
                        SpannableString replyToNameSpan = new SpannableString(replyToName);
                        NoUnderlineSpan creatorNameNoUnderline = new NoUnderlineSpan();
                        NoUnderlineSpan replyToNameNoUnderline = new NoUnderlineSpan();
                        creatorNameSpan.setSpan(new ClickableSpan() {
                            //可点击文字
                            @Override
                            public void onClick(View widget) {
                                Comment c = new Comment();
                                final String tvcontent = creatorName;

                                // Tapping the author's name replies to the author, unless that
                                // name equals the logged-in user's stored nickname. The row id and
                                // reply target are set before the comment box opens. The match is
                                // by nickname, not by id.
                                if (!SharedPreferencesUtil
                                        .getNickName(GrowUpDailyListActivity.this).equals(
                                                tvcontent)) {
                                    System.out.println("tv=====" + tvcontent);
                                    diaryActivityId = diaryDataList.get(pos)
                                            .getId();
                                    replyUserId = comment.getCreatorId();
                                    replyUserName = comment.getCreatorName();
                                    System.out.println("被评论者id3=="
                                            + comment.getCreatorId());
                                    System.out.println("日记id3=="
                                            + diaryDataList.get(pos).getId());
                                    initPopuptWindow("回复:" + tvcontent);

                                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputmanger.toggleSoftInput(0,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                            }

                        }, 0, creatorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        creatorNameSpan
                                .setSpan(creatorNameNoUnderline, 0, creatorName.length(),
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        replyToNameSpan.setSpan(new ClickableSpan() {
                            //可点击文字
                            @Override
                            public void onClick(View widget) {
                                final String tvcontent = replyToName;
                                // Tapping the reply target's name replies to that target instead,
                                // with the same nickname check against the logged-in user.
                                if (!SharedPreferencesUtil
                                        .getNickName(GrowUpDailyListActivity.this).equals(
                                                tvcontent)) {
                                    System.out.println("tv=====" + tvcontent);
                                    diaryActivityId = diaryDataList.get(pos)
                                            .getId();
                                    replyUserId = comment.getReplyUserId();
                                    replyUserName = comment.getReplyUserName();
                                    System.out.println("被评论者id3=="
                                            + comment.getReplyUserId());
                                    System.out.println("日记id3=="
                                            + diaryDataList.get(pos).getId());
                                    initPopuptWindow("回复:" + tvcontent);

                                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputmanger.toggleSoftInput(0,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                            }

                        }, 0, replyToName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        replyToNameSpan
                                .setSpan(replyToNameNoUnderline, 0, replyToName.length(),
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


                        tv_creatorName.setText(creatorNameSpan);
                        // The content line is built from three parts: the reply word, the
                        // target-name span and ": content". For author A replying to B with "hi",
                        // the name view shows "A" and the content view shows the reply word, then
                        // "B : hi".
                        tv_content.setText(Html.fromHtml(replyHtml, null, null));
                        tv_content.append(replyToNameSpan);
                        tv_content.append(Html.fromHtml(contentHtml, null, null));
                        tv_send_time.setText(comment.getCreateTime());

                        tv_creatorName.setMovementMethod(LinkMovementMethod
                                .getInstance());
                        tv_content.setMovementMethod(LinkMovementMethod
                                .getInstance());
                        // The avatar URL is Const.imgFileUrl followed by the author's
                        // creatorPhoto, loaded with the shared image options.
                        imageLoader.displayImage(
                                Const.imgFileUrl + comment.getCreatorPhoto(),
                                img_avter, options);
                        child.addView(ll_comment);
                    } else {
                        // A plain comment shows the author and the text in separate TextViews,
                        // styled through Html.fromHtml font tags.
                        String nameHtml = "<font color=\"#2c1d58\"> "
                                + comment.getCreatorName().toString() + "</font>";
                        String contentHtml = "<font color=\"#00000\">  "
                                + comment.getContent().toString() + "</font>";

                        View v = View.inflate(GrowUpDailyListActivity.this,
                                R.layout.item_textview_friend_comment3, null);
                        LinearLayout ll_comment = (LinearLayout) v
                                .findViewById(R.id.ll_comment);
                        TextView tv_comment_name = (TextView) v
                                .findViewById(R.id.tv_comment_name);// 评论人名字
                        TextView tv_comment_time = (TextView) v
                                .findViewById(R.id.tv_comment_time);
                        TextView tv_comment_content = (TextView) v
                                .findViewById(R.id.tv_comment_content);
                        ImageView img_avter = (ImageView) v
                                .findViewById(R.id.item_avter);// 评论人头像
                        // The whole block answers a long press: only the author gets the delete
                        // dialog, and returning true consumes the long press.
                        ll_comment.setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                if (comment.getCreatorId().equals(Utils.getShareUserId(GrowUpDailyListActivity.this))) {
                                    DataUtil.showDeleteDialog(GrowUpDailyListActivity.this,
                                            deleteCommentUrl, comment.getId(), pos, 2, diaryDataList, listView, 3);
                                }
                                return true;
                            }

                        });

                        String content = nameHtml + contentHtml;
                        tv_comment_name.setText(Html.fromHtml(nameHtml, null, null));
                        tv_comment_content.setText(Html.fromHtml(contentHtml, null,
                                null));
                        tv_comment_time.setText(comment.getCreateTime());

                        imageLoader.displayImage(
                                Const.imgFileUrl + comment.getCreatorPhoto(),
                                img_avter, options);
                        child.addView(ll_comment);
                        // A tap on the block replies to the comment's author, unless the shown
                        // name text equals the logged-in user's nickname.
                        ll_comment.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Comment c = new Comment();
                                String tvcontent = tv_comment_name.getText()
                                        .toString();
                                if (!SharedPreferencesUtil
                                        .getNickName(GrowUpDailyListActivity.this).equals(
                                                tvcontent)) {
                                    c.setReplyUserName(tvcontent);
                                    diaryActivityId = diaryDataList.get(pos)
                                            .getId();
                                    replyUserId = comment.getCreatorId();
                                    replyUserName = comment.getCreatorName();

                                    initPopuptWindow("回复:" + tvcontent);

                                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputmanger.toggleSoftInput(0,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        });

                    }
                    holder.ll_comment.addView(child);

                }

            }
            TextView tv_diary_content = holder.tv_diary_content;
            ImageView img_diary1 = holder.img_diary1;
            LinearLayout layout = holder.ll_comment;
            TextView tv_date2 = holder.tv_date2;
            MyViewGroup img_diary2 = holder.img_diary2;
            LinearLayout photoDiv = holder.ll_diary_photoDiv;

            // 获得屏幕的宽度，和高度
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int widthPixels = metric.widthPixels;
            // The photo area starts hidden and is shown again below only when the row has
            // thumbnails.
            photoDiv.setVisibility(View.GONE);

            DiaryData diaryDataobj = diaryDataList.get(pos);

            // createTime is split on a space into its date part and time part: "<day> <time>" puts
            // <day> in tv_date1 and <time> in tv_date2. The value must contain a space, or str[1]
            // throws.
            if (diaryDataobj.getCreateTime() != null) {
                String[] str = diaryDataobj.getCreateTime().split(" ");
                holder.tv_date1.setText(str[0]);
                tv_date2.setText(str[1]);
            }

            // Content is stored as HTML and rendered through Html.fromHtml; empty content hides
            // the view.
            if (diaryDataobj.getContent() != null
                    && diaryDataobj.getContent().length() > 0) {
                tv_diary_content.setVisibility(View.VISIBLE);
                tv_diary_content
                        .setText(Html.fromHtml(diaryDataobj.getContent()));
            } else {
                tv_diary_content.setVisibility(View.GONE);
            }

            // The photo grid is emptied before it is filled again for this row.
            img_diary2.removeAllViews();

            DiaryData diaryobj = diaryDataList.get(pos);

            // storageType picks the image host prefix through Utils.getImageUrl, and it is also
            // passed to the photo viewer.
            int storageType = diaryDataList.get(position).getStorageType();


            // Two or more thumbnails are laid out as a grid, four tiles across. Width is
            // (screenWidth − getPixelByDip(50)) / 4 and height is (screenWidth −
            // getPixelByDip(40)) / 4. With screenWidth 1080 and results of 150 and 120, each tile
            // is 232 by 240.
            if (diaryobj.getThumbLink() != null
                    && diaryobj.getThumbLink().length >= 2) {

                photoDiv.setVisibility(View.VISIBLE);
                for (int i = 0; i < diaryobj.getThumbLink().length; i++) {

                    View someView = getLayoutInflater().inflate(R.layout.growupdaily_photolist_item, null);

                    ImageView imgv = (ImageView) someView.findViewById(R.id.photoview);

                    String url = diaryobj.getThumbLink()[i];

                    List<String> imgList = new ArrayList<String>();

                    LayoutParams sp_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    sp_params.width = (Const.screenWidth - Utils.getPixelByDip(GrowUpDailyListActivity.this, 50)) / 4;
                    sp_params.height = (Const.screenWidth - Utils.getPixelByDip(GrowUpDailyListActivity.this, 40)) / 4;

                    imgv.setLayoutParams(sp_params);

                    if (storageType != 2) {
                        imageLoader.displayImage(
                                Utils.getImageUrl(storageType) + url,
                                imgv, options);
                    } else {
                        imageLoader.displayImage(
                                Utils.getImageUrl(storageType) + url,
                                imgv, options);
                    }

                    img_diary2.addView(someView);
                    // A tap opens the photo viewer on this tile's index, with the row's full link
                    // list.
                    setimgListener(imgv, diaryobj.getLink(), pos, i, storageType);
                }

                img_diary2.setVisibility(View.VISIBLE);
                img_diary1.setVisibility(View.GONE);

            } else if (diaryobj.getThumbLink() != null && diaryobj.getThumbLink().length == 1) {
                photoDiv.setVisibility(View.VISIBLE);
                img_diary2.setVisibility(View.GONE);

                if (diaryobj.getThumbLink().length > 0) {

                    img_diary1.setVisibility(View.VISIBLE);

                    LayoutParams sp_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    sp_params.width = (Const.screenWidth - Utils.getPixelByDip(GrowUpDailyListActivity.this, 40)) / 2;
                    img_diary1.setLayoutParams(sp_params);

                    setimgListener(img_diary1, diaryobj.getLink(), pos, 0, storageType);

                    if (storageType != 2) {
                        imageLoader.displayImage(
                                Utils.getImageUrl(storageType)
                                        + diaryobj.getLink()[0], img_diary1,
                                options);
                    } else {
                        imageLoader.displayImage(
                                Utils.getImageUrl(storageType)
                                        + diaryobj.getLink()[0], img_diary1,
                                options);
                    }
                }
            } else {
                img_diary1.setVisibility(View.GONE);
                img_diary2.setVisibility(View.GONE);
            }

            // The row's creator gets the "more" popup button; every other viewer gets ll_otherMore
            // instead.
            if (Utils.getShareUserId(GrowUpDailyListActivity.this).equals(diaryDataList.get(pos).getCreatorId())) {
                holder.ll_otherMore.setVisibility(View.GONE);
                holder.ll_more.setVisibility(View.VISIBLE);
            } else {
                holder.ll_otherMore.setVisibility(View.VISIBLE);
                holder.ll_more.setVisibility(View.GONE);
            }

            // The heart shows the disabled drawable when the logged-in user is among the likers.
            // The loop sets the default drawable for non-matching entries and stops at the first
            // match. With no liker list, the layout's own background stays.
            if (diaryDataList.get(pos).getIslikeList() != null) {
                for (int i = 0; i < diaryDataList.get(pos).getIslikeList().size(); i++) {
                    System.out.println("比较===" + diaryDataList.get(pos).getIslikeList().get(i).getId() + "==" + Utils.getShareUserId(GrowUpDailyListActivity.this));
                    if (diaryDataList.get(pos).getIslikeList().get(i).getId().equals(Utils.getShareUserId(GrowUpDailyListActivity.this))) {
                        holder.v_islike.setBackgroundResource(R.drawable.islike_disabled);
                        break;
                    } else {
                        holder.v_islike.setBackgroundResource(R.drawable.islike_default);
                    }
                }
            }


            //点赞
            holder.v_islike.setOnClickListener(new OnClickListener() {

                // The like toggle is posted, and the local liker list is then changed without
                // waiting for the reply. If the user's entry is found it is removed, which sets
                // isOrNolike and skips the add; otherwise an entry built from the stored id,
                // nickname and photo is added. A missing list is created with just that entry.
                @Override
                public void onClick(View v) {
                    diaryActivityId = diaryDataList.get(pos).getId();
                    DataUtil.PostOperationData(GrowUpDailyListActivity.this, islikeUrl, diaryActivityId, 0, 0, diaryDataList, listView, 0);
                    if (diaryDataList.get(pos).getIslikeList() != null) {
                        for (int i = 0; i < diaryDataList.get(pos).getIslikeList().size(); i++) {
                            System.out.println("比较===" + diaryDataList.get(pos).getIslikeList().get(i).getId() + "==" + Utils.getShareUserId(GrowUpDailyListActivity.this));
                            if (diaryDataList.get(pos).getIslikeList().get(i).getId().equals(Utils.getShareUserId(GrowUpDailyListActivity.this))) {
                                diaryDataList.get(pos).getIslikeList().remove(i);
                                System.out.println("取消点赞");
                                holder1.v_islike.setBackgroundResource(R.drawable.islike_default);
                                isOrNolike = true;
                            }
                        }

                        if (!isOrNolike) {
                            System.out.println("点赞");
                            Islike islike = new Islike();
                            islike.setId(Utils.getShareUserId(GrowUpDailyListActivity.this));
                            islike.setTruename(SharedPreferencesUtil.getNickName(GrowUpDailyListActivity.this));
                            islike.setPhoto(SharedPreferencesUtil.getPhoto(GrowUpDailyListActivity.this));
                            diaryDataList.get(pos).getIslikeList().add(islike);
                            holder1.v_islike.setBackgroundResource(R.drawable.islike_disabled);
                        }

                    } else {
                        List<Islike> islikeList = new ArrayList<Islike>();
                        Islike islike = new Islike();
                        islike.setId(Utils.getShareUserId(GrowUpDailyListActivity.this));
                        islike.setTruename(SharedPreferencesUtil.getNickName(GrowUpDailyListActivity.this));
                        islike.setPhoto(SharedPreferencesUtil.getPhoto(GrowUpDailyListActivity.this));
                        islikeList.add(islike);
                        diaryDataList.get(pos).setIslikeList(islikeList);
                    }

                    isOrNolike = false;

                    adapter.notifyDataSetChanged();
                }
            });

            //评论
            holder.v_iscomment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    diaryActivityId = diaryDataList.get(pos).getId();
                    replyUserId = null;
                    initPopuptWindow("评论:");
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });

            //点击更多
            holder.ll_more.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println("日记id==" + diaryDataList.get(pos).getId());
                    diaryActivityId = diaryDataList.get(pos).getId();
                    islikePosition = pos;
                    isOrNolike = false;
                    replyUserId = null;

                    if (diaryDataList.get(pos).getIslikeList() != null) {
                        for (int i = 0; i < diaryDataList.get(pos).getIslikeList().size(); i++) {
                            System.out.println("比较===" + diaryDataList.get(pos).getIslikeList().get(i).getId() + "==" + Utils.getShareUserId(GrowUpDailyListActivity.this));
                            if (diaryDataList.get(pos).getIslikeList().get(i).getId().equals(Utils.getShareUserId(GrowUpDailyListActivity.this))) {
                                titlePopup.getAction(0).setItemTv("取消点赞");
                                isOrNolike = true;
                                System.out.println("取消点赞");
                            }
                        }

                        if (!isOrNolike) {
                            isOrNolike = false;
                            titlePopup.getAction(0).setItemTv("赞");
                            System.out.println("点赞");
                        }


                    } else {
                        titlePopup.getAction(0).setItemTv("赞");
                    }
                    titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);
                    titlePopup.show(v);
                }

            });

            //点击删除
            if (diaryDataList.get(pos).getCreatorId().equals(Utils.getShareUserId(GrowUpDailyListActivity.this))) {
                holder.tv_delete.setVisibility(View.VISIBLE);
                holder.tv_delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DataUtil.showDeleteDialog(GrowUpDailyListActivity.this, requestDelUrl, diaryDataList.get(pos).getId(), pos, 1, diaryDataList, listView, 2);
                    }
                });
            }

            // Activity rows show time, place, counts, phone and the first label row; collect and
            // attend toggle through postData, which updates the flags and counts when the server
            // replies.
            if (diaryDataList.get(pos).getDiaryOrActivity() == 1) {   //活动
                holder.ll_time.setVisibility(View.VISIBLE);
                holder.ll_address.setVisibility(View.VISIBLE);
                holder.ll_count.setVisibility(View.VISIBLE);
                holder.ll_Telephone.setVisibility(View.VISIBLE);
                holder.ll_label1.setVisibility(View.VISIBLE);


                //收藏
                holder.v_collection.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        postData(addCollectUrl, diaryDataList.get(pos).getId(), 1, holder1.v_collection);
                    }
                });

                // The attend button gets a handler only when the viewer is not the creator, so it
                // does nothing on the user's own activities.
                if (!Utils.getShareUserId(GrowUpDailyListActivity.this).equals(diaryDataList.get(pos).getCreatorId())) {  //当前用户是否为创建者
                    //参加活动
                    holder.v_attend.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            postData(addAttendUrl, diaryDataList.get(pos).getId(), 0, holder1.v_attend);
                        }
                    });

                }

                // The second label row is shown whenever isInvited is non-zero.
                if (diaryDataList.get(pos).getIsInvited() == 0) {
                    holder.ll_label2.setVisibility(View.GONE);
                } else {
                    holder.ll_label2.setVisibility(View.VISIBLE);
                }

                // The icons follow the stored flags: 0 shows the default drawable and any other
                // value the disabled one. postData flips these flags, and notifyDataSetChanged
                // redraws the row.
                if (diaryDataList.get(pos).getIsCollected() == 0) {
                    holder.v_collection.setBackgroundResource(R.drawable.collection_default);
                } else {
                    holder.v_collection.setBackgroundResource(R.drawable.collection_disabled);
                }

                if (diaryDataList.get(pos).getIsAttented() == 0) {
                    holder.v_attend.setBackgroundResource(R.drawable.attend_default);
                } else {
                    holder.v_attend.setBackgroundResource(R.drawable.attend_disabled);
                }


                // The time range is start and end, each formatted by DateUtil.getStringDate and
                // joined with a dash.
                holder.tv_time.setText(DateUtil.getStringDate(diaryDataList.get(pos).getActivityStartTime()) + "—" + DateUtil.getStringDate(diaryDataList.get(pos).getActivityEndTime()));
                // An empty place or phone hides its whole line; otherwise the value goes through
                // StringUtil.formatString.
                if (diaryDataList.get(position).getActivityPlace() != null
                        && diaryDataList.get(position).getActivityPlace().length() > 0) {
                    holder.tv_address.setText(StringUtil.formatString(diaryDataList.get(pos).getActivityPlace()));
                } else {
                    holder.ll_address.setVisibility(View.GONE);
                }

                if (diaryDataList.get(pos).getActivityPhone() != null && !diaryDataList.get(pos).getActivityPhone().isEmpty()) {
                    holder.tv_Telephone.setText(StringUtil.formatString(diaryDataList.get(pos).getActivityPhone()));
                } else {
                    holder.ll_Telephone.setVisibility(View.GONE);
                }
                // Counts are shown in brackets, e.g. collectCount 3 gives "(3人已收藏)".
                holder.tv_Interested_people.setText("(" + diaryDataList.get(pos).getCollectCount() + "人已收藏)");
                holder.tv_in_people.setText("(" + diaryDataList.get(pos).getAttendCount() + "人已参加)");
            } else {
                // Diary rows hide every activity-only view, including both label rows.
                holder.ll_time.setVisibility(View.GONE);
                holder.ll_address.setVisibility(View.GONE);
                holder.ll_count.setVisibility(View.GONE);
                holder.ll_Telephone.setVisibility(View.GONE);
                holder.ll_label1.setVisibility(View.GONE);
                holder.ll_label2.setVisibility(View.GONE);
            }

            return convertView;
        }
    }


    /**
     * Opens ViewPagerActivity2 on ACTION_UP with every entry of dataArray as "image_urls", the
     * tapped index and the storageType; dataArray must be non-null. Returning true for every event
     * means the image takes the whole gesture, so a tap on a photo does not reach the row click.
     */
    private void setimgListener(ImageView imageview, final String[] dataArray, final int position, final int imageIndex, final int storageType) {
        imageview.setOnTouchListener(new View.OnTouchListener() {

            private boolean isMoveFlag = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ArrayList<String> urls = new ArrayList<String>();
                    for (int i = 0; i < dataArray.length; i++) {
                        urls.add(dataArray[i]);
                    }
                    Intent intent = new Intent(GrowUpDailyListActivity.this,ViewPagerActivity2.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", imageIndex);
                    intent.putExtra("storageType", storageType);
                    startActivity(intent);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.isMoveFlag = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    this.isMoveFlag = true;
                }

                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * @Description 按年月查询日记
     */
    private void initSearchPopuptWindow() {
        // Builds a new year-month picker under the date icon. The year wheel runs from START_YEAR
        // to END_YEAR and the month wheel from 1 to 12.
        View view = LayoutInflater.from(GrowUpDailyListActivity.this).inflate(R.layout.date_popup_window, null);
        final WheelView wheel_view1 = (WheelView) view.findViewById(R.id.wheel_view1);
        final WheelView wheel_view2 = (WheelView) view.findViewById(R.id.wheel_view2);
        TextView tv_close = (TextView) view.findViewById(R.id.tv_close);
        TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);

        wheel_view1.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wheel_view1.setLabel("年");
        wheel_view2.setAdapter(new NumericWheelAdapter(1, 12));
        wheel_view2.setLabel("月");
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches the month wheel's index, where index 0 is
        // the first month. The year wheel index is year − START_YEAR.
        int month = c.get(Calendar.MONTH);
        wheel_view1.setCurrentItem(year - START_YEAR);
        wheel_view2.setCurrentItem(month);

        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The picker does not take focus, and outside touches may close it; PopupWindow needs a
        // background drawable for those outside touches to dismiss it.
        mPopupWindow.setFocusable(false);
        mPopupWindow.showAsDropDown(rl_date);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        tv_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mPopupWindow.dismiss();
            }
        });

        tv_finish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("当前选择:" + "20"
                        + wheel_view1.getCurrentItem() + "年"
                        + (wheel_view2.getCurrentItem() + 1) + "月");
                // The year string is rebuilt from the wheel index: index 7 gives "200" + 7 =
                // "2007", and index 15 gives "20" + 15 = "2015". The month string is index + 1, so
                // index 0 gives "1".
                if (wheel_view1.getCurrentItem() < 10) {
                    yearstr = "200" + wheel_view1.getCurrentItem();
                } else {
                    yearstr = "20" + wheel_view1.getCurrentItem();
                }
                monthstr = String.valueOf((wheel_view2.getCurrentItem()) + 1);

                // Numeric copies kept for stepping the month in onRefresh and onLoadMore.
                mYear = Integer.parseInt(yearstr);
                mMonth = Integer.parseInt(monthstr);

                syear.setText(yearstr);
                smonth.setText(monthstr);
                dateDiv.setVisibility(View.VISIBLE);
                // The list is emptied at once, before the new month's reply arrives.
                adapter.clearItem();
                adapter.notifyDataSetChanged();
                // Page 1 of the picked month is loaded with "init", so the reply installs a new
                // adapter; isRefresh turns on month mode for later pulls.
                pageNo = 1;
                getListFromUrl(1, requestUrl, "init");
                isRefresh = true;
                mPopupWindow.dismiss();
            }
        });
    }

    public void onRefresh() {
        // Without a network connection, only the pull-down indicator is stopped, and no request or
        // month change happens.
        if (Utils.checkNetwork(GrowUpDailyListActivity.this)) {
            // In month mode a pull-down moves to the next calendar month, wrapping December to
            // January of the following year, from its page 1. Outside month mode it reloads page 1.
            pageNo = 1;
            if (isRefresh) {
                if (mMonth == 12) {
                    mMonth = 1;
                    mYear++;
                } else {
                    mMonth++;
                }
                yearstr = String.valueOf(mYear);
                monthstr = String.valueOf(mMonth);

                syear.setText(yearstr);
                smonth.setText(monthstr);
            } else {
                pageNo = 1;
            }

            // The "refresh" action makes the reply replace the rows. time is recorded here so the
            // refresh branch of packageJsontoObj can show it.
            getListFromUrl(pageNo, requestUrl, "refresh");

            time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        } else {
            listView.stopRefresh();
        }
    }

    public void onLoadMore() {
        // pageNo moves first, and every path that cannot send the request undoes that step. In
        // month mode, going past the last page steps back one month (1 wraps to 12 of the previous
        // year) and starts again at page 1 with "loadMore", so the earlier month's rows are
        // appended below. For example, with totalPage 2, pageNo becomes 3 and the previous month's
        // page 1 is fetched.
        pageNo++;
        if (isRefresh && pageNo > totalPage) {
            if (mMonth == 1) {
                mMonth = 12;
                mYear--;
            } else {
                mMonth--;
            }

            yearstr = String.valueOf(mYear);
            monthstr = String.valueOf(mMonth);

            syear.setText(yearstr);
            smonth.setText(monthstr);
            pageNo = 1;
            if (Utils.checkNetwork(GrowUpDailyListActivity.this)) {
                getListFromUrl(pageNo, requestUrl, "loadMore");
            } else {
                pageNo--;
                listView.stopLoadMore();
            }
        } else if (pageNo <= totalPage) {
            if (Utils.checkNetwork(GrowUpDailyListActivity.this)) {
                getListFromUrl(pageNo, requestUrl, "loadMore");
            } else {
                pageNo--;
                listView.stopLoadMore();
            }
        } else {
            // Outside month mode and past the last page, load-more is turned off and a toast says
            // there is no more data.
            listView.setPullLoadEnable(false);
            Toast.makeText(GrowUpDailyListActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Const.isRefresh is a shared flag. It is cleared before reloading so that each time it is
        // set causes exactly one page-1 "init" reload when this screen comes back to the front.
        if (Const.isRefresh) {
            Const.isRefresh = false;
            if (Utils.checkNetwork(GrowUpDailyListActivity.this)) {
                getListFromUrl(1, requestUrl, "init");
            }
        }
    }

    /**
     * @param content 输入框提示文字
     * @Description 评论输入弹出框
     */
    @SuppressWarnings("deprecation")
    private void initPopuptWindow(String content) {
        // Builds the comment box at the bottom of the screen. It takes focus so the EditText gets
        // input, and it resizes for the keyboard. The hint shows whom the text goes to.
        View view = LayoutInflater.from(GrowUpDailyListActivity.this).inflate(R.layout.popup_comment, null);
        final Button bt_submit = (Button) view.findViewById(R.id.bt_submit);
        final EditText et_group_discuss = (EditText) view.findViewById(R.id.et_group_discuss);

        // A draft kept in SharedPreferences is restored, and the trimmed text is saved back after
        // every change, so text typed before the box closed comes back on the next opening.
        if ((SharedPreferencesUtil.getCommentdraft(GrowUpDailyListActivity.this)) != null) {
            et_group_discuss.setText(SharedPreferencesUtil.getCommentdraft(GrowUpDailyListActivity.this));
        }

        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        et_group_discuss.setHint(content);
        et_group_discuss.addTextChangedListener(new TextWatcher()
        // 注册一个文本改变::::事件侦听器
        {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 改变后会被触发
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // 改变前会被触发
            }

            public void afterTextChanged(Editable s) {

                SharedPreferencesUtil.setCommentdraft(
                        GrowUpDailyListActivity.this,
                        et_group_discuss.getText().toString().trim());
            }

        });
        bt_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only input is ignored. The 560 limit is measured on
                // Utils.FilterHtml(Html.toHtml(text)), not on the characters typed, and the same
                // filtered HTML is the content that gets sent.
                if (et_group_discuss.getText().toString().trim() != null
                        && et_group_discuss.getText().toString().trim().length() > 0) {
                    if (Utils.FilterHtml(Html.toHtml(et_group_discuss
                            .getText())).length() <= 560) {
                        if (Utils.checkNetwork(GrowUpDailyListActivity.this)) {
                            String comment_content = Utils.FilterHtml(Html
                                    .toHtml(et_group_discuss.getText()));
                            SendMessage(submitUrl, diaryActivityId, replyUserId,
                                    replyUserName, comment_content);
                            et_group_discuss.getText().clear();
                        }

                        // After a valid submit, the stored draft is cleared and the box is closed.
                        SharedPreferencesUtil.setCommentdraft(
                                GrowUpDailyListActivity.this, "");
                        mPopupWindow.dismiss();
                    } else {
                        Toast.makeText(GrowUpDailyListActivity.this, "评论内容不能超过70个中文字!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * 提交发言内容
     */
    public void SendMessage(String url, final String diaryActivityId,
                            final String replyUserId, final String replyUserName, final String content) {
        // Posts diaryActivityId, replyUserId and content. On code 200, a Comment built from the
        // returned result id and the stored profile is appended to every row with a matching id,
        // and the list is redrawn. The reply fields are filled only when replyUserId is non-empty,
        // which makes getView draw it as a reply.
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("diaryActivityId", diaryActivityId));
            params.add(new BasicNameValuePair("replyUserId", replyUserId));
            params.add(new BasicNameValuePair("content", content));
            new AsyncObjectLoader().loadObject(url, params, this,
                    new AsyncObjectHandler() {
                        @Override
                        public void loadFinshHandler(final JSONObject myjson,
                                                     boolean iserror) {
                            if (myjson != null) {
                                try {
                                    System.out.println("返回结果json数据==" + myjson.toString());
                                    int code = myjson.getInt("code");
                                    // The result object is read before the code is checked, so a
                                    // reply without "result" throws into the catch below, and no
                                    // comment is added.
                                    JSONObject result = myjson.getJSONObject("result");
                                    if (code == 200) {
                                        for (int i = 0; i < diaryDataList.size(); i++) {
                                            if (diaryActivityId.equals(diaryDataList.get(i).getId())) {
                                                Comment c = new Comment();
                                                c.setId(result.getString("id"));
                                                c.setCreatorId(Utils.getShareUserId(GrowUpDailyListActivity.this));
                                                c.setCreatorName(SharedPreferencesUtil.getNickName(GrowUpDailyListActivity.this));
                                                c.setCreatorPhoto(SharedPreferencesUtil.getPhoto(GrowUpDailyListActivity.this));
                                                if (replyUserId != null && replyUserId.length() > 0) {
                                                    c.setReplyUserId(replyUserId);
                                                    c.setReplyUserName(replyUserName);
                                                }
                                                c.setContent(content);
                                                // The new comment's time comes from DateUtil.getDate
                                                // applied to the current epoch milliseconds as a
                                                // string.
                                                c.setCreateTime(DateUtil.getDate(System.currentTimeMillis() + ""));
                                                if (diaryDataList.get(i).getCommentList() != null) {
                                                    diaryDataList.get(i).getCommentList().add(c);
                                                } else {
                                                    List<Comment> commentList = new ArrayList<Comment>();
                                                    commentList.add(c);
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
                                Toast.makeText(GrowUpDailyListActivity.this, "提交数据失败!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 收藏、参加
     *
     * @param url
     * @param id
     * @param option
     */
    private void postData(String url, final String id, final int option, final View view) {
        try {
            // Sends the row id as a diaryActivityId query parameter with no form parameters. Any
            // non-null reply counts as success; the reply's contents are not checked.
            String fullUrl = url + "?diaryActivityId=" + id;
            new AsyncObjectLoader().loadObject(fullUrl, null, this,
                    new AsyncObjectHandler() {
                        @Override
                        public void loadFinshHandler(final JSONObject myjson,
                                                     boolean iserror) {
                            if (myjson != null) {
                                System.out.println("返回日记json数据==" + myjson.toString());
                                int count;
                                // Option 1 toggles collect and any other value toggles attend. For
                                // a not-yet-collected row with collectCount 4, the row becomes
                                // collected with a count of 5; a second success brings it back to
                                // 4.
                                if (option == 1) {
                                    for (int i = 0; i < diaryDataList.size(); i++) {
                                        if (diaryDataList.get(i).getId().equals(id)) {
                                            if (diaryDataList.get(i).getIsCollected() == 0) {
                                                diaryDataList.get(i).setIsCollected(1);
                                                count = diaryDataList.get(i).getCollectCount() + 1;
                                                view.setBackgroundResource(R.drawable.collection_disabled);
                                            } else {
                                                diaryDataList.get(i).setIsCollected(0);
                                                count = diaryDataList.get(i).getCollectCount() - 1;
                                                view.setBackgroundResource(R.drawable.collection_default);
                                            }
                                            diaryDataList.get(i).setCollectCount(count);
                                        }

                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    for (int i = 0; i < diaryDataList.size(); i++) {
                                        if (diaryDataList.get(i).getId().equals(id)) {
                                            if (diaryDataList.get(i).getIsAttented() == 0) {
                                                diaryDataList.get(i).setIsAttented(1);
                                                count = diaryDataList.get(i).getAttendCount() + 1;
                                                view.setBackgroundResource(R.drawable.attend_default);
                                            } else {
                                                diaryDataList.get(i).setIsAttented(0);
                                                count = diaryDataList.get(i).getAttendCount() - 1;
                                                view.setBackgroundResource(R.drawable.attend_disabled);
                                            }
                                            diaryDataList.get(i).setAttendCount(count);
                                        }

                                    }
                                    // notifyDataSetChanged redraws the row from the updated flags
                                    // and counts, so the background set just above is replaced by
                                    // getView's mapping.
                                    adapter.notifyDataSetChanged();
                                }

                                Toast.makeText(GrowUpDailyListActivity.this, "请求成功", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(GrowUpDailyListActivity.this, "请求失败!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
