/*
 * Drives the forgotten-password and phone-binding screens against the replacement server, whose
 * store holds the SMS codes it issues and the user records. fill gets a real code and leaves a
 * form in a known state with mismatched passwords. Each test then changes fields and checks the
 * toasts, the stored user records or a later login. A code must stay tied to the phone it was sent
 * to. A bound family or an old account must afterwards log in with the new phone and password.
 */
package com.valsaria.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.user.BindingActivity;
import com.valsaria.huayoutong.user.ForgetActivity;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.huayoutong.user.SelectFamilyActivity;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Forgotten password and binding a phone: both take an SMS code and a new password twice. */
public class PasswordAndBindTest extends AccountBase {

	/**
	 * Asks for the code, types it and two passwords that differ, and clicks "next" until the code's
	 * answer has arrived (the code is accepted and the passwords are found to differ).
	 */
	private void fill(Activity a, String phone) {
		type(a, R.id.et_phone, phone);
		click(a, R.id.bt_getCode);
		// The code appears in server.store.codes, keyed by phone, only after the request reaches
		// the server, so it is polled for.
		waitFor("SMS code", () -> server.store.codes.containsKey(phone));
		type(a, R.id.et_verification, server.store.codes.get(phone));
		type(a, R.id.et_new_password, "abc123");
		type(a, R.id.et_new_password2, "abc124");
		waitFor("mismatch", () -> {
			// Each poll clicks again, because a click handled before the code's answer gives no
			// mismatch toast.
			click(a, R.id.bt_next);
			return toasted("两次密码输入不一致!");
		});
	}

	/** From the login screen's "忘记密码", filled for the phone. */
	private ForgetActivity forget(String phone) {
		click(start(LoginActivity2.class), R.id.tv_forget);
		ForgetActivity forget = next(ForgetActivity.class);
		fill(forget, phone);
		return forget;
	}

	@Test
	public void forgottenPasswordIsResetAndLogsIn() {
		ForgetActivity forget = forget("13800000003");
		// Five characters, below the accepted six to twelve.
		type(forget, R.id.et_new_password, "abc12");
		type(forget, R.id.et_new_password2, "abc12");
		click(forget, R.id.bt_next);
		assertTrue("密码长度必须6-12位!", toasted("密码长度必须6-12位!"));
		// A code other than the one issued must be refused.
		type(forget, R.id.et_verification, "000000x");
		click(forget, R.id.bt_next);
		assertTrue("验证码不正确!", toasted("验证码不正确!"));
		type(forget, R.id.et_verification, server.store.codes.get("13800000003"));
		type(forget, R.id.et_new_password, "abc123");
		type(forget, R.id.et_new_password2, "abc123");
		click(forget, R.id.bt_next);
		// The reset succeeded once the screen finishes.
		waitFor("reset", forget::isFinishing);
		// The old password must now fail, and the new one must log in.
		submit("13800000003", "123456"); // the old password no longer works
		waitFor("refusal", () -> toasted("密码错误"));
		login("13800000003", "abc123");
	}

	/** A code asked for one phone, typed after the phone field was changed to another that also has a code pending, is refused. */
	@Test
	public void aCodeServesOnlyThePhoneItWasSentTo() {
		// A second code is issued for the other phone, so the refusal below comes from the pairing
		// and not from that phone having no code.
		server.store.makeCode("13800000002");
		ForgetActivity forget = forget("13800000003");
		type(forget, R.id.et_phone, "13800000002");
		// Only the second field changes, so both passwords now match and only the code can fail.
		type(forget, R.id.et_new_password2, "abc123");
		click(forget, R.id.bt_next);
		waitFor("refusal", () -> toasted("验证码不正确"));
		// The other account's password must be untouched.
		assertEquals("123456", stored("users", "username", "13800000002").optString("password"));

		server.store.makeCode("13900000023");
		// This account name leads to the binding screen rather than the main screen.
		submit("liulaoshi", "123456");
		BindingActivity bind = next(BindingActivity.class);
		fill(bind, "13900000022");
		type(bind, R.id.et_phone, "13900000023");
		type(bind, R.id.et_new_password2, "abc123");
		click(bind, R.id.bt_next);
		// No toast is checked here. After pending work settles, no user may exist under the second
		// phone, and user 5 must keep its old username.
		settle();
		assertNull(stored("users", "username", "13900000023"));
		assertEquals("liulaoshi", stored("users", "id", "5").optString("username"));
	}

	private void bind(BindingActivity bind, String phone) {
		fill(bind, phone);
		type(bind, R.id.et_new_password2, "abc123");
		click(bind, R.id.bt_next);
		// The wait ends when the latest dialog names the bound phone. The null check covers the
		// time before any dialog has been shown.
		waitFor("bound", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(phone));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the dialog, after which the binding screen must finish.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("closed", bind::isFinishing);
	}

	@Test
	public void familyChosenAfterLoginGetsItsOwnPhone() {
		submit("zhangnainai", "123456");
		SelectFamilyActivity select = next(SelectFamilyActivity.class);
		((ListView) select.findViewById(R.id.lv_family)).performItemClick(null, 1, 1);
		bind(next(BindingActivity.class), "13900000021");
		MyFragmentActivity main = login("13900000021", "abc123");
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_Parent).getVisibility());
		// Choosing the same family a second time must be refused with a toast pointing to the
		// bound phone.
		submit("zhangnainai", "123456"); // that family is now bound
		select = next(SelectFamilyActivity.class);
		((ListView) select.findViewById(R.id.lv_family)).performItemClick(null, 1, 1);
		assertTrue("你已经绑定过了,请使用绑定的手机号登录", toasted("你已经绑定过了,请使用绑定的手机号登录"));
	}

	@Test
	public void oldTeacherAccountBindsAPhone() {
		submit("liulaoshi", "123456");
		bind(next(BindingActivity.class), "13900000022");
		MyFragmentActivity main = login("13900000022", "abc123");
		// After binding, the account keeps user id 5 and still gets the teacher tab bar.
		assertEquals("5", Utils.getShareUserId(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_teacher).getVisibility());
	}
}
