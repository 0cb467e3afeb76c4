/*
 * Starts the cache-cleaning service when a broadcast arrives, but only if the "auto_clean_cache"
 * preference is true, which SettingDialog writes.
 */
package com.quavino.andutilities.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.services.CleanCacheService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(MainApp.getContext());
		// A missing key reads as false, so auto cleaning stays off until the user turns it on and
		// saves.
		boolean bAutoCacheClean = sp.getBoolean("auto_clean_cache", false);

		if (bAutoCacheClean) {

			Intent startServiceIntent = new Intent(context,
					CleanCacheService.class);
			context.startService(startServiceIntent);

		}
	}

}
