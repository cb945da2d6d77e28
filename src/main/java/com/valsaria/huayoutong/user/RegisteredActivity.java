/*
 * Collects a new account's name, password, family relation, sex and optional avatar, then posts
 * them to the registration endpoint. The account field is filled from the "phone" intent extra and
 * locked. The avatar flows from camera (request 2) or gallery (request 1) through cropPhoto to the
 * crop result (request 3), and setPicToView saves it as head.jpg under path, leaving that file
 * name in imageFileName for uploadFile. The register button validates the fields, then runs
 * uploadFile on a worker thread, and the result code comes back to the main thread through
 * handler, where code 0 closes the screen. The camera target path is kept across activity
 * recreation through saved instance state and restored into filePath.
 */
package com.valsaria.huayoutong.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.service.ResponseService;
import com.valsaria.utils.Const;
import com.valsaria.utils.FormFile;
import com.valsaria.utils.SocketHttpRequester;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.valsaria.widget.wheelview.ArrayWheelAdapter;
import com.valsaria.widget.wheelview.OnWheelChangedListener;
import com.valsaria.widget.wheelview.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RegisteredActivity extends MyActivity {
private EditText et_Account, et_password1, et_password2, et_stuName;
private Button bt_regist;
private String PostRegisterUrl = Const.REQUEST_HOST + "mobile/newapp_regist";
private ImageView img_avter;
private Handler handler;
private LayoutInflater layoutInflater;
private PopupWindow mPopupWindow;
private TextView tv_relation;
private RadioGroup sexRg;
private RadioButton manRb, womanRb;
private Uri uritempFile;
private String phone;
private String filePath;
/**
 * Sent as student_sex: 0 for the man button and the default, 1 for the woman button.
 */
private int sex = 0;
/**
 * Only a label's position in this array is sent as family_relation, so reordering it changes the
 * values the server receives.
 */
private String[] relationArray = { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "哥哥",
		"姐姐", "伯伯", "伯母", "叔叔", "婶婶", "姑妈", "姑丈", "舅舅", "舅妈", "姨丈", "姨妈",
		"啊姨" };// 学生关系

/**
 * Camera output target, set when the camera option is chosen; its path is saved in
 * onSaveInstanceState.
 */
private Uri outputFileUri;
/**
 * Stays null until a cropped avatar has been written; uploadFile sends no image while it is null.
 */
private String imageFileName;
private static String path = Environment.getExternalStorageDirectory() + "/myHead/";
private String ptoDir = Environment.getExternalStorageDirectory() + "/huayoutong/";

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.registered_activity);
	// init must run before initView, because initView copies phone into the account field.
	init();
	initTitle();
	initView();
	initHandler();
}

public void init() {
	super.init();
	// Null when the launching intent carries no "phone" extra.
	phone = getIntent().getStringExtra("phone");
}

public void initTitle() {
	super.initTitle();
	TitlebarUtil.showTitlebarName(this, "填写信息");
	TitlebarUtil.showBackView(this, "返回").setOnClickListener(
			new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});

}

public void initView() {
	super.initView();
	layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	et_stuName = (EditText) findViewById(R.id.et_stuName);
	et_Account = (EditText) findViewById(R.id.et_Account);
	et_password1 = (EditText) findViewById(R.id.et_password1);
	et_password2 = (EditText) findViewById(R.id.et_password2);
	img_avter = (ImageView) findViewById(R.id.img_avter);
	tv_relation = (TextView) findViewById(R.id.tv_relation);
	et_Account.setText(phone);
	// Not focusable, so the number passed in from the previous step can't be edited here.
	et_Account.setFocusable(false);
	sexRg = (RadioGroup) findViewById(R.id.sexRg);
	manRb = (RadioButton) findViewById(R.id.manRb);
	womanRb = (RadioButton) findViewById(R.id.womanRb);
	// The listener below is attached after this call, so it does not fire; sex already starts at 0
	// to match.
	manRb.setChecked(true);
	bt_regist = (Button) findViewById(R.id.bt_regist);

	sexRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == manRb.getId()) {
				sex = 0;
			} else if (checkedId == womanRb.getId()) {
				sex = 1;
			} else {
				sex = 0;
			}
		}
	});
	bt_regist.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			// toString() never returns null, so the length tests do the real work; the checks run
			// as name, password, confirmation, match, and only the first failure shows a toast.
			if (et_stuName.getText().toString() != null
					&& et_stuName.getText().toString().length() > 0) {
				if (et_password1.getText().toString() != null
						&& et_password1.getText().toString().length() > 0) {
					if (et_password2.getText().toString() != null
							&& et_password2.getText().toString().length() > 0) {
						if (et_password1.getText().toString()
								.equals(et_password2.getText().toString())) {
							// The network call runs off the main thread; its result reaches the UI
							// through handler.
							Thread uploadthead = new Thread(new handler());
							uploadthead.start();
						} else {
							Toast.makeText(RegisteredActivity.this, "两次密码不一致!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(RegisteredActivity.this, "确认密码不能为空!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisteredActivity.this, "密码不能为空!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisteredActivity.this, "姓名不能为空!",
						Toast.LENGTH_SHORT).show();
			}
		}

	});
	tv_relation.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
			initPopuptWindow1(relationArray, tv_relation);
		}
	});
	img_avter.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
			String[] items = new String[] { "照相", "从相册选取" };
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RegisteredActivity.this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // 照相
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera is asked to write its photo to ptoDir/head.jpg, which
						// cropPhoto later reads back through outputFileUri.
						File tmpFile = new File(ptoDir, "head.jpg");
						outputFileUri = Uri.fromFile(tmpFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); // 照相清晰度

						startActivityForResult(intent, 2);
						break;
					case 1: // 相册
						Intent intent1 = new Intent(Intent.ACTION_PICK, null);
						intent1.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent1, 1);
						break;
					}
				}
			});
			builder.create().show();
		}
	});
}

public void initHandler() {
	super.initHandler();
	// Created on the main thread, so handleMessage and finish() run there; only code 0 closes the
	// screen, and the negative codes are just printed.
	handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				System.out.println("无权限");
				break;
			case -2:
				System.out.println("登陆超时");
				break;
			case -4:
				System.out.println("连接超时");
				break;
			case -1:
				System.out.println("失败");
				break;
			case 0:
				System.out.println("注册成功!");
				finish();
				break;
			}
		}
	};
}

protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	case 1: // 如果是直接从相册获取
		if (resultCode == Activity.RESULT_OK) {
			// The gallery returns a content Uri in data, which is passed straight to cropPhoto.
			cropPhoto(data.getData());
		}
		break;
	case 2: // 如果是调用相机
		if (resultCode == Activity.RESULT_OK) {
			System.out.println("outputFileUri====" + outputFileUri);
			// outputFileUri is null when the activity was recreated while the camera was open; the
			// path restored into filePath is then used instead.
			if (outputFileUri != null) {
				cropPhoto(outputFileUri);
			} else {
				System.out.println("filePath====" + filePath);
				if (filePath != null) {
					cropPhoto(Uri.parse(filePath));
				}
			}
		}
		break;
	case 3: // 取得裁剪后的图片
		try {
			// The crop writes over the same Uri it read, so uritempFile now holds the cropped
			// image; it is saved to head.jpg and shown.
			if (uritempFile != null) {
				Bitmap bitmap = BitmapFactory
						.decodeStream(getContentResolver()
								.openInputStream(uritempFile));
				setPicToView(bitmap);
				img_avter.setImageBitmap(bitmap);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		break;

	default:
		break;
	}
	super.onActivityResult(requestCode, resultCode, data);
}

/**
 * 启动图片裁剪,图片超过15M时提示过大
 * 
 * @param uri
 */
public void cropPhoto(Uri uri) {
	// Treats the Uri's path as a file path; when no file exists there, length() returns 0 and the
	// size check passes.
	File file = new File(uri.getPath());
	// The long division truncates to whole megabytes before the float conversion: 15,900,000 bytes
	// gives 15 and is allowed, while 16,777,216 bytes gives 16 and is rejected.
	float fileSize = file.length() / 1048576;
	System.out.println("file==" + fileSize);
	if (fileSize <= 15) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// The crop output is the input Uri itself, so request 3 reads the cropped result back from
		// the same place.
		uritempFile = uri;
		intent.putExtra("output", uritempFile);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	} else {
		Toast.makeText(RegisteredActivity.this, "图片过大!", Toast.LENGTH_SHORT)
				.show();
	}
}

/**
 * 保存裁剪之后的图片数据
 * 
 * @param mBitmap
 */
private void setPicToView(Bitmap mBitmap) {
	if (mBitmap != null) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File file = new File(path);
			file.mkdirs();// 创建文件夹
			// imageFileName is set before the write and reset to null only if the file can't be
			// opened.
			imageFileName = path + "head.jpg";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imageFileName);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				imageFileName = null;// 没有头像文件，注册时不上传
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/**
 * 功能:自定义一个popuptwindow,用于关系的选择
 */
private void initPopuptWindow1(final String[] items, final TextView textview) {

	// 获取自定义布局文件popup_window1的视图
	View customView = layoutInflater.inflate(R.layout.popup_window1, null);
	final WheelView wheel_view = (WheelView) customView
			.findViewById(R.id.wheel_view);
	TextView tv_close = (TextView) customView.findViewById(R.id.tv_close);
	TextView tv_finish = (TextView) customView.findViewById(R.id.tv_finish);
	ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(items);
	wheel_view.setAdapter(adapter);
	// 创建PopupWindow实例
	mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	// 使其聚集
	mPopupWindow.setFocusable(true);
	// Shown at the bottom of the screen right away, before the listeners below are attached.
	mPopupWindow.showAtLocation(customView, Gravity.BOTTOM, 0, 0);

	wheel_view.setCyclic(true);
	wheel_view.addChangingListener(new OnWheelChangedListener() {

		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The text follows the wheel while it scrolls, so closing with tv_close keeps the last
			// scrolled label.
			textview.setText(items[newValue]);
		}
	});
	tv_close.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
			mPopupWindow.dismiss();
		}
	});
	tv_finish.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
			// Sets the label under the wheel, which also covers the case where the wheel was never
			// moved.
			textview.setText(items[wheel_view.getCurrentItem()]);
			mPopupWindow.dismiss();
		}
	});
}

/**
 * run executes on the worker thread started by the register button and posts uploadFile's result
 * as msg.what to the handler field.
 */
class handler implements Runnable {

	public void run() {
		int resultCode = uploadFile();
		Message message = new Message();
		message.what = resultCode;
		handler.sendMessage(message);
	}

}

/**
 * 压缩头像后提交注册信息
 * 
 * @return 请求结果状态码
 */
public int uploadFile() {
	int errCode = ResponseService.fail;
	try {
		Map<String, String> params = new HashMap<String, String>();
		FormFile[] files = null;
		// Without a saved avatar, files stays null and only the text fields are posted.
		if (imageFileName != null) {
			File tmpFile = new File(imageFileName);
			// The image is decoded with a 600 by 600 bound, re-encoded as JPEG at quality 80 and
			// written over the same file, so the uploaded file is the reduced version.
			Bitmap newBitmap = Utils.decodeFile(imageFileName, 600, 600);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			byte[] appicon = baos.toByteArray();// 转为byte数组
			FileOutputStream targetStream = new FileOutputStream(
					imageFileName);
			targetStream.write(appicon, 0, appicon.length);
			targetStream.close();
			params.put("image", imageFileName);
			params.put("fileName", tmpFile.getName());
			FormFile formfile = new FormFile(tmpFile.getName(), tmpFile,
					"image", "application/octet-stream");
			files = new FormFile[1];
			files[0] = formfile;
		}

		params.put("tel_phone", et_Account.getText().toString().trim());
		// The password is taken from the confirmation field; the button checks have already made
		// it equal to the first field.
		params.put("password", et_password2.getText().toString().trim());
		params.put("nick_name", et_stuName.getText().toString().trim());
		// tv_relation.length() is the label's text length; for example "妈妈" sends "1", a label not
		// found in relationArray sends "-1", and empty text sends "1".
		params.put("family_relation", tv_relation.length() > 0 ? java.util.Arrays.asList(relationArray).indexOf(tv_relation.getText().toString()) + "" : "1");
		params.put("student_sex", sex + "");
		// Any exception above skips this line, and errCode stays ResponseService.fail.
		errCode = SocketHttpRequester.post(PostRegisterUrl, params, files, this);
		System.out.println("返回json==" + errCode);
	} catch (Exception e) {
		e.printStackTrace();
	}

	return errCode;
}

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	if (outputFileUri != null) {
		// Only the path string is stored; onRestoreInstanceState reads it back under the same key.
		outState.putString("outputFileUri", outputFileUri.getPath());
	}
	Log.d("PhotoSelectorActivity", "onSaveInstanceState");
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	// filePath is filled only when the field was lost, which is the case onActivityResult's camera
	// branch falls back on.
	if (outputFileUri == null || TextUtils.isEmpty(outputFileUri.getPath())) {
		filePath = savedInstanceState.getString("outputFileUri");
	}
	Log.d("PhotoSelectorActivity", "onRestoreInstanceState");
}
}
