/*
 * Keeps one shared SQLiteOpenHelper whose constructor makes sure a prebuilt SQLite database sits
 * under Constant.DB_PATH. If the database cannot be opened there, the constructor copies it from a
 * class-path resource and keeps the open connection in a static field. The insert, query and
 * delete methods for the File and Album_File tables run raw SQL on that static connection rather
 * than on getWritableDatabase(), so getInstance or the constructor must run before any of them.
 * onCreate and onUpgrade are empty, so the schema comes only from the bundled file.
 */
package com.valsaria.utils.DBHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsaria.utils.Constant;
import com.valsaria.utils.SoftParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper{
	private static String DB_PATH = Constant.DB_PATH;
	/**
	 * Cached by getInstance; after the first call, later calls return this same helper even if
	 * they pass a different context or DB_NAME.
	 */
	private static DBHelper dbHelper;
	/**
	 * The connection that every table method uses; checkDataBase or createDataBase sets it, and it
	 * stays null until one of their opens succeeds.
	 */
	private static SQLiteDatabase db;
	public DBHelper(Context context, String DB_NAME, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context,DB_NAME,factory,version);
		// Runs during construction, so the database file is in place and open by the time
		// getInstance returns.
		createDataBase(this,context,DB_NAME);
	}
	public static DBHelper getInstance(Context context,String DB_NAME){
		if(dbHelper!=null){
			return dbHelper;
		}else{
			// The app's version code becomes the schema version; because onUpgrade is empty,
			// raising it leaves the stored data untouched.
			int version = SoftParam.getVersionCode(context);
			dbHelper =new DBHelper(context,DB_NAME,null,version);
			return dbHelper;
		}	
	}
	// 将打包在资源中的数据库复制到DB_PATH目录下
	@SuppressWarnings("resource")
	private static void copydatabase(Context context,String DB_NAME){
		try {
			InputStream myInput = context.getClassLoader().getResourceAsStream(DB_NAME);
			// The path is built by plain string concatenation, so DB_PATH must end with a
			// separator for the file to land inside that directory.
			String outFileName = DB_PATH + DB_NAME;
			OutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[2048];
			int length;
			// read returns -1 at the end of the stream, which stops the loop; each pass writes
			// only the length bytes actually read.
			while ((length = myInput.read(buffer))> 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (IOException e) { }
	}
	private static void createDataBase(DBHelper dbHelper, Context context,
			String DB_NAME) {
		// A file that already opens is used as it is. Only a missing file is copied from the
		// class-path resource named DB_NAME and then opened where it was copied.
		boolean dbExist = checkDataBase(DB_NAME);
	    if(!dbExist){
	    	copydatabase(context,DB_NAME);
	    	// If the copy wrote nothing, this open throws an SQLiteException out of the
	    	// constructor.
	    	db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
	    }	
	}
	
	private static boolean checkDataBase(String DB_NAME) {
		boolean checkDB = false;
		File dir = new File(DB_PATH);
		// On a first run the directory is missing, so it is created and no open is tried; db stays
		// null and the method reports false, which leads to a copy.
		if (!dir.exists()) {
			System.out.println("创建这个目录...");
			dir.mkdirs();
		}else{
			try {
				String myPath = DB_PATH + DB_NAME;
				// A failed open is swallowed, leaving db as it was.
				db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			}catch(SQLiteException e) { }
		}
		// The answer rests on the static db, so once any open has succeeded this returns true.
		if (db != null) {
			checkDB = true;
		}
		return checkDB;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	
	/*
	 *   缓存文件表增删查
	 */
	// 缓存文件表添加数据
	public void insertCacheFile( String path, String key) {
		String sql = "insert into File(path,key) values(?,?)";
		// String.valueOf turns a null argument into the text "null", so insertCacheFile(null, "k")
		// stores the path "null".
		db.execSQL(sql, new Object[]{String.valueOf(path), String.valueOf(key)});
	}
	
	// 缓存文件表查询
	public Cursor findBycachefile(){
		String sql = "select * from File";
		// The caller owns the returned Cursor and must close it.
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	
	//缓存文件表按照key查找
	public Cursor findBykey(String key){
		String sql="select * from File where key=?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(key)});
		return c;
	}
	
	//缓存文件表删除数据
	public void delete(String key){
		String sql = "DELETE FROM File where key=?";
		// Removes every row whose key matches, so duplicate keys go together.
		db.execSQL(sql, new Object[]{String.valueOf(key)});
	}
	
	//缓存文件表删除所有
	public void deleteFile(){
		String sql = "DELETE FROM File";
		// Empties the table but keeps it.
		db.execSQL(sql);
	}
	
	
	/*
	 *   相册文件表增删查
	 */
	// 相册文件表添加数据
	public void insertAlbumFile( String path, String key) {
		String sql = "insert into Album_File(path,key) values(?,?)";
		// Mirrors insertCacheFile, but on Album_File.
		db.execSQL(sql, new Object[]{String.valueOf(path), String.valueOf(key)});
	}
	
	// 相册文件表查询
	public Cursor findByAlbumfile(){
		String sql = "select * from Album_File";
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	//相册文件表按照key查找
	public Cursor findByAlbumkey(String key){
		String sql="select * from Album_File where key=?";
		// Same key lookup as findBykey, but on the album table; returns an empty Cursor when
		// nothing matches.
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(key)});
		return c;
	}
	
	//相册文件表删除数据
	public void deleteAlbum(String key){
		String sql = "DELETE FROM Album_File where key=?";
		db.execSQL(sql, new Object[]{String.valueOf(key)});
	}
	
	//相册文件表删除所有
	public void deleteAlbum_File(){
		String sql = "DELETE FROM Album_File";
		// Clears only Album_File; the File table is left as it is.
		db.execSQL(sql);
	}
}
