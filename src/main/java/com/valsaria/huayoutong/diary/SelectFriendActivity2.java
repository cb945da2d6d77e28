/*
 * Lets the user pick friends from the server's friend list, either to hand back to the calling
 * screen or to add to a group. init reads the launch extras, initView starts the friend-list
 * request, and the parsed list goes to FriendsAdapter together with the hidden 确定 view and the
 * friends already chosen. The current picks live in the static FriendsAdapter.select_friends,
 * which the 确定 handler and the "all friends" row read and finish() resets. With type 0 the picks
 * are returned through setResult; with any other type their ids are posted to save_friend_group,
 * and a 200 reply closes the screen.
 */
package com.valsaria.huayoutong.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
 * 我选择要邀请的家人和好友列表
 * 
 */
public class SelectFriendActivity2 extends MyActivity {
	
	/**
	 * Row that selects every loaded friend in one tap, minus those the caller had already chosen.
	 */
	private RelativeLayout rl_allfriend;
	/**
	 * The 确定 view from the title bar; it starts hidden, is passed to FriendsAdapter, and is
	 * clicked in code by the all-friends handler.
	 */
	private TextView tv_right;
	private ListView lv_myfriendlist;
	
	private String friendsUrl = Const.REQUEST_HOST + "mobile/my/my_friends";
	private String saveFriendsUrl = Const.REQUEST_HOST + "mobile/my/save_friend_group";
	/**
	 * Friends parsed from the last non-empty list response; null until then, which the all-friends
	 * handler treats like an empty list.
	 */
	private List<MyFriends> friendsList;
	/**
	 * Friends the caller had already chosen, from the "Friendslist" extra; never null after init,
	 * passed to the adapter and left out of the all-friends selection.
	 */
	private List<MyFriends> selectedList;
	private List<String> listold;
	/**
	 * 0 returns the picks to the caller; any other value posts them to a group, and groupid is
	 * read only when type is 1.
	 */
	private int type;
	private String groupid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_friend);
		init();
		// initTitle has to come before initView, because the tv_right it creates is handed to the
		// adapter and clicked by the all-friends handler.
		initTitle();
		initView();
	}

	@Override
	public void init() {
		super.init();
		type = getIntent().getIntExtra("type", 0);
		selectedList =(List<MyFriends>) getIntent().getExtras().getSerializable("Friendslist");
		if(selectedList == null){
			selectedList = new ArrayList<MyFriends>();
		}else{
			System.out.println("selectedList=="+selectedList.size());
		}
		if(type == 1){
			groupid = getIntent().getStringExtra("id");
		}
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "选择成员");
		TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_right = TitlebarUtil.showRight2View(this, "确定");
		tv_right.setVisibility(View.GONE);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With type 0 the screen always closes, but a result is set only when something is
				// picked, so an empty pick gives the caller no select_friends data.
				if (type == 0) {
					if (FriendsAdapter.select_friends != null && FriendsAdapter.select_friends.size() > 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("select_friends", FriendsAdapter.select_friends);
						intent.putExtras(bundle);
						setResult(Const.SELECT_FRIENDS, intent);
					}
					finish();
				} else {
					// Each id is followed by a comma, so ids 3 and 7 give "3,7,"; with no picks or
					// no network nothing is sent and the screen stays open.
					StringBuffer friendIds = new StringBuffer();
					if (FriendsAdapter.select_friends != null && FriendsAdapter.select_friends.size() > 0) {
						System.out.println("select_friends.size()=="+FriendsAdapter.select_friends.size());
						for (int i = 0; i < FriendsAdapter.select_friends.size(); i++) {
							 friendIds.append(FriendsAdapter.select_friends.get(i).getId()+",");
						}
						 if(friendIds != null && friendIds.length() > 0 && Utils.checkNetwork(SelectFriendActivity2.this)){
							if(friendIds != null){
								PostSaveAddFriend(groupid, friendIds.toString());
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		rl_allfriend = (RelativeLayout) findViewById(R.id.rl_allfriend);
		lv_myfriendlist = (ListView) findViewById(R.id.lv_myfriendlist);
		// Without a network the list is never requested, so friendsList stays null and the
		// all-friends row only shows the no-friends toast.
		if(Utils.checkNetwork(this)){
			getLogListData(friendsUrl);
		}
		rl_allfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(friendsList != null && friendsList.size() > 0){
					// This assigns the loaded list itself, not a copy, so the removals below also
					// shrink friendsList.
					FriendsAdapter.select_friends = (ArrayList<MyFriends>) friendsList;
					if(selectedList != null && selectedList.size() > 0){
						for(int i = 0; i < selectedList.size(); i++){
							if(FriendsAdapter.select_friends != null && FriendsAdapter.select_friends.size() > 0){
								for(int j = 0; j < FriendsAdapter.select_friends.size(); j++){
									// Friends already in selectedList are dropped here, so only
									// new invitees are returned under "select_friends".
									if(FriendsAdapter.select_friends.get(j).getId().equals(selectedList.get(i).getId())){
										FriendsAdapter.select_friends.remove(j);
									}
								}
							}
						}
					}
					// A non-zero type whose new picks were all filtered out falls through to the
					// return path below and simply closes.
					if (type != 0 && FriendsAdapter.select_friends.size() > 0) {
						tv_right.performClick(); // saves them to the group, as 确定 does
						return;
					}
					if (FriendsAdapter.select_friends != null && FriendsAdapter.select_friends.size() > 0) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("select_friends",FriendsAdapter.select_friends);
							intent.putExtras(bundle);
							setResult(Const.SELECT_FRIENDS, intent);
					}
					finish();
				}else{
					Toast.makeText(SelectFriendActivity2.this, "还没有一个好友", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/*
	 * 获取好友列表
	 */
	public void getLogListData(String url) {
		try {
			new AsyncObjectLoader().loadObject(url, null, this, new AsyncObjectHandler() {
				@Override
				public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					if (myjson != null) {
						try {
							System.out.println("返回好友json数据=="+myjson.toString());
							packageJsontoObj(myjson);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(SelectFriendActivity2.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void packageJsontoObj(JSONObject myjson) throws JSONException {
		// Each element of "result" must carry id, showNoteName and photo; a missing key throws
		// JSONException out of the loop, so no adapter is set.
		JSONArray resultList = (JSONArray) Utils.getJsonObj(myjson, "result");
		if (resultList != null && resultList.length() > 0) {
			friendsList= new ArrayList<MyFriends>();
			// listold collects the display names in the same order as friendsList.
			listold= new ArrayList<String>();
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject obj = resultList.getJSONObject(i);
				MyFriends  myfriends= new MyFriends();
				myfriends.setId(obj.getString("id"));
				myfriends.setName(obj.getString("showNoteName"));
                myfriends.setPhotoPath(obj.getString("photo"));
				friendsList.add(myfriends);
				listold.add(myfriends.getName());
			}
			lv_myfriendlist.setAdapter(new FriendsAdapter(this, friendsList, null, 1,tv_right,null,selectedList));
		} else {
			// An empty or missing result clears the list view and leaves friendsList as it was,
			// null on first load.
			lv_myfriendlist.setAdapter(null);
			Toast.makeText(this, "暂时还没有一个好友，赶快去添加吧!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 添加我选择的好友
	 * @param id
	 * @param friendIds
	 */
	private void PostSaveAddFriend(String id,String friendIds) {
		// A 200 code closes the screen through finish(), which also resets the picks; any other
		// code shows the server message, and a null reply shows a failure toast, with the picks
		// kept.
		System.out.println("id==="+id+"=="+friendIds);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("friendIds", friendIds));
		new AsyncObjectLoader().loadObject(saveFriendsUrl, params, SelectFriendActivity2.this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
				if (myjson != null) {
					try {
						System.out.println("返回添加结果json数据=="+myjson.toString());
						int code = myjson.getInt("code");
						String msg = myjson.getString("message");
						if (code == 200) {
							finish();
						}else{
							Toast.makeText(SelectFriendActivity2.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(SelectFriendActivity2.this, "提交数据失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public void finish() {
		super.finish();
		// select_friends is a static list shared with FriendsAdapter. Dropping it on every close
		// makes the next opening start with no friends selected; it is not emptied, because it is
		// the list just returned and, after "all friends", the adapter's own list.
		if(FriendsAdapter.select_friends != null && FriendsAdapter.select_friends.size() > 0){
			FriendsAdapter.select_friends = null;
		}
	}
}
