/*
 * Shows the signed-in teacher's profile and lets the teacher switch to the parent role. On
 * creation it sets up the title bar and views. If the network check passes, it posts the stored
 * user id to the personal-info endpoint and fills the avatar and five text views from the "result"
 * object of a code-200 reply. The switch button posts to the role-switch endpoint. On code 200 the
 * reply's user info, token and flags are copied into fields, SharedPreferencesUtil and Session,
 * and saveDatas then persists them, starts MyFragmentActivity and closes this screen.
 */
package com.valsaria.huayoutong.teacher.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.UserInfo;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfoActivity extends MyActivity {
	private ImageView img_teacher_avter;
    private TextView tv_teacher_name,tv_teacher_number,tv_teacher_sex,tv_my_shcool,tv_my_class;
    /**
     * The full URL is built once per instance by appending the path to Const.REQUEST_HOST.
     */
    private String requestUrl=Const.REQUEST_HOST+"mobile/my/personal_info";
    private Button bt_Switch_toParent;
    private String SwitchUrl=Const.REQUEST_HOST+"mobile/my/switch_role";
    /**
     * Filled inside the switch-role callback and read afterwards by saveDatas, so these fields
     * carry the reply from the async handler to persistence.
     */
    private String token,userid,truename,username,nickname,my_avter_photo;
    private int isnewappuser,isTeaLogin;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_info);
		// Only these four start as empty strings; nickname and my_avter_photo stay null until a
		// switch reply sets them.
		token=userid=truename=username="";
		initTitle();
		initView();
	}
	  @Override
	    public void initTitle() {
	        super.initTitle();
	        TitlebarUtil.showTitlebarName(this, "个人信息");
	        TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                finish();
	            }
	        });
	    }
	
	  @Override
	     public void initView() {
	   super.initView();
	   img_teacher_avter=(ImageView) this
				.findViewById(R.id.img_teacher_avter);
		tv_teacher_name=(TextView) this
				.findViewById(R.id.tv_teacher_name);
		tv_teacher_number=(TextView) this
				.findViewById(R.id.tv_teacher_number);
		tv_teacher_sex=(TextView) this
				.findViewById(R.id.tv_teacher_sex);
		tv_my_shcool=(TextView) this
				.findViewById(R.id.tv_my_shcool);
		tv_my_class=(TextView) this
				.findViewById(R.id.tv_my_class);
		 // The profile loads only when Utils.checkNetwork passes; otherwise the views keep
		 // whatever the layout defines.
		 if (Utils.checkNetwork(this))
			 loadTeacherData();
		 bt_Switch_toParent=(Button) this.findViewById(R.id.bt_Switch_toParent);
		 bt_Switch_toParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The same network gate applies here: with no network a tap does nothing and
				 // shows no message.
				 if (Utils.checkNetwork(TeacherInfoActivity.this))
					 SwitchRole();
			}
		});
	  }

	  /**
	   * Sends one "userId" parameter, read via Utils.getShareUserId, and fills the views only from
	   * a successful reply.
	   */
	  private void loadTeacherData() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId",Utils
					.getShareUserId(this)));
			new AsyncObjectLoader().loadObject(requestUrl, params, this,
					new AsyncObjectHandler(){
						@Override
						public void loadFinshHandler(JSONObject json,
								boolean iserror) {
							// A null reply, or any reply whose text contains "unlogin", is ignored
							// silently and leaves the views unchanged.
							if(json!=null&&!json.toString().contains("unlogin")){
								System.out.println("学生数据=="+json.toString());
								try {
								// getInt and getString throw JSONException on a missing key; since
								// every read happens before the first setText, such a reply
								// updates no view and only logs the stack trace.
								int code=json.getInt("code");
								String msg=json.getString("message");	
								if(code==200){
									JSONObject result=json.getJSONObject("result");
									
									String schoolName=result.getString("schoolName");
									String trueName=result.getString("trueName");
									String userPhoto=result.getString("userPhoto");
									String className=result.getString("className");		
									String userName=result.getString("userName");		
									String sex=result.getString("sex");		
									
									// The avatar URL is Const.imgFileUrl followed by the relative
									// userPhoto value from the reply.
									imageLoader.displayImage(Const.imgFileUrl+userPhoto, img_teacher_avter);
									tv_teacher_name.setText(trueName);
									tv_teacher_number.setText(userName);
									tv_teacher_sex.setText(sex);
									tv_my_shcool.setText(schoolName);
									tv_my_class.setText(className);									
								}else{
									Toast.makeText(TeacherInfoActivity.this,msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
									e.printStackTrace();
							}
							}
						}
					});
		
		}
	  
	   /**
	    * Posts with no parameters; a code-200 reply replaces the stored login with the one it
	    * carries.
	    */
	   private void SwitchRole() {
		   try {
			new AsyncObjectLoader().loadObject(SwitchUrl, null, this, new AsyncObjectHandler(){
				@Override
				public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					if(myjson!=null){		
						try {	
						// optInt returns 0 for a missing "code", so this log line cannot throw,
						// unlike the getInt that follows.
						System.out.println("返回切换结果=="+ myjson.optInt("code"));
						int code = myjson.getInt("code");
						String msg = myjson.getString("message");
						if(code==200){	
							JSONObject jsonObject = myjson.getJSONObject("result");
							JSONObject user = jsonObject.getJSONObject("userinfo");		   									   
							UserInfo userinfo=new UserInfo();	
							userinfo.jsonObj2Obj(user);
							// The token and both flags are read from "result" itself, not from the
							// nested "userinfo" object.
							token = jsonObject.getString("t_token");
							isTeaLogin=jsonObject.getInt("isTeaLogin");
							Session.userinfo = userinfo;
							userid = userinfo.getId();
							truename = userinfo.getTruename();
							username = userinfo.getUsername();
							nickname = userinfo.getNickname();
							my_avter_photo = userinfo.getMy_avter_photo();						
							isnewappuser = jsonObject.getInt("isnewappuser");										
							 // The role flag, nickname and photo go through SharedPreferencesUtil,
							 // while the token, id and names go to a separate preferences file in
							 // saveDatas.
							 SharedPreferencesUtil.setIsTeaLogin(
									 TeacherInfoActivity.this, isTeaLogin);
							 SharedPreferencesUtil.setNickName(TeacherInfoActivity.this,nickname);
							 SharedPreferencesUtil.setPhoto(TeacherInfoActivity.this,my_avter_photo);						
							saveDatas();							
						}else{
							Toast.makeText(TeacherInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						
						e.printStackTrace();
					}

					}
				}
			});
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	   }
	   /**
	    * Writes the token, user id, true name, user name and isnewappuser into
	    * "MAP_SHARE_LOGIN_TAG", the same file TeacherMeFragment reads the token from at logout.
	    * Each put is committed on its own, giving five synchronous writes.
	    */
	   private void saveDatas() {
			SharedPreferences share = getSharedPreferences(
					"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
			share.edit().putString(Const.TOKEN_NAME, token).commit();
			share.edit().putString(Const.USERID_NAME, userid).commit();
			share.edit().putString(
					"truename", truename).commit();
			share.edit().putString(
					"username", username).commit();
			share.edit().putInt("isnewappuser", isnewappuser).commit();

			// Replaces the full UserInfo that SwitchRole put in Session.userinfo with a new one
			// that carries only the id.
			UserInfo userinfo = new UserInfo();
			userinfo.setId(userid);
			Session.userinfo = userinfo;
			Intent intent = new Intent();
			intent.setClass(TeacherInfoActivity.this,
					MyFragmentActivity.class);
			// Finishing after the start takes this profile screen off the back stack.
			startActivity(intent);
			finish();
		}

	  
}
