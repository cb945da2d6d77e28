package com.valsaria.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.valsaria.enity.UploadFile;
import com.valsaria.utils.Const;
import com.valsaria.utils.DBHelper.DBHelper;
import com.valsaria.utils.Utils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 日记图片上传服务：把 UploadFile 中的本地图片按对应 key 上传到七牛，成功后删除缓存表 File 中的记录。
 * The keys were already registered with the diary by upload_to_qi_niu, so no business call
 * follows. Rows whose upload fails stay in File and are sent again by the diary lists.
 */
public class DailyUploadService extends Service {

	private DBHelper db;

	Configuration config = new Configuration.Builder()
			.connectTimeout(10) // 链接超时（秒）
			.responseTimeout(60) // 服务器响应超时（秒）
			.zone(new FixedZone(new String[]{ Uri.parse(Const.SERVER).getAuthority() })) // 存储服务在本应用的服务器上
			.build();
	UploadManager uploadManager = new UploadManager(config);

	/** Uploads handed to qiniu whose completion has not come back yet, over all starts. */
	private int running = 0;
	private volatile int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		db = DBHelper.getInstance(getApplicationContext(), "cachefile");
		Bundle bd = null;
		if (intent != null) {
			bd = intent.getExtras();
		}
		UploadFile uploadFile = null;
		if (bd != null) {
			uploadFile = (UploadFile) bd.get("UploadFile");
		}
		if (uploadFile == null || uploadFile.getPath_list() == null || uploadFile.getPath_list().size() == 0) {
			stopIfIdle();
			return START_NOT_STICKY;
		}
		final List<String> path_list = uploadFile.getPath_list();
		// key[i] belongs to path_list.get(i).
		final String[] key = uploadFile.getKey();
		final String token = uploadFile.getToken();
		// Decoding runs off the main thread; the completion handlers come back on the main thread.
		// The loop itself counts as one pending upload until it has handed over every file.
		synchronized (this) {
			running++;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < path_list.size() && i < key.length; i++) {
					File f = new File(path_list.get(i));
					// A missing file is skipped and its row kept.
					if (!f.exists()) {
						continue;
					}
					byte[] bytes = Utils.decodeBitmap(path_list.get(i));
					synchronized (DailyUploadService.this) {
						running++;
					}
					try {
						uploadManager.put(bytes, key[i], token, new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info, JSONObject res) {
								Log.i("DailyUploadService", "上传返回的信息==" + info.toString());
								// 200 = stored, 614 = the key is already stored: either way the
								// cached row is done.
								if (info.statusCode == 200 || info.statusCode == 614) {
									Cursor ca = db.findBykey(key);
									if (ca.getCount() != 0) {
										db.delete(key);
									}
									ca.close();
								}
								synchronized (DailyUploadService.this) {
									running--;
								}
								stopIfIdle();
							}
						}, new UploadOptions(null, null, false, new UpProgressHandler() {
							public void progress(String key, double percent) {
								Log.i("qiniu", key + ": " + percent);
							}
						}, null));
					} catch (Exception e) {
						e.printStackTrace();
						synchronized (DailyUploadService.this) {
							running--;
						}
					}
				}
				synchronized (DailyUploadService.this) {
					running--;
				}
				stopIfIdle();
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * Stops the service once no upload is pending, so Utils.isServiceWork reports it idle and the
	 * diary lists can hand over what is left in File. stopSelf(lastStartId) does nothing if a
	 * later start has come in meanwhile.
	 */
	private synchronized void stopIfIdle() {
		if (running == 0) {
			stopSelf(lastStartId);
		}
	}

	@Override
	public void onDestroy() {
		Log.i("DailyUploadService", "服务销毁。。。");
		super.onDestroy();
	}
}
