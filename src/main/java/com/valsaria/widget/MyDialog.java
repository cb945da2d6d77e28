package com.valsaria.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表选择 对话框
 */
public class MyDialog extends Dialog {
	private List<String> menus = new ArrayList<String>();

	
	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Creates a dialog window that uses the default dialog frame style.
	 *
	 * @param context the context the dialog is to run in
	 */
	public MyDialog(Activity context,List menus, final MyDialogHandler handler) {
	    // The layout set below must contain a ListView with id mylistview, which initMenu looks
	    // up.
	    super(context, R.style.Theme_Transparent);
	    
	    setContentView(R.layout.my_menu_dialog);
	    
	    setCanceledOnTouchOutside(true);
	    
	    //程序中改动die位置
	    WindowManager.LayoutParams a = getWindow().getAttributes();
	    // Pinned to the top edge with no dimming behind it; setPosition offsets are measured from
	    // this gravity.
	    a.gravity = Gravity.TOP;
	    a.dimAmount=0f;
	    Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
	    final int w = d.getWidth();
	    // Half the screen width, truncated; for example, 1080 px gives 540.
	    a.width = (int) (w * 0.5);
	    getWindow().setAttributes(a);
	    
	    // The caller's list is stored as given, not copied. It must be set before initMenu, which
	    // reads it once.
	    this.menus = menus;
	    this.initMenu(handler);
	    
	}

	/**
	 * Creates a dialog window that can be cancelled.
	 *
	 * @param context the context in which the dialog should run
	 * @param cancelable whether the dialog is cancelable
	 * @param cancelListener listener called when the dialog is cancelled
	 */
	protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * 创建对话框
	 */
	private void initMenu(final MyDialogHandler handler) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // Each entry becomes a one-key map so SimpleAdapter can bind "group" to R.id.item_text. An
        // empty list shows no rows.
        for (String s : menus) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("group", s);
            items.add(map);
        }
        
		SimpleAdapter simpleAdapter=new SimpleAdapter(getContext(), items, R.layout.menu_item, new String[]{"group"}, new int[]{R.id.item_text});

		ListView mylistview = (ListView)findViewById(R.id.mylistview);
		 
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // position matches the index in the menus list.
                handler.onDialogItemClick(parent, view, position, id);
            }
        });
        
		mylistview.setAdapter(simpleAdapter);
	}

	 /**
     * 设置选项列表的方法
     */
    public void setMenus(List<String> menus) {
        // Replaces the field only; the adapter built in the constructor keeps its own item maps.
        this.menus = menus;
    }
    
    /**
     * 设置对话框位置，-1 表示不改变
     */
    public void setPosition(int x,int y){
    	WindowManager.LayoutParams a = getWindow().getAttributes();
    	// -1 is the keep-current marker, so -1 itself cannot be set as an offset.
    	if(-1!=x)
    		a.x=x;
    	if(-1!=y)
    		a.y = y;
    	System.out.println("a.x"+a.x);
    	System.out.println("a.y"+a.y);
    	getWindow().setAttributes(a);
    }
	
	
}
