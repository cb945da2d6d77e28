/*
 * Edits the parent's profile through UserInfoActivity and ModificationActivity, with the camera,
 * gallery and crop screens replaced by results fed back through Robolectric's activity shadows. A
 * generated JPEG is written to external storage as the picked photo, and again to the output the
 * crop intent names. The saved nickname and the new photo path are then read from the server
 * store. A second test rebuilds the screen while the camera is out, to check that the camera's
 * output file still reaches the cropper.
 */
package com.valsaria.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valsaria.huayoutong.me.ModificationActivity;
import com.valsaria.huayoutong.me.UserInfoActivity;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The profile, and its nickname and avatar edit (multipart). */
public class ProfileTest extends MeCase {

	/**
	 * Writes a blank size-by-size ARGB bitmap as a JPEG at quality 90, giving a file that decodes
	 * as an image.
	 */
	private static void jpeg(File f, int size) throws Exception {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void editsNicknameAndAvatar() throws Exception {
		UserInfoActivity info = open("13800000002", R.id.rl_userInfo, UserInfoActivity.class);
		waitFor("profile", () -> text(info, R.id.tv_nick_name).equals("小明妈妈"));
		assertEquals("李小明", text(info, R.id.tv_true_name));
		assertEquals("阳光幼儿园", text(info, R.id.tv_schoolName));
		assertEquals("大一班", text(info, R.id.tv_className));

		click(info, R.id.tv_right); // 修改
		Intent edit = nextStarted(ModificationActivity.class);
		ModificationActivity mod = start(ModificationActivity.class, edit);
		assertEquals("小明妈妈", text(mod, R.id.et_nick_name));
		type(mod, R.id.et_nick_name, "明明妈妈");

		// External storage is marked mounted so that the picked file can live under its directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		jpeg(picked, 300);
		// The file's bytes are kept to prove after cropping that the pick left the file unchanged.
		byte[] photo = Files.readAllBytes(picked.toPath());
		click(mod, R.id.img_avter);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 照相
		ShadowActivity shadow = shadowOf(mod);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera starts nothing more, so the next started-for-result intent taken is
		// the gallery pick.
		shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
		click(mod, R.id.img_avter);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选取
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// the crop screen writes its picture where it is told to
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// The cropper takes the picked file as input and an output URI of its own, which the test
		// fills with a 150-pixel JPEG.
		assertEquals(Uri.fromFile(picked), crop.getData());
		jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 150);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertArrayEquals("the picked photo is left as it was", photo, Files.readAllBytes(picked.toPath()));

		click(mod, R.id.tv_right); // 保存
		waitFor("saved", mod::isFinishing);
		// The edit screen finishes with extra "code" set to 1, and that result is handed to the
		// profile screen below so it reloads.
		assertEquals(1, shadow.getResultIntent().getIntExtra("code", 0));
		String path = stored("users", "id", "2").getString("photo");
		assertEquals("明明妈妈", stored("users", "id", "2").getString("nickname"));
		// The photo path differs from the seeded one, and the uploaded file sits in the test
		// server's file map under that path.
		assertNotEquals("u/2/head.jpg", path);
		assertTrue(server.store.files.containsKey(path));

		shadowOf(info).receiveResult(edit, 0, shadow.getResultIntent());
		waitFor("reloaded", () -> text(info, R.id.tv_nick_name).equals("明明妈妈"));
	}

	/** A photo taken while the screen was rebuilt goes to the cropper as the camera's file. */
	@Test
	public void aPhotoTakenAcrossARebuildIsCropped() {
		// The screen is built directly with extras holding the current photo path and nickname.
		ActivityController<ModificationActivity> screen = Robolectric.buildActivity(ModificationActivity.class,
				new Intent(app(), ModificationActivity.class).putExtra("img_avter", "u/2/head.jpg").putExtra("nick_name", "小明妈妈")).setup();
		click(screen.get(), R.id.img_avter);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 照相
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// recreate destroys and rebuilds the activity, and the rebuilt instance gets the camera
		// result with no data, so it must still know the output file it asked the camera to write.
		ShadowActivity rebuilt = shadowOf(screen.recreate().get());
		rebuilt.receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), rebuilt.getNextStartedActivityForResult().intent.getData());
	}
}
