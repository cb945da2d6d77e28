/*
 * Shows a share dialog with two WeChat targets, moments and friends, and sends a webpage message
 * when one is tapped. The constructor sizes the window, stores the share title, description, type
 * and id, and then builds the list through initMenu. ShareAdapter renders each entry from a News
 * object made by createItem. A tap passes the row position to sendByBitmap, which picks the page
 * URL from type and the WeChat scene from the position, sends the request and then dismisses the
 * dialog. The cancel row only dismisses.
 */
package com.valsaria.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaria.enity.News;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表选择 对话框 分享
 */
public class MyShareDialog extends Dialog {

	private List<String> menus = new ArrayList<String>();

	/**
	 * Public so callers can reach the list and the loading panel after construction.
	 */
	public ListView mylistview;
	public LinearLayout loading;
	public Bitmap bitmap;
	
	private RelativeLayout cannel;
	/**
	 * Chooses the shared page URL in sendByBitmap: 0 a fixed share page, 1 a query page and 2 a
	 * puzzle game page, the last two with shareId appended.
	 */
	private int type = 0;
	
	private String title;
	private String content;
	private String shareId;
	private String url;
	private String img_url;
	
	/**
	 * Created and registered afresh on every send, using activity as its context.
	 */
	private IWXAPI api_weichat; 	
	private Activity activity;
	


	public MyShareDialog(Context context, int theme) {
		super(context, theme);
		
	}

	/**
	 * Creates a dialog window that uses the default dialog frame style.
	 * 
	 * @param context
	 *            the context the dialog is to run in
	 */
	public MyShareDialog(Activity context,
			final ShareDialogHandler handler,Bitmap bitmap,String title,String content, int type, String shareId,String img_url) {
		super(context,R.style.CustomDialog);

		// Must come before initMenu, whose findViewById calls look up views in this layout.
		setContentView(R.layout.my_menu_dialog_share);

		activity = context;
		
		setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams a = getWindow().getAttributes();
		// Zero dim keeps the screen behind the dialog undarkened.
		a.dimAmount = 0f;
	
		int w = context.getResources().getDisplayMetrics().widthPixels;
		// Width is the screen width in pixels less 55, so on a 1080-pixel-wide screen the dialog
		// is 1025 pixels wide.
		a.width = w-55;
		getWindow().setAttributes(a);

		this.bitmap = bitmap;
		this.title = title;
		this.content = content;
		this.type = type;
		
		this.shareId = shareId;
		this.img_url = img_url;
		
	    // Builds the two rows and installs the tap and cancel listeners; the tap listener reads
	    // the fields stored above when a row is clicked.
	    this.initMenu(handler);

	}

	/**
	 * Creates a dialog window that can be cancelled.
	 * 
	 * @param context
	 *            the context in which the dialog should run
	 * @param cancelable
	 *            whether the dialog is cancelable
	 * @param cancelListener
	 *            listener called when the dialog is cancelled
	 */
	protected MyShareDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	
	@SuppressLint("WrongViewCast")
	private void initMenu(final ShareDialogHandler handler) {
		List<News> datalist = new ArrayList<News>();
		
		// Row order sets the scene: position 0 is moments and position 1 is friends, which
		// sendByBitmap maps to the timeline and session scenes.
		datalist.add(createItem(R.drawable.logo_wechatmoments , "微信朋友圈","朋友圈"));
		datalist.add(createItem(R.drawable.logo_weixin , "微信好友","微信"));
		
		mylistview = (ListView) findViewById(R.id.mylistview);
		loading = (LinearLayout) findViewById(R.id.loading);
		
		cannel = (RelativeLayout) findViewById(R.id.cannelbtn); 

		mylistview.setAdapter(new ShareAdapter(datalist));

		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position doubles as the action, and the dialog closes only after the
				// request has been handed to WeChat.
				sendByBitmap(bitmap,position,title,content,type);
				dismiss();
			}
		});
		
		cannel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyShareDialog.this.dismiss();
			}
		});
		
	}

	
	/**
	 * list 项的view生成
	 */
	class ShareAdapter extends BaseAdapter {
		List<News> datalist = new ArrayList<News>();
		
		public ShareAdapter(List<News> datalist) {
			this.datalist = datalist;
		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView, then sets the icon,
		 * label and tag from the News item at that position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = MyShareDialog.this.getLayoutInflater().inflate(
					R.layout.my_menu_dialog_share_item, null);

			ImageView pic = (ImageView) view.findViewById(R.id.shareimg);
			TextView sharetext = (TextView) view.findViewById(R.id.sharetext);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.shareListdiv);
			
			News item = datalist.get(position);

			// createItem stores the drawable id as a decimal string, so it is parsed back here; a
			// non-numeric imgSrc would throw NumberFormatException.
			int imgsrc = Integer.parseInt(item.getImgSrc());
			
			String title = item.getTitle();
			
			sharetext.setText(title);
			pic.setImageResource(imgsrc);
			
			// Tags follow the content text: moments content 朋友圈 gets pengyou and friends content
			// 微信 gets weixin; because 朋友圈 does not contain 微信, the second check never overwrites
			// the first.
			if (item.getContent().contains("朋友圈")){
				
				view.setTag("pengyou");
			}
			
			if(item.getContent().contains("微信"))
				view.setTag("weixin");
			
			return view;
		}

	}


	/**
	 * 创建对象 icon文字
	 * @param icon
	 * @param text
	 * @param action
	 * @return
	 */
	private  News createItem(int icon,String text,String action){
		// Packs an icon id, label and action word into a News object, using its image, title and
		// content fields.
		News item = new News();
		item.setImgSrc(String.valueOf(icon));
		item.setTitle(text);
		item.setContent(action);
		return item;
	}
	
	/**
	 * 设置对话框位置，-1 表示不改变
	 */
	public void setPosition(int x, int y) {
		// A coordinate equal to -1 is left unchanged, so setPosition(-1, 200) moves only the y
		// offset, to 200.
		WindowManager.LayoutParams a = getWindow().getAttributes();
		if (-1 != x)
			a.x = x;
		if (-1 != y)
			a.y = y;
		System.out.println("a.x" + a.x);
		System.out.println("a.y" + a.y);
		getWindow().setAttributes(a);
	}

	
	/**
	 * Same callback shape as MyDialogHandler, taken by the constructor.
	 */
	public interface ShareDialogHandler {
		public void onDialogItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}

	private String buildTransaction(String type) {
		// Appends the current time in milliseconds to the type, so two sends made at different
		// milliseconds get distinct tags of the form webpage followed by the digits; a null type
		// yields the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
		: type + System.currentTimeMillis();
	}
	
	private  void  sendByBitmap(Bitmap bmp,int action,String title,String content,int type){
		
		// The app id is registered again on each send, before the request is built.
		api_weichat= WXAPIFactory.createWXAPI(activity, Const.APP_ID_WEICHAT,false);
		api_weichat.registerApp(Const.APP_ID_WEICHAT);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		
		// Each case builds the same webpage message and differs only in the URL; the thumbnail is
		// always the share_icon drawable.
		switch(type){
		case 0:
		WXWebpageObject webpage = new WXWebpageObject();
		// Type 0 ignores shareId and points at a fixed share page on REQUEST_HOST.
		webpage.webpageUrl = new StringBuilder(Const.REQUEST_HOST).append("mobilex/view/share?shareType=1").toString();
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		
		Bitmap thumb = BitmapFactory.decodeResource(getContext().getResources(),	R.drawable.share_icon);
		
		msg.thumbData = Utils.bmpToByteArray(thumb, true,80);//设置缩略图
		
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		break;
		case 1:
			WXWebpageObject webpage1 = new WXWebpageObject();
			// Type 1 appends shareId as the value of the t query parameter.
			webpage1.webpageUrl = new StringBuilder(Const.REQUEST_HOST).append("mobilex/view/query?t=").append(shareId).toString();
			
			WXMediaMessage msg1 = new WXMediaMessage(webpage1);
			msg1.title = title;
			msg1.description = content;
			
			Bitmap thumb1 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_icon);
			
			msg1.thumbData = Utils.bmpToByteArray(thumb1, true,80);//设置缩略图
			
			req.transaction = buildTransaction("webpage");
			req.message = msg1;
			break;
		case 2:
			WXWebpageObject webpage2 = new WXWebpageObject();
			// Type 2 uses the second host, REQUEST_HOST2, with shareId as the game id.
			webpage2.webpageUrl = new StringBuilder(Const.REQUEST_HOST2).append("game/puzzle/play?gid=").append(shareId).toString();
			
			WXMediaMessage msg2 = new WXMediaMessage(webpage2);
			msg2.title = title;
			msg2.description = content;
			
			Bitmap thumb2 = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.share_icon);
			
			msg2.thumbData = Utils.bmpToByteArray(thumb2, true,80);//设置缩略图
			
			req.transaction = buildTransaction("webpage");
			req.message = msg2;
			break;
		}
		// Action 1, the friends row, sends to a chat session; every other position, here only 0,
		// posts to the timeline.
		if(1==action){
			req.scene = SendMessageToWX.Req.WXSceneSession;
			  System.out.println("微信好友====");
		}
		else{
			  req.scene = SendMessageToWX.Req.WXSceneTimeline;
			  System.out.println("微信朋友圈====");
		}
		
	  api_weichat.sendReq(req);		
		}

	
	
}
