package com.valsaria;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.view.R;

import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import device.ContactsProvider;
import device.MediaProvider;
import server.Server;
import server.TestServer;

/**
 * Base of the app's tests: the replacement server, reset per test, and the app on Robolectric with
 * the device's media store and phone book (stubs/device).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected Server server;

	@Before
	public void resetServer() throws Exception {
		server = TestServer.reset();
	}

	@Before
	public void startDevice() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	private NetworkInfo network;

	/** The device loses its network, until online() or the next test. */
	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	protected void online() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Waits until the app's calls are answered and what the answers posted has run, again for
	 * calls that run starts: the server has had no call for a moment and no thread runs app code.
	 */
	protected void settle() {
		long end = System.currentTimeMillis() + 5000;
		for (int round = 0; round < 10; round++) {
			try {
				TestServer.quiet();
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			while (appThreadRunning() && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * As settle(), after the loads the screens shown so far have put off are run now: a change of
	 * session (a new login, a switch of role) then doesn't meet them halfway, with the old token.
	 */
	protected void settleAll() {
		settle();
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		settle();
	}

	/** Whether another thread runs app code (a call, before it posts its answer), or was just started. */
	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread()) {
				continue;
			}
			if (t.getValue().length == 0 && !t.getKey().isDaemon()) {
				return true;
			}
			for (StackTraceElement f : t.getValue()) {
				if (f.getClassName().startsWith("com.valsaria.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds (background calls post their answers there). */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets delayed posts run (some lists load 500 ms after they open). */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	/** The next activity the app starts, of the given class (others started before it are skipped). */
	protected Intent nextStarted(Class<? extends Activity> cls) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + cls.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	protected <T extends Activity> T next(Class<T> cls) {
		return start(cls, nextStarted(cls));
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	/** Whether the app has shown this toast during the test. */
	protected boolean toasted(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.showedToast(text);
	}

	/**
	 * Logs in through the login screen, as a user does, and opens the main screen. What an earlier
	 * login's screens started or put off is done first (settleAll): the new login ends that session.
	 */
	protected MyFragmentActivity login(String user, String password) {
		settleAll();
		LoginActivity2 login = start(LoginActivity2.class);
		type(login, R.id.et_number, user);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_login);
		return next(MyFragmentActivity.class);
	}

	/** Pulls a list down past its header and lets go, as a user does. */
	protected static void pullDown(ListView lv) {
		long t = android.os.SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 600; y += 60) {
			lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Whether a pull-down list's header shows its spinner: a refresh has not ended. */
	protected static boolean refreshing(ListView lv) {
		return lv.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE;
	}

	/** A pull-up list's footer, which loads more when tapped, as a pull-up does. */
	protected static View footer(ListView lv) {
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	protected static void loadMore(ListView lv) {
		footer(lv).performClick();
	}

	/** Whether a list's footer shows its spinner: a load-more has not ended. */
	protected static boolean loadingMore(ListView lv) {
		return footer(lv).findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.VISIBLE;
	}

	/**
	 * A load-more without network, then one whose call fails, each ends its spinner; then, with
	 * the call answering, a load-more asks for that page again.
	 */
	protected void failedLoadMoresEnd(ListView list, String call) {
		offline();
		loadMore(list);
		assertFalse(loadingMore(list));
		online();
		TestServer.failing(call);
		loadMore(list);
		settle();
		assertFalse(loadingMore(list));
		TestServer.answering();
		loadMore(list);
	}

	/** The shown row of a list whose view textId reads text. */
	protected View row(ListView lv, int textId, String text) {
		View[] found = new View[1];
		waitFor("row " + text, () -> {
			lv.requestLayout();
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView t = lv.getChildAt(i).findViewById(textId);
				if (t != null && t.getText().toString().equals(text)) {
					found[0] = lv.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** A named list of the server's store, as org.json. */
	protected JSONArray stored(String list) {
		synchronized (server.store) {
			try {
				return new JSONObject(server.store.data.toString()).optJSONArray(list);
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first stored record of a list whose fields (name, value, ...) all match, or null. */
	protected JSONObject stored(String list, String... fields) {
		JSONArray a = stored(list);
		next: for (int i = 0; i < a.length(); i++) {
			for (int f = 0; f < fields.length; f += 2) {
				if (!fields[f + 1].equals(a.optJSONObject(i).optString(fields[f]))) {
					continue next;
				}
			}
			return a.optJSONObject(i);
		}
		return null;
	}

	/** Sets a field of a stored record to a JSON value (text). */
	protected void store(String list, String id, String field, String json) {
		synchronized (server.store) {
			server.store.byId(list, id).add(field, JsonParser.parseString(json));
		}
	}

	/** Adds a record (JSON text) to a list of the server's store. */
	protected void store(String list, String json) {
		synchronized (server.store) {
			server.store.add(list, JsonParser.parseString(json).getAsJsonObject());
		}
	}
}
