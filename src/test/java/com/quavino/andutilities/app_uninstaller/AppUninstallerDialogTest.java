/*
 * Tests the app uninstaller dialog opened from MainActivity. Four apps are registered, one of them
 * flagged as a system app, and the test checks that the dialog lists only the non-system ones plus
 * the app itself. It toggles rows by clicking, checks the total size shown on the uninstall
 * button, and then checks that one ACTION_DELETE intent is started for each checked package.
 */
package com.quavino.andutilities.app_uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.widget.ListView;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUninstallerDialogTest {

	/** Registers an app with the given flags and a total size of 1000 bytes. */
	public static void addApp(Activity a, String pkg, int flags) {
		// Every app, system or not, gets a sourceDir under /system/app. app.one is still listed,
		// so the exclusion follows the FLAG_SYSTEM flag.
		PackageInfo pi = Background.app(pkg, pkg, flags);
		pi.applicationInfo.sourceDir = "/system/app/" + pkg + ".apk";
		PackageStats ps = new PackageStats(pkg);
		ps.codeSize = 1000;
		shadowOf(a.getPackageManager()).addPackage(pi, ps);
	}

	@Test
	public void startsDeleteScreensForCheckedApps() throws Exception {
		Activity a = Background.startMain();
		addApp(a, "app.one", 0);
		addApp(a, "app.sys", ApplicationInfo.FLAG_SYSTEM);
		addApp(a, "app.two", 0);
		addApp(a, "app.three", 0);
		a.findViewById(R.id.app_uninstaller).performClick();
		final AppUninstallerDialog dlg = (AppUninstallerDialog) ShadowDialog.getLatestDialog();
		Background.waitFor(() -> dlg.listView.getAdapter() != null);
		ListView lv = dlg.listView;
		List<String> names = new ArrayList<>();
		for (PkgInfo pi : dlg.pkgInfoList) {
			names.add(pi.getPkgName());
		}
		// Three non-system apps plus the app under test; app.sys is left out.
		assertEquals(4, lv.getAdapter().getCount());
		assertTrue(names.containsAll(Arrays.asList("app.one", "app.two", "app.three", a.getPackageName())));
		assertFalse(dlg.btnUninstall.isEnabled());
		// Each click toggles a row. app.one is clicked three times and ends checked, app.two twice
		// and ends unchecked, app.three once and ends checked. That makes two checked apps at 1000
		// bytes each, shown as "2.0 kB".
		for (String pkg : new String[] { "app.one", "app.two", "app.three", "app.two", "app.one", "app.one" }) {
			// The position comes from pkgInfoList, whose order is taken to match the adapter rows.
			lv.performItemClick(null, names.indexOf(pkg), 0);
		}
		assertEquals("Uninstall selected (2.0 kB)", dlg.btnUninstall.getText().toString());
		dlg.btnUninstall.performClick();
		assertFalse(dlg.isShowing());
		ShadowActivity sa = shadowOf(a);
		List<String> started = new ArrayList<>();
		for (Intent i; (i = sa.getNextStartedActivity()) != null; ) {
			assertEquals(Intent.ACTION_DELETE, i.getAction());
			started.add(i.getDataString());
		}
		// Sorted because the test does not depend on the order in which the delete screens start.
		Collections.sort(started);
		assertEquals(Arrays.asList("package:app.one", "package:app.three"), started);
	}
}
