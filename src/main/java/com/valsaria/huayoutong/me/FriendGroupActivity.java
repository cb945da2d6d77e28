/*
 * Lists the user's friend groups fetched from the server and opens GroupInfoActivity, either to
 * create a group (type 0, from the title-bar add button) or to edit the tapped one (type 1 plus
 * its id). The list is requested in initView and again in every onResume, so with a network a
 * first launch sends two requests. Each response refills the shared friendGroupsList and sets a
 * new FriendGroupAdapter on it. A loading layout stays visible until a response arrives or the
 * network check fails.
 */
package com.valsaria.huayoutong.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valsaria.enity.FriendGroup;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.me.adapter.FriendGroupAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendGroupActivity extends MyActivity {
	
	private ListView lv_friend_group;
	private FriendGroupAdapter adapter;
	/**
	 * Backs both the adapter and the item-click handler: a ListView position is used directly as
	 * an index into this list, so the two must stay in step.
	 */
	private List<FriendGroup> friendGroupsList = new ArrayList<FriendGroup>();
	private LinearLayout ll_loading;
	private String requestUrl = Const.REQUEST_HOST+"mobile/my/my_friend_group";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_group);
		init();
		initTitle();
		initView();
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "分组管理");
		TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendGroupActivity.this.finish();
			}
		});
		
		TitlebarUtil.showRight1View(this, R.drawable.add_white).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendGroupActivity.this,GroupInfoActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void initView() {
		super.initView();
		ll_loading = (LinearLayout)findViewById(R.id.ll_loading);
		// Shown before the network check so it covers the request; the offline branch and every
		// response callback hide it again.
		ll_loading.setVisibility(View.VISIBLE);

		lv_friend_group = (ListView)findViewById(R.id.lv_friend_group);
		if(Utils.checkNetwork(this)){
			getFriendGroup();
		}else{
			ll_loading.setVisibility(View.GONE);
		}
		
		lv_friend_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FriendGroupActivity.this,GroupInfoActivity.class);
				intent.putExtra("type", 1);
				// The id passed here is what GroupInfoActivity reads in type 1 mode to load that
				// group's members.
				intent.putExtra("id", friendGroupsList.get(position).getId());
				startActivity(intent);
			}
		});
	}
	

	private void getFriendGroup(){
		new AsyncObjectLoader().loadObject(requestUrl, null, this, new AsyncObjectHandler() {
			public void loadFinshHandler(JSONObject json,boolean iserror) {
				// Hidden on every callback, whether the reply is usable or not.
				ll_loading.setVisibility(View.GONE);
				if(json!=null){
					Log.i("FriendGroup", "返回分组json数据=="+json);
					
					try {
						
						int code = json.getInt("code");
						if(code==200){
							JSONArray resultArray = json.getJSONArray("result");
							if(resultArray!=null&&resultArray.length()>0){
								// Cleared before refilling because onResume reloads the same list;
								// without this each return to the screen would append the groups a
								// second time.
								if(friendGroupsList!=null && friendGroupsList.size()>0){
									friendGroupsList.clear();
								}
								for(int i=0;i<resultArray.length();i++){
									JSONObject obj = resultArray.getJSONObject(i);
									FriendGroup friendGroup = new FriendGroup();
									friendGroup.setId(obj.getString("id"));
									friendGroup.setGroupName(obj.getString("groupName"));
									// getString and getInt throw JSONException when a key is
									// missing. The catch below then leaves the list partly filled
									// and does not set a new adapter.
									friendGroup.setMembersCount(obj.getInt("membersCount"));

									friendGroupsList.add(friendGroup);
								}
							}
							// A new adapter is built on every successful load rather than
							// notifying the old one, so the view always reflects the current list
							// object.
							adapter = new FriendGroupAdapter(FriendGroupActivity.this, friendGroupsList);
							lv_friend_group.setAdapter(adapter);
						}else{
							Toast.makeText(FriendGroupActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(FriendGroupActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here means that groups saved or edited in GroupInfoActivity show up as soon as
		// that screen closes and this one resumes.
		if(Utils.checkNetwork(this)){
			getFriendGroup();
		}
	}

}
