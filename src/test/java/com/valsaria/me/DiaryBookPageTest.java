package com.valsaria.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.valsaria.huayoutong.me.MydiarybookActivity;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.utils.Const;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The diary-book page from the server drives the screen through its alert("cmd::...")
 * messages. The host's WebView runs no script, so the test reads the page and hands its alerts to
 * the screen's WebChromeClient, as the page's script would.
 */
public class DiaryBookPageTest extends MeCase {

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The page's first alert("command::...") message. */
	static String alert(String page, String command) {
		Matcher m = Pattern.compile("alert\\(\"(" + command + "::[^\"]*)\"\\)").matcher(page);
		assertTrue(command, m.find());
		return m.group(1);
	}

	/** What the page's alert(message) does in the app's WebView. */
	static void send(WebView web, String message) throws Exception {
		Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
		Object noop = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] { receiver }, (p, m, a) -> null);
		JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ClassParameter.from(receiver, noop));
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), message, result));
	}

	@Test
	public void bookPagesDriveTheScreen() throws Exception {
		MydiarybookActivity books = open("13800000002", R.id.rl_my_diarybook, MydiarybookActivity.class);
		WebView web = books.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		String listUrl = shadow.getLastLoadedUrl();
		assertTrue(listUrl.startsWith(Const.REQUEST_HOST2 + "html/diary_activity_album/album_list?t_token="));
		String list = get(listUrl);
		assertTrue(list.contains("小明的成长") && list.contains("小红的日记本"));

		send(web, "setTopBtn::2"); // no button to hide yet
		// the list page: "+" creates a book, then the page is loaded again
		send(web, alert(list, "setBackUrl"));
		send(web, alert(list, "setTopBtn"));
		assertEquals(View.VISIBLE, books.findViewById(R.id.rl_right1).getVisibility());
		click(books, R.id.rl_right1);
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.et_diary_name)).setText("去海边");
		((EditText) create.findViewById(R.id.et_note)).setText("暑假");
		web.loadUrl("about:blank");
		create.findViewById(R.id.rl_finish).performClick();
		waitFor("reloaded", () -> listUrl.equals(shadow.getLastLoadedUrl()));
		assertEquals("暑假", stored("diaryBooks", "name", "去海边").getString("note"));
		assertTrue(get(listUrl).contains("去海边"));

		// a book's page: its links load in the view; settings shows the book's note; a picture opens the viewer
		Matcher link = Pattern.compile("href=\"([^\"]*id=b1[^\"]*)\"").matcher(list);
		assertTrue(link.find());
		String bookUrl = URI.create(listUrl).resolve(link.group(1).replace("&amp;", "&")).toString();
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, bookUrl));
		assertEquals(bookUrl, shadow.getLastLoadedUrl());
		String book = get(bookUrl);
		send(web, alert(book, "setTopBtn"));
		click(books, R.id.rl_right1);
		assertEquals("javascript:albumInfo()", shadow.getLastLoadedUrl());
		send(web, alert(book, "toast"));
		assertTrue("小明的成长：大一班的日子，2篇日记", toasted("小明的成长：大一班的日子，2篇日记"));

		send(web, alert(book, "showImg"));
		Intent viewer = nextStarted(ViewPagerActivity.class);
		String picture = ((ArrayList<?>) viewer.getSerializableExtra("image_urls")).get(0).toString();
		assertEquals(Const.imgFileUrl + "d/d2-1.jpg", picture);
		assertEquals(3, viewer.getIntExtra("storageType", 0));

		send(web, alert(book, "setBackUrl"));
		shadow.pushEntryToHistory(listUrl); // the view's history: the list, then the book
		shadow.pushEntryToHistory(bookUrl);
		int back = shadow.getGoBackInvocations();
		click(books, R.id.ll_back);
		assertEquals(back + 1, shadow.getGoBackInvocations());
		assertTrue(!books.isFinishing());
	}
}
