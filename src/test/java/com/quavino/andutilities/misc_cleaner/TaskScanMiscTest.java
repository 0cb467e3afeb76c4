/*
 * Tests the misc cleaner's scan under Robolectric. Each test seeds fake apps with cache sizes,
 * files under external storage, the clipboard, a custom file rule and misc_* preference switches,
 * then runs the scan and compares its whole result as one string. scanned renders every junk
 * object as a text row in a sorted set, so the order in which the scanner finds items does not
 * affect the checks.
 */
package com.quavino.andutilities.misc_cleaner;

import static com.quavino.andutilities.misc_cleaner.MiscCleanerActivityTest.put;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.custom_files.CustomFileObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class TaskScanMiscTest {

	/**
	 * Runs MiscCleanerActivityTest.analyze and writes each junk object as its type plus either its
	 * file path with the external storage root cut off, or, when it has no file, its package name
	 * and size. For example, a file at the root's W/a.tmp becomes "Custom_File_or_Directory_Item
	 * /W/a.tmp". The TreeSet sorts the rows and drops duplicates.
	 */
	static Set<String> scanned() throws Exception {
		Set<String> rows = new TreeSet<>();
		String root = Environment.getExternalStorageDirectory().getPath();
		for (JunkObject jo : MiscCleanerActivityTest.analyze())
			rows.add(jo.junkType + " " + (jo.file != null ? jo.file.getPath().replace(root, "") : jo.packageName + " " + jo.sizeInBytes));
		return rows;
	}

	/**
	 * Registers an installed package together with the PackageStats that package size queries
	 * answer from, and gives it an icon so that icon lookups for it return a drawable. It returns
	 * the stats so a caller can read or change cacheSize.
	 */
	static PackageStats addApp(String pkg, long cacheSize) {
		PackageInfo pi = Background.app(pkg, null, 0);
		PackageStats stats = new PackageStats(pkg);
		stats.cacheSize = cacheSize;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).addPackage(pi, stats);
		shadowOf(pm).setApplicationIcon(pkg, new ColorDrawable());
		return stats;
	}

	@Test
	public void categorySwitchesAndCacheThreshold() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// These two apps sit on either side of the threshold: only the one with 20481 bytes
		// appears below, so a cache must be larger than 20480 bytes to be listed.
		addApp("com.example.c20480", 20480);
		addApp("com.example.c20481", 20481);
		// This download is not expected in the result, because misc_DownloadsDir is switched off
		// below.
		put(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.bin");
		// There is one file per category. With the switches below, only s.png and W/a.tmp are
		// expected. W/atmp has no dot, so it does not match the custom pattern "*.tmp".
		for (String f : new String[] { "Bluetooth/b", "DCIM/.thumbnails/t", "Games/x.apk", "Pictures/Screenshots/s.png", "W/a.tmp", "W/atmp" })
			put(f);
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "hello"));
		CustomCleanerActivityTest.save(CustomFileObject.TYPE_FILE_LIST, "W", "*.tmp", false);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("misc_DownloadsDir", false)
				.putBoolean("misc_APKFiles", false).putBoolean("misc_BluetoothFolder", false).putBoolean("misc_ThumbnailCache", false)
				.putBoolean("misc_clipboard", false).putBoolean("misc_screenshots", true).putBoolean("misc_custom_files", true).commit();

		// The rows come out ordered by junk type because of the TreeSet. The app row shows package
		// name and byte size because it has no file.
		assertEquals("[App_Cache_Item com.example.c20481 20481, Custom_File_or_Directory_Item /W/a.tmp, Screenshots_Item /Pictures/Screenshots/s.png]",
				scanned().toString());
		// The files from the first pass remain on disk. Turning these categories off and the
		// clipboard on should leave the clipboard as the only item.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("misc_AppCache", false)
				.putBoolean("misc_screenshots", false).putBoolean("misc_custom_files", false).putBoolean("misc_clipboard", true).commit();
		// The clipboard item has no file, so its row shows a null package name and a size of 0.
		assertEquals("[Clipboard_item null 0]", scanned().toString());
	}

	@Test
	public void emptyFoldersSkipAndroidFolders() throws Exception {
		// e1 and p/q are empty leaves. The other two paths lie under a folder named Android, in
		// either letter case, and are expected to be skipped. p is not reported, since it contains
		// q.
		for (String d : new String[] { "e1", "Android/data/x", "a/ANDROID/b", "p/q" })
			new File(Environment.getExternalStorageDirectory(), d).mkdirs();
		put("full/f.txt");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("misc_empty_folders", true).commit();
		assertEquals("[Empty_Folder_Item /e1, Empty_Folder_Item /p/q]", scanned().toString());
	}
}
