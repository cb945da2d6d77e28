/*
 * Lists the user's diary albums fetched from the album_list endpoint and lets the user create a
 * new album from a dialog. initView shows the loading panel and calls getDiaryOne when the network
 * check passes. Its callback hides the panel, clears album_list, refills it from the "album1"
 * array and then the "album2" array, and attaches a new DiaryOneAdapter. Tapping a row opens
 * DiaryOneListActivity for that album. The title bar's right icon opens the create dialog, and a
 * successful create reloads the list through getDiaryOne.
 */
package com.valsaria.huayoutong.diary;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valsaria.adapter.DiaryOneAdapter;
import com.valsaria.enity.Album;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述:日记本列表
 */
public class DiaryOneActivity extends MyActivity {

	private ListView lv_diaryone;
	/**
	 * Filled only by the getDiaryOne callback and read by the item click handler, so a row
	 * position indexes it directly.
	 */
	private List<Album> album_list = new ArrayList<Album>(); // json解析list
	private LinearLayout ll_loading;
	private DiaryOneAdapter adapter;

	/**
	 * requestUrl and createUrl share the Const.REQUEST_HOST2 prefix and differ only in the last
	 * path segment.
	 */
	private String requestUrl = Const.REQUEST_HOST2
			+ "json/diary_activity_album/album_list";
	private String createUrl = Const.REQUEST_HOST2
			+ "json/diary_activity_album/album_create";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diaryone);
		// Runs after setContentView so that initTitle and initView can find their views in the
		// layout.
		init();
		initTitle();
		initView();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showBackView(this, "").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		TitlebarUtil.showTitlebarName(this, "日记本");
		// The right icon opens the album creation dialog.
		TitlebarUtil.showRight1View(this, R.drawable.active).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog();
			}
		});
	}
	
	@Override
	public void initView() {
		super.initView();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		// Stays visible until a response arrives; if the network check below fails, no request is
		// made and the panel is never hidden.
		ll_loading.setVisibility(View.VISIBLE);

		lv_diaryone = (ListView) findViewById(R.id.lv_diaryone);

		if (Utils.checkNetwork(DiaryOneActivity.this)) {
			getDiaryOne();
		}
		lv_diaryone.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DiaryOneActivity.this, DiaryOneListActivity.class);
				// The "albumNmae" key is spelled this way in DiaryOneListActivity.init too, and
				// the two must match.
				intent.putExtra("albumId", album_list.get(position).getId());
				intent.putExtra("albumNmae", album_list.get(position).getName());
				intent.putExtra("myAuthority", album_list.get(position).getMyAuthority());
				startActivity(intent);
			}
		});

	}

	/**
	 * 网络请求数据
	 */
	private void getDiaryOne() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The album list request sends an empty parameter list.
		new AsyncObjectLoader().loadObject(requestUrl, params, this,
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject myjson, boolean iserror) {
						// Hidden as soon as any response arrives, before the result is checked.
						ll_loading.setVisibility(View.GONE);
						try {
							if (myjson != null) {
								System.out.println("返回日记本json数据==" + myjson.toString());
								// getString throws when "result" is absent; the catch below
								// handles it and nothing after this line runs.
								if (myjson.getString("result").equals("success")) {

									// Cleared before refilling, so a reload after creating an
									// album does not duplicate rows.
									if (album_list != null && album_list.size() > 0) {
										album_list.clear();
									}
									JSONObject data = myjson.getJSONObject("data");
									// getJSONArray throws if "album1" or "album2" is missing, so
									// both keys must be present for any album to be added.
									JSONArray albumArray = data.getJSONArray("album1");
									JSONArray albumArray2 = data.getJSONArray("album2");
									// "album1" entries come first, then "album2" entries; with 2
									// and 3 entries, positions 0–1 come from album1 and 2–4 from
									// album2.
									if (albumArray != null && albumArray.length() > 0) {
										for (int i = 0; i < albumArray.length(); i++) {
											JSONObject object = albumArray.getJSONObject(i);
											Album album = new Album();
											album.setId(object.getString("id"));
											album.setName(object.getString("name"));
											album.setNote(object.getString("note"));
											album.setCreateTime(object.getString("createTime"));
											album.setMyAuthority(object.getInt("myAuthority"));
											album_list.add(album);
										}
									}
									if (albumArray2 != null && albumArray2.length() > 0) {
										for (int i = 0; i < albumArray2.length(); i++) {
											JSONObject object2 = albumArray2.getJSONObject(i);
											Album album = new Album();
											album.setId(object2.getString("id"));
											album.setName(object2.getString("name"));
											album.setNote(object2.getString("note"));
											album.setCreateTime(object2.getString("createTime"));
											album.setMyAuthority(object2.getInt("myAuthority"));
											album_list.add(album);
										}
									}

									// No adapter is set when both arrays are empty.
									if (album_list != null && album_list.size() > 0) {
										adapter = new DiaryOneAdapter(DiaryOneActivity.this, album_list);
										lv_diaryone.setAdapter(adapter);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void getDialog(){
		// The window's content view is set after show(), and the fields are looked up on the
		// window only after that.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.alertdialog2);
		final EditText et_diary_name = (EditText) dialog.getWindow().findViewById(R.id.et_diary_name);
		final EditText et_note = (EditText) dialog.getWindow().findViewById(R.id.et_note);
		dialog.getWindow().findViewById(R.id.tv_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.getWindow().findViewById(R.id.tv_finish).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Name and note are sent trimmed of surrounding whitespace.
				params.add(new BasicNameValuePair("name", et_diary_name.getText().toString().trim()));
				params.add(new BasicNameValuePair("note", et_note.getText().toString().trim()));

				new AsyncObjectLoader().loadObject(createUrl, params, DiaryOneActivity.this,
						new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject myjson, boolean iserror) {
						if (myjson != null) {
							try {
								System.out.println("返回json数据==" + myjson.toString());
								// On success the list is fetched again, only if the network check
								// passes.
								if (myjson.getString("result").equals("success")) {
									dialog.dismiss();
									if (Utils.checkNetwork(DiaryOneActivity.this)) {
										getDiaryOne();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// A null response shows a failure toast.
							Toast.makeText(DiaryOneActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// The dialog closes right after the request starts, before its response arrives,
				// so the dismiss in the callback acts on an already closed dialog.
				dialog.dismiss();
			}
		});
	}
}
