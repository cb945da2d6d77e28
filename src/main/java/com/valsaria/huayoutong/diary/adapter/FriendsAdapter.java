/*
 * Lists MyFriends rows with an avatar, a name, and a letter header shown wherever a name's leading
 * letter differs from the row above. In type 1 each row has a checkbox that adds or removes that
 * friend in the static select_friends list and keeps tv_right showing the pick count. Friends
 * whose id appears in selectedList are shown checked and cannot be toggled. Rows are recycled
 * through ViewHolder tags, so each bind resets the checkbox state before applying it.
 */
package com.valsaria.huayoutong.diary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.enity.MyFriends;
import com.valsaria.utils.Const;
import com.valsaria.utils.PinyingUtil;
import com.valsaria.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class FriendsAdapter extends BaseAdapter {
	private List<MyFriends> Friendslist;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private ArrayList<String> sectionList;
	private LayoutInflater inflater;
	private int type;
	/**
	 * Static, so selections are shared by every instance and outlive this adapter; each new adapter
	 * makes it the list its caller gave (the picks go there).
	 */
	public static ArrayList<MyFriends> select_friends = new ArrayList<MyFriends>();
	private TextView tv_right;
	private String[] invite_friends;
	private List<MyFriends> selectedList;

	public FriendsAdapter(Context context, List<MyFriends> Friendslist,
			String[] invite_friends, int type, TextView tv_right,
			ArrayList<MyFriends> select_friends,
			List<MyFriends> selectedList) {
		this.inflater = LayoutInflater.from(context);
		this.alphaIndexer = new HashMap<String, Integer>();
		this.invite_friends = invite_friends;
		this.Friendslist = Friendslist;
		this.type = type;
		// This replaces the shared list for every instance. Null is accepted, because the checked
		// listener creates a list on the first pick.
		FriendsAdapter.select_friends = select_friends;
		// alphaIndexer is new and empty here and nothing fills it first, so sections ends up an
		// empty array.
		Set<String> sectionLetters = alphaIndexer.keySet();
		this.tv_right = tv_right;
		this.selectedList = selectedList;
		sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	@Override
	public int getCount() {
		return Friendslist.size();
	}

	@Override
	public Object getItem(int position) {
		return Friendslist.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friends_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.chengshinane);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.img_my_avter = (ImageView) convertView
					.findViewById(R.id.img_my_avter);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row shows this friend's pick and lock; its old listener must not hear the change.
		holder.checkbox.setOnCheckedChangeListener(null);
		// Membership uses contains, which means MyFriends.equals decides whether a recycled row
		// starts checked.
		holder.checkbox.setChecked(select_friends != null && select_friends.contains(Friendslist.get(position)));
		holder.checkbox.setClickable(true);
		String name = Friendslist.get(position).getName();
		if (Friendslist != null && Friendslist.size() > 0) {
			if (selectedList != null && selectedList.size() > 0) {
				// Friends whose id is in selectedList are checked and made unclickable. The
				// listener is detached at this point, so they are not added to select_friends.
				for (int j = 0; j < selectedList.size(); j++) {
					if (Friendslist.get(position).getId()
							.equals(selectedList.get(j).getId())) {
						holder.checkbox.setChecked(true);
						holder.checkbox.setClickable(false);
					}
				}
			}
			if (name.equals(Friendslist.get(position).getName())) {
				holder.name.setText(name);
				ImageLoader
						.getInstance()
						.displayImage(
								Const.imgFileUrl
										+ Friendslist.get(position)
												.getPhotoPath(),
								holder.img_my_avter);
			}

		}

		if (type == 1) {
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking appends the friend. Unchecking compares by reference (==),
							// so it only drops the same MyFriends object taken from Friendslist.
							if (isChecked) {
								if (select_friends == null) {
									select_friends = new ArrayList<MyFriends>();
								}
								// 添加选择项
								select_friends.add(Friendslist.get(position));
							} else {
								// 移除选择
								if (select_friends != null
										&& select_friends.size() > 0) {
									for (int i = 0; i < select_friends.size(); i++) {
										if (select_friends.get(i) == Friendslist
												.get(position)) {
											select_friends.remove(i);
											System.out.println("取消="
													+ Friendslist.get(position)
															.getName());
										}
									}
								}
							}
							// Example: three picks set the text to 确定(3); with none left, tv_right
							// is hidden.
							if (tv_right != null && select_friends != null
									&& select_friends.size() > 0) {
								tv_right.setText("确定(" + select_friends.size()
										+ ")");
								tv_right.setVisibility(View.VISIBLE);
							} else if (tv_right != null) {
								tv_right.setVisibility(View.GONE);
							}
							System.out.println("select_friends大小==" + select_friends.size());
						}
					});
		} else {
			holder.checkbox.setVisibility(View.GONE);
		}
		// The header letter comes from the name's pinyin heads passed through getAlpha. If three
		// consecutive rows map to A, A, B, headers show on the first and third.
		String currentStr = getAlpha(PinyingUtil
				.stringArrayToString(PinyingUtil.getHeadByString(name)));
		String previousStr;
		if ((position - 1) >= 0) {
			previousStr = getAlpha(PinyingUtil
					.stringArrayToString(PinyingUtil.getHeadByString(Friendslist
							.get(position - 1).getName())));
		} else {
			// getAlpha never returns a single space, so the first row always shows its header.
			previousStr = " ";
		}
		if (!previousStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 取首字母的大写形式，不是字母时返回"#"
	 */
	private String getAlpha(String str) {
		// Text from the first "(" on is dropped before the check. For example, "li(2)" gives "L",
		// and "(x)" leaves an empty string and gives "#".
		String[] parts=str.split("\\(");
		str=parts[0];
		String letter = "#";
		if (str == null) {
			return letter;
		}
		if (str.trim().length() == 0) {
			return letter;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式匹配
		Pattern pattern = Pattern.compile("^[A-Za-z]");
		// Only ASCII letters match; a first character such as a digit or a CJK character yields
		// "#".
		if (pattern.matcher(c + "").matches()) {
			letter = (c + "").toUpperCase(); // 将小写字母转换为大写
		}
		return letter;
	}

	/**
	 * Cached on each inflated row through setTag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView name;
		TextView alpha;
		CheckBox checkbox;
		ImageView img_my_avter;
	}

}
