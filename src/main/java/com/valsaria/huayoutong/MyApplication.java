/*
 * Process-wide setup that runs once before any activity: it configures the image loader singleton,
 * starts push messaging and installs the crash handler. Push aliases go through mHandler: setAlias
 * validates the user id and posts it, the handler passes it to the push library, and
 * mAliasCallback reports the result and, on a timeout while online, reposts the same alias after
 * 60 seconds.
 */
package com.valsaria.huayoutong;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valsaria.utils.CrashHandler;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Set;

public class MyApplication extends Application {
	private static String TAG = "MyApplication";

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so the image loader is configured before any screen asks it to display
		// images.
		initImageLoader(getApplicationContext());

		// 极光推送
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(MyApplication.this); // 初始化极光推送

		CrashHandler crashHandler = CrashHandler.getInstance();

		// 初始化，这段代码最好放在Application的onCreate()方法里
		crashHandler.init(this);

	}

	/** 初始化配置ImageLoader */
	public static void initImageLoader(Context context) {
		// Priority two below normal (5 - 2 = 3) and a pool of three threads keep image work from
		// competing with the UI; LIFO loads the most recently requested images first; the disk
		// cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes, with MD5-hashed file names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb sd卡(本地)缓存的最大值
				.memoryCache(new WeakMemoryCache())
				.threadPoolSize(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			// Code 0 is success and 6002 is the timeout case handled below; any other code is only
			// logged. Every outcome is also shown as a toast.
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				// Retries only while a network is connected, posting the same alias back through
				// the handler 1000 * 60 = 60,000 ms later; offline, the alias stays unset.
				if (StringUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

			Toast.makeText(getApplicationContext(), logs, Toast.LENGTH_SHORT)
					.show();
		}

	};

	/**
	 * Created during the Application's field initialisation, so it is bound to the main thread's
	 * looper and alias calls run on that thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				// Tags are passed as null, so only the alias is sent.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				// This message is only logged; no tag call is made.
				Log.d(TAG, "Set tags in handler.");
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	private void setAlias() {
		String alias;

		alias = Utils.getShareUserId(this);
		// Empty ids and ids that fail the alias format check each show their own error and return
		// before the push library is called.
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(this, R.string.error_alias_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!StringUtil.isValidTagAndAlias(alias)) {
			Toast.makeText(this, R.string.error_tag_gs_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 调用 Handler 来异步设置别名
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}
}
