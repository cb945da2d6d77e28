/*
 * Turns integer result codes from background work into UI reactions. A caller builds one instance
 * with a context, may pass its progress dialog through setPross, and gives the Handler from
 * doUploadHandle to worker code. The worker sends a Message whose data bundle holds the code under
 * "res". Success closes the progress dialog and runs the callback; failure, refusal and timeout
 * close it and show a message dialog; the two logged-out codes wipe stored login data and open the
 * login screen.
 */
package com.valsaria.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.utils.Const;
import com.valsaria.utils.PageCache;
import com.valsaria.utils.data.SharedPreferencesUtil;

public class ResponseService {
	private Context context;
    private Dialog proDialog;
	public static int success = 0; // 表示客户端成功
	public static int fail = -1; // 获取失败
	public static int unlogin = -2;
	public static int forbidden = -3;
	public static int overTime = -4; //连接超时
	public static int onlylogin=-5; //账号在别处登录
	/**
	 * Static and shared by every instance. While it shows, later calls leave it; otherwise each
	 * call builds it anew for its own context and message.
	 */
	public static AlertDialog alerdialog; //消息提示dialog

	public ResponseService(Context context) {
		super();
		this.context = context;
	}

	public interface ResponseuploadHander{
		public void handler();
	}

	public Handler doUploadHandle(final ResponseuploadHander responseHandler) {
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one, normally the main thread, where the dialogs and toasts below must
		// run.
		return new Handler() {
			public void handleMessage(Message msg) {
				// A message without "res" reads as 0 and is handled as success; a code matching
				// none of the constants does nothing. context and proDialog are read when the
				// message arrives, so later setContext or setPross calls still apply to this
				// handler.
				int res = msg.getData().getInt("res");
				if (success == res) {
                    if(proDialog!=null){
                        proDialog.dismiss();
                    }
					if(responseHandler != null)
						responseHandler.handler();
				} else if (fail == res) {
                    if(proDialog!=null){
                        proDialog.dismiss();
                    }
                    if(context!=null){
                        showDialog("保存失败",false);
                    }
				} else if (forbidden == res) {	//拒绝访问
                    if(proDialog!=null){
                        proDialog.dismiss();
                    }
                    if(context!=null){
                        showDialog("拒绝访问",false);
                    }
				} else if (unlogin == res) {
                    //登陆超时处理
                    if(context != null && !MyFragmentActivity.fragmentActivity.isFinishing()){
                        // Runs only if the main activity is not finishing: clear the page cache,
                        // blank the four login entries, clear the other stored preferences, close
                        // the main activity, then open the login screen.
                        Toast.makeText(context,"登陆超时，请重新登陆",Toast.LENGTH_SHORT).show();
                        PageCache.clearData(context);
                        SharedPreferences share = context.getSharedPreferences("MAP_SHARE_LOGIN_TAG",0);
                        SharedPreferences.Editor editor = share.edit();
                        editor.putString(LoginActivity2.SHARE_LOGIN_USERNAME,"");
                        editor.putString(LoginActivity2.SHARE_LOGIN_PASSWORD,"");
                        editor.putString(Const.TOKEN_NAME,"");
                        editor.putString(Const.USERID_NAME,"");
                        editor.commit();
                        SharedPreferencesUtil.clearData(context);
                        MyFragmentActivity.fragmentActivity.finish();
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity2.class);
                        // NEW_TASK lets startActivity work when context is not an Activity;
                        // EXCLUDE_FROM_RECENTS keeps the login screen out of the recent-apps list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent);
                    }
				} else if(overTime == res){
                    System.out.println("context=="+context);
                    if(proDialog!=null){
                        proDialog.dismiss();
                    }
                    if(context!=null){
                        showDialog("连接失败或网络不是很给力!",false);
                        if(LoginActivity2.lodingDialog!=null&&LoginActivity2.lodingDialog.isShowing()){
                            LoginActivity2.lodingDialog.dismiss();
                        }
                    }
                }else if(onlylogin == res){
                   if(context != null){
                       // Same cleanup as the timed-out login case, but it runs whenever context is
                       // set and checks the main activity for null before finishing it.
                       Toast.makeText(context,"你的账号已在另一台设备登录,如非本人操作,请尽快修改密码!",Toast.LENGTH_SHORT).show();
                       //清除用户数据
                       SharedPreferences share = context.getSharedPreferences("MAP_SHARE_LOGIN_TAG",0);
                       SharedPreferences.Editor editor = share.edit();
                       editor.putString(LoginActivity2.SHARE_LOGIN_USERNAME,"");
                       editor.putString(LoginActivity2.SHARE_LOGIN_PASSWORD,"");
                       editor.putString(Const.TOKEN_NAME,"");
                       editor.putString(Const.USERID_NAME,"");
                       editor.commit();
                       if(MyFragmentActivity.fragmentActivity != null){
                           MyFragmentActivity.fragmentActivity.finish();
                       }
                       Intent intent = new Intent();
                       intent.setClass(context, LoginActivity2.class);
                       PageCache.clearData(context);
                       SharedPreferencesUtil.clearData(context);
                       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                       context.startActivity(intent);
                   }
                }
			}
		};
	}
    //显示消息提示框
    private void showDialog(String mess, boolean isok) {
        // A new dialog is built only when none exists or the last one was closed, so during a
        // burst of errors the first message stays on screen. The empty listener is enough because
        // an AlertDialog button closes the dialog by itself.
        if((alerdialog == null || !alerdialog.isShowing())&&context!=null){
            //弹窗
            alerdialog= new AlertDialog.Builder(context)
                    .setTitle("Message")
                    .setMessage(mess)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {                          //添加"确定"按钮

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
        // Reached with a closed dialog only when context is null; the old dialog then reappears
        // with its old message.
        if(alerdialog!=null){
            if(!alerdialog.isShowing()){
                alerdialog.show();
            }
        }
    }
    /**
     * This dialog is closed on success, failure, refusal and timeout; the two logout codes leave
     * it open.
     */
    public void setPross(Dialog progress){
        proDialog=progress;
    }
    public void setContext(Context act){
        this.context=act;
    }
}
