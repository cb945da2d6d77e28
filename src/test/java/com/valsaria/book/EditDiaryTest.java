/*
 * Edits a feed diary through UpdateDiaryActivity and checks the stored content and visibleType,
 * then reopens the diary to see the saved choice. edit finds a feed row by its shown text and
 * picks menu option 3 on it. backTo replays pause then resume on the main screen so its feed
 * reloads before the second edit.
 */
package com.valsaria.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.text.Html;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.UpdateDiaryActivity;
import com.valsaria.view.R;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowAlertDialog;

/** Editing a diary from the feed's 修改. */
public class EditDiaryTest extends BookCase {

	/**
	 * The feed row is matched by its shown text, so after a save the caller must pass the new
	 * text.
	 */
	UpdateDiaryActivity edit(MyFragmentActivity main, String text) {
		idle(600);
		more(row(main.findViewById(R.id.lv_diaryList), R.id.tv_Diarycontent, text), 3);
		return next(UpdateDiaryActivity.class);
	}

	/** The main screen comes back to the front, as when the screen above it finishes. */
	static void backTo(Activity main) throws Exception {
		// Activity's private mInstrumentation field is read by reflection so that pause then
		// resume run, in that order, on this same instance.
		Field f = Activity.class.getDeclaredField("mInstrumentation");
		f.setAccessible(true);
		Instrumentation i = (Instrumentation) f.get(main);
		i.callActivityOnPause(main);
		i.callActivityOnResume(main);
	}

	@Test
	public void savedTextAndVisibilityShowInTheFeed() throws Exception {
		MyFragmentActivity main = login("13800000002", "123456");
		UpdateDiaryActivity edit = edit(main, "小明今天自己穿好了衣服。");
		// femaleButton is checked when d1 opens; choosing maleButton makes the stored visibleType
		// 1.
		assertTrue(((RadioButton) edit.findViewById(R.id.femaleButton)).isChecked());
		((EditText) edit.findViewById(R.id.et_upload_content)).setText("小明今天自己穿好了衣服，还叠了被子。");
		edit.findViewById(R.id.maleButton).performClick(); // only me
		click(edit, R.id.tv_right);
		waitFor("saved", edit::isFinishing);
		assertTrue("修改成功", toasted("修改成功"));
		assertEquals(1, stored("diaries", "id", "d1").optInt("visibleType"));
		assertEquals("小明今天自己穿好了衣服，还叠了被子。",
				Html.fromHtml(stored("diaries", "id", "d1").optString("content")).toString().trim());

		backTo(main); // the feed reloads (Const.isRefresh)
		UpdateDiaryActivity again = edit(main, "小明今天自己穿好了衣服，还叠了被子。");
		assertTrue(((RadioButton) again.findViewById(R.id.maleButton)).isChecked());
		// Clearing the recorded alerts first means only a dialog raised by this back click could
		// fail the null check.
		ShadowAlertDialog.reset();
		click(again, R.id.ll_back); // nothing changed: closes without asking
		assertTrue(again.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
