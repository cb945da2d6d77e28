/*
 * Robolectric tests of uploading photos into the album the user has open. picture writes one of
 * the test server's stored images into the Pictures folder, cacheRows counts the pending rows in
 * the "cachefile" database, and startedService waits for the UploadService start intent. The main
 * test picks two photos in PhotoSelectorActivity, hands the result back to CameraUploadActivity,
 * runs UploadService by hand and waits until the server records both in a3 and no pending rows are
 * left. The other tests insert pending rows directly to cover a failing record call and leftover
 * uploads resumed when an album opens.
 */
package com.valsaria.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.photoselector.ui.PhotoSelectorActivity;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.photo_album.CameraUploadActivity;
import com.valsaria.huayoutong.photo_album.GrowUpDetailListActivity;
import com.valsaria.service.UploadService;
import com.valsaria.utils.DBHelper.DBHelper;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import server.TestServer;

/** Photos picked, sent by the storage SDK through UploadService and recorded in the album the user is in. */
public class AlbumUploadTest extends AlbumCase {

	/** A picture file in the device's Pictures folder (one of the seed's plain images). */
	String picture(String name, String seedImage) throws Exception {
		// Writes the stored bytes of seedImage, so the picker finds a real image file, and returns
		// the file's path.
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		Files.write(f.toPath(), server.store.files.get(seedImage));
		return f.getPath();
	}

	int cacheRows() {
		// Pending uploads are rows in the "cachefile" database; the cursor is closed after
		// counting.
		Cursor c = DBHelper.getInstance(app(), "cachefile").findByAlbumfile();
		int n = c.getCount();
		c.close();
		return n;
	}

	Intent startedService() {
		Intent[] i = new Intent[1];
		// The assignment inside the lambda keeps the intent, because getNextStartedService
		// consumes each started service.
		waitFor("UploadService started", () -> (i[0] = shadowOf(app()).getNextStartedService()) != null);
		assertEquals(UploadService.class.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	@Test
	public void uploadsPickedPhotosIntoTheOpenAlbum() throws Exception {
		picture("a.jpg", "u/1/head.jpg");
		picture("b.jpg", "u/2/head.jpg");
		MyFragmentActivity main = albumTab("13800000002");
		((GridView) main.findViewById(R.id.familygrid)).performItemClick(null, 1, 1); // 小明周岁 (a3)
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// The album is built through an ActivityController from the intent main started, so the
		// test can pause and resume it itself.
		ActivityController<GrowUpDetailListActivity> album = Robolectric.buildActivity(GrowUpDetailListActivity.class,
				nextStarted(GrowUpDetailListActivity.class)).setup();
		click(album.get(), R.id.rl_right1);
		album.pause();
		CameraUploadActivity upload = next(CameraUploadActivity.class);

		((ViewGroup) upload.findViewById(R.id.previewdiv)).getChildAt(0).performClick(); // the add tile
		Intent pick = nextStarted(PhotoSelectorActivity.class);
		PhotoSelectorActivity picker = start(PhotoSelectorActivity.class, pick);
		// In the picker's content root, child 0 is the confirm button and child 1 the photo list;
		// rows 0 and 1 are picked.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		((ListView) root.getChildAt(1)).performItemClick(null, 0, 0);
		((ListView) root.getChildAt(1)).performItemClick(null, 1, 1);
		((Button) root.getChildAt(0)).performClick();
		// receiveResult delivers the picker's result code and intent to the upload screen as the
		// answer to the original pick request.
		shadowOf(upload).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(3, ((ViewGroup) upload.findViewById(R.id.previewdiv)).getChildCount()); // two photos and the add tile

		click(upload, R.id.uploadButton);
		// Pressing upload must start UploadService with the album id a3 and leave both photos as
		// pending rows.
		Intent service = startedService();
		assertEquals("a3", service.getStringExtra("typeId"));
		assertEquals(2, cacheRows());
		// The service is run through create and startCommand, because under Robolectric a started
		// service is only recorded.
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		assertTrue(upload.isFinishing());
		album.resume();
		// Success means two photos recorded in a3 on the server and no pending rows left.
		waitFor("both photos recorded in a3", () -> photosIn("a3").split(",").length == 2 && cacheRows() == 0);

		album.pause().stop().destroy();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		GridView home = main.findViewById(R.id.familygrid);
		// Back on the tab, a3's count label must read (2).
		waitFor("a3 counts two", () -> "(2)".equals(((android.widget.TextView) home.getAdapter().getView(1, null, home)
				.findViewById(R.id.growuplcount)).getText().toString()));
		GrowUpDetailListActivity again = open(main, R.id.familygrid, 1);
		waitFor("the album lists them", () -> count(again.findViewById(R.id.gd_photo)) == 2);
	}

	/** The photo is stored, but the call that records it fails: the upload ends quietly. */
	@Test
	public void aFailedRecordCallEndsTheUploadQuietly() throws Exception {
		// A pending row is inserted directly, with the name the file is stored under.
		DBHelper.getInstance(app(), "cachefile").insertAlbumFile(picture("c.jpg", "u/3/head.jpg"), "2_1_0.jpg");
		TestServer.failing("mobile/new_album/uploadCloud");
		open(albumTab("13800000002"), R.id.familygrid, 1);
		Robolectric.buildService(UploadService.class, startedService()).create().startCommand(0, 1);
		// The file still reaches storage and its pending row is cleared, although the record call
		// fails.
		waitFor("stored", () -> server.store.files.containsKey("2_1_0.jpg") && cacheRows() == 0);
		settle();
		// Nothing is recorded in a3.
		assertEquals("", photosIn("a3"));
	}

	@Test
	public void resumesLeftoverUploadsWhenAnAlbumOpens() throws Exception {
		DBHelper db = DBHelper.getInstance(app(), "cachefile");
		db.insertAlbumFile(picture("c.jpg", "u/3/head.jpg"), "2_1_0.jpg");
		db.insertAlbumFile(picture("d.jpg", "u/4/head.jpg"), "2_1_1.jpg");
		server.store.files.put("2_1_0.jpg", server.store.files.get("u/3/head.jpg")); // sent before the app stopped: 614
		MyFragmentActivity main = albumTab("13800000002");
		// Opening the album alone must restart UploadService for the pending rows, with that
		// album's id.
		GrowUpDetailListActivity album = open(main, R.id.familygrid, 1); // 小明周岁 (a3)
		Intent service = startedService();
		assertEquals("a3", service.getStringExtra("typeId"));
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		// Both files, one already on the server and one sent now, must be recorded in a3, in
		// either order.
		waitFor("both recorded in a3", () -> photosIn("a3", "link").matches("2_1_[01].jpg,2_1_[01].jpg") && cacheRows() == 0);
		album.finish();
		GrowUpDetailListActivity again = open(main, R.id.familygrid, 1);
		waitFor("the album lists them", () -> count(again.findViewById(R.id.gd_photo)) == 2);
	}
}
