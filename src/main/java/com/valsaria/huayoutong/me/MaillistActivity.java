/*
 * Shows the class contact list screen, which sets the title and a back button and sends one
 * request for the user's contacts when the network is available. The callback acts only on a null
 * response, for which it shows a failure toast.
 */
package com.valsaria.huayoutong.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import org.json.JSONObject;

/**
 * 班级通讯录页面
 *
 */
public class MaillistActivity extends MyActivity{
	
	private String MycontactUrl=Const.REQUEST_HOST+"mobile/my/my_contact";
// ===Override Methods==========================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_list);
		initTitle();
		initView();
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "班级通讯录");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void initView() {
		super.initView();
		// Without a network no request is sent and no message is shown.
		if (Utils.checkNetwork(this)) {
			getCollectData(MycontactUrl);
		}
	}
	/** 获取数据*/
	public void getCollectData(final String url){
		try {
			// The request is sent with null parameters, and any exception thrown while starting it
			// is printed and not passed on.
			new AsyncObjectLoader().loadObject(url, null, this, new AsyncObjectHandler() {
				
				@Override
				public void loadFinshHandler(
						JSONObject myjson,
						boolean iserror) {
					if (myjson==null) {
							Toast.makeText(MaillistActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
