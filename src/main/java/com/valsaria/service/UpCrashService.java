/*
 * Started service that reports one crash record to the server and then stops itself. Each start
 * reads the crash text and app version from the intent and adds the current time, device maker and
 * model, stored user id, and OS release with API level. It posts these as form fields to the
 * exception upload endpoint, and the completion callback calls stopSelf whatever the result.
 */
package com.valsaria.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 异常调试信息上传
 *
 */
public class UpCrashService extends Service {
    String excontent;
    String version;
    private String CrashUrl = Const.REQUEST_HOST2+"sys/exception_info/upload";
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initParam(intent);
        // 1，获取上传异常时间
        System.out.println("excontent==="+excontent+"==version=="+version+
                "==model==="+android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL+"=="+
                 android.os.Build.VERSION.RELEASE+"_"+android.os.Build.VERSION.SDK_INT);
        long current = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats in the device's default time zone with a 24-hour clock.
        String time = simpleDateFormat.format(new Date(current));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("exceptionTime", time));
        params.add(new BasicNameValuePair("content", excontent));
        params.add(new BasicNameValuePair("version", version));
        params.add(new BasicNameValuePair("model", android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL));
        params.add(new BasicNameValuePair("userId",Utils.getShareUserId(UpCrashService.this)));
        // Joins release and API level, e.g. release 9 on API 28 gives "9_28".
        params.add(new BasicNameValuePair("system",android.os.Build.VERSION.RELEASE+"_"+android.os.Build.VERSION.SDK_INT ));
        new AsyncObjectLoader().loadObject(CrashUrl, params, UpCrashService.this, new AsyncObjectHandler() {
            @Override
            public void loadFinshHandler(JSONObject myjson, boolean iserror) {
                //上传值得到服务器的返回数据。
                UpCrashService.this.stopSelf();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    private void initParam(Intent intent) {
        // With a null intent the fields keep the values of the previous start, or stay null on the
        // first.
        if(intent!=null){
           excontent = intent.getStringExtra("content");
            version = intent.getStringExtra("version");
            System.out.println("收到异常=="+excontent);
        }
    }
}
