/*
 * Grants another user a permission level on an album. The album and editor ids arrive as the
 * "albumId" and "editorId" intent extras. Two buttons post them to the share-album endpoint with
 * authority 1 or 2. The screen closes only when the response's "result" string equals "success";
 * any other reply leaves it open with no message.
 */
package com.valsaria.huayoutong.diary;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PermissionActivity extends MyActivity implements View.OnClickListener {
	private Button bt_update,bt_look;
	private String editorId;
	private String albumId;
	/**
	 * This endpoint lives on REQUEST_HOST2, not the REQUEST_HOST used by the other diary screens.
	 */
	private String requestUrl=Const.REQUEST_HOST2+"json/diary_activity_album/share_album";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		init();
		initTitle();
		initView();
	}
	@Override
	public void init() {
		super.init();
		// Both ids are read once here and reused for every button press.
		albumId=getIntent().getStringExtra("albumId");
		editorId=getIntent().getStringExtra("editorId");
	}
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "给予权限");
		TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		bt_look=(Button) findViewById(R.id.bt_look);
		bt_update=(Button) findViewById(R.id.bt_update);
		bt_look.setOnClickListener(this);
		bt_update.setOnClickListener(this);
		super.initView();
	}
	@Override
	public void onClick(View v) {
		// The look button sends authority 1 and the update button sends authority 2.
		switch (v.getId()) {
		case R.id.bt_look:
			//查看权限
			postRequestUrl(requestUrl,editorId, albumId,1);
			break;
		case R.id.bt_update:
			//更新权限
			postRequestUrl(requestUrl,editorId, albumId,2);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 给予权限postRequestUrl
	 */
	private void postRequestUrl(String url,String editorId,String albumId,int authority) {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("editorId", editorId));
		params.add(new BasicNameValuePair("albumId", albumId));
		// The level is sent as text, for example 2 becomes "2".
		params.add(new BasicNameValuePair("authority", authority+""));
		new AsyncObjectLoader().loadObject(url, params, this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean isError) {
				// A null response is ignored, so the screen stays open without feedback.
				if (myjson != null) {
					try {
						System.out.println("返回分享日记用户json结果==" + myjson.toString());
						String result=myjson.getString("result");
						// The comparison is exact and case-sensitive. getString throws if "result"
						// is absent, and the catch below only prints the error.
						if (result.equals("success")) {
							PermissionActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
