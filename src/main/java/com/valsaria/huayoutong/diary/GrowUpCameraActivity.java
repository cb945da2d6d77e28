/*
 * Lets the user compose and publish either a growth-diary entry or an activity post: up to 200
 * characters of text, up to nine photos, and for activities a type, an area, start and end times
 * picked on wheels, a contact phone, a detailed address and invited friends. onCreate reads the
 * mode from the intent, binds the views, builds the date wheels and switches to diary or activity
 * mode; each switch replaces diaryData with a new object, which the pickers, the radio group and
 * the invite result then fill. In activity mode the type and area lists come from publishUrl, or
 * from the cached reply when offline, and packPushObj loads them into the wheels. The upload
 * button validates the fields, then UploadDiary posts the file names and the DiaryData as JSON to
 * actionUrl; on a 200 reply it stores each photo path with its returned key, hands the files to
 * DailyUploadService and closes the screen. The photo list imgList is mirrored in Const.imgCount,
 * which the photo picker receives and finish resets.
 */
package com.valsaria.huayoutong.diary;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.DiaryData;
import com.valsaria.enity.MyFriends;
import com.valsaria.enity.PullTypes;
import com.valsaria.enity.UploadFile;
import com.valsaria.enity.UploadItem;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.service.DailyUploadService;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DBHelper.DBHelper;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.PageCache;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.view.R;
import com.valsaria.widget.MyViewGroup;
import com.valsaria.widget.wheelview.ArrayWheelAdapter;
import com.valsaria.widget.wheelview.NumericWheelAdapter;
import com.valsaria.widget.wheelview.OnWheelChangedListener;
import com.valsaria.widget.wheelview.OnWheelScrollListener;
import com.valsaria.widget.wheelview.WheelView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class itself is the click listener only for the four picker text fields and the invite row,
 * which onClick routes; every other control gets its own anonymous listener in setListener,
 * setAddBtn or initListener.
 */
@TargetApi(9)
public class GrowUpCameraActivity extends MyActivity implements OnClickListener {


    private RelativeLayout rl_back;
    /**
     * Clear-draft control: hidden in findById and shown only when initCacheData restores a draft;
     * clicking it wipes the text, the photos and the stored draft.
     */
    private TextView cachebtn = null;
    private Button uploadbutton = null;
    private EditText uploadContent = null;
    /**
     * Holds one tile per path in imgList, in list order, plus the add tile at the end while fewer
     * than nine photos are chosen.
     */
    private MyViewGroup myViewGroup;

    /**
     * Diary-mode visibility choice: the listener set in write_log maps femaleButton to DEFAULT_ALL
     * and maleButton to OWN on diaryData.
     */
    private RadioGroup genderGroup;
    private RadioButton maleButton, femaleButton;

    /**
     * Values written to DiaryData's visible type; ONLY_FRIENDS is set only at upload, in activity
     * mode, when the phone-privacy checkbox is ticked.
     */
    public static final  int DEFAULT_ALL = 0;    //全部可见
    public static final int OWN = 1; //仅自己可见
    public static final int ONLY_FRIENDS = 2; //仅亲友可见

    private LinearLayout ll_active;   //选中活动
    private RelativeLayout rl_Position;   //是否显示地址定位
    private RelativeLayout rl_log; //成长日记

    private RelativeLayout rl_active; //活动


    private EditText et_detailed_address, et_phone; //详细地址，电话

    private CheckBox checkbox; //开启电话号码的隐私

    private WheelView wheel_view;//活动类型的滚轮


    private ScrollView parentScroll;


    private LinearLayout ll_start_time;//开始时间所在布局
    private LinearLayout ll_stop_time;//结束时间所在布局
    private LinearLayout ll_activeArea;//活动地区

    private WheelView wheel_view_area;//活动区域滚轮

    private WheelView start_year;//开始年滚轮
    private WheelView start_month;//开始月滚轮
    private WheelView start_day;//开始日滚轮
    private WheelView start_hour;//开始时滚轮
    private WheelView start_mins;//开始分滚轮


    private WheelView stop_year;//结束年滚轮
    private WheelView stop_month;//结束月滚轮
    private WheelView stop_day;//结束日滚轮
    private WheelView stop_hour;//结束时滚轮
    private WheelView stop_mins;//结束分滚轮


    private TextView tv_hint_count; //字段提示

    private String hint_count;


    private RelativeLayout rl_Invite; //点击邀请人

    //成长日记按钮
    private RelativeLayout rl_write_log;
    //发布活动按钮
    private RelativeLayout rl_send_activity;
    //成长日记字
    private TextView tv_write_log;
    //发布活动字
    private TextView tv_send_activity;
    //活动类型显示
    private TextView tv_active;
    //活动地区显示
    private TextView tv_activeArea;
    //活动开始时间显示
    private TextView tv_startTime;
    //活动结束时间显示
    private TextView tv_stopTime;




    /**
     * Mode codes stored with setDiaryOrActivity and compared by the upload checks to decide which
     * fields are required.
     */
    private static int DIARY = 0, ACTIVITY = 1; //0是成长日记，1是填写活动


    public static Dialog dialog;
    /**
     * Created and shown by the upload click handler and dismissed in each branch of UploadDiary's
     * response callback, so the two must keep using this one field.
     */
    public static ProgressDialog pd;
    /**
     * Replaced by a new object on every mode switch in write_log and send_activity, so anything
     * picked before a switch (type, times, area, invitees) is dropped; finish sets it to null.
     */
    private DiaryData diaryData;
    /**
     * Returns the activity types and areas that packPushObj parses; the reply is also cached under
     * PageCache.publish for offline use.
     */
    private String publishUrl = Const.REQUEST_HOST + "mobile/diary_activity/publish";

    /**
     * Receives the file names and the DiaryData JSON; its reply carries the storage keys and
     * upload token used for the photo upload.
     */
    private String actionUrl = Const.REQUEST_HOST + "mobile/diary_activity/upload_to_qi_niu";

    /**
     * Type names shown on wheel_view, index-aligned with activitytypeList; stays null until a
     * reply with a non-empty type array arrives.
     */
    private String[] ActivityArray;   //活动类型


    /**
     * Keeps each uploaded photo path paired with the key the server returned for it.
     */
    private DBHelper db;


    DisplayImageOptions options;

    Handler uploadHandler;

    private View addView;

    boolean isFirst = true;

    /**
     * Paths of the chosen photos in display order; addImgitem rejects duplicates and the grid
     * stops offering the add tile at nine.
     */
    private List<String> imgList = new ArrayList<String>();

    /**
     * Wheel item i stands for i × 5 minutes, and the string is pasted into the time text as is, so
     * item 1 gives ":5", which compare_date's "mm" pattern still reads as five minutes.
     */
    private String[] arry_min = new String[]{"00", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};   //分钟

    /**
     * Set in initListener to the current year; both year wheels start at it, so a year is always
     * wheel item plus curYear.
     */
    int curYear;   //当前的年

    int newWidth = 50, newHeight = 50;



    /**
     * Types as id and name pairs; the pickers look up the id by matching the selected name.
     */
    private List<PullTypes> activitytypeList = new ArrayList<PullTypes>();//活动类型存储集合
    /**
     * Areas as id and name pairs, built in the same order as AddressArray.
     */
    private List<PullTypes> addressList = new ArrayList<PullTypes>();//活动区域存储集合


    /**
     * Read from the intent extra "DiaryorActivity"; 0, which is also the default, opens diary mode
     * and any other value opens activity mode.
     */
    private int DiaryorActivity = 0;   //成长日记||发布活动


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getIntent().getExtras();
        setContentView(R.layout.growupcamera);
        // init must run before findById because findById reads DiaryorActivity to pick the mode;
        // setListener comes after findById since it attaches to the views bound there.
        init();
        findById();

        setListener();
        setAddBtn();
        // Runs after setAddBtn, so restored photos rebuild the grid through addImgitem with the
        // add tile placed last.
        initCacheData();
        // Photo tiles show a loading drawable while decoding and an error drawable on failure, are
        // cached in memory and on disk, follow the EXIF orientation and are stretched to the tile
        // size.
        options = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageForEmptyUri(null).showImageOnLoading(R.drawable.load)

                .showImageOnFail(R.drawable.error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true).build();

    }

    public void init() {
        super.init();
        // The helper is opened on the application context under the name "cachefile"; UploadDiary
        // writes the path and key pairs into it.
        db = DBHelper.getInstance(this.getApplicationContext(),
                "cachefile");
        DiaryorActivity = getIntent().getIntExtra("DiaryorActivity", 0);

    }

    private void findById() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        cachebtn = (TextView) findViewById(R.id.cachebtn);
        uploadbutton = (Button) findViewById(R.id.uploadButton);
        uploadContent = (EditText) findViewById(R.id.upload_content);
        myViewGroup = (MyViewGroup) findViewById(R.id.somePhoto);

        genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
        femaleButton = (RadioButton) findViewById(R.id.femaleButton);
        maleButton = (RadioButton) findViewById(R.id.maleButton);


        tv_hint_count = (TextView) findViewById(R.id.tv_hint_count); //字数提示


        ll_active = (LinearLayout) findViewById(R.id.ll_active);   //选中活动
        rl_Position = (RelativeLayout) findViewById(R.id.rl_Position); //是否显示地址定位
        rl_log = (RelativeLayout) findViewById(R.id.rl_log); //成长日记

        rl_active = (RelativeLayout) findViewById(R.id.rl_active); //活动
        // Starts in the diary layout; the mode call at the end of this method switches to the
        // activity layout when needed.
        ll_active.setVisibility(View.GONE);
        rl_log.setVisibility(View.VISIBLE);
        rl_active.setVisibility(View.GONE);


        et_detailed_address=(EditText)findViewById(R.id.et_detailed_address); //详细地址
        et_phone=(EditText) findViewById(R.id.et_phone);  //手机号



        // The prefill survives only in diary mode, because send_activity resets et_phone to empty.
        et_phone.setText(Const.getPhoneNumber(GrowUpCameraActivity.this));


        checkbox=(CheckBox) findViewById(R.id.checkbox);// 开启电话号码的隐私按钮




        wheel_view = (WheelView) findViewById(R.id.wheel_view111);//活动类型的滚轮

        parentScroll = (ScrollView) findViewById(R.id.parent_scroll); //由于scrollview和滚轮滑动有冲突

        ll_start_time = (LinearLayout) findViewById(R.id.ll_start_time);//开始时间所在布局
        ll_stop_time = (LinearLayout) findViewById(R.id.ll_stop_time);//结束时间所在布局
        ll_activeArea = (LinearLayout) findViewById(R.id.ll_activeArea);//活动地区

        wheel_view_area = (WheelView) findViewById(R.id.wheel_view_area);//活动区域滚轮


        start_year = (WheelView) findViewById(R.id.start_year);//开始年滚轮
        start_month = (WheelView) findViewById(R.id.start_month);//开始月滚轮
        start_day = (WheelView) findViewById(R.id.start_day);//开始日滚轮
        start_hour = (WheelView) findViewById(R.id.start_hour);//开始时滚轮
        start_mins = (WheelView) findViewById(R.id.start_mins);//开始分滚轮


        stop_year = (WheelView) findViewById(R.id.stop_year);//结束年滚轮
        stop_month = (WheelView) findViewById(R.id.stop_month);//结束月滚轮
        stop_day = (WheelView) findViewById(R.id.stop_day);//结束日滚轮
        stop_hour = (WheelView) findViewById(R.id.stop_hour);//结束时滚轮
        stop_mins = (WheelView) findViewById(R.id.stop_mins);//结束分滚轮

        // Must run after every wheel, parentScroll, uploadContent and tv_hint_count are bound,
        // since it attaches listeners and adapters to all of them.
        initListener();//滑动去掉scrollview的监听

        rl_write_log = (RelativeLayout) findViewById(R.id.rl_write_log);
        rl_send_activity = (RelativeLayout) findViewById(R.id.rl_send_activity);
        tv_write_log = (TextView) findViewById(R.id.tv_write_log);
        tv_send_activity = (TextView) findViewById(R.id.tv_send_activity);
        //活动类型显示
        tv_active = (TextView) findViewById(R.id.tv_active);
        //活动地区显示
        tv_activeArea = (TextView) findViewById(R.id.tv_activeArea);
        //活动开始时间显示
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        //活动结束时间显示
        tv_stopTime = (TextView) findViewById(R.id.tv_stopTime);


        rl_Invite = (RelativeLayout) findViewById(R.id.rl_Invite); //点击邀请人布局


        tv_active.setOnClickListener(this);
        // The invite row is shown only when getIsTeaLogin returns 0.
        if(SharedPreferencesUtil.getIsTeaLogin(this) == 0){

            rl_Invite.setVisibility(View.VISIBLE);
        }else{
            rl_Invite.setVisibility(View.GONE);
        }

        tv_activeArea.setOnClickListener(this);
        tv_startTime.setOnClickListener(this);
        tv_stopTime.setOnClickListener(this);
        rl_Invite.setOnClickListener(this);

        cachebtn.setVisibility(View.GONE);




        // Runs last because write_log and send_activity style the tabs bound just above and create
        // diaryData, which the other listeners rely on.
        if(DiaryorActivity == 0){
             write_log();  //默认成长记录
        }else{
             send_activity();  //发布活动

        }

    }



    @Override
    public void onClick(View v) {

        // Each picker field toggles its own panel through setvisbility; the numbers match that
        // method's cases.
        switch (v.getId()){

            case R.id.tv_active:

                //活动类型
                setvisbility(0);

                break;
            case R.id.tv_startTime:



                setvisbility(2);

                break;
            case R.id.tv_stopTime:


                setvisbility(3);

                break;

            case R.id.tv_activeArea:   //活动地点
                setvisbility(1);
                break;


            case R.id.rl_Invite:  //邀请人


                // The friend picker's result comes back in onActivityResult under
                // Const.INVITE_FRIENDS, where the chosen ids are stored on diaryData.
                Intent intent = new Intent(GrowUpCameraActivity.this, SelectFriendActivity.class);
                startActivityForResult(intent, Const.INVITE_FRIENDS);
                break;

        }
    }


    /**
     * 滚轮显示
     *
     * @type 0活动类型滚轮 1活动区域滚轮 2开始时间所在布局 3结束时间所在布局
     */
    private void setvisbility(int type) {

        // Each case toggles the requested panel: opening just shows it, while closing commits its
        // wheel value to the text field and diaryData; any other open panel is closed and
        // committed too, so at most one picker is open at a time.
        switch (type) {


            // Closing the type wheel here only updates the text; the type id on diaryData is kept
            // current by the wheel's change listener set in packPushObj.
            case 0:
                //活动类型显示滚轮


                if (wheel_view.getVisibility() == View.GONE) {
                    wheel_view.setVisibility(View.VISIBLE);
                } else {
                    wheel_view.setVisibility(View.GONE);

                    if (ActivityArray != null) {
                        if (ActivityArray.length > 0) {

                            tv_active.setText(ActivityArray[wheel_view.getCurrentItem()]);
                        }
                    }


                }


                if (ll_activeArea.getVisibility() == View.VISIBLE) {

                    ll_activeArea.setVisibility(View.GONE);
                    ll_activeArea.setVisibility(View.GONE);

                    // This case takes the town id by wheel index from addressList, which works
                    // because packPushObj builds addressList and AddressArray in the same order.
                    if (AddressArray != null) {
                        if (AddressArray.length > 0) {
                            tv_activeArea.setText("中山市" + AddressArray[wheel_view_area.getCurrentItem()]);
                            diaryData.setActivityTownId(addressList.get(wheel_view_area.getCurrentItem()).getId());//活动地区
                        }
                    }


                }


                if (ll_start_time.getVisibility() == View.VISIBLE) {

                    ll_start_time.setVisibility(View.GONE);


                    // Example: with curYear Y and the wheels at year item 0, month item 2, day
                    // item 4, hour 9 and minute item 6, the text is "Y-3-5 9:30".
                    String startTime = (start_year.getCurrentItem() + curYear) + "-" + (start_month.getCurrentItem() + 1) + "-" + (start_day.getCurrentItem() + 1) + " " + start_hour.getCurrentItem() + ":" + arry_min[start_mins.getCurrentItem()];

                    if (tv_stopTime.getText().toString().trim() != null && tv_stopTime.getText().toString().trim().length() > 0) {
                        // compare_date returns 0 for equal or unparseable times, so both of those
                        // cases are rejected too; a rejected time leaves the old text and
                        // diaryData value in place, although the panel still closes.
                        if (compare_date(startTime, tv_stopTime.getText().toString().trim()) >= 0) {
                            Toast.makeText(GrowUpCameraActivity.this, "开始时间不能大于等于结束时间", Toast.LENGTH_SHORT).show();

                        } else {
                            tv_startTime.setText(startTime);
                            diaryData.setActivityStartTime(startTime);//开始时间
                        }
                    } else {
                        tv_startTime.setText(startTime);
                        diaryData.setActivityStartTime(startTime);//开始时间
                    }
                }

                // The stop time is only checked against a start time already shown; with no start
                // shown it is accepted as is.
                if (ll_stop_time.getVisibility() == View.VISIBLE) {

                    ll_stop_time.setVisibility(View.GONE);

                    String stopTime = (stop_year.getCurrentItem() + curYear) + "-" + (stop_month.getCurrentItem() + 1) + "-" + (stop_day.getCurrentItem() + 1) + " " + stop_hour.getCurrentItem() + ":" + arry_min[stop_mins.getCurrentItem()];


                    if (tv_startTime.getText().toString().trim() != null && tv_startTime.getText().toString().trim().length() > 0) {
                        if (compare_date(tv_startTime.getText().toString().trim(), stopTime) >= 0) {
                            Toast.makeText(GrowUpCameraActivity.this, "结束时间不能小于等于开始时间", Toast.LENGTH_SHORT).show();

                        } else {
                            tv_stopTime.setText(stopTime);

                            diaryData.setActivityEndTime(stopTime);//结束时间
                        }


                    } else {
                        tv_stopTime.setText(stopTime);

                        diaryData.setActivityEndTime(stopTime);//结束时间
                    }


                }


                break;


            // Area panel: when it closes, the town id is looked up by name, so with duplicate
            // names the last match in addressList wins.
            case 1:
                //活动地区显示滚轮


                if (ll_activeArea.getVisibility() == View.GONE) {

                    ll_activeArea.setVisibility(View.VISIBLE);
                } else {
                    ll_activeArea.setVisibility(View.GONE);

                    if (AddressArray != null) {
                        if (AddressArray.length > 0) {

                            tv_activeArea.setText("中山市" + AddressArray[wheel_view_area.getCurrentItem()]);
                            if (addressList != null) {
                                for (int i = 0; i < addressList.size(); i++) {

                                    if (AddressArray[wheel_view_area.getCurrentItem()].equals(addressList.get(i).getName())) {
                                        diaryData.setActivityTownId(addressList.get(i).getId());//活动地区
                                    }
                                }
                            }
                        }
                    }


                }

                // Closing the type wheel from another case also sets the type id by name match,
                // again taking the last matching entry.
                if (wheel_view.getVisibility() == View.VISIBLE) {
                    wheel_view.setVisibility(View.GONE);
                    if (ActivityArray != null) {
                        if (ActivityArray.length > 0) {

                            tv_active.setText(ActivityArray[wheel_view.getCurrentItem()]);

                            for (int i = 0; i < activitytypeList.size(); i++) {
                                if (ActivityArray[wheel_view.getCurrentItem()].equals(activitytypeList.get(i).getName())) {
                                    diaryData.setActivityType(activitytypeList.get(i).getId());//活动类型id
                                }
                            }
                        }
                    }

                }


                if (ll_start_time.getVisibility() == View.VISIBLE) {

                    ll_start_time.setVisibility(View.GONE);


                    String startTime = (start_year.getCurrentItem() + curYear) + "-" + (start_month.getCurrentItem() + 1) + "-" + (start_day.getCurrentItem() + 1) + " " + start_hour.getCurrentItem() + ":" + arry_min[start_mins.getCurrentItem()];
                    if (tv_stopTime.getText().toString().trim() != null && tv_stopTime.getText().toString().trim().length() > 0) {
                        if (compare_date(startTime, tv_stopTime.getText().toString().trim()) >= 0) {
                            Toast.makeText(GrowUpCameraActivity.this, "开始时间不能大于等于结束时间", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_startTime.setText(startTime);
                            diaryData.setActivityStartTime(startTime);//开始时间
                        }
                    } else {
                        tv_startTime.setText(startTime);
                        diaryData.setActivityStartTime(startTime);//开始时间
                    }
                }

                if (ll_stop_time.getVisibility() == View.VISIBLE) {

                    ll_stop_time.setVisibility(View.GONE);


                    String stopTime = (stop_year.getCurrentItem() + curYear) + "-" + (stop_month.getCurrentItem() + 1) + "-" + (stop_day.getCurrentItem() + 1) + " " + stop_hour.getCurrentItem() + ":" + arry_min[stop_mins.getCurrentItem()];
                    if (tv_startTime.getText().toString().trim() != null && tv_startTime.getText().toString().trim().length() > 0) {
                        if (compare_date(tv_startTime.getText().toString().trim(), stopTime) >= 0) {

                            Toast.makeText(GrowUpCameraActivity.this, "结束时间不能小于等于开始时间", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_stopTime.setText(stopTime);
                            diaryData.setActivityEndTime(stopTime);//结束时间
                        }
                    } else {
                        tv_stopTime.setText(stopTime);
                        diaryData.setActivityEndTime(stopTime);//结束时间
                    }
                }
                break;

            // Start-time panel, with the same comparison rule as above: a start not earlier than
            // the shown stop time is refused with a toast.
            case 2:
                //开始时间显示

                if (ll_start_time.getVisibility() == View.GONE) {
                    ll_start_time.setVisibility(View.VISIBLE);
                } else {
                    ll_start_time.setVisibility(View.GONE);


                    String startTime = (start_year.getCurrentItem() + curYear) + "-" + (start_month.getCurrentItem() + 1) + "-" + (start_day.getCurrentItem() + 1) + " " + start_hour.getCurrentItem() + ":" + arry_min[start_mins.getCurrentItem()];

                    if (tv_stopTime.getText().toString().trim() != null && tv_stopTime.getText().toString().trim().length() > 0) {
                        if (compare_date(startTime, tv_stopTime.getText().toString().trim()) >= 0) {
                            Toast.makeText(GrowUpCameraActivity.this, "开始时间不能大于等于结束时间", Toast.LENGTH_SHORT).show();

                        } else {
                            tv_startTime.setText(startTime);
                            diaryData.setActivityStartTime(startTime);//开始时间
                        }
                    } else {
                        tv_startTime.setText(startTime);
                        diaryData.setActivityStartTime(startTime);//开始时间
                    }
                }


                if (wheel_view.getVisibility() == View.VISIBLE) {
                    wheel_view.setVisibility(View.GONE);
                    if (ActivityArray != null) {
                        if (ActivityArray.length > 0) {

                            tv_active.setText(ActivityArray[wheel_view.getCurrentItem()]);
                            for (int i = 0; i < activitytypeList.size(); i++) {
                                if (ActivityArray[wheel_view.getCurrentItem()].equals(activitytypeList.get(i).getName())) {
                                    diaryData.setActivityType(activitytypeList.get(i).getId());//活动类型id
                                }
                            }
                        }
                    }

                }


                if (ll_activeArea.getVisibility() == View.VISIBLE) {

                    ll_activeArea.setVisibility(View.GONE);

                    if (AddressArray != null) {
                        if (AddressArray.length > 0) {


                            tv_activeArea.setText("中山市" + AddressArray[wheel_view_area.getCurrentItem()]);
                            for (int i = 0; i < addressList.size(); i++) {

                                if (AddressArray[wheel_view_area.getCurrentItem()].equals(addressList.get(i).getName())) {
                                    diaryData.setActivityTownId(addressList.get(i).getId());//活动地区
                                }
                            }
                        }
                    }


                }

                if (ll_stop_time.getVisibility() == View.VISIBLE) {

                    ll_stop_time.setVisibility(View.GONE);

                    String stopTime = (stop_year.getCurrentItem() + curYear) + "-" + (stop_month.getCurrentItem() + 1) + "-" + (stop_day.getCurrentItem() + 1) + " " + stop_hour.getCurrentItem() + ":" + arry_min[stop_mins.getCurrentItem()];


                    if (tv_startTime.getText().toString().trim() != null && tv_startTime.getText().toString().trim().length() > 0) {
                        if (compare_date(tv_startTime.getText().toString().trim(), stopTime) >= 0) {
                            Toast.makeText(GrowUpCameraActivity.this, "结束时间不能小于等于开始时间", Toast.LENGTH_SHORT).show();

                        } else {
                            tv_stopTime.setText(stopTime);

                            diaryData.setActivityEndTime(stopTime);//结束时间
                        }


                    } else {
                        tv_stopTime.setText(stopTime);

                        diaryData.setActivityEndTime(stopTime);//结束时间
                    }


                }

                break;

            // Stop-time panel, mirroring case 2 with the comparison reversed.
            case 3:
                //结束时间显示
                if (ll_stop_time.getVisibility() == View.GONE) {
                    ll_stop_time.setVisibility(View.VISIBLE);
                } else {
                    ll_stop_time.setVisibility(View.GONE);

                    String stopTime = (stop_year.getCurrentItem() + curYear) + "-" + (stop_month.getCurrentItem() + 1) + "-" + (stop_day.getCurrentItem() + 1) + " " + stop_hour.getCurrentItem() + ":" + arry_min[stop_mins.getCurrentItem()];
                    if (tv_startTime.getText().toString().trim() != null && tv_startTime.getText().toString().trim().length() > 0) {
                        if (compare_date(tv_startTime.getText().toString().trim(), stopTime) >= 0) {

                            Toast.makeText(GrowUpCameraActivity.this, "结束时间不能小于等于开始时间", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_stopTime.setText(stopTime);
                            diaryData.setActivityEndTime(stopTime);//结束时间
                        }
                    } else {
                        tv_stopTime.setText(stopTime);
                        diaryData.setActivityEndTime(stopTime);//结束时间
                    }


                }


                if (wheel_view.getVisibility() == View.VISIBLE) {
                    wheel_view.setVisibility(View.GONE);
                    if (ActivityArray != null) {
                        if (ActivityArray.length > 0) {

                            tv_active.setText(ActivityArray[wheel_view.getCurrentItem()]);
                            for (int i = 0; i < activitytypeList.size(); i++) {
                                if (ActivityArray[wheel_view.getCurrentItem()].equals(activitytypeList.get(i).getName())) {
                                    diaryData.setActivityType(activitytypeList.get(i).getId());//活动类型id
                                }
                            }
                        }
                    }

                }


                if (ll_activeArea.getVisibility() == View.VISIBLE) {

                    ll_activeArea.setVisibility(View.GONE);

                    if (AddressArray != null) {
                        if (AddressArray.length > 0) {


                            tv_activeArea.setText("中山市" + AddressArray[wheel_view_area.getCurrentItem()]);
                            for (int i = 0; i < addressList.size(); i++) {

                                if (AddressArray[wheel_view_area.getCurrentItem()].equals(addressList.get(i).getName())) {
                                    diaryData.setActivityTownId(addressList.get(i).getId());//活动地区
                                }
                            }
                        }
                    }


                }

                if (ll_start_time.getVisibility() == View.VISIBLE) {

                    ll_start_time.setVisibility(View.GONE);

                    String startTime = (start_year.getCurrentItem() + curYear) + "-" + (start_month.getCurrentItem() + 1) + "-" + (start_day.getCurrentItem() + 1) + " " + start_hour.getCurrentItem() + ":" + arry_min[start_mins.getCurrentItem()];


                    if (tv_stopTime.getText().toString().trim() != null && tv_stopTime.getText().toString().trim().length() > 0) {
                        if (compare_date(startTime, tv_stopTime.getText().toString().trim()) >= 0) {
                            Toast.makeText(GrowUpCameraActivity.this, "开始时间不能大于等于结束时间", Toast.LENGTH_SHORT).show();

                        } else {
                            tv_startTime.setText(startTime);

                            diaryData.setActivityStartTime(startTime);//开始时间
                        }


                    } else {
                        tv_startTime.setText(startTime);

                        diaryData.setActivityStartTime(startTime);//开始时间
                    }


                }


                break;
        }


    }


    private void setListener() {


        // Switching tabs calls write_log or send_activity, each of which replaces diaryData, so
        // values picked in the other mode are lost.
        rl_write_log.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                write_log();


            }
        });
        //点击发布的单击事件
        rl_send_activity.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                send_activity();


            }
        });

        //头部关闭按钮
        rl_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The close control and the back key both go through isfinish, which asks before
                // discarding unsaved text or photos.
                isfinish();


            }
        });



        uploadbutton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Checks run in this order and stop at the first failure: empty text (message
                    // depends on mode), more than 200 characters, then, for activities only,
                    // missing type, start time, end time and area.
                    if (diaryData.getDiaryOrActivity() == ACTIVITY && uploadContent.getText().length() <= 0) {  //活动
                        Toast.makeText(getApplicationContext(), "请填写活动内容", Toast.LENGTH_SHORT).show();
                    } else if (diaryData.getDiaryOrActivity() == DIARY && uploadContent.getText().length() <= 0) {  //日记
                        Toast.makeText(getApplicationContext(), "请输入日记内容", Toast.LENGTH_SHORT).show();
                    } else if (uploadContent.getText().length() > 200) {
                        Toast.makeText(getApplicationContext(), "内容长度不能超过200个中文字", Toast.LENGTH_SHORT).show();

                    } else if (diaryData.getActivityType() == null && diaryData.getDiaryOrActivity() == ACTIVITY) {   //活动类型未选中

                        Toast.makeText(getApplicationContext(), "请选择活动类型", Toast.LENGTH_SHORT).show();

                    } else if (diaryData.getActivityStartTime() == null && diaryData.getDiaryOrActivity() == ACTIVITY) {  //开始时间没选
                        Toast.makeText(getApplicationContext(), "请选择活动开始时间", Toast.LENGTH_SHORT).show();

                    } else if (diaryData.getActivityEndTime() == null && diaryData.getDiaryOrActivity() == ACTIVITY) {   //结束时间没选
                        Toast.makeText(getApplicationContext(), "请选择活动结束时间", Toast.LENGTH_SHORT).show();
                    } else if (diaryData.getActivityTownId() == null && diaryData.getDiaryOrActivity() == ACTIVITY) {  //活动地区
                        Toast.makeText(getApplicationContext(), "请选择活动地区", Toast.LENGTH_SHORT).show();

                    } else {


                        // Without a network nothing further happens and no upload starts.
                        if (Utils.checkNetwork(GrowUpCameraActivity.this)) {
                            MobclickAgent.onEvent(
                                    getApplicationContext(), "002");
                            // The button loses focus until UploadDiary's callback or its catch
                            // restores it.
                            uploadbutton.setFocusable(false);
                            pd = new ProgressDialog(GrowUpCameraActivity.this);
                            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pd.setMessage("上传中,请稍后...");
                            pd.show();
                            // The editable text is turned into HTML by Html.toHtml and then passed
                            // through Utils.FilterHtml before being stored as the content.
                            String uploadtext = Utils.FilterHtml(Html
                                    .toHtml(uploadContent.getText()));

                            UploadItem item = new UploadItem();


                            item.setList(imgList);

                            diaryData.setContent(uploadtext);//内容
                            if (diaryData.getDiaryOrActivity() == ACTIVITY) {   //如果当前是活动
                                //如果当前是活动  设置手机号码
                                diaryData.setActivityPhone(et_phone.getText().toString().trim());//联系人电话
                                // An unticked box leaves the visible type as it already was on
                                // diaryData.
                                if (checkbox.isChecked()) {   //如果选中了手机号显示隐私，默认所有人可见
                                    diaryData.setVisibleType(ONLY_FRIENDS); //仅亲友可见
                                }
                            }


                            if (tv_activeArea.getText() != null) {//如果活动地址不为空，则设置

                                // The typed detailed address goes into the activity place,
                                // separate from the town id picked on the area wheel.
                                diaryData.setActivityPlace(et_detailed_address.getText().toString().trim()); //详细地址

                            }

                            item.setDiaryData(diaryData);

                            UploadDiary(item);
                            // The draft is saved with show set to false, so initCacheData will not
                            // restore it on the next visit.
                            saveCameraCache();


                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });
        // Resets the photo grid to just the add tile, empties imgList and the text, and saves an
        // empty draft, which initCacheData skips because of its length check.
        cachebtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myViewGroup.removeAllViews();
                setAddBtn();
                imgList = new ArrayList<String>();
                uploadContent.setText("");
                cachebtn.setVisibility(View.GONE);
                PageCache.saveCache(PageCache.GrowDoc, "", GrowUpCameraActivity.this);
            }
        });
    }



    /**
     * 添加图片
     *
     * @param path
     */
    private void addImgitem(final String path) {
        // addView is cleared here and set again only by setAddBtn, so afterwards it is non-null
        // exactly when the add tile is in the grid.
        addView = null;
        // A path already in the list is ignored, so picking the same photo twice adds one tile.
        if (!imgList.contains(path)) {
            imgList.add(path);  //列表添加一条图片

            // At nine photos the add tile is left out; example: adding the ninth path sets isMax,
            // the grid is rebuilt with nine tiles and addView stays null.
            boolean isMax = false;   //图片是否已达最大数量
            if (imgList.size() == 9) {
                isMax = true;
            } else if (imgList.size() > 9) {
                addView.setVisibility(View.GONE);// 图片最多放9张
                return;
            }


            // Kept equal to the list size so the photo picker knows how many are already chosen.
            Const.imgCount = imgList.size();
            // The whole grid is rebuilt from imgList on each add, which keeps tiles in list order.
            myViewGroup.removeAllViews();  //移除所有的view

            for (int i = 0; i < imgList.size(); i++) {
                View view = getLayoutInflater().inflate(
                        R.layout.growupcamera_item, null);
                ImageView img = (ImageView) view.findViewById(R.id.imgpview);

                RelativeLayout del = (RelativeLayout) view
                        .findViewById(R.id.del);  //移除按钮

                // Each tile and its delete button are tagged with the photo path so the delete
                // handler can remove the matching list entry by tag.
                del.setTag(imgList.get(i));
                img.setTag(imgList.get(i));
                ImageLoader.getInstance().displayImage(
                        "file://" + imgList.get(i), img, options);
                myViewGroup.addView(view);
                del.setOnClickListener(new OnClickListener() { // 删除按钮的事件

                    @Override
                    public void onClick(View v) {

                        imgList.remove(v.getTag()); //列表删除一条图片
                        View vp = (View) v.getParent();
                        myViewGroup.removeView(vp); //移除一条图片
                        Const.imgCount = imgList.size();


                        // The add tile is re-added only when it is absent, which is the case after
                        // the list reached nine; example: deleting one of nine tiles appends the
                        // add tile again.
                        if (addView == null) {
                            setAddBtn();
                        }

                    }
                });


            }

            // Below nine photos the add tile goes after the last photo.
            if (!isMax) {
                setAddBtn();
            }
        }
    }

    /**
     * 添加按钮
     */
    private void setAddBtn() {
        // Inflates the add tile, appends it to the grid and records it in addView, which the
        // delete handler checks.
        addView = getLayoutInflater().inflate(
                R.layout.growupcamera_item_add, null);
        ImageView view = (ImageView) addView.findViewById(R.id.imgadd);
        myViewGroup.addView(addView);
        addView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GrowUpCameraActivity.this,
                        PhotoSelectorActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The picker receives the current count and reports back under request code 0,
                // handled in onActivityResult.
                intent.putExtra("imgCount", Const.imgCount);

                startActivityForResult(intent, 0);
            }
        });
    }

    private void initCacheData() {
        // The draft is a JSON object with "show", "uploadText" and an "imgs" path array; a missing
        // key throws, and the catch leaves whatever was already restored.
        String cache = PageCache.getCache(PageCache.GrowDoc, this.getApplicationContext());
        if (cache != null && cache.length() != 0) {


            try {
                JSONObject jsonObj = new JSONObject(cache);
                boolean show = jsonObj.getBoolean("show");
                String uploadText = jsonObj.getString("uploadText");
                JSONArray imgArray = jsonObj.getJSONArray("imgs");


                // Only a draft whose show flag is true is restored; a draft saved by
                // saveCameraCache carries false and is skipped.
                if (show) {
                    uploadContent.setText(uploadText);
                    for (int i = 0; i < imgArray.length(); i++) {
                        String path = imgArray.getString(i);
                        // Paths go through addImgitem, so duplicates are dropped and the
                        // nine-photo limit and grid rebuild apply as for newly picked photos.
                        addImgitem(path);
                    }
                    cachebtn.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

    }


    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {


        // Request code 0 is the photo picker started from the add tile; an empty or missing photo
        // list changes nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) { //如果是图片回显示
            if (data != null && data.getExtras() != null) {
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
                        .getSerializable("photos");
                if (photos == null || photos.isEmpty()) {

                    return;
                }

                StringBuffer sb = new StringBuffer();
                for (PhotoModel photo : photos) {

                    sb.append(photo.getOriginalPath() + "\r\n");
                    // Each photo's original path is added in turn, so the grid is rebuilt once per
                    // photo.
                    addImgitem(photo.getOriginalPath());

                }

            }
        } else if (requestCode == Const.INVITE_FRIENDS) {  //邀请人
            // No resultCode check is made here; any exception while reading the extras is printed
            // and leaves the stored invitees unchanged.
            try {


                List<MyFriends> invite_friends = (List<MyFriends>) data.getExtras().getSerializable("invite_friends");
                System.out.println("邀请人==" + invite_friends.toString());
                if (invite_friends != null) {
                    if (invite_friends.size() > 0) {

                        // Only friend ids are kept, in the order returned; an empty list leaves
                        // diaryData's invitees unchanged.
                        String[] friendIds = new String[invite_friends.size()];
                        for (int i = 0; i < invite_friends.size(); i++) {
                            friendIds[i] = invite_friends.get(i).getId();

                        }

                        System.out.println("邀请人==" + friendIds[0]);
                        diaryData.setInvite_friendsId(friendIds); //邀请人id


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the current text and photo paths as a single-quoted JSON-like string, which the
     * lenient JSON parser in initCacheData accepts.
     */
    private void saveCameraCache() {
        String uploadStr = uploadContent.getText().toString();
        // Example: text "hi" with photos /a.jpg and /b.jpg gives {show:'false' , uploadText:'hi'
        // ,imgs:['/a.jpg','/b.jpg']}.
        StringBuffer cacheStr = new StringBuffer("{show:'false' ,");
        cacheStr.append(" uploadText:'" + uploadStr + "' ,");
        cacheStr.append("imgs:[");
        for (int i = 0; i < imgList.size(); i++) {
            String imgPath = imgList.get(i);
            cacheStr.append("'" + imgPath + "'");
            if (i < imgList.size() - 1) {
                cacheStr.append(",");
            }
        }
        cacheStr.append("]");
        cacheStr.append("}");
        PageCache.saveCache(PageCache.GrowDoc, cacheStr.toString(), this);

    }

    /**
     * Decodes a preview of the image through Utils.decodeFile; which decode is used depends on the
     * camera make stored in the EXIF data.
     */
    private Bitmap getRotaingImageView(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            exif.getAttribute(ExifInterface.TAG_MODEL);
            String make = exif.getAttribute(ExifInterface.TAG_MAKE);
            // A make that is present and does not contain "Samsung", or any exception while
            // reading the EXIF data, gives a 300 by 300 decode passed through compressImage.
            if (make != null) {
                if (!make.contains("Samsung")) {
                    Bitmap bm = Utils.decodeFile(imgPath, 300, 300);
                    bm = compressImage(bm);
                    return bm;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Bitmap bm = Utils.decodeFile(imgPath, 300, 300);
            bm = compressImage(bm);
            return bm;
        }

        // Reached when the make is missing or contains "Samsung": the stored rotation is read and
        // the image decoded with 300 and -300, and the result is compressed only when the angle is
        // not zero.
        int angle = Utils.readPictureDegree(imgPath);
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);

        Bitmap bm = Utils.decodeFile(imgPath, 300, -300);
        if (angle != 0) {
            bm = compressImage(bm);
            return bm;
        }
        return bm;

    }

    /**
     * Returns imgPath unchanged on every branch; the EXIF make check and rotation read only affect
     * what is logged.
     */
    private String getRotaingPath(String imgPath) {

        try {
            ExifInterface exif = new ExifInterface(imgPath);
            exif.getAttribute(ExifInterface.TAG_MODEL);
            String make = exif.getAttribute(ExifInterface.TAG_MAKE);
            if (make != null) {
                if (!make.contains("Samsung")) {

                    return imgPath;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return imgPath;
        }


        int angle = Utils.readPictureDegree(imgPath);
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);

        return imgPath;

    }


    /**
     * Re-encodes the bitmap as JPEG and decodes the bytes back into a new bitmap.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG,
                baos.toByteArray().length / 1024, baos);
        int options = 100;
        // While the last output is over 100 KB, the stream is cleared and the image encoded again
        // at the current quality, which then drops by 10; example: outputs of 300 KB at 100 and
        // 180 KB at 90, then 95 KB at 80, end the loop.
        while ((baos.toByteArray().length / 1024) > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * Consuming the back key routes it through isfinish, so the discard prompt appears instead of
     * the screen closing at once.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isfinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Besides closing, clears diaryData and resets Const.imgCount so the next photo picker
        // starts from zero.
        super.finish();

        if (diaryData != null) {
            diaryData = null;
        }
        Const.imgCount = 0;


        // Hides the soft keyboard if the input method is active, using the window token of the
        // focused view.
        InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //強制隱藏鍵盤
        }

    }

    /**
     * Closes at once only when the text is empty and no photos are chosen; picker values alone do
     * not trigger the prompt.
     */
    public void isfinish() {
        if (uploadContent.getText().toString().isEmpty()
                && (imgList == null || imgList.size() <= 0)) {
            finish();
        } else {
            confirmDiscard();

        }


    }

    protected void onDestroy() {

        super.onDestroy();

    }

    private void confirmDiscard() {
        // Confirming dismisses the dialog and closes the screen; cancelling only dismisses it and
        // keeps the edits.
        Dialog  alertDialog = new AlertDialog.Builder(this).setMessage("你是否放弃编辑？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                Const.imgCount = 0;
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        alertDialog.show();

    }

    /**
     * 根据年 月 获取对应的日期
     */
    private void initStartDay(int year, int month) {
        // The day wheel shows 1 up to the value DateUtil.getDay returns for that year and month,
        // formatted as two digits.
        start_day.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(year, month), "%02d"));
    }

    /**
     * 根据年 月 获取对应的日期
     */
    private void initStopDay(int year, int month) {
        // Same rule as initStartDay, applied to the stop-date day wheel.
        stop_day.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(year, month), "%02d"));
    }


    /**
     * 写成长日记，默认点击写成长日记时
     */
    private void write_log() {
        // Switches the tabs and layouts to diary mode, with every value on the old diaryData
        // discarded.
        rl_send_activity.setBackgroundResource(R.drawable.btn_gary_r_bg);
        rl_write_log.setBackgroundResource(R.drawable.btn_orange_bg);
        tv_write_log.setTextColor(getResources().getColor(R.color.orange1));
        tv_send_activity.setTextColor(getResources().getColor(R.color.white));
        ll_active.setVisibility(View.GONE);
        rl_log.setVisibility(View.VISIBLE);
        rl_active.setVisibility(View.GONE);//活动布局
        uploadContent.setHint("记录成长点滴...");  //写的成长日记
        // The "all visible" button is checked as the default choice.
        femaleButton.setChecked(true);//默认所有人可见

        diaryData = new DiaryData();
        // The new diaryData is marked as a diary; the radio listener below writes the visible type
        // onto whichever diaryData is current when it fires.
        diaryData.setDiaryOrActivity(DIARY);  //默认是日记
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == femaleButton.getId()) {  //所有人可见


                    diaryData.setVisibleType(DEFAULT_ALL);

                } else if (checkedId == maleButton.getId()) { //设置自己可见

                    diaryData.setVisibleType(OWN);

                }
            }
        });
    }

    /**
     * 发布活动
     */
    private void send_activity() {
        //选中活动类型
        /*发布活动*/

        if (Utils.checkNetworkQuietly(this)) {

            // The network branch fills the wheels from the async reply, which arrives after the
            // new diaryData below exists; the cached branch runs packPushObj right away, before
            // it.
            getPublish(publishUrl);   //去获取对应活动类型;

        } else {


            // Offline, the last cached publish reply is parsed instead; with no cache the wheels
            // keep whatever they held.
            if (PageCache.getCache(PageCache.publish, this) != null) {

                try {

                    packPushObj(new JSONObject(PageCache.getCache(PageCache.publish, this)));

                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (Exception e) {

                    e.printStackTrace();
                }


            }


        }

        rl_send_activity.setBackgroundResource(R.drawable.btn_orange_r_bg);
        rl_write_log.setBackgroundResource(R.drawable.btn_gary_bg);
        tv_send_activity.setTextColor(getResources().getColor(R.color.orange1));
        tv_write_log.setTextColor(getResources().getColor(R.color.white));

        ll_active.setVisibility(View.VISIBLE);
        rl_Position.setVisibility(View.GONE); //是否显示地址定位

        rl_log.setVisibility(View.GONE);
        rl_active.setVisibility(View.VISIBLE);
        uploadContent.setHint("活动介绍...");  //写的活动介绍


        // The display fields, address, phone and privacy box are cleared, while the wheel
        // positions are kept.
        tv_active.setText(null);
        tv_active.setHint("请选择");

        tv_activeArea.setText(null);
        tv_activeArea.setHint("请选择区域");  //活动地址

        tv_startTime.setText(null);
        tv_startTime.setHint("请选择");// 开始时间

        tv_stopTime.setText(null);
        tv_stopTime.setHint("请选择");// 结束时间


        et_detailed_address.setText(null);
        et_detailed_address.setHint("输入详细地址");  //详细地址


        et_phone.setText(null);
        et_phone.setHint("输入电话号码"); //填写电话号


        checkbox.setChecked(false);  //开启隐私选择框


        // A fresh object marked as an activity, with invitees cleared, so a mode switch always
        // starts the activity form empty.
        diaryData = new DiaryData();
        diaryData.setDiaryOrActivity(ACTIVITY);  //默认是活动
        diaryData.setInvite_friendsId(null); //邀请人id

    }


    /**
     * 发布活动类型
     */
    public void getPublish(String url) {

        try {
            AsyncObjectLoader asyncLoader = new AsyncObjectLoader();
            // Only whether the reply is non-null decides the outcome; the iserror flag is not
            // consulted.
            asyncLoader.loadObject(url, null, this, new AsyncObjectHandler() { //异步线程加载

                @Override
                public void loadFinshHandler(JSONObject myjson, boolean iserror) {

                    if (myjson != null) {

                        // The raw reply is cached before parsing so the offline branch of
                        // send_activity can reuse it later.
                        PageCache.saveCache(PageCache.publish, myjson.toString(), GrowUpCameraActivity.this);//缓存发布活动页面数据
                        System.out.println("返回下拉活动json数据==" + myjson.toString());
                        try {

                            packPushObj(myjson);  //解析数据
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(GrowUpCameraActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * 解析活动类型数据
     *
     * @param myjson
     * @throws Exception
     */
    private void packPushObj(JSONObject myjson) throws Exception {

        // Reads result.activityTypes (id and typeName) and result.address (id and name); a missing
        // or empty result leaves every list, array and wheel as it was.
        JSONObject result = (JSONObject) Utils.getJsonObj(myjson, "result");
        if (result != null) {
            if (result.length() > 0) {

                JSONArray activityTypes = (JSONArray) Utils.getJsonObj(result, "activityTypes"); //活动类型
                JSONArray addressTypes = (JSONArray) Utils.getJsonObj(result, "address");//活动地点


                if (activityTypes != null) {

                    if (activityTypes.length() > 0) {

                        // A list is cleared and rebuilt only when the matching incoming array is
                        // non-empty, so an empty array keeps the previous entries.
                        if (activitytypeList != null && activitytypeList.size() > 0) {
                            activitytypeList.clear();
                        }
                        // The name array is filled in the same loop as the list, keeping the two
                        // index-aligned for the pickers.
                        ActivityArray = new String[activityTypes.length()];
                        for (int i = 0; i < activityTypes.length(); i++) {
                            JSONObject typeJson = activityTypes.getJSONObject(i);
                            PullTypes pullActivity = new PullTypes();
                            pullActivity.setId(typeJson.getString("id"));
                            pullActivity.setName(typeJson.getString("typeName"));
                            activitytypeList.add(pullActivity);
                            ActivityArray[i] = typeJson.getString("typeName");

                        }
                    }
                }


                if (addressTypes != null) {

                    if (addressTypes.length() > 0) {

                        if (addressList != null && addressList.size() > 0) {
                            addressList.clear();
                        }
                        // Built the same way as ActivityArray, so AddressArray[i] and
                        // addressList.get(i) always describe the same area.
                        AddressArray = new String[addressTypes.length()];
                        for (int i = 0; i < addressTypes.length(); i++) {
                            JSONObject areaJson = addressTypes.getJSONObject(i);
                            PullTypes pullArea = new PullTypes();
                            pullArea.setId(areaJson.getString("id"));
                            pullArea.setName(areaJson.getString("name"));
                            addressList.add(pullArea);
                            AddressArray[i] = areaJson.getString("name");

                        }

                    }

                }


                if (ActivityArray != null) {
                    if (ActivityArray.length > 0) {

                        wheel_view.setAdapter(new ArrayWheelAdapter<String>(ActivityArray));

                        // The first type is preselected and its id stored right away, so a user
                        // who never moves the wheel still passes the type check at upload.
                        wheel_view.setCurrentItem(0);
                        diaryData.setActivityType(activitytypeList.get(0).getId());
                        // Each call adds another change listener; every one makes the same update,
                        // setting the shown text and the type id matched by name.
                        wheel_view.addChangingListener(new OnWheelChangedListener() {    //滚轮回调事件

                            @Override
                            public void onChanged(WheelView wheel, int oldValue, int newValue) {


                                if (ActivityArray != null) {
                                    if (ActivityArray.length > 0) {

                                        tv_active.setText(ActivityArray[newValue]);
                                        if (activitytypeList != null) {
                                            for (int i = 0; i < activitytypeList.size(); i++) {
                                                if (ActivityArray[wheel_view.getCurrentItem()].equals(activitytypeList.get(i).getName())) {
                                                    if (diaryData != null) {

                                                        diaryData.setActivityType(activitytypeList.get(i).getId());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }


                if (AddressArray != null) {
                    if (AddressArray.length > 0) {

                        wheel_view_area.setAdapter(new ArrayWheelAdapter<String>(AddressArray));//活动地点滚轮
                        // The area wheel also starts at item 0, but no town id is stored until the
                        // user scrolls it or closes the area panel.
                        wheel_view_area.setCurrentItem(0);
                        wheel_view_area.addChangingListener(new OnWheelChangedListener() {    //滚轮回调事件

                            @Override
                            public void onChanged(WheelView wheel, int oldValue, int newValue) {


                                if (AddressArray != null) {
                                    if (AddressArray.length > 0) {

                                        // Scrolling the area wheel updates the shown area and the
                                        // town id immediately, without waiting for the panel to
                                        // close.
                                        tv_activeArea.setText("中山市" + AddressArray[newValue]);
                                        if (addressList != null) {
                                            for (int i = 0; i < addressList.size(); i++) {
                                                if (AddressArray[newValue].equals(addressList.get(i).getName())) {
                                                    if (diaryData != null) {

                                                        diaryData.setActivityTownId(addressList.get(i).getId());

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 两个时间比较，
     *
     * @param DATE1
     * @param DATE2
     * @return -1 开始时间小,0 相等 1开始时间大
     */
    public static int compare_date(String DATE1, String DATE2) {

        // Both strings are parsed as "yyyy-MM-dd HH:mm"; example: 9:30 and 10:00 on the same day
        // gives -1, the reverse gives 1.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.before(dt2)) {
                return -1;
            } else if (dt1.after(dt2)) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // A parse failure also ends here with 0, which the pickers treat like equal times and
        // reject.
        return 0;
    }


    private void initListener() {
        //内容的监听

        uploadContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter shows how many of the 200 characters remain, never below zero;
                // example: 150 characters gives "你还可以输入50/200个字".
                String content = uploadContent.getText().toString().trim();

                if (content != null || content.length() > 0) {    //内容不为空的情况下

                    if (uploadContent.getText().length() <= 200) {

                        tv_hint_count.setText("你还可以输入" + (200 - uploadContent.getText().length()) + "/" + 200 + "个字");
                    } else {
                        tv_hint_count.setText("你还可以输入" + 0 + "/" + 200 + "个字");
                    }
                } else {
                    tv_hint_count.setText("你还可以输入200/200个字");
                }
            }
        });


        // Touching the scroll view lets ancestors intercept again; returning false leaves normal
        // scrolling in place.
        parentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                wheel_view.getParent().requestDisallowInterceptTouchEvent(false);
                wheel_view_area.getParent().requestDisallowInterceptTouchEvent(false);


                //开始时间滚动条
                start_year.getParent().requestDisallowInterceptTouchEvent(false);
                start_month.getParent().requestDisallowInterceptTouchEvent(false);
                start_day.getParent().requestDisallowInterceptTouchEvent(false);
                start_hour.getParent().requestDisallowInterceptTouchEvent(false);
                start_mins.getParent().requestDisallowInterceptTouchEvent(false);


                //结束时间滚动条
                stop_year.getParent().requestDisallowInterceptTouchEvent(false);
                stop_month.getParent().requestDisallowInterceptTouchEvent(false);
                stop_day.getParent().requestDisallowInterceptTouchEvent(false);
                stop_hour.getParent().requestDisallowInterceptTouchEvent(false);
                stop_mins.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });


        // Touching a wheel stops its ancestors, including the scroll view, from intercepting the
        // gesture, so vertical drags turn the wheel instead of scrolling the page; returning false
        // lets the wheel handle the event itself.
        wheel_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        wheel_view_area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });



        start_year.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        start_month.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        start_day.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        start_hour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        start_mins.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });



        stop_year.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        stop_month.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        stop_day.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        stop_hour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        stop_mins.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        // Current date and time from the device clock seed the year range and the initial wheel
        // positions.
        Calendar c = Calendar.getInstance();
        curYear = c.get(Calendar.YEAR);   //当前的年


        int curMonth = c.get(Calendar.MONTH);//0 month 从0开始，所以要+ 1
        curMonth = curMonth + 1;


        int curDate = c.get(Calendar.DATE);    //当前的日


        int curHour = c.get(Calendar.HOUR_OF_DAY);   //当前的时
        int curMins = c.get(Calendar.MINUTE);   //当前的分


        // The year wheels offer only the current and the next year, so any item maps to curYear or
        // curYear + 1.
        start_year.setAdapter(new NumericWheelAdapter(curYear, curYear + 1));
        start_year.setLabel("年");

        start_year.setCurrentItem(0);
        start_year.addScrollingListener(startScrollListener);

        // The month wheel wraps around, and its scroll listener rebuilds the day wheel once
        // scrolling stops.
        start_month.setAdapter(new NumericWheelAdapter(1, 12));
        start_month.setLabel("月");
        start_month.setCyclic(true);

        start_month.addScrollingListener(startScrollListener);

        // The day wheel starts with the length of the current month; the scroll listeners resize
        // it after year or month changes.
        initStartDay(curYear, curMonth);
        start_day.setLabel("日");
        start_day.setCyclic(true);


        start_hour.setAdapter(new NumericWheelAdapter(0, 23));
        start_hour.setLabel("时");
        start_hour.setCyclic(true);


        start_mins.setAdapter(new ArrayWheelAdapter<String>(arry_min));
        start_mins.setLabel("分");
        start_mins.setCyclic(true);

        // set current time
        start_hour.setCurrentItem(curHour);
        // Minutes are rounded down to a five-minute item; example: 47 minutes selects item 9,
        // shown as "45".
        start_mins.setCurrentItem(curMins / 5);


        start_year.setCurrentItem(curYear - 1950);
        start_month.setCurrentItem(curMonth - 1);
        start_day.setCurrentItem(curDate - 1);


        // The stop wheels are set up the same way as the start wheels and start at the same
        // current time.
        stop_year.setAdapter(new NumericWheelAdapter(curYear, curYear + 1));
        stop_year.setLabel("年");
        stop_year.setCurrentItem(0);
        stop_year.addScrollingListener(stopScrollListener);


        stop_month.setAdapter(new NumericWheelAdapter(1, 12));
        stop_month.setLabel("月");
        stop_month.setCyclic(true);

        stop_month.addScrollingListener(stopScrollListener);

        initStopDay(curYear, curMonth);


        stop_day.setLabel("日");
        stop_day.setCyclic(true);


        stop_hour.setAdapter(new NumericWheelAdapter(0, 23));
        stop_hour.setLabel("时");
        stop_hour.setCyclic(true);


        stop_mins.setAdapter(new ArrayWheelAdapter<String>(arry_min));
        stop_mins.setLabel("分");
        stop_mins.setCyclic(true);

        // set current time
        stop_hour.setCurrentItem(curHour);
        stop_mins.setCurrentItem(curMins / 5);


        stop_year.setCurrentItem(curYear - 1950);
        stop_month.setCurrentItem(curMonth - 1);
        stop_day.setCurrentItem(curDate - 1);

    }


    /**
     * Field initializers run before onCreate, so both listeners exist when initListener attaches
     * them.
     */
    OnWheelScrollListener startScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {

        }

        public void onScrollingFinished(WheelView wheel) {
            // Example: year item 1 and month item 1 rebuild the day wheel for February of curYear
            // + 1.
            int n_year = start_year.getCurrentItem() + curYear;//年
            int n_month = start_month.getCurrentItem() + 1;//月


            initStartDay(n_year, n_month);
        }
    };
    OnWheelScrollListener stopScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {

        }

        // Same as the start listener, but resizes the stop-date day wheel.
        public void onScrollingFinished(WheelView wheel) {
            int n_year = stop_year.getCurrentItem() + curYear;//年
            int n_month = stop_month.getCurrentItem() + 1;//月

            initStopDay(n_year, n_month);
        }
    };





    /**
     * Area names shown on wheel_view_area; stays null until a reply with a non-empty address array
     * arrives, which the null checks in the pickers guard against.
     */
    private String[] AddressArray;   //活动区域


    public void UploadDiary(final UploadItem uploadItem) {

        try {
            // Builds a comma-joined list of file names with a trailing comma; example: /sd/a.jpg
            // and /sd/b.jpg give "a.jpg,b.jpg,".
            StringBuffer sb_fileName = new StringBuffer();
            final List<String> path_file = new ArrayList<String>();
            if (uploadItem.getList() != null && uploadItem.getList().size() > 0) {
                // Const.postedDiaryPhotos receives the chosen paths, while path_file keeps them
                // for the response callback.
                Const.postedDiaryPhotos = new String[uploadItem.getList().size()];


                for (int i = 0; i < uploadItem.getList().size(); i++) {

                    File tmpFile = new File(uploadItem.getList().get(i));
                    path_file.add(uploadItem.getList().get(i));  //新增保存的图片地址
                    Const.postedDiaryPhotos[i] = uploadItem.getList().get(i);
                    sb_fileName.append(tmpFile.getName() + ",");
                }

            }


            System.out.println("上传json数据==" + new Gson().toJson(uploadItem.getDiaryData()));
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("fileName", sb_fileName.toString()));  //文件名称

            // The whole DiaryData is sent as one Gson JSON string in the diaryActivity parameter.
            params.add(new BasicNameValuePair("diaryActivity", new Gson().toJson(uploadItem.getDiaryData()))); // json字符串

            AsyncObjectLoader asyncLoader = new AsyncObjectLoader();
            asyncLoader.loadObject(actionUrl, params, this, new AsyncObjectHandler() {

                @Override
                public void loadFinshHandler(JSONObject myjson, boolean iserror) {
                    // Focus is restored as soon as a response arrives, whatever its outcome.
                    uploadbutton.setFocusable(true);
                    if (myjson != null) {

                        try {
                            System.out.println("上传相片返回json数据=="
                                    + myjson.toString());
                            // Only code 200 counts as success; any other code just dismisses the
                            // dialog, with no toast, and the screen stays open for another try.
                            if (myjson.getInt("code") == 200) {     //请求成功


                                if (path_file != null && path_file.size() > 0) {

                                    JSONObject result = myjson.getJSONObject("result");


                                    UploadFile uploadfile = new UploadFile();
                                    uploadfile.setPath_list(path_file);

                                    // "link" is split on commas into keys matched to photos by
                                    // position, so it must hold at least as many entries as
                                    // path_file; otherwise the generic catch dismisses the dialog
                                    // and the screen stays open.
                                    uploadfile.setKey(result.getString("link").split(","));
                                    uploadfile.setToken(result.getString("upToken"));


                                    String[] keys = result.getString("link").split(",");
                                    for (int i = 0; i < path_file.size(); i++) {

                                        // Each local path is stored with its key before the
                                        // service starts, so the pair is already recorded when the
                                        // upload runs.
                                        db.insertCacheFile(path_file.get(i),
                                                keys[i]);
                                    }


                                    //上传图片服务
                                    Intent intent = new Intent(GrowUpCameraActivity.this, DailyUploadService.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("UploadFile", uploadfile);
                                    intent.putExtras(bundle);
                                    // Photo uploading is handed to DailyUploadService with the
                                    // paths, keys and upload token; with no photos no service is
                                    // started.
                                    startService(intent);


                                }
                                pd.dismiss();
                                // Const.isRefresh is raised before the screen closes, after a
                                // successful post.
                                Const.isRefresh = true;
                                finish();
                            } else {               //请求失败
                                pd.dismiss();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pd.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            pd.dismiss();

                        }

                    } else {
                        // A null response dismisses the dialog, shows a failure toast and keeps
                        // the form for another try.
                        pd.dismiss();
                        Toast.makeText(GrowUpCameraActivity.this, "提交数据失败!", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();

            // If building or sending the request throws, the button regains focus.
            uploadbutton.setFocusable(true);
        }


    }

}
