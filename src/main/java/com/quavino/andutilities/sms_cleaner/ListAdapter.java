package com.quavino.andutilities.sms_cleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.andutilities.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for SMS rows. Count and items come from filteredData, which starts as the same list
 * object as originalData.
 */
public class ListAdapter extends ArrayAdapter<SmsItem> {

	public List<SmsItem> originalData = null;
	public List<SmsItem> filteredData = null;

	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss", Locale.getDefault());

	int resID;

	public ListAdapter(Context context, int resource, List<SmsItem> objects) {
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
	public SmsItem getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not stay with an item when filteredData changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// get data item for this position
		final SmsItem item = getItem(position);

		// check if we can reuse the view
		View v = convertView;
		// if we can't just inflate
		if (v == null) {
			// Inflated with no parent, so layout params on the root of resID are not applied.
			v = LayoutInflater.from(getContext()).inflate(resID, null);
			// do the view holder
			holder = new ViewHolder();

			// and cache the views
			holder.imageView = (ImageView) v.findViewById(R.id.app_icon);
			holder.textView1 = (TextView) v.findViewById(R.id.textView1);
			holder.textView2 = (TextView) v.findViewById(R.id.textView2);
			holder.textView3 = (TextView) v.findViewById(R.id.textView3);
			holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox);

			// set view holder
			v.setTag(holder);
		} else {
			// get view holder
			holder = (ViewHolder) v.getTag();
		}

		// set view objects
		if (item.getType().equals("1")) {
			// incoming SMS
			holder.imageView.setImageResource(R.drawable.receive);
		} else {
			if (item.getType().equals("2")) {
				// outgoing SMS
				holder.imageView.setImageResource(R.drawable.send);
			} else {
				// any other SMS type
				holder.imageView.setImageResource(R.drawable.message);
			}
		}
		// Falls back to the raw address when no contact name is known.
		holder.textView1
				.setText(item.getContactName() == null ? item.getAddress()
														: item.getContactName());
		// getDate must hold decimal epoch milliseconds; a non-numeric string throws
		// NumberFormatException. "HH" shows hours 0 to 23.
		holder.textView2.setText(dateFormat.format(Long.parseLong(item
				.getDate())));
		holder.textView3.setText(item.getBody());

		// Set on every bind because a recycled row would otherwise keep the previous item's
		// checked state.
		holder.checkBox.setChecked(item.isChecked());

		return v;
	}

	public static class ViewHolder {
		ImageView imageView;
		TextView textView1;
		TextView textView2;
		TextView textView3;
		CheckBox checkBox;

	}
}
