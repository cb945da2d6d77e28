/*
 * Checks the paged record lists of the "me" tab (messages, collections, attended activities,
 * invitations and, in some tests, school notices) against the seeded server store. Each test seeds
 * or edits store rows, opens the screens through the tab or directly, and waits until the list's
 * data rows, counted without XListView's header and footer, reach an expected number. Later tests
 * drive refresh and load-more through the screens' IXListViewListener callbacks and through
 * pull-downs. Calls are made to fail by going offline or by marking a server route as failing, to
 * show that spinners end and that pages are neither lost nor skipped.
 */
package com.valsaria.me;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.me.*;
import com.valsaria.utils.PageCache;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;

import org.junit.Test;

import server.TestServer;

/** The records the user talked on, collected, attends and was invited to (paged, through SquareAdapter). */
public class ListsTest extends MeCase {

	/**
	 * Counts only data rows, because the adapter count includes header and footer views; the -1
	 * returned when there is no adapter yet matches no expected count.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Row 0 is the first data row, so the header count is added to reach it in the adapter.
	 */
	static String content(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_Diarycontent))
				.getText().toString();
	}

	@Test
	public void eachListShowsItsRecords() {
		// Makes user 2 a collector and an attendee of d3, so that it shows in the concern and
		// activities lists.
		store("diaries", "d3", "collects", "['2']");
		store("diaries", "d3", "attends", "['6', '2']");
		MyFragmentActivity main = meTab("13800000002");
		settle();
		// The square's cached page is read before the lists open, so that the end of the test can
		// check opening them leaves it unchanged.
		String square = PageCache.getCache(PageCache.SquareActivityList, app());
		Object[][] lists = { { R.id.rl_message_record, Message_recordActivity.class, R.id.lv_message_record, "小明今天自己穿好了衣服。" },
				{ R.id.rl_my_concern, MyconcernActivity.class, R.id.lv_myconcern, "周六带孩子们去植物园认识植物，欢迎参加！" },
				{ R.id.rl_in_activities, InactivitiesActivity.class, R.id.lv_Inactivities, "周六带孩子们去植物园认识植物，欢迎参加！" },
				{ R.id.rl_received_invitation, ReceivedinvitationActivity.class, R.id.lv_received_ionvitation, "周六带孩子们去植物园认识植物，欢迎参加！" } };
		// Each entry holds the tab row to tap, the screen it must open, that screen's list id and
		// the content of its single row.
		for (Object[] l : lists) {
			click(main, (Integer) l[0]);
			@SuppressWarnings("unchecked")
			Activity screen = next((Class<? extends Activity>) l[1]);
			ListView list = screen.findViewById((Integer) l[2]);
			waitFor("rows of " + l[1], () -> rows(list) == 1);
			assertEquals(l[3], content(list, 0));
		}
		assertEquals("the square's cached list", square, PageCache.getCache(PageCache.SquareActivityList, app()));
	}

	@Test
	public void invitationsComePageByPage() {
		// Seeds eleven invitations to user 2, with createTime rising by 1 ms and all later than
		// the seeded d3, so the newest, 活动11, sorts first.
		for (int i = 1; i <= 11; i++) {
			store("diaries", "{id:'i" + i + "', creatorId:'3', diaryOrActivity:1, visibleType:0, content:'活动" + i + "', createTime:'"
					+ (1800000000000L + i) + "', links:[], likes:[], comments:[], activityPlace:'公园', activityPhone:'13800000003',"
					+ " activityStartTime:'1893456000000', activityEndTime:'1893470400000', collects:[], attends:[], invites:['2']}");
		}
		ReceivedinvitationActivity invitations = open("13800000002", R.id.rl_received_invitation, ReceivedinvitationActivity.class);
		ListView list = invitations.findViewById(R.id.lv_received_ionvitation);
		// A page holds ten rows, 活动11 down to 活动2.
		waitFor("page 1", () -> rows(list) == 10);
		assertEquals("活动11", content(list, 0));
		// The second page brings 活动1 and then the seeded invitation, making 12 rows in that order.
		invitations.onLoadMore();
		waitFor("page 2", () -> rows(list) == 12);
		assertEquals("活动1", content(list, 10));
		assertEquals("周六带孩子们去植物园认识植物，欢迎参加！", content(list, 11));
	}

	/** Two collected rows tapped before the first answer both leave the list; the third stays. */
	@Test
	public void rowsUncollectedTogetherBothGo() {
		// Seeds two extra collected activities; with d3 that makes three collected rows.
		for (int i = 1; i <= 2; i++) {
			store("diaries", "{id:'a" + i + "', creatorId:'3', diaryOrActivity:1, visibleType:0, content:'活动" + i + "', createTime:'"
					+ (1800000000000L + i) + "', links:[], likes:[], comments:[], activityPlace:'公园', activityPhone:'13800000003',"
					+ " activityStartTime:'1893456000000', activityEndTime:'1893470400000', collects:['2'], attends:[], invites:[]}");
		}
		store("diaries", "d3", "collects", "['2']");
		MyconcernActivity concern = open("13800000002", R.id.rl_my_concern, MyconcernActivity.class);
		ListView list = concern.findViewById(R.id.lv_myconcern);
		waitFor("three rows", () -> rows(list) == 3);
		String third = content(list, 2);
		// Both collect buttons are clicked before any answer is awaited, and both rows must go,
		// leaving the row that was third.
		for (int row = 0; row < 2; row++) {
			list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_collection).performClick();
		}
		waitFor("two rows go", () -> rows(list) == 1);
		assertEquals(third, content(list, 0));
	}

	/** Logs in the parent for whom these lists are all empty. */
	void loginWithEmptyLists() {
		// Empties each field that puts a record in one of these lists for user 2, so that every
		// list opens with no rows.
		store("diaries", "d1", "likes", "[]");
		store("diaries", "d3", "invites", "[]");
		store("notifications", "n2", "receivers", "[]");
		store("notifications", "n1", "receivers", "[]");
		login("13800000002", "123456");
	}

	/** A list opened empty shows the records a refresh brings, and is empty again after a refresh that brings none. */
	@Test
	public void aListShowsWhatARefreshBrings() {
		loginWithEmptyLists();
		// Each entry holds the screen, its list id, and the store collection, record id and field
		// whose value ['2'] adds a row for user 2.
		Object[][] lists = { { Message_recordActivity.class, R.id.lv_message_record, "diaries", "d1", "likes" },
				{ MyconcernActivity.class, R.id.lv_myconcern, "diaries", "d3", "collects" },
				{ InactivitiesActivity.class, R.id.lv_Inactivities, "diaries", "d3", "attends" },
				{ ReceivedinvitationActivity.class, R.id.lv_received_ionvitation, "diaries", "d3", "invites" },
				{ NoticeActivity.class, R.id.lv_notice_List, "notifications", "n1", "receivers" } };
		for (Object[] l : lists) {
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<? extends Activity>) l[0]);
			settle();
			// The refresh is called on the listener directly, since each screen is cast to
			// IXListViewListener.
			store((String) l[2], (String) l[3], (String) l[4], "['2']");
			((XListView.IXListViewListener) screen).onRefresh();
			ListView list = screen.findViewById((Integer) l[1]);
			waitFor("rows of " + l[0], () -> rows(list) == 1);
			if (l[0] != Message_recordActivity.class) { // it has no pull-down
				// Clearing the field again and refreshing must bring the list back to zero rows.
				store((String) l[2], (String) l[3], (String) l[4], "[]");
				((XListView.IXListViewListener) screen).onRefresh();
				waitFor("no rows in " + l[0], () -> rows(list) == 0);
			}
		}
	}

	/** A pull-down whose answer has no rows ends: the header stops spinning (the message record has no pull-down). */
	@Test
	public void aPullDownWithNoRowsEnds() {
		loginWithEmptyLists();
		Object[][] lists = { { MyconcernActivity.class, R.id.lv_myconcern }, { InactivitiesActivity.class, R.id.lv_Inactivities },
				{ ReceivedinvitationActivity.class, R.id.lv_received_ionvitation }, { NoticeActivity.class, R.id.lv_notice_List } };
		for (Object[] l : lists) {
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<? extends Activity>) l[0]);
			settle();
			ListView list = screen.findViewById((Integer) l[1]);
			// pullDown must start the header's refresh, and the refresh must stop once settle lets
			// the empty answer arrive.
			pullDown(list);
			assertTrue(l[0] + " refreshes", refreshing(list));
			settle();
			assertFalse(l[0] + " refreshes still", refreshing(list));
		}
	}

	/** Offline or with its call failing, each list opens without its spinner, its load-more and pull-down end, and no page is skipped. */
	@Test
	public void failedLoadsEndAndSkipNoPage() {
		// Eleven records go into each list, one more than a page, so that a second page exists.
		for (int i = 1; i <= 11; i++) {
			store("diaries", "{id:'m" + i + "', creatorId:'2', diaryOrActivity:1, visibleType:0, content:'活动" + i + "', createTime:'"
					+ (1800000000000L + i) + "', links:[], likes:['3'], comments:[], activityPlace:'公园', activityPhone:'13800000002',"
					+ " activityStartTime:'1893456000000', activityEndTime:'1893470400000', collects:['2'], attends:['2'], invites:['2']}");
			store("notifications", "{id:'nm" + i + "', receivers:['2'], readBy:[], senderName:'阳光幼儿园', content:'通知" + i + "', createTime:'"
					+ (1800000000000L + i) + "'}");
		}
		login("13800000002", "123456");
		Object[][] lists = { { Message_recordActivity.class, R.id.lv_message_record, "mobile/my/my_message" },
				{ MyconcernActivity.class, R.id.lv_myconcern, "mobile/my/my_collect" },
				{ InactivitiesActivity.class, R.id.lv_Inactivities, "mobile/my/my_attend" },
				{ ReceivedinvitationActivity.class, R.id.lv_received_ionvitation, "mobile/my/my_invite" },
				{ NoticeActivity.class, R.id.lv_notice_List, "mobile/my/my_school_notification" } };
		// Offline, no screen may show its loading view when it opens.
		offline();
		for (Object[] l : lists) {
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<? extends Activity>) l[0]);
			assertEquals(l[0] + " spins offline", View.GONE, screen.findViewById(R.id.ll_loading).getVisibility());
		}
		online();
		for (Object[] l : lists) {
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<? extends Activity>) l[0]);
			ListView list = screen.findViewById((Integer) l[1]);
			waitFor("page 1 of " + l[0], () -> rows(list) == 10);
			// failedLoadMoresEnd is given the route to fail, and afterwards the list must still
			// get past ten rows, meaning page 2 is loaded next rather than page 3.
			failedLoadMoresEnd(list, (String) l[2]);
			waitFor("page 2 of " + l[0] + ", not page 3", () -> rows(list) > 10);
			// With the route failing, a pull-down ends once settle delivers the failure, and
			// offline it must not start refreshing at all.
			TestServer.failing((String) l[2]);
			pullDown(list); // the message record has none
			settle();
			assertFalse(l[0] + " refreshes", refreshing(list));
			offline();
			pullDown(list);
			assertFalse(l[0] + " refreshes offline", refreshing(list));
			online();
		}
	}
}
