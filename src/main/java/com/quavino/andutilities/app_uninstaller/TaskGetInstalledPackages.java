/*
 * Scans installed packages on a background thread and builds one PkgInfo per package, optionally
 * keeping only system or only non-system apps. Listener callbacks run on the UI thread when the
 * scan starts, for each package visited and with the finished list. For each kept package,
 * getPackageSize calls the package manager's getPackageSizeInfo through reflection and blocks
 * until its observer reports. It passes the sizes back through the shared pkg*Size fields, so
 * doInBackground must read those fields right after that call returns.
 */
package com.quavino.andutilities.app_uninstaller;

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
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TaskGetInstalledPackages extends AsyncTask<Void, Integer, List<PkgInfo>> {
	Context mContext;
	int type; //list all packages or only system apps or no-system apps. Value can be TYPE_LIST_ALL or TYPE_LIST_SYS_ONLY or TYPE_LIST_NONSYS_ONLY.

	/**
	 * The three type values are distinct bits 1, 2 and 4; a type matching none of them, such as 3,
	 * passes both filters and lists every package.
	 */
	public static int TYPE_LIST_ALL = 1;
	
	public static int TYPE_LIST_SYS_ONLY = 1 << 1;
	
	public static int TYPE_LIST_NONSYS_ONLY = 1 << 2;
	
	long pkgSize;
	
	long pkgCodeSize;
	public long pkgCacheSize;
	long pkgDataSize;
	
	public interface OnActionListener {
		public void onScanStarted(Context context);
		public void onScanProgressUpdated(Context context, int current, int max);
		public void onScanCompleted(Context context, List<PkgInfo> result);
	}
	
	/**
	 * Looked up once in the constructor and stays null if the package manager class has no such
	 * method; then each invoke throws, which getPackageSize turns into a false result with all
	 * sizes zero.
	 */
	private Method mGetPackageSizeInfoMethod = null;
    
    public TaskGetInstalledPackages(Context cxt, int type) {
    	mContext = cxt;
    	this.type = type;
    	try {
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
	protected void onPostExecute(List<PkgInfo> result) {
		if (null != mOnActionListener) {
			mOnActionListener.onScanCompleted(mContext, result);
		}
	}

    public boolean getPackageSize(PackageManager pm, String pkgName) {
		boolean ret = true;
		
		// initialize.
		pkgSize = 0;
		pkgCacheSize = 0;
		pkgDataSize = 0;
		pkgCodeSize = 0;
		
		// The observer is called back on another thread, and the latch makes this method wait for
		// that call so the size fields are filled before it returns.
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		try {
			mGetPackageSizeInfoMethod.invoke(pm, pkgName, new IPackageStatsObserver.Stub() {
				@Override
				public void onGetStatsCompleted(PackageStats pStats,
						boolean succeeded) throws RemoteException {					
					if (succeeded)
					{
						// The total is the sum of the three parts: cache 10, code 200 and data 50
						// bytes give 260. On failure all four stay at the zero set above.
						pkgSize  = pStats.cacheSize + pStats.codeSize	+ pStats.dataSize;
						pkgCodeSize = pStats.codeSize;
						pkgCacheSize = pStats.cacheSize;
						pkgDataSize = pStats.dataSize;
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
	protected List<PkgInfo> doInBackground(Void... params) {
		PackageManager pm = mContext.getPackageManager();
		List<PkgInfo> pkgInfos = new ArrayList<PkgInfo>();
		List<PackageInfo> packs = mContext.getPackageManager().getInstalledPackages(0);
		// Progress counts every installed package, including ones the filter skips, so with 120
		// packages the last update is 120 of 120.
		for (int i = 0; i < packs.size(); i++) {
			publishProgress(i + 1, packs.size());
			PackageInfo pi = packs.get(i);
			ApplicationInfo ai = pi.applicationInfo;
			
			boolean isSysApp = false;
			// The mask test looks only at the system bit, whatever other flags are set.
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				isSysApp = true;
			}
			
			if (type == TYPE_LIST_ALL)
			{
			}
			
			if (type == TYPE_LIST_NONSYS_ONLY && isSysApp)
				continue;
			
			if (type == TYPE_LIST_SYS_ONLY && !isSysApp)
				continue;
			
			// An error while reading one package drops only that package, and the loop goes on
			// with the next.
			try {
				PkgInfo pkgInfo = new PkgInfo();
				pkgInfo.setAppName(pm.getApplicationLabel(ai).toString());
				pkgInfo.setIsSystemApp(isSysApp);
				pkgInfo.setIcon(pm.getApplicationIcon(ai));
				pkgInfo.setPkgName(pi.packageName);
				pkgInfo.setVersionName(pi.versionName);
				pkgInfo.setVersionCode(pi.versionCode);
				getPackageSize(pm, pi.packageName);
				pkgInfo.setPkgSize(pkgSize);
				pkgInfo.setPkgCacheSize(pkgCacheSize);
				pkgInfo.setPkgCodeSize(pkgCodeSize);
				pkgInfo.setPkgDataSize(pkgDataSize);
				// description
				CharSequence description = ai.loadDescription(pm);
				String desc = description != null ? description.toString() : "";
				pkgInfo.setDescription(desc);
				pkgInfo.setChecked(false);
				pkgInfo.setSourceDir(ai.sourceDir);
				pkgInfo.setFirstInstallTime(new Date(pi.firstInstallTime));
				pkgInfo.setLastUpdateTime(new Date(pi.lastUpdateTime));
				pkgInfo.setEnabled(ai.enabled);
				pkgInfos.add(pkgInfo);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return pkgInfos;
	}
}
