/*
 * Shows one notice: its title, date and plain text come from the intent extras. The body comes
 * from the JSON at the "url" extra or, when the "cacheable" extra is true, from PageCache under
 * the "cacheColumn" key, and a fetched response is saved back under that key. packView puts the
 * "content" field in a WebView when it holds paragraph markup, and in the TextView otherwise. The
 * list screen sends only url and date, so there the title is hidden and cacheable reads false.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.PageCache;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import org.json.JSONObject;

public class NoticeMangerDetailActivity extends MyActivity {

	private TextView title;
	private TextView context;
	private TextView newsdate;
	private LinearLayout line;
	private WebView webtext;
	/**
	 * Unboxed in the response handler; initContext sets it from getBoolean before any request
	 * starts.
	 */
	private Boolean cacheable = null;
	private String cacheColumn = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticemanger_detail);
		init();
		initTitle();
		initView();
		initContext();
	}


	public void init(){
		super.init();
	}

	public void initTitle(){
		super.initTitle();
		
		TitlebarUtil.showTitlebarName(this, "通知详情");
		TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView(){
		super.initView();
		
		title = (TextView)findViewById(R.id.newsdetailtitle);
		context = (TextView)findViewById(R.id.newsdetailcontext);
		newsdate = (TextView) findViewById(R.id.newsdate);
		line = (LinearLayout)findViewById(R.id.line);
		webtext = (WebView) findViewById(R.id.webtext);
		
		Utils.setTextBold(title);
		
		WebSettings webSettings =  webtext.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setTextSize(WebSettings.TextSize.LARGER);
		// Grey background behind the WebView body.
		webtext.setBackgroundColor(Color.parseColor("#EFEFEF"));
	}


	private void initContext() {
		
		Bundle bundle=getIntent().getExtras();
		// Without extras the screen stays empty and no request is made.
		if(bundle!=null){
			
			String titlestr=bundle.getString("title");
			String url = bundle.getString("url");
			String contextstr=bundle.getString("context");
			String date = bundle.getString("date");
			cacheable = bundle.getBoolean("cacheable");
			cacheColumn = bundle.getString("cacheColumn");
			if (titlestr==null) title.setVisibility(View.GONE);
			if (date==null) newsdate.setVisibility(View.GONE);
			// A cached page is rendered with the title and date from the extras, and the method
			// returns early. That skips the network request and the context text from the extras.
			if(cacheable!=null && cacheable) {
				String jsonStr=PageCache.getCache(cacheColumn, this);
				if(jsonStr != null){
					try {
						JSONObject jObj = new JSONObject(jsonStr);
						packView(jObj);
						title.setText(titlestr);
						newsdate.setText(date);
						// The divider line is hidden when the title text is null or empty.
						if(!(titlestr!=null&&titlestr.length()>0))line.setVisibility(View.GONE);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// When caching is off, or the cache is empty or unreadable, the page is fetched; a
			// null response leaves the text from the extras in place.
			if (url != null) {
				new AsyncObjectLoader().loadObject(url,null, this, new AsyncObjectHandler() {
							public void loadFinshHandler(JSONObject json, boolean iserror) {
								if (json != null) {
									try {
										packView(json);
										if(cacheable) {
										PageCache.saveCache(cacheColumn,
												json.toString(), NoticeMangerDetailActivity.this);
									}
									} catch (Exception e) {
										e.printStackTrace();
									} 
								}
							}
						});
			}
			
			// These run right after the request starts, and also when no url was given.
			title.setText(titlestr);
			context.setText(contextstr);
			newsdate.setText(date);
			
			if(!(titlestr!=null&&titlestr.length()>0))line.setVisibility(View.GONE);
			
		}
		
	}


	private void packView(JSONObject json) {
		String contentStr;
		try {
			contentStr = json.getString("content");
			// For example, "<p>Hi</p>" or its escaped "&lt;p" form goes to the WebView as HTML.
			// "a\r\nb" is shown as raw text with its line break, and "a<br>b" is rendered by
			// Html.fromHtml.
			if(contentStr.contains("<p")||contentStr.contains("&lt;p")){
				webtext.setVisibility(View.VISIBLE);
				context.setVisibility(View.GONE);
				webtext.loadDataWithBaseURL(null, contentStr, "text/html", "utf-8",null);
			}else{
				if(contentStr.contains("\r")){
					context.setText(contentStr);
					}else{
						context.setText(Html.fromHtml(contentStr));
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
