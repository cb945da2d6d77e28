package com.valsaria.teacher;

import static org.junit.Assert.assertEquals;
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
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;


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

	@Test
	public void sendsToPickedStudentsParents() {
		openCell(teacher(), 5);
		NoticeMangerActivity manager = next(NoticeMangerActivity.class);
		click(manager, R.id.rl_right1);
		SendNoticeActivity send = next(SendNoticeActivity.class);
		picked(send, 5); // 张小红: her father and grandmother
		assertEquals("张小红", ((TextView) send.findViewById(R.id.newsdetailcontext)).getText().toString());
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

	/** Checks made in a larger class don't outlive a switch to a smaller one. */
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
		pick(list, 1); // 陈小乐
		click(picker, R.id.yes);
		News result = (News) shadowOf(picker).getResultIntent().getSerializableExtra("listdata");
		assertEquals(1, result.getDatalist().size());
		assertEquals("陈小乐", result.getDatalist().get(0).getTitle());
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
}
