package com.valsaria.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.valsaria.enity.UploadFile;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.NewMessageActivity;
import com.valsaria.huayoutong.diary.SelectDiaryOneActivity;
import com.valsaria.service.DailyUploadService;
import com.valsaria.utils.DBHelper.DBHelper;
import com.valsaria.view.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;


/** The parent's diary feed (tab 0): rows from the server, the more bar, comments, deletes, share, copy, pages, push counts. */
public class FeedTest extends FeedBase {
	static final String D1 = "小明今天自己穿好了衣服。", D2 = "大一班今天去公园看秋天的树叶。";

	/** The more bar: item 0 is the like item (its label follows the like), item 1 comments. */
	@Test
	public void feedRowsAreLikedAndCommentedThroughTheMoreBar() {
		MyFragmentActivity main = login("13800000002", "123456");
		ListView lv = list(main, R.id.lv_diaryList);
		View d1 = row(lv, D1);
		assertEquals(3, rows(lv)); // own d1, the class teacher's d2, the friend's activity d3
		assertEquals("王老师", ((TextView) row(lv, D2).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("点赞", moreLabel(d1, 0));
		more(d1, 0);
		waitFor("like stored", () -> has(diary("d1").optJSONArray("likes"), "2"));
		d1 = row(lv, D1);
		assertEquals("取消点赞", moreLabel(d1, 0));
		more(d1, 1);
		send("真棒");
		waitFor("comment stored", () -> lastComment("d1") != null);
		JSONObject c = lastComment("d1");
		assertEquals("2", c.optString("creatorId"));
		assertEquals("", c.optString("replyUserId"));
		assertEquals("真棒", Html.fromHtml(c.optString("content")).toString().trim());
	}

	/** Tapping a friend's comment replies to its author; own comments and diaries are deleted by long press / 删除. */
	@Test
	public void replyThenDeleteOwnCommentAndDiary() {
		MyFragmentActivity main = login("13800000002", "123456");
		ListView lv = list(main, R.id.lv_diaryList);
		commentRow(row(lv, D2), R.id.tv_comment_content).performClick();
		send("谢谢");
		waitFor("reply stored", () -> lastComment("d2").optString("creatorId").equals("2"));
		assertEquals("3", lastComment("d2").optString("replyUserId"));
		String id = lastComment("d2").optString("id");
		View[] reply = new View[1]; // shown once the app has the server's answer
		waitFor("reply shown", () -> (reply[0] = row(lv, D2).findViewById(R.id.tv_content)) != null);
		reply[0].performLongClick();
		dialogItem(0);
		waitFor("reply deleted", () -> !lastComment("d2").optString("id").equals(id));

		row(lv, D1).findViewById(R.id.tv_delete).performClick();
		dialogItem(0);
		waitFor("diary deleted", () -> diary("d1") == null && rows(lv) == 2);
	}

	/** A delete whose call fails closes its progress dialog and says so; the diary stays. */
	@Test
	public void aFailedDeleteEndsItsDialog() {
		MyFragmentActivity main = login("13800000002", "123456");
		ListView lv = list(main, R.id.lv_diaryList);
		TestServer.failing("mobile/diary_activity/deleteDiaryActivity");
		row(lv, D1).findViewById(R.id.tv_delete).performClick();
		dialogItem(0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor("failure shown", () -> toasted("删除失败！"));
		assertFalse(progress.isShowing());
		assertEquals(3, rows(lv));
	}

	/** Share hands WeChat the entry's page; long press copies the text or loads it into a diary book. */
	@Test
	public void shareCopyAndLoadIntoDiaryBook() {
		MyFragmentActivity main = login("13800000002", "123456");
		ListView lv = list(main, R.id.lv_diaryList);
		more(row(lv, D1), 2);
		ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
		shadowOf(targets).performItemClick(1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals(server.url() + "mobilex/view/query?t=d1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		View d2 = row(lv, D2);
		lv.getOnItemLongClickListener().onItemLongClick(lv, d2, lv.getPositionForView(d2), 0);
		dialogItem(1);
		ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(D2, cm.getPrimaryClip().getItemAt(0).getText().toString().trim());
		lv.getOnItemLongClickListener().onItemLongClick(lv, d2, lv.getPositionForView(d2), 0);
		dialogItem(0);
		assertEquals("d2", nextStarted(SelectDiaryOneActivity.class).getStringExtra("diaryId"));
	}

	/** Pull-up loads the next page, pull-down reloads page 1. */
	@Test
	public void pagesLoadMoreAndRefresh() {
		for (int i = 0; i < 12; i++) {
			store("diaries", "{creatorId:'3', diaryOrActivity:0, visibleType:0, content:'第" + i + "篇', createTime:'" + (1710000000000L + i) + "'}");
		}
		MyFragmentActivity main = login("13800000002", "123456");
		ListView lv = list(main, R.id.lv_diaryList);
		row(lv, "第11篇");
		assertEquals(10, rows(lv));
		lv.getChildAt(lv.getChildCount() - 1).performClick(); // the footer: load more
		waitFor("page 2", () -> rows(lv) == 15);
		store("diaries", "{creatorId:'3', diaryOrActivity:0, visibleType:0, content:'新的一篇', createTime:'" + System.currentTimeMillis() + "'}");
		pullDown(lv);
		row(lv, "新的一篇");
		assertEquals(10, rows(lv));
	}

	/** A load-more without network or with a failed answer ends and the next asks for that page; a reload on return goes on from page 1. */
	@Test
	public void aLoadMoreThatFailsIsAskedAgain() throws Exception {
		for (int i = 0; i < 25; i++) {
			store("diaries", "{creatorId:'3', diaryOrActivity:0, visibleType:0, content:'第" + i + "篇', createTime:'" + (1710000000000L + i) + "'}");
		}
		MyFragmentActivity main = login("13800000002", "123456");
		ListView lv = list(main, R.id.lv_diaryList);
		row(lv, "第24篇");
		String call = "mobile/diary_activity/attention_list";
		failedLoadMoresEnd(lv, call);
		waitFor("page 2", () -> rows(lv) == 20);
		TestServer.failing(call);
		loadMore(lv);
		settle();
		TestServer.answering();
		// back on the feed after the failure: page 1 again, then page 2
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		waitFor("page 1", () -> rows(lv) == 10);
		loadMore(lv);
		waitFor("page 2 again", () -> rows(lv) == 20);
		loadMore(lv);
		waitFor("page 3", () -> rows(lv) > 20);
		assertEquals(28, rows(lv));
	}

	/** A feed opened empty, the parent's and the teacher's class feed, ends an empty pull-down and shows what the next brings. */
	@Test
	public void feedsOpenedEmptyShowWhatAPullDownBrings() {
		for (String user : new String[] { "13800000002", "13800000001" }) {
			JSONArray diaries = stored("diaries");
			for (int i = 0; i < diaries.length(); i++) {
				store("diaries", diaries.optJSONObject(i).optString("id"), "creatorId", "'5'"); // a teacher of no class: in no feed
			}
			ListView lv = list(login(user, "123456"), R.id.lv_diaryList);
			settle();
			assertEquals(0, rows(lv));
			pullDown(lv);
			assertTrue(refreshing(lv));
			settle();
			assertFalse(refreshing(lv));
			store("diaries", "{creatorId:'3', diaryOrActivity:0, visibleType:0, content:'新写的" + user + "', createTime:'" + System.currentTimeMillis() + "'}");
			pullDown(lv);
			row(lv, "新写的" + user);
		}
	}

	/** The push-count strip shows the unread messages; tapping opens them and they are read. */
	@Test
	public void pushCountOpensTheMessages() {
		MyFragmentActivity main = login("13800000002", "123456");
		ListView strip = list(main, R.id.jpush_gridview);
		waitFor("count", () -> strip.getAdapter() != null && strip.getChildCount() == 1);
		assertEquals("1", ((TextView) strip.getChildAt(0).findViewById(R.id.new_msg_number)).getText().toString());
		shadowOf(strip).performItemClick(0);
		NewMessageActivity messages = next(NewMessageActivity.class);
		ListView list = messages.findViewById(R.id.new_msg_list);
		waitFor("messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(record("messages", "p1").optBoolean("read"));
		assertEquals(0, strip.getAdapter().getCount());
	}

	/** A push broadcast reloads the feed; photos left in the upload cache are handed to DailyUploadService again. */
	@Test
	public void pushRefreshesAndLeftUploadsResume() {
		DBHelper cache = DBHelper.getInstance(app(), "cachefile"); // one for the whole run: left as found
		cache.insertCacheFile("/sdcard/a.jpg", "diary/9/1_a.jpg");
		MyFragmentActivity main = login("13800000002", "123456");
		ListView lv = list(main, R.id.lv_diaryList);
		row(lv, D1);
		cache.delete("diary/9/1_a.jpg");
		Intent[] started = new Intent[1];
		waitFor("upload service", () -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
		Intent upload = started[0];
		UploadFile left = (UploadFile) upload.getSerializableExtra("UploadFile");
		assertEquals(DailyUploadService.class.getName(), upload.getComponent().getClassName());
		assertEquals("diary/9/1_a.jpg", left.getKey()[0]);
		assertTrue(left.getToken().startsWith("local-access-key:"));

		store("diaries", "{creatorId:'3', diaryOrActivity:0, visibleType:0, content:'推送来的', createTime:'" + System.currentTimeMillis() + "'}");
		main.sendBroadcast(new Intent("com.valsaria.sms_parent_push").putExtra("extras", "{\"pushType\":1}"));
		row(lv, "推送来的");
	}

	/** The comment row (item_textview_friend_comment3 / 2 root, id ll_comment) holding the view textId. */
	static View commentRow(View row, int textId) {
		View v = row.findViewById(textId);
		while (v.getId() != R.id.ll_comment) {
			v = (View) v.getParent();
		}
		return v;
	}
}
