/*
 * Robolectric tests of album browsing on the parent's album tab and on the teacher's album screen.
 * AlbumCase helpers log in, open the tab and add photos to the test server's store, while rows and
 * row read an XListView through its adapter, skipping the header at position 0 and the footer at
 * the end. The by-date tests add enough days that the list needs two pages of ten. They then drive
 * load-more, pull-down, tab switches, a return from the upload screen and failing server calls,
 * checking row counts, the first row's date and the footer.
 */
package com.valsaria.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.photo_album.GrowUpDetailListActivity;
import com.valsaria.huayoutong.photo_album.PhotoAlbumActivity;
import com.valsaria.huayoutong.photo_album.Photo_albumFragment;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.utils.Const;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;
import com.valsaria.widget.MyViewGroup;

import org.junit.Test;

import server.TestServer;

/** The parent's album tab and the teacher's album screen: albums by type, photos by date, refresh and paging. */
public class AlbumBrowseTest extends AlbumCase {

	/** The by-date list's rows (without the list's header and footer). */
	static int rows(XListView list) {
		// Subtracting 2 drops exactly one header and one footer: with one page of 10 days loaded
		// the adapter counts 12.
		return count(list) - 2;
	}

	/** A row of the by-date list as drawn (position 0 is the list's header). */
	static View row(XListView list, int i) {
		// The index is shifted past the header, and a fresh view is built (convertView null) so a
		// row can be inspected whether or not it is on screen.
		return list.getAdapter().getView(i + 1, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Adds days to an album so that by date it has two pages (10 days a page). */
	void daysTo(String albumId, int days) {
		// Day i lies i whole days (86400000 ms each) after the base time, so each added photo
		// lands on its own date.
		for (int i = 1; i <= days; i++) {
			photo(albumId, "p/p3.jpg", 1700200000000L + i * 86400000L);
		}
	}

	/** A load-more, then a pull-down, each end their spinner. */
	void loadsEnd(XListView list) {
		// Each load is settled before its spinner is checked, so a failing load-more and a failing
		// pull-down must each clear their own indicator.
		loadMore(list);
		settle();
		assertFalse(loadingMore(list));
		pullDown(list);
		settle();
		assertFalse(refreshing(list));
	}

	@Test
	public void parentSeesFoldersAndPhotosByDate() {
		MyFragmentActivity main = albumTab("13800000002");
		GridView home = main.findViewById(R.id.familygrid);
		// Two home albums; the first is checked by its name and by its photo count in parentheses.
		assertEquals(2, count(home));
		assertEquals("家庭相册", text(home.getAdapter().getView(0, null, home), R.id.growuplisttext));
		assertEquals("(3)", text(home.getAdapter().getView(0, null, home), R.id.growuplcount));
		click(main, R.id.headtab2);
		// The class and school grids fill only after their tabs are clicked, hence the waits.
		waitFor("class album", () -> count(main.findViewById(R.id.classesgrid)) == 1);
		click(main, R.id.headtab3);
		waitFor("school album", () -> count(main.findViewById(R.id.schoolgrid)) == 1);

		click(main, R.id.headtab1);
		click(main, R.id.rl_by_date);
		XListView byDate = main.findViewById(R.id.lv_by_date);
		waitFor("photos by date", () -> rows(byDate) == 2);
		// Row 1 is the day under test: it holds two photos, and tapping the second must open the
		// viewer at index 1 with that day's links.
		View day = row(byDate, 1);
		assertEquals("2023-11-15", text(day, R.id.tv_time));
		MyViewGroup images = day.findViewById(R.id.image_list);
		assertEquals(2, images.getChildCount());
		// A single ACTION_UP event is dispatched to the photo view, and that alone is expected to
		// open the viewer.
		images.getChildAt(1).findViewById(R.id.photoview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ViewPagerActivity viewer = next(ViewPagerActivity.class);
		assertEquals(1, viewer.getIntent().getIntExtra("image_index", -1));
		assertEquals("p/p1.jpg", viewer.getIntent().getStringArrayListExtra("image_urls").get(1));
	}

	@Test
	public void byDatePagesRefreshesAndStartsAgainAtPageOne() {
		// Times are in milliseconds: day is one day, last the base that daysTo counts from, so the
		// newest added day is last + 11 * day.
		long day = 86400000L, last = 1700200000000L;
		daysTo("a1", 11); // 13 days in all: two pages
		MyFragmentActivity main = albumTab("13800000002");
		click(main, R.id.rl_by_date);
		XListView list = main.findViewById(R.id.lv_by_date);
		waitFor("first page", () -> rows(list) == 10);
		// The footer is the adapter's last item; clicking it asks for the next page, which brings
		// the count from 10 to 13.
		View footer = list.getAdapter().getView(count(list) - 1, null, list);
		footer.performClick();
		waitFor("second page", () -> rows(list) == 13);
		// With all 13 days loaded the footer content is hidden.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		// Going to folders and back to by-date must restart at page one, so the newest day again
		// heads a 10-row list and the footer content shows again.
		click(main, R.id.rl_by_folder);
		click(main, R.id.rl_by_date);
		waitFor("first page again", () -> rows(list) == 10 && text(row(list, 0), R.id.tv_time).equals("2023-11-28"));
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		// At last + 12 * day this photo becomes the newest day, one after the previous first row,
		// so after the refresh it must head the list.
		photo("a1", "", last + 12 * day); // a day whose photo has no stored file: an empty photo_list
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof Photo_albumFragment) {
				((Photo_albumFragment) f).onRefresh(); // what pulling the list down calls
			}
		}
		waitFor("refreshed", () -> text(row(list, 0), R.id.tv_time).equals("2023-11-29"));
		// The new day's row draws no images because its photo link is empty.
		assertEquals(0, ((MyViewGroup) row(list, 0).findViewById(R.id.image_list)).getChildCount());
	}

	@Test
	public void byDateLoadsEachPageOnceAndStartsAgainAfterAnUpload() {
		daysTo("a1", 11);
		MyFragmentActivity main = albumTab("13800000002");
		click(main, R.id.rl_by_date);
		XListView list = main.findViewById(R.id.lv_by_date);
		waitFor("first page", () -> rows(list) == 10);
		// Offline, both loads must fail and stop their spinners; back online, one load-more must
		// bring exactly the missing three days (13 rows), so the failed attempt neither skipped
		// nor repeated a page.
		offline();
		loadsEnd(list);
		online();
		loadMore(list);
		waitFor("second page", () -> rows(list) == 13);

		Const.isUpload = true; // back from the upload screen
		// Pausing and resuming with Const.isUpload set must reload the list from page one.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		waitFor("first page again", () -> rows(list) == 10 && text(row(list, 0), R.id.tv_time).equals("2023-11-28"));
		assertEquals(View.VISIBLE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());

		// With the by-type list endpoint failing, both spinners must still end.
		TestServer.failing("mobile/new_album/list-by-type");
		loadsEnd(list);
	}

	@Test
	public void byDateShowsTheTabsAlbumsAndFoldersStayPerTab() {
		MyFragmentActivity main = albumTab("13800000002");
		click(main, R.id.rl_by_date);
		XListView list = main.findViewById(R.id.lv_by_date);
		// Each head tab shows its own albums by date: 2 home days, 1 class day.
		waitFor("home photos by date", () -> rows(list) == 2);
		click(main, R.id.headtab2);
		waitFor("class photos by date", () -> rows(list) == 1);
		click(main, R.id.headtab1);
		waitFor("home photos by date again", () -> rows(list) == 2);
		// After returning to folders, the class tab must show its folder grid rather than the
		// by-date list.
		click(main, R.id.rl_by_folder);
		click(main, R.id.headtab2);
		waitFor("class album", () -> count(main.findViewById(R.id.classesgrid)) == 1);
	}

	@Test
	public void teacherByDateLoadsEachPageOnceAndFollowsTheTab() {
		// a4 gets 11 added days, making 12 with its own day: ten on the first page, two on the
		// second.
		daysTo("a4", 11); // 12 days of the school album: two pages
		MyFragmentActivity main = login("13800000001", "123456");
		click(main, R.id.ll_teacher_apply);
		((GridView) main.findViewById(R.id.gd_apply)).performItemClick(null, 6, 6); // "相册"
		PhotoAlbumActivity album = next(PhotoAlbumActivity.class);
		click(album, R.id.rl_by_date);
		XListView list = album.findViewById(R.id.lv_by_date);
		// The teacher's screen opens on the class tab; headtab2 holds the school album with a4's
		// twelve days.
		waitFor("class photos by date", () -> rows(list) == 1);
		click(album, R.id.headtab2);
		waitFor("school photos by date", () -> rows(list) == 10);
		offline();
		loadsEnd(list);
		online();
		loadMore(list);
		waitFor("second page", () -> rows(list) == 12);
		// Going back to the class tab must replace the list's content with that tab's single day.
		click(album, R.id.headtab1);
		waitFor("class photos by date again", () -> rows(list) == 1);

		click(album, R.id.rl_by_folder);
		click(album, R.id.headtab2);
		waitFor("school album", () -> count(album.findViewById(R.id.schoolgrid)) == 1);
		click(album, R.id.rl_by_date);
		// Choosing by-date again on the school tab must reload it from its first page.
		waitFor("school photos by date again", () -> rows(list) == 10);
		TestServer.failing("mobile/new_album/list-by-type");
		loadsEnd(list);
	}

	@Test
	public void teacherOpensClassAndSchoolAlbums() {
		MyFragmentActivity main = login("13800000001", "123456");
		click(main, R.id.ll_teacher_apply);
		((GridView) main.findViewById(R.id.gd_apply)).performItemClick(null, 6, 6); // "相册"
		PhotoAlbumActivity album = next(PhotoAlbumActivity.class);
		waitFor("class album", () -> count(album.findViewById(R.id.classesgrid)) == 1);
		click(album, R.id.headtab2);
		waitFor("school album", () -> count(album.findViewById(R.id.schoolgrid)) == 1);
		// Opening the school grid's first folder must pass albumType "3" to the photo list.
		GrowUpDetailListActivity photos = open(album, R.id.schoolgrid, 0);
		assertEquals("3", photos.getIntent().getStringExtra("albumType"));
		waitFor("school photos", () -> count(photos.findViewById(R.id.gd_photo)) == 1);
	}
}
