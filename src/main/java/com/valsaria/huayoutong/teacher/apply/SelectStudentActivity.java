/*
 * Runs a picker screen where a teacher chooses people from a class and returns the chosen ones to
 * the caller. When the screen starts, it loads the teacher's classes into a spinner. Each spinner
 * selection loads that class's people, grouped by first letter. The groups are sorted and
 * flattened into webNameArr, with a header row for each letter, and shown in a checkbox list. The
 * isSelected map records the checked state by row position and is shared by the list adapter, the
 * row clicks and the select-all button. An A–Z strip jumps the list to a letter and shows that
 * letter in a floating overlay, which a handler hides after 1.5 seconds. The confirm button packs
 * the checked rows into one News object and returns it through setResult.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选人界面
public class SelectStudentActivity extends MyActivity{
	/**
	 * Floating letter hint that is added straight to the window instead of to the layout, so
	 * onDestroy has to remove it.
	 */
	private TextView txtOverlay;
	private WindowManager windowManager;
	/**
	 * listview is the A–Z index strip, and list is the list of people with checkboxes.
	 */
	private ListView listview;
	private ListView list;
	private Handler handler;
	private DisapearThread disapearThread;
	/**
	 * Compared with SCROLL_STATE_IDLE by the touch handler and by DisapearThread to decide whether
	 * the overlay may be hidden.
	 */
	private int scrollState;
	private MyListAdapter adapter;
	private Spinner spinner;
	/**
	 * Flattened rows: for each letter group, a header News that has only a title (its id is null),
	 * followed by that group's people. Positions in this list are the adapter positions and the
	 * keys of isSelected.
	 */
	private ArrayList<News> webNameArr = new ArrayList<News>();
	private String requestClassUrl=Const.REQUEST_HOST +"mobile/bulletin/getClassList";
	private String requestUser=Const.REQUEST_HOST +"mobile/bulletin/getUsers?headChar=&type=tea";
	/**
	 * Makes the first spinner selection event load the first class instead of using the reported
	 * position.
	 */
	boolean isFirst=true;
	
	private String selectedClassId;
	
	private List<News> classList = new ArrayList<News>();
	/**
	 * Each map holds "key", the group's letter string, and "datas", a List of News for that
	 * group's people.
	 */
	private List<Map> userList = new ArrayList<Map>();
	private Button select,yes,no;
	/**
	 * Maps each row position in webNameArr to its checked state. Each new MyListAdapter resets
	 * every position to false.
	 */
	public Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	/**
	 * The 26 letters of the index strip. A row position in listview indexes straight into this
	 * array.
	 */
	private String[] py = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * The order matters: the views must be found before setListener attaches to them, and
	 * initClassList comes last because its response starts the class-then-people loading chain.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_student);
		init();
		initTitle();
		initView();
		setListener();
		initClassList();
	}
	@Override
	public void init() {
		super.init();
		
	}

	@Override
	public void initTitle() {
		super.initTitle();

	}

	@Override
	public void initView() {
		super.initView();
		// Inflated with no parent because it is added to the WindowManager below and not to this
		// layout.
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.selection_list_popup_char_hint, null);
		list= (ListView)findViewById(R.id.list);
		listview = (ListView)findViewById(R.id.listview);
		select = (Button)findViewById(R.id.select);
		yes = (Button)findViewById(R.id.yes);
		no = (Button)findViewById(R.id.no);
		spinner = (Spinner)findViewById(R.id.spinner);
		
		txtOverlay.setVisibility(View.INVISIBLE);
		// The overlay can't take focus or touches, so touches pass through to the lists beneath
		// it. TRANSLUCENT lets its background be partly transparent.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);
		handler = new Handler();
		disapearThread = new DisapearThread();
		listview.setAdapter(new selectionAdapter());
		//去掉listview的分割线
		listview.setDivider(null);
	}
	
	/**
	 * Requests the people of one class. A null classId is sent as an empty classId parameter.
	 */
	private void initData(String classId){
		String str = classId == null ? "" : classId;
		final String requesturl = requestUser + "&userId="+Session.userinfo.getId() + "&classId="+str;
		AsyncObjectLoader loader=new AsyncObjectLoader();
		loader.loadObject(requesturl, null, SelectStudentActivity.this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				System.out.println("返回json数据==="+json);
				// An answer without people (a failed call) leaves the list shown, which its adapter
				// still counts. New lists replace the old ones, so the adapter built below sees only
				// this response.
				if (Utils.getJsonObj(json,"users") == null) {
					return;
				}
				userList = new ArrayList<Map>();
				webNameArr=new ArrayList<News>();
				JSONArray jsonarray = (JSONArray) Utils.getJsonObj(json,"users");
				try {					
					for(int i=0;i<jsonarray.length();i++){
						JSONObject jsobj = jsonarray.getJSONObject(i);
						// Each element is expected to be an object with a single key, the group
						// letter, whose value is the array of people. Only the first key the
						// iterator returns is read.
						Map group = new HashMap();
						Iterator<String> it = jsobj.keys();
						String key = it.next();
						JSONArray value  = jsobj.getJSONArray(key);
						List users  = new ArrayList();
						group.put("key", key);
						group.put("datas", users);
						for(int j = 0;j<value.length();j++){
							JSONObject user = value.getJSONObject(j);
							News news = new News();
							news.setId(user.getString("id"));
							news.setTitle(user.getString("truename"));
							users.add(news);
						}
						userList.add(group);
						System.out.println(group);
					}
					
					//按首字母对分组进行排序
					Comparator<Map> comparator= new Comparator<Map>() {
						public int compare(Map s1, Map s2) {
					        char letter1=s1.get("key").toString().charAt(0);
					        char letter2=s2.get("key").toString().charAt(0);
					        if(letter1>letter2){
					        	return 1;
					        }else{
					        	return -1;
					        }
					    }
					};
					Collections.sort(userList, comparator);
					
					// Flattening example: groups A:[Ann] and B:[Bob, Bea] become [A, Ann, B, Bob,
					// Bea], with header rows at positions 0 and 2.
					for(int i = 0;i <userList.size();i++){
						Map data = userList.get(i);
						List users = (List) data.get("datas");
						News news = new News();
						news.setTitle(data.get("key").toString());
						webNameArr.add(news);
						for(int j= 0;j<users.size();j++){
							News user = (News) users.get(j);
							webNameArr.add(user);
						}
					}
					
					// Building the adapter resets isSelected to false for every new row, so any
					// checks made in a previous class are dropped.
					adapter= new MyListAdapter(SelectStudentActivity.this);
					list.setAdapter(adapter);
			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	//获取该教师所拥有班级列表
	private void initClassList(){
		// Requests the classes owned by the current user. The response fills the spinner, and the
		// spinner's selection then triggers initData.
		final String requesturl = requestClassUrl + "?userId="+Session.userinfo.getId();
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(requesturl, null, SelectStudentActivity.this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				try {
					System.out.println("json数据1=="+json);
					JSONArray classlistjson = (JSONArray) Utils.getJsonObj(json, "classesList");
					// A failed call brings no classes to list.
					if (classlistjson == null) {
						return;
					}
					for(int i=0;i<classlistjson.length();i++){
						JSONObject jsonObj = classlistjson.getJSONObject(i);
						String id=jsonObj.getString("id");
						String fullName = jsonObj.getString("fullName");
						News news = new News();
						news.setId(id);
						news.setTitle(fullName);
						// Classes are appended in response order, so spinner position i
						// corresponds to classList index i.
						classList.add(news);
					}
					String[] mItems=new String[classList.size()];
					for(int i=0;i<classList.size();i++){
						mItems[i]=classList.get(i).getTitle();
					}
					// The spinner shows class full names in classList order.
					ArrayAdapter<String> adapter=new ArrayAdapter<String>(SelectStudentActivity.this,R.drawable.myspinner,mItems);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					// The first selection event loads classList[0]. If the list is empty,
					// selectedClassId stays null and the request goes out with an empty classId.
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							if(isFirst){
								if(classList.size()>0){
									selectedClassId=classList.get(0).getId();
									
								}			
								initData(selectedClassId);
								isFirst=false;
							}else{
								// After the first event, the spinner position picks the class
								// directly from classList.
								selectedClassId=classList.get(position).getId();
								
								initData(selectedClassId);
							}
							
						}
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});

	}
	
	private void setListener(){
		//全选与全不选按钮的的监听
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own text holds the mode: "全选" checks everything and switches the
				// label, and "全不选" unchecks everything and switches it back.
				TextView title=(TextView)v;
				boolean ischeck=false;
				if("全选".equals(title.getText().toString())){
					ischeck=true;
					title.setText("全不选");
				}else{
					ischeck=false;
					title.setText("全选");
				}
				checkAllNO(ischeck);
			}
		});
		//字母listView的触摸事件
		listview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_MOVE){
					// pointToPosition returns -1 when the finger is not over any letter row, and
					// then the overlay is left unchanged.
					int pos = listview.pointToPosition(x , y);
					if(-1!=pos){
						txtOverlay.setText(String.valueOf(py[pos]).toUpperCase());
						txtOverlay.setVisibility(View.VISIBLE);
					}
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					int pos = listview.pointToPosition(x , y);
					// A position outside the letter range ends handling without jumping.
					if(pos>py.length||pos<0){
						return false;
					}else{
						// Finds the first row whose title starts with the letter. A header row's
						// title is the letter itself, so the jump lands on that group's header.
						int localPosition = binSearch(webNameArr, py[pos]);
						if(localPosition!=-1){
							txtOverlay.setVisibility(View.INVISIBLE);
							list.setSelection(localPosition);
						}
						// Removing the pending hide before posting a new one means only the latest
						// 1500 ms timer hides the overlay.
						if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
							handler.removeCallbacks(disapearThread);
							handler.postDelayed(disapearThread, 1500);					
						}else{
							txtOverlay.setVisibility(View.VISIBLE);
						}
					}
				}
				System.out.println(v);
				// Returning false leaves the event to the ListView, so it still scrolls and
				// delivers item clicks.
				return false;
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE){
					handler.removeCallbacks(disapearThread);
					handler.postDelayed(disapearThread, 1500);					
				}else{
					txtOverlay.setVisibility(View.VISIBLE);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Shows the letter of the first visible row of the index strip while it scrolls.
				txtOverlay.setText(String.valueOf(py[firstVisibleItem].charAt(0)).toUpperCase());
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String selected = "";
				for(int i=0;i<webNameArr.size();i++){
					if(isSelected.get(i) != null){
						boolean seled =isSelected.get(i);
						System.out.println(isSelected.get(0));
						if(seled){
							selected += i + "|";
						}
						
					}
				}
				// Rows in the index strip are plain TextViews whose text is the letter, as set in
				// selectionAdapter.getView.
				String s = ((TextView)view).getText().toString();
		        txtOverlay.setText(s);
		        txtOverlay.setVisibility(View.VISIBLE);
		        handler.removeCallbacks(disapearThread);
		        handler.postDelayed(disapearThread, 1500);
		        
		        // For example, tapping "B" with rows [A, Ann, B, Bob] selects position 2. If no
		        // title starts with the tapped letter, the list stays where it is.
		        int localPosition = binSearch(webNameArr, s);
		        
		        if(localPosition!=-1){
		        	txtOverlay.setVisibility(View.INVISIBLE);
		        	list.setSelection(localPosition);
		        }
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tag is the ViewHolder set in getView. The checkbox state is mirrored into
				// isSelected because recycled rows read their state from there. A letter's header row
				// has no checkbox and is not picked.
				if(webNameArr.get(position).getId()==null){
					return;
				}
				ViewHolder viewHodler = (ViewHolder) view.getTag();
				viewHodler.checkbox.toggle();
				boolean ischeck = viewHodler.checkbox.isChecked();
				isSelected.put(position, ischeck);
				
			}
		});
		
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "action" extra chooses the result intent: "homesend" gives an explicit
				// intent to SendNoticeActivity, and anything else falls back to an empty intent.
				// Either way, the intent is only handed back through setResult and is not started
				// here.
				Bundle  bundlepass = getIntent().getExtras();
				Intent intent = null;
				if(bundlepass!=null){
					String action = bundlepass.getString("action");
					if("quickshare".equals(action)){//快速分享进来的
						
					}else if("homesend".equals(action)){
						//从主界面的写通知里进来的
						intent=new Intent(SelectStudentActivity.this,SendNoticeActivity.class);
							
					}
						
				}
				
				News item = new News();
				List<News> datalist = new ArrayList<News>();
				item.setDatalist(datalist);
				// Iterates in HashMap order, so datalist follows the map's key order rather than
				// the list order. Header rows are never set to true, so only people are added.
				Set<Integer> keySet = isSelected.keySet();
				for(Integer obj : keySet){
						boolean ischeck = isSelected.get(obj);
						if(ischeck){
							News items = new News();
							items.setTitle(webNameArr.get(obj).getTitle());
							items.setId(webNameArr.get(obj).getId());
							datalist.add(items);
						}
						
				}
				Bundle bundle = new Bundle();
				// putSerializable requires News to be Serializable, and the nested datalist
				// travels along with it.
				bundle.putSerializable("listdata", item);
				if(intent == null){
					intent = new Intent();
				}
				intent.putExtras(bundle);
				setResult(0, intent);
				finish();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Scans from the start and returns the index of the first item whose title's first character
	 * equals s, ignoring case, or -1 if none does. Because s is compared with a one-character
	 * string, an s longer than one character never matches. Every title must be non-empty, since
	 * charAt(0) is called on each one. Example: s "b" with titles [A, Ann, B, Bob] gives 2.
	 */
	public static int binSearch(List<News> list,String s){
        for (int i = 0; i < list.size(); i++) {
        	String title = list.get(i).getTitle();
        	if (s.equalsIgnoreCase(title.charAt(0)+"")) {
				return i;
			}
		}
        return -1;
    }
	
	/**
	 * First sets the checkboxes of rows that are currently attached as children of list. It then
	 * records the state for every person row in isSelected, so rows drawn later pick it up in
	 * getView. Header rows are skipped in both passes.
	 */
	private void checkAllNO(boolean check){
		for(int i=0;i<webNameArr.size();i++){
			if(webNameArr.get(i).getId()==null){
				continue;
			}
			LinearLayout layout=(LinearLayout)list.getChildAt(i);
			if(layout!=null){
				CheckBox checkBox=(CheckBox) layout.findViewById(R.id.check);
				checkBox.setChecked(check);
			}
		}
		for(int i=0;i<webNameArr.size();i++){
			if(webNameArr.get(i).getId()==null){
				continue;
			}else{
				isSelected.put(i, check);
			}
		}
	}
	
	/**
	 * Caches a row's child views on the row's tag, so recycled rows skip findViewById. Only the
	 * first three fields are filled in by getView.
	 */
	public final class ViewHolder{
		public TextView firstCharHintTextView;
		public TextView nameTextView;
	    public CheckBox checkbox;
	    public ImageView imgView;
	    public TextView urlTextView;
	    public TextView orderTextView;       
	}
		
	/**
	 * Binds webNameArr to the people list. Header rows show only their letter, and person rows
	 * show a name and a checkbox.
	 */
	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public MyListAdapter(Context context){
			isSelected.clear();
			for(int i=0;i<webNameArr.size();i++){
				isSelected.put(i, false);
			}
			this.inflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return webNameArr.size();
		}
		public Object getItem(int position) {
            return webNameArr.get(position);
        }

		public long getItemId(int position) {
			return position;
		}
		
		 public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
		     if(convertView == null) { 
		    	convertView = inflater.inflate(R.layout.select_list_item2, null);
		        holder = new ViewHolder();
		        holder.firstCharHintTextView=(TextView)convertView.findViewById(R.id.text_first_char_hint);
		        holder.nameTextView=(TextView)convertView.findViewById(R.id.content);
		        holder.checkbox=(CheckBox)convertView.findViewById(R.id.check);
		        convertView.setTag(holder);
		     }else {
		    	 holder = (ViewHolder) convertView.getTag();
		     }
		     final News target = webNameArr.get(position);
		     holder.nameTextView.setText(target.getTitle());
		     System.out.println("111111111111=="+target.getTitle());
		     if(target.getId() == null){
		    	 holder.firstCharHintTextView.setVisibility(View.VISIBLE);
		    	 holder.firstCharHintTextView.setText(String.valueOf(target.getTitle()));
		    	 System.out.println("3333333=="+target.getTitle());
		    	 System.out.println("2222222222222=="+target.getTitle());
		    	 holder.nameTextView.setVisibility(View.GONE);
		    	 holder.checkbox.setVisibility(View.GONE);
		     }else{		    	 
		    	 holder.firstCharHintTextView.setVisibility(View.GONE);
		    	 holder.nameTextView.setVisibility(View.VISIBLE);
		    	 holder.checkbox.setVisibility(View.VISIBLE);
		     }
		     // The listener is set again on every bind so that it captures this row's current
		     // position, which matters because recycled views change position.
		     holder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox)v;
					boolean ischeck = check.isChecked();
					
					isSelected.put(position, ischeck);
				}
			});
		     // Unboxing needs an entry for every position, which the constructor puts in. Calling
		     // setChecked does not fire the click listener above.
		     holder.checkbox.setChecked(isSelected.get(position));
            return convertView;
        }
	}
		
	/**
	 * Serves the 26 letters of py to the index strip. Each row is a TextView showing one letter.
	 */
	private class selectionAdapter extends BaseAdapter{
	    public int getCount() {
		return py.length;
	    }
	    public Object getItem(int position) {
		return py[position];
	    }
	    public long getItemId(int position) {
		return 0;
	    }
	    public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if(convertView==null){
		    v = getLayoutInflater().inflate(R.layout.selection_textview, null);
		}else {
		    v = convertView;
		}
		TextView tv=(TextView)v;
		tv.setText(py[position]);	
		return v;
	    }
	}
	/**
	 * A Runnable that is posted on the main-thread handler, not run as a separate thread. It hides
	 * the overlay only if scrolling is idle when it runs.
	 */
	private class DisapearThread implements Runnable {

		public void run() {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// The overlay was added directly to the WindowManager, so it must be removed here or its
    	// window outlives the activity.
    	windowManager.removeView(txtOverlay);
    }
}
