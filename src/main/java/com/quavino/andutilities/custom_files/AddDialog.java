/*
 * Dialog for adding or editing one CustomFileObject: four radio buttons pick its kind, and the
 * fields below them show or hide to match. The caller must set mode and customFileObject before
 * the dialog is first shown, because onCreate reads both and init copies the object's values into
 * the controls. On OK, collect validates the inputs and writes them back into that same object,
 * which is then handed to the listener. Neither OK nor Cancel dismisses the dialog itself; that is
 * left to the listener.
 */
package com.quavino.andutilities.custom_files;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavino.andutilities.R;
import com.quavino.andutilities.file_choose_dialog.FileDialog;
import com.quavino.andutilities.file_choose_dialog.ItemObject;

public class AddDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {

	public AddDialog(Context context) {
		super(context);
	}

	public static int MODE_ADD = 1;
	public static int MODE_EDIT = 2;

	/**
	 * Only picks the title; a value other than the two constants leaves the default title.
	 */
	public int mode = MODE_ADD;
	/**
	 * Edited in place by collect, so the caller's own reference already holds the new values when
	 * onOK runs.
	 */
	public CustomFileObject customFileObject = null;

	TextView h1;
	/**
	 * r1 to r4 stand for file, file list, folder and folder list, in that order, as init and
	 * collect map them.
	 */
	RadioButton r1, r2, r3, r4;
	TextView h2, h3, h4;
	EditText e1, e2;
	CheckBox ck1;
	Button b1;
	Button buttonOK;
	Button buttonCancel;

	interface OnActionListener {
		public void onOK(CustomFileObject result);

		public void onCancel();
	}

	OnActionListener onActionListener;

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	void init() {
		// With no object, the radio buttons and text fields keep their layout defaults.
		if (customFileObject != null) {
			r1.setChecked(customFileObject.type == CustomFileObject.TYPE_FILE);
			r2.setChecked(customFileObject.type == CustomFileObject.TYPE_FILE_LIST);
			r3.setChecked(customFileObject.type == CustomFileObject.TYPE_FOLDER);
			r4.setChecked(customFileObject.type == CustomFileObject.TYPE_FOLDER_LIST);

			e1.setText(customFileObject.path);
			e2.setText(customFileObject.searchWildcard);
			ck1.setChecked(customFileObject.includeSubFolder);
		}
	}

	/**
	 * Returns true only when a kind is selected and its required fields are filled. Each failure
	 * shows a toast and returns false before anything is written, so a rejected OK leaves the
	 * object unchanged.
	 */
	boolean collect() {
		boolean result = false;

		if (customFileObject != null) {
			if (r1.isChecked()) {
				if (e1.getText().toString().length() == 0) {
					Toast.makeText(getContext(),
							R.string.enter_valid_file_path, Toast.LENGTH_LONG)
							.show();
					return result;
				}

				// For the single file and single folder kinds, the wildcard and subfolder flag are
				// not touched, so they keep whatever values the object already had.
				customFileObject.type = CustomFileObject.TYPE_FILE;
				customFileObject.path = e1.getText().toString();
			} else if (r2.isChecked()) {
				if (e1.getText().toString().length() == 0) {
					Toast.makeText(getContext(), R.string.enter_valid_path,
							Toast.LENGTH_LONG).show();
					return result;
				}

				// For example, a list kind with a path but an empty wildcard shows the wildcard
				// toast and returns false, and nothing is written.
				if (e2.getText().toString().length() == 0) {
					Toast.makeText(getContext(), R.string.enter_valid_wildcard,
							Toast.LENGTH_LONG).show();
					return result;
				}

				customFileObject.type = CustomFileObject.TYPE_FILE_LIST;
				customFileObject.path = e1.getText().toString();
				customFileObject.searchWildcard = e2.getText().toString();
				customFileObject.includeSubFolder = ck1.isChecked();
			} else if (r3.isChecked()) {
				if (e1.getText().toString().length() == 0) {
					Toast.makeText(getContext(), R.string.enter_valid_path,
							Toast.LENGTH_LONG).show();
					return result;
				}

				customFileObject.type = CustomFileObject.TYPE_FOLDER;
				customFileObject.path = e1.getText().toString();
			} else if (r4.isChecked()) {
				if (e1.getText().toString().length() == 0) {
					Toast.makeText(getContext(), R.string.enter_valid_path,
							Toast.LENGTH_LONG).show();
					return result;
				}

				if (e2.getText().toString().length() == 0) {
					Toast.makeText(getContext(), R.string.enter_valid_wildcard,
							Toast.LENGTH_LONG).show();
					return result;
				}

				customFileObject.type = CustomFileObject.TYPE_FOLDER_LIST;
				customFileObject.path = e1.getText().toString();
				customFileObject.searchWildcard = e2.getText().toString();
				customFileObject.includeSubFolder = ck1.isChecked();
			} else {
				Toast.makeText(getContext(), R.string.select_a_type,
						Toast.LENGTH_LONG).show();
				return result;
			}

			result = true;
		} else {
			// A null object cannot be filled, so OK reports an invalid parameter instead.
			Toast.makeText(getContext(), R.string.invalid_parameter,
					Toast.LENGTH_LONG).show();
		}

		return result;
	}

	/**
	 * Every field's visibility is set for each kind, so switching kinds never leaves stale fields
	 * showing; with no button checked nothing changes. The two list kinds differ only in the
	 * wildcard hint text.
	 */
	void updateUI() {
		if (r1.isChecked()) {
			h2.setVisibility(View.VISIBLE);
			e1.setVisibility(View.VISIBLE);
			b1.setVisibility(View.VISIBLE);
			h3.setVisibility(View.GONE);
			e2.setVisibility(View.GONE);
			h4.setVisibility(View.GONE);
			ck1.setVisibility(View.GONE);

			h2.setText(R.string.enter_file_location);
		} else if (r2.isChecked()) {
			h2.setVisibility(View.VISIBLE);
			e1.setVisibility(View.VISIBLE);
			b1.setVisibility(View.VISIBLE);
			h3.setVisibility(View.VISIBLE);
			e2.setVisibility(View.VISIBLE);
			h4.setVisibility(View.VISIBLE);
			ck1.setVisibility(View.VISIBLE);

			h2.setText(R.string.search_for_folder);
			h3.setText(R.string.name_match_wildcard);
		} else if (r3.isChecked()) {
			h2.setVisibility(View.VISIBLE);
			e1.setVisibility(View.VISIBLE);
			b1.setVisibility(View.VISIBLE);
			h3.setVisibility(View.GONE);
			e2.setVisibility(View.GONE);
			h4.setVisibility(View.GONE);
			ck1.setVisibility(View.GONE);

			h2.setText(R.string.enter_folder_location);
		} else if (r4.isChecked()) {
			h2.setVisibility(View.VISIBLE);
			e1.setVisibility(View.VISIBLE);
			b1.setVisibility(View.VISIBLE);
			h3.setVisibility(View.VISIBLE);
			e2.setVisibility(View.VISIBLE);
			h4.setVisibility(View.VISIBLE);
			ck1.setVisibility(View.VISIBLE);

			h2.setText(R.string.search_for_folder);
			h3.setText(R.string.folder_name_match_wildcard);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_files_add_dialog);

		if (mode == MODE_ADD) {
			setTitle(R.string.add_new);
		} else if (mode == MODE_EDIT) {
			setTitle(R.string.edit);
		}

		// Keeps a tap outside from closing the dialog without either listener callback running.
		setCanceledOnTouchOutside(false);

		h1 = (TextView) findViewById(R.id.h1);
		r1 = (RadioButton) findViewById(R.id.r1);
		r2 = (RadioButton) findViewById(R.id.r2);
		r3 = (RadioButton) findViewById(R.id.r3);
		r4 = (RadioButton) findViewById(R.id.r4);

		h2 = (TextView) findViewById(R.id.h2);
		e1 = (EditText) findViewById(R.id.e1);

		h3 = (TextView) findViewById(R.id.h3);
		e2 = (EditText) findViewById(R.id.e2);

		h4 = (TextView) findViewById(R.id.h4);
		ck1 = (CheckBox) findViewById(R.id.ck1);

		b1 = (Button) findViewById(R.id.b1);
		buttonOK = (Button) findViewById(R.id.button_Ok);
		buttonCancel = (Button) findViewById(R.id.button_Cancel);

		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When validation fails the dialog stays open, and the toast from collect is the
				// only feedback.
				if (collect()) {
					if (onActionListener != null) {
						onActionListener.onOK(customFileObject);
					}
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

		r1.setOnCheckedChangeListener(AddDialog.this);
		r2.setOnCheckedChangeListener(AddDialog.this);
		r3.setOnCheckedChangeListener(AddDialog.this);
		r4.setOnCheckedChangeListener(AddDialog.this);

		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker asks for a file only for the single file kind and for a folder for
				// the other three. The chosen path overwrites e1, and the picker closes on either
				// outcome.
				final FileDialog fd = new FileDialog(getContext());
				if (r1.isChecked()) {
					fd.type = FileDialog.TYPE_SELECTFILEONLY;
				}

				if (r2.isChecked()) {
					fd.type = FileDialog.TYPE_SELECTFOLDERONLY;
				}

				if (r3.isChecked()) {
					fd.type = FileDialog.TYPE_SELECTFOLDERONLY;
				}

				if (r4.isChecked()) {
					fd.type = FileDialog.TYPE_SELECTFOLDERONLY;
				}

				fd.setOnActionListener(new FileDialog.OnActionListener() {

					@Override
					public void onOK(ItemObject result) {
						e1.setText(result.file.getPath());
						fd.dismiss();
					}

					@Override
					public void onCancel() {
						fd.dismiss();
					}
				});

				fd.show();
			}
		});

		// init runs before updateUI so the visible fields match the kind taken from the object.
		init();
		updateUI();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateUI();
	}

}
