package com.quavino.andutilities.cache_cleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Asks the package manager for the cache size of every installed app in the background and returns
 * one item per app. Progress is published as (current, max).
 */
public class TaskScanAppCache extends AsyncTask<Void, Integer, List<AppsListItem>> {
	Context mContext;

	long pkgCacheSize;

	public interface OnActionListener {
		public void onScanStarted(Context context);
		public void onScanProgressUpdated(Context context, int current, int max);
		public void onScanCompleted(Context context, List<AppsListItem> apps);
	}

	private Method mGetPackageSizeInfoMethod = null;

	public TaskScanAppCache(Context cxt) {
		super();
		mContext = cxt;
		try {
			// getPackageSizeInfo is not part of the public PackageManager API, so it is looked up
			// by reflection. If the lookup fails, every size query fails and all sizes stay 0.
			mGetPackageSizeInfoMethod = mContext.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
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

	boolean getCacheSize(PackageManager pm, String pkgName) {
		boolean ret = true;
		pkgCacheSize = 0;

		// The observer is called back asynchronously. The latch holds this background thread until
		// that callback has filled the size field.
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		try {
			mGetPackageSizeInfoMethod.invoke(pm, pkgName, new IPackageStatsObserver.Stub() {
				@Override
				public void onGetStatsCompleted(PackageStats pStats,
						boolean succeeded) throws RemoteException {
					if (succeeded) {
						pkgCacheSize = pStats.cacheSize;
					}

					synchronized (countDownLatch) {
						countDownLatch.countDown();
					}
				}
			});

			countDownLatch.await();
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	@Override
	protected List<AppsListItem> doInBackground(Void... params) {
		PackageManager pm = mContext.getPackageManager();
		List<AppsListItem> apps = new ArrayList<AppsListItem>();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			publishProgress(i + 1, packs.size());
			PackageInfo pi = packs.get(i);
			ApplicationInfo ai = pi.applicationInfo;
			try {
				// The size stays 0 when the query fails.
				getCacheSize(pm, pi.packageName);
				apps.add(new AppsListItem(pi.packageName, pm.getApplicationLabel(ai).toString(),
						pm.getApplicationIcon(ai), pkgCacheSize));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return apps;
	}
}
