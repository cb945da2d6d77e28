/*
 * Base fragment whose public setup hooks all have empty bodies for subclasses to override; nothing
 * in this class calls them.
 */
package com.valsaria.huayoutong;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class Myfragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void init() {
	}

	public void initTitle() {
	}

	public void initView() {
	}

	public void SetListener() {
	}

	public void loadView() {
	}

	public void initHandler() {
	}

}
