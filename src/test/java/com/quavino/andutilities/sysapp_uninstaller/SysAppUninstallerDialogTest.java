/*
 * Tests the system app uninstaller dialog opened from the main screen. Only FLAG_SYSTEM packages
 * are listed. Removing one without root closes the dialog and shows a failure alert naming the
 * package. Nothing is logged, and the app is still listed when the dialog is opened again.
 */
package com.quavino.andutilities.sysapp_uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;
import com.quavino.andutilities.app_uninstaller.AppUninstallerDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SysAppUninstallerDialogTest {

	/**
	 * The dialog loads its list in the background, so this waits until the adapter is set before
	 * returning.
	 */
	static SysAppUninstallerDialog open(Activity a) throws Exception {
		a.findViewById(R.id.button_uninstall_sysapp).performClick();
		final SysAppUninstallerDialog dlg = (SysAppUninstallerDialog) ShadowDialog.getLatestDialog();
		Background.waitFor(() -> dlg.listView.getAdapter() != null);
		return dlg;
	}

	@Test
	public void removeWithoutRootShowsFailureAndKeepsApp() throws Exception {
		Activity a = Background.startMain();
		AppUninstallerDialogTest.addApp(a, "app.user", 0);
		AppUninstallerDialogTest.addApp(a, "app.sys", ApplicationInfo.FLAG_SYSTEM);
		SysAppUninstallerDialog dlg = open(a);
		// app.user has no system flag, so only app.sys is counted.
		assertEquals(1, dlg.listView.getAdapter().getCount());
		assertEquals("app.sys", dlg.pkgInfoList.get(0).getPkgName());
		assertEquals("1 system apps found", dlg.textviewCounter.getText().toString());
		// Checking the single row is what enables the uninstall button.
		dlg.listView.performItemClick(null, 0, 0);
		assertTrue(dlg.btnUninstall.isEnabled());
		dlg.btnUninstall.performClick();
		assertFalse(dlg.isShowing());
		assertEquals("Failed to remove these apps:\napp.sys\n\nMake sure the device is rooted.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed removal writes no log entry.
		assertTrue(MainApp.getLogger().readLines().isEmpty());
		// The package was not removed, so a fresh dialog still lists it first.
		assertEquals("app.sys", open(a).pkgInfoList.get(0).getPkgName());
	}
}
