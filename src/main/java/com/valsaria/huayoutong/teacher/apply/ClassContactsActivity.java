/*
 * Shows a teacher's class contact book. The class list is fetched into a spinner, and each spinner
 * selection fetches that class's contacts grouped by initial letter. initData flattens the groups
 * into webNameArr, where each letter header entry comes just before its contacts. MyListAdapter
 * renders that list with name, address and one row per family member with a call button. An A–Z
 * index column (listview) jumps the contact list (list) to the first entry starting with the
 * touched or tapped letter, while a floating TextView in the window shows the current letter and
 * DisapearThread hides it 1.5 s later.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.ChildrenDetailEntity;
import com.valsaria.enity.News;
import com.valsaria.enity.Person;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录
 *
 */
public class ClassContactsActivity extends MyActivity {
    
    /**
     * Floating letter hint that lives in the window, not in the layout, so initView adds it
     * through WindowManager and onDestroy must remove it.
     */
    private TextView txtOverlay;
    /**
     * Main contact list, filled by MyListAdapter from webNameArr.
     */
    private ListView list;
    private LinearLayout ll_loading;
    /**
     * Read by DisapearThread and the index touch handler; the overlay is hidden only while this
     * equals SCROLL_STATE_IDLE, which is 0, the int default.
     */
    private int scrollState;
    private Handler handler;
    private DisapearThread disapearThread;
    private WindowManager windowManager;
    /**
     * Flat rows shown by the contact list: for each letter group in sorted order, a header entity
     * holding only the letter as its name, then that group's contacts. Indexes here are what
     * list.setSelection receives.
     */
    private ArrayList<ChildrenDetailEntity> webNameArr = new ArrayList<ChildrenDetailEntity>();
    public Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * A–Z index column backed by selectionAdapter over py, so a row position here is an index into
     * py.
     */
    private ListView listview;
    private MyListAdapter adapter;
    
    private RelativeLayout rl_back;
    
    private Spinner class_spinner;
    
    /**
     * Classes in server order; spinner positions index this list because the spinner labels are
     * copied from it in the same order.
     */
    private List<News> classList = new ArrayList<News>();
    /**
     * One map per letter group, with "key" holding the letter string and "datas" the list of
     * ChildrenDetailEntity contacts; cleared and rebuilt on every class load.
     */
    private List<Map> userList= new ArrayList<Map>();
    private String selectedClassId;
    private String requestClassUrl = Const.REQUEST_HOST +"mobile/bulletin/getClassList";
    private String requestUser = Const.REQUEST_HOST +"mobile/linkman/getUsers?headChar=";
    
    /**
     * The spinner reports a selection once its adapter is set; that first callback loads the first
     * class, later callbacks load the class at the chosen position.
     */
    boolean isFirst = true;  // 是否是第一次点击
    
    /**
     * Order matters: init shows the loading view, initTitle and initView look up views and start
     * the class request, and setListener then wires the index, which needs listview and txtOverlay
     * from initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_contacts);
        init();
        initTitle();
        initView();
        setListener();
    }
    
    @Override
    public void init() {
        super.init();
        // Loading stays visible until the class list reply arrives, or initView hides it at once
        // when there is no network.
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void initTitle() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        class_spinner = (Spinner) findViewById(R.id.class_spinner);
        rl_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        super.initTitle();
    }
    
    public void initView() {
        // 通过LayoutInflater获得首字母提示的TextView
        txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.selection_list_popup_char_hint, null);
         
        list = (ListView)findViewById(R.id.list);
        listview = (ListView) findViewById(R.id.listview);
        
        txtOverlay.setVisibility(View.INVISIBLE);
        
        // A WRAP_CONTENT application window flagged neither focusable nor touchable, so the
        // overlay never takes input from the list beneath it; TRANSLUCENT allows a see-through
        // background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is added only when the service is available; onDestroy uses the same check
        // before removing it.
        if(windowManager != null){
          windowManager.addView(txtOverlay, lp);
        }
        // Created on the UI thread, so DisapearThread posted here hides the overlay on that
        // thread.
        handler = new Handler();
        disapearThread = new DisapearThread();
        listview.setAdapter(new selectionAdapter());
        listview.setDivider(null);
        
        // Without a network no request is made, so the spinner stays empty and no contacts load;
        // only the loading view is hidden.
        if (Utils.checkNetwork(this)) {
            initClassList();
        }else {
            ll_loading.setVisibility(View.GONE);
        }
    }
    
    /**
     * 初始化列表数据
     */
    private void initData(String classId){
        // Fetches one class's contacts, and a null class id is sent as an empty classId parameter.
        // The reply is a JSON object where each key is a group letter mapped to an array of users,
        // each with id, name, address and optional families.
        classId = classId == null?"":classId;
        String requesturl = requestUser + "&userId=" + Session.userinfo.getId() +"&classId="+classId;
        new AsyncObjectLoader().loadObject(requesturl, null, ClassContactsActivity.this, new AsyncObjectHandler() {
            public void loadFinshHandler(JSONObject json, boolean iserror) {
                System.out.println(json);
                if (json != null) {
                    try {
                        // a class's contacts replace the previous class's
                        userList.clear(); webNameArr.clear();
                        // Each key becomes one group map. JSON object key order is not defined, so
                        // the groups are sorted after parsing.
                        Iterator it = json.keys();
                        while(it.hasNext()){
                            Map group = new HashMap();
                            String key =(String) it.next();
                            JSONArray value = json.getJSONArray(key);
                            List useres = new ArrayList();
                            group.put("key", key);
                            group.put("datas", useres);
                            for(int i =0;i<value.length();i++){
                                JSONObject user = value.getJSONObject(i);
                                // Only an array value is used as the family list; a JSONObject, a
                                // String or a missing value leaves it as the empty array.
                                Object familyObj = Utils.getJsonObj(user,"families");
                                JSONArray family = new JSONArray("[]");
                                if(familyObj != null && familyObj instanceof JSONObject){
                                }else if(familyObj != null && familyObj instanceof String){
                                }else if(familyObj != null){
                                    family = (JSONArray)familyObj;
                                }
                                // getString throws when address, id or name is missing, which
                                // aborts the whole load into the catch below.
                                String familyAddress = user.getString("address");
                                List<Person> familyes = new ArrayList<Person>();
                                ChildrenDetailEntity contact = new ChildrenDetailEntity();
                                contact.setId(user.getString("id"));
                                contact.setName(user.getString("name"));
                                contact.setFamilyAddress(familyAddress);
                                contact.setFamily(familyes);
                                for(int j=0; j< family.length(); j++){
                                	Person person = new Person();
                                    JSONObject jsonObj = family.getJSONObject(j);
                                    person.setName((String) Utils.getJsonObj(jsonObj, "name"));
                                    person.setRelation((String) Utils.getJsonObj(jsonObj, "relation"));
                                    String phone = "";
                                    // A JSONObject cellphone value is treated as no phone, which
                                    // later hides that person's call button.
                                    if(Utils.getJsonObj(jsonObj, "cellphone") instanceof JSONObject){
                                    }else{
                                    	phone = (String) Utils.getJsonObj(jsonObj, "cellphone");
                                    }
                                    person.setPhone(phone);
                                    familyes.add(person);
                                }
                                useres.add(contact);
                            }
                            userList.add(group);
                            System.out.println(group);
                        }
                        // Orders groups by the first character of their key only; for example,
                        // keys "C", "A", "B" come out as A, B, C.
                        Comparator comp = new Comparator<Map>(){ 
                            public int compare(Map s1, Map s2) { 
                        		char char1 = s1.get("key").toString().charAt(0);
                        		char char2 = s2.get("key").toString().charAt(0);
                                return char1 > char2? 1 : -1; 
                            } 
                        }; 
                        Collections.sort(userList, comp);
                    	// Flattening example: group A with 2 contacts and group B with 1 gives [A
                    	// header, contact, contact, B header, contact], so B's header sits at
                    	// position 3.
                    	for(int i =0;i<userList.size();i++){
                    		Map data = userList.get(i);
                    		List users = (List)data.get("datas");
                    		ChildrenDetailEntity header = new ChildrenDetailEntity();
                    		header.setName(data.get("key").toString());
                    		webNameArr.add(header);
                    		for(int j=0;j<users.size();j++){
                    			ChildrenDetailEntity contact = (ChildrenDetailEntity)users.get(j);
                    			webNameArr.add(contact);
                    		}
                    	}
                    	// A new adapter is set on every load so the list redraws from the rebuilt
                    	// webNameArr.
                    	adapter = new MyListAdapter(ClassContactsActivity.this);
                    	list.setAdapter(adapter);
                    } catch (Exception e) {
                    	// A parse or cast failure is only printed, and no new adapter is set.
                    	e.printStackTrace();
                    }
                }else{
                    // A null reply means the request failed, so only a short toast is shown.
                    Toast.makeText(ClassContactsActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
                }
                
            }
        });
    }
    
    /**
     * Fetches the teacher's classes, hides the loading view on any reply, and fills the spinner
     * with their full names; from then on the spinner listener drives every contact load.
     */
    private void initClassList(){
    	String requesturl = requestClassUrl + "?userId=" + Session.userinfo.getId();
        new AsyncObjectLoader().loadObject(requesturl, null, ClassContactsActivity.this, new AsyncObjectHandler() {
            public void loadFinshHandler(JSONObject json, boolean iserror) {
            	ll_loading.setVisibility(View.GONE);
                if (json != null) {
                    try {
                    	System.out.println(json);
                    	JSONArray classlistjson=(JSONArray) Utils.getJsonObj(json, "classesList");
                        for (int i = 0; i < classlistjson.length(); i++) {
                            JSONObject jsonObj = classlistjson.getJSONObject(i);
                            String id = jsonObj.getString("id");
                            String fullName = jsonObj.getString("fullName");
                            News news = new News();
                            news.setId(id);
                            news.setTitle(fullName);
                            // classList is only appended to; this request runs once, from
                            // initView.
                            classList.add(news);
                        }
                        String classNames[]=new String[classList.size()];
                        for(int i=0;i<classList.size();i++)
                        {
                            classNames[i]=classList.get(i).getTitle();
                        }
                        ArrayAdapter<String> adapter=new ArrayAdapter<String>(ClassContactsActivity.this, R.drawable.myspinner ,classNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        class_spinner.setAdapter(adapter);
                        class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                    View view, int position, long id) {
                                if (isFirst) {
                                    if (classList.size() > 0) {
                                        // Guarded so an empty class list leaves selectedClassId
                                        // unchanged.
                                        selectedClassId = classList.get(0).getId();
                                    }
                                    initData(selectedClassId);
                                    isFirst = false;
                                } else {
                                    // position indexes classList directly because the spinner items
                                    // are built from it in the same order.
                                    selectedClassId = classList.get(position).getId();
                                    initData(selectedClassId);
                                }
                            }
                        
                        
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                
                            }
                        });
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                
            }
        });
    }
    
    /**
     * Wires the A–Z index: dragging shows the letter under the finger, lifting or tapping jumps
     * the contact list, and scroll state decides whether the overlay stays or is scheduled to
     * hide.
     */
    private void setListener() {
        listview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int)event.getX();
                int y = (int)event.getY();
                // During a drag the overlay shows the letter under the finger, e.g. row 2 shows C;
                // pointToPosition gives -1 (INVALID_POSITION) outside any row.
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    int pos = listview.pointToPosition(x, y);
                    if(-1 != pos){
                    txtOverlay.setText(String.valueOf(py[pos]).toUpperCase());
                    txtOverlay.setVisibility(View.VISIBLE);
                    }
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    int pos = listview.pointToPosition(x, y);
                    // Lifting outside any letter row returns without jumping.
                    if(pos > py.length || pos < 0){
                        // 触摸点不在任何字母上
                        return false;
                    }else{ 
                        // 在中间
                        int localPosition = binSearch(webNameArr, py[pos]);
                        // A letter with no contacts gives -1 and leaves the list in place.
                        // Otherwise the list jumps to the first entry starting with that letter,
                        // normally its header.
                        if(localPosition != -1){
                            // 设置为不可见
                            txtOverlay.setVisibility(View.INVISIBLE);
                            list.setSelection(localPosition);
                        }
                        
                        // When idle, any pending hide is cancelled and a fresh one posted for 1500
                        // ms, so the overlay disappears 1.5 s after the last lift.
                        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                            handler.removeCallbacks(disapearThread);
                            handler.postDelayed(disapearThread, 1500);
                        }else{
                            txtOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                
                }
              
                System.out.println(v);
                // Returning false leaves the event to the ListView, so its own scrolling and item
                // clicks still run.
                return false;
            }
        });
        
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stopping schedules the 1.5 s hide; any other state keeps the overlay shown.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    handler.removeCallbacks(disapearThread);
                    handler.postDelayed(disapearThread, 1500);
                }else{
                    txtOverlay.setVisibility(View.VISIBLE);
                }
            }


            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the letter of the first visible index row; firstVisibleItem indexes py
                // directly because the index has one row per letter.
                txtOverlay.setText(String.valueOf(py[firstVisibleItem].charAt(0)).toUpperCase());
            }
        });
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                String selected = "";
                for(int i=0;i<webNameArr.size();i++){
                	if(isSelected.get(i) != null){
                		boolean seled = isSelected.get(i).booleanValue();
                        System.out.println(isSelected.get(0));
                        if(seled){
                    		selected += i + "|";            			
                        }
                	}
                }
                // The tapped row is the TextView from selectionAdapter, so its text is the letter
                // itself; the overlay shows it and a hide is scheduled before the jump.
                String s = ((TextView)view).getText().toString();
                txtOverlay.setText(s);
                txtOverlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(disapearThread);
                handler.postDelayed(disapearThread, 1500);
                
                int localPosition = binSearch(webNameArr, s);
                // On a match the overlay is hidden at once instead of waiting for the scheduled
                // hide.
                if(localPosition != -1){
                    txtOverlay.setVisibility(View.INVISIBLE);
                    list.setSelection(localPosition);
                    
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            }
        } );
    }
    
    /**
     * Scans from the start and returns the index of the first entity whose name begins with s,
     * compared case-insensitively, or -1. For example, "b" in [A header, contact, B header] gives
     * 2. An entity with an empty name makes charAt throw.
     */
    public static int binSearch(List<ChildrenDetailEntity> entities, String s){
        for(int i=0;i<entities.size();i++){
            String name = entities.get(i).getName();
            String at = "" + name.charAt(0);
            boolean eq = s.equalsIgnoreCase(at);
            if(eq){
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Holds row views looked up once per inflated row, so recycled rows skip findViewById.
     */
    public final class ViewHolder{
        // 首字符提示
        public TextView firstCharHintTextView;
        // 标题
        public TextView nameTextView;
        public TextView orderTextView;
        public TextView urlTextView;
        public TextView address;
        public ImageView imgView;
    }
    
    /**
     * Reads webNameArr directly, so it must be replaced or notified after that list changes; each
     * row's id is its position.
     */
    private class MyListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        
        public MyListAdapter(Context context){
            inflater = LayoutInflater.from(context);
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
        
        /**
         * Rows are recycled, so visibility and text are set again for every position.
         */
        public View getView(int position, View convertView, ViewGroup rootview) {
            ViewHolder holder = null;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.contacts_list_item, null);
                holder = new ViewHolder();
                holder.firstCharHintTextView = (TextView)convertView.findViewById(R.id.text_first_char_hint);
                holder.nameTextView = (TextView)convertView.findViewById(R.id.content);
                holder.address = (TextView)convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            LinearLayout adresscontent = (LinearLayout)convertView.findViewById(R.id.adresscontent);
            final ChildrenDetailEntity target = webNameArr.get(position);
            holder.nameTextView.setText(target.getName());
            // An entity with a non-empty id is a contact and shows name and address. Headers are
            // built without setId, so they show only the letter hint.
            if ((target.getId() != null && !target.getId().equals(""))) {
                holder.firstCharHintTextView.setVisibility(View.GONE);
                adresscontent.setVisibility(View.VISIBLE);
                holder.nameTextView.setVisibility(View.VISIBLE);
            }else{
                holder.firstCharHintTextView.setVisibility(View.VISIBLE);
                adresscontent.setVisibility(View.GONE);
                holder.firstCharHintTextView.setText(String.valueOf(target.getName()));
                holder.nameTextView.setVisibility(View.GONE);
            }

            holder.address.setText(target.getFamilyAddress());
            LinearLayout cellphone = (LinearLayout)convertView.findViewById(R.id.cellphone);
            // Family rows left over from the recycled row's previous contact are cleared before
            // new ones are added.
            cellphone.removeAllViews();
            // Entities without a family list, such as headers, stop here with the phone area
            // already empty.
            if(target.getFamily() == null){
            	return convertView;
            }
            for(int i =0;i<target.getFamily().size();i++){
            	final Person person = target.getFamily().get(i);
            	// A fresh family row is inflated per person, so the call button's visibility and
            	// listener never carry over between contacts.
            	LinearLayout phonediv = (LinearLayout)inflater.inflate(R.layout.contacts_list_item_family, null);
                TextView relationName = (TextView)phonediv.findViewById(R.id.name);
                TextView number = (TextView)phonediv.findViewById(R.id.number);
                Button call = (Button)phonediv.findViewById(R.id.call);
                relationName.setText("");
                relationName.setText(person.getRelation() + ":" + person.getName());
                number.setText(person.getPhone());
                cellphone.addView(phonediv);
                // With no phone, the call button is hidden.
                if(null == person.getPhone() || "".equals(person.getPhone())){
                    call.setVisibility(View.GONE);
                }else{
                    call.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // ACTION_CALL places the call at once without the dialer's
                            // confirmation, which Android allows only when the app holds the
                            // CALL_PHONE permission.
                            Intent phoneIntent = new  Intent("android.intent.action.CALL",Uri.parse("tel:" + person.getPhone()));
                            startActivity(phoneIntent);
                        }
                    });
                }
            }
            return convertView;
        }
    }
    
    /**
     * Letters of the index column; a row position in listview is an index into this array.
     */
    private String[] py = {"A","B","C","D","E","F","G","H",
            "I","J","K","L","M","N","O","P",
            "Q","R","S","T","U","V","W","X",
            "Y","Z"};
    
    /**
     * One TextView row per letter in py.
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
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.selection_textview, null);
            }
            TextView tv =  (TextView)convertView;
            tv.setText( py[position]);
            return convertView;
        }

    }
    
    /**
     * Posted through handler with a delay; hides the overlay only when scrollState is idle,
     * otherwise leaves it shown.
     */
    private class DisapearThread implements Runnable{
        public void run() {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                txtOverlay.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The overlay belongs to the window manager, not the layout, so it is removed here to avoid
     * leaking the window; the same null check as in initView guards the removal.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        txtOverlay.setVisibility(View.INVISIBLE);
        if(windowManager != null){
          windowManager.removeView(txtOverlay);
        }
    }
}
