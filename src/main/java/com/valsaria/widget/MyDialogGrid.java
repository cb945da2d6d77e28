package com.valsaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表选择 对话框
 */
public class MyDialogGrid extends Dialog {
	private List<String> menus = new ArrayList<String>();

	
	public MyDialogGrid(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Creates a dialog window that uses the default dialog frame style.
	 *
	 * @param context the context the dialog is to run in
	 */
	public MyDialogGrid(Context context,List menus, final MyDialogHandler handler) {
	    // The layout set below must contain a GridView with id mylistview.
	    super(context, R.style.Theme_Transparent);
	    
	    setContentView(R.layout.my_menu_dialog_grid);
	    
	    setCanceledOnTouchOutside(true);
	    
	    //程序中改动die位置
	    WindowManager.LayoutParams a = getWindow().getAttributes();
	    // Pinned to the top with no dimming. Any Context works here because the width comes from
	    // the display metrics.
	    a.gravity = Gravity.TOP;
	    a.dimAmount=0f;
	    // Full screen width less 10 px; for example, 1080 gives 1070.
	    a.width = context.getResources().getDisplayMetrics().widthPixels-10;
	    getWindow().setAttributes(a);

	    // The caller's list is stored as given, not copied, and read once by initMenu.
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
	protected MyDialogGrid(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * 创建对话框
	 */
	private void initMenu(final MyDialogHandler handler) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // One map per entry so SimpleAdapter can bind "group" to R.id.item_text. An empty list
        // gives an empty grid.
        for (String s : menus) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("group", s);
            items.add(map);
        }
        
		SimpleAdapter simpleAdapter=new SimpleAdapter(getContext(), items, R.layout.menu_item, new String[]{"group"}, new int[]{R.id.item_text});
		GridView mylistview = (GridView)findViewById(R.id.mylistview);
        


		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // position is the index into the menus list.
                handler.onDialogItemClick(parent, view, position, id);
            }
        });
		mylistview.setAdapter(simpleAdapter);
    
		
	}

	 /**
     * 设置选项列表的方法
     */
    public void setMenus(List<String> menus) {
        // Replaces the field only; cells already built keep their own maps.
        this.menus = menus;
    }
    
    /**
     * 设置对话框位置，-1 表示不改变
     */
    public void setPosition(int x,int y){
    	WindowManager.LayoutParams a = getWindow().getAttributes();
    	// -1 means keep the current value, so -1 itself can never be set.
    	if(-1!=x)
    		a.x=x;
    	if(-1!=y)
    		a.y = y;
    	System.out.println("a.x"+a.x);
    	System.out.println("a.y"+a.y);
    	// Offsets are relative to the top gravity set in the constructor.
    	getWindow().setAttributes(a);
    }
	
	
}
