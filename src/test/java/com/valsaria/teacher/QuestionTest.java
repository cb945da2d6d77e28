/*
 * Drives the teacher's and a parent's question screens against the test server and checks what
 * they show against the records the server stores. The first test opens grid cell 3 as the
 * teacher, answers the one unanswered question, then switches the list to answered questions and
 * pages through them. The second logs in as a parent, reads a stored answer, asks a new question
 * and finds it in the parent's own list. The third fails the first page's call until the list is
 * pulled down.
 */
package com.valsaria.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valsaria.huayoutong.me.MsgDetailActivity;
import com.valsaria.huayoutong.me.MsgListActivity;
import com.valsaria.huayoutong.me.MsgManagementActivity;
import com.valsaria.huayoutong.teacher.apply.MessageDetailActivity;
import com.valsaria.huayoutong.teacher.apply.MessageListActivity;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;

import org.json.JSONObject;
import org.junit.Test;

import server.TestServer;

/** Questions: parents ask their child's class, the teacher answers, and each side reads the same records. */
public class QuestionTest extends TeacherTest {
	@Test
	public void answersAParentsQuestion() {
		openCell(teacher(), 3);
		MessageListActivity a = next(MessageListActivity.class);
		XListView list = (XListView) a.findViewById(R.id.lv_childcarelist);
		waitFor("unanswered", () -> list.getAdapter() != null && rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("小明最近午睡睡得好吗？ 李小明妈妈", text(row, R.id.newscontent) + " " + text(row, R.id.replyman));
		// Position 1 rather than 0, since the pull-to-refresh header that rows() strips takes the
		// first position.
		list.performItemClick(null, 1, 1);
		MessageDetailActivity detail = next(MessageDetailActivity.class);
		waitFor("question", () -> "小明最近午睡睡得好吗？".equals(text(detail, R.id.newsdetailcontext)));
		// Two spaces count as blank, so the save must fail and show the "保存失败" alert before the
		// real answer is typed.
		type(detail, R.id.edittext, "  "); // blank: the server refuses it
		click(detail, R.id.submit);
		waitFor("refused", () -> dialogShown("保存失败"));
		type(detail, R.id.edittext, "睡得很好，每天两个小时。");
		click(detail, R.id.submit);
		waitFor("saved", () -> dialogShown("保存完成"));
		// The answer is read back from the stored record q1, as its first reply, not from the
		// screen.
		JSONObject reply = stored("questions", "id", "q1").optJSONArray("replies").optJSONObject(0);
		assertEquals("王老师 睡得很好，每天两个小时。", reply.optString("replyer") + " " + reply.optString("content"));

		// the answered ones, two pages of them
		for (int i = 0; i < 10; i++) {
			// Ten answered questions from parent 3 in class c1, each with its own createTime, so
			// the answered list has more than one page to show.
			store("questions", "{\"id\": \"qa" + i + "\", \"creatorId\": \"3\", \"classId\": \"c1\", \"content\": \"问题" + i
					+ "\", \"createTime\": \"" + (1600000000000L + i) + "\", \"replies\": [{\"replyer\": \"王老师\", \"content\": \"好\"}]}");
		}
		// Switching the filter to answered reloads the list from its first page, and the label
		// becomes 已回复.
		click(a, R.id.ll_isreply);
		waitFor("answered", () -> rows(list).getCount() == 10);
		assertEquals("已回复", text(a, R.id.tv_isreply));
		// With ten rows per page, twelve answered questions in all leaves two for page 2: the ten
		// stored here plus two others, one of them q1.
		a.onLoadMore();
		waitFor("the second page", () -> rows(list).getCount() == 12);
	}

	@Test
	public void parentAsksAndReadsTheAnswer() {
		login("13800000003", "123456");
		MsgManagementActivity m = start(MsgManagementActivity.class);
		ListView top = (ListView) m.findViewById(R.id.msghomelist);
		waitFor("answered questions", () -> top.getAdapter() != null && top.getAdapter().getCount() == 1);
		// A plain ListView with no header, so position 0 is the first row.
		top.performItemClick(null, 0, 0);
		MsgDetailActivity detail = next(MsgDetailActivity.class);
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.replist);
		waitFor("the answer", () -> replies.getChildCount() == 1);
		assertEquals("带一件旧衣服就可以了。", text(replies.getChildAt(0), R.id.replycontext));
		// Only the first four characters are compared: the replier's name and the 于 that follows
		// it.
		assertEquals("王老师于", text(replies.getChildAt(0), R.id.proname).substring(0, 4));

		type(m, R.id.edittext, "孩子最近咳嗽，需要注意什么？");
		click(m, R.id.tv_right);
		waitFor("asked", () -> dialogShown("保存完成"));
		JSONObject q = stored("questions", "content", "孩子最近咳嗽，需要注意什么？");
		// The parent who logged in as 13800000003 is stored as creator 3, in class c1.
		assertEquals("3 c1", q.optString("creatorId") + " " + q.optString("classId"));

		click(m, R.id.more);
		MsgListActivity mine = next(MsgListActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.childcarelist);
		// Two rows: the question just asked and one already there, whose row names the teacher as
		// replier.
		waitFor("my questions", () -> list.getAdapter() != null && rows(list).getCount() == 2);
		assertEquals("王老师", text(rows(list).getView(1, null, list), R.id.replyman));
	}

	/** A list whose first load failed shows what a pull-down brings; a load that fails or finds no network ends, and its page is asked for again. */
	@Test
	public void loadsThatFailEndAndAreAskedAgain() throws Exception {
		for (int i = 0; i < 10; i++) {
			store("questions", "{\"id\": \"qu" + i + "\", \"creatorId\": \"3\", \"classId\": \"c1\", \"content\": \"问题" + i
					+ "\", \"createTime\": \"" + (1600000000000L + i) + "\", \"replies\": []}");
		}
		// Until answering() runs, page 1 answers HTTP 500, so the list's first load fails.
		TestServer.failing("mobile/question/person/list/1");
		openCell(teacher(), 3);
		MessageListActivity a = next(MessageListActivity.class);
		XListView list = (XListView) a.findViewById(R.id.lv_childcarelist);
		settle();
		TestServer.answering();
		pullDown(list);
		waitFor("page 1", () -> list.getAdapter() != null && rows(list).getCount() == 10);
		settle();
		// After the pull-down succeeds, the refreshing state must have ended.
		assertFalse(refreshing(list));
		failedLoadMoresEnd(list, "mobile/question/person/list/2");
		// Ten stored here plus the seed's unanswered question make eleven, so page 2 brings one
		// row.
		waitFor("page 2", () -> rows(list).getCount() == 11);
	}
}
