// Stand-in for Google Play Services' banner ad view, which the registries here do not serve.
// It is a plain empty View: loadAd loads nothing, so the listener's onAdLoaded never fires.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void setAdListener(AdListener adListener) {
	}
}
