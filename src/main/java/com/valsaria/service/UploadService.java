/*
 * Uploads a batch of images to Qiniu storage and records each finished one on the app server. Each
 * start reads an UploadFile holding paths, a key per path and one upload token, plus a typeId. A
 * new thread then walks the paths and passes each existing file's bytes to the shared
 * UploadManager under the key at the same index. In the completion callback, status 200 or 614
 * posts the key, typeId and file name to the album endpoint and deletes the file's row from the
 * local "cachefile" database; other statuses are only logged.
 */
package com.valsaria.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.valsaria.enity.UploadFile;
import com.valsaria.huayoutong.photo_album.CameraUploadActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.DBHelper.DBHelper;
import com.valsaria.utils.Utils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadService extends Service {


    private UploadFile uploadFile;
    private DBHelper db;

    private List<String> path_list;
    private String[] key;
    private String token;

    /**
     * App-server endpoint told about each finished upload.
     */
    private String actionUrl = Const.REQUEST_HOST+"mobile/new_album/uploadCloud";

    private String typeId;
    /**
     * Each upload thread keeps its own pos; put() reads it right away.
     */
    int pos = 0;

    /**
     * Timeouts are in seconds. FixedZone takes the host and port part of Const.SERVER, without
     * scheme or path, as its only upload host.
     */
    Configuration config = new Configuration.Builder()
            .connectTimeout(10) // 链接超时（秒）
            .responseTimeout(60) // 服务器响应超时（秒）
            .zone(new FixedZone(new String[]{ Uri.parse(Const.SERVER).getAuthority() }))
            .build();
    /**
     * One manager per service instance, shared by every upload thread started from it.
     */
    UploadManager uploadManager = new UploadManager(config);


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        initParam(intent);
        // A start without extras keeps the previous start's list, so it can upload the same files
        // again; an empty list starts no thread.
        if (path_list != null && path_list.size() > 0) {
            bytes= null;
                System.out.println("比较大小=="+path_list.size());
                    // onStartCommand runs on the main thread, so decoding and uploading happen on
                    // a new thread. Each thread keeps this start's files, keys and token, and its
                    // own bytes and pos, so two starts close together don't mix.
                    final List<String> path_list = this.path_list;
                    final String[] key = this.key;
                    final String token = this.token, typeId = this.typeId;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            byte[] bytes;
                            int pos;
                            // Index i links a path to key[i], so key needs at least as many
                            // entries as path_list; files missing on disk are skipped and do not
                            // shift later keys. For example, paths A, B, C with B gone upload A
                            // under key[0] and C under key[2].
                            for (int i = 0; i <path_list.size(); i++) {
                                System.out.println("上传了"+i+"张");
                                File f = new File(path_list.get(i));
                                System.out.println("是否存在=="+ f.exists());
                                if (f.exists()) {
                                    final String name = f.getName();
                                    // The uploaded bytes come from Utils.decodeBitmap, not from a
                                    // direct read of the file.
                                    bytes = Utils.decodeBitmap(path_list.get(i));
                                    pos = i;
                                    try{
                                         // put returns before the upload ends, so the loop queues
                                         // every file quickly and the callbacks arrive later. An
                                         // exception thrown by put is logged and the loop moves on
                                         // to the next file.
                                         uploadManager.put(bytes, key[pos], token,
                                                new UpCompletionHandler() {
                                                    // The key parameter is the key the SDK reports for
                                                    // this upload, and it hides the array of keys inside
                                                    // the callback.
                                                    @Override
                                                    public void complete(String key, ResponseInfo info,
                                                                         JSONObject res) {
                                                        System.out.println("上传返回的信息=="+ info.toString());
                                                        //成功后删除缓存库
                                                        if(info.statusCode == 200){
                                                            //业务服务器上传图片新建下数据。
                                                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                                                            // A 200 answer registers the upload with the app
                                                            // server by key, type and file name, then deletes
                                                            // the local cache row for the key. The app-server
                                                            // reply is only logged, so the row is deleted
                                                            // whatever that reply is.
                                                            params.add(new BasicNameValuePair("link", key));
                                                            params.add(new BasicNameValuePair("typeId", typeId));
                                                            params.add(new BasicNameValuePair("fileName", name));
                                                            new AsyncObjectLoader().loadObject(actionUrl, params, UploadService.this,
                                                                    new AsyncObjectHandler() {
                                                                        @Override
                                                                        public void loadFinshHandler(JSONObject myjson, boolean iserror) {
                                                                            //上传值得到服务器的返回数据。
                                                                            System.out.println("myjson=="+myjson);
                                                                        }
                                                                    });
                                                            // Looks up the rows stored under this key in the
                                                            // cachefile database; deletion happens only when at
                                                            // least one is found.
                                                            Cursor ca = db.findByAlbumkey(key);
                                                            //清除本地缓存数据
                                                            if(ca.getCount()!=0){
                                                                db.deleteAlbum(key);
                                                                ca.close();
                                                            }
                                                        }else if(info.statusCode == 614){
                                                            //业务服务器上传图片新建下数据。
                                                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                                                            // 614 takes the same steps as 200, but passes the
                                                            // application context to the loader.
                                                            params.add(new BasicNameValuePair("link", key));
                                                            params.add(new BasicNameValuePair("typeId", typeId));
                                                            params.add(new BasicNameValuePair("fileName", name));
                                                            new AsyncObjectLoader().loadObject(actionUrl, params, UploadService.this.getApplicationContext(),
                                                                    new AsyncObjectHandler() {
                                                                        @Override
                                                                        public void loadFinshHandler(JSONObject myjson, boolean iserror) {
                                                                            //上传值得到服务器的返回数据。
                                                                            System.out.println("myjson=="+myjson);
                                                                        }
                                                                    });
                                                            Cursor ca = db.findByAlbumkey(key);
                                                            //清除本地缓存数据
                                                            if(ca.getCount()!=0){
                                                                db.deleteAlbum(key);
                                                                ca.close();
                                                            }
                                                        }else{
                                                            // Any other status only logs; the cached row stays
                                                            // in the database.
                                                            System.out.println("业务服务器异常；七牛服务器异常；服务器间网络异常。");
                                                        }
                                                    }
                                                }, new UploadOptions(null, null, false,
                                                        new UpProgressHandler() {
                                                            // The options set no extra parameters, no MIME type
                                                            // and no CRC check, and no cancellation signal;
                                                            // progress for each key is logged under the tag
                                                            // "qiniu".
                                                            public void progress(String key, double percent) {
                                                                Log.i("qiniu", key + ": " + percent);
                                                            }
                                                        }, null));
                                    }catch (Exception e1){
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();

        }
        return super.onStartCommand(intent, flags, startId);
    }

    byte[] bytes;
    /**
     * Reads the batch from the "UploadFile" extra and the type from "typeId". A start without
     * extras leaves all five batch fields as they were.
     */
    private void initParam(Intent intent) {
        Bundle bd = null;
        if(intent!=null){
            bd = intent.getExtras();
        }
        if(bd!=null){
            uploadFile = (UploadFile) bd.get("UploadFile");
            typeId = bd.getString("typeId");
            path_list = uploadFile.getPath_list();
            key = uploadFile.getKey();
            token = uploadFile.getToken();

        }
        // The database handle is fetched on every start, even without extras, because the upload
        // callbacks use it.
        db=DBHelper.getInstance(getApplicationContext(), "cachefile");
        // Closes the upload screen if it is still open, once the batch has been read.
        if(CameraUploadActivity.activiyt!=null){
            CameraUploadActivity.activiyt.finish();
        }
    }
    @Override
    public void onDestroy() {
        Log.i("UploadService","服务销毁。。。");
        super.onDestroy();
    }
}
