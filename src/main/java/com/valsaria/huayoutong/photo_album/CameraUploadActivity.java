/*
 * Lets the user pick up to nine local photos, preview them with remove buttons, and hand them to
 * UploadService. The preview is rebuilt from imgList whenever it changes: the picker result adds
 * paths, a remove button deletes one by value, and an add tile is shown while fewer than nine are
 * chosen. Uploading first asks the server for an upload token. On success each photo gets a
 * storage key and a database row, the paths are published in Const, and the paths, keys and token
 * go to the service. The static activiyt field holds the latest instance from onCreate until its
 * onDestroy.
 */
package com.valsaria.huayoutong.photo_album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valsaria.enity.UploadFile;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.service.UploadService;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DBHelper.DBHelper;
import com.valsaria.utils.DialogUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.valsaria.widget.MyViewGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 相册上传照片：选择本地照片，获取上传凭证后记入相册缓存表，交给 UploadService 上传。
 * UploadService 接手后关闭本界面（activiyt）。
 */
public class CameraUploadActivity extends MyActivity {

	/** 当前上传界面，UploadService 开始上传时将其关闭 */
	public static Activity activiyt;

	private MyViewGroup previewdiv;   //已选照片
	private Button uploadButton;
	/**
	 * Chosen file paths in pick order, with no duplicates and never more than nine; it drives both
	 * the preview and the upload.
	 */
	private List<String> imgList = new ArrayList<String>();
	private DBHelper db;
	private Dialog proDialog;
	/**
	 * The reply from this address must carry result equal to success and an upToken field.
	 */
	private String getUpTokenUrl = Const.REQUEST_HOST + "mobile/new_album/getUpToken";
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		activiyt = this;
		init();
		initTitle();
		initView();
	}

	@Override
	public void init() {
		super.init();
		// Album_File rows pair each local path with its storage key until UploadService has sent it.
		db = DBHelper.getInstance(this, "cachefile");
		// Previews show R.drawable.load while loading and R.drawable.error on failure, are cached
		// in memory and on disk, and follow the photo's EXIF orientation.
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnLoading(R.drawable.load)
				.showImageOnFail(R.drawable.error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "上传照片");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		previewdiv = (MyViewGroup) findViewById(R.id.previewdiv);
		uploadButton = (Button) findViewById(R.id.uploadButton);
		// At first only the add tile is shown, since imgList is still empty.
		setAddBtn();
		uploadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent without photos, and nothing happens when the network check
				// fails.
				if (imgList.size() == 0) {
					Toast.makeText(CameraUploadActivity.this, "请选择照片", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Utils.checkNetwork(CameraUploadActivity.this)) {
					upload();
				}
			}
		});
	}

	/**
	 * 显示已选照片，最多9张，未满时最后放添加按钮
	 */
	private void showImgs() {
		// The whole preview is rebuilt every time, so the views and their tags always match
		// imgList.
		previewdiv.removeAllViews();
		for (int i = 0; i < imgList.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.growupcamera_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.imgpview);
			RelativeLayout del = (RelativeLayout) view.findViewById(R.id.del);  //移除按钮
			// The path is the tag, so removal works by value whatever was removed before.
			del.setTag(imgList.get(i));
			ImageLoader.getInstance().displayImage("file://" + imgList.get(i), img, options);
			previewdiv.addView(view);
			del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// List.remove(Object) removes the first equal path, and since paths are
					// unique, exactly that photo goes.
					imgList.remove(v.getTag());
					showImgs();
				}
			});
		}
		// With 9 photos the add tile is left out, so no more can be picked; with 3 it follows the
		// third preview.
		if (imgList.size() < 9) {
			setAddBtn();
		}
	}

	/**
	 * 添加按钮：打开照片选择，imgCount 为已选张数
	 */
	private void setAddBtn() {
		View addView = getLayoutInflater().inflate(R.layout.growupcamera_item_add, null);
		previewdiv.addView(addView);
		addView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraUploadActivity.this, PhotoSelectorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The current count travels as imgCount, and request code 0 is what
				// onActivityResult checks for.
				intent.putExtra("imgCount", imgList.size());
				startActivityForResult(intent, 0);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from request 0 that has extras is read; a cancel leaves the
		// list as it was.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
			if (photos == null || photos.isEmpty()) {
				return;
			}
			for (PhotoModel photo : photos) {
				// A photo picked twice is kept once; the picker allows 9 in all.
				if (!imgList.contains(photo.getOriginalPath()) && imgList.size() < 9) {
					imgList.add(photo.getOriginalPath());
				}
			}
			// The preview is redrawn even when every picked photo was already present or over the
			// limit.
			showImgs();
		}
	}

	/**
	 * 获取上传凭证，记录缓存并启动上传服务
	 */
	private void upload() {
		proDialog = DialogUtil.createLoadingDialog(this, "正在上传...");
		proDialog.show();
		// The button stays disabled while the token request runs, so a second tap can't start a
		// second upload; it is enabled again only on failure.
		uploadButton.setEnabled(false);
		new AsyncObjectLoader().loadObject(getUpTokenUrl, null, this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
				// The dialog closes before the reply is examined, on success and failure alike.
				proDialog.dismiss();
				try {
					if (myjson != null && "success".equals(myjson.getString("result"))) {
						// A copy is taken, so later changes to imgList don't alter what is
						// recorded and sent.
						List<String> path_list = new ArrayList<String>(imgList);
						// Keys are made here, one per photo: user id, time and index keep them
						// unique. The same key goes into Album_File and to the storage cloud.
						String[] keys = new String[path_list.size()];
						long time = System.currentTimeMillis();
						for (int i = 0; i < path_list.size(); i++) {
							// For user id u7 and index 2 the key is u7_T_2.jpg, where T is the
							// same millisecond value for every photo in the batch.
							keys[i] = Utils.getShareUserId(CameraUploadActivity.this) + "_" + time + "_" + i + ".jpg";
							// Every path and key in the batch is written before the service is
							// started.
							db.insertAlbumFile(path_list.get(i), keys[i]);
						}
						// The album screens show these local paths until the upload has finished.
						Const.uploadingPhotos = new ArrayList<String>(path_list);
						Const.isUpload = true;

						UploadFile uploadfile = new UploadFile();
						uploadfile.setPath_list(path_list);
						uploadfile.setKey(keys);
						// getString throws when upToken is absent, which leads to the failure
						// toast below.
						uploadfile.setToken(myjson.getString("upToken"));
						Intent intent = new Intent(CameraUploadActivity.this, UploadService.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("UploadFile", uploadfile);
						// Photos go to the album the starter names (codeId, the album's id); without
						// one the server files them in the uploader's own home or class album.
						bundle.putString("typeId", getIntent().getStringExtra("codeId"));
						intent.putExtras(bundle);
						// UploadService closes this screen once it has the work.
						startService(intent);
						// Returning here skips the failure handling, so the button stays disabled.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on a null reply, a result other than success, or any exception; the
				// button is enabled again so the user can retry.
				uploadButton.setEnabled(true);
				Toast.makeText(CameraUploadActivity.this, "上传失败!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points to this instance, so destroying an older screen does
		// not clear a newer one.
		if (activiyt == this) {
			activiyt = null;
		}
		super.onDestroy();
	}
}
