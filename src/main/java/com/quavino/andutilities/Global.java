/*
 * Holds package-name and URL constants and decides pro status. The app counts as pro if the stored
 * registration key contains a fixed marker, or if the unlocker package is installed. Both checks
 * read current state on every call; nothing is cached.
 */
package com.quavino.andutilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quavino.andutilities.misc.Miscfuns;

public class Global {
	public static final String AU_PACKAGENAME = "com.quavino.andutilities";
	public static final String AU_PRO_PACKAGENAME = "com.quavino.andutilities_pro_unlocker";
	
	public static final String SERVER_UPDATE_URL = "http://www.utilsoft.example/download/au_update.xml";
	
	public static final int TRIAL_DAY_NOT_SHOW_AD = 3;

    public static boolean isRegKeyAvail() {
		Context context = MainApp.getContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key defaults to an empty string, so the check returns false. Lowercasing the
		// stored value makes the match ignore its case.
		String regkey = preferences.getString("regkey", "");
		boolean flag = regkey.toLowerCase().contains("reg_key_marker_placeholder");
		return flag;
	}
	
	public static boolean isPro() {
		boolean flag = isRegKeyAvail() || Miscfuns.isAppPresent(Global.AU_PRO_PACKAGENAME, 
				MainApp.getContext());
		return flag;
	}
}
