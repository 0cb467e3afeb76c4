/*
 * Shows one directory's entries in a list, starting at external storage, where the user marks one
 * entry with a radio button and confirms it. showCurrentDirectory rebuilds the list from
 * fileCurrentDirectory, and the up button and folder taps change that field before calling it
 * again. The OK handler reads the checked flags that the adapter keeps on ItemObject entries and
 * checks them against type. It then passes the chosen entry to the OnActionListener; the dialog
 * never dismisses itself.
 */
package com.quavino.andutilities.file_choose_dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavino.andutilities.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileDialog extends Dialog {
	/**
	 * Starting folder; each navigation replaces it and every later refresh reads it.
	 */
	File fileCurrentDirectory = Environment.getExternalStorageDirectory();
	Button buttonCancel, buttonOK, buttonUpLevel;
	ListView listView;
	TextView textViewHeader, emptyListText;
	OnActionListener onActionListener;
	ListAdapter listAdapter;

	/**
	 * The OK handler compares this with the two constants; any other value lets both files and
	 * folders through.
	 */
	public int type = TYPE_SELECTFILEONLY;
	public static int TYPE_SELECTFILEONLY = 1;
	public static int TYPE_SELECTFOLDERONLY = 2;

	public interface OnActionListener {
		public void onOK(ItemObject item);

		public void onCancel();
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	public FileDialog(Context context) {
		super(context);
	}

	/**
	 * Example: "Zoo", "b.txt", "Apple" sort as Apple, b.txt, Zoo, where a plain compare would put
	 * b.txt last. If anything throws, the pair counts as equal.
	 */
	public class SortIgnoreCase implements Comparator<File> {
		public int compare(File o1, File o2) {
			int result = 0;
			try {
				String s1 = o1.getName();
				String s2 = o2.getName();
				result = s1.toLowerCase().compareTo(s2.toLowerCase());
			} catch (Throwable e) {
			}
			return result;
		}
	}

	/**
	 * Builds fresh, unchecked items and a new adapter on every call, so a selection made in the
	 * previous folder is dropped.
	 */
	void showCurrentDirectory() {
		List<ItemObject> itemObjects = new ArrayList<ItemObject>();
		try {
			if (fileCurrentDirectory != null && fileCurrentDirectory.isDirectory()) {
				File[] files = fileCurrentDirectory.listFiles();
				// A folder that can't be read lists as empty, under its own header.
				if (files == null) files = new File[0];
				// Sorting once before the two passes keeps folders and files each in
				// case-insensitive name order.
				Arrays.sort(files, new SortIgnoreCase());

				// Directories are listed first, then files
				for (File file : files) {
					if (file.isDirectory()) {
						ItemObject io = new ItemObject();
						io.file = file;
						io.checked = false;
						itemObjects.add(io);
					}
				}
				for (File file : files) {
					if (!file.isDirectory()) {
						ItemObject io = new ItemObject();
						io.file = file;
						io.checked = false;
						itemObjects.add(io);
					}
				}
				// The header changes only when the current path is a directory, so a path that is
				// not one leaves the old text with an empty list.
				textViewHeader.setText(getContext().getString(R.string.current_location) + " " + fileCurrentDirectory.getPath());
			}
		} catch (Throwable e) {
			// On failure the items gathered so far are still shown.
			e.printStackTrace();
		}
		listAdapter = new ListAdapter(getContext(), R.layout.list_item_filedialog, itemObjects);
		listView.setAdapter(listAdapter);

		// Hidden at the filesystem root, where getParentFile returns null.
		buttonUpLevel.setVisibility(fileCurrentDirectory.getParentFile() == null ? View.GONE : View.VISIBLE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog);
		setTitle(R.string.select);

		// A stray tap outside the dialog cannot close it.
		setCanceledOnTouchOutside(false);

		buttonCancel = (Button) findViewById(R.id.button_cancel);
		buttonOK = (Button) findViewById(R.id.button_ok);
		buttonUpLevel = (Button) findViewById(R.id.button_uplevel);

		listView = (ListView) findViewById(R.id.listView);
		emptyListText = (TextView) findViewById(R.id.emptyElement);
		listView.setEmptyView(emptyListText);

		textViewHeader = (TextView) findViewById(R.id.textViewHeaderDesc);

		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ItemObject ioSelected = null;
				// Takes the first checked item; the radio handler keeps at most one checked.
				for (ItemObject ioIndex : listAdapter.filteredData) {
					if (ioIndex.checked) {
						ioSelected = ioIndex;
						break;
					}
				}
				if (ioSelected == null) {
					Toast.makeText(getContext(), R.string.please_select_an_item, Toast.LENGTH_LONG).show();
					return;
				}
				// Example: with the default type, a checked folder gets a toast and the listener
				// is not called.
				if (type == TYPE_SELECTFILEONLY && ioSelected.file.isDirectory()) {
					Toast.makeText(getContext(), R.string.you_can_select_file_only, Toast.LENGTH_LONG).show();
					return;
				}
				if (type == TYPE_SELECTFOLDERONLY && !ioSelected.file.isDirectory()) {
					Toast.makeText(getContext(), R.string.you_can_select_folder_only, Toast.LENGTH_LONG).show();
					return;
				}
				// The dialog stays open after both OK and Cancel; any dismissing is left to the
				// listener.
				if (onActionListener != null) {
					onActionListener.onOK(ioSelected);
				}
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onActionListener != null) {
					onActionListener.onCancel();
				}
			}
		});

		buttonUpLevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fileCurrentDirectory.getParentFile() != null) {
					fileCurrentDirectory = fileCurrentDirectory.getParentFile();
					showCurrentDirectory();
				}
			}
		});

		// A row tap only moves into folders; a tap on a file row does nothing, and selection
		// happens only through the radio button.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ItemObject io = listAdapter.getItem(position);
				if (io.file.isDirectory()) {
					fileCurrentDirectory = io.file;
					showCurrentDirectory();
				}
			}
		});

		// The first fill must come after the views are found, since showCurrentDirectory writes to
		// textViewHeader, listView and buttonUpLevel.
		showCurrentDirectory();
	}
}
