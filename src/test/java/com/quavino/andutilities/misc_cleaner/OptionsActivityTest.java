/*
 * Tests the options screen. Every checkbox in the group holding the downloads option is flipped
 * once. The test then checks that each choice is saved to the default shared preferences and
 * restored when the screen is rebuilt, and that the custom files button starts that screen. Last,
 * the saved choices must shape the one-click scan, which here finds only a background process row.
 */
package com.quavino.andutilities.misc_cleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.R;
import com.quavino.andutilities.custom_files.CustomFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.PhoneActivityManager;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	/**
	 * Builds a running-process entry for pkg. flags >= 0 also installs a package with those flags,
	 * the label "App <pid>" and an icon; a negative value skips this, as for the test app itself.
	 */
	static ActivityManager.RunningAppProcessInfo process(int pid, String pkg, int flags) {
		if (flags >= 0) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(Background.app(pkg, "App " + pid, flags));
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
		}
		return new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] { pkg });
	}

	@Test
	public void checkboxesPersistAndDriveTheScan() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MiscCleanerActivityTest.put("keep.txt");
		MiscCleanerActivityTest.put(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.bin");
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The app itself, a system app and a user app; only the user app, pid 3, is expected in
		// the scan.
		shadowOf(am).setProcesses(Arrays.asList(process(1, context.getPackageName(), -1),
				process(2, "com.example.sys", ApplicationInfo.FLAG_SYSTEM), process(3, "com.example.user", 0)));
		// The scan reports this 2048 as 2048 * 1024.
		PhoneActivityManager.setTotalPss(3, 2048);

		MainActivity main = Background.startMain();
		main.findViewById(R.id.btnSettings).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class, intent).setup();
		OptionsActivity options = controller.get();
		List<CheckBox> boxes = new ArrayList<>();
		// Only CheckBox children of the downloads option's parent are collected, in layout order;
		// nested boxes would be missed.
		ViewGroup group = (ViewGroup) options.findViewById(R.id.clean_downloads_dir).getParent();
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof CheckBox) boxes.add((CheckBox) group.getChildAt(i));
		// The original states are kept so the rebuilt screen can be compared box by box.
		boolean[] before = new boolean[boxes.size()];
		for (int i = 0; i < before.length; i++) {
			before[i] = boxes.get(i).isChecked();
			boxes.get(i).performClick();
		}
		options.buttonCustomFiles.performClick();
		assertEquals(CustomFilesActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		options.imageViewBack.performClick();
		// The screen is closed and destroyed before the preferences are read.
		controller.pause().stop().destroy();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback passed is the opposite of the expected value, so a key that was never saved
		// fails.
		for (String key : ("misc_BackProcesses auto_clean_cache misc_all_call_logs misc_SMS misc_browser_history misc_empty_folders "
				+ "misc_custom_files misc_screenshots misc_wa_images misc_wa_audio misc_wa_video misc_wa_voice misc_wa_backup").split(" "))
			assertTrue(key, sp.getBoolean(key, false));
		for (String key : "misc_DownloadsDir misc_APKFiles misc_BluetoothFolder misc_ThumbnailCache misc_AppCache misc_clipboard".split(" "))
			assertFalse(key, sp.getBoolean(key, true));
		options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
		group = (ViewGroup) options.findViewById(R.id.clean_downloads_dir).getParent();
		// b advances only on CheckBox children, matching the indexes of before.
		for (int i = 0, b = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof CheckBox) assertEquals(!before[b++], ((CheckBox) group.getChildAt(i)).isChecked());

		// With downloads unchecked, a.bin is not listed.
		List<JunkObject> rows = MiscCleanerActivityTest.analyze();
		assertEquals(1, rows.size());
		JunkObject jo = rows.get(0);
		assertEquals(JunkObject.JunkType.Background_process_item, jo.junkType);
		assertEquals("App 3", jo.applicationName);
		assertEquals(2048 * 1024, jo.usedMemorySize);
	}
}
