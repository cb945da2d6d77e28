/*
 * Draws one calendar cell per day label and marks each day with check-in and check-out results
 * from one AttendanceInfo. Positions below TestGetWeek.dayweeks - 1 are blank padding cells. For
 * each real day, getView scans both attendance lists, matches records by day of month, and sets
 * the in and out text and a background colour. changeSelected moves a highlight that getView
 * applies after everything else.
 */
package com.valsaria.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.enity.AttendanceInfo;
import com.valsaria.enity.InAttendanceInfo;
import com.valsaria.enity.OutAttendanceInfo;
import com.valsaria.utils.TestGetWeek;
import com.valsaria.view.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SignAdapter extends BaseAdapter {
	/**
	 * Day labels, one per cell; entries at date positions must parse as integers, because getView
	 * compares them with day-of-month values.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Selected position; it starts at 0 and changes only through changeSelected.
	 */
	int mSelect=0;
	private AttendanceInfo attendanceInfo;
	private LayoutInflater inflater;
	private Activity activity;
	
	public SignAdapter(Activity activity, List<String> list,AttendanceInfo attendanceInfo) {
		super();
		this.activity = activity;
		this.list = list;
		this.attendanceInfo=attendanceInfo;
		this.inflater=LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Stores the new selection and redraws every cell; passing the current position does nothing,
	 * so no refresh happens.
	 */
	public void changeSelected(int position) {
		if (position != mSelect) {
			mSelect = position;
			notifyDataSetChanged();
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so text and colour from an earlier cell never carry
		// over and each cell starts from the layout defaults.
		View view = inflater.inflate(R.layout.sign_item, null);
		TextView tv_date=(TextView) view.findViewById(R.id.tv_date);
		TextView tv_in=(TextView) view.findViewById(R.id.tv_in);
		TextView tv_out=(TextView) view.findViewById(R.id.tv_out);
		LinearLayout ll_date=(LinearLayout)view.findViewById(R.id.ll_date);
		View lines=view.findViewById(R.id.lines);
		// Example: with dayweeks 3, positions 0 and 1 stay blank with the divider hidden, and
		// position 2 shows list.get(2) on the orange base colour.
		if(position<TestGetWeek.dayweeks-1){
			tv_date.setText("");
			lines.setVisibility(View.GONE);
		}else{
			tv_date.setText(list.get(position));
			ll_date.setBackgroundResource(R.color.orange);
		}
		
		if(attendanceInfo!=null){
			List<InAttendanceInfo> inlist=attendanceInfo.getInAttendanceInfolist();
			if(inlist!=null&&inlist.size()>0){
				for(int i=0;i<inlist.size();i++){
					if(position>=TestGetWeek.dayweeks-1){
						Calendar calendar=Calendar.getInstance();
						// The operate time is read as epoch milliseconds; a non-numeric value
						// throws NumberFormatException out of getView.
						calendar.setTimeInMillis(Long.parseLong(inlist.get(i).getInOperateTime()));
						Date time = calendar.getTime();
						SimpleDateFormat formate=new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String date=formate.format(time);
						System.out.println("进校时间=="+date);
						// Splitting the "yyyy-MM-dd HH:mm" text on the space gives the date and
						// the HH:mm time, and the third dash part is the day; e.g. a day part "07"
						// parses to 7 and matches the label "7".
						String[] instr=date.split(" ");
						String[] insub=instr[0].split("-");
						if(Integer.parseInt(insub[2])==Integer.parseInt(list.get(position))){
							// Types 1 and 2 show fixed leave labels on red2, and any other type
							// shows the clock time on blue1; if several records fall on the same
							// day, the last one in the list wins.
							if(inlist.get(i).getInType()==1){
								tv_in.setText("病假");
								ll_date.setBackgroundResource(R.color.red2);
							}else if(inlist.get(i).getInType()==2){
								tv_in.setText("事假");
								ll_date.setBackgroundResource(R.color.red2);
							}else{
								tv_in.setText(instr[1]);
								ll_date.setBackgroundResource(R.color.blue1);
							}
						}
					}
				}
			}
			
			// Check-outs are handled after check-ins, so a matching check-out record's colour
			// replaces the check-in colour for that day.
			List<OutAttendanceInfo> outlist=attendanceInfo.getOutAttendanceInfolist();
			if(outlist!=null&&outlist.size()>0){
				for(int i=0;i<outlist.size();i++){
					if(position>=TestGetWeek.dayweeks-1){
						Calendar calendar=Calendar.getInstance();
						calendar.setTimeInMillis(Long.parseLong(outlist.get(i).getOutOperateTime()));
						Date time = calendar.getTime();
						SimpleDateFormat formate=new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String date=formate.format(time);
						String[] outstr=date.split(" ");
						String[] outsub=outstr[0].split("-");
						if(Integer.parseInt(outsub[2])==Integer.parseInt(list.get(position))){
							if(outlist.get(i).getOutType()==1){
								tv_out.setText("病假");
								ll_date.setBackgroundResource(R.color.red2);
							}else if(outlist.get(i).getOutType()==2){
								tv_out.setText("事假");
								ll_date.setBackgroundResource(R.color.red2);
							}else{
								tv_out.setText(outstr[1]);
								ll_date.setBackgroundResource(R.color.blue1);
							}
						}
					}
				}
			}
		}
		
		
		// The highlight comes last so it overrides every attendance colour; padding cells never
		// take it, even when mSelect points at them.
		if (mSelect == position&&position>=TestGetWeek.dayweeks-1) {
			ll_date.setBackgroundResource(R.color.greeny);
		}
		return view;
	}

}
