/*
 * Covers registration from the login screen. form walks through the SMS code screen to a filled
 * registration form, and each test finishes it differently before logging in with the new account.
 * One test picks a relation on the wheel. One uploads a gallery avatar and checks that the server
 * stored one more file. One blocks the avatar folder with a plain file, so the head cannot be
 * saved but the account is still created.
 */
package com.valsaria.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.valsaria.AppTest;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.huayoutong.user.RegisteredActivity;
import com.valsaria.huayoutong.user.VerificationActivity;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.valsaria.widget.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class RegisterTest extends AppTest {

	/** From the login screen's "注册" through the SMS code to the registration form. */
	private RegisteredActivity form(String phone) {
		click(start(LoginActivity2.class), R.id.tv_registered);
		VerificationActivity verify = next(VerificationActivity.class);
		type(verify, R.id.et_phone, phone);
		click(verify, R.id.bt_getCode);
		// The issued code is read back from the server's store.
		waitFor("SMS code", () -> server.store.codes.containsKey(phone));
		type(verify, R.id.et_verification, server.store.codes.get(phone));
		// the code is accepted once its answer has reached the screen
		waitFor("code accepted", () -> {
			// Each poll clicks again, and success is shown only by the screen finishing.
			click(verify, R.id.bt_next);
			return verify.isFinishing();
		});
		RegisteredActivity form = next(RegisteredActivity.class);
		// The verified phone must carry over into the account field.
		assertEquals(phone, form.<android.widget.EditText>findViewById(R.id.et_Account).getText().toString());
		type(form, R.id.et_stuName, "陈小雨");
		type(form, R.id.et_password1, "abc123");
		type(form, R.id.et_password2, "abc123");
		return form;
	}

	private void register(RegisteredActivity form) {
		click(form, R.id.bt_regist);
		waitFor("registration", form::isFinishing);
	}

	@Test
	public void registeredAccountLogsIn() {
		RegisteredActivity form = form("13900000009");
		click(form, R.id.tv_relation); // the relation wheel, closed with 完成 on 外婆
		View wheel = shadowOf(app()).getLatestPopupWindow().getContentView();
		((WheelView) wheel.findViewById(R.id.wheel_view)).setCurrentItem(5);
		wheel.findViewById(R.id.tv_finish).performClick();
		register(form);
		// The chosen relation must be stored on the new user record.
		assertEquals("外婆", stored("users", "username", "13900000009").optString("relation"));
		MyFragmentActivity main = login("13900000009", "abc123");
		// Only a non-empty id is required, because the server assigns the new account's id.
		assertTrue(Utils.getShareUserId(main).length() > 0);
	}

	/** The cropped head can't be saved (a file stands where its folder goes): the account is made without it. */
	@Test
	public void registrationWhenTheHeadCannotBeSaved() throws Exception {
		RegisteredActivity form = form("13900000011");
		// Storage is reported mounted so the gallery file and the screen's save folder are used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// path is a static field read by reflection; it names the folder the cropped head would be
		// saved in.
		java.lang.reflect.Field path = RegisteredActivity.class.getDeclaredField("path");
		path.setAccessible(true);
		File folder = new File((String) path.get(null));
		// The folder and everything in it are removed. An empty file is then created at its path,
		// so the folder cannot be made; createNewFile returning true shows nothing was left there.
		deleteAll(folder);
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		pickAvatar(form);
		register(form);
		login("13900000011", "abc123");
	}

	/** 从相册选取 a picture of the external storage, cropped. */
	private void pickAvatar(RegisteredActivity form) throws Exception {
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A 300 by 300 JPEG at quality 90 is written as the picture to pick.
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		click(form, R.id.img_avter);
		// The dialog's second item starts the gallery pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity shadow = shadowOf(form);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// The pick returns the file's URI. The screen must then ask for a crop, and the crop's
		// result carries no data.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Deletes children first so each folder is empty when deleted. listFiles gives null for a
	 * plain file or a missing path, which ends the recursion. Failed deletes are ignored.
	 */
	private static void deleteAll(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			deleteAll(in[i]);
		}
		f.delete();
	}

	@Test
	public void registrationWithAnAvatarFromTheGallery() throws Exception {
		RegisteredActivity form = form("13900000010");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pickAvatar(form);
		// The store's file count must grow by exactly one during registration, from the avatar
		// upload.
		int files = server.store.files.size();
		register(form);
		assertEquals(files + 1, server.store.files.size());
		login("13900000010", "abc123");
	}
}
