/*
 * Robolectric tests of the app's update offer: after a login the server offers version 2 while 1
 * is installed, and the tests drive the dialog that appears. offer waits for that dialog and
 * checks it is the update offer; press clicks one of its buttons and drains the main looper before
 * anything is asserted. Declining is checked through the code kept in SharedPreferencesUtil and
 * the "me" badges, and a manual check on an up-to-date install through its toast. Accepting is
 * checked through the installer intent and the downloaded bytes, and a blocked save location
 * through its failure toast.
 */
package com.valsaria.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.valsaria.AppTest;
import com.valsaria.enity.UpdateConfig;
import com.valsaria.huayoutong.HomeFragment;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.me.MeFragment;
import com.valsaria.huayoutong.teacher.me.TeacherMeFragment;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The update check (version 2 is offered, 1 is installed), its dialog, the download and the "me" badge. */
public class UpdateTest extends AppTest {

	/**
	 * Polls until the latest AlertDialog exists and is showing, because the check finishes
	 * asynchronously after login; the title and version assertions make sure the dialog found is
	 * the update offer and not some other alert.
	 */
	private AlertDialog offer() {
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("发现新版本:1.1"));
		return dialog;
	}

	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs whatever the button's listener posted, so callers see the
		// stored code, badges and dialogs as they stand after the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void declinedVersionIsKeptAndBadgesTheMeTab() {
		MyFragmentActivity main = login("13800000002", "123456");
		// After declining, the offered version code 2 is expected in preferences and both the tab
		// badge and the MeFragment badge visible.
		press(offer(), DialogInterface.BUTTON_NEGATIVE); // 暂不更新
		assertEquals(2, SharedPreferencesUtil.getUpdateCode(main));
		assertEquals(View.VISIBLE, HomeFragment.meTabBadge.getVisibility());
		assertEquals(View.VISIBLE, MeFragment.updateBadge.getVisibility());

		// A second login must keep the badge, with the count "1", without showing the offer on its
		// own; the single showing dialog counted below is the one the tap on rl_update brought
		// back.
		main = login("13800000002", "123456");
		assertEquals(View.VISIBLE, HomeFragment.meTabBadge.getVisibility());
		assertEquals("1", HomeFragment.meTabBadge.getText().toString());
		click(main, R.id.rl_update); // asked for, the declined version is offered; unasked, it is not
		offer();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
	}

	@Test
	public void upToDateTeacherIsToldSoAndLosesTheBadge() {
		MyFragmentActivity main = login("13800000001", "123456");
		press(offer(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, TeacherMeFragment.updateBadge.getVisibility());
		MeFragment.updateBadge = null; // this process never showed a parent's "me" tab
		// Raising the installed versionCode to the offered 2 turns the manual check into the
		// up-to-date case.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		click(main, R.id.rl_update);
		waitFor("toast", () -> toasted("您已经安装了最新版本的华幼通"));
		// With nothing newer on offer, the stored code is expected back at 0 and both the tab
		// badge and the teacher's badge hidden.
		assertEquals(0, SharedPreferencesUtil.getUpdateCode(main));
		assertEquals(View.GONE, HomeFragment.meTabBadge.getVisibility());
		assertEquals(View.GONE, TeacherMeFragment.updateBadge.getVisibility());
	}

	@Test
	public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		login("13800000002", "123456");
		press(offer(), DialogInterface.BUTTON_POSITIVE); // 更新
		// Taken right after the click, the latest dialog is the progress dialog the download
		// reports into.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(ShadowDialog.getShownDialogs().contains(progress)); // a small download may already be done
		// A one-element array lets the lambda keep the ACTION_VIEW intent across polls, because
		// getNextStartedActivity consumes each intent and others may be started first.
		Intent[] started = new Intent[1];
		waitFor("installer", () -> {
			Intent i = shadowOf(app()).getNextStartedActivity();
			started[0] = i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : started[0];
			return started[0] != null;
		});
		Intent install = started[0];
		assertEquals("application/vnd.android.package-archive", install.getType());
		// By the time the installer is started, the progress message must read the full percentage
		// and the dialog must be closed.
		assertEquals("已下载100%", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		assertFalse(progress.isShowing());
		byte[] offered;
		// The same file is fetched from the test server so the saved APK can be compared with it
		// byte for byte.
		try (InputStream in = new URL(server.url() + "update/huayoutong.apk").openStream()) {
			offered = in.readAllBytes();
		}
		assertArrayEquals(offered, Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()));
		assertEquals(app().getExternalFilesDir(null), new java.io.File(install.getData().getPath()).getParentFile()); // the app's own folder
		// Handing the APK to the installer is expected to kill the app's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aDownloadThatCannotBeSavedEndsWithAMessage() {
		login("13800000002", "123456");
		// A directory created under the save name occupies the path the APK would be written to,
		// so the save fails.
		java.io.File folder = new java.io.File(app().getExternalFilesDir(null), UpdateConfig.UPDATE_SAVENAME);
		assertTrue(folder.mkdirs()); // no file can be written there
		try {
			press(offer(), DialogInterface.BUTTON_POSITIVE);
			Dialog progress = ShadowDialog.getLatestDialog();
			// A failed save ends with a toast, the progress dialog closed and the process left
			// alive.
			waitFor("message", () -> toasted("下载失败"));
			assertFalse(progress.isShowing());
			assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			folder.delete(); // the folder outlives the test
		}
	}
}
