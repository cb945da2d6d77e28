package com.valsaria;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.view.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.Server;
import server.TestServer;

/** Base of the app's tests: the replacement server, reset per test, and the app on Robolectric. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected Server server;

	@Before
	public void resetServer() throws Exception {
		server = TestServer.reset();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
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

	protected String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the login screen, as a user does, and opens the main screen. */
	protected MyFragmentActivity login(String user, String password) {
		LoginActivity2 login = start(LoginActivity2.class);
		type(login, R.id.et_number, user);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_login);
		return next(MyFragmentActivity.class);
	}
}
