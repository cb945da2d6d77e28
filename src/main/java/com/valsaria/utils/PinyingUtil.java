package com.valsaria.utils;

import java.io.UnsupportedEncodingException;

/**
 * Pinyin initials of Chinese text, used to group names by letter.
 * <p>
 * GB2312 orders its 3755 level-1 characters (0xB0A1 to 0xD7F9, the common ones) by pinyin, so the
 * initial of such a character is found from the code of the first character of each initial.
 * Those codes are taken from the characters themselves below. No level-1 pinyin starts with I, U
 * or V. Characters outside that range (level-2 characters, marks, other scripts) have no initial
 * here and are kept as they are.
 */
public class PinyingUtil {

	/** The first level-1 character of each initial, in GB2312 order. */
	private static final String FIRSTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	/** The last level-1 character. */
	private static final int LEVEL1_END = 0xD7F9;
	private static final int[] STARTS = new int[FIRSTS.length()];
	static {
		for (int i = 0; i < FIRSTS.length(); i++) {
			STARTS[i] = gbCode(FIRSTS.charAt(i));
		}
	}

	/** The two-byte GB2312 code of a character, or -1 when it has none. */
	private static int gbCode(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length != 2) {
				return -1;
			}
			return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
	}

	/**
	 * The initial of one character: a letter is given in upper case, a level-1 Chinese character
	 * as the upper-case initial of its pinyin, anything else as itself.
	 */
	private static String getHeadByChar(char c) {
		if (c < 0x80) {
			return String.valueOf(c).toUpperCase();
		}
		int code = gbCode(c);
		if (code < STARTS[0] || code > LEVEL1_END) {
			return String.valueOf(c);
		}
		int i = STARTS.length - 1;
		while (code < STARTS[i]) {
			i--;
		}
		return String.valueOf(LETTERS.charAt(i));
	}

	/**
	 * The initial of each character of str, in order; an empty array for null.
	 * For example "张小明" gives {"Z", "X", "M"}.
	 */
	public static String[] getHeadByString(String str) {
		if (str == null) {
			return new String[0];
		}
		String[] heads = new String[str.length()];
		for (int i = 0; i < str.length(); i++) {
			heads[i] = getHeadByChar(str.charAt(i));
		}
		return heads;
	}

	/**
	 * The elements joined with nothing between them: {"Z", "X", "M"} gives "ZXM".
	 */
	public static String stringArrayToString(String[] arr) {
		StringBuilder sb = new StringBuilder();
		for (String s : arr) {
			sb.append(s);
		}
		return sb.toString();
	}
}
