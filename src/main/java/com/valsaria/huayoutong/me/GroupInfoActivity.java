/*
 * Creates a new friend group (type 0) or shows and edits an existing one (type 1), as chosen by
 * the "type" and "id" extras read in init. In create mode, friends picked in SelectFriendActivity2
 * collect in select_friends and a long press removes one locally. Save joins their ids with commas
 * and posts them with the name, closing on code 200. In edit mode the name field is not focusable,
 * members load from the server into Friendslist, and a long press offers deletion through the
 * server. A returning selection or a successful deletion reloads the group. init must run before
 * initView because initView branches on type and groupid.
 */
package com.valsaria.huayoutong.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.MyFriends;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.diary.SelectFriendActivity2;
import com.valsaria.huayoutong.me.adapter.GroupMemberAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DialogUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupInfoActivity extends MyActivity {
	
	/**
	 * 0 means create and 1 means edit; any other value matches neither branch in the handlers
	 * below.
	 */
	private int type;
	private TextView tv_save;
	private EditText et_add_groupname;
	private Button bt_add_friends;
	private ListView lv_friend_group;
	private GroupMemberAdapter adapter;
	/**
	 * Create-mode members only; it stays null until the first result comes back from the picker,
	 * and it is never filled in edit mode.
	 */
	private List<MyFriends> select_friends;
	/**
	 * In edit mode this holds the members from the last server load, which the long-press delete
	 * indexes by position; in create mode it is set to select_friends just before the picker
	 * opens.
	 */
	private ArrayList<MyFriends> Friendslist;
	private Dialog proDialog;
	private String GroupInfoUrl = Const.REQUEST_HOST+"mobile/my/my_friend_group_info";
	private String AddGroupUrl = Const.REQUEST_HOST+"mobile/my/save_friend_group";
	private String DeleteMemberUrl = Const.REQUEST_HOST+"mobile/my/delete_friend_group_member";
	private String groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_group_info);
		
		init();
		initTitle();
		initView();
	}
	
	@Override
	public void init() {
		super.init();
		// A missing extra reads as 0, so the screen opens in create mode.
		type = getIntent().getIntExtra("type", 0);
		if(type==1){
			groupid = getIntent().getStringExtra("id");
		}
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupInfoActivity.this.finish();
			}
		});

		TitlebarUtil.showTitlebarName(this, "成员");
		tv_save = TitlebarUtil.showRight2View(this, "保存");
		// Save stays hidden until there is both a group name and at least one selected friend.
		// afterTextChanged and onActivityResult both apply this rule; a long press that takes out
		// the last friend hides it again.
		tv_save.setVisibility(View.GONE);
		tv_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//将好友列表中的好友ID用“,”隔开，以便于到后台解析,添加分组
				StringBuffer friendIds  = new StringBuffer();
				// Each id is followed by a comma, including the last one: members with ids "a" and
				// "b" give "a,b,".
				if(select_friends != null && select_friends.size()>0){
					System.out.println("select_friends.size()=="+select_friends.size());
					for(int i=0;i<select_friends.size();i++){
						friendIds.append(select_friends.get(i).getId()+",");
					}
				}
				// friendIds is never null; it is empty only when no friend is selected, and then
				// nothing is sent.
				if(friendIds!=null&&friendIds.length()>0){
					if(Utils.checkNetwork(GroupInfoActivity.this)){
						addGroup(et_add_groupname.getText().toString().trim(),friendIds.toString());	
					}
				}
			}
		});
	}
	
	@Override
	public void initView() {
		super.initView();
		
		et_add_groupname=(EditText)findViewById(R.id.et_add_groupname);
		bt_add_friends=(Button)findViewById(R.id.bt_add_friends);
		lv_friend_group = (ListView)findViewById(R.id.lv_friend_group);
		
		//获取分组信息
		if(type==1){
			// Keeps the name read-only in edit mode. setText in getGroupInfo still fires
			// afterTextChanged, but select_friends is null here, so Save stays hidden.
			et_add_groupname.setFocusable(false);
			if(Utils.checkNetwork(GroupInfoActivity.this)){
				getGroupInfo(groupid);
			}
		}

		//添加分组成员
		bt_add_friends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(type==0){
					// The current selection, which is null before the first pick, is handed to the
					// picker as the existing list.
					Friendslist = (ArrayList<MyFriends>) select_friends;
					Intent intent = new Intent(GroupInfoActivity.this, SelectFriendActivity2.class);
	    			Bundle bundle = new Bundle();
	    			intent.putExtra("type", type);
	    			bundle.putSerializable("Friendslist", Friendslist);
	        		intent.putExtras(bundle); 
	        		startActivityForResult(intent, Const.SELECT_FRIENDS);
				}else if(type == 1){
					Intent intent = new Intent(GroupInfoActivity.this, SelectFriendActivity2.class);
					Bundle bundle = new Bundle();
	    			intent.putExtra("type", type);
	    			intent.putExtra("id", groupid);
	    			// Edit mode also passes the group id, together with the members from the last
	    			// server load.
	    			bundle.putSerializable("Friendslist", Friendslist);
	        		intent.putExtras(bundle); 
	        		startActivityForResult(intent, Const.SELECT_FRIENDS);
				}
			}
		});
		
		//动态监听分组名是否编辑，以显示保存按钮
    	et_add_groupname.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text only counts as present if it is not empty; a name made only of spaces
				// shows Save, and addGroup then trims it to an empty string.
				if(s.length()>0&&select_friends != null && select_friends.size()>0){
					tv_save.setVisibility(View.VISIBLE);
				}else{
					tv_save.setVisibility(View.GONE);
				}
			}
    	});
    	
    	//删除列表中的成员
    	lv_friend_group.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				
				if(type==0){
					if(select_friends != null && select_friends.size() >0){
						// Removal is local only; nothing is sent to the server until Save posts
						// the remaining ids.
						select_friends.remove(position);
						adapter.notifyDataSetChanged();
						if(select_friends.size()==0){
							tv_save.setVisibility(View.GONE);
						}
					}
				}else if(type==1){
		    		final String[] items = { "删除" }; 
		    		AlertDialog.Builder builder = new AlertDialog.Builder(GroupInfoActivity.this); 
		    		builder.setItems(items, new DialogInterface.OnClickListener() { 
		    		@Override 
		    		public void onClick(DialogInterface dialog, int which) { 
		    			switch(which){ 
		    			case 0:
		    				// The loading dialog is shown before the network check, so the offline
		    				// branch must dismiss it; otherwise deleteMember's callback dismisses
		    				// it.
		    				proDialog = DialogUtil.createLoadingDialog(GroupInfoActivity.this, "正在删除...");
		    				proDialog.show();
		    				if(Utils.checkNetwork(GroupInfoActivity.this)){
		    					if(Friendslist!=null&&Friendslist.size()>0){
		    						// position indexes Friendslist, the list the adapter shows in
		    						// edit mode.
		    						deleteMember(Friendslist.get(position).getId());
		    					}
		    				}else{
		    					proDialog.dismiss();
		    				}
		    			default: 
		    			break; 	
		    			} 
		    		} 
		    		}).create().show(); 
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
    	});
	}

    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(type==0&&requestCode==Const.SELECT_FRIENDS){

	    	try{
	    		// New picks are appended without checking for ids already present: with 2 members
	    		// and 3 returned picks the list holds 5. Only an empty or null selection is
	    		// replaced outright.
	    		if(select_friends != null && select_friends.size() >0){
					    // If the picker returns no data, the null dereference is caught below and
					    // the selection and list stay as they were.
					    List<MyFriends> list = (List<MyFriends>) data.getExtras().getSerializable("select_friends");
					if(list!=null&&list.size()>0){
						for(int i=0;i<list.size();i++){
							select_friends.add(list.get(i));  
						}
					}
	    		}else{
	    			select_friends = (List<MyFriends>)data.getExtras().getSerializable("select_friends");
	    		}
				// Same rule as afterTextChanged, applied here because a returning selection does
				// not trigger the text watcher.
				if(et_add_groupname.getText().toString().length()>0&&select_friends != null && select_friends.size()>0){
					tv_save.setVisibility(View.VISIBLE);
				}else{
					tv_save.setVisibility(View.GONE);
				}
				adapter = new GroupMemberAdapter(this, select_friends);
				lv_friend_group.setAdapter(adapter);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
		}else if(type == 1&&requestCode==Const.SELECT_FRIENDS){
			// Edit mode ignores the returned data and reloads the group from the server, whatever
			// the result code.
			if(Utils.checkNetwork(GroupInfoActivity.this)){
				getGroupInfo(groupid);
			}
		}
	}
	
	
    
    /**
     * 获取分组信息
     */
    private void getGroupInfo(String id){
    	// Posts the group id; a reply with a code other than 200 is dropped without a message, and
    	// only a null reply shows a toast.
    	List<NameValuePair> params = new ArrayList<NameValuePair>(); 
    	   params.add(new BasicNameValuePair("id",id));// 分组ID
    	   new AsyncObjectLoader().loadObject(GroupInfoUrl, params, this, new AsyncObjectHandler() {
			public void loadFinshHandler(JSONObject myjson,boolean iserror) {
				if(myjson!=null){
					try {
						System.out.println("返回结果json数据=="+myjson.toString());
						int code = myjson.getInt("code");
						if(code==200){
							JSONObject result = myjson.getJSONObject("result");
							et_add_groupname.setText(result.getString("groupName"));
							
							JSONArray jsonarray = result.getJSONArray("friendList");
			                // An empty friendList empties the list too (its last member was removed).
			                if(jsonarray !=null){
			                	// A new list object is made on each load and given to a new
			                	// adapter, so long-press positions always match the displayed
			                	// rows.
			                	Friendslist = new ArrayList<MyFriends>(); 
								for(int i =0;i<jsonarray.length();i++){
			                		JSONObject obj= jsonarray.getJSONObject(i);
			                		MyFriends myfriends = new MyFriends();
			                		myfriends.setId(obj.getString("userId"));
			                		myfriends.setName(obj.getString("userShowName"));
			                		myfriends.setPhotoPath(obj.getString("userShowPhoto"));
			                		
			                		Friendslist.add(myfriends);
								}
								adapter = new GroupMemberAdapter(GroupInfoActivity.this, Friendslist);
								lv_friend_group.setAdapter(adapter);
			                }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(GroupInfoActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    }
	
    /** 
	 * 添加分组
	 */
	private void addGroup(String groupName,String friendIds){
		// Posts the trimmed group name and the comma-joined friend ids.
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("groupName",groupName)); //分组名 
		params.add(new BasicNameValuePair("friendIds",friendIds)); //好友列表
		new AsyncObjectLoader().loadObject(AddGroupUrl, params, this, new AsyncObjectHandler() {
			public void loadFinshHandler(JSONObject myjson,boolean iserror) {
				if(myjson != null){
					try {
						System.out.println("返回结果json数据=="+myjson.toString());
						int code = myjson.getInt("code");
						if(code==200){

							// Closing returns to FriendGroupActivity, whose onResume reloads the
							// groups so the new one appears.
							GroupInfoActivity.this.finish();
						}else{
							Toast.makeText(GroupInfoActivity.this, "添加失败!", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(GroupInfoActivity.this, "添加失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 删除分组成员
	 * @param id
	 */
	private void deleteMember(String id){
		// id is the member's userId taken from Friendslist; groupid names the group being edited.
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("id",id)); //成员ID 
		params.add(new BasicNameValuePair("groupId",groupid)); //分组ID
		new AsyncObjectLoader().loadObject(DeleteMemberUrl, params, this, new AsyncObjectHandler() {
			public void loadFinshHandler(JSONObject myjson,boolean iserror) {
				if(myjson != null){
					try {
						// Dismissed first so the loading dialog closes even if parsing the reply
						// throws.
						proDialog.dismiss();
						System.out.println("返回结果json数据=="+myjson.toString());
						int code = myjson.getInt("code");
						if(code==200){
							if(Utils.checkNetwork(GroupInfoActivity.this)){
								// After a successful delete the member list is fetched again, not
								// edited locally, so Friendslist and the adapter are rebuilt from
								// the server's reply.
								getGroupInfo(groupid);//删除成员后，重新加载分组成员列表
	    					}
						}else{
							Toast.makeText(GroupInfoActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					proDialog.dismiss();
					Toast.makeText(GroupInfoActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
