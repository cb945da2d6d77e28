/*
 * Drives the child evaluation screens against seeded server records. The teacher picks a grade, a
 * class and a student, which starts the week-rating screen for that student. Both that screen and
 * the parent's show a school page and a home page, each with four rating rows and a comment.
 * Records are keyed by student, week and type: type 1 is the school rating the teacher writes and
 * the parent reads, and type 2 is the home rating the parent writes and the teacher reads.
 */
package com.valsaria.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.me.ParentsEvaluationActivity;
import com.valsaria.huayoutong.teacher.apply.ChildEvaluationActivity;
import com.valsaria.huayoutong.teacher.apply.EvaluationActivity;
import com.valsaria.view.R;

import org.json.JSONObject;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;

import server.TestServer;

/** Child evaluation: grades, classes and students; the teacher's week rating and the parent's, which each side reads. */
public class EvaluationTest extends TeacherTest {
	/**
	 * Monday of the current ISO week as yyyy-MM-dd. On a Sunday the adjuster goes back six days,
	 * so seeded and submitted records share one week key on any day the tests run.
	 */
	static final String WEEK = LocalDate.now().with(DayOfWeek.MONDAY).toString();

	/**
	 * Seeds one rating and one comment under the same student, week and type. Item eN shows in row
	 * N-1 of that page, so e2 is read at row 1 and e3 at row 2.
	 */
	void rated(String student, String type, String item, int score, String comment) {
		String key = "\"studentId\": \"" + student + "\", \"weekId\": \"" + WEEK + "\", \"type\": \"" + type + "\", ";
		store("weekExpressions", "{" + key + "\"itemId\": \"" + item + "\", \"score\": " + score + "}");
		store("weekComments", "{" + key + "\"content\": \"" + comment + "\"}");
	}

	/**
	 * The row is a child index inside ratingDiv, not an item id. A row past the end makes
	 * getChildAt return null, and the findViewById call then throws.
	 */
	static RatingBar bar(View page, int row) {
		return (RatingBar) ((LinearLayout) page.findViewById(R.id.ratingDiv)).getChildAt(row).findViewById(R.id.rating);
	}

	@Test
	public void picksGradeClassAndStudent() {
		MyFragmentActivity main = teacher();
		openCell(main, 0);
		ChildEvaluationActivity a = next(ChildEvaluationActivity.class);
		GridView students = (GridView) a.findViewById(R.id.childcarelist);
		Spinner grade = (Spinner) a.findViewById(R.id.spinnergrade), cls = (Spinner) a.findViewById(R.id.spinnerclass);
		waitFor("students", () -> students.getAdapter() != null && students.getAdapter().getCount() == 4);
		assertEquals("大班", grade.getSelectedItem());
		assertEquals("大一班", cls.getSelectedItem());
		grade.setSelection(0);
		// The wait checks both conditions, so it can't pass while the grid still holds the old
		// class's four students.
		waitFor("the small class", () -> "小一班".equals(cls.getSelectedItem()) && students.getAdapter().getCount() == 1);
		students.getChildAt(0).findViewById(R.id.btn).performClick();
		Intent i = nextStarted(EvaluationActivity.class);
		assertEquals("k5", i.getStringExtra("stuId"));
		assertEquals("陈小乐", i.getStringExtra("title"));
	}

	/** A class without students empties the list; after a reload that fails, a grade still brings its classes. */
	@Test
	public void classesEmptyOrNotReloaded() {
		store("classes", "{\"id\": \"c3\", \"name\": \"大二班\", \"schoolId\": \"s1\", \"teacherId\": \"1\", \"gradeId\": \"g2\"}");
		openCell(teacher(), 0);
		ChildEvaluationActivity a = next(ChildEvaluationActivity.class);
		GridView students = (GridView) a.findViewById(R.id.childcarelist);
		Spinner grade = (Spinner) a.findViewById(R.id.spinnergrade), cls = (Spinner) a.findViewById(R.id.spinnerclass);
		waitFor("students", () -> students.getAdapter() != null && students.getAdapter().getCount() == 4);
		cls.setSelection(1);
		waitFor("no students", () -> students.getAdapter().getCount() == 0);
		// From here the student load answers with a failure. The settle lets that failed call end
		// before the grade changes, so the last wait shows that the class spinner still refills.
		TestServer.failing("mobile/newtea/grow_expression/load_student");
		cls.setSelection(0);
		settle();
		grade.setSelection(0);
		waitFor("the small class", () -> "小一班".equals(cls.getSelectedItem()));
	}

	@Test
	public void ratesTheWeekAndReadsTheParents() {
		rated("k1", "2", "e2", 4, "在家很听话");
		openCell(teacher(), 0);
		ChildEvaluationActivity pick = next(ChildEvaluationActivity.class);
		GridView students = (GridView) pick.findViewById(R.id.childcarelist);
		// Waits on laid-out children rather than the adapter count, because the next line taps
		// getChildAt(0), which is null until the grid has made its cells.
		waitFor("students", () -> students.getAdapter() != null && students.getChildCount() == 4);
		students.getChildAt(0).findViewById(R.id.btn).performClick();
		EvaluationActivity a = next(EvaluationActivity.class);
		View school = a.findViewById(R.id.school), home = a.findViewById(R.id.family);
		waitFor("ratings", () -> ((LinearLayout) school.findViewById(R.id.ratingDiv)).getChildCount() == 4
				&& ((LinearLayout) home.findViewById(R.id.ratingDiv)).getChildCount() == 4);
		// the parent's rating of this week, read-only
		click(a, R.id.rl_at_home);
		assertEquals(4, (int) bar(home, 1).getRating());
		// An indicator bar can't be changed by touch, so the parent's home rating is read-only on
		// the teacher's side.
		assertTrue(bar(home, 1).isIndicator());
		assertEquals("在家很听话", ((TextView) home.findViewById(R.id.weekcontent)).getText().toString());

		click(a, R.id.rl_at_shcool);
		bar(school, 0).setRating(3);
		((EditText) school.findViewById(R.id.weekcontent)).setText("本周进步很大");
		school.findViewById(R.id.submit).performClick();
		waitFor("saved", () -> dialogShown("评价成功"));
		// The seeded parent record has type 2, so the only type 1 record is the one just submitted
		// from row 0, which is item e1.
		JSONObject e = stored("weekExpressions", "type", "1");
		assertEquals("k1 " + WEEK + " e1 3", e.optString("studentId") + " " + e.optString("weekId") + " " + e.optString("itemId") + " " + e.optString("score"));
		assertEquals("本周进步很大", stored("weekComments", "type", "1").optString("content"));
	}

	/** The parent's screen reads the teacher's rating of the child and saves the home one, on the same records. */
	@Test
	public void parentReadsTheSchoolRatingAndRatesHome() {
		rated("k1", "1", "e3", 5, "上课很专心");
		// Switches to a parent account; the parent screen then shows the seeded records of k1.
		login("13800000002", "123456");
		ParentsEvaluationActivity a = start(ParentsEvaluationActivity.class);
		View school = a.findViewById(R.id.school), home = a.findViewById(R.id.family);
		waitFor("ratings", () -> ((LinearLayout) school.findViewById(R.id.ratingDiv)).getChildCount() == 4
				&& ((LinearLayout) home.findViewById(R.id.ratingDiv)).getChildCount() == 4);
		// Item e3 of the school page sits at row 2.
		assertEquals(5, (int) bar(school, 2).getRating());
		assertEquals("上课很专心", ((TextView) school.findViewById(R.id.weekcontent)).getText().toString());

		bar(home, 3).setRating(2);
		home.findViewById(R.id.submit).performClick();
		waitFor("saved", () -> dialogShown("评价成功"));
		// Looked up by item because row 3 maps to e4 and no seeded record uses e4; type 2 marks it
		// as a home rating.
		JSONObject e = stored("weekExpressions", "itemId", "e4");
		assertEquals("k1 2 2", e.optString("studentId") + " " + e.optString("type") + " " + e.optString("score"));
	}
}
