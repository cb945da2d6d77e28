/*
 * Lets the user find a friend by phone number. initView shows a QR code built from the phone
 * number saved at login and wires up three entry points: a scan row that starts a capture screen
 * for a result, a contacts row, and a search button that checks the typed number. Both the button
 * and a successful scan lead to search. search posts the number to the search_friend endpoint. On
 * a 200 reply it opens the friend's growth diary list when friendState is 1 or 3, and a personal
 * info screen otherwise. A network check and a number-format check run before any request.
 */
package com.valsaria.huayoutong.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valsaria.enity.PersonalInfo;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.diary.ContactsActivity;
import com.valsaria.huayoutong.diary.GrowUpDailyListActivity;
import com.valsaria.huayoutong.user.LoginActivity2;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.QRCodeUtils;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;
import com.google.zxing.WriterException;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 添加好友界面
 */
public class AddFriendsActivity extends MyActivity {
    private EditText et_phoneNum;// 输入手机号输入框
    private Button bt_search;// 搜索好友按钮
    private RelativeLayout rl_scan;// 扫描二维码
    private RelativeLayout rl_address_book;// 手机通讯录导入
    private ImageView lv_code;// 扫码二维码
    /**
     * 扫码的requestCode
     */
    public static final int SCAN_CODE = 100;
    /**
     * Built once per instance by appending the endpoint path to Const.REQUEST_HOST.
     */
    private String SearchUrl = Const.REQUEST_HOST + "mobile/my/search_friend";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        initTitle();
        initView();
    }
    
    @Override
    public void initTitle() {
        super.initTitle();
        TitlebarUtil.showTitlebarName(this, "添加好友");
        TitlebarUtil.showBackView(this, "返回").setOnClickListener(
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    public void initView() {
        super.initView();
        et_phoneNum = (EditText)findViewById(R.id.et_phoneNum);
        bt_search = (Button)findViewById(R.id.bt_search);
        lv_code = (ImageView)findViewById(R.id.lv_code);
        try {
            //获取个人登录信息
        SharedPreferences share = getSharedPreferences("MAP_SHARE_LOGIN_TAG",MODE_PRIVATE);
        String phone = share.getString(LoginActivity2.SHARE_LOGIN_USERNAME, null);
        // An encoding failure throws WriterException before setImageBitmap, so the QR view stays
        // empty. The catch lets initView go on and still set every click listener below.
        Bitmap bitmap = QRCodeUtils.Create2DCode(phone);//二维码
        lv_code.setImageBitmap(bitmap);
        } catch (WriterException e) {
        e.printStackTrace();
        }
        rl_scan = (RelativeLayout)findViewById(R.id.rl_scan);
        rl_address_book = (RelativeLayout)findViewById(R.id.rl_address_book);
        rl_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendsActivity.this,CaptureActivity.class);
                // The scan result comes back through onActivityResult under SCAN_CODE.
                startActivityForResult(intent, SCAN_CODE);
            }
        });
        rl_address_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendsActivity.this,ContactsActivity.class);
                startActivity(intent);
            }
        });
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim turns an input of only spaces into an empty string, so it gets the
                // empty-number toast. When checkNetwork returns false, this handler does nothing
                // more.
                String phone = et_phoneNum.getText().toString().trim();
                if(phone == null || phone.length()<=0){
                    Toast.makeText(AddFriendsActivity.this, "手机号码为空!", Toast.LENGTH_SHORT).show();
                }else if(Utils.checkNetwork(AddFriendsActivity.this)){
                    // Utils.isMobileNO decides whether the number is well formed. Only numbers
                    // that pass are sent to search.
                    if(Utils.isMobileNO(phone)){
                        search(phone);
                    }else{
                        Toast.makeText(AddFriendsActivity.this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
                    }
                
                }
            }
        });
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCAN_CODE:
			// On RESULT_OK the scanned text is read from the "result" extra and goes through the
			// same network and number checks as typed input. A missing or empty result is ignored
			// with no message.
			if(resultCode==RESULT_OK){
			Bundle extras = data.getExtras();
				String result = extras.getString("result");
				if (null!=result&&result.length()>0) {
		            if(Utils.checkNetwork(AddFriendsActivity.this)){
		            	if(Utils.isMobileNO(result)){
		                search(result);
		            	}else{
		            		Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
		            	}
		            }
				}
			}else if(resultCode==RESULT_CANCELED){
				Toast.makeText(this, "没有扫描出结果", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
    /**
     * Sends one form parameter, phoneNum, through AsyncObjectLoader with this activity. The reply
     * arrives in loadFinshHandler as parsed JSON, which is null when no data came back.
     */
    private void search(String phone){
        try {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phoneNum", phone));
        new AsyncObjectLoader().loadObject(SearchUrl, params, AddFriendsActivity.this,new AsyncObjectHandler() {
        @Override
        public void loadFinshHandler(JSONObject myjson, boolean iserror) {
            if(null!=myjson){//有返回数据的情况
                try {
                    System.out.println("返回搜索好友json数据=="+ myjson.toString());
                    // A missing key here or below throws a JSONException. The catch only prints
                    // the stack trace, and no screen opens.
                    int code = myjson.getInt("code");
                    String msg = myjson.getString("message");
                    // Only code 200 leads on to reading "result". Any other code shows the
                    // server's "message" text as a toast.
                    if(code==200){
                    JSONObject obj = myjson.getJSONObject("result");
                    if(obj !=null){
                        // Filled from the result object's fields but passed on only in the branch
                        // for other friend states.
                        PersonalInfo personinfo = new PersonalInfo();
                        personinfo.setId(obj.getString("id"));
                        personinfo.setNickName(obj.getString("nickName")); //昵称
                        personinfo.setPhoto(obj.getString("photo")); //头像
                        personinfo.setShowNoteName(obj.getString("showNoteName")); //showNoteName  好友备注名,parent昵称
                        personinfo.setFriendState(obj.getInt("friendState"));//好友状态
                        personinfo.setRelationId(obj.getString("relationId")); //关系id string
                        
                        // friendState 1 or 3 opens GrowUpDailyListActivity with the "id" and
                        // "name" extras. Any other value, such as 2, opens PersonalInfoActivity
                        // with the whole PersonalInfo as the serializable extra "personinfo".
                        if(obj.getInt("friendState")==1 || obj.getInt("friendState")==3){//已是好友或亲属,进入其成长日记列表
                            Intent intent = new Intent(AddFriendsActivity.this, GrowUpDailyListActivity.class);
                            intent.putExtra("id", obj.getString("id"));
                            intent.putExtra("name", obj.getString("nickName"));
                            AddFriendsActivity.this.startActivity(intent);
                        }else{//其他好友状态，进入个人信息界面
                            Intent friendIntent = new Intent(AddFriendsActivity.this, PersonalInfoActivity.class);
                            Bundle bundle = new Bundle();
                                bundle.putSerializable("personinfo",
                                        personinfo);
                            friendIntent.putExtras(bundle);
                            AddFriendsActivity.this
                                    .startActivity(friendIntent);
                            }
                        }
                    }else{
                        Toast.makeText(AddFriendsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        }
                    } else {
                        // A null reply means the request produced no data, so a generic failure
                        // toast is shown.
                        Toast.makeText(AddFriendsActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
        e.printStackTrace();
        }
    }
}
