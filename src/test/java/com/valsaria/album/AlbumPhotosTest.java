/*
 * Robolectric tests of one album's photo screen, GrowUpDetailListActivity. homeAlbum opens the
 * parent's first home album with its three photos, and menu long-presses a grid cell and picks
 * from the list dialog that appears. Deletes go through the single-photo menu item and through
 * multi-select, and photosIn reads the server's store back to check what remains, including with a
 * photo being sent in the first cell and with a failing server. Other tests make a puzzle from a
 * photo and check the WeChat request recorded by WXAPIFactory, and open a photo from an album with
 * more than a page of photos.
 */
package com.valsaria.album;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valsaria.huayoutong.photo_album.GrowUpDetailListActivity;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.utils.Const;
import com.valsaria.view.R;
import com.valsaria.widget.MyShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import server.TestServer;

/** One album's photos: delete one and several, a puzzle shared to WeChat, a photo opened, every page shown. */
public class AlbumPhotosTest extends AlbumCase {

	GrowUpDetailListActivity homeAlbum() {
		GrowUpDetailListActivity photos = open(albumTab("13800000002"), R.id.familygrid, 0);
		// Three photos are expected, newest first: p3, p2, p1.
		waitFor("photos", () -> count(photos.findViewById(R.id.gd_photo)) == 3);
		settle(); // the second page's answer, which resets the selection, comes before a test acts
		return photos;
	}

	/** Long-presses a photo and picks an item of its menu (0 puzzle, 1 delete, 2 select several). */
	static void menu(GrowUpDetailListActivity a, int position, int item) {
		GridView g = a.findViewById(R.id.gd_photo);
		// The long-click listener is called directly with the cell and its position; the menu is
		// then the latest AlertDialog, whose list item is clicked by index.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(position), position, position);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
	}

	@Test
	public void deletesOneThenSeveral() {
		GrowUpDetailListActivity photos = homeAlbum();
		menu(photos, 0, 1);
		// Deleting position 0 removes p3, the newest, leaving p1,p2 in store order.
		waitFor("one deleted", () -> photosIn("a1").equals("p1,p2") && count(photos.findViewById(R.id.gd_photo)) == 2);
		assertTrue("删除成功", toasted("删除成功"));

		// Item 2 opens multi-select and its controller bar; select-all then delete must empty both
		// the store and the grid.
		menu(photos, 0, 2);
		assertEquals(View.VISIBLE, photos.findViewById(R.id.controller).getVisibility());
		click(photos, R.id.allselect);
		click(photos, R.id.delete);
		waitFor("all deleted", () -> photosIn("a1").isEmpty() && count(photos.findViewById(R.id.gd_photo)) == 0);
	}

	@Test
	public void deletesTheSelectedPhotosBesidesOneBeingSent() {
		GrowUpDetailListActivity photos = homeAlbum(); // p3, p2, p1
		GridView grid = photos.findViewById(R.id.gd_photo);
		Const.isUpload = true; // back from the upload screen: the photo being sent comes first
		// The single local path is the photo being sent; it adds a fourth cell at position 0.
		Const.uploadingPhotos = new ArrayList<String>(Collections.singletonList("/sdcard/x.jpg"));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(photos);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(photos);
		// Clearing isUpload after the resume keeps it from affecting the rest of the test.
		Const.isUpload = false;
		waitFor("four photos", () -> count(grid) == 4);
		settle();

		// The upload cell shifts positions by one: position 1 is p3 and position 2 is p2.
		menu(photos, 1, 2);
		grid.performItemClick(grid.getChildAt(2), 2, 2); // p2 selected
		menu(photos, 1, 1); // p3 deleted alone
		waitFor("p3 deleted", () -> photosIn("a1").equals("p1,p2") && count(grid) == 3);
		// The selection made before the single delete survives it, so the delete button then
		// removes only p2.
		click(photos, R.id.delete);
		waitFor("p2 deleted", () -> photosIn("a1").equals("p1") && count(grid) == 2);
		click(photos, R.id.allselect);
		click(photos, R.id.delete);
		// Only the upload cell is left in the grid after the last delete.
		waitFor("p1 deleted", () -> photosIn("a1").isEmpty() && count(grid) == 1);
	}

	@Test
	public void aSelectionLeftIsNotDeleted() {
		GrowUpDetailListActivity photos = homeAlbum(); // p3, p2, p1
		GridView grid = photos.findViewById(R.id.gd_photo);
		menu(photos, 0, 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0); // p3 selected, then the selection left
		click(photos, R.id.returnbtn);
		// Entering multi-select again starts with an empty selection, so only the newly tapped p2
		// is deleted and p3 stays.
		menu(photos, 0, 2);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		click(photos, R.id.delete);
		waitFor("p2 deleted", () -> count(grid) == 2);
		assertEquals("p1,p3", photosIn("a1"));
	}

	@Test
	public void failedDeletesKeepThePhotos() {
		GrowUpDetailListActivity photos = homeAlbum();
		// With the delete endpoint failing, both the single delete and the multi delete must close
		// their progress dialog and leave all three photos.
		TestServer.failing("mobile/album/delete");
		menu(photos, 0, 1);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		menu(photos, 0, 2);
		click(photos, R.id.allselect);
		click(photos, R.id.delete);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, count(photos.findViewById(R.id.gd_photo)));
	}

	@Test
	public void makesAPuzzleAndSharesIt() {
		GrowUpDetailListActivity photos = homeAlbum();
		// Position 2 is p1, the oldest, and item 0 is the puzzle entry, so the stored puzzle must
		// carry p1's link.
		menu(photos, 2, 0);
		waitFor("share dialog", () -> ShadowDialog.getLatestDialog() instanceof MyShareDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog share = ShadowDialog.getLatestDialog();
		((ListView) share.findViewById(R.id.mylistview)).performItemClick(null, 1, 1); // 微信好友
		// The last entry in WXAPIFactory.SENT is taken as the share request just made.
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		String gid = stored("puzzles").optJSONObject(0).optString("id");
		assertEquals("p/p1.jpg", stored("puzzles").optJSONObject(0).optString("link"));
		// The shared page must point at the puzzle's play URL with its stored id, sent to a chat
		// session (list item 1).
		assertEquals(server.url() + "game/puzzle/play?gid=" + gid, sent.message.mediaObject.webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
	}

	@Test
	public void showsEveryPageAndOpensAPhoto() {
		for (int i = 0; i < 25; i++) {
			// The 25 photos cycle through five links, one second apart, so their order follows i.
			photo("a3", "p/p" + (i % 5 + 1) + ".jpg", 1700300000000L + i * 1000); // more than a page
		}
		GrowUpDetailListActivity photos = open(albumTab("13800000002"), R.id.familygrid, 1);
		GridView grid = photos.findViewById(R.id.gd_photo);
		// All 25 must appear in the grid, which takes more than one page.
		waitFor("all 25 photos", () -> count(grid) == 25);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ViewPagerActivity viewer = next(ViewPagerActivity.class);
		assertEquals(25, viewer.getIntent().getStringArrayListExtra("image_urls").size());
		// Position 1 is the second newest, i = 23, whose link is p/p(23 % 5 + 1) = p/p4.jpg.
		assertEquals("p/p4.jpg", viewer.getIntent().getStringArrayListExtra("image_urls").get(1));
		assertEquals(1, viewer.getIntent().getIntExtra("image_index", -1));
	}
}
