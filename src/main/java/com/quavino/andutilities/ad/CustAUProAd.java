/*
 * Custom layout that inflates an in-app upgrade banner into itself. When tapped, it opens the
 * unlocker package in Google Play and sends an "Ad" analytics event. The dialogs show it as a
 * fallback until a network banner loads.
 */
package com.quavino.andutilities.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.Global;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;
import com.quavino.andutilities.misc.Miscfuns;

public class CustAUProAd extends LinearLayout {

	LinearLayout linearLayoutMyAd;
	
	/**
	 * Only the two-argument constructor exists, which is the one the framework uses when inflating
	 * this view from XML.
	 */
	public CustAUProAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.cust_au_pro_ad, this);
		
		linearLayoutMyAd = (LinearLayout) findViewById(R.id.aupro_ad1);
		linearLayoutMyAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Miscfuns.OpenInGooglePlay(getContext(), Global.AU_PRO_PACKAGENAME);
				
				// Gets the tracker through the static application reference, because this view's
				// own context may be an activity rather than MainApp.
				MainApp application = (MainApp)MainApp.getApplication();
				Tracker mTracker = application.getDefaultTracker();
				
				mTracker.send(new HitBuilders.EventBuilder()
                	.setCategory("Ad")
                	.setAction("UpgradeToProButtonClicked")
                	.build());
			}
		});
	}
}
