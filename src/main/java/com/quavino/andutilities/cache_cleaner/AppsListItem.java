/*
 * Holds one app's package name, label, icon and cache size, set by the constructor and read
 * through the getters.
 */
package com.quavino.andutilities.cache_cleaner;

import android.graphics.drawable.Drawable;

/**
 * One app and the size of its cache, as found by TaskScanAppCache.
 */
public class AppsListItem {
	/**
	 * In bytes.
	 */
	long cacheSize;
	String packageName;
	String applicationName;
	Drawable applicationIcon;

	/**
	 * The argument order differs from the field order, with cacheSize last.
	 */
	public AppsListItem(String packageName, String applicationName, Drawable applicationIcon, long cacheSize)
	{
		this.packageName = packageName;
		this.applicationName = applicationName;
		this.applicationIcon = applicationIcon;
		this.cacheSize = cacheSize;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public Drawable getApplicationIcon() {
		return applicationIcon;
	}

	public long getCacheSize() {
		return cacheSize;
	}

}
