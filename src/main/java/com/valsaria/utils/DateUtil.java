package com.valsaria.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts for the screens. The server sends times either as epoch milliseconds in a string
 * ("1431398400000") or as date text ("2015-5-12 9:30", zero-padded or not); every getXxx(String)
 * below takes both and gives the input back unchanged when it is neither.
 */
public class DateUtil {

	/**
	 * Reads epoch milliseconds (digits only) or "yyyy-M-d H:m" / "yyyy-M-d" text; null when it is
	 * neither.
	 */
	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		time = time.trim();
		if (time.matches("\\d+")) {
			return new Date(Long.parseLong(time));
		}
		String[] patterns = { "yyyy-M-d H:m", "yyyy-M-d" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(time);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	private static String format(String time, String pattern) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 发表/评论时间: "yyyy-MM-dd HH:mm" (date and time split by one space).
	 */
	public static String getDate(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 活动时间(列表): "MM-dd HH:mm".
	 */
	public static String getStringDate(String time) {
		return format(time, "MM-dd HH:mm");
	}

	/**
	 * 活动时间(详情): "yyyy-MM-dd HH:mm".
	 */
	public static String getActivityDetailTime(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 考勤时间: "HH:mm".
	 */
	public static String getAttendanceTime(String time) {
		return format(time, "HH:mm");
	}

	/**
	 * 生日: "yyyy-MM-dd".
	 */
	public static String getBirthdayDate(String time) {
		return format(time, "yyyy-MM-dd");
	}

	/**
	 * "yyyy-M-d H:m" (as picked on the date wheels) to epoch milliseconds; null when the text is
	 * not such a date.
	 */
	public static String getTime(String time) {
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-M-d H:m").parse(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Epoch milliseconds to "yyyy-MM-dd HH:mm", the inverse of getTime.
	 */
	public static String getStrTime(String time) {
		return getDate(time);
	}

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String ToStrDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Number of days in a month; month runs from 1 to 12.
	 */
	public static int getDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
