/*
 * Shows the server's share page in a WebView and offers a share dialog from the title bar's right
 * button. initView loads the page only when a network is found. The loading spinner is hidden
 * either at once when there is no network or by the WebView client when the page finishes, and
 * every link followed inside the page stays in the same WebView.
 */
package com.valsaria.huayoutong.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.valsaria.widget.MyShareDialog;

public class QuickmarkActivity extends MyActivity {
	private WebView webview;
	private LinearLayout ll_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the activity_advertising layout, which must hold views with the ids ll_loading
		// and webview.
		setContentView(R.layout.activity_advertising);
		initTitle();
		initView();
	}
	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "二维码分享");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		TitlebarUtil.showRight1View(this, R.drawable.share_h).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyShareDialog myDialogShare = new MyShareDialog(QuickmarkActivity.this, null, null, "我正使用华幼通记录孩子成长点滴,推荐你一起来试试!", "随手记录孩子成长点滴，创建孩子专属私密空间，让孩子成长与爱相伴!", 0, null, null);
						myDialogShare.show();
						
					}
				});
	}
	@Override
	public void initView() {
		super.initView();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
		webview = (WebView) findViewById(R.id.webview);
		if(Utils.checkNetwork(this)){
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webview.loadUrl(Const.REQUEST_HOST + "mobilex/view/share");
			webview.setWebViewClient(new webViewClient());
		}else{
			ll_loading.setVisibility(View.GONE);
		}
		
	}
	private class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the url in this view keeps navigation inside the
			// WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the spinner once a page finishes, including each page reached through a
			// followed link.
			ll_loading.setVisibility(View.GONE);
		}
	}

}
