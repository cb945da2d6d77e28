/*
 * Drives the diary-book screens against stored records and checks both what the lists show and
 * what ends up in the store. Each test logs in as a parent by phone number and opens the book
 * list, a book, or the feed. It then acts through clicks, dialogs and direct listener calls, and
 * waits for row counts or toasts before asserting on diaryBooks, bookEntries and diaries records.
 * Entries seeded before a book is opened count on its first page; an entry added later appears
 * only after onRefresh.
 */
package com.valsaria.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.DiaryDetailsActivity;
import com.valsaria.huayoutong.diary.DiaryInfoActivity;
import com.valsaria.huayoutong.diary.DiaryOneActivity;
import com.valsaria.huayoutong.diary.DiaryOneFriendActivity;
import com.valsaria.huayoutong.diary.DiaryOneListActivity;
import com.valsaria.huayoutong.diary.PermissionActivity;
import com.valsaria.huayoutong.diary.SelectDiaryOneActivity;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Diary books: list and create, a book's diaries, a diary with its comments, sharing, loading a feed diary. */
public class DiaryBookTest extends BookCase {

	/** DiaryOneActivity runs when started by its intent (nothing in the tree starts it). */
	DiaryOneListActivity openBook(int row, int books) {
		// The caller passes how many books the logged-in user should see, so the item click
		// happens only once that many rows are loaded.
		DiaryOneActivity list = start(DiaryOneActivity.class);
		ListView lv = list.findViewById(R.id.lv_diaryone);
		waitFor("books", () -> rows(lv) == books);
		// The row index is passed as both position and id, and next then returns the
		// DiaryOneListActivity that the click started.
		lv.performItemClick(null, row, row);
		return next(DiaryOneListActivity.class);
	}

	/**
	 * Returns the bookEntries record that puts a diary into a book, or null while there is none,
	 * so the feed test can poll it and then read its time.
	 */
	JSONObject entry(String book, String diary) {
		return stored("bookEntries", "bookId", book, "diaryId", diary);
	}

	@Test
	public void ownerCreatesABookReadsItsDiariesAndComments() {
		// User 2 sees two books at first; after the create the list holds three, and the new
		// record's creatorId is 2, the logged-in user.
		login("13800000002", "123456");
		DiaryOneActivity books = start(DiaryOneActivity.class);
		ListView list = books.findViewById(R.id.lv_diaryone);
		waitFor("own and shared books", () -> rows(list) == 2);
		// rl_right1 opens the create dialog, and its name field and finish button are read from
		// the latest dialog shown.
		click(books, R.id.rl_right1);
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.et_diary_name)).setText("春游");
		create.findViewById(R.id.tv_finish).performClick();
		waitFor("the new book", () -> rows(list) == 3);
		assertEquals("2", stored("diaryBooks", "name", "春游").optString("creatorId"));

		// Row 0 opens a book whose list shows two rows; row 1 of that list is d2, whose content
		// and comments are checked below.
		list.performItemClick(null, 0, 0);
		DiaryOneListActivity one = next(DiaryOneListActivity.class);
		ListView diaries = one.findViewById(R.id.lv_diaryOneList);
		waitFor("the book's diaries", () -> rows(diaries) == 2);
		diaries.performItemClick(null, 1, 1); // the newest, after the list's header row
		DiaryDetailsActivity details = next(DiaryDetailsActivity.class);
		assertEquals("大一班今天去公园看秋天的树叶。",
				((TextView) details.findViewById(R.id.tv_diarydetail_content)).getText().toString());
		EditText comment = details.findViewById(R.id.et_diarydetail_comment);
		// The comment box starts empty, and the sent comment must become the second entry of d2's
		// comments, so d2 already holds one.
		assertEquals("", comment.getText().toString());
		comment.setText("真好看");
		click(details, R.id.bt_send_comment);
		waitFor("the comment", () -> stored("diaries", "id", "d2").optJSONArray("comments").length() == 2);
		JSONObject c = stored("diaries", "id", "d2").optJSONArray("comments").optJSONObject(1);
		assertEquals("2", c.optString("creatorId"));
		// Comment content is stored as HTML, so it is parsed and trimmed before it is compared
		// with the typed text.
		assertEquals("真好看", Html.fromHtml(c.optString("content")).toString().trim());
	}

	@Test
	public void ownerLetsAFriendEditTheBook() {
		login("13800000002", "123456");
		// Opens b1, the first of user 2's two books, and from it the book info screen and its
		// friend picker.
		DiaryOneListActivity book = openBook(0, 2);
		click(book, R.id.rl_right1);
		DiaryInfoActivity info = next(DiaryInfoActivity.class);
		click(info, R.id.rl_right1);
		DiaryOneFriendActivity pick = next(DiaryOneFriendActivity.class);
		ListView friends = pick.findViewById(R.id.lv_diaryone_friendlist);
		waitFor("friends", () -> rows(friends) == 2);
		friends.performItemClick(null, 1, 1); // 乐乐妈妈 (L) before 小红爸爸 (X)
		PermissionActivity permission = next(PermissionActivity.class);
		// bt_update saves the share with whatever the permission screen shows; the stored share
		// for user 3 carries authority 2, and it is read only after the screen finishes.
		click(permission, R.id.bt_update);
		waitFor("the screen closes", permission::isFinishing);
		assertEquals("{\"userId\":\"3\",\"authority\":2}",
				stored("diaryBooks", "id", "b1").optJSONArray("shares").optJSONObject(0).toString());

		// The same test then logs in as user 3, for whom the newly shared b1 is the second book.
		login("13800000003", "123456");
		DiaryOneListActivity shared = openBook(1, 2); // own b2, then the shared b1
		ListView lv = shared.findViewById(R.id.lv_diaryOneList);
		waitFor("the shared book's diaries", () -> rows(lv) == 2);
		// The row is built straight from the adapter; with authority 2 the delete control stays
		// gone, unlike the owner's row in the paging test.
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_diaryone_delete).getVisibility());
	}

	/** Pages of ten, older than the last row shown (a refresh starts again); only the owner deletes (myAuthority 3). */
	@Test
	public void pagesLoadOlderDiariesAndTheOwnerDeletes() {
		// Adds ten entries of d1 to b1, with times one millisecond apart. With the book's two
		// earlier diaries that makes twelve, so pages of ten show 10, then 12, and a third load
		// finds nothing.
		for (int i = 1; i <= 10; i++) {
			store("bookEntries", "{\"bookId\":\"b1\",\"diaryId\":\"d1\",\"time\":\"" + (1600000000000L + i) + "\"}");
		}
		login("13800000002", "123456");
		DiaryOneListActivity book = openBook(0, 2);
		XListView lv = book.findViewById(R.id.lv_diaryOneList);
		waitFor("the first page", () -> rows(lv) == 10);
		// onLoadMore is called on the activity directly instead of scrolling the list.
		book.onLoadMore();
		waitFor("the second page", () -> rows(lv) == 12);
		book.onLoadMore();
		// With nothing older left, a toast is shown and the count stays at 12.
		waitFor("the end of the book", () -> toasted("没有更多数据"));
		assertEquals(12, rows(lv));

		// For the owner, the newest row's delete control is visible. Deleting it removes
		// bookEntries record e2 but keeps diary d2, so a delete only takes the diary out of the
		// book.
		View newest = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_diaryone_delete);
		assertEquals(View.VISIBLE, newest.getVisibility());
		newest.performClick();
		// Picks the first item of the dialog that the delete click shows.
		dialogItem(0);
		waitFor("the row goes", () -> rows(lv) == 11);
		assertNull(stored("bookEntries", "id", "e2"));
		assertNotNull(stored("diaries", "id", "d2"));
		// 11 rows remain after the delete, and a refresh reloads from the newest, giving a full
		// page of ten.
		book.onRefresh(); // from the newest again
		waitFor("the first page again", () -> rows(lv) == 10);
	}

	@Test
	public void feedDiaryLoadsIntoABookAtThePickedTime() {
		MyFragmentActivity main = login("13800000003", "123456");
		idle(600);
		ListView feed = main.findViewById(R.id.lv_diaryList);
		waitFor("the feed", () -> rows(feed) == 3);
		int d1 = 3; // newest first: d3, d2, d1, after the header row
		// The long-click listener is called directly with position 3, which is d1, and the first
		// dialog item starts SelectDiaryOneActivity carrying diaryId d1.
		feed.getOnItemLongClickListener().onItemLongClick(feed, null, d1, d1);
		dialogItem(0); // 载入日记本
		SelectDiaryOneActivity select = next(SelectDiaryOneActivity.class);
		assertEquals("d1", select.getIntent().getStringExtra("diaryId"));
		ListView books = select.findViewById(R.id.lv_diaryone);
		// Only one book is offered; picking it opens a time dialog, and its positive button
		// accepts the time already set.
		waitFor("the books it may load into", () -> rows(books) == 1);
		books.performItemClick(null, 0, 0);
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the diary in the book", () -> entry("b2", "d1") != null);
		waitFor("the toast", () -> toasted("载入成功!"));
		Calendar picked = Calendar.getInstance();
		// The entry time is epoch milliseconds held as a string. The checks accept any time in the
		// current year within 120000 ms, or two minutes, of now, so the dialog's preset must be
		// the present.
		picked.setTimeInMillis(Long.parseLong(entry("b2", "d1").optString("time")));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picked.get(Calendar.YEAR));
		assertTrue(Math.abs(System.currentTimeMillis() - picked.getTimeInMillis()) < 120000);
	}

	/** A load-more without network ends, so the next one loads the page. */
	@Test
	public void aLoadMoreWithoutNetworkEnds() {
		for (int i = 1; i <= 10; i++) {
			store("bookEntries", "{\"bookId\":\"b1\",\"diaryId\":\"d1\",\"time\":\"" + (1600000000000L + i) + "\"}");
		}
		login("13800000002", "123456");
		XListView lv = openBook(0, 2).findViewById(R.id.lv_diaryOneList);
		waitFor("the first page", () -> rows(lv) == 10);
		// The footer is the adapter's last view, and clicking it asks for the next page.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// The first footer click runs with no network. The second, online, must still reach 12
		// rows, which needs the failed load to have ended.
		offline();
		footer.performClick();
		online();
		footer.performClick();
		waitFor("the second page", () -> rows(lv) == 12);
	}

	/** A book opened empty shows the diaries a refresh brings. */
	@Test
	public void anEmptyBookShowsWhatARefreshBrings() {
		// Book b9 belongs to user 2, with no shares and no entries.
		store("diaryBooks", "{\"id\":\"b9\",\"name\":\"空本\",\"note\":\"\",\"creatorId\":\"2\",\"createTime\":\"1700000000000\",\"shares\":[]}");
		login("13800000002", "123456");
		// Opened straight by its albumId extra, skipping the book list.
		DiaryOneListActivity book = start(DiaryOneListActivity.class, new Intent(app(), DiaryOneListActivity.class).putExtra("albumId", "b9"));
		waitFor("the empty page", () -> toasted("没有更多数据"));
		// The entry is stored after the empty first page, so only onRefresh can bring it in.
		store("bookEntries", "{\"bookId\":\"b9\",\"diaryId\":\"d1\",\"time\":\"1700000000001\"}");
		book.onRefresh();
		waitFor("the diary", () -> rows(book.findViewById(R.id.lv_diaryOneList)) == 1);
	}
}
