/*
 * Edits an existing diary passed in as the "diary" extra: its HTML content becomes editable text,
 * its thumbnails are shown read-only, and two radio buttons set who may see it. The 修改 action
 * checks the text, turns it back into filtered HTML and posts it with the visibility to
 * modi_diary; a 200 reply shows the server message, sets Const.isRefresh and closes. Going back
 * with unchanged text and visibility closes at once, otherwise a dialog asks before discarding.
 * visibleType is written by the radio listener and read by both title-bar handlers.
 */
package com.valsaria.huayoutong.diary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valsaria.enity.DiaryData;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.valsaria.widget.MyViewGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 修改日记
 */
public class UpdateDiaryActivity extends MyActivity {
	private String actionUrl = Const.REQUEST_HOST + "mobile/diary_activity/modi_diary";
	/**
	 * Visibility codes sent as visibleType: DEFAULT_ALL for public, OWN for the author alone.
	 */
	public static final int DEFAULT_ALL = 0;
	public static final int OWN = 1;
	private EditText et_upload_content;
	private MyViewGroup MysomePhoto;
	private RadioGroup genderGroup;
	private RadioButton femaleButton;
	private RadioButton maleButton;
	/**
	 * Built in init and shared by every thumbnail: a loading drawable shown while loading and on
	 * failure, cached in memory and on disk.
	 */
	DisplayImageOptions options;
	private DiaryData diary;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Current visibility choice; initView copies it from the diary and the radio listener updates
	 * it afterwards.
	 */
	private int visibleType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_diary);
		init();
		initTitle();
		initView();
	}

	@Override
	public void init() {
		// The diary being edited; initView fills the fields only when it is present.
		diary = (DiaryData) getIntent().getExtras().get("diary");
		options = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null)
				.resetViewBeforeLoading(true).showImageOnLoading(R.drawable.load).showImageOnFail(R.drawable.load).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).build();
		super.init();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "修改日记");
		TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares against Html.fromHtml of the stored content, the same conversion used
				// to fill the edit box, so an untouched entry matches and closes without asking.
				if (Html.fromHtml(diary.getContent()).toString().equals(et_upload_content.getText().toString()) && diary.getVisibleType() == visibleType) {
					finish();
				} else {
					confirmDiscard();
				}
			}
		});
		// 右边的内容
		TitlebarUtil.showRight2View(this, "修改").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 把发表的内容转为html显示
				if (et_upload_content.getText().toString() != null && et_upload_content.getText().toString().length() > 0) {
					// The limit counts characters of the plain edit text before HTML conversion,
					// so 200 characters pass and 201 show the length toast.
					if(et_upload_content.getText().length() <= 200){
						// Html.toHtml turns the styled text back into markup, then
						// Utils.FilterHtml is applied before sending.
						updateUpload(diary.getId(), Utils.FilterHtml(Html.toHtml(et_upload_content.getText())), visibleType);
					}else{
						Toast.makeText(getApplicationContext(), "内容长度不能超过200个中文字!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "内容不能为空!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void initView() {
		et_upload_content = (EditText) findViewById(R.id.et_upload_content);
		MysomePhoto = (MyViewGroup) findViewById(R.id.somePhoto);
		genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
		femaleButton = (RadioButton) findViewById(R.id.femaleButton);
		maleButton = (RadioButton) findViewById(R.id.maleButton);
		if(diary != null){
			et_upload_content.setText(Html.fromHtml(diary.getContent()));
			addImgitem(diary);
			System.out.println("=="+diary.getVisibleType());
			visibleType = diary.getVisibleType();
			// The buttons are checked before the change listener is attached, so visibleType is
			// set directly above; a value other than 0 or 1 leaves both unchecked and is kept
			// until the user picks one.
			if (diary.getVisibleType() == DEFAULT_ALL) {
				femaleButton.setChecked(true);
			} else if (diary.getVisibleType() == OWN) {
				maleButton.setChecked(true);
			}
		}
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == femaleButton.getId()) {
					visibleType = DEFAULT_ALL;
					// 默认公开
				} else if (checkedId == maleButton.getId()) {
					// 只有我自己可见
					visibleType = OWN;
				}
			}
		});
		super.initView();
	}

	/**
	 * 添加图片到综合控件中
	 * 
	 * @param diary
	 */
	private void addImgitem(DiaryData diary) {
			if (diary.getThumbLink() != null && diary.getThumbLink().length > 0) {
				for (int i = 0; i < diary.getThumbLink().length; i++) {
					View someView = getLayoutInflater().inflate(R.layout.growupdaily_photolist_item, null);
					ImageView imgv = (ImageView) someView.findViewById(R.id.photoview);
					LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each thumbnail is a quarter of the screen width minus a margin: if
					// Utils.getPixelByDip returns 150 for 50 and 120 for 40 on a 1080-pixel
					// screen, the view is 232 wide and 240 tall after integer division.
					sp_params.width = (Const.screenWidth - Utils.getPixelByDip(this, 50)) / 4;
					sp_params.height = (Const.screenWidth - Utils.getPixelByDip(this, 40)) / 4;
					imgv.setLayoutParams(sp_params);
					String url = diary.getThumbLink()[i];
					int storageType = diary.getStorageType();
					if(storageType != 2){
						// The URL is the prefix Utils.getImageUrl gives for the diary's storage
						// type followed by the thumbnail path.
						imageLoader.displayImage(Utils.getImageUrl(storageType) + url, imgv, options);
					}else{
						imageLoader.displayImage(Utils.getImageUrl(storageType) + url, imgv, options);
					}
					MysomePhoto.addView(someView);
					// Images are display-only; a tap explains they cannot be changed here.
					imgv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(UpdateDiaryActivity.this, "不能修改图片!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}else{
				// With no thumbnails the photo group is hidden entirely.
				MysomePhoto.setVisibility(View.GONE);
			}
	}

	/**
	 * 修改日记接口
	 */
	private void updateUpload(String id, String content, int visibleType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("visibleType", visibleType + ""));
		// Only a 200 code acts on the reply: it toasts the server message, sets Const.isRefresh
		// and closes; any other code or a null reply leaves the screen open with no message.
		new AsyncObjectLoader().loadObject(actionUrl, params, this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
				if (myjson != null) {
					System.out.println("返回修改结果==" + myjson.toString());
					try {
						int code = myjson.getInt("code");
						String message = myjson.getString("message");
						if (code == 200) {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							Const.isRefresh = true;
							UpdateDiaryActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 是否放弃修改
	private void confirmDiscard() {
		// Confirming dismisses and closes without sending; cancelling only dismisses, keeping the
		// edits.
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage("你是否放弃修改？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		alertDialog.show();
	}

}
