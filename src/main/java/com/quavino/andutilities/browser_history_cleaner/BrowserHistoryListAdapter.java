/*
 * Binds each history entry to a row showing a fixed URL icon, the title and the URL. Recycled rows
 * are reused through a ViewHolder stored in the view's tag, so findViewById runs only when a row
 * is first inflated.
 */
package com.quavino.andutilities.browser_history_cleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.andutilities.R;

import java.util.List;

public class BrowserHistoryListAdapter extends ArrayAdapter<ListItemData> {
	int resID;
	
	static class ViewHolder {
		ImageView imageView;
		TextView  textView1;
		TextView  textView2;
	}
	
	public BrowserHistoryListAdapter(Context context, int resource, List<ListItemData> objects) {
		super(context, resource, objects);
		resID = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ListItemData item = getItem(position);
				
		if (null == convertView) {
			// Inflated without a parent view group, so the row is not attached here; the list
			// attaches the returned view.
			convertView = LayoutInflater.from(getContext()).inflate(resID, null);
			holder = new ViewHolder();
			
			holder.imageView = ((ImageView) convertView.findViewById(R.id.item_icon));
			holder.textView1 = ((TextView) convertView.findViewById(R.id.textView1));
			holder.textView2 = ((TextView) convertView.findViewById(R.id.textView2));

			convertView.setTag(holder);
		}
		else { 
			holder = (ViewHolder)convertView.getTag();
		}

		// Every field is set on each call, because a recycled row still shows the previous entry's
		// data.
		holder.imageView.setImageResource(R.drawable.url_history_icon);
		holder.textView1.setText(item.getTitle());
		holder.textView2.setText(item.getUrl());
		
		return convertView;
	}

}
