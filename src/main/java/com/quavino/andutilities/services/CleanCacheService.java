/*
 * Runs one background cache clean: it scans app caches, sums their sizes, runs the clean task,
 * logs a timestamped message and stops itself. Control passes through callbacks, with scan
 * completion starting the clean task and clean completion writing the log and calling stopSelf.
 * The service is started, as BootReceiver does, and never bound.
 */
package com.quavino.andutilities.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;

import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;
import com.quavino.andutilities.cache_cleaner.AppsListItem;
import com.quavino.andutilities.cache_cleaner.TaskCleanAppCache;
import com.quavino.andutilities.cache_cleaner.TaskScanAppCache;

import java.util.Date;
import java.util.List;

public class CleanCacheService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Whatever restart mode the base class returns is passed back unchanged at the end.
		int nRV = super.onStartCommand(intent, flags, startId);
		Log.d("test", "CleanCacheService onStartCommand started.");
		TaskScanAppCache taskScanAppCache = new TaskScanAppCache(this);
		taskScanAppCache
				.setOnActionListener(new TaskScanAppCache.OnActionListener() {

					@Override
					public void onScanStarted(Context context) {
						// Do nothing.

					}

					@Override
					public void onScanProgressUpdated(Context context,
							int currentItem, int maxItems) {
						// Do nothing.
					}

					@Override
					public void onScanCompleted(Context context,
							final List<AppsListItem> apps) {
						// The logged size is this sum from the scan, taken before cleaning, not
						// the cacheSize the clean callback receives; two apps with 3 MB and 2 MB
						// of cache give a message of about 5 MB.
						long lTotalSize = 0;
						for (AppsListItem ali : apps) {
							lTotalSize += ali.getCacheSize();
						}
						final long finalTotalSize = lTotalSize;
						TaskCleanAppCache taskCleanAppCache = new TaskCleanAppCache(CleanCacheService.this);
						taskCleanAppCache.setOnActionListener(new TaskCleanAppCache.OnActionListener() {
							
							@Override
							public void onCleanStarted(Context context) {
								// do nothing
								
							}
							
							@Override
							public void onCleanCompleted(Context context, long cacheSize) {
								String logtext=String.format(context.getString(R.string.cache_has_been_cleaned_on_startup),
										Formatter.formatFileSize(context, finalTotalSize));
								MainApp.getLogger().writeLine(new Date().toString() + "\n" + logtext);
								// The service stops only here, so it stays alive while both tasks
								// run.
								CleanCacheService.this.stopSelf();
							}
							
						});
						taskCleanAppCache.execute();
					}
				});
		taskScanAppCache.execute();
		return nRV;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("test", "CleanCacheService onDestroy called.");
	}


}
