/*
 * Binds a list of DiaryData entries, which are diaries and activities, to the rows of an
 * XListView. Each row shows the author, content, photos, activity fields, likes, attendees and
 * comments. getView builds or reuses a ViewHolder, sets what is visible from the entry type, the
 * owner and the isFrom page code, and then attaches click handlers. Those handlers post to the
 * server and change the shared diaryDataList in place before calling notifyDataSetChanged. The
 * fields diaryActivityId, islikePosition, isOrNolike, replyUserId and replyName carry the selected
 * row from a tap in getView to the TitlePopup listener set in the constructor and to the comment
 * popup built by initPopuptWindow. So a row tap must set them before the popup or its submit
 * button reads them.
 */
package com.valsaria.huayoutong.square.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.Attend;
import com.valsaria.enity.Comment;
import com.valsaria.enity.DiaryData;
import com.valsaria.enity.Islike;
import com.valsaria.huayoutong.diary.GrowUpDailyListActivity;
import com.valsaria.huayoutong.diary.UpdateDiaryActivity;
import com.valsaria.photo.ViewPagerActivity;
import com.valsaria.popup.ActionItem;
import com.valsaria.popup.TitlePopup;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DateUtil;
import com.valsaria.utils.NoUnderlineSpan;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.DataUtil;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;
import com.valsaria.widget.MyImageView;
import com.valsaria.widget.MyShareDialog;
import com.valsaria.widget.MyViewGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 广场页面
 */
public class SquareAdapter extends BaseAdapter{
	/**
	 * Used as the Context for inflating, starting activities, toasts, preferences and the input
	 * method service.
	 */
	private Activity activity;
	/**
	 * One listener instance is passed to every displayImage call, so each image URI fades in only
	 * the first time it is shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The constructor assigns the caller's list reference here, so every removal, like, attend and
	 * comment below changes the caller's list as well.
	 */
	private List<DiaryData> diaryDataList = new ArrayList<DiaryData>(); 
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Passed on to DataUtil so its delete and like helpers can act on the same list view.
	 */
	private XListView lv_List;
	/**
	 * Each endpoint is built from Const.REQUEST_HOST; postData and postAndRemove append the entry
	 * id as the diaryActivityId query parameter.
	 */
	private String requestDelUrl = Const.REQUEST_HOST+"mobile/diary_activity/deleteDiaryActivity";
	private String addCollectUrl = Const.REQUEST_HOST+"mobile/diary_activity/addCollect";
	private String addAttendUrl =Const. REQUEST_HOST+"mobile/diary_activity/addAttend";
	private String islikeUrl = Const.REQUEST_HOST+"mobile/diary_activity/addLike";
	private String submitUrl = Const.REQUEST_HOST+"mobile/diary_activity/storeDiaryActivityComment";
	private String deleteCommentUrl = Const.REQUEST_HOST+"mobile/diary_activity/deleteDiaryActivityComment";
	/**
	 * Id of the entry that the next like, comment or reply applies to; row taps set it, and the
	 * popup listener and the comment submit button read it.
	 */
	private String diaryActivityId;
	/**
	 * The reply target: set by a tap on a name or a comment row, cleared (null) for a plain comment.
	 */
	private String replyUserId;
	private String replyName;
	/**
	 * True while the current user already likes the entry picked through the more button; ll_more
	 * sets it, popup item 1 reads it, and both like paths reset it to false afterwards.
	 */
	private boolean isOrNolike = false;
	/**
	 * Index in diaryDataList of the row whose more button was tapped last; popup items 1 to 3 read
	 * the entry from it.
	 */
	private int islikePosition = 0;
	/**
	 * Holds only the most recently built container; getView assigns a new LinearLayout to it for
	 * each attendee, like line and comment row.
	 */
	private LinearLayout child;
	private LayoutInflater  inflater;
	private TitlePopup titlePopup;
	/**
	 * Replaced by a new window on each initPopuptWindow call; its submit handler dismisses it.
	 */
	private PopupWindow mPopupWindow;
	//来源页面类型，决定列表项显示哪些操作
	private int isFrom;
	DisplayImageOptions options;//异步加载图片参数配置
	/**
	 * titlePopup may be null; then no item listener is set and getView hides both more buttons on
	 * every row.
	 */
	public SquareAdapter(Activity activity,List<DiaryData> diaryDataList,XListView lv_List,TitlePopup titlePopup,int isFrom){
		this.activity=activity;
		this.diaryDataList = diaryDataList;
		this.lv_List=lv_List;
		inflater=LayoutInflater.from(activity);
		//异步加载图片
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(null)
		.showImageForEmptyUri(null)
		.showImageOnLoading(R.drawable.load)
		.showImageOnFail(R.drawable.load)
		.cacheInMemory(true)//将后台获取的图片存放内存中
		.cacheOnDisk(true)//将后台获取的图片存放硬盘中
		.considerExifParams(true)//考虑图片的EXIF参数
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.considerExifParams(true)
		.build();
		this.titlePopup = titlePopup;
		this.isFrom = isFrom;
		// Popup item positions map to comment, like, share and edit, all acting on the entry
		// recorded by the last ll_more tap.
		if(titlePopup!=null){
			titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
				@Override
				public void onItemClick(ActionItem item, int position) {
					//取消点赞的时候设置为true
					switch (position) {
					// replyUserId is cleared so SendMessage posts a plain comment rather than a
					// reply; toggleSoftInput brings up the keyboard for the new popup.
					case 0:
						//评论
						replyUserId = null;
						initPopuptWindow("评论:");
						((InputMethodManager) activity 
								.getSystemService(Context.INPUT_METHOD_SERVICE)) 
								.toggleSoftInput(0,  
										InputMethodManager.HIDE_NOT_ALWAYS);  
						titlePopup.dismiss();  
						break;
					// The toggle is posted to the server first, then the local like list is
					// changed to match; isOrNolike, computed by the ll_more tap, decides between
					// adding and removing the current user.
					case 1:
						//点赞
						DataUtil.PostOperationData(activity, islikeUrl, diaryActivityId, 0, 0,diaryDataList, lv_List,0);
						if(!isOrNolike){
							titlePopup.getAction(0).setItemTv("取消点赞");
							// The local like is built from the stored user id, nickname and photo,
							// so the row shows it without reloading from the server.
							Islike islike = new Islike();
							islike.setId(Utils.getShareUserId(activity));
							islike.setTruename(SharedPreferencesUtil.getNickName(activity));
							islike.setPhoto(SharedPreferencesUtil.getPhoto(activity));
							if(diaryDataList.get(islikePosition).getIslikeList()!=null){
								diaryDataList.get(islikePosition).getIslikeList().add(islike);
							}else{
								List<Islike> islikeList = new ArrayList<Islike>();
								islikeList.add(islike);
								diaryDataList.get(islikePosition).setIslikeList(islikeList);
							}
						}else{
							titlePopup.getAction(0).setItemTv("点赞");
							// Removes like entries whose id equals the current user's id from the
							// selected entry's list.
							for(int i=0;i<diaryDataList.get(islikePosition).getIslikeList().size();i++){
								if(Utils.getShareUserId(activity).equals(diaryDataList.get(islikePosition).getIslikeList().get(i).getId())){
									diaryDataList.get(islikePosition).getIslikeList().remove(i);
								}
							}
						}
						// Reset so that a later like starts from "not liked" until the next
						// ll_more tap scans the list again.
						isOrNolike = false;
						notifyDataSetChanged();
						titlePopup.dismiss();  
						break;
					// The share text is the entry content with its HTML turned to plain text by
					// Html.fromHtml and string concatenation; getShareId identifies the entry to
					// the dialog.
					case 2:
						//分享
						MyShareDialog myDialogShare = new MyShareDialog(activity, null, null,"我在华幼通发起了一个活动，快来参加吧!", ""+Html.fromHtml(diaryDataList.get(islikePosition).getContent()), 1,diaryDataList.get(islikePosition).getShareId(),null);
						myDialogShare.show();
						titlePopup.dismiss();  
						break;
					case 3:
						//修改日记或者活动信息
						if(diaryDataList.get(islikePosition).getDiaryOrActivity()==0){
							Intent intent = new Intent(activity, UpdateDiaryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("diary", diaryDataList.get(islikePosition));
							intent.putExtras(bundle);
							activity.startActivity(intent);
						}else{
							Toast.makeText(activity, "活动内容不能修改!", Toast.LENGTH_SHORT).show();
						}
						titlePopup.dismiss();  
						break;
					default:
						break;
					}
				}
			});
		}
	}

	@Override
	public int getCount() {
		// One row per list entry; the count follows removals as soon as notifyDataSetChanged is
		// called.
		return diaryDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Removes by index only; the caller must call notifyDataSetChanged afterwards, as
	 * postAndRemove does.
	 */
	public void removeItemId(int position){
		diaryDataList.remove(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * 点击图片后打开大图浏览
	 */
	private void setimgListener(ImageView imageview,final String[] dataArray,final int index,final int storageType){
		// On ACTION_UP the listener opens ViewPagerActivity with all full-size URLs of the entry,
		// the tapped index and the storage type; it returns true for every event, so the image
		// view consumes all touches.
		imageview.setOnTouchListener(new View.OnTouchListener(){
			private boolean isMoveFlag = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					// The array is copied into an ArrayList, which is the type carried in the
					// "image_urls" extra.
					ArrayList<String> urls = new ArrayList<String>();
					for(int i = 0; i < dataArray.length; i++){
						urls.add(dataArray[i]);
					}
					Intent intent = null;
					intent = new Intent(activity, ViewPagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", index);
					intent.putExtra("storageType", storageType);
					activity.startActivity(intent);
					return true;
				}else if(event.getAction()==MotionEvent.ACTION_DOWN){
					isMoveFlag = false;
				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
					isMoveFlag = true;
				}
				return true;
			}
		});
	}


	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getView shows one entry: it fills the holder, sets visibility, attaches handlers and
		// rebuilds the like, attendee and comment rows every time it is called.
		ViewHolder holder =null;
		View view =convertView;
		// Views are inflated and looked up once and stored in the tag; recycled rows reuse the
		// holder, so each visibility below must be set in both directions or a state from an
		// earlier row would remain.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.diary_list_item, null);
			holder.img_avter = (ImageView) view.findViewById(R.id.img_avter);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_Diarycontent=(TextView)view.findViewById(R.id.tv_Diarycontent);
			holder.ll_time=(LinearLayout)view.findViewById(R.id.ll_time);
			holder.ll_address=(LinearLayout)view.findViewById(R.id.ll_address);
			holder.ll_count=(LinearLayout)view.findViewById(R.id.ll_count);
			holder.ll_Telephone=(LinearLayout)view.findViewById(R.id.ll_Telephone);
			holder.ll_label=(LinearLayout)view.findViewById(R.id.ll_label);
			holder.ll_photoDiv=(LinearLayout)view.findViewById(R.id.ll_photoDiv);
			holder.tv_date=(TextView)view.findViewById(R.id.tv_date);
			holder.ll_more=(LinearLayout)view.findViewById(R.id.ll_more);
			holder.ll_otherMore=(LinearLayout)view.findViewById(R.id.ll_otherMore);
			holder.tv_delete=(TextView)view.findViewById(R.id.tv_delete);
			holder.img_Photo=(MyImageView)view.findViewById(R.id.img_Photo);
			holder.img_somePhoto=(MyViewGroup)view.findViewById(R.id.img_somePhoto);
			holder.tv_time=(TextView)view.findViewById(R.id.tv_time);
			holder.tv_day=(TextView)view.findViewById(R.id.tv_day);
			holder.tv_address=(TextView)view.findViewById(R.id.tv_address);
			holder.tv_Telephone=(TextView)view.findViewById(R.id.tv_Telephone);
			holder.tv_Interested_people=(TextView)view.findViewById(R.id.tv_Interested_people);
			holder.tv_in_people=(TextView)view.findViewById(R.id.tv_in_people);
			holder.ll_label2=(LinearLayout)view.findViewById(R.id.ll_label2);
			holder.ll_comment=(LinearLayout)view.findViewById(R.id.ll_comment);
			holder.ll_attend=(LinearLayout)view.findViewById(R.id.ll_attend);
			holder.ll_attend_count=(LinearLayout)view.findViewById(R.id.ll_attend_count);
			holder.tv_attend_count=(TextView)view.findViewById(R.id.tv_attend_count);
			holder.v_islike=view.findViewById(R.id.v_islike);
			holder.v_iscomment=view.findViewById(R.id.v_iscomment);
			holder.v_collection=view.findViewById(R.id.v_collection);
			holder.v_attend=view.findViewById(R.id.v_attend);
			holder.ll_collection=(LinearLayout)view.findViewById(R.id.ll_collection);
			holder.ll_in_people=(LinearLayout)view.findViewById(R.id.ll_in_people);
			holder.v_line=view.findViewById(R.id.v_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if(holder!=null){
			// Type 0 is a diary, which hides the activity-only rows; any other value shows them,
			// and later checks may hide single rows again.
			if(diaryDataList.get(position).getDiaryOrActivity()==0){
				holder.ll_time.setVisibility(View.GONE);
				holder.ll_address.setVisibility(View.GONE);
				holder.ll_count.setVisibility(View.GONE);
				holder.ll_label.setVisibility(View.GONE);
				holder.ll_Telephone.setVisibility(View.GONE);
			}else{
				holder.ll_time.setVisibility(View.VISIBLE);
				holder.ll_address.setVisibility(View.VISIBLE);
				holder.ll_count.setVisibility(View.VISIBLE);
				holder.ll_label.setVisibility(View.VISIBLE);
				holder.ll_Telephone.setVisibility(View.VISIBLE);
			}

			//进入此页面没有关注和报名按钮
			if(isFrom==0){
				// Page type 0 hides the collect and attend counters even for activities.
				holder.ll_count.setVisibility(View.GONE);
			}

			//判断是否是自己的
			if(Utils.getShareUserId(activity).equals(diaryDataList.get(position).getCreatorId())){
				// Own entries show the more button and delete; other people's entries show the
				// other more button instead.
				holder.ll_otherMore.setVisibility(View.GONE);
				holder.ll_more.setVisibility(View.VISIBLE);
				holder.tv_delete.setVisibility(View.VISIBLE);
			}else{
				holder.ll_otherMore.setVisibility(View.VISIBLE);
				holder.ll_more.setVisibility(View.GONE);
				holder.tv_delete.setVisibility(View.GONE);
			}
			//没有more弹出框时隐藏更多按钮
			if(titlePopup==null){
				// This must follow the owner check, because without a popup it overrides both more
				// buttons whoever owns the entry.
				holder.ll_more.setVisibility(View.GONE);
				holder.ll_otherMore.setVisibility(View.GONE);
			}
			//判断邀请标志
			if(diaryDataList.get(position).getIsInvited()==0){
				// The invited label follows the isInvited flag, 0 meaning hidden.
				holder.ll_label2.setVisibility(View.GONE);
			}else{
				holder.ll_label2.setVisibility(View.VISIBLE);
			}


			/**关注和报名*/
			if(diaryDataList.get(position).getIsCollected()==0){
				// Collected and attended icons switch to the disabled drawable when the flag is
				// non-zero.
				holder.v_collection.setBackgroundResource(R.drawable.collection_default);
			}else{
				holder.v_collection.setBackgroundResource(R.drawable.collection_disabled);
			}
			if(diaryDataList.get(position).getIsAttented()==0){
				holder.v_attend.setBackgroundResource(R.drawable.attend_default);
			}else{
				holder.v_attend.setBackgroundResource(R.drawable.attend_disabled);
			}




			/**
			 * 日记页面
			 */

			//姓名
			holder.tv_name.setText(StringUtil.formatString(diaryDataList.get(position)  
					.getCreatorName()));
			//日记内容
			holder.tv_Diarycontent.setText(Html.fromHtml(diaryDataList.get(position)
					.getContent()));
			// storageType chooses the photo host prefix through Utils.getImageUrl, while the
			// avatar always uses Const.imgFileUrl.
			final int storageType=diaryDataList.get(position).getStorageType();
			//头像
			imageLoader.displayImage(  Const.imgFileUrl
					+ diaryDataList.get(position).getCreatorPhoto(),
					holder.img_avter, options,animateFirstListener);

			//头像点击事件
			holder.img_avter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the avatar opens GrowUpDailyListActivity with the creator's id and
					// name.
					Intent intent=new Intent(activity,GrowUpDailyListActivity.class);
					intent.putExtra("id", diaryDataList.get(position).getCreatorId());
					intent.putExtra("name", diaryDataList.get(position).getCreatorName());
					activity.startActivity(intent);
				}
			});

			//图片
			final String[] imgSrcthumbList = diaryDataList.get(position).getThumbLink();
			if (imgSrcthumbList != null && imgSrcthumbList.length >= 2) {
				// The recycled group may still hold the previous row's thumbnails, so it is
				// emptied before new ones are added.
				holder.img_somePhoto.removeAllViews();
				for (int i = 0; i < imgSrcthumbList.length; i++) {
					//添加相册item
					View someView=activity.getLayoutInflater().inflate(R.layout.growupdaily_photolist_item, null);
					final ImageView imgv=(ImageView)someView.findViewById(R.id.photoview);

					LinearLayout.LayoutParams sp_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Width is (screenWidth − 50dp)/4 and height (screenWidth − 40dp)/4; on a 1080
					// px screen with 150 px for 50dp and 120 px for 40dp that gives 232 × 240 px.
					sp_params.width=(Const.screenWidth-Utils.getPixelByDip(activity, 50))/4;
					sp_params.height=(Const.screenWidth-Utils.getPixelByDip(activity, 40))/4;
					imgv.setLayoutParams(sp_params);
					imgv.setTag(Const.imgFileUrl+ diaryDataList.get(position).getThumbLink()[i]);
					/**
					 * 获取图片
					 */
					String url= diaryDataList.get(position).getThumbLink()[i];
					// The grid shows getThumbLink at index i, while the viewer gets getLink with
					// the same index, so the two arrays are expected to line up entry for entry.
					if(storageType!=2){
						imageLoader.displayImage(Utils.getImageUrl(storageType)+url,
								imgv, options,animateFirstListener);
					}else{
						imageLoader.displayImage(Utils.getImageUrl(storageType)+url,
								imgv, options,animateFirstListener);
					}

					// Each thumbnail is inflated from its own layout and added in array order.
					holder.img_somePhoto.addView(someView);
					//图片点击事件
					setimgListener(imgv, diaryDataList.get(position).getLink(), i,storageType);
				}
				holder.img_somePhoto.setVisibility(View.VISIBLE);
				holder.img_Photo.setVisibility(View.GONE);
			} else if (imgSrcthumbList != null && imgSrcthumbList.length >= 1) {
				// With one thumbnail the full-size getLink()[0] is loaded, not the thumbnail, and
				// the grid is hidden.
				holder.img_somePhoto.setVisibility(View.GONE);
				holder.img_Photo.setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams sp_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// With the same 120 px for 40, a 1080 px screen gives (1080 − 120) / 2 = 480 px.
				// The height stays wrap content.
				//添加一张图片时图片宽度为屏幕宽度的一半
				sp_params.width=(Const.screenWidth-Utils.getPixelByDip(activity, 40))/2;
				holder.img_Photo.setLayoutParams(sp_params);
				/**
				 * 获取图片
				 */
				if(storageType!=2){
					imageLoader.displayImage(Utils.getImageUrl(storageType)+diaryDataList.get(position).getLink()[0],
							holder.img_Photo, options,animateFirstListener);
				}else{
					imageLoader.displayImage(Utils.getImageUrl(storageType)+diaryDataList.get(position).getLink()[0],
							holder.img_Photo, options,animateFirstListener);
				}
				//图片点击事件
				setimgListener(holder.img_Photo, diaryDataList.get(position).getLink(), 0,storageType);
			} else {
				// No thumbnails hides both image areas, so a recycled row shows no old photos.
				holder.img_somePhoto.setVisibility(View.GONE);
				holder.img_Photo.setVisibility(View.GONE);
			}

			/**
			 * 亲子活动页面
			 */
			if(diaryDataList.get(position).getActivityPhone()!=null){
				// This runs after the type check, so the phone row's visibility now depends on the
				// phone value alone, and the empty check below may hide it again.
				holder.ll_Telephone.setVisibility(View.VISIBLE);
			}else{
				holder.ll_Telephone.setVisibility(View.GONE);
			}
			//姓名
			holder.tv_name.setText(StringUtil.formatString(diaryDataList.get(position)
					.getCreatorName()));
			//日记内容
			holder.tv_Diarycontent.setText(Html.fromHtml(diaryDataList.get(position)
					.getContent()));
			//发表时间
			holder.tv_date.setText(diaryDataList.get(position).getCreateTime());
			
			//活动时间
			if(isFrom==5){
				// Page type 5 formats start and end with getActivityDetailTime, and every other page uses
				// getStringDate; the two are joined by a dash.
				holder.tv_time.setText(DateUtil.getActivityDetailTime(diaryDataList.get(position).getActivityStartTime())+"—"+
						DateUtil.getActivityDetailTime(diaryDataList.get(position).getActivityEndTime()));
			}else{
			holder.tv_time.setText(DateUtil.getStringDate(diaryDataList.get(position).getActivityStartTime())+"—"+
					DateUtil.getStringDate(diaryDataList.get(position).getActivityEndTime()));
			}

			//活动地址
			if(diaryDataList.get(position).getActivityPlace()!=null&&diaryDataList.get(position).getActivityPlace().length()>0){
				// A non-empty place fills the text; an empty or null place only hides the row, and
				// otherwise the row keeps the visibility set by the type check.
				holder.tv_address.setText(StringUtil.formatString(diaryDataList.get(position)
						.getActivityPlace()));
			}else{
				holder.ll_address.setVisibility(View.GONE);
			}
			//活动电话
			if(diaryDataList.get(position).getActivityPhone()!=null&&!diaryDataList.get(position)
					.getActivityPhone().isEmpty()){
				// A phone that is null or empty hides the row.
				holder.tv_Telephone.setText(StringUtil.formatString(diaryDataList.get(position)
						.getActivityPhone()));
			}else{
				holder.ll_Telephone.setVisibility(View.GONE);
			}
			// Counts are wrapped in parentheses, for example a collect count of 3 shows "(3人已收藏)".
			holder.tv_Interested_people.setText("("+diaryDataList.get(position).getCollectCount()+"人已收藏)");
			holder.tv_in_people.setText("("+diaryDataList.get(position).getAttendCount()+"人已参加)");
		}
		/**
		 * 日记/活动测试长按复制
		 */
		final ViewHolder holder1 = holder;
		// Long-press offers one "copy" item that copies the rendered content text (HTML already
		// applied); holder1 is a final copy of holder so the anonymous classes can use it.
		// Returning false leaves the long press unconsumed.
		holder.tv_Diarycontent.setOnLongClickListener(new View.OnLongClickListener() {   

			@Override  
			public boolean onLongClick(View v) {   
				// 创建按钮显示的内容   
				String[] items = {"复制"};   
				AlertDialog.Builder builder=new AlertDialog.Builder(activity);   
				builder.setItems(items, new DialogInterface.OnClickListener() {   

					@Override   
					public void onClick(DialogInterface dialog, int which) {   
						switch (which) {   
						case 0:   // 这是对应第一个按钮的行为   
							Utils.copy(activity, holder1.tv_Diarycontent.getText().toString()); 
							Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();   
							break;   
						}   
					}   
				}).create().show();   
				return false;   
			}   


		});   

		//删除点击事件
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// DataUtil.showDeleteDialog gets the delete endpoint, entry id, row position and
				// the shared list, so it can remove the row after confirming.
				System.out.println("日记id=="+diaryDataList.get(position).getId());
				DataUtil.showDeleteDialog(activity, requestDelUrl, diaryDataList.get(position).getId(), position, 1,diaryDataList,lv_List,1);
			}
		});

		//收藏点击事件
		holder.ll_collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On page type 1 a collect tap removes the row once the server answers; elsewhere
				// postData with option 1 toggles the collected flag, count and icon.
				if(isFrom==1){
					postAndRemove(addCollectUrl, diaryDataList.get(position).getId(),position);
				}else{
					postData(addCollectUrl, diaryDataList.get(position).getId(), 1,holder1.v_collection);
				}
			}
		});

		//报名点击事件
		holder.ll_in_people.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("xxx=="+isFrom);
				// On page type 2 an attend tap removes the row; elsewhere postData with option 0
				// toggles the attend state.
				if(isFrom==2){
					postAndRemove(addAttendUrl, diaryDataList.get(position).getId(),position);
				}else{
					postData(addAttendUrl, diaryDataList.get(position).getId(), 0,holder1.v_attend);
				}
			}
		});

		//点赞按钮设置
		holder.v_islike.setBackgroundResource(R.drawable.islike_default);
		// The icon is first reset to default because of recycling, then set to disabled if the
		// current user's id appears in the like list.
		if(diaryDataList.get(position).getIslikeList() !=null){
			for(int i=0; i<diaryDataList.get(position).getIslikeList().size();i++){
				if(diaryDataList.get(position).getIslikeList().get(i).getId().equals(Utils.getShareUserId(activity))){
					holder.v_islike.setBackgroundResource(R.drawable.islike_disabled);
				}
			}
		}
		//点赞点击事件
		holder.v_islike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap records the entry id, posts the toggle, then mirrors it locally: if the
				// user's like is found it is removed and isOrNolike becomes true; otherwise a like
				// built from the stored profile is appended.
				diaryActivityId=diaryDataList.get(position).getId();
				DataUtil.PostOperationData(activity, islikeUrl, diaryActivityId, 0, 0, diaryDataList, lv_List,1);
				if(diaryDataList.get(position).getIslikeList()!=null){
					for(int i=0;i<diaryDataList.get(position).getIslikeList().size();i++){
						if(diaryDataList.get(position).getIslikeList().get(i).getId().equals(Utils.getShareUserId(activity))){
							diaryDataList.get(position).getIslikeList().remove(i);
							holder1.v_islike.setBackgroundResource(R.drawable.islike_default);
							isOrNolike =true;
						}
					}
					if(!isOrNolike){
						Islike islike = new Islike();
						islike.setId(Utils.getShareUserId(activity));
						islike.setTruename(SharedPreferencesUtil.getNickName(activity));
						islike.setPhoto(SharedPreferencesUtil.getPhoto(activity));
						diaryDataList.get(position).getIslikeList().add(islike);
						holder1.v_islike.setBackgroundResource(R.drawable.islike_disabled);
					}
				}else{
					// With no like list yet, a new list holding only the current user's like is
					// attached to the entry.
					List<Islike> islikeList = new ArrayList<Islike>();
					Islike islike = new Islike();
					islike.setId(Utils.getShareUserId(activity));
					islike.setTruename(SharedPreferencesUtil.getNickName(activity));
					islike.setPhoto(SharedPreferencesUtil.getPhoto(activity));
					islikeList.add(islike);
					diaryDataList.get(position).setIslikeList(islikeList);
					
				}
				// Resetting the shared flag keeps a later popup like from reading this tap's
				// result; notifyDataSetChanged redraws the like line.
				isOrNolike =false;
				notifyDataSetChanged();
			}
		});
		
		//评论点击事件
		holder.v_iscomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does the same as popup item 0 but takes the entry id from this row, since no
				// ll_more tap has to come first.
				diaryActivityId=diaryDataList.get(position).getId();
				replyUserId = null;
				initPopuptWindow("评论:");
				((InputMethodManager) activity 
						.getSystemService(Context.INPUT_METHOD_SERVICE)) 
						.toggleSoftInput(0,  
								InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		});


		//更多把日记或者活动的id传过去便于操作
		holder.ll_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores this row's id and position for the popup listener, scans the like list to
				// set isOrNolike and the like label, then shows the popup anchored to ll_more.
				System.out.println("日记id=="+diaryDataList.get(position).getId());
				diaryActivityId=diaryDataList.get(position).getId();
				islikePosition = position;
				isOrNolike = false;
				if(diaryDataList.get(position).getIslikeList() !=null){
					for(int i=0;i<diaryDataList.get(position).getIslikeList().size();i++){
						System.out.println("比较==="+diaryDataList.get(position).getIslikeList().get(i).getId()+"=="+Utils.getShareUserId(activity));
						if(diaryDataList.get(position).getIslikeList().get(i).getId().equals(Utils.getShareUserId(activity))){
							titlePopup.getAction(0).setItemTv("取消点赞");
							isOrNolike =true;
							System.out.println("取消点赞");
						}
					}
					if(!isOrNolike){
						isOrNolike =false;
						titlePopup.getAction(0).setItemTv("点赞");
						System.out.println("点赞");
					}
				}else{
					titlePopup.getAction(0).setItemTv("点赞");
				}
				titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);  
				if (holder1.ll_more!= null) {  
					titlePopup.show(holder1.ll_more);
				}  
			}
		});

		// The recycled containers still hold the previous row's dynamic rows; ll_comment receives
		// both the like line and the comment rows.
		holder.ll_comment.removeAllViews();
		holder.ll_attend.removeAllViews();
		
		//判断群活动是否有参加人
		if(isFrom==5||isFrom==6){
			// Pages 5 and 6 hide delete even on the user's own entries, overriding the owner
			// check, and list the attendees.
			holder.tv_delete.setVisibility(View.GONE);
			if(diaryDataList.get(position).getAttendList()!=null&&diaryDataList.get(position).getAttendList().size()>0){
				holder.ll_attend.setVisibility(View.VISIBLE);
				holder.ll_attend_count.setVisibility(View.VISIBLE);
				holder.v_line.setVisibility(View.VISIBLE);
				// The heading uses getAttendCount, not the size of the attendee list, so the two
				// can differ.
				holder.tv_attend_count.setText(diaryDataList.get(position).getAttendCount()+"人已参加");
				List<Attend> attendlist = diaryDataList.get(position).getAttendList();
				for(int i=0;i<attendlist.size();i++){
					// Each attendee gets a fresh container with 10 px padding on left, top and
					// bottom; one with an empty name still adds an empty container.
					child = new LinearLayout(activity);
					child.removeAllViews();
					child.setPadding(10, 10, 0, 10);
					final Attend attend=attendlist.get(i);
					if(!TextUtils.isEmpty(attend.getName())){
						
						View v = View.inflate(activity, R.layout.item_textview_friend_comment, null);
						LinearLayout ll_comment = (LinearLayout)v.findViewById(R.id.ll_comment);
						TextView tv = (TextView)v.findViewById(R.id.tv_comment);
						ImageView img = (ImageView)v.findViewById(R.id.item_avter);
						// The name is wrapped in a font tag and rendered with Html.fromHtml, and
						// the photo comes from Const.imgFileUrl plus the photo path.
						String  attendHtml="<font color=\"#2c1d58\">" +attend.getName() + "</font>";
						tv.setGravity(Gravity.LEFT);
						imageLoader.displayImage(  Const.imgFileUrl
								+ attend.getPhotoPath(),
								img, options,animateFirstListener);
						tv.setText(Html.fromHtml(attendHtml));
						child.addView(ll_comment); 
					}
					holder.ll_attend.addView(child);
				}
				
			}
		}
		

		//点赞
		if(diaryDataList.get(position).getIslikeList()!=null&&diaryDataList.get(position).getIslikeList().size()>0){
			// All likes share one row: names are joined with commas in one TextView, and entries
			// with empty truename are skipped.
			holder.ll_comment.setVisibility(View.VISIBLE);
			List<Islike> islikelist = diaryDataList.get(position).getIslikeList();
			child = new LinearLayout(activity);
			child.removeAllViews();
			child.setPadding(10, 10, 0, 10);
			StringBuilder strbuffer = new StringBuilder();
			View v = View.inflate(activity, R.layout.item_textview_friend_comment, null);
			LinearLayout ll_comment = (LinearLayout)v.findViewById(R.id.ll_comment);
			ImageView img = (ImageView) v.findViewById(R.id.item_avter);
			TextView tv = (TextView)v.findViewById(R.id.tv_comment);
			tv.setGravity(Gravity.LEFT);
			tv.setTextColor(activity.getResources().getColor(R.color.comment_name));
			for(int i=0;i<islikelist.size();i++){
				final Islike islike=islikelist.get(i);
				if(!TextUtils.isEmpty(islike.getTruename())){
					String likerHtml = "<font color=\"#2c1d58\">" +islike.getTruename() + "</font>";
					if(i==0){
						// StringBuilder.append keeps only the characters of the Spanned, so the
						// font colour in likerHtml is dropped and the whole line takes the colour set
						// on tv above. For example, likes by "A" and "B" produce "A,B".
						strbuffer=strbuffer.append(Html.fromHtml(likerHtml));
					}else{
						strbuffer=strbuffer.append(",").append(Html.fromHtml(likerHtml));
					}
				}
			}
			tv.setText(strbuffer);  
			child.addView(ll_comment); 
			holder.ll_comment.addView(child);
		}
		//评论
		if(diaryDataList.get(position).getCommentList()!=null&&diaryDataList.get(position).getCommentList().size()>0){
			// Each comment gets its own row: a comment with a reply user name uses the reply
			// layout with clickable names, otherwise the plain layout is used.
			holder.ll_comment.setVisibility(View.VISIBLE);
			List<Comment> commentslist = diaryDataList.get(position).getCommentList();
			for(int i=0;i<commentslist.size();i++){
				final Comment comment=commentslist.get(i);
				child = new LinearLayout(activity);
				child.removeAllViews();
				child.setOrientation(LinearLayout.HORIZONTAL);  
				child.setPadding(10, 10, 0, 10);
				if(!TextUtils.isEmpty(comment.getReplyUserName())){
					final String creatorName = comment.getCreatorName();
					String  replyHtml="<font color=\"#00000\">"+"回复"+"</font>";
					final String replyUserName = comment.getReplyUserName();
					String  contentHtml="<font color=\"#00000\">"+ " : "+comment.getContent() + "</font>";
					View v = View.inflate(activity, R.layout.item_textview_friend_comment2, null);
					LinearLayout ll_comment = (LinearLayout)v.findViewById(R.id.ll_comment);

					TextView tv_creatorName = (TextView)v.findViewById(R.id.tv_CreatorName);
					TextView tv_send_time = (TextView)v.findViewById(R.id.tv_send_time);
					final TextView tv_content = (TextView)v.findViewById(R.id.tv_content);
					ImageView img_avter = (ImageView) v.findViewById(R.id.item_avter);


					// Only the comment's creator, matched by stored user id, gets the delete
					// dialog; returning true consumes the long press for everyone.
					tv_content.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							if(comment.getCreatorId().equals(Utils.getShareUserId(activity))){
								DataUtil.showDeleteDialog(activity, deleteCommentUrl, comment.getId(), position, 2, diaryDataList, lv_List,1);
							}
							return true;
						} 
					});
					
					// Names become SpannableStrings carrying a ClickableSpan plus a
					// NoUnderlineSpan; the spans only receive taps because LinkMovementMethod is
					// set on both views below.
					SpannableString creatorNameSpan=new SpannableString(creatorName);
					final SpannableString replyUserNameSpan=new SpannableString(replyUserName);
					NoUnderlineSpan creatorNameNoUnderline = new NoUnderlineSpan();
					NoUnderlineSpan replyUserNameNoUnderline = new NoUnderlineSpan();
					creatorNameSpan.setSpan(new ClickableSpan(){

						@Override
						public void onClick(View widget) {
							String tvcontent=creatorName;
							// The check compares names, not ids: tapping any name other than the
							// user's own nickname makes that comment's creator the reply target
							// and opens the popup with the hint "回复:" plus the name.
							if(!SharedPreferencesUtil.getNickName(activity).equals(tvcontent)){
								System.out.println("tv====="+tvcontent);
								diaryActivityId=diaryDataList.get(position).getId();
								replyUserId=comment.getCreatorId();
								replyName=comment.getCreatorName();
								System.out.println("被评论者id3=="+comment.getCreatorId());
								System.out.println("日记id3=="+diaryDataList.get(position).getId());
								initPopuptWindow("回复:"+""+tvcontent);
								((InputMethodManager) activity 
										.getSystemService(Context.INPUT_METHOD_SERVICE)) 
										.toggleSoftInput(0,  
												InputMethodManager.HIDE_NOT_ALWAYS);  
							}
						}
						
					},0,creatorName.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					creatorNameSpan.setSpan(creatorNameNoUnderline,0,creatorName.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// Same as the creator span, but the reply target becomes the comment's
					// replyUserId and replyUserName.
					replyUserNameSpan.setSpan(new ClickableSpan(){

						@Override
						public void onClick(View widget) {
							String tvcontent=replyUserName;
							if(!SharedPreferencesUtil.getNickName(activity).equals(tvcontent)){
								System.out.println("tv====="+tvcontent);
								diaryActivityId=diaryDataList.get(position).getId();
								replyUserId=comment.getReplyUserId();
								replyName=comment.getReplyUserName();
								System.out.println("被评论者id3=="+comment.getReplyUserId());
								System.out.println("日记id3=="+diaryDataList.get(position).getId());
								initPopuptWindow("回复:"+""+tvcontent);
								((InputMethodManager) activity 
										.getSystemService(Context.INPUT_METHOD_SERVICE)) 
										.toggleSoftInput(0,  
												InputMethodManager.HIDE_NOT_ALWAYS);  
							}
						}
						
					},0,replyUserName.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					replyUserNameSpan.setSpan(replyUserNameNoUnderline,0,replyUserName.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					tv_content.setGravity(Gravity.LEFT);
					tv_creatorName.setText(creatorNameSpan); 
					// Content is built as "回复", then the clickable reply name, then " : " and the
					// text; A replying "hi" to B shows A in the name view and "回复B : hi" in the
					// content view.
					tv_content.setText(Html.fromHtml(replyHtml, null, null));
					tv_content.append(replyUserNameSpan);
					// Html.fromHtml can turn an a tag into a URLSpan, which is a ClickableSpan;
					// stripping them leaves the reply name as the only tappable part of the
					// content.
					tv_content.append(withoutLinks(Html.fromHtml(contentHtml, null, null)));  
					tv_send_time.setText(comment.getCreateTime()); 
					tv_creatorName.setMovementMethod(LinkMovementMethod.getInstance());
					tv_content.setMovementMethod(LinkMovementMethod.getInstance());

					imageLoader.displayImage(  Const.imgFileUrl
							+ comment.getCreatorPhoto(),
							img_avter, options,animateFirstListener);

					child.addView(ll_comment);

				}else{
					// A plain comment renders the name and the content in separate views, each
					// through a font-tag HTML string.
					String  nameHtml="<font color=\"#2c1d58\"> " + comment.getCreatorName()
							.toString() + "</font>";
					String  contentHtml="<font color=\"#00000\">  " + comment.getContent()
							.toString() + "</font>";
					View v = View.inflate(activity, R.layout.item_textview_friend_comment3, null);
					LinearLayout ll_comment = (LinearLayout)v.findViewById(R.id.ll_comment);
					TextView tv_comment_name = (TextView)v.findViewById(R.id.tv_comment_name);
					TextView tv_comment_time = (TextView)v.findViewById(R.id.tv_comment_time);
					TextView tv_comment_content = (TextView)v.findViewById(R.id.tv_comment_content);
					ImageView img_avter = (ImageView) v.findViewById(R.id.item_avter);

					ll_comment.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if(comment.getCreatorId().equals(Utils.getShareUserId(activity))){
								DataUtil.showDeleteDialog(activity, deleteCommentUrl, comment.getId(), position, 2, diaryDataList, lv_List,1);
							}
							return true;
						}
					});   

					new StringBuilder(nameHtml).append(contentHtml).toString();
					tv_comment_name.setText(Html.fromHtml(nameHtml, null, null));
					tv_comment_content.setText(Html.fromHtml(contentHtml, null, null));
					tv_comment_time.setText(comment.getCreateTime());
					imageLoader.displayImage(  Const.imgFileUrl
							+ comment.getCreatorPhoto(),img_avter, 
							options,animateFirstListener);
					child.addView(ll_comment);            	


					// Tapping the row replies to the comment's creator unless the shown name
					// equals the user's nickname, and then the popup hint names the creator.
					ll_comment.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Comment reply=new Comment();
							String tvcontent=tv_comment_name.getText().toString();
							if(!SharedPreferencesUtil
									.getNickName(activity).equals(tvcontent)){
								reply.setReplyUserName(tvcontent);
								System.out.println("日记id2=="+diaryDataList.get(position).getId());
								diaryActivityId=diaryDataList.get(position).getId();
								replyUserId=comment.getCreatorId();
								replyName=comment.getCreatorName();
								System.out.println("被评论者id=="+comment.getCreatorId());
								System.out.println("日记id2=="+diaryDataList.get(position).getId());
								initPopuptWindow("回复:"+""+tvcontent);
								((InputMethodManager) activity 
										.getSystemService(Context.INPUT_METHOD_SERVICE)) 
										.toggleSoftInput(0,  
												InputMethodManager.HIDE_NOT_ALWAYS);  
							}
						}
					});
				}
				// The container is added even when it stays empty.
				holder.ll_comment.addView(child);
			}
		}
		//这几个页面有点赞和评论
		if(isFrom==4||isFrom==5||isFrom==6||isFrom==7){
			// This runs last, so it overrides the earlier VISIBLE settings: pages 4 to 7 keep the
			// section, hidden only when both lists are null (an empty non-null list keeps it), and
			// every other page hides likes, comments and both buttons.
			holder.ll_comment.setVisibility(View.VISIBLE);
			holder.v_islike.setVisibility(View.VISIBLE);
			holder.v_iscomment.setVisibility(View.VISIBLE);
			if(diaryDataList.get(position).getCommentList()==null&&diaryDataList.get(position).getIslikeList()==null){
				holder.ll_comment.setVisibility(View.GONE);
			}
		}else{
			holder.ll_comment.setVisibility(View.GONE);
			holder.v_islike.setVisibility(View.GONE);
			holder.v_iscomment.setVisibility(View.GONE);
		}	
		return view;
	}

	/**
	 * 提交数据
	 */
	private void postData(String url,final String id, final int option,final View view) {
		// Any non-null response counts as success; every entry with a matching id has its flag
		// flipped and its count moved by one, for example a collect count of 4 that was not
		// collected becomes collected with 5.
		try {
			String fullUrl=url+"?diaryActivityId="+id;
			new AsyncObjectLoader().loadObject(fullUrl,
					null, activity,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							if (myjson != null) {
								System.out.println("返回活动详情参加或收藏json数据=="+myjson.toString());
									// Option 1 handles collect; any other value handles attend.
									if(option==1){
										for (int i = 0; i < diaryDataList.size(); i++) {
											if(diaryDataList.get(i).getId().equals(id)){
												int count;
												if(diaryDataList.get(i).getIsCollected()==0){
													diaryDataList.get(i).setIsCollected(1);
													count = diaryDataList.get(i).getCollectCount()+1;
													view.setBackgroundResource(R.drawable.collection_disabled);
												}else{
													diaryDataList.get(i).setIsCollected(0);
													count = diaryDataList.get(i).getCollectCount()-1;
													view.setBackgroundResource(R.drawable.collection_default);
												}
												diaryDataList.get(i).setCollectCount(count);
											}
										}
										notifyDataSetChanged();
									}else{
										System.out.println("null==="+diaryDataList.size());
										for (int i = 0; i < diaryDataList.size(); i++) {
											if(diaryDataList.get(i).getId().equals(id)){
												int count;
												// Attending adds an Attend built from the stored id,
												// nickname and photo, creating the list if needed,
												// so pages 5 and 6 show the user at once.
												if(diaryDataList.get(i).getIsAttented()==0){
													diaryDataList.get(i).setIsAttented(1);
													count = diaryDataList.get(i).getAttendCount()+1;
													view.setBackgroundResource(R.drawable.attend_default);
													Attend attend=new Attend();
													attend.setId(Utils.getShareUserId(activity));
													attend.setName(SharedPreferencesUtil.getNickName(activity));
													attend.setPhotoPath(SharedPreferencesUtil.getPhoto(activity));
													if(diaryDataList.get(i).getAttendList()!=null){
														diaryDataList.get(i).getAttendList().add(attend);
													}else{
														List<Attend> attendlist = new ArrayList<Attend>();
														attendlist.add(attend);
														diaryDataList.get(i).setAttendList(attendlist);
													}
												}else{
													// Leaving removes attendees whose id equals the
													// current user's id and lowers the count by one.
													diaryDataList.get(i).setIsAttented(0);
													count = diaryDataList.get(i).getAttendCount()-1;
													view.setBackgroundResource(R.drawable.attend_disabled);
													if(diaryDataList.get(i).getAttendList()!=null&&diaryDataList.get(i).getAttendList().size()>0){
														for(int j=0;j<diaryDataList.get(i).getAttendList().size();j++){
															if(diaryDataList.get(i).getAttendList().get(j)!=null){
																if(diaryDataList.get(i).getAttendList().get(j).getId().equals(Utils.getShareUserId(activity))){
																	diaryDataList.get(i).getAttendList().remove(j);
																}
															}
														}
													}

												}
												diaryDataList.get(i).setAttendCount(count);
											}
										}
										notifyDataSetChanged();
									}
							} else {
								// A null response leaves the list and the icons as they were.
								Toast.makeText(activity, "请求失败!", Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception e) {
			// Exceptions thrown while starting the request are printed and swallowed, so the tap
			// simply has no effect.
			e.printStackTrace();
		}
	}
	/**
	 * Sends a collect or attend request and, on a non-null response, removes the row with this id.
	 */
	private void postAndRemove(String url,final String id,final int position) {
		try {
			String fullUrl=url+"?diaryActivityId="+id;
			new AsyncObjectLoader().loadObject(fullUrl,
					null, activity,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							if (myjson != null) {
								System.out.println("返回日记json数据=="+myjson.toString());
								// The row is looked up by id, as in postData: a row removed
								// before this response may have moved it from position.
								for (int i = 0; i < diaryDataList.size(); i++) {
									if(diaryDataList.get(i).getId().equals(id)){
										// break stops after the first match, so only one row is
										// removed even if two entries share the id.
										removeItemId(i);
										break;
									}
								}
								notifyDataSetChanged();
							} else {
								Toast.makeText(activity, "请求失败!", Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the text into a SpannableString and removes every ClickableSpan, keeping all other
	 * spans such as colours.
	 */
	private static Spanned withoutLinks(Spanned text) {
		SpannableString spannable = new SpannableString(text);
		for (ClickableSpan span : spannable.getSpans(0, spannable.length(), ClickableSpan.class)) {
			spannable.removeSpan(span);
		}
		return spannable;
	}

	/**
	 * Each call inflates a new comment popup at the bottom of the screen, restores the saved draft
	 * and saves the text again after each edit; the submit handler sends the comment to whatever
	 * entry and reply target the fields hold at that moment.
	 */
	private void initPopuptWindow(String content) {
		View view=LayoutInflater.from(activity).inflate(R.layout.popup_comment, null);
		Button bt_submit=(Button)view.findViewById(R.id.bt_submit);
		final EditText et_group_discuss=(EditText)view.findViewById(R.id.et_group_discuss);
		// There is one draft for all entries, so text typed for one entry appears again when the
		// popup opens for another.
		if(SharedPreferencesUtil.getCommentdraft(activity)!=null){
			et_group_discuss.setText(SharedPreferencesUtil.getCommentdraft(activity));
		}
		mPopupWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,
				                           ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置获得焦点
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// ADJUST_RESIZE makes the popup window resize for the soft keyboard so the input stays
		// above it.
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		et_group_discuss.setHint(content);
		et_group_discuss.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text is stored after every change, so closing the popup without
				// submitting keeps the draft.
				SharedPreferencesUtil.setCommentdraft(activity, et_group_discuss.getText().toString().trim());
			}
		});
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input does nothing and leaves the popup open.
				if(et_group_discuss.getText().toString().trim()!=null && et_group_discuss.getText().toString().trim().length()>0){
					// The limit is measured on Utils.FilterHtml of Html.toHtml of the text, not on
					// the raw character count; above it a toast shows and the popup stays open.
					if(Utils.FilterHtml(Html.toHtml (et_group_discuss.getText ())).length()<=560){
						// Without a network nothing is sent, yet the draft is still cleared and
						// the popup closed below.
						if(Utils.checkNetwork(activity)){
							String comment_content=Utils.FilterHtml(Html.toHtml (et_group_discuss.getText ()));
							// diaryActivityId, replyUserId and replyName are read when the button
							// is pressed, so they come from the last tap that set them.
							SendMessage(submitUrl, diaryActivityId, replyUserId, replyName, comment_content);
							et_group_discuss.getText().clear(); 
						}
						SharedPreferencesUtil.setCommentdraft(activity, "");
						mPopupWindow.dismiss();
					}else{
						Toast.makeText(activity, "评论内容不能超过70个中文字!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 提交评论
	 */
	public void SendMessage(String url,final String diaryActivityId,final String replyUserId,
			final String replyName,final String content){
		try {
			// replyUserId is sent even when null, which marks a plain comment rather than a reply.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(
					"diaryActivityId", diaryActivityId));
			params.add(new BasicNameValuePair("replyUserId", replyUserId));
			params.add(new BasicNameValuePair("content", content));
			new AsyncObjectLoader().loadObject(url,
					params, activity, new AsyncObjectHandler() {

						@Override
						public void loadFinshHandler(JSONObject myjson,
								boolean iserror) {
							if (myjson != null) {
								try {
									System.out.println("返回结果json数据=="+myjson.toString());
									// result is read before code is checked, so a response without
									// a result object ends in the catch block with nothing added.
									int code = myjson.getInt("code");
									JSONObject result=myjson.getJSONObject("result");
									// Only code 200 adds the comment locally; other codes leave
									// the list unchanged and show no message.
									if (code == 200) {
										for (int i = 0; i < diaryDataList.size(); i++) {
											if(diaryActivityId.equals(diaryDataList.get(i).getId())){
												//已经提交成功啦 刷新数据
												Comment comment = new Comment();
												comment.setId(result.getString("id"));
												comment.setCreatorId(Utils.getShareUserId(activity));
												comment.setCreatorName(SharedPreferencesUtil.getNickName(activity));
												comment.setCreatorPhoto(SharedPreferencesUtil.getPhoto(activity));
												// Reply fields are set only for a non-empty
												// replyUserId; a plain comment has no reply name, so
												// getView renders it with the plain layout.
												if(replyUserId!=null && replyUserId.length()>0){
													comment.setReplyUserId(replyUserId);
													comment.setReplyUserName(replyName);
												}
												comment.setContent(content);
												// The creation time is the current millisecond
												// timestamp passed as a string to DateUtil.getDate.
												comment.setCreateTime(DateUtil.getDate(System.currentTimeMillis()+""));
												if(diaryDataList.get(i).getCommentList()!=null){
													diaryDataList.get(i).getCommentList().add(comment);
												}else{
													List<Comment> commentList = new ArrayList<Comment>();
													commentList.add(comment);
													diaryDataList.get(i).setCommentList(commentList);
												}
											}
										}
										notifyDataSetChanged();
									} 
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								Toast.makeText(activity, "提交数据失败!", Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Caches each row's view lookups so recycled rows skip findViewById; getView stores it in the
	 * row's tag.
	 */
	static class ViewHolder {
		private MyViewGroup img_somePhoto;
		private ImageView img_avter;
		private TextView tv_name;
		private TextView tv_Diarycontent;
		private LinearLayout ll_more;
		private LinearLayout ll_time;
		private LinearLayout ll_address;
		private LinearLayout ll_count;
		private LinearLayout ll_Telephone;
		private LinearLayout ll_label;
		private LinearLayout ll_photoDiv;
		private MyImageView img_Photo;
		private LinearLayout ll_otherMore;
		private TextView tv_date;
		private TextView tv_day;
		private TextView tv_time;
		private TextView tv_address;
		private TextView tv_Telephone;
		private TextView tv_Interested_people;
		private TextView tv_in_people;
		private TextView tv_delete;
		private LinearLayout ll_label2;
		private LinearLayout ll_comment;
		private LinearLayout ll_attend;
		private TextView tv_attend_count;
		private View  v_islike;
		private View  v_iscomment;
		private View v_collection;
		private View v_attend;
		private LinearLayout ll_attend_count;
		private LinearLayout ll_collection;
		private LinearLayout ll_in_people;
		private View v_line;
	}
	/**
	 * 异步加载图片动画 
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the set of already shown URIs is shared by every adapter instance and grows
		 * with each new URI; it is wrapped in synchronizedList.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The 500 ms fade runs only the first time a URI loads; later displays of the same
			// URI, as when scrolling back, appear without animation.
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

}
