package com.valsaria.teacher;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.valsaria.huayoutong.teacher.apply.ChildMenuDetailActivity;
import com.valsaria.view.R;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

import server.TestServer;

/** Recipes: a week of pages (Sunday to Saturday), each day's menu, moving a day by button or swipe. */
public class RecipeTest extends TeacherTest {
	@SuppressWarnings("unchecked")
	static View page(ChildMenuDetailActivity a, int day) {
		try {
			java.lang.reflect.Field f = ChildMenuDetailActivity.class.getDeclaredField("mListViews");
			f.setAccessible(true);
			return ((List<View>) f.get(a)).get(day);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The section titles shown on a day's page, e.g. "早餐 午餐". */
	static String sections(View page) {
		LinearLayout data = (LinearLayout) page.findViewById(R.id.datamain);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < data.getChildCount(); i++) {
			s.append(i > 0 ? " " : "").append(text(data.getChildAt(i), R.id.newstitle));
		}
		return s.toString();
	}

	static String menu(LocalDate day) {
		int weekday = day.getDayOfWeek().getValue() % 7;
		return weekday == 0 || weekday == 6 ? "" : "早餐 午餐";
	}

	@Test
	public void showsTheWeekDayByDay() {
		LocalDate today = LocalDate.now();
		int weekday = today.getDayOfWeek().getValue() % 7;
		openCell(teacher(), 1);
		ChildMenuDetailActivity a = next(ChildMenuDetailActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPage);
		waitFor("today's page", () -> pager.getAdapter() != null && page(a, weekday).getTag() != null);
		assertEquals(weekday, pager.getCurrentItem());
		assertEquals(menu(today), sections(page(a, weekday)));

		// a day on by button (back on Saturday), then back by swipe
		int other = weekday < 6 ? weekday + 1 : weekday - 1;
		page(a, weekday).findViewById(weekday < 6 ? R.id.next : R.id.prev).performClick();
		waitFor("the next page", () -> page(a, other).getTag() != null);
		LocalDate day = today.plusDays(other - weekday);
		assertEquals(day.toString(), text(a, R.id.tv_chilmenu_time));
		assertEquals(menu(day), sections(page(a, other)));
		pager.setCurrentItem(weekday);
		assertEquals(today.toString(), text(a, R.id.tv_chilmenu_time));

		// Friday leads on to Saturday, the week's last page
		assertEquals(View.VISIBLE, page(a, 5).findViewById(R.id.next).getVisibility());
		assertEquals(View.GONE, page(a, 6).findViewById(R.id.next).getVisibility());
	}

	/** Two quick swipes: the first day's answer, coming once the second day is shown, fills no other day's page. */
	@Test
	public void anAnswerForADayLeftBehindFillsNoPage() throws Exception {
		for (int d = 0; d < 7; d++) { // each day's menu has one section, named by its day
			store("recipes", "{\"schoolId\": \"s1\", \"weekday\": " + d + ", \"suggestion\": \"\", \"contents\": [{\"" + d + "\": []}]}");
		}
		int weekday = LocalDate.now().getDayOfWeek().getValue() % 7, second = weekday < 5 ? weekday + 2 : weekday - 2;
		openCell(teacher(), 1);
		ChildMenuDetailActivity a = next(ChildMenuDetailActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPage);
		waitFor("today's page", () -> pager.getAdapter() != null && page(a, weekday).getTag() != null);
		settle();
		long called = server.lastCall;
		pager.setCurrentItem((weekday + second) / 2);
		for (int i = 0; i < 250 && server.lastCall == called; i++) {
			Thread.sleep(20);
		}
		TestServer.quiet(); // its answer waits on the main thread
		pager.setCurrentItem(second);
		waitFor("the second day's page", () -> page(a, second).getTag() != null);
		settle();
		assertEquals(String.valueOf(second), sections(page(a, second)));
	}
}
