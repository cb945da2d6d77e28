/*
 * Covers login end to end. A parent account and a teacher account each reach the main screen with
 * their own tab bar and page count. Failed or incomplete submits only toast and leave no token. An
 * empty family list shows a tinted hint, and titles are laid out under the status-bar tint. Logins
 * and server records come through the AppTest helpers and the replacement server's store.
 */
package com.valsaria.account;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.user.ForgetActivity;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.huayoutong.user.SelectFamilyActivity;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import org.junit.Test;

public class LoginTest extends AccountBase {

	private int pages(MyFragmentActivity main) {
		// Counts what the home pager's adapter offers, not the page views created so far.
		return ((ViewPager) main.findViewById(R.id.viewpager_home)).getAdapter().getCount();
	}

	@Test
	public void parentGetsFourTabsAndTeacherThree() {
		MyFragmentActivity parent = login("13800000002", "123456");
		assertEquals(View.VISIBLE, parent.findViewById(R.id.ll_Parent).getVisibility());
		assertEquals(View.GONE, parent.findViewById(R.id.ll_teacher).getVisibility());
		assertEquals(4, pages(parent));
		// The album tab must move the pager to index 2, its third page.
		click(parent, R.id.ll_photo_album);
		assertEquals(2, ((ViewPager) parent.findViewById(R.id.viewpager_home)).getCurrentItem());
		assertEquals("2", Utils.getShareUserId(parent));
		// After login the saved password must be empty.
		assertEquals("", parent.getSharedPreferences(LoginActivity2.SHARE_LOGIN_TAG, 0).getString(LoginActivity2.SHARE_LOGIN_PASSWORD, ""));
		assertEquals(stored("users", "id", "2").optString("truename"), Session.userinfo.getTruename()); // the whole record

		MyFragmentActivity teacher = login("13800000001", "123456");
		assertEquals(View.GONE, teacher.findViewById(R.id.ll_Parent).getVisibility());
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.ll_teacher).getVisibility());
		assertEquals(3, pages(teacher));
	}

	@Test
	public void familyListEmptyShowsTheHotlineInItsColour() {
		// Clearing the static list before the screen starts makes SelectFamilyActivity take its
		// empty branch.
		LoginActivity2.familyList = null; // a 504 answer with no family
		SelectFamilyActivity select = start(SelectFamilyActivity.class);
		assertEquals(View.VISIBLE, select.findViewById(R.id.ll_hint).getVisibility());
		Spanned hint = (Spanned) ((TextView) select.findViewById(R.id.tv_hint)).getText();
		ForegroundColorSpan[] spans = hint.getSpans(0, hint.length(), ForegroundColorSpan.class);
		// Only the first span is compared, so at least one ForegroundColorSpan must exist or
		// spans[0] throws.
		assertEquals(select.getResources().getColor(R.color.comment_name), spans[0].getForegroundColor());
	}

	@Test
	public void wrongPasswordAndEmptyFieldsToast() {
		submit("13800000002", "654321");
		// The wrong password is refused by the server, so its toast is waited for. The two
		// empty-field toasts are checked at once, so they must appear during the click itself.
		waitFor("toast", () -> toasted("密码错误"));
		submit("", "123456");
		assertTrue("登录名不能为空", toasted("登录名不能为空"));
		submit("13800000002", "");
		assertTrue("密码不能为空", toasted("密码不能为空"));
		// None of the three submits may leave a session token behind.
		assertEquals("", token());
	}

	/** Titles read whole below the tinted status bar, on a screen of its own and on a tab of the main screen. */
	@Test
	public void titlesLieBelowTheStatusBar() {
		assertBelowBar(start(ForgetActivity.class), R.id.tv_titleName);
		MyFragmentActivity main = login("13800000002", "123456");
		click(main, R.id.ll_photo_album);
		settle();
		assertBelowBar(main, R.id.headtab1);
	}

	private void assertBelowBar(Activity shown, int title) {
		ViewGroup decor = (ViewGroup) shown.getWindow().getDecorView();
		// The decor view's last child is taken as the tint, so a view added after it would be
		// measured instead.
		View bar = decor.getChildAt(decor.getChildCount() - 1); // the tint the app lays over the top
		int[] at = new int[2];
		shown.findViewById(title).getLocationInWindow(at);
		// The title's top, in window coordinates, must be at or below the bar's bottom. The bar
		// must also have a real height, so a bar that was never laid out cannot pass.
		assertTrue(bar.getHeight() > 0 && at[1] >= bar.getBottom());
	}
}
