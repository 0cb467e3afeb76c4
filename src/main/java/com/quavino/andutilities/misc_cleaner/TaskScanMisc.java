/*
 * Runs a background scan that gathers removable items into one list of JunkObject entries, one
 * category at a time, each switched on or off by a boolean in the default shared preferences.
 * doInBackground walks the enabled categories in a fixed order: app caches, downloads, APK files,
 * empty folders, Bluetooth folders, background processes, call log, SMS, browser history,
 * thumbnails, screenshots, user-defined paths, then messaging media folders. Before most of them
 * it calls publishProgress, so onProgressUpdate can relay a label to the listener. The clipboard
 * category is checked afterwards in onPostExecute on the main thread, and only then is the
 * finished list handed to onScanCompleted.
 */
package com.quavino.andutilities.misc_cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.provider.CallLog;
import android.util.Log;

import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;
import com.quavino.andutilities.custom_files.CustomFileObject;
import com.quavino.andutilities.misc.Miscfuns;
import com.quavino.andutilities.misc_cleaner.JunkObject.JunkType;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/**
 * Takes no input, publishes String progress labels and returns the gathered items; a fresh
 * instance is needed for each scan because an AsyncTask can be executed only once.
 */
public class TaskScanMisc extends AsyncTask<Void, String, List<JunkObject> > {

	/**
	 * Source of the package manager, string resources, system services and content resolver used
	 * throughout the scan; it is also passed back in every listener callback.
	 */
	Context mContext;
	
	/**
	 * Only stores the context; the listener is attached separately and has to be set before
	 * execute for onScanStarted to be delivered.
	 */
	public TaskScanMisc(Context cxt) {
		super();
		mContext = cxt;
	}
	
	/**
	 * Depth-first search that appends to results each directory the process can write to that has
	 * no entries at all. Subdirectories named android in any letter case are never descended into,
	 * so nothing below them is reported. The catch sits inside each recursive call, so an
	 * exception in one subtree, such as a null listing from an unreadable directory, only abandons
	 * that call while the parent's loop goes on to its next child.
	 */
	public static void FindEmptyFolders(File directory, List<File> results) {
		try {
			if (directory.isDirectory()) {
				File[] files = directory.listFiles();
				
				// Only a listing with zero entries reports the directory; a parent that holds
				// nothing but empty folders is not itself reported. For a/b with b empty, b is
				// added and a is not.
				if (files.length == 0)
				{
					if (directory.canWrite())
						results.add(directory);
				}
				else
				{
					for (File item : files) {
						// Only directories are recursed into; plain files cannot be empty folders
						// and are passed over.
						if (item.isDirectory() && !item.getName().toLowerCase().equals("android")) {
							FindEmptyFolders(item, results);
						}
					}
				}
			}
		} catch (Throwable ex) {
			Log.d("test", ex.getMessage());
		}
	}
	
	/**
	 * a callback function to notify the invoking activity of the results.
	 */
	public interface OnActionListener {
		/**
		 * Called from onPreExecute on the main thread before any scanning begins.
		 */
		public void onScanStarted(Context cxt);
		/**
		 * Receives each label given to publishProgress, delivered on the main thread.
		 */
		public void onScanProgressUpdated(Context cxt, String progress);
		/**
		 * Receives the full list, including any clipboard item appended in onPostExecute; it is
		 * the same list object the background work filled.
		 */
		public void onScanCompleted(Context cxt, List<JunkObject> junkList);
	}

	/**
	 * Optional; every callback site checks for null, so a task with no listener still scans but
	 * reports nothing.
	 */
	OnActionListener mOnActionListener;
	
	public void setOnActionListener(OnActionListener onActionListener) {
		mOnActionListener = onActionListener;
	}
	
    protected void onPreExecute(){
		super.onPreExecute();
		if (mOnActionListener != null)
			mOnActionListener.onScanStarted(mContext);
    }
    
	/**
	 * Runs off the main thread and builds the list section by section. Each section is skipped
	 * unless its preference is true, and the default passed to each getBoolean decides what runs
	 * before the user has set anything: app cache, downloads, APK, Bluetooth and thumbnail scans
	 * are on by default, the rest are off.
	 */
	@Override
	protected List<JunkObject> doInBackground(Void... params) {
		// Final so the package-stats observers can reach it; those observers may run on other
		// threads, which is why their additions lock on this list.
		final List<JunkObject> results = new ArrayList<JunkObject>();
		// Read through the application context; the same preferences are read again in
		// onPostExecute for the clipboard flag.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());
		
			if (sharedPreferences.getBoolean("misc_AppCache", true)) {
				publishProgress(mContext.getString(R.string.scan_app_cache));
			
				try{
					// getPackageSizeInfo is looked up by reflection on the runtime class of the
					// package manager; if the lookup throws, the outer catch skips the whole
					// app-cache section and the scan moves on to downloads.
					final Method methodGetPackageSizeInfo = mContext.getPackageManager().getClass().getMethod(
				    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
					final List<ApplicationInfo> packages = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA); 
				    
					// One count per installed package; each observer callback counts down once
					// whether or not its stats succeeded, so the await below returns only after
					// every package has reported.
					final CountDownLatch countDownLatch = new CountDownLatch(packages.size());
				    for (final ApplicationInfo pkg : packages) 
				    {
				    	// The invoke returns without waiting, and the stats arrive later through
				    	// onGetStatsCompleted, possibly on another thread.
				    	methodGetPackageSizeInfo.invoke(mContext.getPackageManager(), pkg.packageName,  new IPackageStatsObserver.Stub() { 
							@Override  public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
								synchronized(results) {
								 	// 20*1024 is 20480 bytes, so a 15,000-byte cache is skipped
								 	// while a 30,000-byte one is listed.
								 	if (succeeded && pStats.cacheSize > 20*1024) { // only report caches larger than 20KB
								 		try {
								 			JunkObject jo = new JunkObject();
								 			jo.junkType = JunkType.App_Cache_Item;
								 			jo.cacheSize = pStats.cacheSize;
								 			jo.packageName = pStats.packageName;
								 			jo.applicationName = mContext.getPackageManager().getApplicationLabel(
						                            mContext.getPackageManager().getApplicationInfo(pStats.packageName,
						                                    PackageManager.GET_META_DATA)).toString(); 
								 			jo.appIcon = mContext.getPackageManager().getApplicationIcon(pStats.packageName);
								 			// App cache items are shown with the checkbox locked,
								 			// and both cacheSize and sizeInBytes hold the same
								 			// byte count.
								 			jo.allowChangeCheckbox = false;
								 			jo.sizeInBytes = pStats.cacheSize;
								 			results.add(jo);
								 		} catch (Throwable ex) {
								 			ex.printStackTrace();
								 		}
								 	}
								}
					     		synchronized(countDownLatch) {
									countDownLatch.countDown();
				     			}
				     		} 
				 		});
				    }
				    // Blocks the background thread until every observer has fired; with no
				    // installed packages the count starts at zero and this returns at once.
				    countDownLatch.await();
				} catch (Throwable thr) {
					thr.printStackTrace();
				}
			}
			
            if (sharedPreferences.getBoolean("misc_DownloadsDir", true)) {
	            publishProgress(mContext.getString(R.string.analyze_downloads_dir));
	            
	            // Only the top-level entries of the public Downloads directory become items, each
	            // sized as a whole; a missing or unreadable directory gives null and the section
	            // adds nothing.
	            File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
	            if (files != null) {
    				for (File f : files) {
						JunkObject jo = new JunkObject();
						jo.junkType = JunkType.Downloads_Directory_Item;
						jo.file = f;
						jo.checked = true;
						jo.sizeInBytes = Miscfuns.getFolderOrFileSize(f);
						results.add(jo);
    				}
    			}
            }
            
            if (sharedPreferences.getBoolean("misc_APKFiles", true)) {
            	publishProgress(mContext.getString(R.string.analyze_apk_files));
            	
            	List<File> listFiles = new ArrayList<File>();
            	// Asks the shared helper for files matching the .apk suffix, searching from the
            	// external storage root.
            	Miscfuns.FindFilesWithSuffix(Environment.getExternalStorageDirectory(), ".apk", listFiles);
            	for (File ofItem : listFiles) {
        			JunkObject jo = new JunkObject();
    				jo.junkType = JunkType.APK_Cache_File;
    				jo.file = ofItem;
	        		jo.checked = true;
	        		jo.sizeInBytes = Miscfuns.getFolderOrFileSize(ofItem);
	        		results.add(jo);
            	}
            }
            
            // Off by default; these items leave checked and sizeInBytes untouched, so both keep
            // whatever a new JunkObject starts with.
            if (sharedPreferences.getBoolean("misc_empty_folders", false)) {
            	publishProgress(mContext.getString(R.string.analyze_empty_folders));
            	
            	List<File> listFiles = new ArrayList<File>();
            	FindEmptyFolders(Environment.getExternalStorageDirectory(), listFiles);
            	for (File ofItem : listFiles) {
        			JunkObject jo = new JunkObject();
    				jo.junkType = JunkType.Empty_Folder_Item;
    				jo.file = ofItem;
	        		results.add(jo);
            	}
            }            
            
            if (sharedPreferences.getBoolean("misc_BluetoothFolder", true)) {
	            publishProgress(mContext.getString(R.string.analyze_bluetooth_dir));
	            
	            // Two fixed locations are read, the root Bluetooth folder and Downloads/Bluetooth;
	            // the null check skips each missing one independently.
	            File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/Bluetooth").listFiles();
	            if (files != null) {
    				for (File f : files) {
						JunkObject jo = new JunkObject();
						jo.junkType = JunkType.Bluetooth_Folder_Item;
						jo.file = f;
						jo.checked = true;
						jo.sizeInBytes = Miscfuns.getFolderOrFileSize(f);
						results.add(jo);
    				}
    			}
	            
	            files = new File(Environment.getExternalStorageDirectory().getPath() + "/Downloads/Bluetooth").listFiles();
	            if (files != null) {
    				for (File f : files) {
						JunkObject jo = new JunkObject();
						jo.junkType = JunkType.Bluetooth_Folder_Item;
						jo.file = f;
						jo.checked = true;
						jo.sizeInBytes = Miscfuns.getFolderOrFileSize(f);
						results.add(jo);
    				}
    			}
            }
            
			if (sharedPreferences.getBoolean("misc_BackProcesses", false)) {
				publishProgress(mContext.getString(R.string.analyze_backprocesses));
				
				ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
				PackageManager pm = mContext.getPackageManager();
							
				// Each running process is judged by the first package in its pkgList; a process
				// with an empty list has nothing to look up and is skipped.
				for ( ActivityManager.RunningAppProcessInfo rapi : apps ) {
					if (rapi.pkgList.length == 0)
						continue;

					try {
						PackageInfo pkgInfo = pm.getPackageInfo ( rapi.pkgList[0], PackageManager.GET_ACTIVITIES );
						// System apps are excluded. If the package is not found, the exception is
						// only logged and the process is not excluded here, but the icon lookup
						// below then throws the same exception and the entry is dropped there.
						if ( ( pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) != 0 )
							continue;
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}

					// The scanning app's own process is never listed.
					if (!mContext.getPackageName().equals(rapi.pkgList[0])) {
						try {
							Drawable icon = mContext.getPackageManager().getApplicationIcon(rapi.pkgList[0]); 
				            String application_label = mContext.getPackageManager().getApplicationLabel(
				                    mContext.getPackageManager().getApplicationInfo(rapi.pkgList[0], 
				                            PackageManager.GET_META_DATA)).toString(); 
				            Debug.MemoryInfo memInfoArr[] = am.getProcessMemoryInfo(new int[] {rapi.pid });
				            // getTotalPss reports kilobytes; multiplying by 1024L gives bytes in
				            // long arithmetic, so 12,000 KB becomes 12,288,000 bytes.
				            long memUsedInBytes = memInfoArr[0].getTotalPss() * 1024L;
				            
				            JunkObject jo = new JunkObject();
							jo.junkType = JunkType.Background_process_item;
							jo.usedMemorySize = memUsedInBytes;
							jo.processName = rapi.processName;
							jo.appIcon = icon;
							jo.packageName = rapi.pkgList[0];
							jo.applicationName = application_label;
							results.add(jo);
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
        	}
			
            if (sharedPreferences.getBoolean("misc_all_call_logs", false)) {
	            publishProgress(mContext.getString(R.string.analyze_calllog));
	
	    		// No projection or selection is passed, so every call log row is read, newest
	    		// first.
	    		Cursor managedCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, 
	                    null, null, null, CallLog.Calls.DATE + " DESC");
	            
	    		if (managedCursor != null) {
		            int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
		            int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
		            int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
		            int duration = managedCursor.getColumnIndex( CallLog.Calls.DURATION);
		            int id = managedCursor.getColumnIndex( CallLog.Calls._ID);
		            while ( managedCursor.moveToNext() ) {
		        		JunkObject jo = new JunkObject(); 
		    			jo.junkType = JunkType.Call_Log_item;
		            	jo.phNumber = managedCursor.getString( number );
		            	// Each row makes its own contact lookup by number, so the cost grows with
		            	// the length of the log.
		            	jo.callerName = Miscfuns.getContactNameFromNumber(mContext, jo.phNumber);
		            	jo.callType = Integer.parseInt(managedCursor.getString( type ));
		            	// Type, timestamp, duration and id come back as strings and are parsed;
		            	// the date column holds epoch milliseconds, which Date takes directly.
		            	jo.callDayTime = new Date ( Long.parseLong(managedCursor.getString( date )));
		            	jo.callDuaration = Long.parseLong(managedCursor.getString( duration ));
		            	jo.ID = Long.parseLong(managedCursor.getString( id ));
		            	results.add(jo);
		            } 
		            managedCursor.close();
	    		}
            }
            
            
		    if (sharedPreferences.getBoolean("misc_SMS", false)) {
		        publishProgress(mContext.getString(R.string.analyze_sms));
		        
	            // Queries the SMS provider URI, newest first; the column indices are resolved
	            // once, before iterating.
	            Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms"), null, null, null, "date DESC");
		
		    	if ( cursor != null ) {
			        int idxColumn__id = cursor.getColumnIndex("_id");
			        int idxColumn_address = cursor.getColumnIndex( "address" );
			        int idxColumn_date   = cursor.getColumnIndex( "date" );
			        int idxColumn_date_sent   = cursor.getColumnIndex( "date_sent" );
			        int idxColumn_subject   = cursor.getColumnIndex( "subject" );
			        int idxColumn_body   = cursor.getColumnIndex( "body" );
			        int idxColumn_type   = cursor.getColumnIndex( "type" );
			            
			    	// moveToFirst returns false on an empty result, so the do-while adds nothing
			    	// and the cursor is still closed below.
			    	if ( cursor.moveToFirst() ) {
			    		do  {
			    			JunkObject jo = new JunkObject();
			    			jo.junkType = JunkType.SMS_item;
			    			jo._id = cursor.getString( idxColumn__id );
			    			jo.address = cursor.getString( idxColumn_address );
			    			jo.date = cursor.getString( idxColumn_date );
			    			jo.date_sent = cursor.getString( idxColumn_date_sent );
			    			jo.subject = cursor.getString( idxColumn_subject );
			    			jo.body = cursor.getString( idxColumn_body );
			    			jo.type = cursor.getString( idxColumn_type );
			    			// The sender or recipient address is looked up as a phone number to
			    			// fill contactName.
			    			jo.contactName = Miscfuns.getContactNameFromNumber(mContext, jo.address);
			        		results.add(jo);
			    		} while (cursor.moveToNext());
			    	}
			    	cursor.close();
		    	}
		    }
		    
            if (sharedPreferences.getBoolean("misc_browser_history", false)) {
	            publishProgress(mContext.getString(R.string.analyze_browser_history));
	            
	            try {
	            	String[] proj = new String[] {"title", "url"};
					String sel = Browser.BookmarkColumns.BOOKMARK + " = 0"; // 0 = history, 1 = bookmark.
					// Only the title and url columns are requested, and rows come back in
					// ascending date order.
					Cursor mCur = mContext.getContentResolver().query(Browser.BOOKMARKS_URI, proj, sel, null, Browser.BookmarkColumns.DATE);
					if (mCur != null)
					{
						int mCount = mCur.getCount();
						mCur.moveToFirst();
					    // The guard leaves the cursor on the first row, and the loop walks forward
					    // until isAfterLast, adding one item per row.
					    if (mCur.moveToFirst() && mCount > 0) {
							while (mCur.isAfterLast() == false) {
								String title = mCur.getString(mCur.getColumnIndex("title"));
								String url = mCur.getString(mCur.getColumnIndex("url"));
								JunkObject jo = new JunkObject();
								jo.junkType = JunkType.Default_Browser_History_Item;
								jo.title = title;
								jo.url = url;
				    			// History entries are shown with the checkbox locked, like app
				    			// caches.
				    			jo.allowChangeCheckbox = false;
	
				    			results.add(jo);
							    mCur.moveToNext();
							}
					    }
					    mCur.close();					    
					}
	            } catch (Throwable thr) {
	            	thr.printStackTrace();
	            }
            }            
            
            if (sharedPreferences.getBoolean("misc_ThumbnailCache", true)) {
	            publishProgress(mContext.getString(R.string.analyze_thumbnail));
	            
	            // Top-level entries of DCIM/.thumbnails become items with no bitmap attached yet,
	            // each sized as a whole.
	            File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/.thumbnails").listFiles();
	            if (files != null) {
    				for (File f : files) {
						JunkObject jo = new JunkObject();
						jo.junkType = JunkType.Thumbnail_Cache_Item;
						jo.file = f;
						jo.bitmap = null;
						jo.sizeInBytes = Miscfuns.getFolderOrFileSize(f);
						results.add(jo);
    				}
    			}
            }

            if (sharedPreferences.getBoolean("misc_screenshots", false)) {
	            publishProgress(mContext.getString(R.string.analyze_screenshots));
	            
	            // Same pattern as thumbnails, applied to Pictures/Screenshots.
	            File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/Screenshots").listFiles();
	            if (files != null) {
    				for (File f : files) {
						JunkObject jo = new JunkObject();
						jo.junkType = JunkType.Screenshots_Item;
						jo.file = f;
						jo.bitmap = null; 
						jo.sizeInBytes = Miscfuns.getFolderOrFileSize(f);
						results.add(jo);
    				}
    			}
            }
            
            if (sharedPreferences.getBoolean("misc_custom_files", false)) {
	            publishProgress(mContext.getString(R.string.analyze_custom_files_dir));
                
	            List<CustomFileObject> customFileObjects = new ArrayList<CustomFileObject>();
	            // Reads the saved custom entries from the app's private file as one serialized
	            // list, with both streams closed on exit; if the file is missing or unreadable,
	            // the catch leaves the empty list in place and the loop below does nothing.
	            try (FileInputStream fis = mContext.openFileInput("cust_files.objs");
	            	 ObjectInputStream ois = new ObjectInputStream(fis)) {
	            	customFileObjects = (List<CustomFileObject>) ois.readObject();
	            } catch (Throwable e) {
	            	e.printStackTrace();
	            }
	    		
	            for (CustomFileObject cfoItem : customFileObjects) {
	            	// Each entry is tested against the four types with separate if statements,
	            	// each inside its own try, so a failing entry logs a numbered message and the
	            	// loop moves on.
	            	if (cfoItem.type == CustomFileObject.TYPE_FILE) {
		            	try {
		                    File file = new File(cfoItem.path);
	                		// A single path is listed only if it exists at scan time.
	                		if (file.exists()) {
    		    				JunkObject jo = new JunkObject();
        						jo.junkType = JunkType.Custom_File_or_Directory_Item;
    	        				jo.file = file;
        						jo.sizeInBytes = Miscfuns.getFolderOrFileSize(file);
        						results.add(jo);
	                		}
	            		} 
		            	catch (Throwable ex) {
		            		Log.e("andu", "exception occurred during scan (501).");
		            	}	            		
	            	}
	            	if (cfoItem.type == CustomFileObject.TYPE_FILE_LIST) {
		            	try {
	            			List<File> files = new ArrayList<File>();
	            			File directory = new File(cfoItem.path);
	            			
	            			// Turns the wildcard into a regex. Dots are escaped first, so the dot
	            			// added for * stays a wildcard; then * becomes .* and ? becomes
	            			// one-character dot. For *.tm? the steps give *\.tm?, then .*\.tm?,
	            			// then .*\.tm., matched without regard to case.
	            			final String windowWildCard = cfoItem.searchWildcard.replace(".", "\\.").replace("*", ".*").replace("?", ".");
	            			// Searches under the entry's path, recursing when includeSubFolder is
	            			// set, and each match becomes one sized item.
	            			Miscfuns.FindFilesWithWildcard(directory, Pattern.compile(windowWildCard, Pattern.CASE_INSENSITIVE), cfoItem.includeSubFolder, true, false, files);
	    		    		
    		            	for (File fItem : files) {
    		            		JunkObject jo = new JunkObject();
        						jo.junkType = JunkType.Custom_File_or_Directory_Item;
    	        				jo.file = fItem;
        						jo.sizeInBytes = Miscfuns.getFolderOrFileSize(fItem);
        						results.add(jo);
    		            	} 
		            	}
		            	catch (Throwable ex) {
		            		Log.e("andu", "exception occurred during scan (502).");
		            	}
	               	}
	            	
	            	if (cfoItem.type == CustomFileObject.TYPE_FOLDER) {
		            	try { 
		                    File file = new File(cfoItem.path);
	                		if (file.exists()) {
    		    				JunkObject jo = new JunkObject();
        						jo.junkType = JunkType.Custom_File_or_Directory_Item;
    	        				jo.file = file;
        						jo.sizeInBytes = Miscfuns.getFolderOrFileSize(file);
        						results.add(jo);
	                		}
	            		} 
		            	catch (Throwable ex) {
		            		Log.e("andu", "exception occurred during scan (503).");
		            	}	            		
	            	}
	            	if (cfoItem.type == CustomFileObject.TYPE_FOLDER_LIST) {
		            	try { 
	            			List<File> folders = new ArrayList<File>();
	            			File directory = new File(cfoItem.path);
	            			
	            			final String windowWildCard = cfoItem.searchWildcard.replace(".", "\\.").replace("*", ".*").replace("?", ".");
	            			// Same search as the file-list case but with the two trailing flags
	            			// swapped; each match becomes one sized item.
	            			Miscfuns.FindFilesWithWildcard(directory, Pattern.compile(windowWildCard, Pattern.CASE_INSENSITIVE), cfoItem.includeSubFolder, false, true, folders);
	    		    		
    		            	for (File fItem : folders) {
    		            		JunkObject jo = new JunkObject();
        						jo.junkType = JunkType.Custom_File_or_Directory_Item;
    	        				jo.file = fItem;
        						jo.sizeInBytes = Miscfuns.getFolderOrFileSize(fItem);
        						results.add(jo);
    		            	} 
		            	}
		            	catch (Throwable ex) {
		            		Log.e("andu", "exception occurred during scan (504).");
		            	}
	               	}
	            	
            	}
		    } 
            
            // The four media sections and the backup section below search fixed folders of a
            // messaging app's storage, recursing with a pattern that matches every name; none of
            // them publishes a label, so the listener keeps showing the previous one.
            if (sharedPreferences.getBoolean("misc_wa_images", false)) {
            	try {
            		List<File> files = new ArrayList<File>();
            		File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/WhatsApp/Media/WhatsApp Images/Sent");
	    			Miscfuns.FindFilesWithWildcard(directory, 
	    					Pattern.compile(".*", Pattern.CASE_INSENSITIVE), true, true, false, files);
	    		    	
	               	for (File fItem : files) {
	               		// Hidden files are left out.
	               		if (fItem.isHidden() == false) {
	            			JunkObject jo = new JunkObject();
	            			jo.junkType = JunkType.WhatsApp_Images;
	            			jo.file = fItem;
	            			jo.sizeInBytes = Miscfuns.getFolderOrFileSize(fItem);
	            			results.add(jo);
	               		}
	            	}
            	}
            	catch (Throwable ex) {
            		Log.e("andu", "exception occurred during scan (misc_wa_images).");
            	}
            }
            
            if (sharedPreferences.getBoolean("misc_wa_audio", false)) {
            	try {
            		List<File> files = new ArrayList<File>();
            		File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/WhatsApp/Media/WhatsApp Audio/Sent");
	    			Miscfuns.FindFilesWithWildcard(directory, 
	    					Pattern.compile(".*", Pattern.CASE_INSENSITIVE), true, true, false, files);
	    		    	
	               	for (File fItem : files) {
	               		if (fItem.isHidden() == false) {
	            			JunkObject jo = new JunkObject();
	            			jo.junkType = JunkType.WhatsApp_Audio;
	            			jo.file = fItem;
	            			jo.sizeInBytes = Miscfuns.getFolderOrFileSize(fItem);
	            			results.add(jo);
	               		}
	            	}
            	}
            	catch (Throwable ex) {
            		Log.e("andu", "exception occurred during scan (misc_wa_audio).");
            	}
            }
            
            if (sharedPreferences.getBoolean("misc_wa_video", false)) {
            	try {
            		List<File> files = new ArrayList<File>();
            		File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/WhatsApp/Media/WhatsApp Video/Sent");
	    			Miscfuns.FindFilesWithWildcard(directory, 
	    					Pattern.compile(".*", Pattern.CASE_INSENSITIVE), true, true, false, files);
	    		    	
	               	for (File fItem : files) {
	               		if (fItem.isHidden() == false) {
	            			JunkObject jo = new JunkObject();
	            			jo.junkType = JunkType.WhatsApp_Video;
	            			jo.file = fItem;
	            			jo.sizeInBytes = Miscfuns.getFolderOrFileSize(fItem);
	            			results.add(jo);
	               		}
	            	}
            	}
            	catch (Throwable ex) {
            		Log.e("andu", "exception occurred during scan (misc_wa_video).");
            	}
            }
            
            if (sharedPreferences.getBoolean("misc_wa_voice", false)) {
            	try {
            		List<File> files = new ArrayList<File>();
            		// Voice notes are searched from the folder root rather than a Sent subfolder.
            		File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/WhatsApp/Media/WhatsApp Voice Notes");
	    			Miscfuns.FindFilesWithWildcard(directory, 
	    					Pattern.compile(".*", Pattern.CASE_INSENSITIVE), true, true, false, files);
	    		    	
	               	for (File fItem : files) {
	               		if (fItem.isHidden() == false) {
	            			JunkObject jo = new JunkObject();
	            			jo.junkType = JunkType.WhatsApp_Voice;
	            			jo.file = fItem;
        					jo.sizeInBytes = Miscfuns.getFolderOrFileSize(fItem);
        					results.add(jo);
	               		}
	            	}
            	}
            	catch (Throwable ex) {
            		Log.e("andu", "exception occurred during scan (misc_wa_voice).");
            	}
            }
            
            if (sharedPreferences.getBoolean("misc_wa_backup", false)) {
            	try {
            		List<File> files = new ArrayList<File>();
            		// The backup section searches the Databases folder with the same rules.
            		File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/WhatsApp/Databases");
	    			Miscfuns.FindFilesWithWildcard(directory, 
	    					Pattern.compile(".*", Pattern.CASE_INSENSITIVE), true, true, false, files);
	    		    	
	               	for (File fItem : files) {
	               		if (fItem.isHidden() == false) {
	            			JunkObject jo = new JunkObject();
	            			jo.junkType = JunkType.WhatsApp_Backup;
	            			jo.file = fItem;
        					jo.sizeInBytes = Miscfuns.getFolderOrFileSize(fItem);
        					results.add(jo);
	               		}
	            	}
            	}
            	catch (Throwable ex) {
            		Log.e("andu", "exception occurred during scan (misc_wa_backup).");
            	}
            }
		
		// The returned list reaches onPostExecute on the main thread.
		return results;
	}
	
	/**
	 * Forwards only the first string; each publishProgress call in this class passes exactly one.
	 */
	protected void onProgressUpdate(String...progress){
		super.onProgressUpdate(progress);
		if (mOnActionListener != null)
			mOnActionListener.onScanProgressUpdated(mContext, progress[0]);
	}
	
    @SuppressWarnings("deprecation")
	protected void onPostExecute(List<JunkObject> results){
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());
        
        if (sharedPreferences.getBoolean("misc_clipboard", true)) {
        	CharSequence currentClipText = "";
        	// API 11 and later use the content ClipboardManager and older releases the text one;
        	// both come from the same service name.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
        	    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
        	        	mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        	    // Only the first item of the primary clip is read; for a clip whose getText is
        	    // null, toString below throws and the catch leaves the list unchanged.
        	    if (clipboard.hasPrimaryClip())
        	    	currentClipText = clipboard.getPrimaryClip().getItemAt(0).getText();
        	} else {
        	    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.
        	    		getSystemService(Context.CLIPBOARD_SERVICE);
        	    if (clipboard.hasText())
        	    	currentClipText = clipboard.getText();
        	}
        	
        	try {
        		String cct = currentClipText.toString().trim();
        		// Whitespace-only text trims to empty and produces no item.
        		if (cct.length() > 0) {
					JunkObject jo = new JunkObject();
					jo.junkType = JunkType.Clipboard_item;
					jo.currentClipboardText = cct;
					results.add(jo);
        		}
        	} catch (Throwable e) {
        		e.printStackTrace();
        	}
        }
        
        // The listener receives the same list instance that doInBackground returned.
        super.onPostExecute(results);
		if (mOnActionListener != null)
			mOnActionListener.onScanCompleted(mContext, results);
    }
}
