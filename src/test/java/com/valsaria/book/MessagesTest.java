/*
 * Checks the message screens for user 2: the main screen's push strip, built from unread messages
 * records, and NewMessageActivity, whose rows open a diary in MessageActvity. The second test sets
 * d1 to visibleType 1 first. It then follows the path from message to diary to the edit screen and
 * checks that the edit screen opens with that visibility and text.
 */
package com.valsaria.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.FriendsActivity;
import com.valsaria.huayoutong.diary.MessageActvity;
import com.valsaria.huayoutong.diary.NewMessageActivity;
import com.valsaria.huayoutong.diary.UpdateDiaryActivity;
import com.valsaria.view.R;

import org.junit.Test;

/** The push message list (as the feed's strip opens it) and one diary opened from a message. */
public class MessagesTest extends BookCase {

	@Test
	public void pushStripShowsACellPerKindAndAFriendRequestOpensTheFriends() {
		// Adds two unread messages of other jpushTypes; with the messages already stored, the
		// strip shows three cells, one per kind, each counting one.
		store("messages", "{userId:'2', jpushType:2, messageType:7, senderId:'4', contentId:'r1', title:'张奶奶请求添加你为好友',"
				+ " content:'我是张奶奶', sendTime:'1700100000000', read:false}");
		store("messages", "{userId:'2', jpushType:3, messageType:6, senderId:'1', contentId:'', title:'通知', content:'明天放假',"
				+ " sendTime:'1700100000000', read:false}");
		MyFragmentActivity main = login("13800000002", "123456");
		idle(600);
		ListView strip = main.findViewById(R.id.jpush_gridview);
		waitFor("a cell per kind", () -> rows(strip) == 3);
		// Expected icon resource for each cell, in strip order.
		int[] icons = {R.drawable.ly1, R.drawable.add2, R.drawable.tz3};
		for (int i = 0; i < 3; i++) {
			View cell = strip.getAdapter().getView(i, null, strip);
			assertEquals("1", ((TextView) cell.findViewById(R.id.new_msg_number)).getText().toString());
			assertEquals(icons[i], shadowOf(cell.findViewById(R.id.msg_item_head_icon).getBackground()).getCreatedFromResId());
		}
		// Clicking cell 1, the friend-request kind, opens FriendsActivity and removes that cell,
		// leaving two.
		shadowOf(strip).performItemClick(1);
		nextStarted(FriendsActivity.class);
		assertEquals(2, rows(strip));
	}

	@Test
	public void aMessageOpensItsDiaryWhichKeepsItsVisibilityWhenEdited() {
		set("diaries", "d1", "visibleType", 1); // only me
		login("13800000002", "123456");
		NewMessageActivity messages = start(NewMessageActivity.class);
		ListView lv = messages.findViewById(R.id.new_msg_list);
		// The like message's row is found by its shown text; its icon is visible, and its image
		// view is gone.
		View like = row(lv, R.id.tv_sendno_name, "小红爸爸赞了你");
		assertEquals(View.VISIBLE, like.findViewById(R.id.v_message_icon).getVisibility());
		assertEquals(View.GONE, like.findViewById(R.id.diary_image).getVisibility()); // d1 has no photo
		lv.performItemClick(like, 0, 0);

		MessageActvity one = next(MessageActvity.class);
		View diary = row(one.findViewById(R.id.lv_message), R.id.tv_Diarycontent, "小明今天自己穿好了衣服。");
		more(diary, 3); // 修改
		UpdateDiaryActivity edit = next(UpdateDiaryActivity.class);
		assertTrue(((RadioButton) edit.findViewById(R.id.maleButton)).isChecked());
		assertEquals("小明今天自己穿好了衣服。", ((TextView) edit.findViewById(R.id.et_upload_content)).getText().toString());
	}
}
