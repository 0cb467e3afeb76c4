package com.quavino.andutilities.misc;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers shared by the tools: packages, store page, files, contacts, root.
 */
public class Miscfuns {

	/**
	 * The usual places of a su binary on a rooted device.
	 */
	static final String[] SU_PATHS = {
		"/system/bin/su",
		"/system/xbin/su",
		"/sbin/su",
		"/system/su",
		"/system/bin/failsafe/su",
		"/system/sd/xbin/su",
		"/data/local/su",
		"/data/local/bin/su",
		"/data/local/xbin/su",
		"/su/bin/su"
	};

	/**
	 * True when the package manager knows the package.
	 */
	public static boolean isAppPresent(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the store page of the package in the store app, or the same page on the web when no
	 * store app takes the market link.
	 */
	public static void OpenInGooglePlay(Context context, String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * A file's length, or a folder's total over everything beneath it. Folders that cannot be
	 * listed count as 0.
	 */
	public static long getFolderOrFileSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] files = file.listFiles();
			if (files != null) {
				for (File item : files) {
					size += getFolderOrFileSize(item);
				}
			}
			return size;
		}
		return file.length();
	}

	/**
	 * Deletes a file, or a folder with everything beneath it.
	 */
	public static void DeleteFileOrDirectory(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			if (files != null) {
				for (File item : files) {
					DeleteFileOrDirectory(item);
				}
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Copies a file, or a folder with everything beneath it, to target, which is the new file or
	 * folder itself (not the folder to copy into). Returns true only when everything was copied.
	 */
	public static boolean copyFileOrDirectory(File source, File target) {
		try {
			if (source.isDirectory()) {
				// The entries are listed before target is made, so a folder pasted into itself
				// does not copy its own new copy.
				File[] files = source.listFiles();
				if (files == null || !target.mkdirs()) {
					return false;
				}
				boolean success = true;
				for (File item : files) {
					if (!copyFileOrDirectory(item, new File(target, item.getName()))) {
						success = false;
					}
				}
				return success;
			}

			InputStream in = new FileInputStream(source);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Adds every file beneath dir whose name ends with suffix, ignoring case.
	 */
	public static void FindFilesWithSuffix(File dir, String suffix, List<File> results) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		String suffixLower = suffix.toLowerCase();
		for (File item : files) {
			if (item.isDirectory()) {
				FindFilesWithSuffix(item, suffix, results);
			} else if (item.getName().toLowerCase().endsWith(suffixLower)) {
				results.add(item);
			}
		}
	}

	/**
	 * Adds the entries of dir whose whole name matches pattern: files when includeFiles, folders
	 * when includeFolders. With includeSubFolders every subfolder is searched the same way, whether
	 * or not its own name matches.
	 */
	public static void FindFilesWithWildcard(File dir, Pattern pattern, boolean includeSubFolders,
			boolean includeFiles, boolean includeFolders, List<File> results) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				if (includeFolders && pattern.matcher(item.getName()).matches()) {
					results.add(item);
				}
				if (includeSubFolders) {
					FindFilesWithWildcard(item, pattern, includeSubFolders, includeFiles, includeFolders, results);
				}
			} else if (includeFiles && pattern.matcher(item.getName()).matches()) {
				results.add(item);
			}
		}
	}

	/**
	 * The display name of the contact with that number, or null when none matches or the provider
	 * answers nothing.
	 */
	public static String getContactNameFromNumber(Context context, String number) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String name = null;
		if (cursor.moveToFirst()) {
			name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		cursor.close();
		return name;
	}

	/**
	 * A duration as hours:minutes:seconds, two digits each (95000 gives 00:01:35), with the
	 * milliseconds appended after a dot when showMillis (00:01:35.000).
	 */
	public static String formatInterval(long millis, boolean showMillis) {
		long hr = millis / 3600000;
		long min = (millis / 60000) % 60;
		long sec = (millis / 1000) % 60;
		long ms = millis % 1000;
		if (showMillis) {
			return String.format(Locale.US, "%02d:%02d:%02d.%03d", hr, min, sec, ms);
		}
		return String.format(Locale.US, "%02d:%02d:%02d", hr, min, sec);
	}

	/**
	 * The first su binary found in the usual places, or null when there is none.
	 */
	static String findSu() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return path;
			}
		}
		return null;
	}

	/**
	 * Whether the device has a su binary in one of the usual places.
	 */
	public static boolean isRooted() {
		return findSu() != null;
	}

	/**
	 * Through su, remounts /system writable, removes each APK file and uninstalls each package.
	 * True only when the root shell ran and exited with success. Where isRooted() is false nothing
	 * is run and the result is false.
	 */
	public static boolean delSystemApp(List<String> apkPaths, List<String> pkgNames) {
		String su = findSu();
		if (su == null) {
			return false;
		}
		try {
			Process process = Runtime.getRuntime().exec(su);
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("mount -o rw,remount /system\n");
			for (String apkPath : apkPaths) {
				os.writeBytes("rm \"" + apkPath + "\"\n");
			}
			for (String pkgName : pkgNames) {
				os.writeBytes("pm uninstall " + pkgName + "\n");
			}
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			return process.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * An alert with that title and message and one button that closes it.
	 */
	public static void showInfoMessage(Context context, String message, String title, String buttonText) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonText, null)
				.show();
	}
}
