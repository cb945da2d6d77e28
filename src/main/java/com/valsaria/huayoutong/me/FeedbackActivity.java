/*
 * Collects free-text feedback and posts it as a single "content" form field to the feedback
 * endpoint through AsyncObjectLoader. onCreate runs init, initTitle, initView and then
 * setListener. setListener has to come after initView because it uses the submit and edittext
 * views that initView finds. Empty input is rejected with a toast before any request is made. The
 * loader's callback then shows a dialog whose OK button closes the screen only when the save
 * succeeded.
 */
package com.valsaria.huayoutong.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valsaria.huayoutong.MyActivity;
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
import org.json.JSONObject;

public class FeedbackActivity extends MyActivity{
   private Button submit;
   private EditText edittext;
   private String requestUrl = Const.REQUEST_HOST+"mobile/feedback/create";
	
   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		init();
		initTitle();
		initView();
		setListener();
   }  
	@Override
	public void init() {
		super.init();
	}
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "意见反馈");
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
		submit  =(Button) findViewById(R.id.submit);
		edittext=(EditText) findViewById(R.id.edittext);
	}
	private void setListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content =edittext.getText().toString();
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				// Only a zero-length string is rejected; the text is not trimmed, so input made
				// only of spaces is still sent.
				if(content.length()<=0){
					Toast.makeText(FeedbackActivity.this, "内容必填", Toast.LENGTH_LONG).show();
				}else{
					  params.add(new BasicNameValuePair("content",content));
					  new AsyncObjectLoader().loadObject(requestUrl, params, FeedbackActivity.this, new AsyncObjectHandler() {
						public void loadFinshHandler(JSONObject json,boolean iserror) {
							// The error toast does not return early, so the code check below still
							// runs; with a null reply the failure dialog follows the toast.
							if(iserror){
								Toast.makeText(FeedbackActivity.this, "保存失败", Toast.LENGTH_LONG).show();
							}
							// Only a reply with code 200 shows the completion dialog; one that
							// reports a failure shows the failure dialog.
							if(json !=null && json.optInt("code") == 200){
								String jsonObj= (String) Utils.getJsonObj(json, "success");
								showDialog("保存完成",true);
							}else{
								showDialog("保存失败",false);
							}
						}
					});
				}
			}
		});
	}
	
	
	Handler uploadHandler = new Handler(){        // 在主线程中使用Handler   
        public void handleMessage(Message msg) {  //根据消息结果，更新UI界面
         // Bundle.getBoolean gives false when the "success" key is absent, so a message without it
         // shows the failure dialog.
         boolean success =msg.getData().getBoolean("success");
         	if(success){
         		showDialog("保存完成",true);
         	}else{
         		showDialog("保存失败",false);
         	}
        }

    };
    
	/**
	 * The dialog has a single button. With isok true, pressing it finishes the activity; with
	 * false, the dialog just closes and the user can edit and resubmit.
	 */
	private void showDialog(String mess,final boolean isok) {
		new AlertDialog.Builder(this).setTitle("Message")
		.setMessage(mess)
		.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(isok){
					      	finish();
						}
					}
		}).show();
	}
	 
}
