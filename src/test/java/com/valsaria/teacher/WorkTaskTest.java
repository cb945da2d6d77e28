package com.valsaria.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;

import com.valsaria.huayoutong.teacher.apply.WorkMessionDetailActivity;
import com.valsaria.huayoutong.teacher.apply.WorkmessionListActivity;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;

import org.json.JSONObject;
import org.junit.Test;

import server.TestServer;

/** Work tasks: unfinished and finished, a task's text, and the teacher's memo that finishes it. */
public class WorkTaskTest extends TeacherTest {
	@Test
	public void listsTasksAndGivesAMemo() {
		openCell(teacher(), 4);
		WorkmessionListActivity a = next(WorkmessionListActivity.class);
		XListView list = (XListView) a.findViewById(R.id.lv_workmessionlist);
		waitFor("unfinished", () -> list.getAdapter() != null && rows(list).getCount() == 2);
		((CheckBox) a.findViewById(R.id.missionsta)).setChecked(true);
		waitFor("finished", () -> rows(list).getCount() == 1);
		assertEquals("检查教室消毒记录", text(rows(list).getView(0, null, list), R.id.newscontent));
		((CheckBox) a.findViewById(R.id.missionsta)).setChecked(false);
		waitFor("unfinished", () -> rows(list).getCount() == 2);

		list.performItemClick(null, 1, 1);
		WorkMessionDetailActivity detail = next(WorkMessionDetailActivity.class);
		waitFor("the task", () -> "提交本月教学计划".equals(text(detail, R.id.newsdetailtitle)));
		assertEquals("2023-11-01 2023-11-30", text(detail, R.id.startsdate) + " " + text(detail, R.id.enddate));
		type(detail, R.id.newMemo, "已提交");
		// the memo goes out off the main thread: the click returns while the server is held
		synchronized (server.store) {
			click(detail, R.id.submitBtn);
		}
		waitFor("done", () -> toasted("办理成功"));
		nextStarted(WorkmessionListActivity.class);
		JSONObject t = stored("workTasks", "id", "t1");
		assertEquals("已提交 1", t.optString("memo") + " " + t.optString("isFinish"));
	}

	/** A task that asks for no memo has no memo box, and reading it finishes it. */
	@Test
	public void aTaskWithoutMemoIsDoneOnceRead() {
		teacher();
		WorkMessionDetailActivity detail = start(WorkMessionDetailActivity.class,
				new android.content.Intent(app(), WorkMessionDetailActivity.class).putExtra("id", "t2"));
		waitFor("the task", () -> "阅读冬季安全须知".equals(text(detail, R.id.newsdetailtitle)));
		assertEquals(View.GONE, detail.findViewById(R.id.newMemo).getVisibility());
		assertEquals("1", stored("workTasks", "id", "t2").optString("isFinish"));
	}

	/** A switch of the filter after a second page pages its list from page 1 again. */
	@Test
	public void aSwitchOfTheFilterPagesFromTheStart() {
		for (int i = 0; i < 9; i++) {
			store("workTasks", "{\"id\": \"w" + i + "\", \"receiverId\": \"1\", \"title\": \"任务" + i + "\", \"content\": \"\","
					+ " \"beginTime\": \"2023-11-01\", \"endTime\": \"2023-11-30\", \"isSenderMemo\": 0, \"memo\": \"\", \"isFinish\": \"0\"}");
		}
		openCell(teacher(), 4);
		WorkmessionListActivity a = next(WorkmessionListActivity.class);
		XListView list = (XListView) a.findViewById(R.id.lv_workmessionlist);
		CheckBox finished = (CheckBox) a.findViewById(R.id.missionsta);
		waitFor("page 1", () -> list.getAdapter() != null && rows(list).getCount() == 10);
		a.onLoadMore();
		waitFor("page 2", () -> rows(list).getCount() == 11);
		finished.setChecked(true);
		waitFor("finished", () -> rows(list).getCount() == 1);
		finished.setChecked(false);
		waitFor("page 1 again", () -> rows(list).getCount() == 10);
		a.onLoadMore();
		waitFor("page 2 again", () -> rows(list).getCount() == 11);
	}

	/** A list opened offline shows what a pull-down brings; a load that fails or finds no network ends, and its page is asked for again. */
	@Test
	public void loadsThatFailEndAndAreAskedAgain() throws Exception {
		for (int i = 0; i < 9; i++) {
			store("workTasks", "{\"id\": \"w" + i + "\", \"receiverId\": \"1\", \"title\": \"任务" + i + "\", \"content\": \"\","
					+ " \"beginTime\": \"2023-11-01\", \"endTime\": \"2023-11-30\", \"isSenderMemo\": 0, \"memo\": \"\", \"isFinish\": \"0\"}");
		}
		teacher();
		offline();
		WorkmessionListActivity a = start(WorkmessionListActivity.class);
		XListView list = (XListView) a.findViewById(R.id.lv_workmessionlist);
		online();
		pullDown(list);
		waitFor("page 1", () -> list.getAdapter() != null && rows(list).getCount() == 10);
		settle();
		assertFalse(refreshing(list));
		TestServer.failing("mobile/notice/recever/tea/list");
		pullDown(list);
		settle();
		assertFalse(refreshing(list));
		TestServer.answering();
		failedLoadMoresEnd(list, "mobile/notice/recever/tea/list");
		waitFor("page 2", () -> rows(list).getCount() == 11);
	}
}
