package com.quavino.andutilities.process_cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans running app processes off the UI thread. It reports the start, per-process progress and
 * the resulting list to an optional listener.
 */
public class TaskGetRunningAppProcesses extends
		AsyncTask<Void, Integer, List<ProcessItem>> {

	Context mContext;

	OnActionListener mOnActionListener;

	public TaskGetRunningAppProcesses(Context context) {
		super();
		mContext = context;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		mOnActionListener = onActionListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Let the activity know scaning has started
		if (mOnActionListener == null)
			return;
		mOnActionListener.onScanStarted(mContext);

	}

	@Override
	protected List<ProcessItem> doInBackground(Void... params) {

		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = am
				.getRunningAppProcesses();

		PackageManager pm = mContext.getPackageManager();

		// create a List object to hold process item
		List<ProcessItem> prolist = new ArrayList<ProcessItem>();

		// Show processing message
		int nidx = 0; // index of current process
		// Publishes 0 of N before the loop, so the listener can set its maximum before any
		// process is examined.
		publishProgress(nidx, apps.size());

		for (ActivityManager.RunningAppProcessInfo rapi : apps) {

			// Update index of current process
			// Incremented before any skip, so progress still reaches N when processes are
			// filtered out; with 5 processes the last update is 5 of 5.
			nidx++;
			publishProgress(nidx, apps.size());

			// Skip processes without packages
			if (rapi.pkgList.length == 0)
				continue;

			// Discard system app process
			try {
				// Only the first entry of pkgList is used for the system check, icon, label and
				// self-exclusion.
				PackageInfo pkgInfo = pm.getPackageInfo(rapi.pkgList[0],
						PackageManager.GET_ACTIVITIES);
				if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
			} catch (PackageManager.NameNotFoundException e) {
				// If this lookup fails, the process is not treated as a system app and falls
				// through to the later checks.
				e.printStackTrace();
			}

			// Do not add this app's own process
			if (mContext.getPackageName().equals(rapi.pkgList[0]))
				continue;

			try {
				// Get corresponding app icon.
				Drawable icon = mContext.getPackageManager()
						.getApplicationIcon(rapi.pkgList[0]);
				// Get app name.
				String label = mContext
						.getPackageManager()
						.getApplicationLabel(
								mContext.getPackageManager().getApplicationInfo(
										rapi.pkgList[0], PackageManager.GET_META_DATA))
						.toString();

				int[] pids = new int[1];
				pids[0] = rapi.pid;
				// One pid is queried at a time, so the result array holds exactly one entry.
				Debug.MemoryInfo pidMemoryInfo = am.getProcessMemoryInfo(pids)[0];
				// getTotalPss reports kilobytes, so 2048 KB becomes 2,097,152 bytes.
				long memUsedInBytes = pidMemoryInfo.getTotalPss() * 1024L;
				ProcessItem pi = new ProcessItem(memUsedInBytes,
						rapi.processName, icon, true, rapi.pkgList[0], label);

				prolist.add(pi);

			} catch (PackageManager.NameNotFoundException e) {
				// A package that fails icon or label lookup is left out of the result, and
				// scanning goes on with the next process.
				e.printStackTrace();
			}
			
			
		}
		
		return prolist;

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Let the activity know scaning progress
		if (mOnActionListener == null)
			return;
		// values[0] is the current index and values[1] the total count, in the order published
		// from doInBackground.
		mOnActionListener.onScanProgressUpdated(mContext, values[0], values[1]);
	}
	
	
	@Override
	protected void onPostExecute(List<ProcessItem> result) {
		// Let the activity know scaning is completed
		if (mOnActionListener == null)
			return;
		mOnActionListener.onScanCompleted(mContext, result);		
	}

	public interface OnActionListener {
		void onScanStarted(Context context);

		void onScanProgressUpdated(Context context, int current, int maximum);

		void onScanCompleted(Context context, List<ProcessItem> prolist);
	}


}
