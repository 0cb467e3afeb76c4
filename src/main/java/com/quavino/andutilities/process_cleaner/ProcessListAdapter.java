/*
 * ArrayAdapter for the process lists that renders each ProcessItem as an icon, label, short memory
 * size and check box. Counting and item lookup read filteredData rather than the base class's
 * storage. originalData, filteredData and the ArrayAdapter all receive the same list object, so
 * clearing or removing through either field changes what is shown once notifyDataSetChanged runs.
 */
package com.quavino.andutilities.process_cleaner;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.andutilities.R;

import java.util.List;

public class ProcessListAdapter extends ArrayAdapter<ProcessItem> {

	int resID;

	public List<ProcessItem> originalData;
	public List<ProcessItem> filteredData;

	public ProcessListAdapter(Context context, int resource,
			List<ProcessItem> objects) {
		super(context, resource, objects);
		resID = resource;
		originalData = objects;
		filteredData = objects;
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public ProcessItem getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items are removed.
		return position;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView textView1;
		TextView textView2;
		CheckBox checkBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProcessItem item = getItem(position);

		View view;
		ViewHolder holder;

		// New rows are inflated and their child views cached in a ViewHolder on the tag; recycled
		// rows reuse that tag, and every field is reset below so nothing from a previous row
		// remains.
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resID, null);

			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.app_icon);
			holder.textView1 = (TextView) view.findViewById(R.id.app_name);
			holder.textView2 = (TextView) view.findViewById(R.id.app_size);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.imageView.setImageDrawable(item.getIcon());
		holder.textView1.setText(item.getAppLabel());
		holder.textView2.setText(Formatter.formatShortFileSize(getContext(), item.getMemSize()));
		holder.checkBox.setChecked(item.getChecked());

		return view;
	}
}
