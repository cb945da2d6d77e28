/*
 * Builds the home screen's bottom-tab navigation for one of two roles read from shared
 * preferences: a four-page parent pager or a three-page teacher pager, both inside the same
 * layout. onCreateView first stores the screen size and a scale ratio in the shared Const fields,
 * then shows the matching tab bar, binds its views and builds the pager. Tab taps in onClick and
 * swipes in the page listener both move the pager and call the role's select method, which
 * recolours the tab bar, so the highlighted tab stays in step with the page index. The "me" tab
 * carries a static badge that is shown when a stored update code is non-zero.
 */
package com.valsaria.huayoutong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.adapter.MyFragmentAdapter;
import com.valsaria.huayoutong.diary.DiaryFragment;
import com.valsaria.huayoutong.me.MeFragment;
import com.valsaria.huayoutong.photo_album.Photo_albumFragment;
import com.valsaria.huayoutong.square.SquareFragment;
import com.valsaria.huayoutong.teacher.apply.ApplyFragment;
import com.valsaria.huayoutong.teacher.class_diary.ClassDiaryFragment;
import com.valsaria.huayoutong.teacher.me.TeacherMeFragment;
import com.valsaria.utils.Const;
import com.valsaria.utils.CustomViewPager;
import com.valsaria.utils.data.SharedPreferencesUtil;
import com.valsaria.view.R;
import com.valsaria.widget.viewbadger.BadgeView;

import java.util.ArrayList;

/**
 * 主页面Fragment
 * 
 */
public class HomeFragment extends Myfragment implements View.OnClickListener {

	private LinearLayout ll_Parent, /*家长 底部导航*/ll_teacher/*老师 底部导航*/;
	/**
	 * Root view inflated in onCreateView; every findViewById in the init methods searches it, so
	 * those methods must run after inflation.
	 */
	private View v;
	public LinearLayout ll_diary, ll_square, ll_photo_album, ll_me;
	private View v_diary, v_square, v_photo_album, v_me;
	private TextView tv_diary, tv_square, tv_photo_album, tv_me;
	public LinearLayout ll_teacher_diary, ll_teacher_apply, ll_teacher_me;
	private View v_teacher_diary, v_teacher_apply, v_teacher_me;
	private TextView tv_teacher_diary, tv_teacher_apply, tv_teacher_me;
	/**
	 * Pages in adapter order; a page's list index is the pager position that onClick and the
	 * select methods hard-code.
	 */
	private ArrayList<Fragment> fragmentList;
	private CustomViewPager mPager;
	/**
	 * Static, so it holds the badge created by the most recently built pager, whichever
	 * HomeFragment instance built it, and other code can reach it without a fragment reference.
	 */
	public static BadgeView meTabBadge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		v = inflater.inflate(R.layout.home_fragment, container, false);

		/*
		 * 获取当前屏幕宽高
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Written into global Const fields so other screens can size their views without measuring
		// the display again.
		Const.screenWidth = dm.widthPixels;
		Const.screenHeight = dm.heightPixels;

		// Scale is measured against a 480 by 800 reference; on a 1080 by 1920 screen scale_x is
		// 2.25 and scale_y is 2.4.
		float scale_x = Const.screenWidth / 480.0F;
		float scale_y = Const.screenHeight / 800.0F;

		// The smaller axis wins, so layouts scaled by RATIO fit in both directions; the example
		// above gives 2.25.
		Const.RATIO = Math.min(scale_x, scale_y);

		ll_Parent = (LinearLayout) v.findViewById(R.id.ll_Parent);
		ll_teacher = (LinearLayout) v.findViewById(R.id.ll_teacher);
		// 先判断是否为老师登陆
		if (SharedPreferencesUtil.getIsTeaLogin(getActivity()) == 0) {
			ll_Parent.setVisibility(View.VISIBLE);
			ll_teacher.setVisibility(View.GONE);
			initParent();
			initViewParentPager();
		} else if (SharedPreferencesUtil.getIsTeaLogin(getActivity()) == 1) {
			ll_Parent.setVisibility(View.GONE);
			ll_teacher.setVisibility(View.VISIBLE);
			initTeacher();
			initViewTeacherPager();
		}
		return v;
	}

	/**
	 * 初始化数据-家长
	 */
	public void initParent() {
		ll_diary = (LinearLayout) v.findViewById(R.id.ll_diary);
		ll_square = (LinearLayout) v.findViewById(R.id.ll_square);
		ll_photo_album = (LinearLayout) v.findViewById(R.id.ll_photo_album);
		ll_me = (LinearLayout) v.findViewById(R.id.ll_me);

		v_diary = v.findViewById(R.id.v_diary);
		v_square = v.findViewById(R.id.v_square);
		v_photo_album = v.findViewById(R.id.v_photo_album);
		v_me = v.findViewById(R.id.v_me);

		tv_diary = (TextView) v.findViewById(R.id.tv_diary);
		tv_square = (TextView) v.findViewById(R.id.tv_square);
		tv_photo_album = (TextView) v.findViewById(R.id.tv_photo_album);
		tv_me = (TextView) v.findViewById(R.id.tv_me);

		// All four tabs share this fragment as their listener, and onClick tells them apart by
		// view id.
		ll_diary.setOnClickListener(this);
		ll_square.setOnClickListener(this);
		ll_photo_album.setOnClickListener(this);
		ll_me.setOnClickListener(this);
	}

	/**
	 * 初始化Viewpager页面-家长
	 */
	private void initViewParentPager() {
		mPager = (CustomViewPager) v.findViewById(R.id.viewpager_home);
		// A fresh list on each call, so the adapter never sees pages from an earlier build.
		fragmentList = new ArrayList<Fragment>();
		Fragment diaryFragment = new DiaryFragment(); // 成长日志
		Fragment square = new SquareFragment(); // 应用广场
		Fragment photo_album = new Photo_albumFragment(); // 家时家语
		Fragment settingFragment = new MeFragment(); // 设置
		// Add order fixes the parent indices as 0 diary, 1 square, 2 album, 3 me, matching the
		// onClick cases and selectPage.
		fragmentList.add(diaryFragment);
		fragmentList.add(square);
		fragmentList.add(photo_album);
		fragmentList.add(settingFragment);

		mPager.setAdapter(new MyFragmentAdapter(getFragmentManager(),
				fragmentList));
		// With four pages, a limit of 3 keeps every page alive around any selected one, so
		// switching tabs never recreates a page.
		mPager.setOffscreenPageLimit(3);
		mPager.setCurrentItem(0); // 初始页
		// The page listener is not attached yet, so the first tab is highlighted here by hand.
		selectPage(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int id) {
				// Fires on swipes and also after setCurrentItem from onClick, so the select method
				// can run twice for one tap; it only sets colours, so repeating it gives the same
				// result.
				mPager.setCurrentItem(id);
				selectPage(id);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 是否显示气泡提示
		meTabBadge = new BadgeView(getActivity(), ll_me);
		meTabBadge.setBadgePosition(2);
		meTabBadge.setTextSize(12);
		// A non-zero stored update code shows a fixed "1" on the me tab; zero hides the badge.
		if (SharedPreferencesUtil.getUpdateCode(getActivity()) != 0) {
			meTabBadge.setText("1");
			meTabBadge.show();
		} else {
			meTabBadge.hide();
		}

	}

	/**
	 * 初始化数据-老师
	 */
	private void initTeacher() {
		ll_teacher_diary = (LinearLayout) v.findViewById(R.id.ll_teacher_diary);
		ll_teacher_apply = (LinearLayout) v.findViewById(R.id.ll_teacher_apply);
		ll_teacher_me = (LinearLayout) v.findViewById(R.id.ll_teacher_me);

		v_teacher_diary = v.findViewById(R.id.v_teacher_diary);
		v_teacher_apply = v.findViewById(R.id.v_teacher_apply);
		v_teacher_me = v.findViewById(R.id.v_teacher_me);

		tv_teacher_diary = (TextView) v.findViewById(R.id.tv_teacher_diary);
		tv_teacher_apply = (TextView) v.findViewById(R.id.tv_teacher_apply);
		tv_teacher_me = (TextView) v.findViewById(R.id.tv_teacher_me);

		ll_teacher_diary.setOnClickListener(this);
		ll_teacher_apply.setOnClickListener(this);
		ll_teacher_me.setOnClickListener(this);
	}

	/**
	 * 初始化Viewpager页面-老师
	 */
	private void initViewTeacherPager() {
		mPager = (CustomViewPager) v.findViewById(R.id.viewpager_home);
		fragmentList = new ArrayList<Fragment>();
		Fragment classDiary = new ClassDiaryFragment(); // 班级日志
		Fragment apply = new ApplyFragment(); // 应用中心
		Fragment teacherMe = new TeacherMeFragment(); // 设置
		// The add order fixes teacher page indices 0-2, which onClick and selectTeacherPage use
		// directly.
		fragmentList.add(classDiary);
		fragmentList.add(apply);
		fragmentList.add(teacherMe);

		mPager.setAdapter(new MyFragmentAdapter(getFragmentManager(),
				fragmentList));
		// Three pages with a limit of 2 keeps every teacher page in memory, as the parent limit
		// does for four.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0); // 初始页
		selectTeacherPage(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int id) {
				mPager.setCurrentItem(id);
				selectTeacherPage(id);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// 是否显示气泡提示
		meTabBadge = new BadgeView(getActivity(), ll_teacher_me);
		meTabBadge.setBadgePosition(2);
		meTabBadge.setTextSize(12);
		// Same badge rule as the parent bar, but anchored to the teacher's me tab.
		if (SharedPreferencesUtil.getUpdateCode(getActivity()) != 0) {
			meTabBadge.setText("1");
			meTabBadge.show();
		} else {
			meTabBadge.hide();
		}

	}

	@Override
	public void onClick(View v) {
		// One switch serves both roles; only the active role's bar had listeners attached, so only
		// its ids arrive here. Each case moves the pager and recolours the bar directly instead of
		// waiting for the page listener.
		switch (v.getId()) {
		// 家长
		case R.id.ll_diary:
			mPager.setCurrentItem(0);
			selectPage(0);
			break;
		case R.id.ll_square:
			mPager.setCurrentItem(1);
			selectPage(1);
			break;
		case R.id.ll_photo_album:
			mPager.setCurrentItem(2);
			selectPage(2);
			break;
		case R.id.ll_me:
			mPager.setCurrentItem(3);
			selectPage(3);
			break;

		// 老师
		case R.id.ll_teacher_diary:
			mPager.setCurrentItem(0);
			selectTeacherPage(0);
			break;
		case R.id.ll_teacher_apply:
			mPager.setCurrentItem(1);
			selectTeacherPage(1);
			break;
		case R.id.ll_teacher_me:
			mPager.setCurrentItem(2);
			selectTeacherPage(2);
			break;
		}
	}

	/**
	 * 选中页卡 - 家长
	 */
	private void selectPage(int num) {
		System.out.println("点击==" + num);
		// Exactly one tab gets its selected drawable and the homebottomseleted colour while the
		// other three get the plain drawable and black; a number outside 0-3 changes nothing.
		switch (num) {
		case 0:
			v_diary.setBackgroundResource(R.drawable.growup_yel);
			v_square.setBackgroundResource(R.drawable.app_h);
			v_photo_album.setBackgroundResource(R.drawable.home_h);
			v_me.setBackgroundResource(R.drawable.set_h);

			tv_diary.setTextColor(getResources().getColor(
					R.color.homebottomseleted));
			tv_square.setTextColor(getResources().getColor(R.color.black));
			tv_photo_album.setTextColor(getResources().getColor(R.color.black));
			tv_me.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			v_diary.setBackgroundResource(R.drawable.growup_h);
			v_square.setBackgroundResource(R.drawable.app_yel);
			v_photo_album.setBackgroundResource(R.drawable.home_h);
			v_me.setBackgroundResource(R.drawable.set_h);

			tv_diary.setTextColor(getResources().getColor(R.color.black));
			tv_square.setTextColor(getResources()
					.getColor(R.color.homebottomseleted));
			tv_photo_album.setTextColor(getResources().getColor(R.color.black));
			tv_me.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			v_diary.setBackgroundResource(R.drawable.growup_h);
			v_square.setBackgroundResource(R.drawable.app_h);
			v_photo_album.setBackgroundResource(R.drawable.home_yel);
			v_me.setBackgroundResource(R.drawable.set_h);

			tv_diary.setTextColor(getResources().getColor(R.color.black));
			tv_square.setTextColor(getResources().getColor(R.color.black));
			tv_photo_album.setTextColor(getResources()
					.getColor(R.color.homebottomseleted));
			tv_me.setTextColor(getResources().getColor(R.color.black));
			break;
		case 3:
			v_diary.setBackgroundResource(R.drawable.growup_h);
			v_square.setBackgroundResource(R.drawable.app_h);
			v_photo_album.setBackgroundResource(R.drawable.home_h);
			v_me.setBackgroundResource(R.drawable.set_yel);

			tv_diary.setTextColor(getResources().getColor(R.color.black));
			tv_square.setTextColor(getResources().getColor(R.color.black));
			tv_photo_album.setTextColor(getResources().getColor(R.color.black));
			tv_me.setTextColor(getResources()
					.getColor(R.color.homebottomseleted));
			break;
		}
	}

	/**
	 * 选中页卡 - 老师
	 */
	private void selectTeacherPage(int num) {
		System.out.println("点击==" + num);
		// Same scheme as selectPage over three tabs; a number outside 0-2 leaves the bar
		// unchanged.
		switch (num) {
		case 0:
			v_teacher_diary.setBackgroundResource(R.drawable.growup_yel);
			v_teacher_apply.setBackgroundResource(R.drawable.app_h);
			v_teacher_me.setBackgroundResource(R.drawable.set_h);

			tv_teacher_diary.setTextColor(getResources().getColor(
					R.color.homebottomseleted));
			tv_teacher_apply.setTextColor(getResources().getColor(R.color.black));
			tv_teacher_me.setTextColor(getResources()
					.getColor(R.color.black));
			break;
		case 1:
			v_teacher_diary.setBackgroundResource(R.drawable.growup_h);
			v_teacher_apply.setBackgroundResource(R.drawable.app_yel);
			v_teacher_me.setBackgroundResource(R.drawable.set_h);

			tv_teacher_diary.setTextColor(getResources().getColor(R.color.black));
			tv_teacher_apply.setTextColor(getResources()
					.getColor(R.color.homebottomseleted));
			tv_teacher_me.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			v_teacher_diary.setBackgroundResource(R.drawable.growup_h);
			v_teacher_apply.setBackgroundResource(R.drawable.app_h);
			v_teacher_me.setBackgroundResource(R.drawable.set_yel);

			tv_teacher_diary.setTextColor(getResources().getColor(R.color.black));
			tv_teacher_apply.setTextColor(getResources().getColor(R.color.black));
			tv_teacher_me.setTextColor(getResources()
					.getColor(R.color.homebottomseleted));
			break;
		}
	}

}
