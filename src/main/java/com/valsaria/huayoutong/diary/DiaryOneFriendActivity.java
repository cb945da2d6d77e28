/*
 * Lists the user's friends so that one can be chosen for sharing the album whose id arrives in the
 * intent. initView requests the friend list from friendsUrl. packageJsontoObj turns the "result"
 * array into Friendslist and attaches a FriendsAdapter, or clears the adapter and shows a toast
 * when the array is empty. Tapping a friend opens PermissionActivity with the album id and that
 * friend's id as "editorId". postRequestUrl posts an editor, album and authority to the
 * share_album endpoint and only logs the reply.
 */
package com.valsaria.huayoutong.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.valsaria.enity.MyFriends;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.diary.adapter.FriendsAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:授权好友
 */
public class DiaryOneFriendActivity extends MyActivity {

	private ListView lv_diaryone_friendlist;
	/**
	 * requestUrl uses REQUEST_HOST2, while friendsUrl uses REQUEST_HOST, a different host
	 * constant.
	 */
	private String requestUrl = Const.REQUEST_HOST2 + "json/diary_activity_album/share_album";
	private String friendsUrl = Const.REQUEST_HOST + "mobile/my/my_friends";
	private String albumId;
	/**
	 * Null until the first non-empty response is parsed; rows exist only after it is filled, so
	 * the click handler can index it by position.
	 */
	private List<MyFriends> Friendslist;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diaryone_friend);
		init();
		initTitle();
		initView();
	}

	@Override
	public void init() {
		super.init();
		// Read before initView, because the item click handler passes it on.
		albumId = getIntent().getStringExtra("albumId");
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "选择好友");
		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void initView() {
		super.initView();
		lv_diaryone_friendlist = (ListView) findViewById(R.id.lv_diaryone_friendlist);

		if (Utils.checkNetwork(this)) {
			getLogListData(friendsUrl);
		}
		lv_diaryone_friendlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(DiaryOneFriendActivity.this, PermissionActivity.class);
				intent.putExtra("albumId", albumId);
				intent.putExtra("editorId", Friendslist.get(position).getId());
				startActivity(intent);

			}
		});
	}

	public void getLogListData(String url) {
		// The outer catch covers only exceptions thrown while starting the load; parse errors are
		// caught inside the callback.
		try {
			// The friend list request sends null instead of a parameter list.
			new AsyncObjectLoader().loadObject(url, null, this, new AsyncObjectHandler() {
				@Override
				public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					if (myjson != null) {
						try {
							System.out.println("返回好友json数据==" + myjson.toString());
							packageJsontoObj(myjson);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(DiaryOneFriendActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: packageJsontoObj
	 * @Description: 转JSON并更新数据
	 * @param myjson
	 * @return void
	 */
	private void packageJsontoObj(JSONObject myjson) throws JSONException {
		// The value is cast to JSONArray, so a non-array value throws ClassCastException, which
		// the callback's catch handles.
		JSONArray resultList = (JSONArray) Utils.getJsonObj(myjson, "result");
		if (resultList != null && resultList.length() > 0) {
			// A new list replaces the old one on each load.
			Friendslist = new ArrayList<MyFriends>();
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject obj = resultList.getJSONObject(i);
				MyFriends myfriends = new MyFriends();
				myfriends.setId(obj.getString("id"));
				// The display name comes from "showNoteName".
				myfriends.setName(obj.getString("showNoteName"));
				myfriends.setPhotoPath(obj.getString("photo"));
				Friendslist.add(myfriends);
			}
			lv_diaryone_friendlist.setAdapter(new FriendsAdapter(this,
					Friendslist, null, 0, null, null, null));
		} else {
			// An empty or absent "result" removes the adapter so no stale rows remain, and the
			// user is told to add friends.
			lv_diaryone_friendlist.setAdapter(null);
			Toast.makeText(this, "暂时还没有一个好友，赶快去添加吧!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends editorId, albumId and authority as form pairs; authority is turned into a string, so 2
	 * becomes "2".
	 */
	private void postRequestUrl(String url, String editorId, String albumId, int authority) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("editorId", editorId));
		params.add(new BasicNameValuePair("albumId", albumId));
		params.add(new BasicNameValuePair("authority", authority+""));

		new AsyncObjectLoader().loadObject(url, params, this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
				if (myjson != null) {
					try {
						System.out.println("返回分享日记用户json结果==" + myjson.toString());
						if (myjson.getString("result").equals("success")) {

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
