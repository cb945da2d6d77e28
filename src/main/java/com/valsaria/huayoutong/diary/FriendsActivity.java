/*
 * Shows the user's friend list and pending friend invites, and lets a friend be opened, renamed or
 * deleted from the list. At start, initView sends two independent requests when the network is up.
 * getLogListData fills Friendslist and listold through packageJsontoObj, and getFriendInvite fills
 * spon_list for the invite list. Both replies arrive asynchronously, so neither relies on the
 * other. Renaming through getDialog and deleting through deleteFriend each post to the server and
 * reload the friend list on code 200. onResume reloads the list again when the shared
 * Const.isAccept flag is set.
 */
package com.valsaria.huayoutong.diary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valsaria.enity.MyFriends;
import com.valsaria.enity.SponInfo;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.diary.adapter.FriendsAdapter;
import com.valsaria.huayoutong.me.AddFriendsActivity;
import com.valsaria.huayoutong.me.FriendGroupActivity;
import com.valsaria.huayoutong.me.adapter.SlideAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utilily;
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
 * 好友列表
 */
public class FriendsActivity extends MyActivity {
	private LinearLayout ll_friend_invite;// 添加好友请求消息线性布局
	private ListView lv_friendlist;
	/**
	 * Built together with listold in packageJsontoObj, so index i in both lists refers to the same
	 * friend and matches row i of the list view.
	 */
	private List<MyFriends> Friendslist;
	private RelativeLayout rl_friend_group;// 分组
	private RelativeLayout new_friend;// 新建好友按钮
	/**
	 * Holds only the display names, in the same order as Friendslist. Row clicks use it to check
	 * the pressed name against the friend at that position.
	 */
	private List<String> listold;
	private String friendsUrl = Const.REQUEST_HOST + "mobile/my/my_friends";
	private String noteNameUrl = Const.REQUEST_HOST+ "mobile/my/modi_noteName";
	private String deleteUrl = Const.REQUEST_HOST + "mobile/my/cancel_friend";
	private String GroupUrl = Const.REQUEST_HOST+ "mobile/my/my_friend_group";// 请求好友分组列表
	private String[] py = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J","K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V","W", "X", "Y", "Z" };
	private ListView lv_friend_invite;// 好友请求列表
	private String getFriendInviteUrl = Const.REQUEST_HOST+ "mobile/my/my_friend_invite";
	
	/**
	 * Invite entries from getFriendInvite, given to the SlideAdapter of lv_friend_invite.
	 */
	private List<SponInfo> spon_list= new ArrayList<SponInfo>();
	private SlideAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_activity);

		init();
		initTitle();
		initView();

	}

	@Override
	public void init() {
		super.init();

	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
	}

	@Override
	public void initTitle() {

		super.initTitle();
		// 自定义标题
		TitlebarUtil.showTitlebarName(this, "我的好友");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 返回按钮
						finish();
					}
				});
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void initView() {

		lv_friend_invite = (ListView) findViewById(R.id.lv_friend_invite);
		ll_friend_invite = (LinearLayout) findViewById(R.id.ll_friend_invite);
		new_friend = (RelativeLayout) findViewById(R.id.new_friend);
		rl_friend_group = (RelativeLayout) findViewById(R.id.rl_friend_group);
		lv_friendlist = (ListView) findViewById(R.id.lv_friendlist);
		
		// Each request is guarded by its own network check. With no connection, nothing is
		// requested and the lists stay empty.
		if (Utils.checkNetwork(this)) {
			//请求好友数据列表
			getLogListData(friendsUrl);
		}
		// 请求好友请求列表数据接口 
		if (Utils.checkNetwork(this)) {
			getFriendInvite();
		}

		/**
		 * 新建好友
		 */
		new_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 新建好友
				Intent intent = new Intent(FriendsActivity.this,AddFriendsActivity.class);
				startActivity(intent);
			}
		});

		/**
		 * 分组 rl_friend_group
		 */
		rl_friend_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分组跳转
				Intent intent = new Intent(FriendsActivity.this,FriendGroupActivity.class);
				startActivity(intent);
			}
		});

		// 好友的点击事件
		lv_friendlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 根据姓名获得好友的Id 跳转好友日志列表
				String s = listold.get(position).toString();
				if (Friendslist != null && Friendslist.size() > 0) 
				{
					for (int i = 0; i < Friendslist.size(); i++)
					{
						if (i == position && s.equals(Friendslist.get(i).getName())) 
						{
				        //通过好友列表状态进入到好友日志记录页面
							Intent intent = new Intent(FriendsActivity.this,GrowUpDailyListActivity.class);
							intent.putExtra("id", Friendslist.get(i).getId());
							intent.putExtra("name", s);
							startActivity(intent);
						}
					}
				}
			}
		});

		// 长按事件（修改或删除）
		lv_friendlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The item's index becomes the dialog's "which" value: 0 edits the note name and 1
				// deletes.
				String items[] = new String[] {"设置或修改备注名", "删除" };
				AlertDialog.Builder builder = new AlertDialog.Builder(FriendsActivity.this);
				builder.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								switch (which) {
								case 0:
									// This uses the same lookup as the item click: the pressed row's
									// friend only, even where another friend has the same name.
									String s = listold.get(position).toString();
									if (Friendslist != null && Friendslist.size() > 0)
									{
										for (int i = 0; i < Friendslist.size(); i++) 
										{
											if (i == position && s.equals(Friendslist.get(i).getName()))
											{
												// 根据获得的id和姓名
												System.out.println("弹框。。。");
												getDialog(Friendslist.get(i).getName(),Friendslist.get(i).getId());
											}
										}
									}
									break;
								case 1:
									String s1 = listold.get(position).toString();
									if (Friendslist != null && Friendslist.size() > 0)
									{
										for (int i = 0; i < Friendslist.size(); i++)
										{
											if (i == position && s1.equals(Friendslist.get(i).getName()))
											{
												// 根据获得的id删除
												deleteFriend(Friendslist.get(i).getId());
											}
										}
									}
									break;
								}
							}
						}).create().show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the friend's log list.
				return true;
			}
		});

		super.initView();
	}

	/**
	 * 好友列表
	 */
	public void getLogListData(String url) {
		try {

			// No parameters are sent. The reply is parsed into the list on the UI callback, and
			// any JSONException from a missing field ends up in the catch below.
			new AsyncObjectLoader().loadObject(url, null,this,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							if (myjson != null) {
								try {
									System.out.println("返回好友json数据=="+ myjson.toString());
									packageJsontoObj(myjson);
								}
																 catch(Exception e) 
								{
									e.printStackTrace();
								}
							} else {
								Toast.makeText(FriendsActivity.this,"请求数据失败!",Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将json数据进行封装到实体类中
	 * 
	 * @throws JSONException
	 */
	private void packageJsontoObj(JSONObject myjson) throws JSONException {
		// The "result" value is read through Utils.getJsonObj and cast to an array. A missing or
		// empty array leads to the empty-list branch.
		JSONArray resultList = (JSONArray) Utils.getJsonObj(myjson, "result");
		if (resultList != null && resultList.length() > 0) {
			// Fresh lists replace the previous ones on every successful load, so a reload after a
			// rename or delete never shows stale rows.
			Friendslist = new ArrayList<MyFriends>();
			listold = new ArrayList<String>();
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject obj = resultList.getJSONObject(i);
				MyFriends myfriends = new MyFriends();
				myfriends.setId(obj.getString("id"));
				// showNoteName is both the displayed name and the name the click handlers compare
				// against listold.
				myfriends.setName(obj.getString("showNoteName"));
				//好友头像
				myfriends.setPhotoPath(obj.getString("photo"));
				Friendslist.add(myfriends);
				listold.add(myfriends.getName());
			}

			// The adapter gets only the friends list, with null or 0 for its other arguments. The
			// list is then sized to its rows, like the invite list.
			lv_friendlist.setAdapter(new FriendsAdapter(FriendsActivity.this,Friendslist, null, 0, null, null, null));
			Utilily.setListViewHeightBasedOnChildren(lv_friendlist);
		} else
		{
			lv_friendlist.setAdapter(null);
			Toast.makeText(FriendsActivity.this, "暂时还没有一个好友，赶快去添加吧!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 对话框
	 */
	private void getDialog(String note_name, final String id)
	{
		// The dialog is shown before its layout is set through its window, so the views below are
		// looked up in that window after show.
		final Dialog dialog = new Dialog(FriendsActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.alertdialog);
		final EditText et_note_name = (EditText) dialog.getWindow().findViewById(R.id.et_note_name);
		
		et_note_name.setText(note_name);
		dialog.getWindow().findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 关闭
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// 调用后台接口 更改备注名 请求
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				System.out.println("noteName==="+ et_note_name.getText().toString().trim());
				System.out.println("id===" + id);
				// The edited name is trimmed before sending. The friend's id goes along with it,
				// taken from the row chosen in the long-press menu.
				params.add(new BasicNameValuePair("noteName", et_note_name.getText().toString().trim()));
				params.add(new BasicNameValuePair("id", id));
				new AsyncObjectLoader().loadObject(
						noteNameUrl, params,FriendsActivity.this,new AsyncObjectHandler() {
							@Override
							public void loadFinshHandler(JSONObject myjson,boolean iserror) {
								if (myjson != null) {
									try {
										System.out.println("返回修改备注json数据=="+ myjson.toString());
										int code = myjson.getInt("code");
										String msg = myjson.getString("message");
										// On code 200 the list is reloaded so the new note name
										// appears. Any other code shows the server's message.
										if (code == 200) {
											dialog.dismiss();
											if (Utils.checkNetwork(FriendsActivity.this))
											{
												// 刷新列表
												getLogListData(friendsUrl);
											}
										} else {
											Toast.makeText(FriendsActivity.this,msg, Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) 
									{
										e.printStackTrace();
									}
								} else {
									Toast.makeText(FriendsActivity.this,"请求数据失败!",Toast.LENGTH_SHORT).show();
								}
							}
						});
				// The dialog closes as soon as the request is sent, without waiting for the reply,
				// so the dismiss in the callback finds it already closed.
				dialog.dismiss();
			}
		});

	}

	/**
	 * Posts the friend's id to the delete endpoint. Code 200 reloads the list and shows the
	 * server's message, other codes show only the message, and a null reply shows a failure toast.
	 */
	private void deleteFriend(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		System.out.println("id===" + id);
		params.add(new BasicNameValuePair("id", id));
		new AsyncObjectLoader().loadObject(deleteUrl, params, this,new AsyncObjectHandler() {
							@Override
							public void loadFinshHandler(JSONObject myjson,															
									boolean iserror) {
								if (myjson != null) {
									try {
										System.out.println("返回删除json数据=="+ myjson.toString());
										int code = myjson.getInt("code");
										String msg = myjson.getString("message");
										if (code == 200) {
															// 刷新列表
														if (Utils.checkNetwork(FriendsActivity.this)) {
															getLogListData(friendsUrl);
														}
														
													Toast.makeText(FriendsActivity.this, msg,Toast.LENGTH_SHORT).show();
												} else {
														Toast.makeText(FriendsActivity.this, msg,Toast.LENGTH_SHORT).show();
												}
											} catch (Exception e) {
												e.printStackTrace();
										}
									} else {
											Toast.makeText(FriendsActivity.this,"删除好友失败!",Toast.LENGTH_SHORT).show();
									}
											}
								});

	}
	
	/**
	 * 请求好友邀请数据列表
	 */
	private void getFriendInvite() {
		// The invite block is shown only when the reply has code 200 and a non-empty result array.
		// An empty array hides it, and a non-200 code shows the server's message.
		try {
			new AsyncObjectLoader().loadObject(getFriendInviteUrl, null,this,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							if (myjson != null) {
								try {
									System.out.println("返回好友请求json数据=="+ myjson.toString());
									int code = myjson.getInt("code");
									String msg = myjson.getString("message");
									if (code == 200) {
										JSONArray result = myjson
												.getJSONArray("result");
										if (result != null && result.length() > 0) {
											// 有数据 显示数据 无数据 隐藏数据
											ll_friend_invite.setVisibility(View.VISIBLE);
											
											for (int i = 0; i < result.length(); i++) 
											{
												// 获得json对象
												JSONObject obj = result.getJSONObject(i);
												SponInfo sp = new SponInfo();
												sp.setId(obj.getString("id"));
												sp.setSponNickName(obj.getString("sponNickName"));
												sp.setSponNote(obj.getString("sponNote"));
												sp.setSponPhoto(obj.getString("sponPhoto"));
											
												// Each invite is appended to spon_list, which is
												// declared on the field and not rebuilt here.
												spon_list.add(sp);
											  }
											
											adapter = new SlideAdapter(FriendsActivity.this,spon_list);//自定义的适配器
											lv_friend_invite.setAdapter(adapter);

											// 请求完成后应该进行测量后再进行显示这样的话就不会出现空格 setListViewHeightBasedOnChildren
											Utilily.setListViewHeightBasedOnChildren(lv_friend_invite);
										} else {
											// 隐藏
											ll_friend_invite.setVisibility(View.GONE);
										}

									} else {
										Toast.makeText(FriendsActivity.this,msg, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(FriendsActivity.this, "请求数据失败!",Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * 重新初始化数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// After the list is reloaded the flag is reset, so later resumes skip the reload until the
		// flag is set again.
		if (Const.isAccept==true) {
			// 接受好友请求之后 更新列表
			if (Utils.checkNetwork(this)) 
			{
				//重新初始化好友列表
				getLogListData(friendsUrl);
			}
			Const.isAccept = false;
		}
	}


}
