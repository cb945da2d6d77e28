package com.valsaria.feed;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsaria.AppTest;
import com.valsaria.view.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;



/** Helpers for the feed area's tests: list rows by their text, the popups and dialogs the rows open. */
@Config(qualifiers = "h2000dp")
abstract class FeedBase extends AppTest {

	ListView list(Activity a, int id) {
		idle(600);
		return (ListView) a.findViewById(id);
	}

	View row(ListView lv, String content) {
		return row(lv, R.id.tv_Diarycontent, content);
	}

	int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	PopupWindow popup() {
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		assertNotNull(p);
		return p;
	}

	/** Clicks item i of the row's "more" bar (TitlePopup). */
	void more(View row, int i) {
		row.findViewById(R.id.ll_more).performClick();
		((ViewGroup) popup().getContentView()).getChildAt(i).performClick();
	}

	String moreLabel(View row, int i) {
		row.findViewById(R.id.ll_more).performClick();
		String label = ((TextView) ((ViewGroup) popup().getContentView()).getChildAt(i)).getText().toString();
		popup().dismiss();
		return label;
	}

	/** Types into the open comment box and sends it. */
	void send(String text) {
		View box = popup().getContentView();
		((EditText) box.findViewById(R.id.et_group_discuss)).setText(text);
		box.findViewById(R.id.bt_submit).performClick();
	}

	void dialogItem(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	/**
	 * A record of the server's store as org.json (the server's Gson classes live in another class
	 * loader than the app's, so they are reached by reflection and text), or null.
	 */
	JSONObject record(String list, String id) {
		return stored(list, "id", id);
	}

	JSONObject diary(String id) {
		return record("diaries", id);
	}

	/** The last comment stored on a diary, or null. */
	JSONObject lastComment(String id) {
		JSONArray c = diary(id).optJSONArray("comments");
		return c == null || c.length() == 0 ? null : c.optJSONObject(c.length() - 1);
	}

	static boolean has(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (v.equals(a.optString(i))) {
				return true;
			}
		}
		return false;
	}
}
