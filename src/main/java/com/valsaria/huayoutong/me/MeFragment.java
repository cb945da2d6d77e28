/*
 * Builds the "me" tab: a header with nickname and avatar, rows that each open another screen, an
 * update badge, a tappable hotline and a logout flow. onCreateView builds the image options, sets
 * the title, binds the views and then attaches the badge. When the tab becomes visible,
 * setUserVisibleHint fills the header from cached preferences, or calls loadStuData when nothing
 * is cached; loadStuData writes the cache back. Every row click goes through the single onClick
 * switch, and the profile screen is started for a result so onActivityResult can refetch. Logout
 * reads the stored token, notifies the server without waiting, wipes local credentials and caches,
 * then returns to login.
 */
package com.valsaria.huayoutong.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.Myfragment;
import com.valsaria.huayoutong.diary.FriendsActivity;
import com.valsaria.huayoutong.diary.GrowUpDailyListActivity;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.PageCache;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.UpdateManager;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.view.R;
import com.valsaria.widget.viewbadger.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面
 * 
 */
public class MeFragment extends Myfragment implements View.OnClickListener {
    /**
     * Used for log lines and also as the page name for the analytics start and end calls in
     * onResume and onPause, so both calls carry the same name.
     */
    private static final String TAG = "MeFragment";
    private View view;
    /**
     * Profile endpoint; loadStuData posts the current userId to it.
     */
    private String requestUrl = Const.REQUEST_HOST + "mobile/my/personal_info";
    /**
     * Logout endpoint; its reply is ignored by the empty handler in clearSharePassword.
     */
    private String logOutUrl = Const.REQUEST_HOST + "mobile/new_app_logout";
    /**
     * Built once in onCreateView and reused for every avatar load, both from the cache and after a
     * fetch.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    //个人信息
    private RelativeLayout rl_userInfo;
    private RelativeLayout rl_userdiary;
    //我的关注
    private RelativeLayout rl_my_concern;
    //我参与的活动
    private RelativeLayout rl_in_activities;
    //我收到的邀请
    private RelativeLayout rl_received_invitation;
    //关于我们
    private RelativeLayout rl_about;
    //版本更新
    private RelativeLayout rl_update;
    //注销
    private RelativeLayout rl_login_out;
    //二维码分享
    private RelativeLayout rl_share;
    //高宽体重
    private RelativeLayout rl_hight_weight;
    /**
     * Shared by most onClick branches; each branch overwrites it before starting its activity.
     */
    private Intent intent = null;
    private View v_line1, v_line2;
    private RelativeLayout rl_growth_drop, rl_campus_notice, rl_parents_evaluation, rl_msg_management;
    private ImageView img_my_avter;
    private TextView tv_nick_name;
    /**
     * Static so code outside this fragment can reach the badge on the update row; it is replaced
     * each time onCreateView runs initBadgeView.
     */
    public static BadgeView updateBadge;
    private RelativeLayout rl_my_diarybook;//成长日记
    private RelativeLayout rl_my_friend;
    private RelativeLayout rl_mail_list;
    private TextView tv_me_hint;
    private RelativeLayout rl_message_record;
    private RelativeLayout rl_campus_dynamics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "进入我的。。。");
        // Inflated without a parent, so no layout params from the container are applied to the
        // root.
        view = inflater.inflate(R.layout.fragment_me, null);
        // Later builder calls override earlier ones, so the loading image ends up as
        // R.drawable.load rather than null; failed loads show R.drawable.error, and images are
        // cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null).showImageOnLoading(R.drawable.load).showImageOnFail(R.drawable.error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).build();
        initTitle();
        // initView must run before initBadgeView, because the badge is anchored to rl_update,
        // which initView looks up.
        initView();
        initBadgeView();
        return view;
    }

    @Override
    public void initTitle() {
        super.initTitle();
        TitlebarUtil.showTitlebarName2(view, "我的信息");
    }

    /**
     * Binds every row, makes this fragment the click listener for all of them, and sets which rows
     * are visible.
     */
    @Override
    public void initView() {
        super.initView();
        tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
        rl_my_concern = (RelativeLayout) view.findViewById(R.id.rl_my_concern);
        rl_in_activities = (RelativeLayout) view.findViewById(R.id.rl_in_activities);
        rl_received_invitation = (RelativeLayout) view.findViewById(R.id.rl_received_invitation);
        rl_hight_weight = (RelativeLayout) view.findViewById(R.id.rl_hight_weight);
        rl_growth_drop = (RelativeLayout) view.findViewById(R.id.rl_growth_drop);
        rl_campus_notice = (RelativeLayout) view.findViewById(R.id.rl_campus_notice);
        rl_campus_dynamics = (RelativeLayout) view.findViewById(R.id.rl_campus_dynamics);
        rl_my_friend = (RelativeLayout) view.findViewById(R.id.rl_my_friend);
        rl_mail_list = (RelativeLayout) view.findViewById(R.id.rl_mail_list);
        rl_message_record = (RelativeLayout) view.findViewById(R.id.rl_message_record);
        rl_parents_evaluation = (RelativeLayout) view.findViewById(R.id.rl_parents_evaluation);
        rl_msg_management = (RelativeLayout) view.findViewById(R.id.rl_msg_management);
        rl_parents_evaluation.setOnClickListener(this);
        rl_msg_management.setOnClickListener(this);
        // These three rows are hidden whatever the user type, so the click listeners set on them
        // below cannot fire while they stay GONE.
        rl_campus_dynamics.setVisibility(View.GONE);
        rl_mail_list.setVisibility(View.GONE);
        rl_hight_weight.setVisibility(View.GONE);
        rl_userInfo = (RelativeLayout) view.findViewById(R.id.rl_userInfo);
        rl_userInfo.setOnClickListener(this);
        rl_userdiary = (RelativeLayout) view.findViewById(R.id.rl_userdiary);
        rl_userdiary.setOnClickListener(this);
        rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        v_line1 = view.findViewById(R.id.v_line1);
        v_line2 = view.findViewById(R.id.v_line2);
        rl_update = (RelativeLayout) view.findViewById(R.id.rl_update);
        rl_update.setOnClickListener(this);
        rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);
        rl_login_out = (RelativeLayout) view.findViewById(R.id.rl_login_out);
        rl_login_out.setOnClickListener(this);
        img_my_avter = (ImageView) view.findViewById(R.id.img_my_avter);
        rl_my_diarybook = (RelativeLayout) view.findViewById(R.id.rl_my_diarybook);
        rl_my_diarybook.setOnClickListener(this);
        rl_growth_drop.setOnClickListener(this);
        rl_campus_notice.setOnClickListener(this);
        rl_campus_dynamics.setOnClickListener(this);
        rl_my_concern.setOnClickListener(this);
        rl_in_activities.setOnClickListener(this);
        rl_received_invitation.setOnClickListener(this);
        rl_hight_weight.setOnClickListener(this);
        rl_my_friend.setOnClickListener(this);
        rl_mail_list.setOnClickListener(this);
        rl_message_record.setOnClickListener(this);
        // When isNewappuser returns 0, the four extra rows and their two divider lines are shown;
        // any other value hides all six views.
        if (Utils.isNewappuser(getActivity()) == 0) {
            rl_growth_drop.setVisibility(View.VISIBLE);
            rl_campus_notice.setVisibility(View.VISIBLE);
            
            rl_parents_evaluation.setVisibility(View.VISIBLE);
            rl_msg_management.setVisibility(View.VISIBLE);
            v_line1.setVisibility(View.VISIBLE);
            v_line2.setVisibility(View.VISIBLE);
        } else {
            rl_growth_drop.setVisibility(View.GONE);
            rl_campus_notice.setVisibility(View.GONE);
            v_line1.setVisibility(View.GONE);
            v_line2.setVisibility(View.GONE);
            rl_parents_evaluation.setVisibility(View.GONE);
            rl_msg_management.setVisibility(View.GONE);
        }
        tv_me_hint = (TextView) view.findViewById(R.id.tv_me_hint);
        // Must come after tv_me_hint is bound, since the hotline is appended to that view.
        initHint();
    }

    /**
     * Turns the hotline number into a coloured, tappable link inside the hint text.
     */
    private void initHint() {
        // The span range from 0 to the string's length covers the whole text, so the entire number
        // acts as one link.
        SpannableString hotline = new SpannableString("400-555-0100");
        hotline.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // A tap only asks for confirmation; the call starts only from the positive button.
                Dialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("呼叫:400-555-0100").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // ACTION_CALL dials straight away instead of opening the dialer
                                // with the number filled in.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-555-0100"));

                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }

                }).create();
                alertDialog.show(); 
            }
        }, 0, "400-555-0100".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours the same full range so the number reads as a link.
        hotline.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_calendar_bg)), 0, "400-555-0100".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appends rather than replaces, so the layout's existing hint text stays in front of the
        // number.
        tv_me_hint.append(hotline);
        // Without a LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
        tv_me_hint.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Creates the badge on the update row and shows it only if a pending update code is stored.
     */
    private void initBadgeView() {
        updateBadge = new BadgeView(getActivity(), rl_update);
        // The value 6 is passed through as the BadgeView position setting.
        updateBadge.setBadgePosition(6);
        updateBadge.setTextSize(12);
        // A nonzero stored update code shows "1" on the update row; zero leaves the badge hidden.
        if (SharedPreferencesUtil.getUpdateCode(getActivity()) != 0) {
            updateBadge.setText("1");
            updateBadge.show();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A cached nickname means loadStuData already succeeded once, so the header is filled
            // from preferences without a request; the avatar URL is imgFileUrl followed by the
            // stored photo path.
            if (SharedPreferencesUtil.getNickName(getActivity()) != null) {
                tv_nick_name.setText(SharedPreferencesUtil.getNickName(getActivity()));
                imageLoader.displayImage(Const.imgFileUrl + SharedPreferencesUtil.getPhoto(getActivity()), img_my_avter, options);
            } else {
                // With nothing cached and no network, the header stays as laid out, and the fetch
                // is tried again the next time the tab becomes visible.
                if (Utils.checkNetwork(getActivity())) {
                    loadStuData();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_userInfo:
                intent = new Intent(getActivity(), UserInfoActivity.class);
                // Request code 0 pairs with the case 0 branch in onActivityResult, which may
                // reload the profile afterwards.
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_userdiary:
                intent = new Intent(getActivity(), GrowUpDailyListActivity.class);
                // Opens the diary list for the logged-in user's own id.
                intent.putExtra("id", Utils.getShareUserId(getActivity()));
                startActivity(intent);
                break;
            //成长动态
            case R.id.rl_growth_drop:
                intent = new Intent(getActivity(), GrowthdropActivity.class);
                startActivity(intent);
                break;
            //校内通知
            case R.id.rl_campus_notice:
                intent = new Intent(getActivity(), NoticeActivity.class);
                startActivity(intent);
                break;
            //校内动态
            case R.id.rl_campus_dynamics:
                // Uses a local intent, unlike the other branches, so the shared field keeps its
                // previous value.
                Intent dynamicsIntent = new Intent(getActivity(), Campus_DynamicActivity.class);
                startActivity(dynamicsIntent);
                break;
            case R.id.rl_parents_evaluation:
                intent = new Intent(getActivity(), ParentsEvaluationActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_msg_management://家长通信
                intent = new Intent(getActivity(), MsgManagementActivity.class);
                startActivity(intent);
                break;
            //我的好友
            case R.id.rl_my_friend:
                intent = new Intent(getActivity(), FriendsActivity.class);
                startActivity(intent);
                break;
            //通讯录
            case R.id.rl_mail_list:
                intent = new Intent(getActivity(), MaillistActivity.class);
                startActivity(intent);
                break;
            //聊天记录
            case R.id.rl_message_record:
                intent = new Intent(getActivity(), Message_recordActivity.class);
                startActivity(intent);
                break;
            //我的关注
            case R.id.rl_my_concern:
                intent = new Intent(getActivity(), MyconcernActivity.class);
                startActivity(intent);
                break;
            //我参与的活动
            case R.id.rl_in_activities:
                intent = new Intent(getActivity(), InactivitiesActivity.class);
                startActivity(intent);
                break;
            //我的成长日记
            case R.id.rl_my_diarybook:
                intent = new Intent(getActivity(), MydiarybookActivity.class);
                startActivity(intent);
                break;
            //我收到的邀请
            case R.id.rl_received_invitation:
                intent = new Intent(getActivity(), ReceivedinvitationActivity.class);
                startActivity(intent);
                break;
            //高宽体重
            case R.id.rl_hight_weight:
                intent = new Intent(getActivity(), HightwightActivity.class);
                startActivity(intent);
                break;
            //关于我们
            case R.id.rl_about:
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            //检查更新
            case R.id.rl_update:
                // When offline, a tap does nothing and shows no message.
                if (Utils.checkNetwork(getActivity())) {
                    UpdateManager updateManger = new UpdateManager(getActivity());
                    updateManger.updateCheckWithToast(getActivity());
                }
                break;
            //二维码分享
            case R.id.rl_share:
                intent = new Intent(getActivity(), QuickmarkActivity.class);
                startActivity(intent);
                break;
            //注销
            case R.id.rl_login_out:
                // Only opens a confirmation dialog; nothing is cleared unless the user confirms.
                clearSharePassword();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing result intent, for example when the user just backs out, leaves code at 0, so
        // no reload happens.
        int code = 0;
        if (data != null) {
            code = data.getIntExtra("code", 0);
        }
        switch (requestCode) {
            case 0:
                // Only an extra "code" of 1 from the profile screen triggers a refetch, which
                // refreshes the cached nickname and photo along with the header.
                if (code == 1) {
                    if (Utils.checkNetwork(getActivity())) {
                        loadStuData();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * On confirm, logs out in a fixed order: server notice, push alias reset, credential wipe,
     * cache clears, login screen, then closing the host activity.
     */
    private void clearSharePassword() {
        Dialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您确定要退出当前登录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The token is read here, before the edit below blanks it, so the logout
                        // request still carries the real token.
                        SharedPreferences share = getActivity().getSharedPreferences("MAP_SHARE_LOGIN_TAG", Activity.MODE_PRIVATE);
                        String token = share.getString(Const.TOKEN_NAME, "");
                        if (Utils.checkNetwork(getActivity())) {
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("t_token", token));
                            // Sent without waiting: the empty handler ignores the reply, and local
                            // logout goes ahead whether or not this request succeeds.
                            new AsyncObjectLoader().loadObject(logOutUrl, params, getActivity(), new AsyncObjectHandler() {

                                @Override
                                public void loadFinshHandler(JSONObject json, boolean iserror) {
                                }
                            });
                        }
                        // Resets the push alias only while the push connection is up; otherwise
                        // this step is skipped.
                        if (JPushInterface.getConnectionState(getActivity())) {
                            JPushInterface.setAliasAndTags(getActivity(), "", null, null);

                        }
                        // Blanks username, password, token and user id to empty strings instead of
                        // removing the keys.
                        share.edit().putString(LoginActivity2.SHARE_LOGIN_USERNAME, "").putString(LoginActivity2.SHARE_LOGIN_PASSWORD, "")
                                .putString(Const.TOKEN_NAME, "").putString(Const.USERID_NAME, "").commit();

                        Intent intent = new Intent();

                        intent.setClass(getActivity(), LoginActivity2.class);
                        Bundle bundle = new Bundle();
                        // Clearing the image caches, the page cache and the SharedPreferencesUtil
                        // data leaves the next user with no cached avatar or nickname, so
                        // setUserVisibleHint will fetch the profile again.
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        PageCache.clearData(getActivity());
                        SharedPreferencesUtil.clearData(getActivity());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        dialog.dismiss();
                        // Finishes the host activity through its static reference, so going back
                        // from the login screen does not return to the logged-out tabs.
                        MyFragmentActivity.fragmentActivity.finish();
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }

        }).create();
        alertDialog.show(); 

    }

    /**
     * Fetches the profile for the stored user id; on success it caches the nickname and photo and
     * updates the header.
     */
    private void loadStuData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", Utils.getShareUserId(getActivity())));
        new AsyncObjectLoader().loadObject(requestUrl, params, getActivity(), new AsyncObjectHandler() {

            @Override
            public void loadFinshHandler(JSONObject json, boolean iserror) {
                // A null reply, or one whose text contains "unlogin" anywhere, is dropped without
                // any message.
                if (json == null || json.toString().contains("unlogin")) {
                    return;
                }
                try {
                    // If code, message, result, nickName or userPhoto is missing, a JSONException
                    // is thrown and only logged, leaving both the header and the cache unchanged.
                    int code = json.getInt("code");
                    String msg = json.getString("message");
                    // Only code 200 counts as success; any other code shows the server's "message"
                    // as a short toast.
                    if (code == 200) {
                        JSONObject result = json.getJSONObject("result");
                        String name = result.getString("nickName");
                        String photo = result.getString("userPhoto");
                        // Saving to preferences lets later visibility changes fill the header from
                        // the cache instead of fetching again.
                        SharedPreferencesUtil.setNickName(getActivity(), name);
                        SharedPreferencesUtil.setPhoto(getActivity(), photo);
                        if (name != null) {
                            tv_nick_name.setText(name);
                        }
                        imageLoader.displayImage(Const.imgFileUrl + photo, img_my_avter, options);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG, so the analytics library can time
        // each visit to this page.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
