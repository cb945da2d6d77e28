package com.valsaria.utils;

import java.util.Calendar;

/**
 * The weekday of the first day of the current month, for month grids that start on Sunday.
 */
public class TestGetWeek {
	/**
	 * 1 for Sunday to 7 for Saturday (Calendar.DAY_OF_WEEK), so a Sunday-first grid has
	 * dayweeks-1 blank cells before the 1st. Set when the class is first used.
	 */
	public static int dayweeks;
	static {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		dayweeks = c.get(Calendar.DAY_OF_WEEK);
	}
}
