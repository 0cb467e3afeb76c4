/*
 * Shows a settings dialog with one checkbox bound to the "auto_clean_cache" preference that
 * BootReceiver reads. onCreate loads the stored value into the checkbox and gets the analytics
 * tracker, and onStart then reports a screen view. OK writes the checkbox state and closes; Cancel
 * closes without saving, so any toggle is lost.
 */
package com.quavino.andutilities.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

public class SettingDialog extends Dialog {

	CheckBox checkBoxAutoCleanCache;
	Tracker mTracker;

	public SettingDialog(Context context) {
		super(context, R.style.cust_dialog);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// mTracker is set in onCreate, which the dialog runs before onStart on its first show, so
		// it is already assigned here.
		mTracker.setScreenName("SettingDialog");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_dialog);

		// get the default tracker
		MainApp application = (MainApp) MainApp.getApplication();
		mTracker = application.getDefaultTracker();

		// set up views
		checkBoxAutoCleanCache = (CheckBox) findViewById(R.id.checkBoxAutoCleanCache);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(MainApp.getContext());
		// Defaults to false when the key has never been written, the same default BootReceiver
		// uses.
		checkBoxAutoCleanCache.setChecked(sp.getBoolean("auto_clean_cache", false));

		Button btnOK = (Button) findViewById(R.id.button_Ok);
		View.OnClickListener onOkClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(MainApp.getContext());
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto_clean_cache",
						checkBoxAutoCleanCache.isChecked());
				// commit stores the value synchronously before the dialog is dismissed.
				editor.commit();
				
				dismiss();
			}
		};
		btnOK.setOnClickListener(onOkClickListener);
		
		Button btnCancel = (Button) findViewById(R.id.button_Cancel);
		View.OnClickListener onCancelClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		btnCancel.setOnClickListener(onCancelClickListener);
	}
}
