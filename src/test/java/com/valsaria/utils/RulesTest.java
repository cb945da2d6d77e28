/*
 * Checks the phone and password rules in Utils, the date texts in DateUtil, the name initials in
 * PinyingUtil, and the AsyncObjectLoader. The loader's callback must run on the main thread and
 * must return null JSON with the error flag on failure.
 */
package com.valsaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.valsaria.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;

/** The rules the account, diary and contacts screens rest on, and the loader every screen calls through. */
public class RulesTest extends AppTest {

	@Test
	public void phoneNumbersAndPasswords() {
		// An 11-digit number starting 13 passes; one starting 12, or one with only 10 digits,
		// fails.
		assertTrue(Utils.isMobileNO("13800000002"));
		assertFalse(Utils.isMobileNO("12800000002"));
		assertFalse(Utils.isMobileNO("1380000000"));
		assertTrue(Utils.getPass("abc123"));
		// Letters and digits pass, but the "!" fails.
		assertFalse(Utils.getPass("abc12!"));
	}

	@Test
	public void dateTextsFromMillisecondsAndFromPickedText() {
		Calendar c = Calendar.getInstance();
		// Clearing zeroes the seconds and milliseconds, so the millisecond text matches what
		// getTime derives on the line below.
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 8, 7);
		String ms = String.valueOf(c.getTimeInMillis());
		assertEquals("2024-03-05 08:07", DateUtil.getDate(ms));
		assertEquals("03-05 08:07", DateUtil.getStringDate(ms));
		assertEquals("08:07", DateUtil.getAttendanceTime(ms));
		// Single-digit month and day in the picked text, "3-5", come out padded as "03-05".
		assertEquals("2024-03-05", DateUtil.getBirthdayDate("2024-3-5 8:7"));
		assertEquals(ms, DateUtil.getTime("2024-3-5 8:7"));
		// Text that is not a number comes back unchanged.
		assertEquals("明天", DateUtil.getDate("明天"));
		// Month 2 here is February, whereas Calendar above counts months from 0; 2024 is a leap
		// year.
		assertEquals(29, DateUtil.getDay(2024, 2));
		assertEquals(28, DateUtil.getDay(2023, 2));
	}

	@Test
	public void initialsOfChineseNames() {
		assertEquals("ZXM", PinyingUtil.stringArrayToString(PinyingUtil.getHeadByString("张小明")));
		assertEquals("LWL", PinyingUtil.stringArrayToString(PinyingUtil.getHeadByString("刘王李")));
	}

	@Test
	public void loaderAnswersOnTheMainThreadAndNullOnFailure() {
		// Arrays, because the lambda may capture only effectively final locals. Index 0 is a known
		// route and index 1 an unknown one.
		JSONObject[] answer = new JSONObject[2];
		boolean[] done = new boolean[2], failed = new boolean[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			new AsyncObjectLoader().loadObject(Const.REQUEST_HOST + (i == 0 ? "mobile/diary_activity/drop_down" : "mobile/no_such_call"),
					null, app(), (json, iserror) -> {
						assertTrue(Looper.myLooper() == Looper.getMainLooper());
						answer[n] = json;
						failed[n] = iserror;
						done[n] = true;
					});
		}
		waitFor("both answers", () -> done[0] && done[1]);
		assertNotNull(answer[0]);
		assertEquals(200, answer[0].optInt("code"));
		assertFalse(failed[0]);
		// The failed call answers with null JSON and the error flag set.
		assertNull(answer[1]);
		assertTrue(failed[1]);
	}
}
