package com.valsaria.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import android.content.Context;

import com.valsaria.view.R;

/**
 * Reads texts the app ships in res/raw/more.txt, a plain UTF-8 table: one row a line, the key,
 * a tab, then the text. In the text "\n" stands for a line break.
 */
public class ReadExcel {

	/**
	 * The text of the first row whose key is key, or "" when there is no such row or the file
	 * can't be read.
	 */
	public static String readMoreExcel(Context context, String key) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(R.raw.more);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int tab = line.indexOf('\t');
				if (tab > 0 && line.substring(0, tab).trim().equals(key)) {
					return line.substring(tab + 1).replace("\\n", "\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return "";
	}
}
