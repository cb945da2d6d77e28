/*
 * Imitates push delivery by sending the push service's broadcast actions with a JSON extras
 * string, and checks what the app's receiver does with them. An opened notification must lead to
 * the main screen and then to a screen chosen by pushType, filled from the extras. A received
 * custom message must be rebroadcast under the logged-in role's own action with its extras
 * unchanged, and something must be registered to receive that action.
 */
package com.valsaria.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaria.AppTest;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.FriendRequestActivity;
import com.valsaria.huayoutong.diary.NewMessageActivity;
import com.valsaria.huayoutong.me.NoticeDetailActivity;
import com.valsaria.view.R;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** Pushes reach the app as the push service's broadcasts to its receiver. */
public class PushTest extends AppTest {

	private void push(String action, String extras) {
		// The whole JSON goes as one string under EXTRA_EXTRA.
		app().sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extras));
	}

	/** The user opens a notification: the main screen opens, then the screen for its type. */
	private <T extends android.app.Activity> T open(String extras, Class<T> screen) {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras);
		// The main screen is taken first, so a receiver that opened only the target screen, or
		// opened them in the other order, fails here.
		next(MyFragmentActivity.class);
		return next(screen);
	}

	@Test
	public void openedNotificationsShowTheirScreens() {
		login("13800000002", "123456");
		// Logging in must set the push alias to the user's id.
		assertEquals("2", JPushInterface.getAlias()); // pushes are addressed to this user

		NoticeDetailActivity notice = open("{\"pushType\":6,\"senderName\":\"王老师\",\"sendTime\":\"1700000000000\","
				+ "\"content\":\"明天春游\"}", NoticeDetailActivity.class);
		// pushType 6 opens the notice detail. The sender is checked both as an intent extra and as
		// shown text.
		assertEquals("王老师", notice.getIntent().getStringExtra("sender"));
		assertEquals("王老师", ((TextView) notice.findViewById(R.id.tv_notice_sender)).getText().toString());
		assertEquals("明天春游", ((TextView) notice.findViewById(R.id.tv_notice_content)).getText().toString());

		FriendRequestActivity request = open("{\"pushType\":7,\"contentId\":\"r9\",\"senderName\":\"小红爸爸\","
				+ "\"senderPhoto\":\"u/3/head.jpg\",\"sendTime\":\"1700000000000\",\"content\":\"加个好友\"}", FriendRequestActivity.class);
		// pushType 7 opens the friend request, with contentId passed on as relationId.
		assertEquals("r9", request.getIntent().getStringExtra("relationId"));
		assertEquals("小红爸爸", ((TextView) request.findViewById(R.id.tv_friend_name)).getText().toString());

		NewMessageActivity message = open("{\"pushType\":1,\"id\":\"n1\",\"contentId\":\"d1\",\"messageType\":0,"
				+ "\"sendTime\":\"1700000000000\",\"targetMessageTitle\":\"小红爸爸\",\"targetMessageContent\":\"赞了你的日志\"}",
				NewMessageActivity.class);
		ListView list = message.findViewById(R.id.new_msg_list);
		// pushType 1 opens the new-message list, which must hold exactly one row built from the
		// push's title and content.
		assertEquals(1, list.getAdapter().getCount());
		// With a null convertView the adapter builds a fresh row, which is read without being
		// attached.
		TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_message_content);
		assertEquals("赞了你的日志", row.getText().toString());
	}

	/** A custom message goes on to the diary list of the logged-in role, which refreshes on its pushType. */
	@Test
	public void customMessageReachesTheRolesDiaryList() {
		login("13800000002", "123456");
		assertRebroadcast("com.valsaria.sms_parent_push");
		login("13800000001", "123456");
		assertRebroadcast("com.valsaria.sms_teacher_push");
	}

	private void assertRebroadcast(String action) {
		String extras = "{\"pushType\":2}";
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, extras);
		// The recorded broadcasts are polled for one whose action and extras both match, which
		// proves the extras were passed on unchanged.
		waitFor(action, () -> shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction()) && extras.equals(i.getStringExtra("extras"))));
		// A receiver must be registered for the action, so the rebroadcast reaches the diary list.
		assertFalse(shadowOf(app()).getReceiversForIntent(new Intent(action)).isEmpty());
		// Clearing the record means the teacher's check sees only broadcasts sent after it.
		shadowOf(app()).clearBroadcastIntents();
	}
}
