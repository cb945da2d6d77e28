/*
 * Shows photo albums under two tabs. Each tab is either a grid of album folders or a paged,
 * pull-to-refresh list of photos grouped by time. Tab clicks and the by-date/by-folder switch set
 * albumType and queryType, then call loadData, which calls getAlbumData; that posts the request
 * and routes the JSON to packageview for the grids or to packageTimeView for the list. The list's
 * paging shares countPage and totalPage with the XListView callbacks onRefresh and onLoadMore, and
 * photosList is the one list BydatelistAdapter shows. onCreate runs init before initView, because
 * initView already starts the first load, and setListener after it, because the listeners attach
 * to views found there.
 */
package com.valsaria.huayoutong.photo_album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.enity.Photos;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.photo_album.adapter.BydatelistAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbumActivity extends MyActivity implements XListView.IXListViewListener{
	
	private static final String TAG="Photo_albumFragment";
    /**
     * One endpoint serves both views; they are told apart only by the albumType and queryType
     * parameters, plus pageNo for the by-date list.
     */
    private String requestUrl=Const.REQUEST_HOST+"mobile/new_album/list-by-type";
	private GridView schoolList=null;
    private GridView classList=null;
    private RelativeLayout rl_upload;
    public LinearLayout  homeDiv,schoolDiv,classDiv;
    private TextView tv_headtab1,tv_headtab2,tv_headtab3;
    public RelativeLayout headtab1,headtab2,headtab3,rl_by_date,rl_by_folder;
    private LinearLayout ll_loading;
    private LinearLayout ll_by_date,ll_by_folder;
    private XListView lv_by_date;
    private BydatelistAdapter adapter;
    private String time;
    /**
     * Page count from the last by-date response's totalPages; onLoadMore and packageTimeView
     * compare countPage against it to turn pull-to-load off.
     */
    private int totalPage;
    /**
     * Whether the folder grid was requested for tab 1, tab 2 or server album type 4; while a tab's
     * flag is set and the view is by folder, a click on that tab does not reload its grid.
     */
    private boolean ishomeInit=false,isschoolInit=false,isclassInit=false;
    
    /**
     * Backing list for the by-date adapter; it is cleared and refilled in place, so the adapter
     * created on init keeps seeing the same object.
     */
    private List<Photos> photosList = new ArrayList<Photos>();
    /**0按日期排序 1按相册排序**/
    private int queryType=1;
    
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Current by-date page, counted from 1; reset to 1 on init and refresh, moved forward by
	 * onLoadMore and stepped back when a page fails to load.
	 */
	private int countPage=1;
    /**
     * Tab number, 1 or 2, not the server album type; loadData translates it.
     */
    private int albumType=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		init();
		initTitle();
		initView();
		setListener();
	}
	
	
	public void init(){
		super.init();
		// The second showImageOnLoading replaces the first, so R.drawable.load shows while loading
		// and R.drawable.error shows on failure; images are cached in memory and on disk and
		// stretched to the view size.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(null)
		.showImageForEmptyUri(null)  
		.showImageOnLoading(R.drawable.load) 
		.showImageOnFail(R.drawable.error)  
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.considerExifParams(true)
		.build();
	}

	public void initView() {
		super.initView();
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading);
        homeDiv=(LinearLayout)findViewById(R.id.family);
        schoolDiv=(LinearLayout)findViewById(R.id.school);
        classDiv=(LinearLayout)findViewById(R.id.classes);
        headtab1=(RelativeLayout)findViewById(R.id.headtab1);
        headtab2=(RelativeLayout)findViewById(R.id.headtab2);
        headtab3=(RelativeLayout)findViewById(R.id.headtab3);
        tv_headtab1=(TextView) findViewById(R.id.tv_headtab1);
        tv_headtab2=(TextView) findViewById(R.id.tv_headtab2);
        tv_headtab3=(TextView) findViewById(R.id.tv_headtab3);
        
        rl_by_date=(RelativeLayout)findViewById(R.id.rl_by_date);
		rl_by_folder=(RelativeLayout)findViewById(R.id.rl_by_folder);
        ll_by_date=(LinearLayout)findViewById(R.id.ll_by_date);
		ll_by_folder=(LinearLayout)findViewById(R.id.ll_by_folder);
        
		lv_by_date = (XListView) findViewById(R.id.lv_by_date);
		// Pull-to-load starts enabled, and this activity receives the list's refresh and load-more
		// callbacks.
		lv_by_date.setPullLoadEnable(true);
		lv_by_date.setXListViewListener(this);
		
		schoolList=(GridView)findViewById(R.id.schoolgrid);
        classList=(GridView)findViewById(R.id.classesgrid);
        
        rl_upload=(RelativeLayout)findViewById(R.id.rl_upload);
        
        
        
        //初始化,
        changTab(1);
        // Starts in the by-folder view on tab 1 with both switch buttons gray; the loading panel
        // stays up until the first response hides it, or is hidden at once when there is no
        // network.
        ll_by_date.setVisibility(View.GONE);
        ll_by_folder.setVisibility(View.VISIBLE);
        rl_by_date.setBackgroundResource(R.drawable.btn_gray_m_bg);
        rl_by_folder.setBackgroundResource(R.drawable.btn_gray_m_bg);
       ll_loading.setVisibility(View.VISIBLE);
       if(Utils.checkNetwork(this)){
	      // queryType is still 1 here, so this fills the tab 1 grid and sets ishomeInit.
	      loadData(albumType,"init");
       }else{
    	   ll_loading.setVisibility(View.GONE);
       }
	}
	
	 private void setListener(){
		 
		 rl_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(PhotoAlbumActivity.this, CameraUploadActivity.class);
				startActivity(intent);
			}
		});
		 
		 
		 headtab1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					albumType=1;
					changTab(albumType);
					ll_loading.setVisibility(View.VISIBLE);
					if(Utils.checkNetwork(PhotoAlbumActivity.this)){
						// changTab has just shown the loading panel, so the branch that skips
						// loading must hide it again.
						if(!ishomeInit||queryType==0){
							loadData(albumType,"init");
						}else{
							ll_loading.setVisibility(View.GONE);
						}
					}else{
						ll_loading.setVisibility(View.GONE);
					}
					// Tab 1 shows the class grid container and the upload button; tab 2 swaps to
					// the school container and hides the upload button.
					schoolDiv.setVisibility(View.GONE);
					classDiv.setVisibility(View.VISIBLE);
	        		rl_upload.setVisibility(View.VISIBLE);
				}
			});
			headtab2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						albumType=2;
						changTab(albumType);
						ll_loading.setVisibility(View.VISIBLE);
						if(Utils.checkNetwork(PhotoAlbumActivity.this)){
							if(!isclassInit||queryType==0){
								loadData(albumType,"init");
							}else{
								ll_loading.setVisibility(View.GONE);
							}
						}else{
							ll_loading.setVisibility(View.GONE);
						}
						classDiv.setVisibility(View.GONE);
						schoolDiv.setVisibility(View.VISIBLE);
						rl_upload.setVisibility(View.GONE);
					}
			});	
			
			rl_by_date.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching to by date restarts paging at page 1 and re-enables pull-to-load
					// before the init request replaces the list; the pressed button turns gray and
					// the other turns orange.
					queryType=0;
					countPage=1;
					lv_by_date.setPullLoadEnable(true);
					ll_by_date.setVisibility(View.VISIBLE);
					ll_by_folder.setVisibility(View.GONE);
					rl_by_date.setBackgroundResource(R.drawable.btn_gray_m_bg);
					rl_by_folder.setBackgroundResource(R.drawable.btn_orange_m_bg);
					if(Utils.checkNetwork(PhotoAlbumActivity.this)){
							loadData(albumType,"init");
					}
				}
			});
			
			rl_by_folder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike a tab click, this always reloads the current tab's grid, even when
					// its init flag is already set.
					queryType=1;
					ll_by_date.setVisibility(View.GONE);
					ll_by_folder.setVisibility(View.VISIBLE);
					rl_by_date.setBackgroundResource(R.drawable.btn_orange_m_bg);
					rl_by_folder.setBackgroundResource(R.drawable.btn_gray_m_bg);
					if(Utils.checkNetwork(PhotoAlbumActivity.this)){
						loadData(albumType,"init");
					}
				}
			});
			
			classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The clicked album comes from the grid adapter's own list; the detail screen
					// gets its title, its id and album type "2", the server type this grid was
					// loaded with.
					GridAdapter adpter=(GridAdapter) parent.getAdapter();
					News news=adpter.imgList.get(position);
					
					Intent intent=new Intent();
					intent.setClass(PhotoAlbumActivity.this, GrowUpDetailListActivity.class);
			
					Bundle bundle=new Bundle();
					String title=news.getTitle();
					bundle.putString("title",title);
					bundle.putString("id", news.getId());
					bundle.putString("albumType", "2");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Same as the class grid, but with album type "3", the server type loaded into
					// the school grid.
					GridAdapter adpter=(GridAdapter) parent.getAdapter();
					News news=adpter.imgList.get(position);
					
					Intent intent=new Intent();
					intent.setClass(PhotoAlbumActivity.this, GrowUpDetailListActivity.class);
			
					Bundle bundle=new Bundle();
					String title=news.getTitle();
					bundle.putString("title",title);
					bundle.putString("id", news.getId());
					bundle.putString("albumType", "3");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
	}
	 
	private void changTab(int index){
    	// Callers hide this loading panel themselves once the load finishes or is skipped.
    	ll_loading.setVisibility(View.VISIBLE);
 
    	switch (index) {
		case 1:
			// Tab 1's highlighted background depends on whether Utils.isNewappuser returns 0.
			if(Utils.isNewappuser(this)==0){
				headtab1.setBackgroundResource(R.drawable.btn_orange_bg);
			}else{
				headtab1.setBackgroundResource(R.drawable.btn_orange_m_bg);
			}
			headtab2.setBackgroundResource(R.drawable.btn_gary_r_bg);
			tv_headtab1.setTextColor(getResources().getColor(R.color.orange1));
			tv_headtab2.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			headtab1.setBackgroundResource(R.drawable.btn_gary_bg);
			headtab2.setBackgroundResource(R.drawable.btn_orange_r_bg);
			tv_headtab1.setTextColor(getResources().getColor(R.color.white));
			tv_headtab2.setTextColor(getResources().getColor(R.color.orange1));
			break;
		case 3:
			headtab1.setBackgroundResource(R.drawable.btn_gary_bg);
			headtab2.setBackgroundResource(R.drawable.btn_gray_m_bg);
			headtab3.setBackgroundResource(R.drawable.btn_orange_r_bg);
			tv_headtab1.setTextColor(getResources().getColor(R.color.white));
			tv_headtab2.setTextColor(getResources().getColor(R.color.white));
			tv_headtab3.setTextColor(getResources().getColor(R.color.orange1));
			break;
		}
    }

	/**
	 * Maps the tab number to the server's albumType: tab 1 requests 2, tab 2 requests 3 and tab 3
	 * requests 4. The init flag is set as soon as a by-folder request is issued, not when it
	 * succeeds, so a failed first load is not retried by a later tab click. The by-date list, one
	 * for all tabs, is reloaded on every tab click.
	 */
	private void loadData(int albumType,String flag){
		 switch(albumType){
		 case 1:
             getAlbumData(2,flag);
             if(queryType==1) ishomeInit=true;
             break;
		 case 2:
             getAlbumData(3,flag);
             if(queryType==1) isclassInit=true;
             break;
		 case 3:
             getAlbumData(4,flag);
             if(queryType==1) isschoolInit=true;
             break;
		 }
	}
	
	/**
	 * albumType here is the server value (2, 3 or 4) and action is "init", "refresh" or
	 * "loadMore"; the response handler captures both.
	 */
	private void getAlbumData(final int albumType,final String action){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("albumType",String.valueOf(albumType)));
        params.add(new BasicNameValuePair("queryType",String.valueOf(queryType)));
        // Only the by-date query sends a page number; an "init" starts again at page 1.
        if(queryType==0){
           if("init".equals(action)){
              countPage=1;
              lv_by_date.setPullLoadEnable(true);
           }
           params.add(new BasicNameValuePair("pageNo", String.valueOf(countPage)));
        }
		new AsyncObjectLoader().loadObject(requestUrl,params,this, new AsyncObjectHandler(){
			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				// The panel is hidden on every response, whether or not it succeeded. The branch
				// below reads queryType as it is when the response arrives, not as it was when the
				// request was sent.
				ll_loading.setVisibility(View.GONE);
				if(json!=null){
					try {
						System.out.println("相册返回json数据=="+json.toString());
						// Any response whose text contains "unlogin" is dropped without changing
						// the views.
						if(!json.toString().contains("unlogin")){
							if(queryType==0){
								  packageTimeView(json,action);
						    }else
							if(queryType==1){
						        List<News> imgList=new ArrayList<News>();
						        JSONArray jsonarray=json.getJSONArray("data");
								// An empty data array leaves the grid with its previous adapter; a
								// missing one throws and is caught below.
								if(jsonarray!=null&&jsonarray.length()>0){
									for(int i = 0; i < jsonarray.length(); i++){
										JSONObject jsonObj = jsonarray.getJSONObject(i);
										News img=new News();
										img.setId(jsonObj.getString("id"));
										// A cover of JSON null, which getString returns as the
										// text "null", leaves the thumbnail unset.
										if(!"null".equals(jsonObj.getString("cover"))){
										   img.setImgSrcthumb(jsonObj.getString("cover"));
										}
										img.setTitle(jsonObj.getString("name"));
										img.setIndex(jsonObj.getInt("photoCount"));//图片数量
										img.setStorageType(jsonObj.getInt("coverStorageType"));
										imgList.add(img);
									}
									packageview(imgList, albumType);
								}
							}
						}
					} catch (Exception e) {
						// Parse errors from either view end here with the panel hidden, including
						// a failed cast or number parse of totalPages in packageTimeView.
						e.printStackTrace();
						ll_loading.setVisibility(View.GONE);
					}
				}else if("loadMore".equals(action)){
					// 加载失败：页码退回，底部恢复
					countPage--;
					lv_by_date.stopLoadMore();
				}else{
					// A null response for init or refresh only stops the refresh header.
					lv_by_date.stopRefresh();
				}
			}
		});
	}
	
	 /**
     *****************************
     * 描述：【】包装相册按时间显示视图
     * @param json
     * @param action
     *****************************
     */
    private void packageTimeView(JSONObject json,final String action){
    	try {
    		// totalPages is cast to a String and parsed, so "3" gives totalPage 3. A JSONException
    		// is caught in this method, while a failed cast or parse goes up to the handler in
    		// getAlbumData.
    		String total = (String) Utils.getJsonObj(json,"totalPages");
    		totalPage=Integer.valueOf(total);
			JSONArray jsonarray=json.getJSONArray("result");
			// Init and refresh replace the list's contents; only loadMore appends, so page 2's
			// groups land after page 1's.
			if(photosList!=null && photosList.size()>0 && !"loadMore".equals(action)){
				photosList.clear();
			}
			if(jsonarray!=null&&jsonarray.length()>0){
				for ( int i = 0; i < jsonarray.length(); i++) {
					JSONObject obj=jsonarray.getJSONObject(i);
					Photos photo=new Photos();
					photo.setTime(obj.getString("time"));
					
					String photoPaths=obj.getString("photo_list");
					// photo_list is one comma-separated string, so "a.jpg,b.jpg" becomes two
					// paths; an empty string leaves the group's list unset.
					if(photoPaths!=null && photoPaths.length()>0){
						String[] photo_list=photoPaths.split(",");
						photo.setPhoto_list(photo_list);
					}
					
					photosList.add(photo);
				}
			}
			// Refresh reuses the adapter built by an earlier init and only notifies it; with
			// countPage 1 and totalPage 1, pull-to-load is switched off.
			if("refresh".equals(action)){
				if(photosList != null && photosList.size()>0){
					adapter.notifyDataSetChanged();
				}else{
				    Toast.makeText(this, "没有新数据!", Toast.LENGTH_SHORT).show();
				}
				if(countPage==totalPage){
					lv_by_date.setPullLoadEnable(false);//最后一页
				}else{
					lv_by_date.setPullLoadEnable(true);
				}
			   if(lv_by_date!=null){
				   lv_by_date.stopRefresh();
				   lv_by_date.setRefreshTime(time);
			   }
		    }else if("loadMore".equals(action)){
		    	// Reaching the last page, for example countPage 3 of 3, turns pull-to-load off;
		    	// otherwise it stays as onLoadMore left it.
		    	if(countPage==totalPage){
		    		lv_by_date.setPullLoadEnable(false);//最后一页
		    	}
		    	if(lv_by_date!=null){
		    		lv_by_date.stopLoadMore();
		    	}
		    	if(photosList != null && photosList.size()>0){
					adapter.notifyDataSetChanged();
				}
		    }else if("init".equals(action)){
		    	// Init binds a new adapter over the same photosList, which each later refresh and
		    	// loadMore changes in place.
		    	adapter=new BydatelistAdapter(this, photosList);
				lv_by_date.setAdapter(adapter);
		    }
	    }catch (JSONException e) {
	   		e.printStackTrace();
	    }
    }
	
	/**
	 * 
	 * 描述：【】按相册类型设置网格视图
	 * @param newes
	 * @param albumType
	 */
	private void packageview(List<News> newes,int albumType){
		
		 // Server type 2 fills the class grid and type 3 the school grid, matching the album types
		 // the grid click listeners pass on.
		 switch(albumType){
		 case 2:
			 classList.setAdapter(new GridAdapter(newes));
	         break;
		 case 3:
			 schoolList.setAdapter(new GridAdapter(newes));
	         break;
		 }	
	}
	
	
	/**
	 * Adapter over one album list; the grid click listeners read imgList directly to find the
	 * clicked album.
	 */
	class GridAdapter extends BaseAdapter {
		List<News> imgList=null;
		
		public GridAdapter(List imgList){
			this.imgList=imgList;
		}
		
	 //得到数据的大小
        public int getCount() {
                return imgList.size();
        }
        //得到一个数据
        public Object getItem(int position) {
                return imgList.get(position);
        }
       //得到一个ItemId
        public long getItemId(int position) {
                return position;
        }
        
        public void removeItemId(int position) {
        	imgList.remove(position);
        }
        
        public List<News> getList(){
        	return imgList;
        }

        public View getView(int position, View view, ViewGroup parent) {
        	Holder holder;
       
        	// Rows are recycled: a row is inflated and its child views stored in a Holder tag only
        	// when the grid passes no row to reuse.
        	if (view == null) {
        		view = getLayoutInflater().inflate(R.layout.growupdetailist_album_item, null);
                holder = new Holder();
                view.setPadding(5, 5, 5, 5);
                holder.imageView = (ImageView) view.findViewById(R.id.growuplistimg);
        	    holder.textView=(TextView)view.findViewById(R.id.growuplisttext);
        	    holder.imgCount=(TextView)view.findViewById(R.id.growuplcount);
        	    view.setTag(holder);
        	}else{
        		holder = (Holder) view.getTag();
        	}
        	
        	 News n = (News) getItem(position);
        	 String title=n.getTitle();
        	 String imgCount=String.valueOf(n.getIndex());
        	 
        	 // Titles of ten or more characters are cut to their first ten, so a 12-character
        	 // title shows its first 10.
        	 if(title.length()>=10){
        		 title=title.substring(0, 10);
        	 }
        	 
        	 holder.textView.setText(title);
        	 // The photo count shows in parentheses, for example "(5)".
        	 holder.imgCount.setText("("+imgCount+")");
       
             ImageView preview=holder.imageView;
             
             try {
        	    // The URL is Utils.getImageUrl for the cover's storage type followed by the
        	    // thumbnail path; an OutOfMemoryError while starting the load is printed and the
        	    // row is still returned.
        	    if(n.getStorageType()!=0){
        	    	imageLoader.displayImage(Utils.getImageUrl(n.getStorageType())+n.getImgSrcthumb(), preview,options, animateFirstListener);
        	    }else{
        	    	imageLoader.displayImage(Utils.getImageUrl(0)+n.getImgSrcthumb(), preview,options, animateFirstListener);
        	    }
             } catch (OutOfMemoryError e) {  
                e.printStackTrace();
             }  
	         return view;
        }
	}

	/**
	 * View holder for a row's child views, so getView avoids findViewById on recycled rows.
	 */
	protected class Holder {
		int intdex;
		public TextView textView = null;
        public ImageView imageView = null;
        public TextView imgCount=null;
	}	
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so every listener instance shares one record of the URIs
		 * already faded in, across activity instances and loader threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only an image's first completed load fades in over 500 ms; later displays of the
				// same URI appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	 }
	
	@Override
	public void onRefresh() {
		// Refresh restarts at page 1; without network the header is stopped at once so it does not
		// keep spinning.
		if(Utils.checkNetwork(this)){
			countPage=1;
			loadData(albumType,"refresh");
			// packageTimeView's refresh branch passes this time to setRefreshTime.
			time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss",System.currentTimeMillis());
		}else{
			lv_by_date.stopRefresh();
		}
		
	}

	@Override
	public void onLoadMore() {
		// The page counter moves before the bound check and past the last page is not rolled back:
		// with totalPage 3 and countPage 3 it becomes 4, pull-to-load is turned off and the toast
		// is shown. A page that is not loaded (no network, failed request) takes it back.
		countPage++;
		if(countPage<=totalPage){
			if(Utils.checkNetwork(this)){
				loadData(albumType,"loadMore");
			}else{
				countPage--;
				lv_by_date.stopLoadMore();
			}
		}else{
			lv_by_date.setPullLoadEnable(false);
			Toast.makeText(this, "没有更多数据!", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When either shared Const flag is set, the current tab is reloaded as init. Both flags
		// are cleared even without network, so one pending change leads to at most one reload
		// attempt.
		if (Const.isUpload || Const.isDelete) {
			System.out.println("更新相册");
			if(Utils.checkNetwork(this)){
			    loadData(albumType,"init");
			}
			Const.isUpload = false;
			Const.isDelete = false;
		}
	}

 }
