/*
 * Stand-in for the JPush push SDK's activity base class (cn.jpush.android.api.InstrumentedActivity),
 * which the push service provides and the app's screens extend (through MyActivity). It is an
 * Activity that reports each screen's resume and pause to the push service.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
