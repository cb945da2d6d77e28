/*
 * Checks logout and role switching both in the app and on the replacement server. logOut logs a
 * user in and confirms the logout dialog. It then requires the login screen, a finishing main
 * screen, cleared stored credentials, an empty push alias and the old token refused with 401.
 * switchRoleBothWays moves one account from teacher to parent and back, checking the shown tab
 * bar, the user id and the token statuses.
 */
package com.valsaria.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.me.UserInfoActivity;
import com.valsaria.huayoutong.teacher.me.TeacherInfoActivity;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import cn.jpush.android.api.JPushInterface;

public class LogoutTest extends AccountBase {

	/** The HTTP status the server gives a call with this token. */
	private int status(String token) throws Exception {
		// The token travels as the t_token query parameter; only the response code is read.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "mobile/my/personal_info?t_token=" + token).openConnection();
		return c.getResponseCode();
	}

	private void logOut(String user) throws Exception {
		MyFragmentActivity main = login(user, "123456");
		String token = token();
		// Clearing the dialog record makes getLatestAlertDialog below return the logout
		// confirmation, not the dialog shown after login.
		ShadowAlertDialog.reset(); // the update offer
		click(main, R.id.rl_login_out);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出当前登录吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button before the login
		// screen is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		next(LoginActivity2.class);
		assertTrue(main.isFinishing());
		SharedPreferences share = app().getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0);
		// The null defaults make these fail if a key was removed rather than set to an empty
		// string.
		assertEquals("", share.getString("MAP_LOGIN_TOKEN", null));
		assertEquals("", share.getString("MAP_LOGIN_USERID", null));
		assertEquals("", share.getString(LoginActivity2.SHARE_LOGIN_PASSWORD, null));
		assertEquals("", JPushInterface.getAlias());
		// The server-side logout is polled until the old token gets 401. A connection failure
		// becomes a test failure, not another try.
		waitFor("server logout", () -> {
			try {
				return status(token) == 401;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void parentAndTeacherLogOut() throws Exception {
		logOut("13800000002");
		logOut("13800000001");
	}

	@Test
	public void switchRoleBothWays() throws Exception {
		MyFragmentActivity teacher = login("13800000001", "123456");
		String teacherToken = token();
		click(teacher, R.id.rl_userInfo);
		TeacherInfoActivity info = next(TeacherInfoActivity.class);
		settleAll(); // the switch ends the teacher's session: its screens' calls go first
		click(info, R.id.bt_Switch_toParent);
		MyFragmentActivity parent = next(MyFragmentActivity.class);
		assertEquals(View.VISIBLE, parent.findViewById(R.id.ll_Parent).getVisibility());
		assertEquals("6", Utils.getShareUserId(parent));
		// The switch must retire the teacher's token and give the parent a token the server
		// accepts.
		assertEquals(401, status(teacherToken));
		assertEquals(200, status(token()));

		click(parent, R.id.rl_userInfo);
		UserInfoActivity userInfo = next(UserInfoActivity.class);
		settleAll();
		click(userInfo, R.id.bt_Switch_toTeacher);
		teacher = next(MyFragmentActivity.class);
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.ll_teacher).getVisibility());
		assertEquals("1", Utils.getShareUserId(teacher));
	}
}
