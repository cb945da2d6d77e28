/*
 * Shows one diary entry passed in as a serialized DiaryOneData extra: avatar, name, date, text and
 * photos, then fetches its comment list and lets the user post a comment. onCreate calls init,
 * initTitle and initView in that order; initView needs init first because it reads id and content
 * and writes to the content view that init looks up. Two or more photos appear as a grid of
 * thumbnails and one photo as a larger single image; touching any of them opens ViewPagerActivity
 * on the full-size links at that photo's index. Both network calls go through AsyncObjectLoader
 * and only print a non-null reply.
 */
package com.valsaria.huayoutong.diary;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.DiaryOneData;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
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

public class DiaryDetailsActivity extends MyActivity {

	/**
	 * Read from the "DiaryOneData" intent extra; init dereferences it with no null check, so
	 * starting this screen without that extra throws.
	 */
	private DiaryOneData diaryOneData;
	TextView tv_diaryone_name, tv_diaryone_content, tv_diaryone_date;
	TextView tv_diaryone_delete;
	ImageView img_diaryone_avter;
	MyImageView img_diaryone_Photo;
	MyViewGroup img_diaryone_somePhoto;
	private String id, creatorName, content, creatorPhoto, creatorId,
			displayTime;
	DisplayImageOptions options;
	int storageType;
	/**
	 * Full-size links, matched to imgSrcthumbList by position: the thumbnail at index i opens the
	 * viewer at index i of this array.
	 */
	private String imgSrcList[];
	private String imgSrcthumbList[];
	private Button bt_send_comment;
	private EditText et_comment;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both endpoints are built on Const.REQUEST_HOST2: this one lists comments, addUrl below
	 * creates one.
	 */
	private String requestUrl = Const.REQUEST_HOST2
			+ "json/diary_activity_album/comment_list";
	private String addUrl = Const.REQUEST_HOST2
			+ "json/diary_activity_album/comment_create";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diarydetails);
		this.init();
		this.initTitle();
		this.initView();
	}

	@Override
	public void init() {
		super.init();
		diaryOneData = (DiaryOneData) getIntent().getSerializableExtra(
				"DiaryOneData");
		id = diaryOneData.getId();
		creatorName = diaryOneData.getCreatorName();
		creatorPhoto = diaryOneData.getCreatorPhoto();
		content = diaryOneData.getContent();
		creatorId = diaryOneData.getCreatorId();
		displayTime = diaryOneData.getCreateTime();
		storageType = diaryOneData.getStorageType();
		imgSrcthumbList = diaryOneData.getThumbLink();
		imgSrcList = diaryOneData.getLink();
		// Shared by the avatar and all photos: the load drawable shows while loading and on
		// failure, images are cached in memory and on disk and stretched to the view's size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.load)
				.showImageOnFail(R.drawable.load).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).build();
		img_diaryone_avter = (ImageView) findViewById(R.id.img_diarydetail_avter);
		img_diaryone_Photo = (MyImageView) findViewById(R.id.img_diarydetail_Photo);
		img_diaryone_somePhoto = (MyViewGroup) findViewById(R.id.img_diarydetail_somePhoto);
		tv_diaryone_name = (TextView) findViewById(R.id.tv_diarydetail_name);
		tv_diaryone_content = (TextView) findViewById(R.id.tv_diarydetail_content);
		tv_diaryone_date = (TextView) findViewById(R.id.tv_diarydetail_date);
		tv_diaryone_delete = (TextView) findViewById(R.id.tv_diarydetail_delete);

		imageLoader.displayImage(Const.imgFileUrl + creatorPhoto,
				img_diaryone_avter, options);
		tv_diaryone_name.setText(creatorName);
		tv_diaryone_content.setText(content);
		tv_diaryone_date.setText(displayTime);
		System.out.println("storageType==" + storageType);
		// Three cases: two or more thumbnails fill the grid; exactly one shows the single image
		// view, loaded from imgSrcList[0] rather than the thumbnail; null or empty hides both
		// views.
		if (imgSrcthumbList != null && imgSrcthumbList.length >= 2) {
			for (int i = 0; i < imgSrcthumbList.length; i++) {

				View someView = getLayoutInflater().inflate(
						R.layout.growupdaily_photolist_item, null);
				ImageView imgv = (ImageView) someView
						.findViewById(R.id.photoview);
				LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Example: on a 1080-pixel screen where getPixelByDip gives 150 for 50 and 120 for
				// 40, each cell is (1080-150)/4 = 232 wide and (1080-120)/4 = 240 high.
				sp_params.width = (Const.screenWidth - Utils.getPixelByDip(
						this, 50)) / 4;
				sp_params.height = (Const.screenWidth - Utils.getPixelByDip(
						this, 40)) / 4;
				imgv.setLayoutParams(sp_params);
				// Each thumbnail URL is Utils.getImageUrl(storageType) followed by this stored
				// path.
				String url = imgSrcthumbList[i];
				System.out.println("url===" + url);

				if (storageType != 2) {
					imageLoader.displayImage(
							Utils.getImageUrl(storageType) + url, imgv, options);
				} else {
					imageLoader.displayImage(
							Utils.getImageUrl(storageType) + url, imgv, options);
				}
				// Each grid cell gets its own index, so the viewer opens on the photo that was
				// touched.
				setimgListener(imgv, imgSrcList, i, storageType);
				img_diaryone_somePhoto.addView(someView);
			}
			img_diaryone_somePhoto.setVisibility(View.VISIBLE);
			img_diaryone_Photo.setVisibility(View.GONE);
		} else if (imgSrcthumbList != null && imgSrcthumbList.length == 1) {
			img_diaryone_somePhoto.setVisibility(View.GONE);
			img_diaryone_Photo.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The single photo gets half of the screen width less 40 dp, with its height left to
			// wrap content.
			sp_params.width = (Const.screenWidth - Utils.getPixelByDip(this, 40)) / 2;
			img_diaryone_Photo.setLayoutParams(sp_params);
			if (storageType != 2) {
				imageLoader.displayImage(Utils.getImageUrl(storageType)
						+ imgSrcList[0], img_diaryone_Photo, options);
			} else {
				imageLoader.displayImage(Utils.getImageUrl(storageType)
						+ imgSrcList[0], img_diaryone_Photo, options);
			}
			setimgListener(img_diaryone_Photo, imgSrcList, 0, storageType);
		} else {
			img_diaryone_somePhoto.setVisibility(View.GONE);
			img_diaryone_Photo.setVisibility(View.GONE);
		}

	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "日记详情");
		TitlebarUtil.showBackView(this, "").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void initView() {
		super.initView();
		et_comment = (EditText) findViewById(R.id.et_diarydetail_comment);
		bt_send_comment = (Button) findViewById(R.id.bt_send_comment);
		if (Utils.checkNetwork(DiaryDetailsActivity.this)) {
			 getDiaryCommentList(id);
		} 
		// Overwrites the plain text set in init with the HTML-rendered form; the string
		// concatenation calls toString on the Spanned result, so the tags are removed but no
		// styling is kept.
		tv_diaryone_content.setText(""+ Html.fromHtml(content));
		bt_send_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty comment is converted to HTML with Html.toHtml, passed through
				// Utils.FilterHtml and posted; empty input only shows a toast.
				if (et_comment.getText().toString() != null&&et_comment.getText().toString()
								.length() > 0) {
				    System.out.println("comment_content====" +
				    Utils.FilterHtml(Html.toHtml(et_comment.getText())));
					PostComment(id, Utils.FilterHtml(Html.toHtml(et_comment.getText())));
				} else {
					Toast.makeText(DiaryDetailsActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 获取日记的评论列表
	 * @param diaryId 日记id
	 */
	private void getDiaryCommentList(String diaryId) {
		// Posts diaryId as a form pair; a non-null reply is only printed, and a null reply shows
		// the failure toast.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("diaryId", diaryId));

		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(requestUrl, params, this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
				if (myjson != null) {
					try {
						System.out.println("返回日记评论内容json数据=="+myjson.toString());
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(DiaryDetailsActivity.this, "请求数据失败!",
							Toast.LENGTH_SHORT).show();

				}

			}

		});

	}
	/**
	 * 提交回复内容
	 * @param diaryId 日记id
	 * @param content 回复内容
	 */
	private void PostComment(String diaryId,String content) {
		// Posts diaryId and the filtered HTML content to addUrl; the reply is handled like the
		// comment list reply, and the input field is left unchanged.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("diaryId", diaryId));
		params.add(new BasicNameValuePair("content", content));
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(addUrl, params, this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
				if (myjson != null) {
					try {
						System.out.println("返回日记评论内容json数据=="+myjson.toString());
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(DiaryDetailsActivity.this, "请求数据失败!",
							Toast.LENGTH_SHORT).show();

				}

			}

		});

	}
	
	/**
	 * The parameters are final so the anonymous listener can capture them. Every ACTION_UP copies
	 * dataArray into an ArrayList, sends it with the index and storageType as extras and opens
	 * ViewPagerActivity. Returning true for every event consumes the whole gesture.
	 */
	private void setimgListener(ImageView imageview, final String dataArray[],
			final int index, final int storageType) {
		imageview.setOnTouchListener(new View.OnTouchListener() {
			private boolean isMoveFlag = false; // 滑动标志

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ArrayList<String> urls = new ArrayList<String>();
					for (int i = 0; i < dataArray.length; i++) {
						urls.add(dataArray[i]);

					}
					Intent intent = new Intent(DiaryDetailsActivity.this,
							ViewPagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", index);
					intent.putExtra("storageType", storageType);
					startActivity(intent);
					return true;
				} else
				// 如果是按下或者滑动
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					this.isMoveFlag = false;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					this.isMoveFlag = true;
				}
				return true;
			}
		});
	}
}
