/*
 * Robolectric tests of CameraInputActivity editing photo p1's description in album a1: editP1 logs
 * in, starts the screen with the codeId and id extras, and waits for the stored description to
 * appear. A save must finish the screen, show the success toast and write the new text to the
 * server's store, while a failing edit call must close the progress dialog and leave the screen
 * open.
 */
package com.valsaria.album;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.valsaria.huayoutong.photo_album.CameraInputActivity;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

/** A photo's description edited on the screen its intent opens (nothing in the app starts it). */
public class PhotoDescriptionTest extends AlbumCase {

	/** The parent's screen for p1's description, the description shown. */
	CameraInputActivity editP1() {
		login("13800000002", "123456");
		CameraInputActivity edit = start(CameraInputActivity.class,
				new Intent(app(), CameraInputActivity.class).putExtra("codeId", "a1").putExtra("id", "p1"));
		EditText text = edit.findViewById(R.id.upload_content);
		waitFor("description shown", () -> "第一次去海边".equals(text.getText().toString()));
		return edit;
	}

	@Test
	public void editsAPhotosDescription() {
		CameraInputActivity edit = editP1();
		EditText text = edit.findViewById(R.id.upload_content);
		text.setText("在海边堆沙堡");
		click(edit, R.id.uploadButton);
		waitFor("saved", edit::isFinishing);
		assertTrue("修改成功", toasted("修改成功"));
		// p1 comes first in store order, so index 0 of the comma-split descriptions is its text.
		assertEquals("在海边堆沙堡", photosIn("a1", "descr").split(",")[0]);
	}

	@Test
	public void aFailedSaveStaysOnTheScreen() {
		CameraInputActivity edit = editP1();
		TestServer.failing("mobile/album/edit");
		click(edit, R.id.uploadButton);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
	}
}
