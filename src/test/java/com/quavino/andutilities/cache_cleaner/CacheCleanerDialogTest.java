/*
 * Tests the cache cleaner dialog opened from MainActivity. Three apps are registered with cache
 * sizes of 30000, 50000 and exactly 20480 bytes. The test checks that only caches above 20480
 * bytes are listed and that the summary text reports their count and total. After Clean All it
 * checks the toast, the newest log line and the refreshed storage figure on the main screen.
 * Reopening the dialog then finds no caches and hides the button.
 */
package com.quavino.andutilities.cache_cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.widget.TextView;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanerDialogTest {

	/**
	 * Only the cache size is set, so the dialog's figures come from cacheSize alone.
	 */
	static void addApp(Activity a, String pkg, long cache) {
		PackageInfo pi = Background.app(pkg, pkg, 0);
		PackageStats ps = new PackageStats(pkg);
		ps.cacheSize = cache;
		shadowOf(a.getPackageManager()).addPackage(pi, ps);
	}

	static CacheCleanerDialog open(Activity a) throws Exception {
		a.findViewById(R.id.cache_cleaner).performClick();
		final CacheCleanerDialog dlg = (CacheCleanerDialog) ShadowDialog.getLatestDialog();
		// The list is filled by a background scan, so the test polls until the adapter exists.
		Background.waitFor(() -> dlg.listView.getAdapter() != null);
		return dlg;
	}

	@Test
	public void listsCachesOver20KiBAndCleansThemAll() throws Exception {
		Activity a = Background.startMain();
		addApp(a, "app.one", 30000);
		addApp(a, "app.two", 50000);
		// Exactly 20 KiB. Its absence from the list shows that only caches strictly larger than
		// 20480 bytes are listed.
		addApp(a, "app.small", 20480);
		final CacheCleanerDialog dlg = open(a);
		assertEquals(2, dlg.listView.getAdapter().getCount());
		assertEquals("app.one", ((AppsListItem) dlg.listView.getAdapter().getItem(0)).getApplicationName());
		assertEquals("app.two", ((AppsListItem) dlg.listView.getAdapter().getItem(1)).getApplicationName());
		assertEquals("30 kB", ((TextView) dlg.listView.getChildAt(0).findViewById(R.id.app_size)).getText().toString());
		// 30000 + 50000 = 80000 bytes, shown in decimal units as "80 kB", just as 30000 shows as
		// "30 kB".
		assertEquals("2 apps found with 80 kB of cache", dlg.tvCounter.getText().toString());

		// Gives the external storage directory 1000 blocks with 250 free and 250 available. After
		// cleaning, the main screen's total storage text shows "4.10 MB".
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
		dlg.btnCleanAll.performClick();
		Background.waitFor(() -> !dlg.isShowing());
		String msg = "80 kB of cache files have been removed";
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		// The newest log entry comes first and ends with a newline followed by the toast text.
		assertTrue(MainApp.getLogger().readLines().get(0).endsWith("\n" + msg));
		assertEquals("4.10 MB", ((TextView) a.findViewById(R.id.totalStorageText)).getText().toString());

		CacheCleanerDialog again = open(a);
		// The earlier clean emptied every listed cache, so the new scan lists nothing and the
		// header shows the no-items text.
		assertEquals(0, again.listView.getAdapter().getCount());
		assertEquals(a.getString(R.string.no_cache_items_were_found), again.tvHeader.getText().toString());
		assertFalse(again.btnCleanAll.isShown());
	}
}
