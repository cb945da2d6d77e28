/*
 * Checks the "me" tab of the main screen: the logged-in parent's nickname and avatar, which rows
 * show, which screen each row starts, and the hotline call. It also checks that the school rows
 * are hidden for a user flagged as a new-app user. The screens whose rows are hidden are started
 * directly to see that they build and load.
 */
package com.valsaria.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.FriendsActivity;
import com.valsaria.huayoutong.diary.GrowUpDailyListActivity;
import com.valsaria.huayoutong.me.*;
import com.valsaria.utils.Const;
import com.valsaria.view.R;
import com.valsaria.widget.chart.ChartView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "Me" tab (name, avatar, rows, hotline) and the screens nothing shows. */
public class MeTabTest extends MeCase {

	@Test
	public void showsProfileAndOpensEachRowsScreen() {
		MyFragmentActivity main = meTab("13800000002");
		waitFor("nickname", () -> "小明妈妈".equals(((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString()));
		// The avatar counts as loaded once the image loader's memory cache holds a key that starts
		// with the user's photo URL, since the key may carry more after it.
		waitFor("avatar", () -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(k -> k.startsWith(Const.imgFileUrl + "u/2/head.jpg")));

		// Each entry pairs a visible row with the screen its tap must start.
		Object[][] rows = { { R.id.rl_userInfo, UserInfoActivity.class }, { R.id.rl_growth_drop, GrowthdropActivity.class },
				{ R.id.rl_campus_notice, NoticeActivity.class }, { R.id.rl_parents_evaluation, ParentsEvaluationActivity.class },
				{ R.id.rl_msg_management, MsgManagementActivity.class }, { R.id.rl_my_friend, FriendsActivity.class },
				{ R.id.rl_message_record, Message_recordActivity.class }, { R.id.rl_my_concern, MyconcernActivity.class },
				{ R.id.rl_in_activities, InactivitiesActivity.class }, { R.id.rl_my_diarybook, MydiarybookActivity.class },
				{ R.id.rl_received_invitation, ReceivedinvitationActivity.class }, { R.id.rl_about, AboutActivity.class },
				{ R.id.rl_share, QuickmarkActivity.class } };
		for (Object[] row : rows) {
			assertEquals(View.VISIBLE, main.findViewById((Integer) row[0]).getVisibility());
			click(main, (Integer) row[0]);
			nextStarted((Class<? extends Activity>) row[1]);
		}
		// The diary row opens the diary list for the user's own id, 2.
		click(main, R.id.rl_userdiary);
		assertEquals("2", nextStarted(GrowUpDailyListActivity.class).getStringExtra("id"));
		for (int hidden : new int[] { R.id.rl_campus_dynamics, R.id.rl_mail_list, R.id.rl_hight_weight }) {
			assertEquals(View.GONE, main.findViewById(hidden).getVisibility());
		}

		// The hint's first clickable span opens a confirmation dialog, and its positive button
		// starts a call intent once the main looper is idled.
		TextView hint = main.findViewById(R.id.tv_me_hint);
		((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0100", call.getDataString());
	}

	@Test
	public void schoolRowsOnlyForOldAppUsers() {
		// Marks user 3 as a new-app user, after which the four school rows and their two divider
		// lines are hidden while the friend row still shows.
		store("users", "3", "isnewappuser", "1");
		MyFragmentActivity main = meTab("13800000003");
		for (int row : new int[] { R.id.rl_growth_drop, R.id.rl_campus_notice, R.id.rl_parents_evaluation, R.id.rl_msg_management,
				R.id.v_line1, R.id.v_line2 }) {
			assertEquals(View.GONE, main.findViewById(row).getVisibility());
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_my_friend).getVisibility());
	}

	@Test
	public void hiddenScreensRunWhenStarted() {
		login("13800000002", "123456");
		assertEquals("校园动态", text(start(Campus_DynamicActivity.class), R.id.tv_titleName));
		assertEquals("我的好友", text(start(MyfriendActivity.class), R.id.tv_titleName));
		MaillistActivity mail = start(MaillistActivity.class);
		settle(); // the address book's answer
		// The request-failed toast must not appear after the address book's answer.
		assertFalse("请求数据失败!", toasted("请求数据失败!"));
		assertEquals("班级通讯录", text(mail, R.id.tv_titleName));
		// The height and weight screen puts a ChartView as the first child of each graph
		// container.
		HightwightActivity chart = start(HightwightActivity.class);
		assertTrue(((LinearLayout) chart.findViewById(R.id.graph1)).getChildAt(0) instanceof ChartView);
		assertTrue(((LinearLayout) chart.findViewById(R.id.graph2)).getChildAt(0) instanceof ChartView);
	}

}
