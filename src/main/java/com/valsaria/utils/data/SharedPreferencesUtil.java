/*
 * Reads and writes app settings in one private SharedPreferences file named PROJECTNAME: user
 * name, nickname, photo, a teacher-login flag, a comment draft, an update code, an update-check
 * timestamp and the cached square pull-down JSON. Each setter writes with commit(), which runs
 * synchronously, and returns commit's boolean. String getters return null when a key was never
 * set, and int getters return 0.
 */
package com.valsaria.utils.data;

import android.content.Context;
import android.content.SharedPreferences;

/**SharedPreferences中的一些工具方法
 */
public class SharedPreferencesUtil {
	//项目名称
	public static final String PROJECTNAME = "huayoutong_parent";
	
	//获取sharepreferences
	public static SharedPreferences getProjectSP(Context con){
		// Every getter and setter in this class uses this one file.
		return con.getSharedPreferences(PROJECTNAME, Context.MODE_PRIVATE);
	}
	
	//清除sharepreferences的数据
	public static void clearData(Context con) {
     	// Opens the same file directly, so clear() removes every key at once, including the cached
     	// pull-down data and the user name.
     	SharedPreferences share = con.getSharedPreferences(PROJECTNAME, Context.MODE_PRIVATE);
     	share.edit().clear().commit();
	}
	
	//获取用户名
	public static String getUserName(Context con){
		return getProjectSP(con).getString("userName", null);
	}
	
	//设置用户名
	public static boolean setUserName(Context con, String userName){
		SharedPreferences sp = getProjectSP(con);
		return sp.edit().putString("userName", userName).commit();
	}
	
	//获取广场列表的下拉数据
	public static String getPullData(Context con){
		// Returns null until setPullData has run; DataUtil checks for null before using this cache
		// as a fallback.
		return getProjectSP(con).getString("myjson", null);
	}
	
	//设置广场列表的下拉数据
	public static boolean setPullData(Context con, String myjson){
		SharedPreferences sp = getProjectSP(con);
		// Stores the whole response text, which DataUtil parses again with new JSONObject.
		return sp.edit().putString("myjson", myjson).commit();
	}
	
	//获取用户昵称
	public static String getNickName(Context con){
		return getProjectSP(con).getString("nickName", null);
	}
	
	//设置用户昵称
	public static boolean setNickName(Context con, String nickName){
		SharedPreferences sp = getProjectSP(con);
		return sp.edit().putString("nickName", nickName).commit();
	}
	
	//获取用户头像
	public static String getPhoto(Context con){
		return getProjectSP(con).getString("photo", null);
	}
	
	//设置用户头像
	public static boolean setPhoto(Context con, String photo){
		SharedPreferences sp = getProjectSP(con);
		return sp.edit().putString("photo", photo).commit();
	}
	
	//获取判断是否是老师登录（默认值0）
	public static int getIsTeaLogin(Context con){
		// Stored as an int, so reading this key with getString would throw a ClassCastException; 0
		// is returned when the key is absent.
		return getProjectSP(con).getInt("isTeaLogin", 0);
	}
	
	//设置判断是否是老师登录
	public static boolean setIsTeaLogin(Context con, int isTeaLogin){
		SharedPreferences sp = getProjectSP(con);
		return sp.edit().putInt("isTeaLogin", isTeaLogin).commit();
	}
	
	//获取草稿箱的内容
	public static String getCommentdraft(Context con){
		return getProjectSP(con).getString("commentdraft", null);
	}
	
	//设置草稿箱的内容
	public static boolean setCommentdraft(Context con, String commentdraft){
		SharedPreferences sp = getProjectSP(con);
		return sp.edit().putString("commentdraft", commentdraft).commit();
	}
	
	//获取更新code
	public static int getUpdateCode(Context con){
		// Returns 0 until setUpdateCode has stored a value.
		return getProjectSP(con).getInt("UpdateCode", 0);
	}
	
	//设置更新code
	public static boolean setUpdateCode(Context con, int UpdateCode){
		SharedPreferences sp = getProjectSP(con);
		return sp.edit().putInt("UpdateCode", UpdateCode).commit();
	}
	
	//获取检查更新的时间戳
	public static String getTimestamp(Context con){
		// The timestamp is kept as a string, so any numeric comparison needs the caller to parse
		// it.
		return getProjectSP(con).getString("Timestamp", null);
	}
	
	//设置检查更新的时间戳
	public static boolean setTimestamp(Context con, String Timestamp){
		SharedPreferences sp = getProjectSP(con);
		return sp.edit().putString("Timestamp", Timestamp).commit();
	}
}
