/*
 * Checks that the settings dialog writes auto_clean_cache only when OK is pressed. Cancel discards
 * a toggled checkbox, and a newly opened dialog reads the stored value back into its checkbox.
 */
package com.quavino.andutilities.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.quavino.andutilities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {

	/**
	 * Builds and shows a fresh dialog on the given activity, so its views are inflated and ready
	 * to click.
	 */
	static SettingDialog open(Activity a) {
		SettingDialog dlg = new SettingDialog(a);
		dlg.show();
		return dlg;
	}

	@Test
	public void storesAutoCleanCacheOnOkOnly() {
		Activity a = Robolectric.setupActivity(Activity.class);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
		SettingDialog dlg = open(a);
		assertFalse(dlg.checkBoxAutoCleanCache.isChecked());
		dlg.checkBoxAutoCleanCache.performClick();
		dlg.findViewById(R.id.button_Cancel).performClick();
		assertFalse(dlg.isShowing());
		// Cancel writes no key at all, not even false.
		assertFalse(sp.contains("auto_clean_cache"));

		dlg = open(a);
		assertFalse(dlg.checkBoxAutoCleanCache.isChecked());
		dlg.checkBoxAutoCleanCache.performClick();
		dlg.findViewById(R.id.button_Ok).performClick();
		assertFalse(dlg.isShowing());
		assertTrue(sp.getBoolean("auto_clean_cache", false));
		// A new dialog starts from the stored preference, so its checkbox is now checked.
		assertTrue(open(a).checkBoxAutoCleanCache.isChecked());
	}
}
