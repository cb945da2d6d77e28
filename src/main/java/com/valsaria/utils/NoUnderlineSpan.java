package com.valsaria.utils;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Takes the underline off text, e.g. off a name made clickable with a ClickableSpan.
 */
public class NoUnderlineSpan extends UnderlineSpan {
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
