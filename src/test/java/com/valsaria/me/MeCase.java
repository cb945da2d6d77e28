package com.valsaria.me;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valsaria.AppTest;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.view.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;


/** Helpers of the "me" tests: the server's live store, read and edited as JSON text (its Gson classes belong to another class loader). */
abstract class MeCase extends AppTest {

	/** Logs in and opens the "me" tab. */
	MyFragmentActivity meTab(String user) {
		MyFragmentActivity main = login(user, "123456");
		click(main, R.id.ll_me);
		return main;
	}

	/** Logs in, taps a row of the "me" tab and builds the screen it opens. */
	<T extends Activity> T open(String user, int row, Class<T> cls) {
		click(meTab(user), row);
		return next(cls);
	}

	/** Waits until the latest alert dialog shows this message. */
	void waitForDialog(String message) {
		waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}
}
