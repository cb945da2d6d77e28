/*
 * Stand-in for the JPush push SDK's entry point (cn.jpush.android.api.JPushInterface). There is no
 * push server here: init marks the service connected, the alias is kept in memory, and alias and
 * tags are answered through the callback on the main thread. Pushes reach the app as the broadcasts
 * named by the ACTION_ and EXTRA_ constants, sent to the app's own receiver by the host (or a test).
 */
package cn.jpush.android.api;

import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	/** Result codes handed to TagAliasCallback. */
	private static final int RESULT_OK = 0;
	private static final int RESULT_TIMEOUT = 6002;

	private static final String TAG = "JPush";

	private static boolean debug;
	private static boolean initialized;
	private static boolean connected;
	private static String alias;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/** Starts the push service; with no server to reach it is connected at once. */
	public static synchronized void init(Context context) {
		initialized = true;
		connected = true;
		log("init " + context.getPackageName());
	}

	/** True once init has run (and the service has not been stopped since). */
	public static synchronized boolean getConnectionState(Context context) {
		return connected;
	}

	/** Reconnects a service that init has started. */
	public static synchronized void resumePush(Context context) {
		connected = initialized;
		log("resumePush connected=" + connected);
	}

	public static void onResume(Activity activity) {
		log("onResume " + activity.getClass().getName());
	}

	public static void onPause(Activity activity) {
		log("onPause " + activity.getClass().getName());
	}

	/**
	 * Sets the alias (and tags) this device is known by. A null alias leaves it unchanged; ""
	 * clears it. Without a connection the call times out (6002).
	 */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			final TagAliasCallback callback) {
		final int code;
		final String answerAlias;
		final Set<String> answerTags;
		synchronized (JPushInterface.class) {
			if (connected) {
				if (newAlias != null) {
					alias = newAlias;
				}
				code = RESULT_OK;
			} else {
				code = RESULT_TIMEOUT;
			}
			answerAlias = newAlias;
			answerTags = newTags;
		}
		log("setAliasAndTags alias=" + newAlias + " tags=" + newTags + " code=" + code);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, answerAlias, answerTags);
				}
			});
		}
	}

	/** The host's view of the alias this device holds (null until one is set). */
	public static synchronized String getAlias() {
		return alias;
	}

	private static void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
