/*
 * Binds each DiaryOneData entry to an item_diaryone_list row: the creator's avatar, name, text
 * taken from HTML, creation time and comment count, plus either a strip of thumbnails or one
 * larger picture. When myAuthority is 3 the row shows a delete control. Its two-item dialog posts
 * the entry's id to deleteUrl through AsyncObjectLoader, and a success reply removes the entry
 * from the list and refreshes the adapter. Tapping a picture goes through setimgListener, which
 * passes the entry's full link array, the tapped index and the storage type to ViewPagerActivity.
 * The list is held by reference, so a removal here also changes the caller's list.
 */
package com.valsaria.huayoutong.diary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.DiaryOneData;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DialogUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.valsaria.widget.MyImageView;
import com.valsaria.widget.MyViewGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DiaryOneListAdapter extends BaseAdapter {
	private Activity activity;
	private List<DiaryOneData> diaryOneDataList;
	private LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and reused for every avatar, thumbnail and large-picture load,
	 * so all of them share the same memory and disk caching and stretched scaling.
	 */
	DisplayImageOptions options;
	/**
	 * Static, so all adapters share it. Each delete overwrites it, and the reply callback
	 * dismisses whichever dialog it holds when the reply arrives.
	 */
	private static Dialog proDialog;
	private String deleteUrl = Const.REQUEST_HOST2
			+ "json/diary_activity_album/diary_delete";
	/**
	 * Only the value 3 makes getView show the delete control.
	 */
	private int myAuthority;

	public DiaryOneListAdapter(Activity activity,
			List<DiaryOneData> diaryOneDataList, int myAuthority) {
		this.activity = activity;
		this.diaryOneDataList = diaryOneDataList;
		inflater = LayoutInflater.from(activity);
		this.myAuthority = myAuthority;
		// 当图片数据为空或者加载失败时显示的图片
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.load)
				.showImageOnFail(R.drawable.load)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return diaryOneDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * A new row is inflated on each call instead of reusing convertView. Thumbnails added to the
	 * photo group therefore never pile up from an earlier item.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.item_diaryone_list, null);
		ImageView img_diaryone_avter = (ImageView) view
				.findViewById(R.id.img_diaryone_avter);
		MyImageView img_diaryone_Photo = (MyImageView) view
				.findViewById(R.id.img_diaryone_Photo);
		MyViewGroup img_diaryone_somePhoto = (MyViewGroup) view
				.findViewById(R.id.img_diaryone_somePhoto);
		TextView tv_diaryone_name = (TextView) view
				.findViewById(R.id.tv_diaryone_name);
		TextView tv_diaryone_content = (TextView) view
				.findViewById(R.id.tv_diaryone_content);
		TextView tv_diaryone_date = (TextView) view
				.findViewById(R.id.tv_diaryone_date);
		TextView tv_diaryone_comment_count = (TextView) view
				.findViewById(R.id.tv_diaryone_comment_count);
		TextView tv_diaryone_delete = (TextView) view
				.findViewById(R.id.tv_diaryone_delete);

		imageLoader.displayImage(Const.imgFileUrl
				+ diaryOneDataList.get(position).getCreatorPhoto(),
				img_diaryone_avter, options);
		tv_diaryone_name
				.setText(diaryOneDataList.get(position).getCreatorName());
		// Concatenating with an empty string turns the Spanned result into a plain String, so tags
		// are removed and any styling is dropped.
		tv_diaryone_content.setText(""
				+ Html.fromHtml(diaryOneDataList.get(position).getContent()));
		tv_diaryone_date
				.setText(diaryOneDataList.get(position).getCreateTime());
		tv_diaryone_comment_count.setText(""
				+ diaryOneDataList.get(position).getCommentCount() + "人评论");
		if (myAuthority == 3) {
			tv_diaryone_delete.setVisibility(View.VISIBLE);
		} else {
			tv_diaryone_delete.setVisibility(View.GONE);
		}
		// The listener captures the position the row was built with; notifyDataSetChanged after a
		// successful delete makes the list rebind rows with current positions.
		tv_diaryone_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] items = new String[] { "删除", "返回" };

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the delete entry; index 1 only lets the dialog close.
						switch (which) {
						case 0:
							proDialog = DialogUtil.createLoadingDialog(
									activity, "正在删除...");
							proDialog.show();
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							System.out.println("diaryId=="
									+ diaryOneDataList.get(position).getId());
							params.add(new BasicNameValuePair(
									"diaryId", diaryOneDataList.get(position).getId() ));
							AsyncObjectLoader loader = new AsyncObjectLoader();
							// The request carries only diaryId. The handler treats a null reply as
							// failure and otherwise reads the result and data fields.
							loader.loadObject(deleteUrl, params, activity,
									new AsyncObjectHandler() {
										@Override
										public void loadFinshHandler(
												JSONObject myjson, boolean iserror) {
											if (myjson != null) {
												try {
													// The dialog is dismissed before parsing, so a reply
													// with no result key that throws into the catch
													// still leaves no spinner showing.
													proDialog.dismiss();
													System.out
															.println("返回刪除日记本日记数据json=="
																	+ myjson.toString());
													if (myjson.getString(
															"result")
															.equals("success")) {
														Toast.makeText(
																activity,
																"刪除数据成功!",
																Toast.LENGTH_SHORT)
																.show();
														// This removes the entry from the caller's list too;
														// the refresh then drops the row from the screen.
														diaryOneDataList
																.remove(position);
														notifyDataSetChanged();
													} else {
														// Any result other than success shows the reply's
														// data string as the message.
														Toast.makeText(
																activity,
																myjson.getString("data"),
																Toast.LENGTH_SHORT)
																.show();
													}

												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												proDialog.dismiss();
												Toast.makeText(activity,
														"刪除数据失败!",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
							break;
						case 1:

							break;
						}
					}
				}).create().show();
			}
		});
		// The thumbnail array decides the layout (nothing, one large picture, or a strip), while
		// taps always open the full link array from getLink.
		String[] imgSrcthumbList = diaryOneDataList.get(position).getThumbLink();
		int storageType = diaryOneDataList.get(position).getStorageType();
		System.out.println("storageType==" + storageType);
		if (imgSrcthumbList == null) {
			img_diaryone_somePhoto.setVisibility(View.GONE);
			img_diaryone_Photo.setVisibility(View.GONE);
		} else {
			if (imgSrcthumbList.length >= 2) {// 如果图片数量不少于2，则逐张显示缩略图
				for (int i = 0; i < imgSrcthumbList.length; i++) {
					View someView = activity.getLayoutInflater().inflate(
							R.layout.growupdaily_photolist_item, null);
					ImageView imgv = (ImageView) someView
							.findViewById(R.id.photoview);
					LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Thumbnails are a quarter of the screen width less a margin. For example, if
					// screenWidth is 1080 and getPixelByDip gives 150 for 50 and 120 for 40, the
					// width is (1080 − 150) / 4 = 232 px and the height is (1080 − 120) / 4 = 240
					// px.
					sp_params.width = (Const.screenWidth - Utils
							.getPixelByDip(activity, 50)) / 4;
					sp_params.height = (Const.screenWidth - Utils
							.getPixelByDip(activity, 40)) / 4;
					imgv.setLayoutParams(sp_params);
					String url = imgSrcthumbList[i];
					System.out.println("url===" + url);
					if (storageType == 2) {
						imageLoader.displayImage(Utils.getImageUrl(storageType)
								+ url, imgv, options);
					} else {
						imageLoader.displayImage(Utils.getImageUrl(storageType)
								+ url, imgv, options);
					}
					// Each thumbnail passes its own index i, so the viewer opens on the picture
					// that was tapped.
					setimgListener(imgv, diaryOneDataList.get(position)
							.getLink(), i, storageType);
					img_diaryone_somePhoto.addView(someView);
				}

				img_diaryone_somePhoto.setVisibility(View.VISIBLE);
				img_diaryone_Photo.setVisibility(View.GONE);

			} else if (imgSrcthumbList.length == 1) {// 如果只有一张，显示大图

				img_diaryone_somePhoto.setVisibility(View.GONE);

				img_diaryone_Photo.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Half the screen less 40dip, e.g. (1080 − 120) / 2 = 480 px with the same
				// numbers; the height stays wrap_content.
				sp_params.width = (Const.screenWidth - Utils.getPixelByDip(
						activity, 40)) / 2;
				img_diaryone_Photo.setLayoutParams(sp_params);
				// The large picture loads from the first element of the full link array, not from
				// the thumbnail, with the URL prefix chosen by storage type.
				if (storageType == 2) {
					imageLoader.displayImage(
							Utils.getImageUrl(storageType)
									+ diaryOneDataList.get(position).getLink()[0],
							img_diaryone_Photo, options);
				} else {
					imageLoader.displayImage(
							Utils.getImageUrl(storageType)
									+ diaryOneDataList.get(position).getLink()[0],
							img_diaryone_Photo, options);
				}

				setimgListener(img_diaryone_Photo, diaryOneDataList
						.get(position).getLink(), 0, storageType);

			} else {
				// An empty thumbnail array hides both picture views, the same as null.
				img_diaryone_somePhoto.setVisibility(View.GONE);
				img_diaryone_Photo.setVisibility(View.GONE);
			}

		}
		return view;

	}

	/**
	 * The link array, index and storage type are captured at bind time, so a tap always describes
	 * the entry this view was bound to.
	 */
	private void setimgListener(ImageView imageview, final String[] dataArray,
			final int index, final int storageType) {
		imageview.setOnTouchListener(new View.OnTouchListener() {
			private boolean isMoveFlag = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each finger lift copies the links into an ArrayList and sends them as
				// image_urls, together with image_index and storageType.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ArrayList<String> urls = new ArrayList<String>();
					for (int i = 0; i < dataArray.length; i++) {
						urls.add(dataArray[i]);
					}
					Intent intent = new Intent(activity,
							ViewPagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", index);
					intent.putExtra("storageType", storageType);
					activity.startActivity(intent);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isMoveFlag = false;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					isMoveFlag = true;
				}
				// Returning true consumes every touch event, so the view's own click handling
				// never receives the gesture.
				return true;
			}
		});
	}

}
