/*
 * Static helpers for the diary and square screens. showDeleteDialog shows a two-item menu;
 * choosing delete stores a loading dialog in the static proDialog and calls PostOperationData.
 * PostOperationData requests the URL and, on success, edits the local list and refreshes the
 * matching adapter through AdapterOperation. islike selects the action (0 like, 1 delete diary, 2
 * delete reply) and isAdapter selects which adapter class is cast. getPullData loads the square's
 * filter options, caches the JSON through SharedPreferencesUtil and falls back to that cache,
 * while packPullObj refills static lists on SquareFragment. uploadCache fetches an upload token
 * and starts the given service with an UploadFile.
 */
package com.valsaria.utils.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.HeaderViewListAdapter;
import android.widget.Toast;

import com.valsaria.enity.DiaryData;
import com.valsaria.enity.PullTypes;
import com.valsaria.enity.UploadFile;
import com.valsaria.huayoutong.diary.DiaryFragment;
import com.valsaria.huayoutong.diary.GrowUpDailyListActivity;
import com.valsaria.huayoutong.square.SquareFragment;
import com.valsaria.huayoutong.square.adapter.SquareAdapter;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DialogUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.view.XListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {
	// 定义全局变量
	private static boolean isSuccess = false;
	/**
	 * Shared between showDeleteDialog, which creates it, and PostOperationData's callback, which
	 * dismisses it for islike 1 and 2; those paths need it set first.
	 */
	private static Dialog proDialog;
	/**
	 * Fixed endpoint that getPullData requests; it takes no query parameters.
	 */
	private static String pulldownUrl = Const.REQUEST_HOST
			+ "mobile/diary_activity/drop_down";   //广场下拉信息接口	
	
	/* 响应的数据操作公共请求方法 
	 * url --请求数据接口url           id -- 请求数据参数ID;
	 * act -- 目标Activity            position -- 请求数据所选定位置；   
	 * islike -- 点赞或删除标识；      dataList -- 当前显示数据列表；
	 * xlistview   响应更新的XlistView；
	 * */
	public static void PostOperationData(final Activity act, String url, final String id, 
							final int position, final int islike, final List<DiaryData> dataList, 
							final XListView xlistview, final int isAdapter) {
		String requestUrl = null;
		// Picks the query parameter name: with islike 2 and id "15" the URL ends in
		// "?diaryActivityCommentId=15", while 0 or 1 give "?diaryActivityId=15".
		if (islike != 2) {
			requestUrl = url + "?diaryActivityId=" + id;
		} else {
			requestUrl = url + "?diaryActivityCommentId=" + id;
		}
		// 初始化请求对象
		AsyncObjectLoader asyncObjectLoader = new AsyncObjectLoader();
		asyncObjectLoader.loadObject(requestUrl, null, act, new AsyncObjectHandler() {

			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				// A null json means the request produced no result; that case is handled in the
				// else branch at the end.
				if (json != null) {
					try {
						System.out.println("==json==" + json.toString());
						// A response without "result" throws a JSONException, which the catch
						// below prints.
						String ok = json.getString("result");
						switch (islike) {
						case 0:                   //返回数据点赞
							// A successful like changes nothing on screen; no adapter is notified.
							if ("success".equals(ok)) {
								System.out.println("点赞成功");
							} else {
								Toast.makeText(act, "提交失败!", Toast.LENGTH_LONG).show();
							}
							break;
						case 1:                   //返回数据删除日记
							if ("success".equals(ok)) {
								Toast.makeText(act, "删除成功!", Toast.LENGTH_LONG).show();
								// Dismissed before the adapter work, so the loading dialog closes
								// even if the refresh fails.
								proDialog.dismiss();
								//适配操作
								AdapterOperation(islike, isAdapter, xlistview, position);
							} else {
								Toast.makeText(act, "删除失败！", Toast.LENGTH_LONG).show();
								proDialog.dismiss();
							}
							break;
		                
						case 2:                	  //返回数据删除回复
		                	if("success".equals(ok)){
		    					Toast.makeText(act, "删除成功!", Toast.LENGTH_LONG).show();
		    					proDialog.dismiss();
		    					//评论删除本地通知
		    					for (int i = 0; i < dataList.size(); i++) {
		    						if (dataList.get(i).getCommentList() != null) {
		    							for (int j = 0; j < dataList.get(i).getCommentList().size(); j++) {
		    								//回复id是否匹配，匹配删除该条回复
		    								if(id.equals(dataList.get(i).getCommentList().get(j).getId())){
		    									dataList.get(i).getCommentList().remove(j);
		    								}
		    							}
		    						}
		    					}
		    					//适配操作
		    					AdapterOperation(islike, isAdapter, xlistview, position);
		    				}else{
		    					Toast.makeText(act, "删除失败！", Toast.LENGTH_LONG).show();
		    					proDialog.dismiss();
		    				}
		                	break;
		                default:
		                   	break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (islike != 0) {   //请求失败：关闭删除进度框
					Toast.makeText(act, "删除失败！", Toast.LENGTH_LONG).show();
					proDialog.dismiss();
				}
			}
		});
	}
	
	/* 显示删除的公共警告框
	 * activity  目标Activity
	 * position 点赞或删除选定的diaryDataList的位置
	 * diaryDataList 当前显示列表
	 * xlistview   不同响应的XlistView
	 * islike 判断是点赞还是删除 0=点赞；1=删除日记；2=删除回复；*/
	public static void showDeleteDialog(final Activity activity, final String url, final String id, final int position, 
					final int islike, final List<DiaryData> diaryDataList, final XListView xlistview, final int isAdapter) {           //作者或评论人删除日记
		AlertDialog.Builder builder;
		// Index 0 starts the delete; index 1 falls into default and only closes the menu.
		final String[] items = { "删除", "返回" };
		builder = new AlertDialog.Builder(activity);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int selectItem) {
				switch (selectItem) {
				case 0: // 删除日记
					// The loading dialog is created before the request starts so the callback
					// always has one to dismiss.
					proDialog = DialogUtil.createLoadingDialog(activity,"正在删除...");
					proDialog.show();
					PostOperationData(activity, url, id, position, islike,
							diaryDataList, xlistview, isAdapter);
					break;

				default:
					break;
				}

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	/* 控制不同主页适配
	 * islike 控制点赞或是删除
	 * isAdapter  适配判断(0--日记，1--广场，2/3--成长日志)
	 * xlistview  更新数据XlistView
	 * position 点赞或删除选定的列表位置
	 * */
	public static void AdapterOperation(int islike, int isAdapter, XListView xlistview,
										int position) {
		// 点赞评论适配通知
		HeaderViewListAdapter ada = (HeaderViewListAdapter) xlistview.getAdapter();
		// The XListView's adapter is a HeaderViewListAdapter, so the real adapter comes from
		// getWrappedAdapter. Deleting a diary removes the row at position before notifying;
		// deleting a reply only notifies, because PostOperationData has already edited the comment
		// list. Any other islike does nothing.
		if (islike == 1) {             //删除日记适配通知
			if(isAdapter == 0){
				DiaryFragment.LogAdapter ad = (DiaryFragment.LogAdapter) ada.getWrappedAdapter();
				ad.removeItemId(position);
				ad.notifyDataSetChanged();
			}else if(isAdapter == 1){
				SquareAdapter ad = (SquareAdapter) ada.getWrappedAdapter();
				ad.removeItemId(position);
				ad.notifyDataSetChanged();
			}else if(isAdapter == 2){
				// For a diary delete, isAdapter 2 means the growth-log PaginationAdapter; for a
				// reply delete that adapter sits under isAdapter 3, and 2 does nothing.
				GrowUpDailyListActivity.PaginationAdapter ad = (GrowUpDailyListActivity.PaginationAdapter) ada.getWrappedAdapter();
				ad.removeItemId(position);
				ad.notifyDataSetChanged();
			}
		} else if (islike == 2) {               //回复适配通知
			if(isAdapter == 0){
				DiaryFragment.LogAdapter ad = (DiaryFragment.LogAdapter) ada.getWrappedAdapter();
				ad.notifyDataSetChanged();
			}else if(isAdapter == 1){
				SquareAdapter ad = (SquareAdapter) ada.getWrappedAdapter();
				ad.notifyDataSetChanged();
			}else if(isAdapter == 2){
				
			}else if(isAdapter == 3){
				GrowUpDailyListActivity.PaginationAdapter ad = (GrowUpDailyListActivity.PaginationAdapter) ada.getWrappedAdapter();
				ad.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 获取广场段选数据（下拉数据）：timeType（时间类型）、queryType（查询类型）、
	 * address（地区名称）、activityTypes（活动类型）
	 */
	public static void getPullData(final Activity act) {
	    try {
	    	// 初始化请求对象
			AsyncObjectLoader asyncObjectLoader = new AsyncObjectLoader();
			// Any exception thrown while starting the request is caught at the bottom, which falls
			// back to the cached copy.
			asyncObjectLoader.loadObject(pulldownUrl, null, act,new AsyncObjectHandler() {
			
			@Override
			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
			   if(myjson != null){
					try{
						Log.i("DataUtil", "返回广场下拉json数据=="+myjson.toString());
						   // Only code 200 saves and parses the data; any other code leaves the
						   // lists and the cache untouched and does not read the cache.
						   if((Integer)Utils.getJsonObj(myjson, "code") == 200){
								//将返回的广场下拉数据保存到本地
								SharedPreferencesUtil.setPullData(act, myjson.toString());
							   //解析广场下拉数据
							   packPullObj(myjson);
						   }
					}catch(Exception e){
						e.printStackTrace();
					}
			   }else if(SharedPreferencesUtil.getPullData(act) != null){    //若无返回json数据，则从本地获取数据解析；
				   try{
					   JSONObject myjsonLocal = new JSONObject(SharedPreferencesUtil.getPullData(act));
					   packPullObj(myjsonLocal);
				   }catch(JSONException e){
					   e.printStackTrace();
				   }catch(Exception e){
						e.printStackTrace();
				   }
			   }
			 }
		  });
		} catch (Exception e) {
			e.printStackTrace();
			//若无返回json数据，则从本地获取数据解析；
			if(SharedPreferencesUtil.getPullData(act) != null){
				   try{
					   JSONObject myjsonLocal = new JSONObject(SharedPreferencesUtil.getPullData(act));
					   packPullObj(myjsonLocal);
				   }catch(JSONException e1){
					   e1.printStackTrace();
				   }catch(Exception e2){
					   e2.printStackTrace();
				   }
				}
		}
	}
	
	/**********************************************************************
	*
	*    广场列表json解析封装成对象  packPullObj()方法
	*    @param myjson 解析json对象
	*
	**********************************************************************/
	public static void packPullObj(JSONObject myjson)throws Exception{
		System.out.println("进入解析下拉数据了。。。");
		// A missing or empty "result" object leaves all four lists as they are.
		JSONObject resultList = (JSONObject) Utils.getJsonObj(myjson, "result");
		//判断返回list下是否为空
		if(resultList != null && resultList.length()>0){
			// Each list is replaced only when its array has entries, so an empty array keeps the
			// old entries for that list.
			JSONArray activityTypes = (JSONArray) Utils.getJsonObj(resultList, "activityTypes");
			JSONArray addressTypes = (JSONArray) Utils.getJsonObj(resultList, "address");
			JSONArray timeType = (JSONArray) Utils.getJsonObj(resultList, "timeType");
			JSONArray queryType = (JSONArray) Utils.getJsonObj(resultList, "queryType");
			//活动类型集合
			if(activityTypes!=null && activityTypes.length()>0){
				//清除原有数据
				if(SquareFragment.activitytypeList!=null && SquareFragment.activitytypeList.size()>0){
					SquareFragment.activitytypeList.clear();
				}
				for(int i = 0; i<activityTypes.length();i++){
					JSONObject item = activityTypes.getJSONObject(i);
					PullTypes types = new PullTypes();
					types.setId(item.getString("id"));
					// Activity types read their label from "typeName"; the other three arrays use
					// "name". A missing key throws, the exception goes to the caller, and entries
					// already added stay.
					types.setName(item.getString("typeName"));	        
					SquareFragment.activitytypeList.add(types);
				}
			}
			//活动地区集合
			if(addressTypes!=null && addressTypes.length()>0){
				//清除原有数据
				if(SquareFragment.addressList!=null && SquareFragment.addressList.size()>0){
					SquareFragment.addressList.clear();
				}
				for(int i = 0; i<addressTypes.length();i++){
					JSONObject item = addressTypes.getJSONObject(i);
					PullTypes address = new PullTypes();
					address.setId(item.getString("id"));
					address.setName(item.getString("name"));	        
					SquareFragment.addressList.add(address);
				}
			}
			//时间集合
			if(timeType!=null && timeType.length()>0){
				//清除原有数据
				if(SquareFragment.timeTypeList!=null && SquareFragment.timeTypeList.size()>0){
					SquareFragment.timeTypeList.clear();
				}
				for(int i = 0; i<timeType.length();i++){
					JSONObject item = timeType.getJSONObject(i);
					PullTypes timetype = new PullTypes();
					timetype.setId(item.getString("id"));
					timetype.setName(item.getString("name"));	        
					SquareFragment.timeTypeList.add(timetype);
				}
			}
			//查询类型集合
			if(queryType!=null && queryType.length()>0){
				//清除原有数据
				if(SquareFragment.queryTypeList!=null && SquareFragment.queryTypeList.size()>0){
					SquareFragment.queryTypeList.clear();
				}
				for(int i = 0; i<queryType.length();i++){
					JSONObject item = queryType.getJSONObject(i);
					PullTypes querytype = new PullTypes();
					querytype.setId(item.getString("id"));
					querytype.setName(item.getString("name"));	        
					SquareFragment.queryTypeList.add(querytype);
				}
			}
			System.out.println("解析完成了。。。");
		}	     	      
	}
	
	
	/**   上传缓存同步相册数据获取空间上传token值
	 * act  主UI
	 * path_list  缓存文件路径列表
	 * keys  缓存key
	 * service  上传服务
	 * */
	public static void uploadCache(final Activity act, final List<String> path_list, final String[] keys, final Class<?> service){
		// Without a network connection the method returns at once, and neither a request nor a
		// service start happens.
		boolean isNet = Utils.checkNetworkQuietly(act);
		if(isNet){
			String getUpTokenUrl = Const.REQUEST_HOST+"mobile/new_album/getUpToken";
			//初始化请求对象
			AsyncObjectLoader loader = new AsyncObjectLoader();
			//发送请求
			loader.loadObject(getUpTokenUrl, null, act, new AsyncObjectHandler(){
				@Override
				public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					if(myjson != null){
						try {
							System.out.println("上传缓存相片返回json数据=="+myjson.toString());
							String restoken = myjson.getString("result");  //获取获取上传token值的返回状态
							// Any result other than "success" does nothing further.
							if(restoken.equals("success")){      //如果返回成功，获取上传token值
								UploadFile uploadfile = new UploadFile();
								//创建目标Intent
								Intent intent = new Intent(act,service);
								Bundle bundle = new Bundle();
								//获取token值后放入目标文件
								uploadfile.setPath_list(path_list);
								uploadfile.setKey(keys);
								uploadfile.setToken(myjson.getString("upToken"));
								bundle.putSerializable("UploadFile", uploadfile);  //上传文件实体放入bundle中传递
								// Read from the activity's launching intent extra "id"; it is null
								// when that extra is absent.
								bundle.putString("typeId", act.getIntent().getStringExtra("id")); // the album the screen shows
								intent.putExtras(bundle);
								//启动服务上传相册
								act.startService(intent);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			
		}
	}
}
