/*
 * Lets the user pick friends to invite and hands the choice back to the calling activity. initView
 * fetches the friend list from the server when the network is available, and packageJsontoObj
 * fills Friendslist and binds a FriendsAdapter. That adapter receives the confirm button and the
 * invite_friends list. The title bar's confirm button returns invite_friends, and the "all
 * friends" row returns every loaded friend. Either way the list is stored as a serializable
 * "invite_friends" extra under result code Const.INVITE_FRIENDS before the activity finishes.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriendActivity extends MyActivity {
    private ListView lv_myfriendlist;
    private RelativeLayout rl_allfriend;
    /**
     * Null until a response with at least one friend is parsed, and replaced by a new ArrayList on
     * each such response.
     */
    private List<MyFriends> Friendslist;
    /**
     * Shared with FriendsAdapter; the "all friends" row replaces it with Friendslist itself, so
     * afterwards both fields name the same list object.
     */
    private ArrayList<MyFriends> invite_friends = new ArrayList<MyFriends>();
    private String friendsUrl = Const.REQUEST_HOST + "mobile/my/my_friends";
    /**
     * Holds the friends' display names in the same order as Friendslist.
     */
    private List<String> listold;
    /**
     * Starts hidden and is handed to FriendsAdapter.
     */
    private TextView tv_right;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_friend);

        init();
        initTitle();
        initView();

    }

    public void init() {
        super.init();

    }

    public void initTitle() {
        super.initTitle();
        TitlebarUtil.showTitlebarName(this, "邀请好友");
        TitlebarUtil.showBackView(this, "").setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SelectFriendActivity.this.finish();
                    }
                });
        tv_right = TitlebarUtil.showRight2View(this, "确定");
        tv_right.setVisibility(View.GONE);

        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With an empty selection no result is set, so the caller receives the default
                // cancelled result.
                if (invite_friends!=null&&invite_friends.size()>0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("invite_friends", invite_friends);
                    intent.putExtras(bundle);
                    setResult(Const.INVITE_FRIENDS, intent);
                }
                
                SelectFriendActivity.this.finish();

            }
        });
    }

    public void initView() {
        super.initView();
        rl_allfriend = (RelativeLayout) findViewById(R.id.rl_allfriend);
        lv_myfriendlist = (ListView) findViewById(R.id.lv_myfriendlist);
        if (Utils.checkNetwork(this)) {
            getLogListData(friendsUrl);
        }
        rl_allfriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Friendslist != null && Friendslist.size() > 0) {
                    // The cast holds because packageJsontoObj always builds Friendslist as an
                    // ArrayList.
                    invite_friends = (ArrayList<MyFriends>) Friendslist;
                    if (invite_friends!=null&&invite_friends.size()>0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("invite_friends", invite_friends);
                        intent.putExtras(bundle);
                        setResult(Const.INVITE_FRIENDS, intent);
                        
                    }
                    finish();
                    
                }else {
                    // Also shown if the row is tapped before the friend request has returned.
                    Toast.makeText(SelectFriendActivity.this, "还没有一个好友", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
    }

    public void getLogListData(String url) {
        try {
            AsyncObjectLoader loader = new AsyncObjectLoader();
            loader.loadObject(url, null, this, new AsyncObjectHandler() {
                @Override
                public void loadFinshHandler(JSONObject myjson, boolean iserror) {
                    // A null response counts as a failed request; a parse exception is only
                    // logged, with no message to the user.
                    if (myjson != null) {
                        try {
                            System.out.println("返回好友json数据==" + myjson.toString());
                            packageJsontoObj(myjson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SelectFriendActivity.this, "请求数据失败!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void packageJsontoObj(JSONObject myjson) throws JSONException {
        // Any exception thrown here, including from a "result" value of another type, propagates
        // to the caller's catch and is logged.
        JSONArray resultList = (JSONArray) Utils.getJsonObj(myjson, "result");
        if (resultList != null && resultList.length() > 0) {
            Friendslist = new ArrayList<MyFriends>();
            listold=new ArrayList<String>();
            for (int i = 0; i < resultList.length(); i++) {
                JSONObject obj = resultList.getJSONObject(i);
                MyFriends myfriends = new MyFriends();
                // Reads the "showNoteName" field as the friend's name; a missing key throws,
                // leaving Friendslist partly filled and no adapter set.
                myfriends.setId(obj.getString("id"));
                myfriends.setName(obj.getString("showNoteName"));
                myfriends.setPhotoPath(obj.getString("photo"));
                Friendslist.add(myfriends);
                listold.add(myfriends.getName());
            }
           
            lv_myfriendlist.setAdapter(new FriendsAdapter(this, Friendslist,
                    null, 1, tv_right,invite_friends,null));
        } else {
            // An empty or missing result array clears any list shown earlier.
            lv_myfriendlist.setAdapter(null);
            Toast.makeText(this, "暂时还没有一个好友，赶快去添加吧!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
