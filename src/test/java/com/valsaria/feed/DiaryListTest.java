/*
 * Tests the one-user diary list screen against the test server's store. It covers opening a
 * friend's list from a feed avatar and one's own from the me tab, starting the photo viewer,
 * narrowing to a picked month and back, and paging after offline or failed calls. Tests seed
 * diaries with store before login so the first load holds them. They then wait on rows, which
 * leaves two adapter entries that are not diaries out of the count.
 */
package com.valsaria.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.diary.GrowUpDailyListActivity;
import com.valsaria.photo.ViewPagerActivity2;
import com.valsaria.view.R;
import com.valsaria.widget.wheelview.WheelView;

import org.junit.Test;

import java.util.Arrays;

/** One user's diaries (GrowUpDailyListActivity): a friend's from the feed, one's own from "me", by month, photos. */
public class DiaryListTest extends FeedBase {

	/** The avatar of a friend's feed row opens that friend's list. */
	@Test
	public void friendsListOpensFromTheFeedAvatar() {
		MyFragmentActivity main = login("13800000002", "123456");
		ListView feed = list(main, R.id.lv_diaryList);
		row(feed, "周六带孩子们去植物园认识植物，欢迎参加！").findViewById(R.id.img_avter).performClick();
		Intent open = nextStarted(GrowUpDailyListActivity.class);
		// The friend's user id travels in the "id" extra, and starting the activity with this same
		// intent opens that friend's list.
		assertEquals("3", open.getStringExtra("id"));
		GrowUpDailyListActivity friend = start(GrowUpDailyListActivity.class, open);
		assertEquals("小红爸爸的日记", ((TextView) friend.findViewById(R.id.tv_titleName)).getText().toString());
		ListView lv = list(friend, R.id.lv_growupdailyList);
		row(lv, R.id.tv_diary_content, "周六带孩子们去植物园认识植物，欢迎参加！");
		assertEquals(1, rows(lv));
	}

	/** The own list from "me", one month of it, and a photo opening the viewer at its index. */
	@Test
	public void ownListByMonthAndPhotos() {
		// Its two links and storageType 1 are what the viewer intent must carry below, and its
		// current createTime keeps it out of the month picked later.
		store("diaries", "{creatorId:'2', diaryOrActivity:0, visibleType:1, content:'两张照片', storageType:1, links:['p/a.jpg','p/b.jpg'],"
				+ " createTime:'" + System.currentTimeMillis() + "'}");
		MyFragmentActivity main = login("13800000002", "123456");
		click(main, R.id.ll_me);
		click(main, R.id.rl_userdiary);
		GrowUpDailyListActivity mine = next(GrowUpDailyListActivity.class);
		assertEquals("我的日记", ((TextView) mine.findViewById(R.id.tv_titleName)).getText().toString());
		ListView lv = list(mine, R.id.lv_growupdailyList);
		View photos = row(lv, R.id.tv_diary_content, "两张照片");
		assertEquals(2, rows(lv));

		View second = ((ViewGroup) photos.findViewById(R.id.img_diary2)).getChildAt(1).findViewById(R.id.photoview);
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP touch at point 1,1, with down time and event time both now, is what
		// starts the viewer here.
		second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent viewer = nextStarted(ViewPagerActivity2.class);
		assertEquals(Arrays.asList("p/a.jpg", "p/b.jpg"), viewer.getSerializableExtra("image_urls"));
		// Index 1 is the second of the two links, matching child 1 of img_diary2 tapped above.
		assertEquals(1, viewer.getIntExtra("image_index", -1));
		assertEquals(1, viewer.getIntExtra("storageType", -1));

		click(mine, R.id.rl_right1);
		View picker = popup().getContentView();
		((WheelView) picker.findViewById(R.id.wheel_view1)).setCurrentItem(2023 - 2000);
		((WheelView) picker.findViewById(R.id.wheel_view2)).setCurrentItem(10);
		// The first wheel's index is the year minus 2000, so 23 picks 2023. The second is
		// zero-based, so 10 picks November.
		picker.findViewById(R.id.tv_finish).performClick();
		waitFor("one month", () -> rows(lv) == 1); // the shown rows hold this one until the month's answer
		row(lv, R.id.tv_diary_content, "小明今天自己穿好了衣服。");
		assertEquals(1, rows(lv));
		assertEquals("2023", ((TextView) mine.findViewById(R.id.syear)).getText().toString());
		// tv_date_back leaves month mode, and the whole own list comes back with both rows.
		click(mine, R.id.tv_date_back);
		row(lv, R.id.tv_diary_content, "两张照片");
		assertEquals(2, rows(lv));
	}

	/** A pull-down or load-more without network ends; a picked month pages from its page 1; a failed load-more is asked for again. */
	@Test
	public void aLoadMoreThatFailsIsAskedAgain() throws Exception {
		for (int i = 0; i < 25; i++) {
			store("diaries", "{creatorId:'2', diaryOrActivity:0, visibleType:0, content:'第" + i + "篇', createTime:'" + (1710000000000L + i) + "'}");
		}
		login("13800000002", "123456");
		GrowUpDailyListActivity mine = start(GrowUpDailyListActivity.class, new Intent(app(), GrowUpDailyListActivity.class).putExtra("id", "2"));
		ListView lv = list(mine, R.id.lv_growupdailyList);
		row(lv, R.id.tv_diary_content, "第24篇");
		// Without network the pull-down must still end, so refreshing is already false right after
		// it.
		offline();
		pullDown(lv);
		assertFalse(refreshing(lv));
		online();
		failedLoadMoresEnd(lv, "mobile/my/personal_page");
		// Pages hold ten diaries, so reaching 20 rows after the failures shows page 2 was asked
		// for again, not skipped.
		waitFor("page 2", () -> rows(lv) == 20);

		click(mine, R.id.rl_right1);
		View picker = popup().getContentView();
		((WheelView) picker.findViewById(R.id.wheel_view1)).setCurrentItem(2024 - 2000);
		((WheelView) picker.findViewById(R.id.wheel_view2)).setCurrentItem(2); // March: the 25
		// The createTimes from 1710000000000 upward all fall in March 2024, so this month holds
		// all 25 and its paging starts again at page 1 with ten rows.
		picker.findViewById(R.id.tv_finish).performClick();
		waitFor("the month's page 1", () -> rows(lv) == 10);
		loadMore(lv);
		waitFor("its page 2", () -> rows(lv) > 10);
		// Newest first, page 1 fills positions 1 to 10 with 第24篇 to 第15篇, so position 11 holds
		// 第14篇, the first diary of page 2.
		assertEquals("第14篇", ((TextView) lv.getAdapter().getView(11, null, lv).findViewById(R.id.tv_diary_content)).getText().toString());
		loadMore(lv);
		waitFor("its page 3", () -> rows(lv) > 20);
		// The count is 25 = 10 + 10 + 5, so the third page holds the last five.
		assertEquals(25, rows(lv));
	}

	/** Month mode: a pull down to a month without diaries shows none. */
	@Test
	public void theNextMonthWithoutDiariesShowsNone() {
		login("13800000002", "123456");
		GrowUpDailyListActivity mine = start(GrowUpDailyListActivity.class, new Intent(app(), GrowUpDailyListActivity.class).putExtra("id", "2"));
		ListView lv = list(mine, R.id.lv_growupdailyList);
		click(mine, R.id.rl_right1);
		View picker = popup().getContentView();
		((WheelView) picker.findViewById(R.id.wheel_view1)).setCurrentItem(2023 - 2000);
		((WheelView) picker.findViewById(R.id.wheel_view2)).setCurrentItem(10);
		picker.findViewById(R.id.tv_finish).performClick();
		row(lv, R.id.tv_diary_content, "小明今天自己穿好了衣服。"); // in the opening list too
		settle(); // the month's answer, after the opening list's
		// In month mode a refresh moves on to the next month, here from November to December 2023,
		// which has no diaries.
		mine.onRefresh();
		settle();
		assertEquals("12", ((TextView) mine.findViewById(R.id.smonth)).getText().toString());
		assertEquals(0, rows(lv));
	}
}
