package com.valsaria.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.GrowUpCameraActivity;
import com.valsaria.huayoutong.diary.NewMessageActivity;
import com.valsaria.huayoutong.teacher.class_diary.ClassDiaryFragment;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The class diary (teacher tab 0): the class's feed, refreshed by a push and paged, its push list, writing a diary. */
public class ClassDiaryTest extends TeacherTest {
	static ClassDiaryFragment fragment(MyFragmentActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ClassDiaryFragment) {
				return (ClassDiaryFragment) f;
			}
		}
		throw new AssertionError("no class diary");
	}

	@Test
	public void showsTheClassFeedAndItsPushes() {
		store("messages", "{\"id\": \"p9\", \"userId\": \"1\", \"jpushType\": 1, \"messageType\": 1, \"senderId\": \"2\","
				+ " \"contentId\": \"d2\", \"title\": \"小明妈妈赞了你\", \"content\": \"\", \"sendTime\": \"1700090000000\", \"read\": false}");
		MyFragmentActivity main = teacher();
		ClassDiaryFragment diary = fragment(main);
		XListView feed = (XListView) diary.getView().findViewById(R.id.lv_diaryList);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the first load waits half a second
		waitFor("the feed", () -> feed.getAdapter() != null && rows(feed).getCount() > 0);
		int seen = rows(feed).getCount();

		// a push brings the class's new diaries: a page of ten, then the rest
		for (int i = 0; i < 11; i++) {
			store("diaries", "{\"id\": \"x" + i + "\", \"creatorId\": \"3\", \"diaryOrActivity\": 0, \"visibleType\": 0, \"content\": \"日记" + i
					+ "\", \"createTime\": \"" + (1800000000000L + i) + "\", \"links\": [], \"likes\": [], \"comments\": []}");
		}
		app().sendBroadcast(new Intent("com.valsaria.sms_teacher_push").putExtra("extras", "{\"pushType\": 1}"));
		waitFor("refreshed", () -> rows(feed).getCount() == 10);
		assertEquals("日记10", text(rows(feed).getView(0, null, feed), R.id.tv_Diarycontent));
		diary.onLoadMore();
		waitFor("more", () -> rows(feed).getCount() == seen + 11);

		settle(); // the push's count call too: answered after the tap, it would bring the entry back
		ListView pushes = (ListView) diary.getView().findViewById(R.id.t_jpush_gridview);
		waitFor("the push list", () -> pushes.getAdapter() != null && pushes.getAdapter().getCount() == 1);
		pushes.performItemClick(null, 0, 0);
		nextStarted(NewMessageActivity.class);
		assertEquals(0, pushes.getAdapter().getCount());

		diary.getView().findViewById(R.id.rl_right1).performClick();
		assertEquals(0, nextStarted(GrowUpCameraActivity.class).getIntExtra("DiaryorActivity", -1));
	}

	/** A load-more without network or with a failed answer ends and the next asks for that page; after a new diary the feed goes on from page 1. */
	@Test
	public void aLoadMoreThatFailsIsAskedAgain() throws Exception {
		for (int i = 0; i < 25; i++) {
			store("diaries", "{\"creatorId\": \"3\", \"diaryOrActivity\": 0, \"visibleType\": 0, \"content\": \"日记" + i
					+ "\", \"createTime\": \"" + (1800000000000L + i) + "\", \"links\": [], \"likes\": [], \"comments\": []}");
		}
		MyFragmentActivity main = teacher();
		ClassDiaryFragment diary = fragment(main);
		XListView feed = (XListView) diary.getView().findViewById(R.id.lv_diaryList);
		idle(500);
		waitFor("page 1", () -> feed.getAdapter() != null && rows(feed).getCount() == 10);
		failedLoadMoresEnd(feed, "mobile/diary_activity/attention_list_tea");
		waitFor("page 2", () -> rows(feed).getCount() == 20);
		loadMore(feed);
		waitFor("page 3", () -> rows(feed).getCount() > 20);
		assertEquals("日记4", text(rows(feed).getView(20, null, feed), R.id.tv_Diarycontent));

		diary.getView().findViewById(R.id.rl_right1).performClick();
		GrowUpCameraActivity camera = next(GrowUpCameraActivity.class);
		type(camera, R.id.upload_content, "新写的");
		click(camera, R.id.uploadButton);
		waitFor("published", camera::isFinishing);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		waitFor("page 1 again", () -> rows(feed).getCount() == 10);
		loadMore(feed);
		waitFor("page 2 again", () -> rows(feed).getCount() > 10);
		assertEquals("日记14", text(rows(feed).getView(10, null, feed), R.id.tv_Diarycontent));
	}

	/** A long press on an activity opens its menu and not the activity. */
	@Test
	public void aLongPressOpensOnlyTheMenu() {
		ClassDiaryFragment diary = fragment(teacher());
		XListView feed = (XListView) diary.getView().findViewById(R.id.lv_diaryList);
		idle(500);
		View row = row(feed, R.id.tv_Diarycontent, "周六带孩子们去植物园认识植物，欢迎参加！"); // an activity
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		idle(1000);
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y, 0));
		idle(10);
		assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount()); // 载入日记本, 复制, 返回
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** A parent listed with a families array (the grandmother of two of the class's children) is in the class feed. */
	@Test
	public void hasTheDiariesOfAParentOfTwoFamilies() {
		store("diaries", "{\"id\": \"x1\", \"creatorId\": \"4\", \"diaryOrActivity\": 0, \"visibleType\": 0, \"content\": \"奶奶的日记\","
				+ " \"createTime\": \"1800000000000\", \"links\": [], \"likes\": [], \"comments\": []}");
		XListView feed = (XListView) fragment(teacher()).getView().findViewById(R.id.lv_diaryList);
		idle(500);
		waitFor("the feed", () -> feed.getAdapter() != null && rows(feed).getCount() > 0);
		assertEquals("奶奶的日记", text(rows(feed).getView(0, null, feed), R.id.tv_Diarycontent));
	}
}
