/*
 * Edits the description of one album photo. On creation it reads the photo id and codeId from the
 * intent extras, requests the photo's details from the view endpoint, and fills the text field,
 * the preview image and the stored typeId from the reply. The save button posts id, the edited
 * text, typeId and codeId to the edit endpoint behind a progress dialog. It closes the screen when
 * the reply's success field equals "success", so the values loaded in intView are the ones the
 * save sends back.
 */
package com.valsaria.huayoutong.photo_album;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncImageHandler;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraInputActivity extends MyActivity {
    boolean isFirst = true;
    private String requestUrl = Const.REQUEST_HOST + "mobile/album/view";//照片详细描述
    private String requestSaveUrl = Const.REQUEST_HOST + "mobile/album/edit";//保存修改请求地址

    private EditText content;
    private ImageView detail;
    /**
     * codeId starts as an empty string, but when an extras bundle exists without a codeId key,
     * getString returns null and replaces it.
     */
    private String id, codeId = "";//照片ID
    private String typeId;

    private Button uploadButton;
    private ProgressDialog proDialog;

    /**
     * The views must be looked up before intView and setListener, which both use content, detail
     * and uploadButton; reversing these calls would make them dereference null fields.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_input);
        initTitle();
        findViewsById();
        intView();
        setListener();
    }

    @Override
    public void initTitle() {
        super.initTitle();
        TitlebarUtil.showTitlebarName(this, "照片描述修改");
        TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CameraInputActivity.this.finish();
            }
        });
    }

    private void findViewsById() {
        content = (EditText) findViewById(R.id.upload_content);
        detail = (ImageView) findViewById(R.id.preview);
        uploadButton = (Button) findViewById(R.id.uploadButton);
    }

    /**
     * With no extras or no "id", nothing is requested. typeId then stays null, and a
     * save sends the id and typeId as null values.
     */
    private void intView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            codeId = bundle.getString("codeId");
            id = bundle.getString("id");

            //请求照片的详细描述
            if(id!=null){
                // The id goes in the query string, and no form parameters are passed.
                String url = requestUrl+"?id="+id;
                new AsyncObjectLoader().loadObject(url, null, this, new AsyncObjectHandler() {
                    @Override
                    public void loadFinshHandler(JSONObject json, boolean iserror) {
                        JSONObject imgObj = (JSONObject) Utils.getJsonObj(json, "albumPhoto");
                        if(imgObj!=null){
                            try {
                                // Fields are set in this order, so if link or typeId is missing,
                                // the description is already shown while typeId stays null.
                                content.setText(imgObj.getString("descr"));
                                new AsyncImageLoader().loadDrawable(Const.imgFileUrl + imgObj.getString("link"), detail, 4, new AsyncImageHandler() {
                                    @Override
                                    public void loadFinshHandler(Drawable draw) {
                                    }
                                });
                                // typeId is read from the top-level reply, not from the albumPhoto
                                // object.
                                typeId = json.getString("typeId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Back finishes the activity, and the key is still handed to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            CameraInputActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setListener() {
        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //保存照片描述
                String content = CameraInputActivity.this.content.getText().toString();//照片描述
                List<NameValuePair> nameValuePairs = new ArrayList();
                nameValuePairs.add(new BasicNameValuePair("id", id));//照片图片ID
                // The same text is sent as both name and descr.
                nameValuePairs.add(new BasicNameValuePair("name", content));//照片描述
                nameValuePairs.add(new BasicNameValuePair("descr", content));//照片描述
                nameValuePairs.add(new BasicNameValuePair("typeId", typeId));//图片类型ID
                nameValuePairs.add(new BasicNameValuePair("codeId", codeId));//code id
                // The dialog is indeterminate and cancelable, so the user can dismiss it while the
                // request runs.
                proDialog = ProgressDialog.show(CameraInputActivity.this, "请稍候", "", true, true);
                new AsyncObjectLoader().loadObject(requestSaveUrl, nameValuePairs, CameraInputActivity.this, new AsyncObjectHandler() {
                    @Override
                    public void loadFinshHandler(JSONObject json, boolean iserror) {
                        // 请求失败：关掉对话框，留在本页
                        if (json == null) {
                            proDialog.dismiss();
                            return;
                        }
                        try {
                        	// If success holds any other value, or the key is missing and a
                        	// JSONException is printed, the dialog stays up and the activity
                        	// remains open.
                        	String ok = json.getString("success");
                            if ("success".equals(ok)) {
                            	Toast.makeText(CameraInputActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                            	proDialog.dismiss();
                            	CameraInputActivity.this.finish();
                            }
                        }catch (JSONException e) {
            				e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * clearGc runs before super.onDestroy.
     */
    protected void onDestroy() {

        clearGc();
        super.onDestroy();
    }

    private void clearGc() {
        // This is only a request; the runtime decides whether a collection actually happens.
        System.gc();
    }
}
