/*
 * Renders file manager rows: an icon chosen by folder or extension, the name, the modified time
 * with an item count or a size, a hidden-file label, and a checkbox. modeChoice decides whether
 * the checkboxes show. Checked flags on the shared ItemObjects, set through those checkboxes, also
 * tint each row. Rows are recycled through a ViewHolder in each view's tag, and setModeChoice
 * redraws every row.
 */
package com.quavino.andutilities.file_manager;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ListAdapter extends ArrayAdapter<ItemObject> {
	public List<ItemObject> originalData, filteredData;
	int resID;
	/**
	 * Single choice hides the checkboxes; multi choice shows them.
	 */
	int modeChoice = MODE_SingleChoice;
	public static final int MODE_SingleChoice = 1, MODE_MultiChoice = 2;
	/**
	 * One Date is reused for every row and reset just before each format.
	 */
	Date dateLastModify = new Date();

	public void setModeChoice(int modeChoice) {
		this.modeChoice = modeChoice;
		notifyDataSetChanged();

	}

	public int getModeChoice() {
		return modeChoice;
	}

	/**
	 * Day name, day, month abbreviation, year and 24-hour time, in the device locale.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.getDefault());

	public ListAdapter(Context context, int resource, List<ItemObject> objects) {
		super(context, resource, objects);
		this.resID = resource;
		// Both fields point to the caller's list itself; getCount and getItem read filteredData.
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
			holder.textView3 = (TextView) view.findViewById(R.id.textView3);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Writes only the tapped item's flag, so several items can be checked at once.
					ItemObject io = (ItemObject) v.getTag();
					io.checked = holder.checkBox.isChecked();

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
		} else if (item.file.getName().toLowerCase().endsWith(".zip")) {
			holder.imageView.setImageResource(R.drawable.zipfile);
		} else if (item.file.getName().toLowerCase().endsWith(".txt")) {
			holder.imageView.setImageResource(R.drawable.txtfile);
		} else {
			holder.imageView.setImageResource(R.drawable.file_one);
		}
		holder.textView1.setText(item.file.getName());
		dateLastModify.setTime(item.file.lastModified());
		String stringDesc;
		if (item.file.isDirectory()) {
			int cntItems = 0;

			try {
				// If the folder cannot be listed, listFiles returns null and the caught exception
				// leaves the count at 0.
				cntItems = item.file.listFiles().length;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			stringDesc = this.dateFormat.format(dateLastModify) + "\n" + cntItems + " " + getContext().getString(R.string.items);
		} else {

			// Files show the value from Miscfuns.getFolderOrFileSize, formatted by Formatter in
			// short units.
			stringDesc = this.dateFormat.format(dateLastModify) + "\n" + Formatter.formatShortFileSize(getContext(), Miscfuns.getFolderOrFileSize(item.file));
		}
		holder.textView2.setText(stringDesc);
		holder.checkBox.setChecked(item.checked);
		holder.checkBox.setTag(item);

		// A value other than the two constants leaves the checkbox visibility that the recycled
		// row already had.
		if (modeChoice == MODE_SingleChoice) {
			holder.checkBox.setVisibility(View.GONE);
		} else if (modeChoice == MODE_MultiChoice) {
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		// Checked rows get pale green and the rest light gray, in either mode, so a checked item
		// stays marked even when its checkbox is hidden.
		view.setBackgroundColor(item.checked ? Color.rgb(225, 255, 225) : Color.rgb(245, 245, 245));

		if (item.file.isHidden()) {
			holder.textView3.setText(R.string.hidden);
			holder.textView3.setVisibility(View.VISIBLE);
		} else {
			// Cleared and hidden so that a row recycled from a hidden file does not keep the
			// label.
			holder.textView3.setText("");
			holder.textView3.setVisibility(View.GONE);
		}

		return view;
	}

	public static class ViewHolder {
		ImageView imageView;
		TextView textView1, textView2, textView3;
		CheckBox checkBox;
	}
}
