/*
 * Shows a title-less dialog with two buttons: one opens the pro unlocker's store page through
 * Miscfuns.OpenInGooglePlay and then closes the dialog, the other only closes it.
 */
package com.quavino.andutilities.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.quavino.andutilities.Global;
import com.quavino.andutilities.R;
import com.quavino.andutilities.misc.Miscfuns;

/**
 * Tells what the pro unlocker adds and offers its store page. Buying happens in the store; this
 * dialog changes no pro state.
 */
public class UpgradeToProDialog extends Dialog {

	Button buttonUpgradeNow, buttonClose;

	public UpgradeToProDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because the platform
		// rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upgrade_to_pro_dialog);

		// The layout's button_ok and button_cancel act as upgrade and close, and the tests click
		// button_ok by that id.
		buttonUpgradeNow = (Button) findViewById(R.id.button_ok);
		buttonClose = (Button) findViewById(R.id.button_cancel);

		buttonUpgradeNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Miscfuns.OpenInGooglePlay(getContext(), Global.AU_PRO_PACKAGENAME);
				dismiss();
			}
		});

		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
