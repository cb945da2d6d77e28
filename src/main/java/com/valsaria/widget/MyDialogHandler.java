/*
 * Callback that list and grid dialogs invoke with the tapped item's position.
 */
package com.valsaria.widget;

import android.view.View;
import android.widget.AdapterView;

public  interface MyDialogHandler{
		public void onDialogItemClick(AdapterView<?> parent, View view, int position,
			    long id);
}
