/*
 * Scans the installed packages one at a time on a worker thread, asking a shared
 * TaskGetInstalledPackages helper for each package's sizes and collecting label, icon and cache
 * size into a list. Each stage is passed on the main thread to the optional listener: started,
 * progress per package, then the finished list.
 */
package com.quavino.andutilities.cache_cleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.quavino.andutilities.app_uninstaller.TaskGetInstalledPackages;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the package manager for the cache size of every installed app in the background and returns
 * one item per app. Progress is published as (current, max).
 */
public class TaskScanAppCache extends AsyncTask<Void, Integer, List<AppsListItem>> {
	Context mContext;

	public interface OnActionListener {
		public void onScanStarted(Context context);
		public void onScanProgressUpdated(Context context, int current, int max);
		public void onScanCompleted(Context context, List<AppsListItem> apps);
	}

	// Its getPackageSize asks the package manager for one app's sizes.
	TaskGetInstalledPackages mSizeQuery;

	public TaskScanAppCache(Context cxt) {
		super();
		mContext = cxt;
		// Only its getPackageSize method and pkgCacheSize field are used here, and it is not run
		// as a task.
		mSizeQuery = new TaskGetInstalledPackages(cxt, TaskGetInstalledPackages.TYPE_LIST_ALL);
	}

	OnActionListener mOnActionListener;
	public void setOnActionListener(OnActionListener onActionListener) {
		mOnActionListener = onActionListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (null != mOnActionListener) {
			mOnActionListener.onScanStarted(mContext);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (null != mOnActionListener) {
			mOnActionListener.onScanProgressUpdated(mContext, values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(List<AppsListItem> result) {
		if (null != mOnActionListener) {
			mOnActionListener.onScanCompleted(mContext, result);
		}
	}

	@Override
	protected List<AppsListItem> doInBackground(Void... params) {
		PackageManager pm = mContext.getPackageManager();
		List<AppsListItem> apps = new ArrayList<AppsListItem>();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			// Progress is published before each package is processed and counts from 1, so with 40
			// packages the listener sees 1/40 through 40/40 even when some packages fail.
			publishProgress(i + 1, packs.size());
			PackageInfo pi = packs.get(i);
			ApplicationInfo ai = pi.applicationInfo;
			try {
				// The size stays 0 when the query fails.
				mSizeQuery.getPackageSize(pm, pi.packageName);
				// pkgCacheSize is read from the shared helper right after the query, so packages
				// must be handled one at a time. A package whose label or icon lookup throws is
				// skipped and left out of the list.
				apps.add(new AppsListItem(pi.packageName, pm.getApplicationLabel(ai).toString(),
						pm.getApplicationIcon(ai), mSizeQuery.pkgCacheSize));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return apps;
	}
}
