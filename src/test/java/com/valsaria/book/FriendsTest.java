/*
 * Exercises the friends screens for user 2 against stored friends, friendInvites and friendGroups
 * records. Tests reach FriendsActivity through the me tab or friends(), act on rows by building
 * adapter views or calling the long-click listener, and check the list order and the stored
 * records, often in both directions. Each picker test first starts SelectFriendActivity or
 * SelectFriendActivity2 with the intent the calling screen asked for. It then hands the picker's
 * result code and intent back with receiveResult, so the calling screen handles them as a real
 * result.
 */
package com.valsaria.book;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaria.enity.DiaryData;
import com.valsaria.enity.MyFriends;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.FriendRequestActivity;
import com.valsaria.huayoutong.diary.FriendsActivity;
import com.valsaria.huayoutong.diary.GrowUpCameraActivity;
import com.valsaria.huayoutong.diary.GrowUpDailyListActivity;
import com.valsaria.huayoutong.diary.SelectFriendActivity;
import com.valsaria.huayoutong.diary.SelectFriendActivity2;
import com.valsaria.huayoutong.me.GroupInfoActivity;
import com.valsaria.utils.Const;
import com.valsaria.view.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Friends and pending requests, a request from a push, picking friends to invite or to put in a group. */
public class FriendsTest extends BookCase {

	/**
	 * Returns the friends record from userId to friendId, or null once it is gone; a friendship
	 * here is one record per direction.
	 */
	JSONObject friend(String userId, String friendId) {
		return stored("friends", "userId", userId, "friendId", friendId);
	}

	/**
	 * Reads a row's shown name from a view built fresh by the adapter, so it does not depend on
	 * which rows the list has laid out.
	 */
	static String name(ListView lv, int row) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.chengshinane)).getText().toString();
	}

	/**
	 * Waits only for a non-empty list, so callers then work on whatever rows have loaded.
	 */
	FriendsActivity friends() {
		FriendsActivity friends = start(FriendsActivity.class);
		waitFor("friends", () -> rows(friends.findViewById(R.id.lv_friendlist)) > 0);
		return friends;
	}

	@Test
	public void friendsAndARequestShowAndAcceptingAddsTheFriend() {
		MyFragmentActivity main = login("13800000002", "123456");
		// Reaches the friends screen through the me tab.
		click(main, R.id.ll_me);
		click(main, R.id.rl_my_friend);
		FriendsActivity friends = next(FriendsActivity.class);
		ListView lv = friends.findViewById(R.id.lv_friendlist);
		waitFor("friends", () -> rows(lv) == 2);
		assertEquals("乐乐妈妈", name(lv, 0)); // sorted by pinyin initial, L before X
		// The second row carries alpha letter X, marking the start of its initial group.
		assertEquals("X", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.alpha)).getText().toString());
		ListView invites = friends.findViewById(R.id.lv_friend_invite);
		waitFor("the request", () -> rows(invites) == 1);
		// The request strip is visible because a pending request exists.
		assertEquals(View.VISIBLE, friends.findViewById(R.id.ll_friend_invite).getVisibility());
		View request = invites.getAdapter().getView(0, null, invites);
		assertEquals("张奶奶", ((TextView) request.findViewById(R.id.tv_list_title)).getText().toString());

		// Accepting restarts FriendsActivity: the old instance finishes, and the new one lists
		// three friends with user 4 last, while invite r1 is deleted.
		request.findViewById(R.id.bt_accept).performClick();
		FriendsActivity again = next(FriendsActivity.class);
		assertEquals(true, friends.isFinishing());
		ListView now = again.findViewById(R.id.lv_friendlist);
		waitFor("three friends", () -> rows(now) == 3);
		assertEquals("张奶奶", name(now, 2)); // Z
		assertNotNull(friend("4", "2"));
		assertNull(stored("friendInvites", "id", "r1"));
	}

	@Test
	public void declinedRequestGoesAndNoFriendIsAdded() {
		login("13800000002", "123456");
		FriendsActivity friends = friends();
		ListView invites = friends.findViewById(R.id.lv_friend_invite);
		// Child views exist only after layout, so each poll asks for a layout until the invite row
		// is attached; the long click needs a real child, not a freshly built adapter view.
		waitFor("the request's row", () -> {
			invites.requestLayout();
			return invites.getChildCount() == 1;
		});
		invites.getChildAt(0).performLongClick();
		dialogItem(0); // 删除
		// A decline also reopens the screen; the invite is gone and no friends record from 2 to 4
		// is created.
		next(FriendsActivity.class);
		assertNull(stored("friendInvites", "id", "r1"));
		assertNull(friend("2", "4"));
	}

	@Test
	public void noteNameRenamesAndDeleteEndsTheFriendshipBothWays() {
		login("13800000002", "123456");
		FriendsActivity friends = friends();
		ListView lv = friends.findViewById(R.id.lv_friendlist);
		// A long click on row 1 opens the menu, and the note dialog comes prefilled with that
		// friend's current name.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		dialogItem(0); // 设置或修改备注名
		Dialog note = ShadowDialog.getLatestDialog();
		EditText name = note.findViewById(R.id.et_note_name);
		assertEquals("小红爸爸", name.getText().toString());
		name.setText("红红爸");
		note.findViewById(R.id.tv_finish).performClick();
		// The renamed friend moves to row 0, and the new noteName is stored on the record from 2
		// to 3.
		waitFor("the new name first (H before L)", () -> "红红爸".equals(name(lv, 0)));
		assertEquals("红红爸", friend("2", "3").optString("noteName"));

		// Row 1 is now user 6; the second menu item deletes, removing the record in each
		// direction.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		dialogItem(1); // 删除 乐乐妈妈
		waitFor("one friend left", () -> rows(lv) == 1);
		assertNull(friend("2", "6"));
		assertNull(friend("6", "2"));
	}

	/** Of two friends with one name, a tap opens, the note dialog names and a delete ends only the row's friend. */
	@Test
	public void aFriendSharingANameIsOpenedAndDeletedAlone() {
		// User 4 gets the same noteName as user 6, so the two rows can be told apart only by
		// position.
		store("friends", "{userId:'2', friendId:'4', noteName:'乐乐妈妈'}"); // after 6's 乐乐妈妈
		login("13800000002", "123456");
		FriendsActivity friends = friends();
		ListView lv = friends.findViewById(R.id.lv_friendlist);
		lv.performItemClick(null, 1, 1);
		// The tap must start the daily list for user 4 only; a second started activity would fail
		// the null check that follows.
		assertEquals("4", nextStarted(GrowUpDailyListActivity.class).getStringExtra("id"));
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Counting shown dialogs first lets the check below see that exactly the menu and one note
		// dialog were added.
		int dialogs = ShadowDialog.getShownDialogs().size();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		dialogItem(0); // 设置或修改备注名
		assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size()); // the menu and one note dialog
		// Row 0 is user 6; deleting it must leave the record for user 4, who has the same name.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		dialogItem(1); // 删除
		waitFor("two friends left", () -> rows(lv) == 2);
		assertNull(friend("2", "6"));
		assertNotNull(friend("2", "4"));
	}

	@Test
	public void requestFromAPushIsAccepted() {
		login("13800000002", "123456");
		// relationId points at the stored invite r1, and senderName is the name the screen is
		// checked to show.
		Intent push = new Intent(app(), FriendRequestActivity.class);
		push.putExtra("relationId", "r1");
		push.putExtra("senderName", "张奶奶");
		push.putExtra("senderPhoto", "u/4/head.jpg");
		push.putExtra("createTime", "2023-11-16 09:46:40");
		push.putExtra("content", "我是张奶奶");
		FriendRequestActivity request = start(FriendRequestActivity.class, push);
		assertEquals("张奶奶", ((TextView) request.findViewById(R.id.tv_friend_name)).getText().toString());
		// Accepting opens the friends list, shows a toast, finishes the request screen, and
		// creates the record in each direction.
		click(request, R.id.bt_accept);
		nextStarted(FriendsActivity.class);
		assertTrue("已添加为好友", toasted("已添加为好友"));
		assertEquals(true, request.isFinishing());
		assertNotNull(friend("2", "4"));
		assertNotNull(friend("4", "2"));
	}

	@Test
	public void pickedFriendsComeBackToTheActivityBeingWritten() throws Exception {
		MyFragmentActivity main = login("13800000002", "123456");
		// Activity mode is chosen on the writing screen before asking to invite friends.
		click(main, R.id.bt_write);
		GrowUpCameraActivity camera = next(GrowUpCameraActivity.class);
		click(camera, R.id.rl_send_activity);
		click(camera, R.id.rl_Invite);
		// Robolectric records a startActivityForResult without running it, so the picker is
		// started by hand with the recorded intent.
		ShadowActivity.IntentForResult asked = shadowOf(camera).getNextStartedActivityForResult();
		SelectFriendActivity select = start(SelectFriendActivity.class, asked.intent);
		ListView lv = select.findViewById(R.id.lv_myfriendlist);
		waitFor("friends", () -> rows(lv) == 2);
		((CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.checkbox1)).setChecked(true);
		TextView ok = select.findViewById(R.id.tv_right);
		assertEquals("确定(1)", ok.getText().toString());
		ok.performClick();
		// INVITE_FRIENDS is the result code the camera screen then receives.
		assertEquals(Const.INVITE_FRIENDS, shadowOf(select).getResultCode());

		shadowOf(camera).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// diaryData is private, so reflection reads the invite ids the camera screen kept from the
		// result.
		Field field = GrowUpCameraActivity.class.getDeclaredField("diaryData");
		field.setAccessible(true);
		assertEquals("3", ((DiaryData) field.get(camera)).getInvite_friendsId()[0]);
	}

	@Test
	public void allFriendsBecomeTheNewGroupsMembers() {
		login("13800000002", "123456");
		Intent create = new Intent(app(), GroupInfoActivity.class);
		create.putExtra("type", 0);
		GroupInfoActivity group = start(GroupInfoActivity.class, create);
		click(group, R.id.bt_add_friends);
		ShadowActivity.IntentForResult asked = shadowOf(group).getNextStartedActivityForResult();
		SelectFriendActivity2 select = start(SelectFriendActivity2.class, asked.intent);
		waitFor("friends", () -> rows(select.findViewById(R.id.lv_myfriendlist)) == 2);
		// rl_allfriend returns every friend at once, with SELECT_FRIENDS and a serializable list
		// under select_friends.
		click(select, R.id.rl_allfriend);
		assertEquals(Const.SELECT_FRIENDS, shadowOf(select).getResultCode());
		@SuppressWarnings("unchecked")
		List<MyFriends> picked = (List<MyFriends>) shadowOf(select).getResultIntent().getSerializableExtra("select_friends");
		assertEquals(2, picked.size());

		// Handing the result back fills the group's member list with both friends.
		shadowOf(group).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(2, rows(group.findViewById(R.id.lv_friend_group)));
	}

	/** The friend picker of a parent with two friends, opened with the group's members as GroupInfoActivity opens it. */
	private SelectFriendActivity2 picker(Intent open, String... memberIds) {
		login("13800000002", "123456");
		// Each current member is a MyFriends with only its id set, passed to the picker under
		// Friendslist.
		java.util.ArrayList<MyFriends> members = new java.util.ArrayList<MyFriends>();
		for (String id : memberIds) {
			MyFriends member = new MyFriends();
			member.setId(id);
			members.add(member);
		}
		SelectFriendActivity2 select = start(SelectFriendActivity2.class, open.putExtra("Friendslist", members));
		waitFor("friends", () -> rows(select.findViewById(R.id.lv_myfriendlist)) == 2);
		return select;
	}

	@Test
	public void friendsPickedForAGroupAreSaved() {
		// With type 1 and id fg1, the picker saves to group fg1 on confirm; ticking row 0 leaves
		// the stored members as 3 then 6.
		SelectFriendActivity2 select = picker(new Intent(app(), SelectFriendActivity2.class).putExtra("type", 1).putExtra("id", "fg1"));
		ListView lv = select.findViewById(R.id.lv_myfriendlist);
		((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.checkbox1)).setChecked(true);
		click(select, R.id.tv_right);
		waitFor("saved", select::isFinishing);
		assertEquals("[\"3\",\"6\"]", stored("friendGroups", "id", "fg1").optJSONArray("memberIds").toString());
	}

	/** "所有好友" for an existing group saves the friends not yet in it. */
	@Test
	public void allFriendsJoinAnExistingGroup() {
		// Member 3 is passed as already in the group, and all-friends then saves the group as 3
		// and 6.
		SelectFriendActivity2 select = picker(new Intent(app(), SelectFriendActivity2.class).putExtra("type", 1).putExtra("id", "fg1"), "3");
		click(select, R.id.rl_allfriend);
		waitFor("saved", select::isFinishing);
		assertEquals("[\"3\",\"6\"]", stored("friendGroups", "id", "fg1").optJSONArray("memberIds").toString());
	}

	/** A row recycled from a group's member to another friend shows that friend's tick and lock, and the picks stay. */
	@Test
	public void aRecycledRowShowsItsOwnFriendsTick() {
		SelectFriendActivity2 select = picker(new Intent(app(), SelectFriendActivity2.class), "3");
		ListView lv = select.findViewById(R.id.lv_myfriendlist);
		android.widget.ListAdapter adapter = lv.getAdapter();
		// The member's box is not clickable, so if row 0's box is clickable the member sits at row
		// 1, and otherwise at row 0.
		int shown = ((CheckBox) adapter.getView(0, null, lv).findViewById(R.id.checkbox1)).isClickable() ? 1 : 0;
		View row = adapter.getView(shown, null, lv); // the member: ticked and locked
		// The member's row view is reused as convertView for the other friend, whose box must then
		// be unticked and clickable.
		CheckBox box = (CheckBox) adapter.getView(1 - shown, row, lv).findViewById(R.id.checkbox1);
		assertEquals(false, box.isChecked());
		assertEquals(true, box.isClickable());
		box.setChecked(true);
		// Reusing the view for the member again must not drop the other friend's pick, so the
		// confirm count still reads 1.
		adapter.getView(shown, row, lv); // the member again: the friend's pick stays
		assertEquals("确定(1)", ((TextView) select.findViewById(R.id.tv_right)).getText().toString());
	}
}
