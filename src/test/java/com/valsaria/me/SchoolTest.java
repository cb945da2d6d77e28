/*
 * Drives the school rows of the "me" tab: the daily snapshot, the notices list, the weekly
 * evaluation and the question board. Each test seeds the server store, opens the screen from the
 * tab as user 2 and waits for views to reach the expected state. find walks the view tree to reach
 * text that has no id. Failures are forced with TestServer.failing to check that loading views are
 * hidden and that a failed page is asked for again.
 */
package com.valsaria.me;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.valsaria.huayoutong.me.*;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.view.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import server.TestServer;

/** The school rows (snapshot of a day, notices, evaluation, questions). */
public class SchoolTest extends MeCase {

	/** The first view under root that shows exactly this text, or null. */
	static TextView find(View root, String text) {
		// Searches depth-first through children in order and stops at the first match; the root
		// itself counts when it is a TextView.
		TextView found = root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? (TextView) root : null;
		for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found = find(((ViewGroup) root).getChildAt(i), text);
		}
		return found;
	}

	@Test
	public void snapshotOfAPickedDay() {
		// Picks the 1st of this month, or the 2nd if today is the 1st, so the picked day is never
		// today and always lies in the current month.
		LocalDate day = new LocalDate().getDayOfMonth() == 1 ? new LocalDate().plusDays(1) : new LocalDate().withDayOfMonth(1);
		// The check-in is at 08:05 at the start of that day, as the attendance row shows, and the
		// diary comes an hour later.
		long morning = day.toDateTimeAtStartOfDay().plusHours(8).plusMinutes(5).getMillis();
		store("checkIns", "{childId:'k1', cardCode:'A0001', operateTime:'" + morning + "', type:0, checkType:1, note:''}");
		store("diaries", "{id:'dx', creatorId:'1', diaryOrActivity:0, visibleType:0, content:'今天学儿歌', createTime:'"
				+ (morning + 3600000) + "', links:['d/d2-1.jpg'], storageType:0, likes:[], comments:[]}");
		// Joda's getDayOfWeek runs from 1 for Monday to 7 for Sunday, and % 7 turns Sunday into 0
		// while leaving the other days as they are.
		store("recipes", "{schoolId:'s1', weekday:" + day.getDayOfWeek() % 7 + ", contents:[{'早餐':[{name:'豆浆', photo:''}]}], suggestion:'多喝水'}");
		store("studyPlans", "{classId:'c1', date:'" + day + "', title:'上午', content:'唱儿歌'}");

		GrowthdropActivity drop = open("13800000002", R.id.rl_growth_drop, GrowthdropActivity.class);
		settle(); // today's answer first: the empty day shows before it, and coming late it would cover the picked day
		waitFor("today's empty day", () -> drop.findViewById(R.id.ll_emptyAttendance).getVisibility() == View.VISIBLE);
		// Taps the calendar cell whose text is the picked day's number, using the first such cell
		// in tree order.
		find(drop.findViewById(R.id.calendar), String.valueOf(day.getDayOfMonth())).performClick();
		waitFor("the picked day", () -> drop.findViewById(R.id.ll_Attendance).getVisibility() == View.VISIBLE);
		ViewGroup attendance = drop.findViewById(R.id.ll_Attendance), diary = drop.findViewById(R.id.ll_diary);
		assertEquals("08:05进校", text(attendance.getChildAt(0), R.id.tv_diary_content));
		assertEquals("今天学儿歌", text(diary.getChildAt(0), R.id.tv_diary_content));
		assertNotNull(find(drop.findViewById(R.id.ll_Menu), "豆浆"));
		assertNotNull(find(drop.findViewById(R.id.ll_Menu), "注:多喝水"));
		assertEquals("上午", text(drop.findViewById(R.id.ll_TeachingDeteail), R.id.teachtitlev));
		assertEquals("唱儿歌", text(drop.findViewById(R.id.ll_TeachingDeteail), R.id.teachcontextv));

		diary.getChildAt(0).performClick();
		DiarydetailsActivity details = next(DiarydetailsActivity.class);
		assertEquals("今天学儿歌", text(details, R.id.tv_diary_content));
		View img = ((ViewGroup) details.findViewById(R.id.ll_img)).getChildAt(0).findViewById(R.id.item_img);
		// Only an ACTION_UP event at (1,1) inside the image is sent, and that alone must open the
		// viewer.
		img.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		Intent viewer = nextStarted(ViewPagerActivity.class);
		// The viewer gets the diary's image paths as a serializable list, together with the
		// diary's storageType of 0.
		assertEquals("d/d2-1.jpg", ((ArrayList<?>) viewer.getSerializableExtra("image_urls")).get(0));
		assertEquals(0, viewer.getIntExtra("storageType", -1));
		click(drop, R.id.tv_right); // 今天
		waitFor("today again", () -> drop.findViewById(R.id.ll_emptyAttendance).getVisibility() == View.VISIBLE);
	}

	@Test
	public void noticesKeepTheirReadMarks() throws Exception {
		NoticeActivity notices = open("13800000002", R.id.rl_campus_notice, NoticeActivity.class);
		ListView list = notices.findViewById(R.id.lv_notice_List);
		waitFor("notices", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4); // header, 2 notices, footer
		// Adapter position 1 is the first notice, after the header.
		View readOne = list.getAdapter().getView(1, null, list), unread = list.getAdapter().getView(2, null, list);
		assertEquals("明天户外活动，请给孩子穿运动服。", text(readOne, R.id.tv_notice_title));
		// Read notices draw their title grey and unread ones black.
		assertEquals(Color.GRAY, ((TextView) readOne.findViewById(R.id.tv_notice_title)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) unread.findViewById(R.id.tv_notice_title)).getCurrentTextColor());

		// Opening the unread notice adds user 2 to its readBy on the server, and the row redrawn
		// after that is grey.
		list.performItemClick(unread, 2, 2);
		Intent open = nextStarted(NoticeDetailActivity.class);
		waitFor("read mark", () -> stored("notifications", "id", "n1").optJSONArray("readBy").toString().contains("\"2\""));
		View redrawn = list.getAdapter().getView(2, null, list);
		assertEquals(Color.GRAY, ((TextView) redrawn.findViewById(R.id.tv_notice_title)).getCurrentTextColor());
		NoticeDetailActivity detail = start(NoticeDetailActivity.class, open);
		assertEquals("阳光幼儿园", text(detail, R.id.tv_notice_sender));
		assertEquals("元旦放假一天，1月2日正常上课。", text(detail, R.id.tv_notice_content));
	}

	@Test
	public void parentRatesTheWeekAndReadsTheTeachersRating() throws Exception {
		// The Monday of this week identifies the week in both seeded rows; type 1 rows are read on
		// the school tab, and the parent's submit writes type 2.
		String week = new LocalDate().withDayOfWeek(1).toString();
		store("weekExpressions", "{studentId:'k1', weekId:'" + week + "', type:'1', itemId:'e2', score:5}");
		store("weekComments", "{studentId:'k1', weekId:'" + week + "', type:'1', content:'在园很有礼貌'}");

		ParentsEvaluationActivity eval = open("13800000002", R.id.rl_parents_evaluation, ParentsEvaluationActivity.class);
		View home = eval.findViewById(R.id.family), school = eval.findViewById(R.id.school);
		ViewGroup homeRows = home.findViewById(R.id.ratingDiv);
		// The four rating rows are loaded from the server before any is touched.
		waitFor("home rows", () -> homeRows.getChildCount() == 4);
		assertEquals("生活自理", text(homeRows.getChildAt(0), R.id.title));
		((RatingBar) homeRows.getChildAt(0).findViewById(R.id.rating)).setRating(4);
		type(eval, R.id.weekcontent, "在家自己吃饭");
		home.findViewById(R.id.submit).performClick();
		waitForDialog("评价成功");
		assertEquals("在家自己吃饭", stored("weekComments", "type", "2").getString("content"));
		assertEquals(4, stored("weekExpressions", "type", "2", "itemId", "e1").getInt("score"));

		// The school tab shows the seeded teacher rating of 5 on item e2, the second row, together
		// with its comment.
		click(eval, R.id.rl_at_shcool);
		ViewGroup schoolRows = school.findViewById(R.id.ratingDiv);
		waitFor("the teacher's rating", () -> schoolRows.getChildCount() == 4);
		RatingBar polite = schoolRows.getChildAt(1).findViewById(R.id.rating);
		assertEquals(5f, polite.getRating(), 0);
		assertEquals("在园很有礼貌", text(school, R.id.weekcontent));
	}

	/** When the evaluation's calls fail, neither page is left loading, nor the parent's after a failed submit. */
	@Test
	public void failedEvaluationCallsLeaveNoLoading() throws Exception {
		// Both the week's list route and the save route fail, so both tabs' loads and the submit
		// fail.
		TestServer.failing("mobile/grow/expression/week_expression_list_student", "mobile/grow/expression/save-expression");
		ParentsEvaluationActivity eval = open("13800000002", R.id.rl_parents_evaluation, ParentsEvaluationActivity.class);
		View home = eval.findViewById(R.id.family), school = eval.findViewById(R.id.school);
		settle();
		assertEquals(View.GONE, home.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, school.findViewById(R.id.loading).getVisibility());
		home.findViewById(R.id.submit).performClick();
		waitForDialog("评价失败");
		// Dismissing the failure dialog must leave the home tab's loading view hidden.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void asksAQuestionAndSeesTheReply() throws Exception {
		// Gives the seeded question q1 one reply from the teacher.
		store("questions", "q1", "replies", "[{replyerId:'1', replyer:'王老师', content:'睡得很好', replyTime:'1700200000000'}]");
		MsgManagementActivity msg = open("13800000002", R.id.rl_msg_management, MsgManagementActivity.class);
		ListView answered = msg.findViewById(R.id.msghomelist);
		waitFor("answered questions", () -> answered.getAdapter() != null && answered.getAdapter().getCount() == 1);
		// A blank question is still sent, and the server turning it down shows the save-failed
		// dialog.
		type(msg, R.id.edittext, " ");
		click(msg, R.id.tv_right); // the server turns down a blank question
		waitForDialog("保存失败");

		type(msg, R.id.edittext, "明天要带水杯吗？");
		click(msg, R.id.tv_right); // 发送
		// The new question is found by searching the whole questions collection as text.
		waitFor("sent", () -> stored("questions").toString().contains("明天要带水杯吗？"));
		waitForDialog("保存完成");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		click(msg, R.id.more);
		MsgListActivity mine = next(MsgListActivity.class);
		ListView list = mine.findViewById(R.id.childcarelist);
		waitFor("my questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // 2 + footer
		// Layout is requested on each poll until the two rows and the footer have been laid out as
		// children.
		waitFor("laid out", () -> { list.requestLayout(); return list.getChildCount() == 3; });
		int y = list.getChildAt(2).getTop() + 2; // the footer's edge; its button is gone on the only page
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the footer's top edge make a tap on the footer row;
		// idling 500 ms lets it be handled, and the rows checked next must be unchanged.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		idle(500);
		// The rows are in order: the new question first, then q1 with its reply.
		View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
		assertEquals("明天要带水杯吗？", text(first, R.id.newscontent));
		assertEquals("王老师", text(second, R.id.replyman));

		list.performItemClick(second, 1, 1);
		MsgDetailActivity detail = next(MsgDetailActivity.class);
		ViewGroup replies = detail.findViewById(R.id.replist);
		// The detail screen adds one view per reply, and the reply's author line starts with the
		// replier's name.
		waitFor("replies", () -> replies.getChildCount() == 1);
		assertEquals("小明最近午睡睡得好吗？", text(detail, R.id.newsdetailcontext));
		assertEquals("睡得很好", text(replies.getChildAt(0), R.id.replycontext));
		assertTrue(text(replies.getChildAt(0), R.id.proname).startsWith("王老师于"));
	}

	/** A page of my questions that failed to come is asked for again, and the button reads as before. */
	@Test
	public void aFailedPageOfQuestionsIsAskedForAgain() {
		// Ten questions of user 2 fill page 1, so the footer at adapter position 10 holds the
		// load-more button.
		for (int i = 1; i <= 10; i++) {
			store("questions", "{id:'qm" + i + "', creatorId:'2', classId:'c1', content:'问题" + i + "', createTime:'" + (1700000000000L + i) + "', replies:[]}");
		}
		click(open("13800000002", R.id.rl_msg_management, MsgManagementActivity.class), R.id.more);
		ListView list = next(MsgListActivity.class).findViewById(R.id.childcarelist);
		waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11); // 10 + footer
		Button more = list.getAdapter().getView(10, null, list).findViewById(R.id.loadMoreButton);
		// Page 2's route fails, and after settle the button must read as it did before the click.
		TestServer.failing("mobile/question/list/2");
		more.performClick();
		settle();
		assertEquals("查看更多...", more.getText().toString());
		more.performClick(); // page 2 again, not page 3 (which has no rows and hides the button)
		settle();
		// Page 2 holds the seeded question, the eleventh, so the button stays visible; an empty
		// page 3 would have hidden it.
		assertEquals(View.VISIBLE, more.getVisibility());
	}
}
