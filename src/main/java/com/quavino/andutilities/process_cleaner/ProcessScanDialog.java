/*
 * Progress dialog shown while processes are scanned, with a text line for percentages, an ad area
 * and a button that closes it. onCreate inflates the layout, gets the shared tracker, starts a
 * banner ad request and, for pro users, hides the ad space and the title. The host activity writes
 * progress through setTextViewText and, after the scan, may hide textView and reveal
 * buttonViewResults, which is why both fields are public.
 */
package com.quavino.andutilities.process_cleaner;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.Global;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;
import com.quavino.andutilities.ad.CustAUProAd;

public class ProcessScanDialog extends Dialog {

	public Button buttonViewResults;

	Tracker mTracker;

	public ProcessScanDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		mTracker.setScreenName("ProcessScanDialog");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	CustAUProAd viewAd;
	FrameLayout frameLayoutAdSpace;

	public TextView textView;

	/**
	 * Requires onCreate to have run, that is the dialog shown once, because textView is only
	 * assigned there.
	 */
	public void setTextViewText(String text)
	{
		textView.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.scandialog_processcleaner);

		//Obtain the shared Tracker instance.
		MainApp application = (MainApp) MainApp.getApplication();
		mTracker = application.getDefaultTracker();
		
		textView = (TextView)this.findViewById(R.id.textView);

		viewAd = (CustAUProAd)this.findViewById(R.id.viewAd);

		final AdView mAdView = (AdView)findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Once the banner loads it is made visible over the custom placeholder view, which is
		// hidden, and a tracker event is sent.
		mAdView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				mAdView.setVisibility(View.VISIBLE);
				viewAd.setVisibility(View.INVISIBLE);
				
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Ad")
						.setAction("ProcessScanDialogAdLoaded")
						.build());
			}
		});

		frameLayoutAdSpace = (FrameLayout)findViewById(R.id.adSpace);

		// Pro users see neither the ad space nor the title.
		if(Global.isPro())
		{
			frameLayoutAdSpace.setVisibility(View.GONE);
			this.findViewById(R.id.title).setVisibility(View.GONE);
		}

		buttonViewResults = (Button)findViewById(R.id.button_viewresults);
		// Closing here lets the host's results list, already bound before this button appears, be
		// seen.
		buttonViewResults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
