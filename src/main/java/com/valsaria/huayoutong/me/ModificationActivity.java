/*
 * Lets the user edit their nickname and avatar and then uploads both. The intent supplies the
 * current avatar path, nickname and user id. Tapping the avatar takes a photo or picks one from
 * the gallery, and either image goes through cropPhoto to a 150×150 crop that setPicToView writes
 * to head.jpg, making it the new imageFileName. Save compares the nickname and imageFileName with
 * their starting values: if nothing changed it finishes at once, otherwise uploadFile runs on a
 * worker thread and its result reaches the main thread through handler. Every exit goes through
 * finish, which returns the code field to the caller.
 */
package com.valsaria.huayoutong.me;

import android.app.AlertDialog;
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
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.service.ResponseService;
import com.valsaria.utils.Const;
import com.valsaria.utils.FormFile;
import com.valsaria.utils.SocketHttpRequester;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人资料
 *
 */
public class ModificationActivity extends MyActivity {
	private ImageView img_avter;//头像
	private EditText et_nick_name;//昵称
	/**
	 * Camera output path restored from saved state when outputFileUri was lost because the
	 * activity was recreated.
	 */
	private String  filePath;
	private Handler handler;
	private String img_avterUrl;//头像图片地址
	private String nick_name;//姓名
	private String user_Id;
	/**
	 * Starts equal to img_avterUrl. setPicToView replaces it with the local crop path, which is
	 * how the save button and uploadFile tell that a new avatar was chosen.
	 */
	private String imageFileName = null;
	/**
	 * Target file given to the camera; it is read back when request 2 returns.
	 */
	private Uri outputFileUri;
	/**
	 * File the crop activity writes to; it is read back when request 3 returns.
	 */
	private Uri uritempFile;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String UpdateUrl = Const.REQUEST_HOST + "mobile/my/modi_personal_info_new";//修改昵称和头像接口地址
	private String ptoDir = Environment.getExternalStorageDirectory()+"/huayoutong/";
	private int code = 0;//修改成功与否的标识 1是成功 0是失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification);
		
		// init must run before initView, because initView displays the nickname and avatar that
		// init reads from the intent.
		init();
		initTitle();
		initView();
		initHandler();
	}

	@Override
	public void init() {
		super.init();
		img_avterUrl = getIntent().getStringExtra("img_avter");
		nick_name = getIntent().getStringExtra("nick_name");
		user_Id = getIntent().getStringExtra("user_Id");
		imageFileName = img_avterUrl;
		// Creates the directory that the camera and crop outputs are written into.
		new File(ptoDir).mkdirs();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		//设置标题
		TitlebarUtil.showTitlebarName(this, "修改");
		//返回按钮
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		//右边2  图标
		TitlebarUtil.showRight2View(this, "保存").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A nickname that is empty or only whitespace is refused with a toast.
				if(et_nick_name.getText().toString().trim()!=null && et_nick_name.getText().toString().trim().length()>0){
					// With nothing changed the screen closes without uploading, so code stays 0.
					if(et_nick_name.getText().toString().trim().equals(nick_name) && imageFileName.equals(img_avterUrl)){
						finish();
					}else{
						// The upload runs off the main thread, and its result comes back as a
						// message to handler.
						Thread uploadthead = new Thread(new UploadRunnable());
						uploadthead.start();
					}
					
				}else{
					Toast.makeText(ModificationActivity.this, "昵称不能为空!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	@Override
	public void finish() {
		// The result code passed to setResult is always 0; success is carried by the "code" extra,
		// which is 1 only after a successful upload.
		Intent mIntent = new Intent();
		mIntent.putExtra("code", code);
		setResult(0, mIntent);//进行回传（回传到.*Activity中）
		super.finish();
	}

	@Override
	public void initView() {
		super.initView();
		img_avter = (ImageView) findViewById(R.id.img_avter);
		et_nick_name = (EditText) findViewById(R.id.et_nick_name);
		et_nick_name.setText(nick_name);//设置昵称
		// The stored avatar path is relative and is loaded from under Const.imgFileUrl.
		imageLoader.displayImage(Const.imgFileUrl + img_avterUrl, img_avter);//设置头像
		//头像事件
		img_avter.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String [] items  = new String[]{"照相","从相册选取"};
				AlertDialog.Builder builder = new AlertDialog.Builder(ModificationActivity.this);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							//照相获取图片
							//调用系统的拍照功能
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							//指定调用相机拍照后照片的储存路径
							File tmpFile = new File(ptoDir, "head.jpg");
							// Kept in a field because the camera reports no path back;
							// onActivityResult and onSaveInstanceState both rely on it.
							outputFileUri = Uri.fromFile(tmpFile);
							//指定调用相机拍照后照片的储存路径
							intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
							startActivityForResult(intent, 2);
							break;
						case 1:
							//从相册选择
							Intent intent1 = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent1, 1);
							break;
						default:
							break;
						}
					}
				}).create().show();
			}
		});
	}
	@Override
	public void initHandler() {
		super.initHandler();
		//上传头像和昵称
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Only 0 sets code to 1 and closes the screen. The failure codes only print a
				// message and leave the user on the screen to try again; values not listed leave
				// code unchanged.
				switch (msg.what) {
				case -2:
					code = 0;
					System.out.println("登陆超时");
					break;
				case -4:
					code = 0;
					System.out.println("连接超时");
					break;
				case -3:
					code = 0;
					System.out.println("无权限");
					break;
				case 0:
					code = 1;
					System.out.println("成功");
					finish();
					break;
				case -1:
					code = 0;
					System.out.println("失败");
					break;
				}
			}
		};
	}
	/**
	 * 上传头像
	 */
	class UploadRunnable implements Runnable{

		@Override
		public void run() {
			int result = uploadFile();
				Message message = new Message();
				message.what = result;
				handler.sendMessage(message);
		}
	}
	
	/*
	 * 图片选择回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 1 for the gallery, 2 for the camera and 3 for the crop; the first two
		// feed cropPhoto, which starts request 3.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				//取出图片
				Uri uri = data.getData();
				cropPhoto(uri);
			}
			break;
		//拍照返回
		case 2:
			if (resultCode == RESULT_OK) {
				//取出图片
				if (outputFileUri!=null) {
					cropPhoto(outputFileUri);
				}else if(filePath!=null){
					// After recreation outputFileUri is null, so the camera path restored into
					// filePath is used instead.
					cropPhoto(Uri.fromFile(new File(filePath)));
				}
			}
			break;
		case 3:
			//裁剪返回
			try {
				// The crop is read from uritempFile rather than from the returned intent, because
				// return-data is false; a null intent is treated as a cancelled crop.
				if (data!=null&&uritempFile!=null) {
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uritempFile));
					setPicToView(bitmap);
					img_avter.setImageBitmap(bitmap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "本地找不到该图片!", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 裁剪图片
	 */
	public void cropPhoto(Uri uri) {
		// The division is done in integers before the result becomes a float, so a 15.9 MB file
		// gives 15 and passes, while a 16 MB file gives 16 and is refused.
		File file = new File(uri.getPath());
		float size = file.length()/(1024*1024);
		//图片不能大于15M
		if (size<=15) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("scale", "true");
			
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// Requests a square 150×150 result to match the 1:1 aspect ratio above.
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			// The crop goes to a file of its own, so the picked photo is left as it was.
			uritempFile = Uri.fromFile(new File(ptoDir, "crop.jpg"));
			intent.putExtra("output", uritempFile);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("return-data", false);
			
			startActivityForResult(intent, 3);
		}else{
			Toast.makeText(this, "图片过大!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 保存裁剪之后的图片
	 */
	private void setPicToView(Bitmap mBitmap) {
		// 检测sd卡是否存在
		if (mBitmap != null) {
			// Without mounted external storage the method returns before imageFileName changes, so
			// the upload sends no new avatar.
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				return;
			}
			FileOutputStream stream = null;
			// Overwrites the same head.jpg that the camera writes to, at quality 100.
			String fileName = ptoDir + "head.jpg";
			imageFileName = fileName;
			try {
				stream = new FileOutputStream(fileName);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.flush();
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}
	
	/**
	 *  上传文件到服务器
	 * */
	public int uploadFile() {
		int result;
		try {
			// 第一个参数是图片信息
			Map<String, String> params = new HashMap<String, String>();
			FormFile formfile = null;
			// The chosen image is shrunk through Utils.decodeFile with bounds of 600, re-encoded
			// as JPEG at quality 80 and written over the same file before it is attached as the
			// "image" part.
			if(!imageFileName.equals(img_avterUrl)){//如果不一致证明选了新相片
				if (imageFileName!=null) {
					File tmpFile = new File(imageFileName);
					// 压缩图片上传
					Bitmap newBitmap = Utils.decodeFile(imageFileName,600,600);
					ByteArrayOutputStream out = new ByteArrayOutputStream();   
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					byte[] bytes = out.toByteArray();
					FileOutputStream imageOutput = new FileOutputStream(imageFileName);
					imageOutput.write(bytes,0,bytes.length);
					imageOutput.close();
					formfile = new FormFile(tmpFile.getName(), tmpFile, "image",  "application/octet-stream");
				}
				// The image parameter carries the local path as well as the file part.
				params.put("image",imageFileName);
			}
			params.put("nickName", et_nick_name.getText().toString().trim());
			params.put("userId", user_Id);
			//执行上传
			result = SocketHttpRequester.post(UpdateUrl, params, formfile, ModificationActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
			result = ResponseService.fail;
		}
		
		return result;

	}
	/**
	 *  保存拍照路径，activity被回收后恢复时使用
	 * **/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outputFileUri!=null) {
			// Only the camera path is saved; gallery picks need no state here because their URI
			// comes back in the result intent.
			outState.putString("outputFileUri", outputFileUri.getPath());
		}
		Log.d("PhotoSelectorActivity", "onSaveInstanceState");
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A live outputFileUri is kept as it is, and only a recreated activity takes the saved
		// path.
		if (outputFileUri==null) {
			filePath = savedInstanceState.getString("outputFileUri");
		}
		Log.d("PhotoSelectorActivity", "onRestoreInstanceState");
	}

	
}
