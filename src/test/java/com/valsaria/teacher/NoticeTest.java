package com.valsaria.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.teacher.apply.NoticeMangerActivity;
import com.valsaria.huayoutong.teacher.apply.NoticeMangerDetailActivity;
import com.valsaria.huayoutong.teacher.apply.SelectStudentActivity;
import com.valsaria.huayoutong.teacher.apply.SendNoticeActivity;
import com.valsaria.utils.PageCache;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import server.TestServer;


/** Notices: the received and sent lists, a notice's text, and sending one to picked or all students' parents. */
public class NoticeTest extends TeacherTest {
	static String title(ListView list, int row) {
		return ((TextView) rows(list).getView(row, null, list).findViewById(R.id.newscontent)).getText().toString();
	}

	JSONObject newest() {
		JSONArray l = stored("notifications");
		return l.optJSONObject(l.length() - 1);
	}

	/** Picks students in the picker SendNotice opens, and hands the picks back. */
	SendNoticeActivity picked(SendNoticeActivity send, int... positions) {
		click(send, R.id.select);
		Intent select = nextStarted(SelectStudentActivity.class);
		SelectStudentActivity picker = start(SelectStudentActivity.class, select);
		ListView list = (ListView) picker.findViewById(R.id.list);
		waitFor("students", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		for (int p : positions) {
			pick(list, p);
		}
		click(picker, R.id.yes);
		shadowOf(send).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return send;
	}

	/** The picker's row for a position, checked the way a tap does it. */
	static void pick(ListView list, int position) {
		list.performItemClick(rows(list).getView(position, null, list), position, position);
	}

	@Test
	public void readsReceivedAndSentNotices() {
		openCell(teacher(), 5);
		NoticeMangerActivity a = next(NoticeMangerActivity.class);
		XListView received = (XListView) a.findViewById(R.id.lv_schoollist), sent = (XListView) a.findViewById(R.id.lv_classeslist);
		waitFor("received", () -> received.getAdapter() != null && rows(received).getCount() == 1);
		assertEquals("元旦放假通知", title(received, 0));
		received.performItemClick(null, 1, 1);
		NoticeMangerDetailActivity detail = next(NoticeMangerDetailActivity.class);
		waitFor("text", () -> "元旦放假一天，1月2日正常上课。".equals(((TextView) detail.findViewById(R.id.newsdetailcontext)).getText().toString()));
		assertEquals("[\"1\"]", stored("notifications", "id", "n1").optJSONArray("readBy").toString());

		click(a, R.id.headtab2);
		waitFor("sent", () -> sent.getAdapter() != null && rows(sent).getCount() == 1);
		assertEquals("明天户外活动请穿运动服", title(sent, 0));
		// a notice sent since shows after a pull to refresh
		store("notifications", "{\"id\": \"n9\", \"senderId\": \"1\", \"title\": \"下午家长会\", \"content\": \"下午家长会\","
				+ " \"createTime\": \"2099-01-01 15:00\", \"receivers\": [], \"readBy\": []}");
		a.onRefresh();
		waitFor("refreshed", () -> rows(sent).getCount() == 2);
		assertEquals("下午家长会", title(sent, 0));
	}

	/** A notice shown from the page cache still has the title and date it was opened with. */
	@Test
	public void aCachedNoticeKeepsItsTitleAndDate() {
		PageCache.saveCache("notice", "{\"content\": \"明天停课\"}", app());
		NoticeMangerDetailActivity d = start(NoticeMangerDetailActivity.class, new Intent(app(), NoticeMangerDetailActivity.class)
				.putExtra("title", "停课通知").putExtra("date", "2023-11-01 09:00").putExtra("cacheable", true).putExtra("cacheColumn", "notice"));
		assertEquals("停课通知 2023-11-01 09:00 明天停课", text(d, R.id.newsdetailtitle) + " " + text(d, R.id.newsdate) + " " + text(d, R.id.newsdetailcontext));
	}

	@Test
	public void sendsToPickedStudentsParents() {
		openCell(teacher(), 5);
		NoticeMangerActivity manager = next(NoticeMangerActivity.class);
		click(manager, R.id.rl_right1);
		SendNoticeActivity send = next(SendNoticeActivity.class);
		picked(send, 1); // 李小明, left by sending to all and back
		CheckBox all = (CheckBox) send.findViewById(R.id.isall);
		all.setChecked(true);
		all.setChecked(false);
		picked(send, 5); // 张小红: her father and grandmother
		assertEquals("张小红", ((TextView) send.findViewById(R.id.newsdetailcontext)).getText().toString());
		type(send, R.id.editcontent, "  "); // blank: the server refuses it
		click(send, R.id.send);
		waitFor("refused", () -> dialogShown("发送失败"));
		type(send, R.id.editcontent, "周五下午提前放学");
		click(send, R.id.send);
		waitFor("sent", () -> dialogShown("发送完成"));
		JSONObject n = newest();
		assertEquals("周五下午提前放学 [\"k2\"] [\"3\",\"4\"]", n.optString("content") + " " + n.optJSONArray("studentIds") + " " + n.optJSONArray("receivers"));
		assertEquals(3, stored("messages", "userId", "4").optInt("jpushType")); // a new notice in the grandmother's push strip
	}

	@Test
	public void sendsToAllStudentsParents() {
		teacher();
		SendNoticeActivity send = picked(start(SendNoticeActivity.class), 1);
		((CheckBox) send.findViewById(R.id.isall)).setChecked(true);
		type(send, R.id.editcontent, "全园消毒，周一停课");
		click(send, R.id.send);
		waitFor("sent", () -> dialogShown("发送完成"));
		assertEquals("[\"2\",\"3\",\"4\",\"6\"]", newest().optJSONArray("receivers").toString());
	}

	/** Checks made in a larger class don't outlive a switch to a smaller one; a letter's header is no one to pick. */
	@Test
	public void picksOnlyFromTheClassShown() {
		teacher();
		SelectStudentActivity picker = start(SelectStudentActivity.class, new Intent().putExtra("action", "homesend")
				.setClass(app(), SelectStudentActivity.class));
		ListView list = (ListView) picker.findViewById(R.id.list);
		waitFor("students", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		pick(list, 6); // 赵小刚
		((Spinner) picker.findViewById(R.id.spinner)).setSelection(1);
		waitFor("the other class", () -> list.getAdapter().getCount() == 2);
		pick(list, 0); // her letter's header: no one
		pick(list, 1); // 陈小乐
		click(picker, R.id.yes);
		News result = (News) shadowOf(picker).getResultIntent().getSerializableExtra("listdata");
		assertEquals(1, result.getDatalist().size());
		assertEquals("陈小乐", result.getDatalist().get(0).getTitle());
	}

	/** The picker outlives failed calls: for its classes on opening, and for a class's people on a switch, which leaves the list shown. */
	@Test
	public void thePickerOutlivesFailedCalls() throws Exception {
		teacher();
		Intent open = new Intent().putExtra("action", "homesend").setClass(app(), SelectStudentActivity.class);
		TestServer.failing("mobile/bulletin/getClassList");
		start(SelectStudentActivity.class, open);
		settle();
		TestServer.answering();
		SelectStudentActivity picker = start(SelectStudentActivity.class, open);
		ListView list = (ListView) picker.findViewById(R.id.list);
		waitFor("students", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		TestServer.failing("mobile/bulletin/getUsers");
		((Spinner) picker.findViewById(R.id.spinner)).setSelection(1);
		settle();
		pick(list, 6); // 赵小刚
		click(picker, R.id.yes);
		News result = (News) shadowOf(picker).getResultIntent().getSerializableExtra("listdata");
		assertEquals("赵小刚", result.getDatalist().get(0).getTitle());
	}

	/** Each tab pages by its own count: the sent tab's one page doesn't end the received tab's two. */
	@Test
	public void receivedNoticesPageOnAfterTheSentTab() {
		for (int i = 0; i < 10; i++) {
			store("notifications", "{\"id\": \"r" + i + "\", \"senderId\": \"\", \"title\": \"通知" + i + "\", \"content\": \"\","
					+ " \"createTime\": \"2023-11-0" + i + " 09:00\", \"receivers\": [\"1\"], \"readBy\": []}");
		}
		openCell(teacher(), 5);
		NoticeMangerActivity a = next(NoticeMangerActivity.class);
		XListView received = (XListView) a.findViewById(R.id.lv_schoollist), sent = (XListView) a.findViewById(R.id.lv_classeslist);
		waitFor("received", () -> received.getAdapter() != null && rows(received).getCount() == 10);
		click(a, R.id.headtab2);
		waitFor("sent", () -> sent.getAdapter() != null && rows(sent).getCount() == 1);
		click(a, R.id.headtab1);
		a.onLoadMore();
		waitFor("received page 2", () -> rows(received).getCount() == 11);
	}

	/** A load that fails or finds no network ends and is made again: a tab's first load by its click or a pull-down, a page by the next pull. */
	@Test
	public void loadsThatFailAreMadeAgain() throws Exception {
		for (int i = 0; i < 10; i++) { // two pages of each
			store("notifications", "{\"id\": \"r" + i + "\", \"senderId\": \"\", \"title\": \"通知" + i + "\", \"content\": \"\","
					+ " \"createTime\": \"2023-11-0" + i + " 09:00\", \"receivers\": [\"1\"], \"readBy\": []}");
			store("notifications", "{\"id\": \"s" + i + "\", \"senderId\": \"1\", \"title\": \"发出" + i + "\", \"content\": \"\","
					+ " \"createTime\": \"2023-11-0" + i + " 10:00\", \"receivers\": [], \"readBy\": []}");
		}
		TestServer.failing("mobile/notification/list_receive", "mobile/notification/list_send");
		openCell(teacher(), 5);
		NoticeMangerActivity a = next(NoticeMangerActivity.class);
		XListView received = (XListView) a.findViewById(R.id.lv_schoollist), sent = (XListView) a.findViewById(R.id.lv_classeslist);
		settle();
		click(a, R.id.headtab2);
		settle();
		TestServer.answering();
		pullDown(sent);
		waitFor("sent", () -> sent.getAdapter() != null && rows(sent).getCount() == 10);
		settle();
		assertFalse(refreshing(sent));
		loadMore(sent);
		waitFor("sent page 2", () -> rows(sent).getCount() == 11);
		click(a, R.id.headtab1);
		waitFor("received", () -> received.getAdapter() != null && rows(received).getCount() == 10);
		failedLoadMoresEnd(received, "mobile/notification/list_receive");
		waitFor("received page 2", () -> rows(received).getCount() == 11);
	}
}
