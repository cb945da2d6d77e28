/*
 * Tests the square tab and an activity's detail page against the test server's store. It covers
 * filtering by activity type and opening a row, acting on an activity as a participant, and
 * deleting one as its creator. Each action is checked both in the view and by polling the stored
 * record through diary and lastComment until the server has written it.
 */
package com.valsaria.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.square.ActivitiesdetailsActivity;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The square (tab 1) with its filters, and one activity's page (ActivitiesdetailsActivity through SquareAdapter). */
public class SquareTest extends FeedBase {
	/**
	 * This is the text of the seeded activity d3, whose creator logs in as 13800000003 in the
	 * delete test.
	 */
	static final String D3 = "周六带孩子们去植物园认识植物，欢迎参加！";

	/** The type filter lists the matching activities; a row opens the activity's page. */
	@Test
	public void filterAndOpenAnActivity() {
		MyFragmentActivity main = login("13800000002", "123456");
		click(main, R.id.ll_square);
		ListView lv = list(main, R.id.lv_squareList);
		row(lv, D3);
		click(main, R.id.ll_Class);
		ListView types = (ListView) popup().getContentView();
		// The type popup's listener is called directly with position 0 and no view. No activity
		// has that type, so the list empties and rl_prompt shows.
		types.getOnItemClickListener().onItemClick(types, null, 0, 0); // 亲子活动
		waitFor("no 亲子活动", () -> rows(lv) == 0 && main.findViewById(R.id.rl_prompt).getVisibility() == View.VISIBLE);
		click(main, R.id.ll_Class);
		types = (ListView) popup().getContentView();
		types.getOnItemClickListener().onItemClick(types, null, 1, 1); // 户外活动
		View d3 = row(lv, D3);
		assertEquals("户外活动", ((TextView) main.findViewById(R.id.tv_class)).getText().toString());
		// A row click starts the detail page with the activity's id in diaryActivityId, and the
		// test then starts that intent itself.
		lv.performItemClick(d3, lv.getPositionForView(d3), 0);
		Intent open = nextStarted(ActivitiesdetailsActivity.class);
		assertEquals("d3", open.getStringExtra("diaryActivityId"));
		ActivitiesdetailsActivity page = start(ActivitiesdetailsActivity.class, open);
		View row = row(list(page, R.id.lv_activityDetail), D3);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_label2).getVisibility()); // 2 is invited
		assertEquals("1人已参加", ((TextView) row.findViewById(R.id.tv_attend_count)).getText().toString());
	}

	/** On an activity's page, collect, attend, like, reply then a plain comment, and share. */
	@Test
	public void collectAttendLikeCommentAndShare() {
		// Activity a9 starts with one comment, c9 by user 3, so tapping it replies to 3 and the
		// later plain comment makes three in all.
		store("diaries", "{id:'a9', creatorId:'3', diaryOrActivity:1, visibleType:0, content:'亲子运动会', createTime:'1700200000000',"
				+ " activityType:'1', activityTownId:'2', activityPlace:'体育馆', activityPhone:'', activityStartTime:'1893456000000',"
				+ " activityEndTime:'1893470400000', comments:[{id:'c9', creatorId:'3', replyUserId:'', content:'欢迎', createTime:'1700200000001'}]}");
		login("13800000002", "123456");
		Intent open = new Intent(app(), ActivitiesdetailsActivity.class).putExtra("diaryActivityId", "a9")
				.putExtra("shareId", "a9").putExtra("content", "亲子运动会");
		ActivitiesdetailsActivity page = start(ActivitiesdetailsActivity.class, open);
		ListView lv = list(page, R.id.lv_activityDetail);
		row(lv, "亲子运动会").findViewById(R.id.ll_collection).performClick();
		waitFor("collected", () -> has(diary("a9").optJSONArray("collects"), "2"));
		row(lv, "亲子运动会").findViewById(R.id.ll_in_people).performClick();
		waitFor("attending", () -> has(diary("a9").optJSONArray("attends"), "2"));
		row(lv, "亲子运动会").findViewById(R.id.v_islike).performClick();
		waitFor("liked", () -> has(diary("a9").optJSONArray("likes"), "2"));
		// One collect, by user 2, shows as (1人已收藏).
		waitFor("collect count shown", () -> "(1人已收藏)".equals(((TextView) row(lv, "亲子运动会").findViewById(R.id.tv_Interested_people)).getText().toString()));

		FeedTest.commentRow(row(lv, "亲子运动会"), R.id.tv_comment_content).performClick();
		send("好的");
		waitFor("reply", () -> "2".equals(lastComment("a9").optString("creatorId")));
		assertEquals("3", lastComment("a9").optString("replyUserId"));
		// The comment button starts a plain comment, so its replyUserId is stored empty, unlike
		// the reply above.
		row(lv, "亲子运动会").findViewById(R.id.v_iscomment).performClick();
		send("几点集合");
		waitFor("comment", () -> diary("a9").optJSONArray("comments").length() == 3);
		assertEquals("", lastComment("a9").optString("replyUserId"));

		click(page, R.id.rl_right1);
		// Item 0 of the share targets is clicked, and the sent request's page link must end with
		// the activity's id.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview)).performItemClick(0);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("mobilex/view/query?t=a9"));
	}

	/** The creator deletes an own activity from the square. */
	@Test
	public void creatorDeletesOwnActivity() {
		// User 3 created d3, so its row offers tv_delete. Confirming with dialog item 0 removes d3
		// from the store and empties the square.
		MyFragmentActivity main = login("13800000003", "123456");
		click(main, R.id.ll_square);
		ListView lv = list(main, R.id.lv_squareList);
		row(lv, D3).findViewById(R.id.tv_delete).performClick();
		dialogItem(0);
		waitFor("deleted", () -> diary("d3") == null && rows(lv) == 0);
	}
}
