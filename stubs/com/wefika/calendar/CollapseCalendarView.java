/*
 * Stand-in for the month calendar view com.wefika.calendar.CollapseCalendarView: a header with the
 * month and previous/next buttons, a row of weekday names (Monday first) and the month's days as a
 * grid. Tapping a selectable day selects it and reports it through OnDateSelect. The state comes
 * from the CalendarManager given to init.
 */
package com.wefika.calendar;

import org.joda.time.LocalDate;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wefika.calendar.manager.CalendarManager;

/**
 * This stub always draws the whole active month as a grid. It has no single-week view and no
 * collapsing between week and month, unlike the library's CollapseCalendarView, which can fold
 * down to one week.
 */
public class CollapseCalendarView extends LinearLayout {

	public interface OnDateSelect {
		void onDateSelected(LocalDate date);
	}

	private static final String[] WEEKDAYS = { "一", "二", "三", "四", "五", "六", "日" };

	private CalendarManager manager;
	private OnDateSelect listener;

	public CollapseCalendarView(Context context) {
		this(context, null);
	}

	public CollapseCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void init(CalendarManager manager) {
		this.manager = manager;
		populate();
	}

	public void setListener(OnDateSelect listener) {
		this.listener = listener;
	}

	private void populate() {
		removeAllViews();
		Context ctx = getContext();
		LocalDate month = manager.getActiveMonth();

		LinearLayout header = row();
		Button prev = new Button(ctx);
		prev.setText("<");
		prev.setEnabled(manager.hasPrev());
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manager.prev()) {
					populate();
				}
			}
		});
		TextView title = cell(month.getYear() + "年" + month.getMonthOfYear() + "月");
		Button next = new Button(ctx);
		next.setText(">");
		next.setEnabled(manager.hasNext());
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manager.next()) {
					populate();
				}
			}
		});
		header.addView(prev);
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(next);
		addView(header);

		LinearLayout names = row();
		for (String name : WEEKDAYS) {
			names.addView(cell(name), weight());
		}
		addView(names);

		// Blank cells before the 1st, so each column is one weekday (1 = Monday .. 7 = Sunday).
		int lead = month.getDayOfWeek() - 1;
		int days = month.dayOfMonth().getMaximumValue();
		LinearLayout week = null;
		for (int i = 0; i < lead + days; i++) {
			if (i % 7 == 0) {
				week = row();
				addView(week);
			}
			week.addView(i < lead ? cell("") : day(month.plusDays(i - lead)), weight());
		}
		for (int i = (lead + days) % 7; i != 0 && i < 7; i++) {
			week.addView(cell(""), weight());
		}
	}

	private TextView day(final LocalDate date) {
		TextView tv = cell(String.valueOf(date.getDayOfMonth()));
		if (date.equals(manager.getSelectedDay())) {
			tv.setBackgroundColor(Color.rgb(0x4c, 0xaf, 0x50));
			tv.setTextColor(Color.WHITE);
		}
		if (manager.isSelectable(date)) {
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (manager.selectDay(date)) {
						populate();
						if (listener != null) {
							listener.onDateSelected(date);
						}
					}
				}
			});
		} else {
			tv.setTextColor(Color.LTGRAY);
		}
		return tv;
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		return row;
	}

	private TextView cell(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 8, 0, 8);
		return tv;
	}

	private static LayoutParams weight() {
		return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
	}
}
