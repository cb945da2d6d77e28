/*
 * Installs itself as the process-wide default handler for uncaught exceptions, remembering the
 * handler it replaced. On a crash it logs the stack trace and starts UpCrashService with the trace
 * text and the app version. It then passes the exception to the previous handler, so the usual
 * crash handling still happens.
 */
package com.valsaria.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.valsaria.service.UpCrashService;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把异常信息交给UpCrashService上传，再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static CrashHandler instance = new CrashHandler();
	// 系统默认的处理器
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 设为当前进程的默认异常处理器
	 */
	public void init(Context context) {
		// Keeps the application context when one is available, so the stored context is not tied
		// to the screen that called init.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a repeated init would store this handler as its own previous one and
		// loop forever on a crash.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while reporting, even an Error, is logged and swallowed, so the previous
		// handler still runs.
		try {
			upCrashInfo(ex);
		} catch (Throwable e) {
			Log.e(TAG, "upload crash info failed", e);
		}
		// When no previous handler exists, nothing else runs after the report.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	// 启动UpCrashService上传异常堆栈和版本
	private void upCrashInfo(Throwable ex) throws Exception {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		String content = writer.toString();
		Log.e(TAG, content);

		PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		// A missing versionName falls back to versionCode as text; for example, 12 gives "12".
		String version = pi.versionName == null ? String.valueOf(pi.versionCode) : pi.versionName;

		Intent intent = new Intent(mContext, UpCrashService.class);
		intent.putExtra("content", content);
		intent.putExtra("version", version);
		mContext.startService(intent);
	}
}
