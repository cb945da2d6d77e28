package com.valsaria.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.me.UserInfoActivity;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import server.TestServer;

/** A call the server refuses for the session sends the user back to the login screen. */
public class SessionTest extends AccountBase {

	/** Opens the personal info (a call that needs the session) and expects the login screen with the toast. */
	private void backToLogin(MyFragmentActivity main, String toast) {
		click(main, R.id.rl_userInfo);
		next(UserInfoActivity.class);
		next(LoginActivity2.class);
		assertTrue(ShadowToast.showedToast(toast));
		assertTrue(main.isFinishing());
		assertEquals("", Utils.getShareUserId(main));
	}

	@Test
	public void sessionTheServerNoLongerKnows() {
		MyFragmentActivity main = login("13800000002", "123456");
		settleAll(); // the main screen's own calls are answered before the session ends
		server.store.logout(token());
		backToLogin(main, "登陆超时，请重新登陆");
	}

	/** Each refusal shows its own dialog, on the screen that made the call, also after an earlier one's screen has closed. */
	@Test
	public void accessDeniedOnEachScreenItOpens() {
		MyFragmentActivity main = login("13800000002", "123456");
		TestServer.failing(403, "mobile/my/personal_info");
		AlertDialog[] shown = new AlertDialog[2];
		for (int i = 0; i < 2; i++) {
			click(main, R.id.rl_userInfo);
			UserInfoActivity info = next(UserInfoActivity.class);
			settle();
			shown[i] = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shown[i].isShowing());
			assertEquals("拒绝访问", shadowOf(shown[i]).getMessage().toString());
			shown[i].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			info.finish();
		}
		assertNotSame(shown[0], shown[1]);
	}

	@Test
	public void loginOnAnotherDevice() throws Exception {
		MyFragmentActivity main = login("13800000002", "123456");
		settleAll();
		HttpURLConnection other = (HttpURLConnection) new URL(server.url() + "mobile/newapp_login2").openConnection();
		other.setDoOutput(true);
		try (OutputStream out = other.getOutputStream()) {
			out.write("username=13800000002&password=123456".getBytes("UTF-8"));
		}
		assertEquals(200, other.getResponseCode());
		backToLogin(main, "你的账号已在另一台设备登录,如非本人操作,请尽快修改密码!");
	}
}
