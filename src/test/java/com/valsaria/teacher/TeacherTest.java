package com.valsaria.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaria.AppTest;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.view.R;


import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's tests: logged in as the seed's teacher, starting from the teacher's tabs. */
public abstract class TeacherTest extends AppTest {
	/** A spinner's setSelection tells its listener at the next layout, as on a device (this host would also tell it at once). */
	@Before
	public void deviceSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void hostSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** A list's rows without the pull-to-refresh header and footer. */
	protected static BaseAdapter rows(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : (BaseAdapter) list.getAdapter();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether an alert with this message has been shown. */
	protected static boolean dialogShown(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	protected MyFragmentActivity teacher() {
		return login("13800000001", "123456");
	}

	/** Opens a cell of the application grid (teacher tab 1). */
	protected void openCell(MyFragmentActivity main, int cell) {
		click(main, R.id.ll_teacher_apply);
		GridView grid = (GridView) main.findViewById(R.id.gd_apply);
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
	}
}
