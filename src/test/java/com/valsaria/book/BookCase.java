package com.valsaria.book;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valsaria.AppTest;
import com.valsaria.view.R;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;



/** Helpers of the diary-book and friends tests (a tall screen, so the lists show all their rows). */
@Config(qualifiers = "h2000dp")
abstract class BookCase extends AppTest {

	/** Rows of a list's own adapter (without header and footer rows), -1 before it has one. */
	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? -1 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Clicks item i of a diary row's "more" bar (its TitlePopup: 点赞, 评论, 分享, 修改). */
	void more(View row, int i) {
		row.findViewById(R.id.ll_more).performClick();
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		((ViewGroup) p.getContentView()).getChildAt(i).performClick();
	}

	static void dialogItem(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	/** Sets a field of a stored record to a number. */
	void set(String list, String id, String field, int value) {
		synchronized (server.store) {
			server.store.byId(list, id).addProperty(field, value);
		}
	}

}
