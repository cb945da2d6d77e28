/*
 * Tests the about screens reached from the me tab: the version text, the disclaimer, feedback
 * validation and storing, and the share page with its QR image and WeChat session share. Each is
 * checked both in the app and by fetching the server's pages.
 */
package com.valsaria.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valsaria.huayoutong.me.*;
import com.valsaria.utils.Const;
import com.valsaria.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** About (version, disclaimer, feedback) and the share page with its WeChat share. */
public class AboutTest extends MeCase {

	@Test
	public void versionDisclaimerAndFeedback() throws Exception {
		click(meTab("13800000002"), R.id.rl_about);
		AboutActivity about = next(AboutActivity.class);
		assertEquals("android 1.0", text(about, R.id.tv_version));

		click(about, R.id.rl_disclaimer);
		AboutUsActivity terms = next(AboutUsActivity.class);
		assertEquals("免责条款", text(terms, R.id.tv_titleName));
		assertTrue(text(terms, R.id.tv_detailcontext).startsWith("一、本应用用于幼儿园与家长之间的沟通"));
		assertTrue(text(terms, R.id.tv_detailcontext).contains("\n\n二、"));

		click(about, R.id.rl_feedback);
		FeedbackActivity feedback = next(FeedbackActivity.class);
		click(feedback, R.id.submit);
		// An empty box is refused in the app with a toast.
		assertTrue("内容必填", toasted("内容必填"));
		type(feedback, R.id.edittext, " ");
		click(feedback, R.id.submit); // the server turns down blank feedback
		waitForDialog("保存失败");
		type(feedback, R.id.edittext, "希望能看到每周的食谱");
		click(feedback, R.id.submit);
		waitForDialog("保存完成");
		// The stored feedback carries userId 2, the logged-in parent's id.
		assertEquals("2", stored("feedbacks", "content", "希望能看到每周的食谱").getString("userId"));
		// The negative button of the completion dialog closes the feedback screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("closed", feedback::isFinishing);
	}

	@Test
	public void sharePageAndWeChatShare() throws Exception {
		click(meTab("13800000002"), R.id.rl_share);
		QuickmarkActivity share = next(QuickmarkActivity.class);
		String page = shadowOf((WebView) share.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(Const.REQUEST_HOST + "mobilex/view/share", page);
		// get reads the body even on an error status, so a bad page fails this contains check
		// rather than throwing.
		String html = DiaryBookPageTest.get(page);
		assertTrue(html.contains("华幼通"));
		HttpURLConnection qr = (HttpURLConnection) new URL(Const.REQUEST_HOST + "mobilex/view/share_qr").openConnection();
		assertEquals("image/png", qr.getContentType());

		click(share, R.id.rl_right1);
		ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
		// The row view is built from the adapter because performItemClick takes a view to hand to
		// the listener.
		targets.performItemClick(targets.getAdapter().getView(1, null, targets), 1, 1); // 微信好友
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		// Sharing to a friend sends to the session scene and appends shareType=1 to the page
		// address.
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
		assertEquals(Const.REQUEST_HOST + "mobilex/view/share?shareType=1", sent.message.mediaObject.webpageUrl);
		assertEquals("我正使用华幼通记录孩子成长点滴,推荐你一起来试试!", sent.message.title);
		assertTrue(DiaryBookPageTest.get(sent.message.mediaObject.webpageUrl).contains("华幼通"));
	}
}
