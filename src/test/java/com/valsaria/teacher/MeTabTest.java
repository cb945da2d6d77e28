/*
 * Switches the teacher's main screen to its "me" tab and checks several things in turn. It checks
 * the profile name, the colored span in the hint text and the profile detail screen. It then
 * checks that each row shared with the parents' tab starts its screen. Rows and target screens are
 * paired by index in two arrays, and the update row passes when a new dialog appears after the
 * tap.
 */
package com.valsaria.teacher;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.GrowUpDailyListActivity;
import com.valsaria.huayoutong.me.AboutActivity;
import com.valsaria.huayoutong.me.InactivitiesActivity;
import com.valsaria.huayoutong.me.Message_recordActivity;
import com.valsaria.huayoutong.me.MyconcernActivity;
import com.valsaria.huayoutong.me.QuickmarkActivity;
import com.valsaria.huayoutong.teacher.me.TeacherInfoActivity;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's "me" tab: the profile and the rows it shares with the parents' "me". */
public class MeTabTest extends TeacherTest {
	@Test
	public void showsTheProfileAndOpensItsRows() {
		MyFragmentActivity main = teacher();
		click(main, R.id.ll_teacher_me);
		waitFor("name", () -> "王老师".equals(text(main, R.id.tv_teacher_name)));
		TextView hint = (TextView) main.findViewById(R.id.tv_me_hint);
		// Takes the first ForegroundColorSpan over the whole hint text; indexing the array fails
		// if the text carries no such span.
		ForegroundColorSpan hotline = ((Spanned) hint.getText()).getSpans(0, hint.length(), ForegroundColorSpan.class)[0];
		assertEquals(main.getResources().getColor(R.color.btn_calendar_bg), hotline.getForegroundColor());

		click(main, R.id.rl_userInfo);
		TeacherInfoActivity info = next(TeacherInfoActivity.class);
		waitFor("profile", () -> "王老师".equals(text(info, R.id.tv_teacher_name)));
		assertEquals("13800000001 阳光幼儿园 大一班", text(info, R.id.tv_teacher_number) + " "
				+ text(info, R.id.tv_my_shcool) + " " + text(info, R.id.tv_my_class));

		click(main, R.id.rl_userdiary);
		// The diary list gets the teacher's user id, "1", which is the same id the other tests
		// store as the teacher's sender id.
		assertEquals("1", nextStarted(GrowUpDailyListActivity.class).getStringExtra("id"));
		int[] rows = {R.id.rl_message_record, R.id.rl_my_concern, R.id.rl_in_activities, R.id.rl_about, R.id.rl_share};
		Class<?>[] screens = {Message_recordActivity.class, MyconcernActivity.class, InactivitiesActivity.class,
				AboutActivity.class, QuickmarkActivity.class};
		// rows[i] must open screens[i], so a new row needs its screen at the same index.
		// asSubclass turns each Class<?> into an Activity class for nextStarted and throws
		// ClassCastException if an entry is not an Activity.
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			nextStarted(screens[i].asSubclass(Activity.class));
		}
		settle(); // the login's own update offer comes first, not counted as the row's
		// Counting dialogs first makes the wait look for one added by this tap, not any that are
		// already shown.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(main, R.id.rl_update);
		waitFor("the new version", () -> ShadowDialog.getShownDialogs().size() > dialogs);
	}
}
