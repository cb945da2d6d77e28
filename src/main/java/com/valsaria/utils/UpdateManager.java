/*
 * Checks a server JSON for a newer version code, offers an update dialog, downloads the package on
 * a background thread with progress, then launches the installer, clears caches and stored data
 * and kills the process. A check (updateCheck or updateCheckWithToast) runs an AsyncObjectLoader
 * whose callback may call doNewVersionUpdate; its positive button creates pBar and calls downFile.
 * The download thread reports progress through prcentHandler and finishes through down or
 * downFailed, which post to the UI handler; down then calls update. The static version fields,
 * updateInfo, pBar and download_precent are shared across these steps. The update code kept in
 * SharedPreferences records a declined version and drives the update badges on the home and me
 * fragments.
 */
package com.valsaria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.valsaria.enity.UpdateConfig;
import com.valsaria.huayoutong.HomeFragment;
import com.valsaria.huayoutong.me.MeFragment;
import com.valsaria.huayoutong.teacher.me.TeacherMeFragment;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 软件更新类
 * @Description:软件更新类
 * @FileName: UpdateManager.java
 * @Package com.valsaria.utils
 *
 */
public class UpdateManager
{
    private static final String TAG = "Update";

    private Activity activity;
    private String updateInfo;
    /**
     * Static, so every instance shares it and each check overwrites it; set to -1 when a check's
     * callback fails.
     */
    public static int newVerCode = 0; // 最新版本
    public static String newVerName = ""; // 最新版本信息
    /**
     * Bound to the Looper of the thread that creates this object; down and downFailed post through
     * it, so the dialog and toast work runs there rather than on the download thread.
     */
    private Handler handler = new Handler();

    /**
     * Created only in the dialog's positive-button click; downFile, down, downFailed and
     * prcentHandler all dereference it, so they depend on that click having run first.
     */
    public ProgressDialog pBar;

    /**
     * Last percentage sent to prcentHandler; downFile only sends a new message once progress has
     * moved at least 5 points past it.
     */
    private int download_precent = 0;
    /**
     * Receives progress messages sent from the download thread and rewrites the progress dialog's
     * message on the thread this handler is bound to.
     */
    Handler prcentHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // The "prcent" key must match the one downFile puts into the Bundle.
            int prcent = msg.getData().getInt("prcent");
            pBar.setMessage("已下载" + prcent + "%");
        }
    };

    public UpdateManager(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Silent check: prompts only when the server code is higher than the installed one and differs
     * from the code the user last declined. Example: installed 5, server 7, stored 7 gives no
     * dialog; stored 0 gives the dialog.
     */
    public void updateCheck(final Context context)
    {
        try
        {
            // The load is asynchronous, so this try only covers starting the request; failures
            // while reading the response are caught inside the callback.
            AsyncObjectLoader objectLoader = new AsyncObjectLoader();
            objectLoader.loadObject(UpdateConfig.UPDATE_SERVER + UpdateConfig.UPDATE_VERJSON, null, context, new AsyncObjectHandler()
            {

                @Override
                public void loadFinshHandler(JSONObject obj, boolean iserror)
                {
                    // Any exception here, including a null obj or a non-numeric verCode, falls
                    // into the catch below.
                    try
                    {
                        newVerCode = Integer.parseInt(obj.getString("verCode"));
                        newVerName = obj.getString("verName");
                        updateInfo = obj.getString("updateInfo");

                        int vercode = UpdateConfig.getVerCode(context);

                        if (newVerCode > vercode)
                        {// 有新版本
                            // The declined code is written by the dialog's negative button, so a
                            // version the user postponed is not offered again by this silent
                            // check.
                            if (newVerCode != SharedPreferencesUtil.getUpdateCode(activity))
                            {
                                doNewVersionUpdate();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // -1 and an empty name mark the last check as failed for anything reading
                        // these statics.
                        newVerCode = -1;
                        newVerName = "";
                    }
                }

            });
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 软件更新
     * 
     * @param context
     */
    public void updateCheckWithToast(final Context context)
    {
        // Manual check: unlike updateCheck it ignores a declined code and always prompts for a
        // newer version; otherwise it clears any badge state and shows a toast.
        try
        {
            AsyncObjectLoader objectLoader = new AsyncObjectLoader();
            objectLoader.loadObject(UpdateConfig.UPDATE_SERVER + UpdateConfig.UPDATE_VERJSON, null, context, new AsyncObjectHandler()
            {

                @Override
                public void loadFinshHandler(JSONObject obj, boolean iserror)
                {
                    try
                    {
                        newVerCode = Integer.parseInt(obj.getString("verCode"));
                        newVerName = obj.getString("verName");
                        updateInfo = obj.getString("updateInfo");

                        int vercode = UpdateConfig.getVerCode(context);
                        // Debug print of the installed version code.
                        System.out.println("vercode==" + vercode + "");
                        if (newVerCode > vercode)
                        {// 有新版本
                            doNewVersionUpdate();
                        }
                        else
                        {
                            // A non-zero stored code means a declined version left badges shown.
                            // Now that nothing newer exists, the code is reset to 0, the home tab
                            // badge is hidden, and the role's badge is hidden too: the parent
                            // badge when getIsTeaLogin is 0, the teacher badge otherwise.
                            if (SharedPreferencesUtil.getUpdateCode(activity) != 0)
                            {
                                SharedPreferencesUtil.setUpdateCode(activity, 0);
                                HomeFragment.meTabBadge.hide();
                                (SharedPreferencesUtil.getIsTeaLogin(activity) == 0 ? MeFragment.updateBadge : TeacherMeFragment.updateBadge).hide();
                            }
                            Toast.makeText(context.getApplicationContext(), "您已经安装了最新版本的华幼通", Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception ex)
                    {
                        newVerCode = -1;
                        newVerName = "";
                    }
                }

            });
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 对话框提示用户更新
     */
    public void doNewVersionUpdate()
    {
        // The message uses newVerName and updateInfo as set by the last check callback, so callers
        // reach this method after a check has filled them in.
        String verName = UpdateConfig.getVerName(activity);

        StringBuffer sb = new StringBuffer();

        sb.append("当前版本:");
        sb.append(verName + "\n");

        sb.append("发现新版本:");
        sb.append(newVerName);

        sb.append(",更新描述:");
        sb.append(updateInfo + "\n");

        sb.append("建议在wifi环境下更新。");

        Dialog dialog = new AlertDialog.Builder(activity)
                                       .setTitle("软件更新")
                                       .setMessage(sb.toString())
                                       .setPositiveButton("更新", new DialogInterface.OnClickListener()
                                       {

                                           @Override
                                           public void onClick(DialogInterface dialog, int which)
                                           {
                                               // pBar must exist before downFile, which shows it at
                                               // once and whose completion paths cancel it.
                                               pBar = new ProgressDialog(activity);
                                               pBar.setTitle("正在下载");
                                               pBar.setMessage("请稍候...");
                                               pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                               // downFile starts a thread and returns at once, so
                                               // the badge reset below runs while the download is
                                               // still going.
                                               downFile(UpdateConfig.UPDATE_SERVER + UpdateConfig.UPDATE_APKNAME);

                                               // The badge clearing only runs if a declined version
                                               // had been stored; the code is reset to 0 and the
                                               // badge for the current role is hidden.
                                               if (SharedPreferencesUtil.getUpdateCode(activity) != 0)
                                               {

                                                   SharedPreferencesUtil.setUpdateCode(activity, 0);

                                                   if (SharedPreferencesUtil.getIsTeaLogin(activity) == 0)
                                                   {
                                                       // 点击更新后去掉小红点（家长）
                                                       MeFragment.updateBadge.hide();
                                                   }
                                                   else
                                                   {
                                                       // 点击更新后去掉小红点（老师）
                                                       TeacherMeFragment.updateBadge.hide();
                                                   }
                                               }
                                           }
                                       })
                                       .setNegativeButton("暂不更新", new DialogInterface.OnClickListener()
                                       {
                                           public void onClick(DialogInterface dialog, int whichButton)
                                           {
                                               // Stores the offered code so updateCheck skips this
                                               // version until a higher one appears.
                                               SharedPreferencesUtil.setUpdateCode(activity, newVerCode);

                                               // The value just stored is newVerCode, so this
                                               // branch runs unless newVerCode is 0. Example:
                                               // newVerCode 7 stores 7, and both the home tab badge
                                               // and the role's badge show "1".
                                               if (SharedPreferencesUtil.getUpdateCode(activity) != 0)
                                               {
                                                   if (SharedPreferencesUtil.getIsTeaLogin(activity) == 0)
                                                   {
                                                       HomeFragment.meTabBadge.setText("1");
                                                       MeFragment.updateBadge.setText("1");
                                                       HomeFragment.meTabBadge.show();
                                                       MeFragment.updateBadge.show();
                                                   }
                                                   else
                                                   {
                                                       HomeFragment.meTabBadge.setText("1");
                                                       TeacherMeFragment.updateBadge.setText("1");
                                                       HomeFragment.meTabBadge.show();
                                                       TeacherMeFragment.updateBadge.show();
                                                   }
                                               }
                                           }
                                       })
                                       .create();// 创建
        // 显示对话框
        dialog.show();
    }

    void down()
    {
        // down runs on the download thread; posting moves the dialog cancel and the install onto
        // the handler's thread.
        handler.post(new Runnable()
        {
            public void run()
            {
                pBar.cancel();
                update();
            }
        });
    }

    // 下载失败：关闭进度框并提示
    void downFailed()
    {
        // Failure counterpart of down: it is posted the same way, then closes the progress dialog
        // and shows a toast.
        handler.post(new Runnable()
        {
            public void run()
            {
                pBar.cancel();
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void update()
    {
        // The installer intent points at the path downFile writes to, the app's external files
        // directory plus UPDATE_SAVENAME.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(activity.getExternalFilesDir(null), UpdateConfig.UPDATE_SAVENAME)), "application/vnd.android.package-archive");
        // The install screen is requested before the cleanup below. The cleanup wipes the push
        // alias and tags, image memory and disk caches, the page cache and all SharedPreferences
        // (so the stored update code and login flags go too), then kills the app's own process.
        activity.startActivity(intent);

        // 在关闭app时清除所有数据缓存
        // 清除极光推送的标签和别名
        JPushInterface.setAliasAndTags(activity, "", null, null);
        // 清除程序中图片缓存
        ImageLoader.getInstance().clearMemoryCache();
        // 清除程序中文件缓存
        ImageLoader.getInstance().clearDiskCache();

        // 清除程序中所有的界面缓存
        PageCache.clearData(activity);
        // 清除程序中所有sharedpreferences中的数据
        SharedPreferencesUtil.clearData(activity);

        // 完全退出应用
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    void downFile(final String url)
    {
        // pBar is shown on the caller's thread before the worker thread starts.
        pBar.show();
        new Thread()
        {
            public void run()
            {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try
                {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The total byte count used as the denominator for the progress percentage.
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null)
                    {
                        File file = new File(activity.getExternalFilesDir(null), UpdateConfig.UPDATE_SAVENAME);
                        fileOutputStream = new FileOutputStream(file);

                        // Copies the response in 1 KB chunks straight into the file, overwriting
                        // any earlier copy.
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1)
                        {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // 避免下载的进度过快，发送太多消息
                            int precent = (int) (count * 100L / length);
                            // The 100L forces long arithmetic, so count * 100 cannot overflow int
                            // for large files. Example: length 200000; after 10240 bytes, 1024000
                            // / 200000 = 5, and 5 - 0 >= 5, so a message is sent and
                            // download_precent becomes 5; the next message comes at 10.
                            if (precent - download_precent >= 5)
                            {
                                download_precent = precent;
                                // 发送下载情况
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                // Recomputes the same value as precent for the message.
                                bundle.putInt("prcent", (int) (count * 100L / length));
                                message.setData(bundle);
                                prcentHandler.sendMessage(message);
                            }
                        }
                    }
                    // Flushing and closing before down() means the file is complete when the
                    // installer opens it.
                    if (fileOutputStream != null)
                    {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    // On the success path, hands over to the UI thread to close the dialog and
                    // start the install.
                    down();
                }
                catch (ClientProtocolException e)
                {
                    // ClientProtocolException is a subclass of IOException; both branches log the
                    // error and call downFailed.
                    e.printStackTrace();
                    downFailed();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    downFailed();
                }
            }
        }.start();
    }
}
