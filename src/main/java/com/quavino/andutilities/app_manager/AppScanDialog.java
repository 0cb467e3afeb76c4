/*
 * Progress dialog for the app scan. It exposes textView and buttonViewResults publicly so
 * AppManagerActivity can update progress and switch to a completed state. onCreate gets the shared
 * tracker and requests a banner ad, keeping the CustAUProAd fallback visible until the banner
 * loads. It then hides the fallback and sends an analytics event. For pro users, the ad space and
 * title are hidden. The view-results button only dismisses the dialog.
 */
package com.quavino.andutilities.app_manager;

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

public class AppScanDialog extends Dialog {

	public TextView textView;
	public Button buttonViewResults;
	
	FrameLayout frameLayoutAdSpace;
	
	Tracker mTracker;
	CustAUProAd viewAd;
	
	@Override
    protected void onStart() {
        super.onStart();

        mTracker.setScreenName("AppManagerScanDialog");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }    
	
	/**
	 * textView is null until onCreate runs on the first show, so call this method only after show.
	 */
	public void setTextViewText(String text) {
		textView.setText(text);
	}
	
	public AppScanDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scandialog_appmanager);
		
		MainApp application = (MainApp)MainApp.getApplication();
        mTracker = application.getDefaultTracker();
        
		textView = (TextView) findViewById(R.id.textView);
		
		viewAd = (CustAUProAd) findViewById(R.id.viewAd);
		
		final AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				
				mAdView.setVisibility(View.VISIBLE);
				viewAd.setVisibility(View.INVISIBLE);
				
				mTracker.send(new HitBuilders.EventBuilder()
                	.setCategory("Ad")
                	.setAction("AppManagerScanDialogAdLoaded")
                	.build());
			}
		});
	    
	    frameLayoutAdSpace = (FrameLayout) findViewById(R.id.adSpace);

	    // Pro state is read only once, when the dialog is first created.
	    if (Global.isPro()) {
	    	frameLayoutAdSpace.setVisibility(View.GONE);
	    	findViewById(R.id.title).setVisibility(View.GONE);
	    }
		
	    buttonViewResults = (Button) findViewById(R.id.button_viewresults);
	    buttonViewResults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls dismiss rather than cancel, so the activity's cancel listener, which would
				// finish the activity, does not fire.
				dismiss();
			}
		});
	}
}
