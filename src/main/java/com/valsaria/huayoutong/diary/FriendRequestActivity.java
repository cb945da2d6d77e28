/*
 * Shows a single friend request passed in through the launching intent's extras, and lets the user
 * accept it with one network call. The sequence is fixed: onCreate runs init, initTitle and
 * initView in that order. init copies the extras into fields, initView puts them on screen and
 * wires the accept button, and acceptAddRequest posts the request id. When the server answers with
 * code 200, the screen closes and the friend list opens.
 */
package com.valsaria.huayoutong.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 好友请求信息接受
 */
public class FriendRequestActivity extends MyActivity{
	private ImageView image_friend_avter;
	private TextView tv_friend_name,tv_friend_content,tv_request_time;
	private Button bt_accept;
	
	/**
	 * Filled once in init from the intent extras. initView shows them, and the accept click sends
	 * relationId.
	 */
	private String relationId,sender,senderPhoto,time,content;
	
	private String acceptUrl = Const.REQUEST_HOST+"mobile/my/recive_invite";
	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_request);
		
		// init must come before initView, because initView displays the fields that init reads
		// from the extras.
		init();
		initTitle();
		initView();
	}

	
	@Override
	public void init() {
		super.init();
		
		// The static Const.isJpush flag is cleared before the extras are read, and
		// Const.isJpushCount is set after.
		Const.isJpush = false;
		
		Bundle bundle = getIntent().getExtras();
		//推送过来的数据信息
		relationId = bundle.getString("relationId");
		sender = bundle.getString("senderName");
		senderPhoto = bundle.getString("senderPhoto");
		time = bundle.getString("createTime");
		content = bundle.getString("content");		
		
		Const.isJpushCount = true;
	}


	

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(FriendRequestActivity.this, "好友请求");
		TitlebarUtil.showBackView(this, "").setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回按钮
				finish();
			}
		});
	}


	@Override
	public void initView() {
		super.initView();
		image_friend_avter = (ImageView) this.findViewById(R.id.image_friend_avter);
		tv_friend_name = (TextView) this.findViewById(R.id.tv_friend_name);
		tv_friend_content = (TextView) this.findViewById(R.id.tv_friend_content);
		tv_request_time = (TextView) this.findViewById(R.id.tv_request_time);
		
		// The photo URL is Const.imgFileUrl with the sender's photo path appended.
		imageLoader.displayImage(Const.imgFileUrl+senderPhoto, image_friend_avter);
		tv_friend_name.setText(sender);
		tv_friend_content.setText(content);
		tv_request_time.setText(time);
		
		bt_accept = (Button) this.findViewById(R.id.bt_accept);
		bt_accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//接受好友请求
				acceptAddRequest(relationId);
			}
		});
	}
	
	private void acceptAddRequest(String relationId) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//好友请求ID
			params.add(new BasicNameValuePair("relationId", relationId));		
			// The result arrives in the handler. A null JSON shows a failure toast, while a parsed
			// reply is only acted on when its code is 200.
			new AsyncObjectLoader().loadObject(acceptUrl, params,this,new AsyncObjectHandler() {
				@Override
				public void loadFinshHandler(JSONObject myjson,boolean iserror) 
				{
					if (myjson != null) {
						try {
							System.out.println("返回接受请求json数据=="+myjson.toString());
							int code = myjson.getInt("code");
							String msg = myjson.getString("message");
							// Any other code is silently ignored, so the screen stays open with no
							// message.
							if(code==200){
								Toast.makeText(FriendRequestActivity.this, msg, Toast.LENGTH_SHORT).show();
								// This screen is finished first, then FriendsActivity is started,
								// so going back from the friend list does not return to this
								// request.
								finish();
								//点击接受请求 跳转到我的->好友界面
								Intent intent =  new Intent(FriendRequestActivity.this,FriendsActivity.class); 
								startActivity(intent);
							}						
						} catch(Exception e){
							e.printStackTrace();
						}
					} else {
						Toast.makeText(FriendRequestActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	

}
