/*
 * Binds the dialog's ItemObject list to rows that show an icon, the name, the full path and a
 * radio button. The radio handler writes the checked flags on the shared ItemObjects, which the
 * dialog's OK button later reads. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.quavino.andutilities.file_choose_dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavino.andutilities.R;

import java.util.List;

public class ListAdapter extends ArrayAdapter<ItemObject> {
	/**
	 * Both fields point to the caller's list itself; getCount and getItem read filteredData.
	 */
	public List<ItemObject> originalData, filteredData;
	int resID;

	public ListAdapter(Context context, int resource, List<ItemObject> objects) {
		super(context, resource, objects);
		this.resID = resource;
		this.originalData = objects;
		this.filteredData = objects;
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public ItemObject getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		ItemObject item = getItem(position);
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resID, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.itemicon);
			holder.textView1 = (TextView) view.findViewById(R.id.textView1);
			holder.textView2 = (TextView) view.findViewById(R.id.textView2);
			holder.radioButton = (RadioButton) view.findViewById(R.id.radioButton);
			// The listener is attached once per inflated row, and the item it acts on comes from
			// the tag set on each bind.
			holder.radioButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Single selection: clear all others first
					for (ItemObject ioIndex : filteredData) {
						ioIndex.checked = false;
					}

					// Example: with A checked, tapping B clears A in the loop, sets B here, and
					// the redraw leaves only B's radio on.
					ItemObject io = (ItemObject) v.getTag();
					io.checked = holder.radioButton.isChecked();

					notifyDataSetChanged();
				}
			});

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		if (item.file.isDirectory()) {
			holder.imageView.setImageResource(R.drawable.folder_one);
		} else {
			holder.imageView.setImageResource(R.drawable.file_one);
		}
		holder.textView1.setText(item.file.getName());
		holder.textView2.setText(item.file.getPath());
		// Every bind resets the radio from its item, because a recycled row may still show another
		// entry's state.
		holder.radioButton.setChecked(item.checked);
		holder.radioButton.setTag(item);

		return view;
	}

	public static class ViewHolder {
		ImageView imageView;
		TextView textView1, textView2;
		RadioButton radioButton;
	}
}
