// Stand-in for Google Play Services' analytics tracker, which the registries here do not serve.
// It sends nothing: hits are dropped on this device.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
