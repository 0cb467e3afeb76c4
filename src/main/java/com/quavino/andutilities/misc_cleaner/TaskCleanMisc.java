/*
 * Carries out a cleaning run off the UI thread over a list of junk items, acting only on items
 * marked checked. doInBackground picks the action from each item's junk type: it deletes files,
 * requests an app cache trim at most once, kills background processes, and deletes call log and
 * SMS rows. Clipboard and browser history items only set flags, and onPostExecute does that work
 * afterwards on the UI thread. A listener set before execute hears when the run starts and when it
 * completes.
 */
package com.quavino.andutilities.misc_cleaner;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Browser;
import android.provider.CallLog;

import com.quavino.andutilities.misc.Miscfuns;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TaskCleanMisc extends AsyncTask<List<JunkObject>, String, Boolean>
{
	Context mContext;
	/**
	 * Both flags are written in doInBackground and read in onPostExecute, which AsyncTask runs
	 * afterwards on the UI thread, so the values written in the background are visible there.
	 */
	boolean boolClearClipboardOnPostExecute = false;
	boolean boolClearBrowserHistory = false;
	
	public TaskCleanMisc(Context cxt)
	{
		mContext = cxt;
		
	}
	/**
	 * Each callback runs on the UI thread and is given the context passed to the constructor.
	 */
	public static interface OnActionListener
	{
		public void onCleanStarted(Context context);
		public void onCleanProgressUpdated(Context context, String value);
		public void onCleanCompleted(Context context);
	}
	/**
	 * May be null; every callback site checks for null before calling it.
	 */
	OnActionListener mOnActionListener;
	public void setOnActionListener( OnActionListener onActionListener ) {
		this.mOnActionListener = onActionListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mOnActionListener != null)
			mOnActionListener.onCleanStarted(mContext);
	}
	
	@Override
	@SafeVarargs
	protected final Boolean doInBackground(List<JunkObject>... params) {
		boolean appCacheCleaned = false;
		// Flags start false on each run, so only clipboard or browser items in this list can set
		// them.
		boolClearClipboardOnPostExecute = false;
        boolClearBrowserHistory = false;
		
		List<JunkObject> allfiles = params[0];
		for(JunkObject file : allfiles)
		{
			// Unchecked items are skipped. The type checks below are independent ifs, so each item
			// is tested against every type, and an item of an unlisted type does nothing.
			if(file.checked)
			{
				if(file.junkType == JunkObject.JunkType.Downloads_Directory_Item)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				if(file.junkType == JunkObject.JunkType.APK_Cache_File)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				if(file.junkType == JunkObject.JunkType.Bluetooth_Folder_Item)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				if(file.junkType == JunkObject.JunkType.App_Cache_Item)
				{
					// system-wide cache trim is only requested once per run
					if(!appCacheCleaned)
					{
						appCacheCleaned = true;
						try
						{
							// freeStorageAndNotify is looked up by reflection on the runtime
							// PackageManager class; if the lookup fails, the outer catch prints
							// the error and the loop moves on.
							Method methodFreeStorageAndNotify = mContext.getPackageManager().getClass()
									.getMethod("freeStorageAndNotify",
											long.class, IPackageDataObserver.class);
							final CountDownLatch countDownLatch = new CountDownLatch(1);
							StatFs stat = new StatFs(Environment.getDataDirectory()
									.getAbsolutePath());
							// The cast to long comes before the multiply because both getters
							// return int: 1,000,000 blocks of 4096 bytes is 4,096,000,000, past
							// the int limit. The product is the data partition's total size, and
							// that is the amount requested.
							long freeSize = (long) stat.getBlockCount() * stat.getBlockSize();
							try
							{
								IPackageDataObserver.Stub stub = new IPackageDataObserver.Stub()
								{

									@Override
									public void onRemoveCompleted(String packageName,
																  boolean succeeded) throws RemoteException
									{
										countDownLatch.countDown();
									}
								};
								methodFreeStorageAndNotify.invoke(
										mContext.getPackageManager(), freeSize, stub);
								// Blocks this background thread until the observer's callback
								// counts the latch down, whatever its succeeded flag says.
								countDownLatch.await();
							} catch (Throwable t)
							{
								t.printStackTrace();
							}
						} catch (Throwable t)
						{
							t.printStackTrace();
						}
					}

				}
				
				if(file.junkType == JunkObject.JunkType.Background_process_item)
				{
					ActivityManager am = (ActivityManager) mContext.getSystemService( Context.ACTIVITY_SERVICE );
					// Kills by package name, taken from the item's processName.
					am.killBackgroundProcesses(file.processName);
				}
				
				if(file.junkType == JunkObject.JunkType.Call_Log_item)
				{
					mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
							CallLog.Calls._ID + " = ? ", new String[] {String.valueOf(file.ID)});
				}
				
				if(file.junkType == JunkObject.JunkType.SMS_item)
				{
					try
					{
						// The SMS row is addressed by appending the item's _id to the sms provider
						// path; a failure is printed and the loop continues.
						mContext.getContentResolver().delete(Uri.parse("content://sms/" + file._id), null, null );
					}
					catch(Throwable t)
					{
						t.printStackTrace();
					}
					
				}
				
				if(file.junkType == JunkObject.JunkType.Clipboard_item)
				{
					// Clipboard and browser work is deferred to onPostExecute on the UI thread.
					boolClearClipboardOnPostExecute = true;
				}
				
				if(file.junkType == JunkObject.JunkType.Default_Browser_History_Item)
				{
					boolClearBrowserHistory = true;
					
				}
				
				if(file.junkType == JunkObject.JunkType.Thumbnail_Cache_Item)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				
				if(file.junkType == JunkObject.JunkType.Empty_Folder_Item)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				
				if(file.junkType == JunkObject.JunkType.Screenshots_Item)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				
				if(file.junkType == JunkObject.JunkType.Custom_File_or_Directory_Item)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				
				if(file.junkType == JunkObject.JunkType.WhatsApp_Images)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				if(file.junkType == JunkObject.JunkType.WhatsApp_Audio)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				if(file.junkType == JunkObject.JunkType.WhatsApp_Video)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				if(file.junkType == JunkObject.JunkType.WhatsApp_Voice)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				if(file.junkType == JunkObject.JunkType.WhatsApp_Backup)
				{
					Miscfuns.DeleteFileOrDirectory(file.file);
				}
				
			}	
		}
		return Boolean.TRUE;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if(mOnActionListener != null)
			mOnActionListener.onCleanProgressUpdated(mContext, values[0]);
	}
	
	@Override
	protected void onPostExecute(Boolean aBoolean) {
		//setting clipboard to blank
		if(boolClearClipboardOnPostExecute)
		{
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
						mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				// Replaces the clip with a single space under an empty label rather than removing
				// it.
				android.content.ClipData clip = android.content.ClipData.newPlainText(""," ");
				clipboard.setPrimaryClip(clip);
			}
			else
			{
				// Older API levels use the text clipboard, set to the same single space.
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
						mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(" ");
			}
		}
		
		// Clears history and searches through the Browser provider, then stops the background
		// processes of two browser packages.
		if(boolClearBrowserHistory)
		{
			ContentResolver cr = mContext.getContentResolver();
			Browser.clearHistory(cr);
			Browser.clearSearches(cr);
			
			ActivityManager am = (ActivityManager) mContext.getSystemService( Context.ACTIVITY_SERVICE );
			am.killBackgroundProcesses("com.android.browser");
		    am.killBackgroundProcesses("com.google.android.browser");
			
		}
		
		super.onPostExecute(aBoolean);
		// Completion is reported only after the clipboard and history work has finished.
		if(mOnActionListener != null)
			mOnActionListener.onCleanCompleted(mContext);
	}

}
