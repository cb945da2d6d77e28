/*
 * Hosts a web page that lists the user's diary albums and lets that page drive native UI through
 * JavaScript alert messages. initView loads the list URL with the saved token. MyWebChromeClient
 * reads each alert as "command::arg::..." to open an image viewer, set the title bar's right
 * button, show a toast or choose what back does. backType and backView are shared between those
 * commands and onKeyDown, so back follows the page's most recent setBackUrl. getDialog posts a new
 * album's name and note and reloads the list on success. URLs on the same scheme, host and port
 * stay in the WebView, and any other URL is handed to another app.
 */
package com.valsaria.huayoutong.me;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.photo.ViewPagerActivity;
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

/**
 * 我的日记本
 */
public class MydiarybookActivity extends MyActivity {

	private WebView 		webview;
	private LinearLayout 	ll_loading;             //加载
	/**
	 * Set by the page's setBackUrl message: 0 finishes, while 1 and 2 step back in WebView
	 * history. It defaults to 0.
	 */
	private int 			backType;
	private View 			backView;
	/**
	 * token is read from the login preferences in initView and appended to every list URL.
	 */
	private String 			token,createUrl=Const.REQUEST_HOST2+"json/diary_activity_album/album_create";//创建日记
	private Handler 		mHandler = new Handler();
	/**
	 * Created by setTopBtn 0 or 1 and hidden by setTopBtn 2.
	 */
	private View 			rightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertising);
		initTitle();
		initView();
	}
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "我的日记本");
		backView = TitlebarUtil.showBackView(this, "返回");
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void initView() {
		super.initView();
		// If the key is missing, token is an empty string and the page is still loaded with an
		// empty t_token.
		SharedPreferences share = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		token= share.getString(Const.TOKEN_NAME, "");
		// Logs only whether a token exists, not its value.
		Log.i("MydiarybookActivity", "token loaded=="+(token.length()>0));
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
		webview =(WebView) findViewById(R.id.webview);
		// Offline, no page is loaded and only the spinner is hidden.
		if (Utils.checkNetwork(this)) {
			WebSettings webSettings=webview.getSettings();//对WebView进行配置和访问页面的内容设置
			webSettings.setJavaScriptEnabled(true);//设置js支持
			webSettings.setAllowFileAccess(true);//设置允许访问文件数据
			webview.loadUrl(Const.REQUEST_HOST2+"html/diary_activity_album/album_list?t_token="+token);
			webview.setWebViewClient(new MywebViewClient());
			webview.setWebChromeClient(new MyWebChromeClient());
		}else{
			ll_loading.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Uses the page's alert() calls as a message channel: each message is split on "::" and every
	 * command is checked on its own. For example, "showImg::1::a.jpg,b.jpg" opens the viewer on
	 * b.jpg.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override  
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			System.out.println("message=="+message);
			String [] info;
			if(message!=null){
				info=message.split("::");
				if(info!=null&&info.length>0){
					int index;
					// showImg needs exactly three parts, and its index is zero-based; parseInt
					// throws on a non-numeric value.
					if(info.length==3&&info[0].equals("showImg")){//日记本点击图片，显示大图，android调用
						index=Integer.parseInt(info[1]);//所点击图片的下标
						String [] imgUrl = info[2].split(",");
						setimgListener(imgUrl,index);
					}
					// setTopBtn 0 shows an add button that opens the create dialog, 1 shows a
					// settings button that calls the page's albumInfo(), and 2 hides whichever
					// button was last shown.
					if(info.length>=2&&info[0].equals("setTopBtn")){//传递某个按钮是否显示及按钮上 的内容
						index=Integer.parseInt(info[1]);//参数0，显示添加按钮,参数1，显示设置按钮,参数2，不显示按钮
						if(index==0){
							rightView= TitlebarUtil.showRight1View(MydiarybookActivity.this, R.drawable.add_white);
							rightView.setVisibility(View.VISIBLE);
							rightView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getDialog();//创建日记本对话框
								}
							});
						}else if(index==1){
							rightView= TitlebarUtil.showRight1View(MydiarybookActivity.this, R.drawable.setup);
							rightView.setVisibility(View.VISIBLE);
							rightView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								    webview.loadUrl("javascript:albumInfo()");
								}
							});
						}else if(index==2&&rightView!=null){
							rightView.setVisibility(View.GONE);
						}
					}
					
					// The middle part is ignored and the third is shown, as in "toast::x::Saved".
					if(info.length==3&&info[0].equals("toast")){//传递消息
						 Toast.makeText(MydiarybookActivity.this, info[2], Toast.LENGTH_SHORT).show();
					}
					
					// Rebinds the title-bar back button and records backType for the hardware key.
					// Mode 2 leaves the current click listener in place.
					if(info.length>=2&&info[0].equals("setBackUrl")){
						if(Integer.parseInt(info[1])==0){//执行finish
							backType=0;
							backView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
						}else if(Integer.parseInt(info[1])==1){//执行子页面中返回上一级
							backType=1;
							backView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									webview.goBack();
								}
							});
						}else if(Integer.parseInt(info[1])==2){//子页面中不执行任何操作
							backType=2;
						}
					}
					
				}
			}
			// Confirming releases the page's alert() call, and returning true stops WebView from
			// showing its own dialog.
			result.confirm();
			return true;

		}
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The custom path applies only when the WebView has history; otherwise the default
		// handling runs. With history, backType 0 still finishes instead of going back.
		if (keyCode == KeyEvent.KEYCODE_BACK  && webview.canGoBack()) {//js返回操作
			if(backType==0){
				finish();
			}else if(backType==1){
				webview.goBack();
			}else if(backType==2){
				webview.goBack();
			}
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private class MywebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For example, a link on REQUEST_HOST2's host and port loads here, while a link to
			// another host goes out through ACTION_VIEW.
			if (isAppHostUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// No installed app handles the URL, so the tap is only logged.
					e.printStackTrace();
				}
			}
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every page finishes, including later navigations inside the WebView.
			ll_loading.setVisibility(View.GONE);
		}
		
	}
	
	
	private boolean isAppHostUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(Const.REQUEST_HOST2);
		// A URL with no scheme or host counts as external.
		return target.getScheme() != null && target.getHost() != null
				&& target.getScheme().equalsIgnoreCase(base.getScheme())
				&& target.getHost().equalsIgnoreCase(base.getHost())
				&& target.getPort() == base.getPort();
	}
	
	private void getDialog(){
    	final Dialog dialog=new Dialog(this);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.show();
    	// The layout is set on the window after show(), and the fields below are looked up in it.
    	dialog.getWindow().setContentView(R.layout.alertdialog2);
    	final EditText et_diary_name=(EditText) dialog.getWindow().findViewById(R.id.et_diary_name);
    	final EditText et_note=(EditText) dialog.getWindow().findViewById(R.id.et_note);
    	dialog.getWindow().findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	dialog.getWindow().findViewById(R.id.rl_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Both values are trimmed, and empty ones are still sent.
				params.add(new BasicNameValuePair("name",et_diary_name.getText().toString().trim()));
				params.add(new BasicNameValuePair("note",et_note.getText().toString().trim()));
				AsyncObjectLoader loader = new AsyncObjectLoader();
				loader.loadObject(createUrl, params, MydiarybookActivity.this,
						new AsyncObjectHandler() {
							@Override
							public void loadFinshHandler(JSONObject myjson,boolean iserror) {
								if (myjson!=null) {
									try {
										System.out.println("返回json数据=="+myjson.toString());
										// Only "success" closes the dialog and reloads the list
										// with the same token so the new album appears; any other
										// result changes nothing.
										if(myjson.getString("result").equals("success")){
											dialog.dismiss();
											 if (Utils.checkNetwork(MydiarybookActivity.this)) {
													webview.loadUrl(Const.REQUEST_HOST2+"html/diary_activity_album/album_list?t_token="+token);
													webview.setWebViewClient(new MywebViewClient());
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}		
								}else{
									Toast.makeText(MydiarybookActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
								}
							}
						});
				// Runs right after the request is queued, so the dialog closes whether or not
				// creation succeeds.
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * webview里面图片点击事件
	 * @param imgUrls  图片地址
	 * @param index    位置下标
	 */
	private void setimgListener(String [] imgUrls,int index){
		// The URLs are copied into an ArrayList so they can travel in the Intent as a Serializable
		// extra together with the start index.
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < imgUrls.length; i++) {
			list.add(imgUrls[i]);
		}
		Intent intent = new Intent(this, ViewPagerActivity.class);
		intent.putExtra("image_urls", list);
		intent.putExtra("image_index", index);
		intent.putExtra("storageType", 3);
		startActivity(intent);
	}
	
	
}
