// Stand-in for Google Play Services' ad listener, which the registries here do not serve.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
