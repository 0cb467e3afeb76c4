/*
 * Shows call log entries in a list, keeping every entry in originalData and the rows actually
 * displayed in filteredData. setCurrentListType rebuilds filteredData from originalData by call
 * type and asks the list to redraw. getCount, getItem and getView read only filteredData.
 * originalData is never changed here, so switching back to TYPE_LIST_ALL brings every entry back.
 */
package com.quavino.andutilities.calllog_cleaner;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.andutilities.R;
import com.quavino.andutilities.misc.Miscfuns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListAdapter extends ArrayAdapter<CallLogItem> {
	
	/**
	 * List type codes for setCurrentListType; each one except TYPE_LIST_ALL keeps only entries
	 * whose call type equals the matching CallLog.Calls constant.
	 */
	public static int TYPE_LIST_ALL = 1;
	public static int TYPE_LIST_OUTGOING = 2;
	public static int TYPE_LIST_INCOMING = 3;
	public static int TYPE_LIST_MISSED = 4;
	
	public void setCurrentListType(int type)
	{
		this.currentListType = type;
		
		// A fresh list is built on each call, and a type code outside the four constants matches
		// no branch and yields an empty list. For example, entries that are outgoing, missed and
		// incoming, filtered with TYPE_LIST_MISSED, give one row.
		List<CallLogItem> processedData = new ArrayList<CallLogItem>();
		for (CallLogItem cli : originalData)
		{
			if (type == TYPE_LIST_ALL)
			{
				processedData.add(cli);
			}else if (type == TYPE_LIST_OUTGOING){
				if (cli.getCallType() == CallLog.Calls.OUTGOING_TYPE)
				{
					processedData.add(cli);
				}
			}else if (type == TYPE_LIST_INCOMING){
				if (cli.getCallType() == CallLog.Calls.INCOMING_TYPE)
				{
					processedData.add(cli);
				}
			}else if (type == TYPE_LIST_MISSED){
				if (cli.getCallType() == CallLog.Calls.MISSED_TYPE)
				{
					processedData.add(cli);
				}
			}
		}
		filteredData = processedData;
		notifyDataSetChanged();
	}
	
	public int getCurrentListType()
	{
		return currentListType;
	}
	
	public List<CallLogItem> originalData;
	public List<CallLogItem> filteredData;
	/**
	 * Stays 0 until setCurrentListType is first called, since the constructor does not set it.
	 */
	int currentListType;
	
    public static class ViewHolder {
    	ImageView imageView;
        TextView textView1;
        TextView textView2;
        CheckBox checkBox;
    }
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss",Locale.getDefault());

	int resID;
	
	public ListAdapter(Context context, int resource, List<CallLogItem> objects) {
		super(context, resource, objects);
		this.resID = resource;
		this.originalData = objects;
		// Both fields start as the same list, so every entry is shown until a filter is applied.
		this.filteredData = objects;
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}
	
	@Override
	public CallLogItem getItem(int position) {
		return filteredData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
	    // The id is the row's position in the filtered list, so it changes whenever the filter
	    // changes.
	    return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CallLogItem item = getItem(position);
		ViewHolder tb;
		View view ;
		// A view is inflated only when no recycled one is offered, and its child views are cached
		// in the tag so that later calls for the same view skip findViewById.
		if (convertView == null)	
		{
			view = LayoutInflater.from(getContext()).inflate(resID, null);
			tb = new ViewHolder();
			tb.imageView = (ImageView) view.findViewById(R.id.app_icon);
			tb.textView1 = (TextView) view.findViewById(R.id.textView1);
			tb.textView2 = (TextView) view.findViewById(R.id.textView2);
			tb.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			view.setTag(tb);
		}else{
			view = convertView;
			tb = (ViewHolder)convertView.getTag();
		}

		//icon
		if (item.getCallType() == CallLog.Calls.OUTGOING_TYPE)
		{
			tb.imageView.setImageResource(R.drawable.outgoingcall);
		}else if (item.getCallType() == CallLog.Calls.INCOMING_TYPE){
			tb.imageView.setImageResource(R.drawable.incomingcall);
		}else if (item.getCallType() == CallLog.Calls.MISSED_TYPE){
			tb.imageView.setImageResource(R.drawable.missedcall);
		}else{
			// Clearing the image matters for recycled rows, which would otherwise keep the
			// previous entry's icon.
			tb.imageView.setImageDrawable(null);
		}
		//texts
		tb.textView1.setText(item.getCallerName()==null?item.getPhNumber():item.getCallerName());
		// The call log stores duration in seconds; multiplying by 1000L gives milliseconds as a
		// long, so a 90-second call becomes 90000.
		tb.textView2.setText(dateFormat.format(item.getCallDayTime()) + "\n" + Miscfuns.formatInterval(item.getCallDuaration()*1000L, false));
		
		//checked
		tb.checkBox.setChecked(item.isChecked());
		
		return view;
	}
}
