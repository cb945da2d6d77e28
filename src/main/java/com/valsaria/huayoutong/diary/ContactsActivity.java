/*
 * Lists every phone number in the device contacts, sorted by display name, and searches the server
 * for the user with a tapped number. The contacts are read once, in initView, before the adapter
 * is set; the adapter and the click handler both index that one list by row position. A tap checks
 * the network and the number's format before search posts it; the answer's friendState then picks
 * which screen to open.
 */
package com.valsaria.huayoutong.diary;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.PersonalInfo;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.huayoutong.me.PersonalInfoActivity;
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
import org.json.JSONObject;

/**
 * 手机通讯录导入:列出手机通讯录里的联系人,点一个联系人就按他的手机号搜索好友,
 * 与添加好友界面的搜索相同(已是好友或亲属进入其成长日记列表,否则进入个人信息界面)。
 */
public class ContactsActivity extends MyActivity {

	private ListView lv_contact;
	/**
	 * One entry per phone row, so a contact with two numbers appears twice and equal numbers are
	 * not merged; index 1 holds the cleaned number.
	 */
	private List<String[]> contacts = new ArrayList<String[]>();// {姓名, 号码, 头像uri}
	private String SearchUrl = Const.REQUEST_HOST + "mobile/my/search_friend";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		initTitle();
		initView();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "手机通讯录");
		TitlebarUtil.showBackView(this, "返回").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		lv_contact = (ListView) findViewById(R.id.lv_contact);
		// Must run before setAdapter so the first layout sees the whole list; the query runs on
		// the main thread.
		readContacts();
		lv_contact.setAdapter(new ContactsAdapter());
		lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows the list in order and no header rows are added, so the row
				// position is also the list index.
				String phone = contacts.get(position)[1];
				// When checkNetwork returns false the tap does nothing more here.
				if (Utils.checkNetwork(ContactsActivity.this)) {
					// The format check runs on the cleaned number, not on the text the user saved
					// in the contact.
					if (Utils.isMobileNO(phone)) {
						search(phone);
					} else {
						Toast.makeText(ContactsActivity.this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/** 读取手机通讯录中的电话号码 */
	private void readContacts() {
		// Only three columns are asked for, so the indexes 0, 1 and 2 read below are name, number
		// and photo uri, in that order. No selection means all phone rows, and reading them needs
		// the READ_CONTACTS permission.
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.PHOTO_URI },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// With no cursor the list simply stays empty.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null) {
					continue;
				}
				// 去掉空格、横线等,以及国家码 +86
				number = number.replaceAll("[^0-9]", "");
				// Only a 13-digit string starting with 86 loses its prefix: "+86 139 1234 5678"
				// becomes "8613912345678" and then "13912345678". A shorter number starting with
				// 86 is kept as is, and a number with no digits becomes "" and is still listed.
				if (number.startsWith("86") && number.length() == 13) {
					number = number.substring(2);
				}
				contacts.add(new String[] { cursor.getString(0), number, cursor.getString(2) });
			}
		} finally {
			// The finally block closes the cursor even if reading a row throws.
			cursor.close();
		}
	}

	private void search(String phone) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", phone));
			// The request is asynchronous; the handler runs later and treats a null result as a
			// failed request.
			new AsyncObjectLoader().loadObject(SearchUrl, params, ContactsActivity.this, new AsyncObjectHandler() {
				@Override
				public void loadFinshHandler(JSONObject myjson, boolean iserror) {
					if (null != myjson) {
						try {
							// getInt and getString throw if a key is missing; the catch below only
							// prints the error, so a malformed answer opens nothing and shows no
							// message.
							int code = myjson.getInt("code");
							String msg = myjson.getString("message");
							if (code == 200) {
								JSONObject obj = myjson.getJSONObject("result");
								if (obj.getInt("friendState") == 1 || obj.getInt("friendState") == 3) {// 已是好友或亲属,进入其成长日记列表
									Intent intent = new Intent(ContactsActivity.this, GrowUpDailyListActivity.class);
									intent.putExtra("id", obj.getString("id"));
									intent.putExtra("name", obj.getString("nickName"));
									startActivity(intent);
								} else {// 其他好友状态,进入个人信息界面
									PersonalInfo personinfo = new PersonalInfo();
									personinfo.setId(obj.getString("id"));
									personinfo.setNickName(obj.getString("nickName"));
									personinfo.setPhoto(obj.getString("photo"));
									// Every key is read with a throwing getter, so an answer
									// without showNoteName or relationId opens no screen at all.
									personinfo.setShowNoteName(obj.getString("showNoteName"));
									personinfo.setFriendState(obj.getInt("friendState"));
									personinfo.setRelationId(obj.getString("relationId"));
									Intent friendIntent = new Intent(ContactsActivity.this, PersonalInfoActivity.class);
									Bundle bundle = new Bundle();
									// PersonalInfo is Serializable, so the found user travels to
									// the next screen under the key "personinfo".
									bundle.putSerializable("personinfo", personinfo);
									friendIntent.putExtras(bundle);
									startActivity(friendIntent);
								}
							} else {
								Toast.makeText(ContactsActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(ContactsActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the three views of one row; it is attached to the row as its tag and reused when the
	 * row is recycled.
	 */
	private static class ViewHolder {
		ImageView img_contactavter;
		TextView tv_contactname;
		TextView tv_contactnumber;
	}

	class ContactsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contacts_item, null);
				holder = new ViewHolder();
				holder.img_contactavter = (ImageView) convertView.findViewById(R.id.img_contactavter);
				holder.tv_contactname = (TextView) convertView.findViewById(R.id.tv_contactname);
				holder.tv_contactnumber = (TextView) convertView.findViewById(R.id.tv_contactnumber);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String[] contact = contacts.get(position);
			holder.tv_contactname.setText(contact[0]);
			holder.tv_contactnumber.setText(contact[1]);
			// 没有头像的联系人清掉复用行上的旧头像
			holder.img_contactavter.setImageURI(contact[2] != null ? Uri.parse(contact[2]) : null);
			return convertView;
		}
	}
}
