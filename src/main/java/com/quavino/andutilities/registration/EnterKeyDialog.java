/*
 * Shows a dialog where the user types a registration key. OK stores a non-empty key under "regkey"
 * in the default shared preferences, notifies the optional listener and closes the dialog. Cancel
 * closes it without saving anything.
 */
package com.quavino.andutilities.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

public class EnterKeyDialog extends Dialog {

	Button buttonOK;
	Button buttonCancel;
	EditText editText;

	OnActionLicenser onActionLicenser;

	public EnterKeyDialog(Context context) {
		super(context);
	}

	public void setOnActionLicenser(OnActionLicenser onActionLicenser) {
		this.onActionLicenser = onActionLicenser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterkey_dialog);
		setTitle(R.string.enter_registration_key);

		// find views
		editText = (EditText) findViewById(R.id.editText);
		buttonOK = (Button) findViewById(R.id.button_ok);
		buttonCancel = (Button) findViewById(R.id.button_cancel);

		// do event handlers
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input only shows a toast and leaves the dialog open so the user can retry;
				// text made only of spaces passes this check and is saved as is.
				if (editText.getText().toString().length() == 0) {
					Toast.makeText(getContext(), R.string.invalid_parameter,
							Toast.LENGTH_LONG).show();
				} else {
					// Save license key in shared preferences
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(MainApp.getContext());
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("regkey", editText.getText().toString());
					// commit writes synchronously, so the key is already stored when the listener
					// below runs.
					editor.commit();

					// The listener is optional; without one the key is still saved and the dialog
					// still closes.
					if (onActionLicenser != null) {
						onActionLicenser.onRegKeySaved();
					}

					dismiss();
				}
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface OnActionLicenser {
		void onRegKeySaved();
	}
}
