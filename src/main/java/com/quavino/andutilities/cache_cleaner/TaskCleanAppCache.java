package com.quavino.andutilities.cache_cleaner;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

/**
 * Asks the package manager to trim the cache of every app in the background, waits until it has
 * done so and reports the size it asked to free.
 */
public class TaskCleanAppCache extends AsyncTask<Void, Void, Long> {
	Context mContext;

	public TaskCleanAppCache(Context cxt) {
		super();
		mContext = cxt;
	}

	public interface OnActionListener {
		public void onCleanStarted(Context context);
		public void onCleanCompleted(Context context, long cacheSize);
	}

	OnActionListener mOnActionListener;
	public void setOnActionListener(OnActionListener onActionListener) {
		mOnActionListener = onActionListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (null != mOnActionListener) {
			mOnActionListener.onCleanStarted(mContext);
		}
	}

	@Override
	protected Long doInBackground(Void... params) {
		long freeSize = 0;
		try {
			// freeStorageAndNotify is not part of the public PackageManager API, so it is looked
			// up by reflection.
			Method methodFreeStorageAndNotify = mContext.getPackageManager().getClass()
					.getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
			final CountDownLatch countDownLatch = new CountDownLatch(1);
			// Asking for the whole size of the data partition makes the package manager trim
			// every app's cache.
			StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			freeSize = (long) stat.getBlockCount() * stat.getBlockSize();
			methodFreeStorageAndNotify.invoke(mContext.getPackageManager(), freeSize,
					new IPackageDataObserver.Stub() {
						@Override
						public void onRemoveCompleted(String packageName, boolean succeeded)
								throws RemoteException {
							countDownLatch.countDown();
						}
					});
			// Blocks this worker thread until onRemoveCompleted counts down the latch.
			countDownLatch.await();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return freeSize;
	}

	@Override
	protected void onPostExecute(Long result) {
		if (null != mOnActionListener) {
			mOnActionListener.onCleanCompleted(mContext, result);
		}
	}
}
