/*
 * Drives the friend screens under Robolectric with native graphics, starting each flow from the
 * friends row of the "me" tab and checking both the screens and the server's store. Scanning
 * renders a code bitmap to a temp PNG, hands its file URI to a real CaptureActivity built from the
 * intent the app started, and feeds that activity's result back to the screen that asked. Picking
 * friends ticks rows in the picker and returns the picker's result intent to the group screen. The
 * group tests rely on the seeded store, where user 2 starts with one group holding one member, and
 * the member ids asserted after each step follow from that seed. Deletes are also tried offline
 * and against a failing server route.
 */
package com.valsaria.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.*;

import com.valsaria.huayoutong.diary.*;
import com.valsaria.huayoutong.me.*;
import com.valsaria.utils.Const;
import com.valsaria.utils.QRCodeUtils;
import com.valsaria.view.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.TestServer;

/** Adding friends (own code, scan, search, phone book, add, accept) and friend groups. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest extends MeCase {

	/**
	 * Logs in as the given phone number, opens the "me" tab and builds the friends screen its
	 * friend row starts.
	 */
	private FriendsActivity friends(String user) {
		return open(user, R.id.rl_my_friend, FriendsActivity.class);
	}

	/** Scans a picture of a code through the scanner screen the app starts. */
	private void scan(AddFriendsActivity add, Bitmap code) throws Exception {
		// The code image goes to a temp PNG so that its file URI can be set as the data of the
		// scanner's start intent below.
		File png = File.createTempFile("code", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			code.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Tapping scan must start CaptureActivity, and nextStarted takes that intent so it can be
		// replayed with the picture attached.
		click(add, R.id.rl_scan);
		Intent start = nextStarted(CaptureActivity.class);
		// Copies the app's start intent, adds the PNG's URI as its data, and runs the scanner
		// through setup (create, start, resume) so that it ends with a result.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(start).setData(Uri.fromFile(png))).setup().get();
		// Delivers the scanner's result code and intent to the add screen as if its
		// startActivityForResult had returned.
		shadowOf(add).receiveResult(start, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void scanSearchAndAccept() throws Exception {
		// Seeds a pending invite from user 1 to user 3, so that when user 3 scans user 1's code
		// the profile offers to accept rather than to send a request.
		store("friendInvites", "{id:'r9', senderId:'1', targetId:'3', noteName:'', note:'我是王老师', createTime:'1700100000000'}");
		click(friends("13800000003"), R.id.new_friend);
		AddFriendsActivity add = next(AddFriendsActivity.class);

		// First scans the add screen's own displayed code, which must be refused with the toast
		// saying you cannot add yourself.
		scan(add, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.lv_code)).getDrawable()).getBitmap());
		waitFor("own code read", () -> toasted("不能添加自己为好友"));

		// A freshly generated code for the inviter's number opens the profile in accept mode, with
		// the accept hint shown and the leave-message box hidden.
		scan(add, QRCodeUtils.Create2DCode("13800000001"));
		PersonalInfoActivity person = next(PersonalInfoActivity.class);
		assertEquals("通过请求!", text(person, R.id.tv_hint));
		assertEquals(View.GONE, person.findViewById(R.id.et_leave_msg).getVisibility());
		// The note name typed here is stored on the new friendship row from user 3 to user 1.
		type(person, R.id.et_showNoteName, "王老师");
		click(person, R.id.rl_add);
		waitFor("accepted", person::isFinishing);
		// Accepting sets the static flag Const.isAccept, which is shared across the process rather
		// than held by the screen.
		assertTrue(Const.isAccept);
		assertEquals("王老师", stored("friends", "userId", "3", "friendId", "1").getString("noteName"));

		// Searching a number goes straight to that user's diary list and passes their id, 2, as
		// the "id" extra.
		type(add, R.id.et_phoneNum, "13800000002");
		click(add, R.id.bt_search);
		assertEquals("2", nextStarted(GrowUpDailyListActivity.class).getStringExtra("id"));
	}

	@Test
	public void addsAStrangerFromThePhoneBook() throws Exception {
		// Adds two phone-book rows, one with a number in formatted international form and one
		// plain; the list shows the formatted number with its country prefix and separators
		// stripped.
		for (String[] contact : new String[][] { { "王老师", "+86 138-0000-0001" }, { "李阿姨", "13900000009" } }) {
			ContentValues phone = new ContentValues();
			phone.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, contact[0]);
			phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact[1]);
			app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		}
		click(friends("13800000002"), R.id.new_friend);
		AddFriendsActivity add = next(AddFriendsActivity.class);
		click(add, R.id.rl_address_book);
		ContactsActivity book = next(ContactsActivity.class);
		ListView list = book.findViewById(R.id.lv_contact);
		// Both contacts are listed, and the second one inserted comes first, so the order is
		// checked as well as the count.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list), row = list.getAdapter().getView(1, null, list);
		assertEquals("李阿姨 13900000009", text(first, R.id.tv_contactname) + " " + text(first, R.id.tv_contactnumber));
		assertEquals("王老师 13800000001", text(row, R.id.tv_contactname) + " " + text(row, R.id.tv_contactnumber));
		// Clicking the row whose number belongs to user 1 opens the profile in add mode rather
		// than accept mode.
		list.performItemClick(row, 1, 1);

		PersonalInfoActivity person = next(PersonalInfoActivity.class);
		assertEquals("添加好友", text(person, R.id.tv_hint));
		// The leave-message box is prefilled with a greeting carrying the sender's nickname, and
		// that text becomes the stored invite's note.
		assertEquals("我是小明妈妈", text(person, R.id.et_leave_msg));
		click(person, R.id.rl_add);
		waitFor("request sent", person::isFinishing);
		assertEquals("我是小明妈妈", stored("friendInvites", "senderId", "2", "targetId", "1").getString("note"));
	}

	/** Ticks friends in the friend picker the app started and confirms; answers what the picker hands back. */
	private Intent pick(String... names) {
		// Expects the friend picker to be the next screen started; its adapter is set only once
		// the friend list has loaded, hence the wait.
		SelectFriendActivity2 picker = next(SelectFriendActivity2.class);
		ListView list = picker.findViewById(R.id.lv_myfriendlist);
		waitFor("friends", () -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows are matched by their displayed name; each row whose name was passed is ticked,
			// and the others are left as they are.
			if (java.util.Arrays.asList(names).contains(text(row, R.id.chengshinane))) {
				((CheckBox) row.findViewById(R.id.checkbox1)).setChecked(true);
			}
		}
		// Confirming finishes the picker, and the caller feeds its result intent back to the group
		// screen.
		click(picker, R.id.tv_right);
		waitFor("picker closed", picker::isFinishing);
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void groupsCreatedFilledAndTrimmed() throws Exception {
		// User 2's seeded groups are a single group with one member.
		click(friends("13800000002"), R.id.rl_friend_group);
		FriendGroupActivity groups = next(FriendGroupActivity.class);
		ListView list = groups.findViewById(R.id.lv_friend_group);
		waitFor("groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("同班家长", text(row, R.id.tv_group_name));
		assertEquals("(1)", text(row, R.id.tv_friend_count));

		// The create button starts GroupInfoActivity; the test builds it from that exact intent so
		// it runs in the mode the app chose.
		click(groups, R.id.rl_right1);
		Intent create = nextStarted(GroupInfoActivity.class);
		GroupInfoActivity made = start(GroupInfoActivity.class, create);
		type(made, R.id.et_add_groupname, "亲友");
		click(made, R.id.bt_add_friends);
		ShadowActivity shadow = shadowOf(made);
		Intent toPicker = shadow.peekNextStartedActivityForResult().intent;
		// The picker's answer is delivered with Const.SELECT_FRIENDS as its result code.
		shadow.receiveResult(toPicker, Const.SELECT_FRIENDS, pick("乐乐妈妈", "小红爸爸"));
		ListView picked = made.findViewById(R.id.lv_friend_group);
		// The picked list redraws through the main looper, so the looper is idled for 100 ms
		// before the child views are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, picked.getChildCount());
		picked.getOnItemLongClickListener().onItemLongClick(picked, null, 1, 1); // takes 小红爸爸 out again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, picked.getChildCount());
		click(made, R.id.tv_right); // 保存
		// Saving creates the group with only friend 6 in memberIds, because that is the one member
		// left after the long-click.
		waitFor("group made", () -> stored("friendGroups", "groupName", "亲友") != null);
		assertEquals("[\"6\"]", stored("friendGroups", "groupName", "亲友").getJSONArray("memberIds").toString());
		picked.getOnItemLongClickListener().onItemLongClick(picked, null, 0, 0); // the last one out: nothing left to save
		assertEquals(View.GONE, made.findViewById(R.id.tv_right).getVisibility());

		// Back on the group list, the first row (the seeded group fg1) opens it for viewing, where
		// member changes go to the server at once.
		list.performItemClick(row, 0, 0);
		GroupInfoActivity seen = next(GroupInfoActivity.class);
		ListView members = seen.findViewById(R.id.lv_friend_group);
		waitFor("members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
		click(seen, R.id.bt_add_friends);
		Intent toAdd = shadowOf(seen).peekNextStartedActivityForResult().intent;
		pick("乐乐妈妈");
		// The add is stored before the screen gets any result: adding 6 to fg1's seeded member 3
		// gives the two ids in that order.
		assertEquals("[\"3\",\"6\"]", stored("friendGroups", "id", "fg1").getJSONArray("memberIds").toString());
		// The screen then receives a cancelled result and still reloads to two members, so its
		// reload does not wait for a RESULT_OK answer.
		shadowOf(seen).receiveResult(toAdd, Activity.RESULT_CANCELED, null);
		waitFor("two members", () -> members.getAdapter().getCount() == 2);

		assertEquals("小红爸爸", text(members.getAdapter().getView(0, null, members), R.id.tv_member_name));
		// Removes the top member twice, choosing the first menu item each time, and waits for the
		// count to fall to 1 and then to 0.
		for (int left = 1; left >= 0; left--) {
			members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除
			// Copies the loop variable into an effectively final local so that the lambda can
			// capture it.
			int rows = left;
			waitFor(left + " left", () -> members.getAdapter().getCount() == rows);
		}
		// Both deletes reached the store, which leaves fg1 with an empty member list.
		assertEquals("[]", stored("friendGroups", "id", "fg1").getJSONArray("memberIds").toString());
	}

	/** A member's delete that can't be made, offline or for want of an answer, leaves no wait shown. */
	@Test
	public void aDeleteThatFailsLeavesNoWaitShown() {
		login("13800000002", "123456");
		// Opens fg1 directly in view mode (type 1) without going through the group list.
		GroupInfoActivity seen = start(GroupInfoActivity.class, new Intent(app(), GroupInfoActivity.class).putExtra("type", 1).putExtra("id", "fg1"));
		ListView members = seen.findViewById(R.id.lv_friend_group);
		waitFor("members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
		// Offline, the delete must not leave the latest created dialog, its wait, showing.
		offline();
		members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除
		assertFalse("offline", ShadowDialog.getLatestDialog().isShowing());
		online();
		// Online but with the delete route failing, settle lets the failed answer arrive before
		// the dialog is checked.
		TestServer.failing("mobile/my/delete_friend_group_member");
		members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertFalse("no answer", ShadowDialog.getLatestDialog().isShowing());
	}
}
