/*
 * The teacher's "me" tab shows the avatar and nickname and sends taps on each menu row to another
 * screen, an update check or logout. onCreateView inflates the layout, builds the shared image
 * options, then binds the views and hotline hint, sets the title and creates the update badge.
 * When the tab becomes visible, it shows the nickname and photo cached in SharedPreferencesUtil.
 * If no nickname is stored, it fetches both from the personal-info endpoint and caches them.
 * Logout asks for confirmation, sends the stored token to the logout endpoint without waiting,
 * clears the push alias, login preferences and caches, then opens LoginActivity2 and finishes the
 * host activity.
 */
package com.valsaria.huayoutong.teacher.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.valsaria.huayoutong.diary.GrowUpDailyListActivity;
import com.valsaria.huayoutong.me.AboutActivity;
import com.valsaria.huayoutong.me.InactivitiesActivity;
import com.valsaria.huayoutong.me.Message_recordActivity;
import com.valsaria.huayoutong.me.MyconcernActivity;
import com.valsaria.huayoutong.me.QuickmarkActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherMeFragment extends Myfragment implements View.OnClickListener {
	/**
	 * Public and static, so it can be reached without a fragment instance; each run of
	 * initBadgeView replaces it with a new badge.
	 */
	public static BadgeView updateBadge;
	private RelativeLayout rl_userInfo, rl_userdiary, rl_my_friend,
			rl_message_record, rl_my_concern, rl_in_activities, rl_about,
			rl_update,rl_share, rl_login_out;
	private TextView tv_me_hint;
	private ImageView img_teacher_avter;
	private TextView tv_teacher_name;
	private String requestUrl = Const.REQUEST_HOST + "mobile/my/personal_info";
	private String logOutUrl = Const.REQUEST_HOST + "mobile/new_app_logout";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Root view inflated in onCreateView; initView and initTitle find their views through it, so
	 * they must run after inflation.
	 */
	private View view;
	/**
	 * Shared by both avatar displays: loading and error drawables, memory and disk caching,
	 * EXIF-aware, stretched exactly to the view.
	 */
	DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout root's own layout parameters are not applied.
		view = inflater.inflate(R.layout.fragment_teacher_me, null);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(null)
		.showImageForEmptyUri(null)
		.showImageOnLoading(R.drawable.load)
		.showImageOnFail(R.drawable.error).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.considerExifParams(true).build();
		// The options must exist before any avatar display, and initView must run before
		// initBadgeView because the badge is anchored to rl_update, which initView looks up.
		init();
		initView();
		initTitle();
		initBadgeView();
		return view;
	}

	@Override
	public void initView() {
		super.initView();
		img_teacher_avter = (ImageView) view.findViewById(R.id.img_teacher_avter);
		tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);
		rl_userInfo = (RelativeLayout) view.findViewById(R.id.rl_userInfo);
		rl_userdiary = (RelativeLayout) view.findViewById(R.id.rl_userdiary);
		rl_my_friend = (RelativeLayout) view.findViewById(R.id.rl_my_friend);
		rl_message_record = (RelativeLayout) view
				.findViewById(R.id.rl_message_record);
		rl_my_concern = (RelativeLayout) view.findViewById(R.id.rl_my_concern);
		rl_in_activities = (RelativeLayout) view
				.findViewById(R.id.rl_in_activities);
		rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);
		rl_update = (RelativeLayout) view.findViewById(R.id.rl_update);
		rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
		rl_login_out = (RelativeLayout) view.findViewById(R.id.rl_login_out);
		tv_me_hint = (TextView) view.findViewById(R.id.tv_me_hint);
		rl_userInfo.setOnClickListener(this);
		rl_userdiary.setOnClickListener(this);
		rl_my_friend.setOnClickListener(this);
		rl_message_record.setOnClickListener(this);
		rl_my_concern.setOnClickListener(this);
		rl_in_activities.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_update.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_login_out.setOnClickListener(this);
		tv_me_hint = (TextView) view.findViewById(R.id.tv_me_hint);
		// initHint appends to tv_me_hint, so it depends on the lookup just above.
		initHint();
	}

	/**
	 * Appends the hotline number as coloured, clickable text; a tap opens a confirm dialog whose
	 * positive button places the call.
	 */
	private void initHint() {
		SpannableString hotline = new SpannableString("400-000-0000");
		hotline.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Dialog dialog = new AlertDialog.Builder(getActivity())
						.setMessage("呼叫:400-000-0000")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// ACTION_CALL dials straight away rather than opening the
										// dialer, and it needs the CALL_PHONE permission or
										// startActivity throws a SecurityException.
										Intent intent = new Intent(
												Intent.ACTION_CALL,
												Uri.parse("tel:400-000-0000"));
										startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}
		}, 0, "400-000-0000".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hotline.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.btn_calendar_bg)), 0,
				"400-000-0000".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_me_hint.append(hotline);
		// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
		tv_me_hint.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName2(view, "我");
	}

	/**
	 * The badge is anchored to the update row and shows "1" only when SharedPreferencesUtil holds
	 * a non-zero update code.
	 */
	private void initBadgeView() {
		updateBadge = new BadgeView(getActivity(), rl_update);
		updateBadge.setBadgePosition(6);
		updateBadge.setTextSize(12f);
		if (SharedPreferencesUtil.getUpdateCode(getActivity()) != 0) {
			updateBadge.setText("1");
			updateBadge.show();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A stored nickname means the cached name and photo are shown with no request; only a null
		// nickname starts a network fetch, and only when the network check passes.
		if (isVisibleToUser) {		
			 if(SharedPreferencesUtil.getNickName(getActivity())!=null){
				 tv_teacher_name.setText(SharedPreferencesUtil.getNickName(getActivity()));
				 imageLoader.displayImage(Const.imgFileUrl
							+ SharedPreferencesUtil.getPhoto(getActivity()),
							img_teacher_avter,options);						
			 }else{
				 if(Utils.checkNetwork(getActivity()))
					 loadTeacherData();  
			 }	 	  
		}
	}

	/**
	 * Uses the same personal-info request as TeacherInfoActivity but reads "nickName" and
	 * "userPhoto", caching both so later visibility changes skip the request.
	 */
	private void loadTeacherData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", Utils
				.getShareUserId(getActivity())));
		new AsyncObjectLoader().loadObject(requestUrl, params, getActivity(),
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json,
							boolean iserror) {
						// A null reply, or any reply containing "unlogin", is ignored and leaves
						// the header unchanged.
						if (json != null && !json.toString().contains("unlogin")) {
							try {
								int code = json.getInt("code");
								String msg = json.getString("message");
								if (code == 200) {
								JSONObject result=json.getJSONObject("result");
								String name = result.getString("nickName");
								String photo = result.getString("userPhoto");
								// Caching happens before display, so a later visibility change
								// takes the cached branch even if the image load fails.
								SharedPreferencesUtil.setNickName(
										getActivity(), name);
								SharedPreferencesUtil.setPhoto(
										getActivity(), photo);
								if(name!=null)tv_teacher_name.setText(name);
								imageLoader.displayImage(Const.imgFileUrl
										+ photo,
										img_teacher_avter,options);								
								} else {
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_userInfo:
			intent.setClass(getActivity(), TeacherInfoActivity.class);		
			startActivityForResult(intent,0);
			break;
		case R.id.rl_userdiary:		
			Intent diaryIntent=new Intent(getActivity(),GrowUpDailyListActivity.class);			
			// Passes the stored user id as the "id" extra.
			diaryIntent.putExtra("id", Utils.getShareUserId(getActivity()));
			startActivity(diaryIntent);
			break;
		case R.id.rl_my_friend:
			break;
		case R.id.rl_message_record:
			Intent intent_message_record=new Intent(getActivity(),Message_recordActivity.class);
			startActivity(intent_message_record);
			break;
		case R.id.rl_my_concern:
			Intent ownConcernIntent=new Intent(getActivity(),MyconcernActivity.class);
			startActivity(ownConcernIntent);
			break;
		case R.id.rl_in_activities:
			Intent activitiesIntent=new Intent(getActivity(),InactivitiesActivity.class);
			startActivity(activitiesIntent);
			break;
		case R.id.rl_about:
			Intent aboutIntent=new Intent(getActivity(),AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.rl_update:
			// The update check runs only when the network check passes; otherwise the tap does
			// nothing.
			if (Utils.checkNetwork(getActivity())) {
				UpdateManager updateManger = new UpdateManager(getActivity());
				updateManger.updateCheckWithToast(getActivity());
			}
			break;
		case R.id.rl_share:
			Intent shareIntent=new Intent(getActivity(),QuickmarkActivity.class);
			startActivity(shareIntent);	
			break;
		case R.id.rl_login_out:
			clearSharePassword();
			break;
		}
	}

	/**
	 * Only the positive button of this dialog logs out; the negative button just dismisses it.
	 */
	private void clearSharePassword() {
		Dialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle("提示").setMessage("您确定要退出当前登录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final SharedPreferences share = getActivity()
								.getSharedPreferences(
										"MAP_SHARE_LOGIN_TAG",
										Context.MODE_PRIVATE);
					
						// The token is read before the preferences are blanked below, because the
						// logout request needs it.
						String token = share.getString(Const.TOKEN_NAME, "");
						if (Utils.checkNetwork(getActivity())) {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("t_token", token));
							// The reply is only logged, and the local logout continues without
							// waiting for it; with no network the server is never contacted, yet
							// the local state is still cleared.
							new AsyncObjectLoader().loadObject(logOutUrl,
									params, getActivity(),
									new AsyncObjectHandler() {
										@Override
										public void loadFinshHandler(
												JSONObject json, boolean iserror) {
											System.out.println("退出登录。。");
										}
									});
						}
						// The push alias and tags are cleared only while JPush reports a
						// connection.
						if (JPushInterface.getConnectionState(getActivity())) {
							JPushInterface.setAliasAndTags(getActivity(), "",
									null, null);
						}
						// Blanks the saved username, password, token and user id in one commit, so
						// LoginActivity2 starts with no stored credentials.
						share.edit()
								.putString(LoginActivity2.SHARE_LOGIN_USERNAME,
										"")
								.putString(LoginActivity2.SHARE_LOGIN_PASSWORD,
										"").putString(Const.TOKEN_NAME, "")
								.putString(Const.USERID_NAME, "").commit();
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity2.class);
						Bundle bundle = new Bundle();
						// Empties both ImageLoader caches, then clears PageCache and
						// SharedPreferencesUtil data for this context.
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiskCache();
						PageCache.clearData(getActivity());
						SharedPreferencesUtil.clearData(getActivity());
						intent.putExtras(bundle);
						startActivity(intent);
						// The host is finished through its static reference, so Back from the
						// login screen does not return to this tab.
						MyFragmentActivity.fragmentActivity.finish();
						dialog.dismiss();
					}
						
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// 显示对话框
		alertDialog.show();
	}

}
