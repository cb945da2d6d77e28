/*
 * Shows the photos of one album in a grid, fetched from the server page by page, with multi-select
 * delete, single-photo delete and puzzle sharing from a long-press menu. onCreate reads the album
 * id, title and type from the launching intent, builds the title bar and views, then calls
 * loadData. loadData appends each page to imgList and rebuilds GridAdapter after every response.
 * imgList, the position-keyed isSelected map, checkBoxList and the operate flag are shared by the
 * adapter, the click listeners and the delete callbacks. onResume can replace the rows with photos
 * still uploading, which carry no id and so cannot be checked, deleted or made into a puzzle.
 */
package com.valsaria.huayoutong.photo_album;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.service.UploadService;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DBHelper.DBHelper;
import com.valsaria.utils.DialogUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.DataUtil;
import com.valsaria.view.R;
import com.valsaria.widget.MyShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowUpDetailListActivity extends MyActivity {
	private LinearLayout controller;
	private Button allselect;
	private Button delete;
	private Button returnbtn;
	private GridView gd_photo;
	private String titlestr;
	/**
	 * Album id sent with every list request; initData also copies it into CodeId for the upload
	 * screen.
	 */
	private String id;
	/**
	 * Sent as a list request parameter; the long-press menu only opens when it equals "1".
	 */
	private String albumType;
	private List<News> imgList = new ArrayList<News>();
	/**
	 * Flipped by every press of the select-all button, so presses alternate between checking and
	 * unchecking all rows.
	 */
	private boolean isall = false;
	private String requestUrl = Const.REQUEST_HOST
			+ "mobile/new_album/list-photo";
	private String requestDelUrl = Const.REQUEST_HOST + "mobile/album/delete";
	private String getGidUrl = Const.REQUEST_HOST2 + "json/game/create/puzzle";
	Dialog mDialog;
	private Dialog proDialog;
	// DisplayImageOptions 是用于设置图片显示的类
	DisplayImageOptions options;
	boolean isFirst = true;
    private String CodeId = "";
	/**
	 * Page requested next, starting at 1; raised by one after each page that returned rows.
	 */
	private int nowPage = 1;
	/**
	 * True while multi-select mode is on; item clicks then toggle a checkbox instead of opening
	 * the viewer.
	 */
	private boolean operate = false;
	private DBHelper db;
	public final static Integer LOCAL = 0;
	public final static Integer QI_NIU = 1;
	List<String> idlist = new ArrayList<String>();
	/**
	 * Checkbox of each cell the adapter has inflated, used to show, hide or uncheck them all at
	 * once; replaced with an empty list before each new adapter is set.
	 */
	List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
	List<View> views;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Checked state keyed by row index in imgList, not by photo id, so it must be rebuilt or
	 * shifted whenever rows are removed.
	 */
	public Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growupdetaillist);
		// The "cachefile" database is read by loadData to find uploads that were recorded but not
		// finished.
		db = DBHelper.getInstance(this, "cachefile");
		initData();
		initTitle();
		findViewsById();
		setListener();
		// Without a network the first page is not requested and no adapter is set here.
		if (Utils.checkNetwork(this)) {
			loadData(requestUrl, true);
		}
		// Options used by getView for every thumbnail. With this builder the later
		// showImageOnLoading call wins, so the load drawable shows while loading and on failure,
		// and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(null)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnLoading(R.drawable.load) // 设置图片在加载期间显示的图片
				.showImageOnFail(R.drawable.load).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();

	}

	@Override
	public void initTitle() {
		super.initTitle();
		// titlestr comes from initData, so initData has to run before this method, as onCreate
		// does.
		TitlebarUtil.showTitlebarName(this, titlestr);
		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GrowUpDetailListActivity.this.finish();
					}
				});
		// The upload button hands the album id to CameraUploadActivity under "codeId".
		TitlebarUtil.showRight1View(this, R.drawable.photo_up)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(GrowUpDetailListActivity.this, CameraUploadActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("codeId", CodeId);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void findViewsById() {
		controller = (LinearLayout) findViewById(R.id.controller);
		allselect = (Button) findViewById(R.id.allselect);
		delete = (Button) findViewById(R.id.delete);
		returnbtn = (Button) findViewById(R.id.returnbtn);
		gd_photo = (GridView) findViewById(R.id.gd_photo);
		// Grid click and long-click listeners are attached once the grid view is found.
		listViewListener();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, id, CodeId and albumType stay null and are sent that way.
		if (bundle != null) {
			titlestr = bundle.getString("title");
			id = bundle.getString("id");
			CodeId = id;
			albumType = bundle.getString("albumType");
		}
	}

	/**
	 * Restarts pending uploads on an initial load, then requests the page nowPage. A non-empty
	 * page increments nowPage and requests the next page with isinit false, so pages chain until
	 * one comes back empty. Example: an album with two pages requests pages 1, 2 and 3, sets three
	 * adapters and ends with nowPage at 3.
	 */
	private void loadData(String url, boolean isinit) {
		// 判断是否有上传服务
        if (isinit && !Utils.isServiceWork(this, "com.valsaria.service.UploadService")) {
        	// 判断数据库中是否有没有上传完的图片，有则开始上传
    		if(db != null){
	    		Cursor cursor = db.findByAlbumfile();
	    		if(cursor.getCount() != 0) {
	    			String[] keys;
	    			List<String> path_file = new ArrayList<String>();
	    			// keys is filled by cursor position, so keys[i] belongs to the path at index i
	    			// of path_file.
	    			keys = new String[cursor.getCount()];
	    			while (cursor.moveToNext()) {
	    				path_file.add(cursor.getString(cursor.getColumnIndex("path")));
	    				keys[cursor.getPosition()] = cursor.getString(cursor
		                        .getColumnIndex("key"));
	    			}
	    			cursor.close();
					if (path_file != null && path_file.size() > 0) {
	    				DataUtil.uploadCache(this, path_file, keys, UploadService.class);
	    			}
	    		}
    		}
        }
		// Only the page number is reset here. Parsed rows are always appended to imgList, so
		// callers that want a fresh list must clear it first. A page with rows asks for the next.
		if (isinit)
			nowPage = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("albumType", albumType));
		// The page number goes in the query string; album id and type are sent as request
		// parameters.
		new AsyncObjectLoader().loadObject(url + "?pageNo=" + nowPage, params,
				this, new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						if (json != null) {
							try {
								System.out.println("json2===" + json.toString());
								JSONArray jsonarray = json.getJSONObject("data")
										.getJSONArray("result");
								// A missing field raises JSONException, which stops the rest of
								// this page and the page chain; rows parsed before it stay in
								// imgList.
								if (jsonarray != null && jsonarray.length() > 0) {
									for (int i = 0; i < jsonarray.length(); i++) {
										JSONObject jsonObj = jsonarray.getJSONObject(i);
										News img = new News();
										img.setId(jsonObj.getString("id"));
										img.setImgSrc(jsonObj.getString("link"));
										img.setImgSrcthumb(jsonObj.getString("thumbLink"));
										img.setTitle(jsonObj.getString("name"));
										img.setContent(jsonObj.getString("descr"));
										img.setStorageType(jsonObj.getInt("storageType"));
										imgList.add(img);
									}
									nowPage++;
									// The follow-up request always uses requestUrl, whatever url
									// this call was given.
									loadData(requestUrl, false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs for every non-null response, including the final empty page, so
							// the grid shows all rows loaded so far; the new adapter's constructor
							// resets every selection to false.
							checkBoxList = new ArrayList<CheckBox>();
							gd_photo.setAdapter(new GridAdapter());
						}
					}
				});
	}

	/**
	 * Applies the flipped isall to every row. getChildAt counts visible children, so only cells on
	 * screen are checked directly, and the rest pick up the isSelected entry when getView binds
	 * them. Example: with 30 photos and 12 cells visible, 12 boxes change now and all 30 entries
	 * are written.
	 */
	private void checkAllNO() {
		if (isall) {
			isall = false;
		} else {
			isall = true;
		}
		for (int i = 0; i < imgList.size(); i++) {
			RelativeLayout layout = (RelativeLayout) gd_photo.getChildAt(i);
			if (layout != null) {
				CheckBox isDel = (CheckBox) layout.findViewById(R.id.check);
				isDel.setChecked(isall);
			}
		}
		for (int i = 0; i < imgList.size(); i++) {
			isSelected.put(i, isall);
		}
	}

	private void setListener() {
		// Leaves multi-select mode; isSelected keeps its values, but the next entry into the mode
		// through the long-press menu sets them all back to false.
		returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setVisibility(View.GONE);
				operate = false;
				for (int i = 0; i < checkBoxList.size(); i++) {
					CheckBox checkView = checkBoxList.get(i);
					checkView.setVisibility(View.GONE);
					checkView.setChecked(false);
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean seled;
				// A set, so an id selected through more than one position is sent only once.
				Set<String> parid = new HashSet<String>();
				boolean isCheck = false;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (int i = 0; i < imgList.size(); i++) {
					if (isSelected.get(Integer.valueOf(i)) != null) {
						seled = isSelected.get(Integer.valueOf(i)).booleanValue();
						// isCheck records whether the last selected row in list order had an id;
						// the request is only sent when it did.
						if (seled) {
							if (imgList.get(i).getId() != null) {
								parid.add(imgList.get(i).getId());
								isCheck = true;
							} else {
								isCheck = false;
							}
						}
					}
				}
				for (String sid : parid) {
					// Every chosen id is sent as its own "items" parameter.
					params.add(new BasicNameValuePair("items", sid));
				}
				if (isCheck) {
					proDialog = DialogUtil.createLoadingDialog(GrowUpDetailListActivity.this, "正在删除...");
					proDialog.show();
					new AsyncObjectLoader().loadObject(requestDelUrl, params,
							GrowUpDetailListActivity.this, new AsyncObjectHandler() {
								@Override
								public void loadFinshHandler(JSONObject json,
										boolean iserror) {
									// 请求失败：关掉对话框，照片不动
									if (json == null) {
										proDialog.dismiss();
										return;
									}
									try {
										String ok = json.getString("success");
										if ("success".equals(ok)) {
											Const.isDelete = true;
											Toast.makeText(GrowUpDetailListActivity.this,
													"删除成功", Toast.LENGTH_LONG).show();
											proDialog.dismiss();
											// Removes rows by id rather than by index, since each
											// removal shifts the indexes of the rows after it.
											GridAdapter ad = (GridAdapter) gd_photo.getAdapter();
											List<String> removelist = new ArrayList<String>();
											boolean seled;
											for (int i = 0; i < imgList.size(); i++) {
												if (isSelected.get(Integer.valueOf(i)) != null) {
													seled = isSelected.get(
															Integer.valueOf(i)).booleanValue();
													System.out.println(isSelected
															.get(Integer.valueOf(0)));
													// 正在上传的照片没有id，没有删
													if (seled && imgList.get(i).getId() != null) {
														removelist.add(imgList
																.get(i).getId());
													}
												}
											}
											// Example: removing id b from [a, b, c] takes out
											// index 1, leaving [a, c]; the inner loop goes on to
											// index 2, which is past the end.
											for (int i = 0; i < removelist.size(); i++) {
												for (int j = 0; j < imgList.size(); j++) {
													if (removelist.get(i).toString()
															.equals(imgList.get(j)
																	.getId())) {
														ad.removeItemId(j);
													}
												}
											}
											// Selections are rebuilt as all false for the
											// shortened list rather than shifted, since the
											// deleted rows were the selected ones.
											isSelected.clear();
											for (int i = 0; i < imgList.size(); i++) {
												isSelected.put(Integer.valueOf(i), false);
											}
											// Makes the grid rebind every cell from the changed
											// imgList and isSelected.
											ad.notifyDataSetInvalidated();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				} else {
					Toast.makeText(GrowUpDetailListActivity.this, "没有要删除的项目", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		allselect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAllNO();
			}
		});
	}

	/**
	 * Reads imgList directly; getItem returns null, so callers look rows up in imgList by
	 * position, which is also the item id. Creating one resets isSelected to false for every
	 * current row.
	 */
	class GridAdapter extends BaseAdapter {
		public GridAdapter() {
			for (int i = 0; i < imgList.size(); i++) {
				isSelected.put(Integer.valueOf(i), false);
			}
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only shortens imgList; isSelected is not touched, so the caller has to rebuild or shift
		 * it.
		 */
		public void removeItemId(int position) {
			imgList.remove(position);
		}

		/**
		 * Reuses the Holder stored in the view's tag. Only newly inflated cells add their checkbox
		 * to checkBoxList, so that list grows per inflated view, not per photo.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			Holder holder = null;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.growupdetailist_item,
						null);
				holder = new Holder();
				holder.imageView = (ImageView) view.findViewById(R.id.growuplistimg);
				holder.textView = (TextView) view.findViewById(R.id.growuplisttext);
				holder.check = (CheckBox) view.findViewById(R.id.check);
				view.setTag(holder);
				checkBoxList.add(holder.check);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// Set again on every bind so the listener uses the position the recycled cell now
			// shows; a row without an id is unchecked again and a toast explains it is still
			// uploading.
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean ischeck;
					CheckBox check = (CheckBox) v;
					if (imgList.get(position).getId() != null) {
						ischeck = check.isChecked();
						isSelected.put(Integer.valueOf(position), ischeck);
					} else {
						check.setChecked(false);
						Toast.makeText(GrowUpDetailListActivity.this, "该照片正在上传中", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			if (imgList != null && imgList.size() > 0) {
				News n = imgList.get(position);
				holder.check.setTag(n.getId());
				// Restores the box from isSelected because a recycled cell still shows the checked
				// state of the row it showed before.
				if (holder.check != null
						&& isSelected.get(Integer.valueOf(position)) != null) {
					holder.check.setChecked(isSelected
							.get(Integer.valueOf(position)).booleanValue());
				}
				LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Example: with a screen width of 720 and a returned pixel value of 100 for 50 and
				// 80 for 40, the width is 620/4+22 = 177 and the height 640/4+22 = 182.
				sp_params.width = (Const.screenWidth - Utils
						.getPixelByDip(GrowUpDetailListActivity.this, 50)) / 4 + 22;
				sp_params.height = (Const.screenWidth - Utils
						.getPixelByDip(GrowUpDetailListActivity.this, 40)) / 4 + 22;
				holder.imageView.setLayoutParams(sp_params);
				ImageView preview = holder.imageView;
				try {
					// The thumbnail URL is the prefix Utils gives for the row's storage type
					// followed by the thumbnail path; an OutOfMemoryError here is caught so that
					// one cell is left without an image instead of the bind failing.
					imageLoader.displayImage(
							Utils.getImageUrl(imgList.get(position).getStorageType())
									+ n.getImgSrcthumb(), preview, options,
							animateFirstListener);
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
			}

			return view;
		}
	}

	private void listViewListener() {
		// Outside multi-select mode, opens the pager with every row's full image path and the
		// clicked index, but passes only the clicked row's storage type. In the mode, toggles the
		// cell's checkbox and records the result in isSelected.
		gd_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!operate) {
					ArrayList<String> urls = new ArrayList<String>();
					for (int i = 0; i < imgList.size(); i++) {
						urls.add(imgList.get(i).getImgSrc());
					}

					Intent intent = new Intent(GrowUpDetailListActivity.this,
							ViewPagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					intent.putExtra("storageType",imgList.get(position).getStorageType());
					startActivity(intent);
				} else {
					Holder viewHodler = (Holder) view.getTag();
					if (imgList.get(position).getId() != null) {
						viewHodler.check.toggle();
						boolean ischeck = viewHodler.check.isChecked();
						isSelected.put(position, ischeck);
					} else {
						Toast.makeText(GrowUpDetailListActivity.this, "该照片正在上传中", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		// Menu entries map by index: 0 builds a puzzle, 1 deletes, 2 toggles multi-select mode, 3
		// falls to the default case. Returning true consumes the long press in every case, so no
		// item click follows it.
		gd_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (albumType.equals("1")) {
					String[] items = { "制作拼图并分享", "删除", "操作", "返回" };
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GrowUpDetailListActivity.this);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 1:
								// A single delete puts the id in the query string and sends no
								// body parameters.
								if (imgList.get(position).getId() != null) {
									String delurl = requestDelUrl + "?items="
											+ imgList.get(position).getId();
									proDialog = ProgressDialog.show(
											GrowUpDetailListActivity.this, "请稍候", "",
											true, true);
									new AsyncObjectLoader().loadObject(delurl, null,
											GrowUpDetailListActivity.this,
											new AsyncObjectHandler() {
												@Override
												public void loadFinshHandler(
														JSONObject json, boolean iserror) {
													// 请求失败：关掉对话框，照片不动
													if (json == null) {
														proDialog.dismiss();
														return;
													}
													try {
														String ok = json
																.getString("success");
														if ("success".equals(ok)) {
															proDialog.dismiss();
															Const.isDelete = true;
															Toast.makeText(
																	GrowUpDetailListActivity.this,
																	"删除成功", Toast.LENGTH_LONG).show();
															GridAdapter ad = (GridAdapter) gd_photo
																	.getAdapter();
															// The row is removed by the position captured at
															// long-press time; the selections after it move up
															// one position with their rows.
															ad.removeItemId(position);
															// Example: deleting position 2 of five rows with
															// only position 3 checked leaves four rows, and the
															// loop copies entries 3 and 4 into 2 and 3, so the
															// checked row is now at 2.
															for (int i = position; i < imgList.size(); i++) {
																isSelected.put(i, Boolean.TRUE.equals(isSelected.get(i + 1)));
															}
															// Only the final page chain or a new adapter resets
															// selections; this keeps the shifted ones.
															ad.notifyDataSetChanged();
														}
														System.out.println(json);
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
								} else {
									Toast.makeText(GrowUpDetailListActivity.this,
											"该照片正在上传中", Toast.LENGTH_SHORT).show();
								}
								break;
							case 0:
								// Asks the game service to create a puzzle from the row's full
								// image path (k) and storage type (s); only a "success" result
								// with a non-null data value opens the share dialog with that game
								// id, and every other outcome shows the failure toast.
								if (imgList.get(position).getId() != null) {
									String url = getGidUrl + "?k="
											+ imgList.get(position).getImgSrc() + "&s="+ imgList.get(position).getStorageType();
									new AsyncObjectLoader().loadObject(url, null,
											GrowUpDetailListActivity.this,
											new AsyncObjectHandler() {
												@Override
												public void loadFinshHandler(
														JSONObject json, boolean iserror) {
													System.out.println("返回拼图id=="
															+ json);
													if (json != null) {
														try {
															if (json.getString("result")
																	.equals("success")) {
																String gid = json
																		.getString("data");
																if (gid != null) {
																	MyShareDialog myDialogShare = new MyShareDialog(
																			GrowUpDetailListActivity.this,
																			null,
																			null,
																			"我制作了一个拼图游戏,快来拼一拼!",
																			"华幼通随手记录孩子成长点滴，创建孩子专属私密空间，让孩子成长与爱相伴!",
																			2, gid, null);
																	myDialogShare.show();
																} else {
																	Toast.makeText(
																			GrowUpDetailListActivity.this,
																			"创建拼图失败!", Toast.LENGTH_SHORT)
																			.show();
																}
															} else {
																Toast.makeText(
																		GrowUpDetailListActivity.this,
																		"创建拼图失败!", Toast.LENGTH_SHORT)
																		.show();
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													} else {
														Toast.makeText(
																GrowUpDetailListActivity.this,
																"创建拼图失败!", Toast.LENGTH_SHORT).show();
													}
												}
											});
								} else {
									Toast.makeText(GrowUpDetailListActivity.this,
											"该照片正在上传中", Toast.LENGTH_SHORT).show();
								}
								break;
							case 2:
								// Multi-select mode shows or hides the toolbar and the checkboxes
								// together. Leaving the mode also unchecks the boxes; entering it
								// starts with nothing selected, as the boxes show.
								if (controller.getVisibility() == View.VISIBLE) {
									controller.setVisibility(View.GONE);
									operate = false;
									for (int i = 0; i < checkBoxList.size(); i++) {
										CheckBox checkView = checkBoxList.get(i);
										checkView.setVisibility(View.GONE);
										checkView.setChecked(false);
									}
								} else {
									controller.setVisibility(View.VISIBLE);
									operate = true;
									for (int i = 0; i < imgList.size(); i++) {
										isSelected.put(i, false);
									}
									for (int i = 0; i < checkBoxList.size(); i++) {
										CheckBox checkView = checkBoxList.get(i);
										checkView.setVisibility(View.VISIBLE);
									}
								}
								break;
							default:
								break;
							}

						}
					});
					builder.create().show();
				}
				return true;
			}
		});
	}

	/**
	 * Views of one grid cell, kept as the cell's tag so getView and the item click listener can
	 * reach them without searching the layout.
	 */
	protected class Holder {
		public CheckBox check = null;
		public TextView textView = null;
		public ImageView imageView = null;
		int intdex;
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The list is
	 * static, so a URI already shown in any earlier instance of this activity appears without the
	 * fade, and it keeps every distinct URI it has seen.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here, and the event is still passed on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)// 返回健
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs after onCreate as well as on return from other screens. When Const.isUpload is set it
	 * drops the current rows, shows the paths of photos still uploading with storage type 2 and no
	 * id, then reloads from page 1. Server rows are appended after the uploading ones, so two
	 * uploads occupy rows 0 and 1 and server rows start at 2.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        if (Const.isUpload) {
            if (imgList != null && imgList.size() > 0) {
                imgList.clear();
            }
            if (Const.uploadingPhotos != null && Const.uploadingPhotos.size() > 0) {
                for(int i=0;i<Const.uploadingPhotos.size();i++){
                    News img = new News();
                    img.setImgSrc(Const.uploadingPhotos.get(i));
                    img.setImgSrcthumb(Const.uploadingPhotos.get(i));
                    img.setStorageType(2);
                    imgList.add(img);
                }
                Const.uploadingPhotos.clear();
                // The shared list is emptied and then set to null, so any code that adds to it
                // again must create a new list first.
                Const.uploadingPhotos = null;
                gd_photo.setAdapter(new GridAdapter());
            }
            if (Utils.checkNetwork(this)) {
                loadData(requestUrl, true);
            }
        }
	}
}
