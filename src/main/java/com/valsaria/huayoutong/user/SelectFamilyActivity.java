/*
 * Lets a user pick a family from LoginActivity2.familyList to bind. Tapping an unbound family
 * opens BindingActivity with its familyId, and tapping a bound one shows a toast and closes this
 * screen. When the list is null, a hint shows a clickable hotline number that places a call once
 * the user confirms. A static field exposes the current instance to other classes.
 */
package com.valsaria.huayoutong.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.user.adapter.SelectFamilyAdapter;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

public class SelectFamilyActivity extends MyActivity {
private ListView lv_family;
private SelectFamilyAdapter adapter;
private LinearLayout ll_hint;
/**
 * Assigned in each onCreate, so it refers to the most recently created instance.
 */
public static Activity selectFamilyActivity;
private TextView tv_hint;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_select_family);
	selectFamilyActivity=this;
	init();
	initTitle();
	initView();
}

@Override
public void init() {
	super.init();
}

@Override
public void initTitle() {
	super.initTitle();
	TitlebarUtil.showTitlebarName(this, "选择绑定家长");
	TitlebarUtil.showBackView(this, "返回").setOnClickListener(
			new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
	
}

public void initView() {
	super.initView();
	ll_hint=(LinearLayout)findViewById(R.id.ll_hint);
	tv_hint=(TextView)findViewById(R.id.tv_hint);
	lv_family=(ListView)findViewById(R.id.lv_family);
	// Any non-null list gets the adapter, even an empty one; the hint is shown only when the list
	// is null.
	if(LoginActivity2.familyList!=null){
		adapter=new SelectFamilyAdapter(SelectFamilyActivity.this,LoginActivity2.familyList);
		lv_family.setAdapter(adapter);
		lv_family.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes familyList directly, which matches the rows because the adapter
				// is built on the same list.
				if(LoginActivity2.familyList.get(position).getHasBind()==0){
					Intent intent=new Intent(SelectFamilyActivity.this,BindingActivity.class);
					intent.putExtra("familyId", LoginActivity2.familyList.get(position).getFamilyId());
					startActivity(intent);
				}else{
					Toast.makeText(SelectFamilyActivity.this, "你已经绑定过了,请使用绑定的手机号登录", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}else{
		ll_hint.setVisibility(View.VISIBLE);
		//找出需要显示的内容
		SpannableString spannableString = new SpannableString(
		"400-555-0100");

		// The clickable span covers the whole number, from 0 to its length, and opens a
		// confirmation dialog before dialing.
		spannableString.setSpan(new ClickableSpan() {
		
		public void onClick(View widget) {
		Dialog dialog = new AlertDialog.Builder(SelectFamilyActivity.this)
		.setMessage("呼叫:400-555-0100")
		.setPositiveButton("确定",
			new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog,
					int which) {
		dialog.dismiss();
		// ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-555-0100"));
		startActivity(intent);
		
		}
		}).setNegativeButton("取消",
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				dialog.dismiss();
			}
		}).create();// 创建对话框
			dialog.show();
		}
		}, 0, "400-555-0100".length(),
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Colors the same range as the clickable span.
		spannableString.setSpan(
		new ForegroundColorSpan(getResources().getColor(R.color.comment_name)), 0,
		"400-555-0100".length(),
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Appending keeps any hint text the layout already set before the number.
		tv_hint.append(spannableString);
		// Without LinkMovementMethod, the ClickableSpan would not receive taps.
		tv_hint.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
}

}
