package com.quavino.andutilities.misc;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Storage and RAM figures shown on the main screen.
 */
public class Information {

	/**
	 * Total bytes of external storage.
	 */
	public static long getSDTotal() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getTotalBytes();
	}

	/**
	 * Bytes of external storage available to apps.
	 */
	public static long getSDAvail() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	/**
	 * Total RAM in bytes, as the activity manager reports it.
	 */
	public static long getRamTotal(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.totalMem;
	}

	/**
	 * Available RAM in bytes, as the activity manager reports it.
	 */
	public static long getRamAvail(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
}
