/*
 * Stand-in for the calendar's state keeper (com.wefika.calendar.manager.CalendarManager): the
 * selected day, the month on show and the days that may be chosen (min..max). The app asks for
 * whole months only (State.MONTH).
 */
package com.wefika.calendar.manager;

import org.joda.time.LocalDate;

public class CalendarManager {

	public enum State {
		MONTH
	}

	private final LocalDate min;
	private final LocalDate max;
	private LocalDate selected;
	/** First day of the month on show. */
	private LocalDate month;

	public CalendarManager(LocalDate selected, State state, LocalDate min, LocalDate max) {
		this.min = min;
		this.max = max;
		this.selected = selected;
		this.month = selected.withDayOfMonth(1);
	}

	public LocalDate getSelectedDay() {
		return selected;
	}

	public LocalDate getActiveMonth() {
		return month;
	}

	public boolean isSelectable(LocalDate day) {
		return !day.isBefore(min) && !day.isAfter(max);
	}

	/** Selects a day within min..max and shows its month; false for a day out of range. */
	public boolean selectDay(LocalDate day) {
		if (!isSelectable(day)) {
			return false;
		}
		selected = day;
		month = day.withDayOfMonth(1);
		return true;
	}

	public boolean hasNext() {
		return !month.plusMonths(1).isAfter(max);
	}

	public boolean hasPrev() {
		return !month.minusDays(1).isBefore(min);
	}

	public boolean next() {
		if (!hasNext()) {
			return false;
		}
		month = month.plusMonths(1);
		return true;
	}

	public boolean prev() {
		if (!hasPrev()) {
			return false;
		}
		month = month.minusMonths(1);
		return true;
	}
}
