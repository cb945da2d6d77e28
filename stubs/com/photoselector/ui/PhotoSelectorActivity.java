/*
 * Stand-in for the photo picker screen com.photoselector.ui.PhotoSelectorActivity. It lists the
 * device's images (MediaStore, newest first, by file name) for multiple choice. The starting
 * intent's "imgCount" is how many pictures the caller already holds; with at most MAX pictures in
 * all, it lets MAX - imgCount more be ticked. "确定" returns RESULT_OK with the extra "photos", an
 * ArrayList of PhotoModel; Back returns RESULT_CANCELED.
 */
package com.photoselector.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

public class PhotoSelectorActivity extends Activity {

	/** The callers hold at most nine pictures. */
	private static final int MAX = 9;

	private final List<String> paths = new ArrayList<String>();
	private ListView list;
	private int allowed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allowed = MAX - getIntent().getIntExtra("imgCount", 0);

		List<String> names = new ArrayList<String>();
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					String path = c.getString(0);
					paths.add(path);
					names.add(new File(path).getName());
				}
			} finally {
				c.close();
			}
		}

		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked.get(i)) {
						photos.add(new PhotoModel(paths.get(i)));
					}
				}
				setResult(RESULT_OK, new Intent().putExtra("photos", photos));
				finish();
			}
		});

		list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list.isItemChecked(position) && list.getCheckedItemCount() > allowed) {
					list.setItemChecked(position, false);
					Toast.makeText(PhotoSelectorActivity.this, "最多选择" + MAX + "张图片",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(ok);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}
}
