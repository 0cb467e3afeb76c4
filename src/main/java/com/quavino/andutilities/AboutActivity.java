/*
 * Shows an about screen with the app label, version, installed-day count and contact text. It
 * offers upgrade and key-entry rows only while the app is not pro. onCreate binds the views,
 * attaches click handlers and fills the text once. onResume reports a screen view and re-runs
 * checkVersionPro, so the rows reflect any pro change made while the screen was away. Entering a
 * key goes through EnterKeyDialog, whose save callback re-checks pro state and sends an analytics
 * event once a key is accepted.
 */
package com.quavino.andutilities;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.ad.UpgradeToProDialog;
import com.quavino.andutilities.registration.EnterKeyDialog;

public class AboutActivity extends Activity {

	ImageView imageViewBack;
	TextView textView1, textView2, textView3, textView4, textView5;
	LinearLayout llUpgradeToPro, llEnterKey;
	TextView tvUpgradeToPro, tvEnterKey;

	Tracker mTracker;
	
	/**
	 * Shows or hides both rows together, based on Global.isPro(). That call reads preferences and
	 * checks for the unlocker package each time it runs.
	 */
	void checkVersionPro() {
		if (Global.isPro()) {
			llUpgradeToPro.setVisibility(View.GONE);
			llEnterKey.setVisibility(View.GONE);
		}
		else {
			llUpgradeToPro.setVisibility(View.VISIBLE);
			llEnterKey.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mTracker is assigned in onCreate, which the activity lifecycle always runs before
		// onResume.
		mTracker.setScreenName("AboutActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
        checkVersionPro();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);
		
		MainApp application = (MainApp) getApplication();
        mTracker = application.getDefaultTracker();
		
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		
		llUpgradeToPro = (LinearLayout) findViewById(R.id.llUpgradeToPro);
		tvUpgradeToPro = (TextView) findViewById(R.id.tvUpgradeToPro);
		
		llEnterKey = (LinearLayout) findViewById(R.id.llEnterKey);
		tvEnterKey = (TextView) findViewById(R.id.tvEnterKey);
		
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvUpgradeToPro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpgradeToProDialog dlg = new UpgradeToProDialog(AboutActivity.this);
				dlg.show();
				
			}
		});
		
		tvEnterKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnterKeyDialog dlg = new EnterKeyDialog(AboutActivity.this);
				dlg.setOnActionLicenser(new EnterKeyDialog.OnActionLicenser() {
					@Override
					public void onRegKeySaved() {
						// Refreshes the rows at once, so they hide without leaving the screen. The
						// success event is sent only if the saved key now passes
						// Global.isRegKeyAvail().
						checkVersionPro();
						
						if (Global.isRegKeyAvail()) {
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("Registration")
									.setAction("ActivateProSuccess")
									.build());
						}
					}
				});
				dlg.show();
			}
		});
		
		// If anything here throws, for example a failed package lookup, the stack trace is printed
		// and the remaining text views stay unfilled.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
			ApplicationInfo applicationInfo = manager.getApplicationInfo(this.getPackageName(), 0);
			
			// The title is the label, a space and the pro string, or just the label and a trailing
			// space when not pro. It is computed once here, and checkVersionPro does not update
			// it.
			textView1.setText(manager.getApplicationLabel(applicationInfo) + " " + 
					(Global.isPro() ? getString(R.string.pro) : ""));
			
			// For example, versionName "1.2" and versionCode 12 display as "1.2 (12)".
			textView2.setText(packageInfo.versionName + " (" + packageInfo.versionCode + ")");
			
			textView3.setText(MainActivity.getInstalledDays() + " " + getString(R.string.days));
			
			textView4.setText("http://www.utilsoft.example");

            textView5.setText("support@utilsoft.example");
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
