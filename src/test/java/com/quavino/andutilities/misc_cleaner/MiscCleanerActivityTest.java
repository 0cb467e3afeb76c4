/*
 * Tests one-click maintenance. It puts a file in the downloads, Bluetooth, DCIM/.thumbnails and
 * Games folders and registers an app with cache. It then runs Analyze from the main screen and
 * dismisses the completion dialog. Finally it unchecks one row, runs Clean and checks what was
 * removed, the app's cache size, the toast and the log. Its helpers put, row and analyze are
 * shared with the other cleaner tests in this package.
 */
package com.quavino.andutilities.misc_cleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.widget.TextView;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiscCleanerActivityTest {

	/**
	 * Creates an empty file, making parent folders first, and returns it.
	 */
	static File put(File dir, String path) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		return f;
	}

	static File put(String path) throws Exception {
		return put(Environment.getExternalStorageDirectory(), path);
	}

	/**
	 * Index of the first row whose file has this name; rows without a file are skipped, and -1
	 * means none.
	 */
	static int row(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).file != null && adapter.getItem(i).file.getName().equals(name)) return i;
		return -1;
	}

	/** Opens the one-click maintenance screen, runs Analyze and answers the rows found. */
	static List<JunkObject> analyze() throws Exception {
		// Built without an intent, unlike the main screen route. The adapter's own filteredData
		// list is returned.
		final MiscCleanerActivity activity = Robolectric.buildActivity(MiscCleanerActivity.class).setup().get();
		activity.buttonAnalyze.performClick();
		Background.waitFor(() -> activity.listAdapter != null);
		return activity.listAdapter.filteredData;
	}

	@Test
	public void analyzeThenCleanCheckedRows() throws Exception {
		File[] files = { put(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.bin"), put("Bluetooth/b.jpg"), put("DCIM/.thumbnails/t.jpg"), put("Games/x.apk") };
		// The returned stats object holds the app's 30000 bytes of cache and is checked for 0
		// after cleaning.
		PackageStats stats = TaskScanMiscTest.addApp("com.example.cache", 30000);
		MainActivity main = Background.startMain();
		main.findViewById(R.id.btnOneClickMaintenance).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final MiscCleanerActivity activity = Robolectric.buildActivity(MiscCleanerActivity.class, intent).setup().get();

		activity.buttonAnalyze.performClick();
		Background.waitFor(() -> activity.listAdapter != null);
		OneClickScanDialog dialog = (OneClickScanDialog) ShadowDialog.getLatestDialog();
		assertEquals("Scan completed", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.buttonViewResults.performClick();
		assertFalse(dialog.isShowing());
		// Five rows: the app's cache row first, then the four files.
		assertEquals(5, activity.listAdapter.getCount());
		assertEquals("com.example.cache", activity.listAdapter.getItem(0).packageName);
		for (File f : files) assertTrue(f.getName(), row(activity.listAdapter, f.getName()) >= 0);

		int keep = row(activity.listAdapter, "b.jpg");
		// Clicking a checked row unchecks it, so b.jpg is kept.
		activity.listView.performItemClick(null, keep, keep);
		assertFalse(activity.listAdapter.getItem(keep).checked);
		activity.buttonClean.performClick();
		Background.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		// Four items: three files plus the app cache.
		assertEquals("4 items removed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stats.cacheSize);
		assertFalse(files[0].exists() || files[2].exists() || files[3].exists());
		assertTrue(files[1].exists());
		assertEquals(1, activity.listAdapter.getCount());
		assertTrue(MainApp.getLogger().readLines().get(0).endsWith("One-click maintenance\n4 items removed"));
	}
}
