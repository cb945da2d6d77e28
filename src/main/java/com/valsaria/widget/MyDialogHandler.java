package com.valsaria.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shared callback for MyDialog and MyDialogGrid; the click arguments are passed through unchanged.
 */
public  interface MyDialogHandler{
		public void onDialogItemClick(AdapterView<?> arg0, View arg1, int arg2,
			    long arg3);
}
