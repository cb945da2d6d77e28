/*
 * Drives GrowUpCameraActivity, the writing screen, and checks what the fake server stores. The
 * diary test puts pictures on the device, picks one in PhotoSelectorActivity and publishes. It
 * then runs the DailyUploadService that publishing started and waits for the file to be uploaded
 * and its cache row to clear. The activity test sets the wheels and fields, feeds back an invite
 * result and reads the stored fields. newest finds a stored diary by its content parsed from HTML.
 */
package com.valsaria.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.photoselector.ui.PhotoSelectorActivity;
import com.valsaria.enity.MyFriends;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.GrowUpCameraActivity;
import com.valsaria.huayoutong.diary.SelectFriendActivity;
import com.valsaria.service.DailyUploadService;
import com.valsaria.utils.Const;
import com.valsaria.utils.DBHelper.DBHelper;
import com.valsaria.view.R;
import com.valsaria.widget.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/** Composing (GrowUpCameraActivity): a diary with a photo, an activity with its type, area, times and invites. */
public class ComposeTest extends FeedBase {

	/** A diary with text and a photo is stored, its photo uploaded by DailyUploadService, and the feed shows it. */
	@Test
	public void diaryWithPhotoIsPublishedAndUploaded() throws Exception {
		MyFragmentActivity main = login("13800000002", "123456");
		ListView feed = list(main, R.id.lv_diaryList);
		click(main, R.id.bt_write);
		GrowUpCameraActivity camera = next(GrowUpCameraActivity.class);
		type(camera, R.id.upload_content, "今天学会了骑车");
		// Two 8x8 JPEGs go into the public pictures directory. Their modified times differ by
		// 60000 ms, so park.jpg sorts first in the picker.
		for (String name : new String[] { "bike.jpg", "park.jpg" }) { // two pictures on the device, park.jpg the newer
			File jpg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
			try (FileOutputStream out = new FileOutputStream(jpg)) {
				android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
						.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			}
			jpg.setLastModified(name.equals("bike.jpg") ? 1700000000000L : 1700000060000L);
		}
		ViewGroup photos = camera.findViewById(R.id.somePhoto);
		// The last child of the photo strip is the add tile, and clicking it asks for the picker.
		photos.getChildAt(photos.getChildCount() - 1).performClick();
		Intent pick = nextStarted(PhotoSelectorActivity.class);
		PhotoSelectorActivity picker = start(PhotoSelectorActivity.class, pick);
		// The picker's views are reached by position: the root's child 1 is the photo list and
		// child 0 the confirm control.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView shown = (ListView) root.getChildAt(1);
		assertEquals(2, shown.getCount());
		assertEquals("park.jpg", shown.getItemAtPosition(0)); // newest first
		assertEquals("bike.jpg", shown.getItemAtPosition(1));
		// Item 1 is bike.jpg.
		shown.performItemClick(null, 1, 1);
		root.getChildAt(0).performClick(); // 确定
		// The picker's result is handed back by hand so the camera screen adds the chosen photo.
		shadowOf(camera).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(2, photos.getChildCount()); // the photo and the add tile
		click(camera, R.id.uploadButton);
		waitFor("diary stored and the screen closed", () -> newest("今天学会了骑车") != null && camera.isFinishing());
		// The first entry of links is the key the photo is uploaded and cached under.
		String key = newest("今天学会了骑车").getJSONArray("links").getString(0);

		Intent upload = shadowOf(app()).getNextStartedService();
		assertEquals(DailyUploadService.class.getName(), upload.getComponent().getClassName());
		// The service is run by hand with the intent publishing started. The wait needs the server
		// to hold the file and the cachefile table to hold no row for that key.
		Robolectric.buildService(DailyUploadService.class, upload).create().startCommand(0, 1);
		waitFor("photo uploaded", () -> server.store.files.containsKey(key)
				&& DBHelper.getInstance(app(), "cachefile").findBykey(key).getCount() == 0);

		// After a pull-down refresh, the feed must contain the new diary's row.
		pullDown(feed);
		row(feed, "今天学会了骑车");
	}

	/** An activity carries the type and area ids, this year's times, place, phone and the invited friends. */
	@Test
	public void activityIsPublishedWithTypeAreaTimesAndInvites() throws Exception {
		MyFragmentActivity main = login("13800000002", "123456");
		list(main, R.id.lv_diaryList);
		click(main, R.id.bt_write);
		GrowUpCameraActivity camera = next(GrowUpCameraActivity.class);
		click(camera, R.id.rl_send_activity);
		// Waits until the publish page cache exists before the type and area fields are used.
		waitFor("types", () -> com.valsaria.utils.PageCache.getCache(com.valsaria.utils.PageCache.publish, camera) != null);
		type(camera, R.id.upload_content, "周末亲子烘焙");
		// A tap opens a wheel; the next tap on any of the fields closes it and takes the wheel's value.
		for (int id : new int[] {R.id.tv_activeArea, R.id.tv_active, R.id.tv_active, R.id.tv_startTime, R.id.tv_startTime}) {
			click(camera, id);
		}
		// The stop-time wheel moves its year one item ahead, so the stored end year is the start
		// year plus one.
		click(camera, R.id.tv_stopTime);
		((WheelView) camera.findViewById(R.id.stop_year)).setCurrentItem(1); // next year
		click(camera, R.id.tv_stopTime);
		type(camera, R.id.et_detailed_address, "面包坊");
		type(camera, R.id.et_phone, "13800000002");
		click(camera, R.id.rl_Invite);
		MyFriends friend = new MyFriends();
		friend.setId("3");
		ArrayList<MyFriends> invited = new ArrayList<MyFriends>();
		invited.add(friend);
		// The invite result is built in the test instead of running the picker: friend 3 under
		// invite_friends, with code INVITE_FRIENDS.
		shadowOf(camera).receiveResult(nextStarted(SelectFriendActivity.class), Const.INVITE_FRIENDS,
				new Intent().putExtra("invite_friends", invited));
		click(camera, R.id.uploadButton);
		waitFor("activity stored", () -> newest("周末亲子烘焙") != null);

		JSONObject a = newest("周末亲子烘焙");
		// diaryOrActivity 1 marks an activity; the wheels were opened and closed without
		// scrolling, and the stored type and town ids are both 1.
		assertEquals(1, a.getInt("diaryOrActivity"));
		assertEquals("1", a.getString("activityType"));
		assertEquals("1", a.getString("activityTownId"));
		assertEquals("面包坊", a.getString("activityPlace"));
		assertEquals("13800000002", a.getString("activityPhone"));
		assertTrue(has(a.getJSONArray("invites"), "3"));
		Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
		start.setTimeInMillis(a.getLong("activityStartTime"));
		end.setTimeInMillis(a.getLong("activityEndTime"));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), start.get(Calendar.YEAR));
		assertEquals(start.get(Calendar.YEAR) + 1, end.get(Calendar.YEAR));
		// Publishing also leaves messages record p1.
		assertNotNull(record("messages", "p1"));
	}

	/** Leaving an empty form closes it; with text, 返回 and the Back key both ask first. */
	@Test
	public void leavingAsksOnlyWhenSomethingWasWritten() {
		// An empty form finishes on rl_back with no dialog.
		GrowUpCameraActivity empty = start(GrowUpCameraActivity.class);
		click(empty, R.id.rl_back);
		assertTrue(empty.isFinishing());

		GrowUpCameraActivity camera = start(GrowUpCameraActivity.class);
		type(camera, R.id.upload_content, "写了一半");
		// The Back key is sent as a down then an up event, and the confirm dialog shows only after
		// idling.
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(10);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你是否放弃编辑？", shadowOf(ask).getMessage().toString());
		assertFalse(camera.isFinishing());
		// The positive button gives up the edit and finishes the screen.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(camera.isFinishing());
	}

	/** The stored diary with this content, or null. */
	JSONObject newest(String content) {
		// Scans every stored diary, parsing and trimming the HTML content before comparing, and
		// returns the first match.
		JSONArray all = stored("diaries");
		for (int i = 0; i < all.length(); i++) {
			if (android.text.Html.fromHtml(all.optJSONObject(i).optString("content")).toString().trim().equals(content)) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}
}
