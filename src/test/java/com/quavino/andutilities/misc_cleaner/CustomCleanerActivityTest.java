/*
 * Tests the custom cleaner against entries written straight into the custom files screen's
 * storage. The first test runs Analyze and Clean through the activity and checks that only checked
 * rows are removed, along with the toast, the remaining row and the log. The second runs the scan
 * task directly to pin down how name patterns match files and folders.
 */
package com.quavino.andutilities.misc_cleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;
import com.quavino.andutilities.custom_files.CustomFileObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class CustomCleanerActivityTest {

	/**
	 * Resolves a path relative to external storage.
	 */
	static File ext(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** Saves the custom entries the way the custom files screen keeps them. */
	static void save(Object... entries) throws Exception {
		ArrayList<CustomFileObject> list = new ArrayList<>();
		// Entries come in groups of four: type, path under external storage, wildcard and
		// include-subfolders flag. A count that is not a multiple of four runs off the array.
		for (int i = 0; i < entries.length; i += 4) {
			CustomFileObject cfo = new CustomFileObject();
			cfo.type = (Integer) entries[i];
			cfo.path = ext((String) entries[i + 1]).getPath();
			cfo.searchWildcard = (String) entries[i + 2];
			cfo.includeSubFolder = (Boolean) entries[i + 3];
			list.add(cfo);
		}
		// The list is written as one object, and MODE_PRIVATE replaces any earlier
		// cust_files.objs.
		ObjectOutputStream oos = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("cust_files.objs", Context.MODE_PRIVATE));
		oos.writeObject(list);
		oos.close();
	}

	@Test
	public void analyzeThenCleanChecked() throws Exception {
		File old = MiscCleanerActivityTest.put("old.txt");
		File cache = MiscCleanerActivityTest.put("Cache/c.bin").getParentFile();
		// Two entries: the file old.txt and the folder Cache.
		save(CustomFileObject.TYPE_FILE, "old.txt", "*", true, CustomFileObject.TYPE_FOLDER, "Cache", "*", true);
		MainActivity main = Background.startMain();
		main.findViewById(R.id.custom_cleaner).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final CustomCleanerActivity activity = Robolectric.buildActivity(CustomCleanerActivity.class, intent).setup().get();

		activity.buttonAnalyze.performClick();
		// The adapter is created only when the background scan ends, so its appearance means the
		// rows are ready.
		Background.waitFor(() -> activity.listAdapter != null);
		assertEquals(2, activity.listAdapter.getCount());
		assertEquals(cache, activity.listAdapter.getItem(1).file);
		// Rows start checked, and clicking row 1, the Cache folder, unchecks it. So only old.txt
		// is removed, and Cache keeps c.bin and stays listed.
		activity.listView.performItemClick(null, 1, 1);
		activity.buttonClean.performClick();
		// Cleaning runs in the background; the first toast marks its end.
		Background.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("1 items removed", ShadowToast.getTextOfLatestToast());
		assertFalse(old.exists());
		assertTrue(new File(cache, "c.bin").exists());
		assertEquals(1, activity.listAdapter.getCount());
		// The newest log entry ends with the screen title and the count on the next line.
		assertTrue(MainApp.getLogger().readLines().get(0).endsWith("Custom cleaner\n1 items removed"));
	}

	@Test
	public void wildcardsMatchWholeNamesIgnoringCase() throws Exception {
		for (String f : new String[] { "W/a.tmp", "W/B.TMP", "W/atmp", "W/a.tmp.bak", "W/sub/c.tmp", "W/cache/f", "W/sub/cAche/f", "W/caache/f", "W/x.tmp/f" })
			MiscCleanerActivityTest.put(f);
		// Matching *.tmp against the files directly in W gives a.tmp and B.TMP, since case is
		// ignored. atmp, a.tmp.bak and sub/c.tmp do not match, the last because subfolders are
		// off. Matching c?che against folders at any depth gives cache and sub/cAche but not
		// caache, since ? takes one character. The folder x.tmp is not listed.
		save(CustomFileObject.TYPE_FILE_LIST, "W", "*.tmp", false, CustomFileObject.TYPE_FOLDER_LIST, "W", "c?che", true);
		final List<List<JunkObject>> found = new ArrayList<>();
		TaskScanCustomFiles task = new TaskScanCustomFiles(RuntimeEnvironment.getApplication());
		task.setOnActionListener(new TaskScanCustomFiles.OnActionListener() {
			public void onScanStarted(Context cxt) {
			}

			public void onScanProgressUpdated(Context cxt, String msg) {
			}

			public void onScanCompleted(Context cxt, List<JunkObject> junkFiles) {
				found.add(junkFiles);
			}
		});
		task.execute();
		Background.waitFor(() -> !found.isEmpty());
		Set<String> names = new TreeSet<>();
		for (JunkObject jo : found.get(0))
			names.add(jo.file.getPath().substring(ext("W").getPath().length()));
		assertEquals("[/B.TMP, /a.tmp, /cache, /sub/cAche]", names.toString());
	}
}
