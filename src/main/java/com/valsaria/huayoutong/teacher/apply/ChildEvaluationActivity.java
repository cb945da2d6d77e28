/*
 * Shows the students returned for the session user as a grid, with grade and class spinners that
 * choose whose students are listed. onCreate reads weekId and termId from the intent. initData
 * then posts them with the user id and fills the grade list, a grade-to-classes map and the
 * student list from the reply. initGradeSpinner fills the grade spinner and hands over to
 * initClassSpinner. Picking a grade refills the class spinner; picking a class calls initData
 * again with that class and with isSearch set, so only the students change. Tapping a student's
 * button opens EvaluationActivity with the student's name and id, the term id and the week id.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildEvaluationActivity extends MyActivity
{
	private LinearLayout ll_loading;
	private String weekId;
	private GridView listView;
	private Spinner classSpinner;
	private Spinner gradeSpinner;
	/**
	 * Replaced on every student load; the cell click handler reads items through this field.
	 */
	private PaginationAdapter adapter;
	private LinearLayout searchzone;
	// 搜索接口
	private String requestSearch = Const.REQUEST_HOST
			+ "mobile/grow/expression/search-student";
	// 列表接口
	private String requestUrl = Const.REQUEST_HOST
			+ "mobile/newtea/grow_expression/load_student";

	private int nowPage = 1;
	/**
	 * Each flag makes the first selection callback of its spinner do nothing, so the selection
	 * Android reports after the adapter is set is not taken as a user pick. Neither flag is set
	 * back to true, so only that very first callback is ignored and every later one is handled.
	 */
	boolean isGradeFirst = true ; 
	boolean isClassFirst = true ; 
	/**
	 * This is true while a reload for a chosen class is in flight. During that time
	 * initGradeSpinner and initClassSpinner skip rebuilding, so the user's selection stays. It is
	 * cleared once the response is parsed, also when parsing throws or no response comes.
	 */
	boolean isSearch = false;
	// 学生列表项
	private List<News> students = new ArrayList<News>();

	private List<News> classList = new ArrayList<News>();
	List<NameValuePair> params ;
	/**
	 * Term id from the launching intent. It stays empty when the intent has no extras and is only
	 * passed on to EvaluationActivity.
	 */
	private String nowTerm = "";
	final List<News> yearList = new ArrayList<News>();
    /**
     * Grades from the latest reply, in server order. Position i here is position i in the grade
     * spinner, which the grade listener relies on.
     */
    List<News> gardeClassList = new ArrayList<News>();
    /**
     * Maps a grade id to that grade's classes, so the class spinner can be filled for whichever
     * grade is chosen.
     */
    Map<String,List<News>> classMap = new HashMap<String,List<News>>();
    /**
     * Ids of the selected grade and class. They come from the reply's gradeId and classId and are
     * then changed by the spinner listeners.
     */
    private String nowGrade = "";
    private String nowClass = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_child_evaluation);
		initTitle();
		initView();
	}

	/**
	 * 初始化标题栏
	 */
	public void initTitle()
	{
		super.initTitle();
		TitlebarUtil.showTitlebarName(this, "幼儿评价");
		TitlebarUtil.showBackView(this, "").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	public void initView()
	{
		super.initView();
		searchzone = (LinearLayout) findViewById(R.id.searchzone);
		listView = (GridView) findViewById(R.id.childcarelist);
		classSpinner=(Spinner) findViewById(R.id.spinnerclass);
		gradeSpinner=(Spinner) findViewById(R.id.spinnergrade);
		ll_loading = (LinearLayout)findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
		//设置参数
		initParam();
		if(Utils.checkNetwork(ChildEvaluationActivity.this)){
			//加载年级、班级和学生列表
			initData(null);
		} else {
			// With no network nothing is requested, and the screen stays empty once the loading
			// bar is hidden.
			ll_loading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts userId and weekId to the student list endpoint, plus classId when one is given (null
	 * on the first load, the picked class afterwards), and updates the screen from the reply.
	 */
	private void initData(String classId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("params[userId]", Session.userinfo.getId()));
		params.add(new BasicNameValuePair("params[weekId]",weekId));
		if(classId != null)
			params.add(new BasicNameValuePair("classId",classId));
		// Both lookups are replaced once a response's grades are read, so the spinners are built
		// only from the latest response and keep the shown ones until then.
		new AsyncObjectLoader().loadObject(requestUrl, params, this,
				new AsyncObjectHandler()
		{
			public void loadFinshHandler(JSONObject json, boolean iserror){
				// Hidden before parsing, so the loading bar goes away even when the reply is null
				// or fails to parse.
				ll_loading.setVisibility(View.GONE);
				System.out.println("json111=="+json);
				if(json != null){
					try {
						JSONArray studentList = (JSONArray)Utils.getJsonObj(json, "students");
						JSONArray gradeList = (JSONArray)Utils.getJsonObj(json, "gradeList");
						// getString throws when the reply has no gradeId or classId. That skips
						// the rest of this block, so neither the spinners nor the students change
						// for that reply.
						String jGradeId = json.getString("gradeId");
						String jClassId = json.getString("classId");
						if(jGradeId != null)
							nowGrade = jGradeId;
						if(jClassId != null)
							nowClass = jClassId;
						if(gradeList != null && gradeList.length() > 0){
							List<News> grades = new ArrayList<News>();
							Map<String,List<News>> map = new HashMap<String,List<News>>();
							// For a grade {id: g1, classesList: [c1, c2]}, the loop adds a News g1
							// to grades and maps g1 to [c1, c2]. The same list also becomes that
							// grade's datalist.
							for(int i = 0;i < gradeList.length(); i++){
								JSONObject gradeJson = gradeList.getJSONObject(i);
								JSONArray classesListArray = gradeJson.getJSONArray("classesList");
								List<News> classList = new ArrayList<News>();
								News news = new News();
								String gid = gradeJson.getString("id");
								news.setId(gid);
								news.setTitle(gradeJson.getString("name"));
								news.setDatalist(classList);
								for(int j = 0 ; j < classesListArray.length() ;j ++){
									JSONObject classesJson = classesListArray.getJSONObject(j);
									String id = classesJson.getString("id");
									String fullName = classesJson.getString("fullName");
									
									News classobj = new News();
									classobj.setId(id);
									classobj.setTitle(fullName);
									
									classList.add(classobj);
								}
								map.put(gid, classList);
								grades.add(news);
							}
							gardeClassList = grades;
							classMap = map;
							// Both spinners are rebuilt from the fields just set. initGradeSpinner
							// returns at once while a class reload is pending, which is how a
							// class pick keeps the user's spinners.
							initGradeSpinner(classList);
						}
						// A missing students array leaves the previously shown list in place; an
						// empty one empties it.
						if(studentList != null){
							initStudentList(studentList);
						}
						isSearch = false;
					} catch (Exception e) {
						isSearch = false;
						e.printStackTrace();
					}
				} else {
					isSearch = false;
				}
			}
		});
	}
	
	private void initStudentList(JSONArray studentList) {
		// students is replaced and a fresh adapter is set on each load, so the grid and the click
		// handlers, which read students by position, see the same list.
		students = new ArrayList<News>();
		try {
			for (int i = 0; i < studentList.length(); i++)
			{
				JSONObject student= studentList.getJSONObject(i);
				News stu = new News();
				stu.setId(student.getString("id"));
				stu.setTitle(student.getString("name"));
				students.add(stu);
			}
			adapter = new PaginationAdapter(students);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	public void initGradeSpinner(List<News> typeList)
	{
		if(!isSearch){
			try
			{
	            
				String[] gradeNames = new String[gardeClassList.size()];
				for(int i = 0;i < gardeClassList.size();i++)
					gradeNames[i] = gardeClassList.get(i).getTitle();
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.drawable.myspinner, gradeNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				gradeSpinner.setAdapter(adapter);
				// Selects the grade whose id matches nowGrade. With no match the spinner keeps its
				// default first entry.
				for(int i = 0;i < gardeClassList.size();i++)
					if(gardeClassList.get(i).getId().equals(nowGrade)) gradeSpinner.setSelection(i);
				gradeSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
				System.out.println("nowGrade=="+nowGrade);
				// The class spinner is filled for nowGrade, which is either the reply's grade or
				// the value set by the grade listener.
				initClassSpinner(nowGrade);
            
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                long id) {
        	if(isGradeFirst){
        		isGradeFirst = false;
        	}else{
	        	// position indexes gardeClassList, and it matches the spinner because both come
	        	// from the same list in the same order. A grade change only refills the class
	        	// spinner; students reload only when a class is picked.
	        	String gradeId = gardeClassList.get(position).getId();
	        	System.out.println("gradeId1=="+gradeId);
	        	nowGrade = gradeId;
	        	initClassSpinner(nowGrade);
        	}
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
	public void initClassSpinner(String gradeId)
	{
		if(!isSearch){
			System.out.println("classlist=="+gradeId);
			System.out.println("classMap=="+classMap.toString());
		    // null when gradeId is not a key of classMap.
		    final List<News> classList = classMap.get(gradeId);
		    
			// Points the spinner at nowClass. With classes c1, c2, c3 and nowClass c2, the loop
			// leaves position 1; with no match it stays 0, the first class.
			int position = 0;
			try
			{
				String[] classNames = null;
				if(classList != null){
					classNames = new String[classList.size()];
					for(int i = 0;i < classList.size();i++){
						classNames[i] = classList.get(i).getTitle();
						String id  = classList.get(i).getId();
						if(id.equals(nowClass)){
							position = i;
						}
					}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.drawable.myspinner, classNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				classSpinner.setAdapter(adapter);
			
				classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		            @Override
		            public void onItemSelected(AdapterView<?> parent, View view, int position,
		                    long id) {
		            	if(isClassFirst){
		            		isClassFirst = false;
		            	}else{
			    	        // classList is the captured list of the grade this spinner was built
			    	        // for, so position maps to its class id. isSearch is set before the
			    	        // request so that the reply refreshes only the students and leaves
			    	        // both spinners as chosen.
			    	        nowClass = classList.get(position).getId();
			            	isSearch = true;
			        		initData(nowClass);
		            	}
		            }

		            @Override
		            public void onNothingSelected(AdapterView<?> parent) {
		            }
		        });
				classSpinner.setSelection(position);
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	// 列表单击
	private void setLister()
	{

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(ChildEvaluationActivity.this, EvaluationActivity.class);
				Bundle bundle = new Bundle();
				String title = students.get(position).getTitle();
				bundle.putString("title", title);
				bundle.putString("stuId", students.get(position).getId());
				bundle.putString("termId", nowTerm);
				bundle.putString("weekId", weekId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	private void initParam() {
		// Without extras, weekId stays null and nowTerm stays empty, and both are sent on
		// unchanged.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			weekId = bundle.getString("weekId");
			nowTerm = bundle.getString("termId");
		}
	};

	private void loadMoreData()
	{
		nowPage++;
		getListFromUrl("", nowPage, requestUrl, "more");
	}

	private void getListFromUrl(String keyword, int page, String url,
			final String action)
	{
		if (!"more".equals(action))
		{
			listView.setVisibility(View.GONE);
		}

		try
		{
			String requrl = url + page;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword));
			params.add(new BasicNameValuePair("userId", Session.userinfo.getId()));

			new AsyncObjectLoader().loadObject(requrl, params, this,
					new AsyncObjectHandler()
			{
				public void loadFinshHandler(JSONObject json,
						boolean iserror)
				{
					try
					{
						// 取得列表项
						JSONArray jsonArray = new JSONArray();
						if (json != null)
						{
							jsonArray = (JSONArray) Utils.getJsonObj(json,
									"result");

							if (jsonArray == null)
							{
								jsonArray = new JSONArray();
							}
						}
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject childCareObj = jsonArray
									.getJSONObject(i);
							News items = new News();
							items.setId(childCareObj.getString("id"));
							items.setTitle(childCareObj.getString("title").trim());
						}
						// 无数据提示
						if (jsonArray.length() <= 0)
						{
							Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_LONG)
									.show();
						}
						listView.setVisibility(View.VISIBLE);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 分页适配器
	class PaginationAdapter extends BaseAdapter
	{
		List<News> newsItems;

		public PaginationAdapter(List<News> newsitems)
		{
			this.newsItems = newsitems;
		}

		public int getCount()
		{
			return newsItems.size();
		}

		public Object getItem(int position)
		{
			return newsItems.get(position);
		}

		public List<News> getItemsList()
		{
			return newsItems;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Copied into a final local so the click listener can open the student at this
			// position.
			final int itemPosition = position;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(
						R.layout.growupperformance_select_item, null);
			}
			
			TextView tvTitle = (TextView)convertView.findViewById(R.id.newtitle);
			LinearLayout div = (LinearLayout)convertView.findViewById(R.id.btn);
			
			tvTitle.setText(newsItems.get(position).getTitle());
			// The background is set in both branches because a recycled cell would otherwise keep
			// the previous item's background.
			if(newsItems.get(position).getIsIsreply()){
				div.setBackgroundResource(R.drawable.btn);
			}else{
				div.setBackgroundResource(R.drawable.graybtn);
			}
			div.setOnClickListener(new View.OnClickListener()
			{

				
				@Override
				public void onClick(View v)
				{
					News item = (News) adapter.getItem(itemPosition);
					
					Intent intent = new Intent();
					intent.setClass(ChildEvaluationActivity.this, EvaluationActivity.class);
					Bundle bundle = new Bundle();
					// Reads students rather than newsItems. Both are the same list, because
					// initStudentList builds the adapter from students.
					String title = students.get(itemPosition).getTitle();
					bundle.putString("title", title);
					bundle.putString("stuId", students.get(itemPosition).getId());
					bundle.putString("termId", nowTerm);
					bundle.putString("weekId", weekId);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			});
			convertView.setPadding(3, 3, 3, 3);
			
			return convertView;
		}

		public void addNewsItem(News newsitem)
		{

			newsItems.add(newsitem);

		}
	}

	

}
