/*
 * Asks the user to confirm leaving and forwards the Exit and Cancel buttons to a listener set by
 * the caller. onCreate fetches the shared tracker and starts a banner ad request. The built-in
 * CustAUProAd fallback stays visible until the banner loads, and then the banner is shown and the
 * fallback hidden. onStart reports a screen view with the tracker set in onCreate, which Dialog
 * runs before onStart on the first show.
 */
package com.quavino.andutilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.ad.CustAUProAd;

public class ExitConfirmDialog extends Dialog {

	public static interface OnActionListener {
		void onExit();
		void onCancel();
	}
	
	Button buttonCancel, buttonExit;
	/**
	 * Optional; while it is null, both buttons do nothing. The buttons never dismiss the dialog
	 * themselves, so the listener must handle that.
	 */
	OnActionListener actionListener;
	
	Tracker mTracker;
	CustAUProAd viewAd;
	
	public void setActionListener(OnActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public ExitConfirmDialog(Context context) {
		super(context);
	}
	
	@Override
    protected void onStart() {
        super.onStart();

        mTracker.setScreenName("ExitConfirmDialog");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_confirm_dialog);
		
		MainApp application = (MainApp)MainApp.getApplication();
        mTracker = application.getDefaultTracker();
        
		viewAd = (CustAUProAd) findViewById(R.id.viewAd);
		
		final AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				
				mAdView.setVisibility(View.VISIBLE);
				// Uses INVISIBLE rather than GONE, so the fallback keeps its space in the layout.
				viewAd.setVisibility(View.INVISIBLE);
			}
		});
		
		buttonCancel = (Button) findViewById(R.id.button_cancel);
		buttonExit = (Button) findViewById(R.id.button_exit);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) actionListener.onCancel();
			}
		});
		
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) actionListener.onExit();
			}
		});
	}
}
