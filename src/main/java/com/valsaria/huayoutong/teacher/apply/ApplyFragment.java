/*
 * Shows a grid of seven app entries, each an icon with a label, under the title 教师应用, and opens
 * the matching activity when a cell is tapped. onCreateView inflates the layout and then sets the
 * title, the grid adapter and the click listener, in that order. GridAdapter draws cell i from
 * entry i of the icon and label arrays. The listener maps the same position to a target activity,
 * so the two arrays and the switch share one ordering.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.huayoutong.Myfragment;
import com.valsaria.huayoutong.photo_album.PhotoAlbumActivity;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.view.R;

public class ApplyFragment extends Myfragment{

	//View、GridView和数组对象
	private View view;
	private GridView gd_apply;
	
	//业务相关数组
	private Integer[] imageschool={R.drawable.app_a1,R.drawable.app_a2,
			R.drawable.app_a10,R.drawable.app_a5,R.drawable.app_a12,R.drawable.app_a9,R.drawable.app_a7};
	/**
	 * Parallel to imageschool: index i of both arrays is one grid cell, and the click listener
	 * maps that index to a screen, so all three must keep the same order and length (seven here).
	 */
	private String[] textschool={"幼儿评价","食谱管理","联络助手","留言管理","工作任务","通知管理","相册管理"};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	//=====================================================
	//									生命周期函数实现
	//------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view is inflated first because initTitle and initView look up their widgets through it.
		// initSetListener must come after initView, which is where gd_apply is assigned.
		view = inflater.inflate(R.layout.fragment_apply, null);
		init();
		initTitle();
		initView();
		initSetListener();
		return view;
	}
	
	
	//-------------------------------------------------------------
	//								重载父类方法
	//-------------------------------------------------------------
	/**
	 * 初始化变量
	 */
	@Override
	public void init() {
		super.init();
	}
	
	/**
	 * 初始化标题栏
	 */
	@Override
	public void initTitle() {
		super.initTitle();	
		TitlebarUtil.showTitlebarName2(view, "教师应用");
	}

	
	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		super.initView();
		gd_apply = (GridView)view.findViewById(R.id.gd_apply);
		gd_apply.setAdapter(new GridAdapter(imageschool,textschool));
	}

	/**设置监听器*/
	private void initSetListener() {
		gd_apply.setOnItemClickListener(itemClickSchool);
	}
	
	
	
	//**********************************************************************
	//                   子类，适配器
	//**********************************************************************
	/**
	 * GridView适配器
	 *
	 */
	class GridAdapter extends BaseAdapter {

		Integer[] images;
		String[] texts;

		public GridAdapter(Integer[] images,String[] texts) {
			this.images = images;
			this.texts = texts;
		}

		@Override
		public int getCount() {
			// The cell count comes from the image array alone, so texts must hold at least as many
			// entries, since getView reads texts at every position below this count.
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled cell is reused when the grid offers one, and app_item is inflated only
			// otherwise. Either way the icon, label and 15-pixel padding on each side are set
			// again, because a recycled cell still shows another position's values.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.app_item, null);
			}
            convertView.setPadding(15,15,15,15);
			ImageView ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
			TextView ItemText = (TextView) convertView.findViewById(R.id.ItemText);
			ItemImage.setBackgroundResource(images[position]);
			ItemText.setText(texts[position]);
			return convertView;
		}

	}
	//**********************************************************************
	//                   监听器
	//**********************************************************************
	/**
	 * 创建监听器itemClickSchool，为各个页面定义跳转行为
	 */
	private AdapterView.OnItemClickListener itemClickSchool = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid positions start at 0 and the cases at 1: tapping the third cell gives position
			// 2 and index 3, which opens ClassContactsActivity. An index outside 1 to 7 matches no
			// case and starts nothing.
			int index = position + 1;
			Intent intent = new Intent();
			switch (index) {
			case 1:// 幼儿评价
				intent.setClass(getActivity(), ChildEvaluationActivity.class);
				startActivity(intent);
				break;
			case 2:// 食谱管理
				intent.setClass(getActivity(), ChildMenuDetailActivity.class);
				startActivity(intent);
				break;
			case 3:// 联络助手
				intent.setClass(getActivity(), ClassContactsActivity.class);
				startActivity(intent);
				break;
			case 4:// 留言管理
				intent.setClass(getActivity(), MessageListActivity.class);
				startActivity(intent);
				break;
			case 5:// 工作任务
				intent.setClass(getActivity(), WorkmessionListActivity.class);
				startActivity(intent);
				break;
			case 6:// 通知管理
				intent.setClass(getActivity(), NoticeMangerActivity.class);
				startActivity(intent);
				break;
			case 7:// 相册
				intent.setClass(getActivity(), PhotoAlbumActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
}
