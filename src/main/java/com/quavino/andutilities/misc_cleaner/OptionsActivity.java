/*
 * Shows a screen of checkboxes that choose which kinds of junk the misc cleaner handles, and keeps
 * each checkbox in step with one boolean in the app's default shared preferences. onCreate binds
 * every checkbox to its view, gives all but the auto-clean checkbox a 40dp icon above its label,
 * then calls LoadSetting to restore the saved states. onPause calls SaveSetting to write them
 * back, so leaving the screen by any route keeps the current choices. The two methods share one
 * fixed set of key strings; changing a key in one but not the other makes the stored value
 * unreachable, and the load default comes back instead. onResume reports a screen view to the
 * analytics tracker.
 */
package com.quavino.andutilities.misc_cleaner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;
import com.quavino.andutilities.custom_files.CustomFilesActivity;

public class OptionsActivity extends Activity
{
	ImageView imageViewBack;
	Button buttonCustomFiles;
	/**
	 * One checkbox per saved option, each mirroring one preference key in LoadSetting and
	 * SaveSetting; they stay null until onCreate has run findViewById, so neither method may run
	 * before that.
	 */
	CheckBox checkBoxDownloadsDir,checkBoxAPKFiles,checkBoxBluetoothFolder
	,checkBoxThumbnailCache,checkBoxAppCache,checkBoxBackProcess,checkBoxAllCallLogs,checkBoxClipboard,checkBoxSMS
	,checkBoxBrowserHistory,checkBoxEmptyFolders,checkBoxCustomFiles,checkBoxScreenshots,checkBoxAutoCleanCache,
	checkBoxWAImages,checkBoxWAAudio,checkBoxWAVideo,checkBoxWAVoice,checkBoxWABackup;
	
	/**
	 * Taken from the application object in onCreate and used in onResume, which the activity
	 * lifecycle always runs after onCreate, so it is set before first use.
	 */
	Tracker mTracker;
	
	/**
	 * Copies each checkbox's current state into the default shared preferences, 19 keys in all,
	 * one per checkbox. It reads the views only, so it relies on onCreate having bound every
	 * field.
	 */
	void SaveSetting()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		
		editor.putBoolean("misc_DownloadsDir",checkBoxDownloadsDir.isChecked());
		editor.putBoolean("misc_APKFiles",checkBoxAPKFiles.isChecked());
		editor.putBoolean("misc_BluetoothFolder",checkBoxBluetoothFolder.isChecked());
		editor.putBoolean("misc_ThumbnailCache", checkBoxThumbnailCache.isChecked());
		editor.putBoolean("misc_AppCache", checkBoxAppCache.isChecked());
		editor.putBoolean("misc_BackProcesses", checkBoxBackProcess.isChecked());
		
		// This key lacks the misc_ prefix the others share; LoadSetting reads it under the same
		// exact name, and both must change together.
		editor.putBoolean("auto_clean_cache", checkBoxAutoCleanCache.isChecked());
		
		editor.putBoolean("misc_all_call_logs",checkBoxAllCallLogs.isChecked());
		editor.putBoolean("misc_SMS",checkBoxSMS.isChecked());
		editor.putBoolean("misc_clipboard",checkBoxClipboard.isChecked());
		
		editor.putBoolean("misc_browser_history",checkBoxBrowserHistory.isChecked());
		editor.putBoolean("misc_empty_folders",checkBoxEmptyFolders.isChecked());
		editor.putBoolean("misc_custom_files",checkBoxCustomFiles.isChecked());
		editor.putBoolean("misc_screenshots",checkBoxScreenshots.isChecked());
		editor.putBoolean("misc_wa_images",checkBoxWAImages.isChecked());
		editor.putBoolean("misc_wa_audio",checkBoxWAAudio.isChecked());
		editor.putBoolean("misc_wa_video",checkBoxWAVideo.isChecked());
		editor.putBoolean("misc_wa_voice",checkBoxWAVoice.isChecked());
		editor.putBoolean("misc_wa_backup",checkBoxWABackup.isChecked());
		
		// commit writes synchronously, so the values are stored by the time onPause returns rather
		// than at some later point.
		editor.commit();
	}
	/**
	 * Sets each checkbox from its stored boolean, falling back to a per-key default when nothing
	 * has been saved yet. On first launch the downloads, APK, Bluetooth folder, thumbnail cache,
	 * app cache and clipboard options start checked, and every other option starts unchecked.
	 */
	void LoadSetting()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());
		checkBoxDownloadsDir.setChecked(sharedPref.getBoolean("misc_DownloadsDir", true));
		checkBoxAPKFiles.setChecked(sharedPref.getBoolean("misc_APKFiles", true));
		checkBoxBluetoothFolder.setChecked(sharedPref.getBoolean("misc_BluetoothFolder", true));
		checkBoxThumbnailCache.setChecked(sharedPref.getBoolean("misc_ThumbnailCache", true));
		checkBoxAppCache.setChecked(sharedPref.getBoolean("misc_AppCache", true));
		checkBoxBackProcess.setChecked(sharedPref.getBoolean("misc_BackProcesses", false));
		
		checkBoxAutoCleanCache.setChecked(sharedPref.getBoolean("auto_clean_cache", false));
		
		checkBoxAllCallLogs.setChecked(sharedPref.getBoolean("misc_all_call_logs", false));
		checkBoxSMS.setChecked(sharedPref.getBoolean("misc_SMS", false));
		checkBoxClipboard.setChecked(sharedPref.getBoolean("misc_clipboard", true));
		
		checkBoxBrowserHistory.setChecked(sharedPref.getBoolean("misc_browser_history", false));
		checkBoxEmptyFolders.setChecked(sharedPref.getBoolean("misc_empty_folders", false));
		checkBoxCustomFiles.setChecked(sharedPref.getBoolean("misc_custom_files", false));
		checkBoxScreenshots.setChecked(sharedPref.getBoolean("misc_screenshots", false));
		
		
		checkBoxWAImages.setChecked(sharedPref.getBoolean("misc_wa_images", false));
		checkBoxWAAudio.setChecked(sharedPref.getBoolean("misc_wa_audio", false));
		checkBoxWAVideo.setChecked(sharedPref.getBoolean("misc_wa_video", false));
		checkBoxWAVoice.setChecked(sharedPref.getBoolean("misc_wa_voice", false));
		
		checkBoxWABackup.setChecked(sharedPref.getBoolean("misc_wa_backup", false));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including back from the custom files screen, but
		// does not call LoadSetting, so the checkboxes keep their in-memory states.
		mTracker.setScreenName("OptionsActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	@Override
	protected void onPause() {
		// Saving here covers every way off the screen: the back key, the back image's finish call
		// and opening the custom files screen all pause this activity first.
		SaveSetting();
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the platform rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.misc_cleaner_options_activity);
		
		// Get tracker.
		MainApp application = (MainApp) getApplication();
		mTracker = application.getDefaultTracker();
		
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				finish();
				
			}
		});
		
		buttonCustomFiles = (Button) findViewById(R.id.customFiles);
		buttonCustomFiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting this activity pauses the current one, so the choices are saved before
				// the custom files screen opens.
				Intent intent = new Intent(OptionsActivity.this,CustomFilesActivity.class);
				startActivity(intent);
			}
		});
		
		//initialize checkbox
		checkBoxDownloadsDir = (CheckBox) findViewById(R.id.clean_downloads_dir);
		
		checkBoxAPKFiles = (CheckBox) findViewById(R.id.clean_apk_files);
		
		checkBoxBluetoothFolder = (CheckBox) findViewById(R.id.clean_bluetooth_folder);
		
		checkBoxThumbnailCache = (CheckBox) findViewById(R.id.clean_thumbnail_cache);
		
		checkBoxAppCache = (CheckBox) findViewById(R.id.app_cache_files);
		
		checkBoxBackProcess = (CheckBox) findViewById(R.id.back_processes);
		
		// Unlike the others, this checkbox gets no icon below.
		checkBoxAutoCleanCache = (CheckBox) findViewById(R.id.checkBoxAutoCleanCache);
		
		checkBoxAllCallLogs = (CheckBox) findViewById(R.id.all_call_logs);
		
		checkBoxSMS = (CheckBox) findViewById(R.id.sms);
		
		checkBoxClipboard = (CheckBox) findViewById(R.id.clipboard);
		
		checkBoxBrowserHistory = (CheckBox) findViewById(R.id.default_browser_history);
		
		checkBoxEmptyFolders = (CheckBox) findViewById(R.id.empty_folders);
		
		checkBoxCustomFiles = (CheckBox) findViewById(R.id.custom_files);
		
		checkBoxScreenshots = (CheckBox) findViewById(R.id.screenshots);
		
		
		checkBoxWAImages = (CheckBox) findViewById(R.id.whatsapp_sent_images);
		checkBoxWAAudio = (CheckBox) findViewById(R.id.whatsapp_sent_audio);
		checkBoxWAVideo = (CheckBox) findViewById(R.id.whatsapp_sent_video);
		checkBoxWAVoice = (CheckBox) findViewById(R.id.whatsapp_voice_notes);
		checkBoxWABackup = (CheckBox) findViewById(R.id.whatsapp_old_backups);
		
		// Icon size is 40 density-independent pixels converted to device pixels and truncated by
		// the int cast: density 1.5 gives a 60 by 60 box, and density 2.625 gives 105 by 105.
		float density = getResources().getDisplayMetrics().density;
		// One rectangle serves every icon, so all icons get identical bounds.
		android.graphics.Rect r = new android.graphics.Rect(0, 0, (int)(40 * density), (int)(40 * density));
		
		// Each icon sits in its own try, so a missing or failing drawable only leaves that
		// checkbox without an icon and the rest still load.
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_app_cache);
			if (img != null) {
				
				// setCompoundDrawables, unlike its intrinsic-bounds variant, draws a drawable at
				// the bounds it already has, so the bounds must be set first or the icon has zero
				// size.
				img.setBounds(r);
				
				// The second argument is the top slot, which places the icon above the label.
				checkBoxAppCache.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_downloadfolder);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxDownloadsDir.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_apk);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxAPKFiles.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_bluetooth);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxBluetoothFolder.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_thumbnail);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxThumbnailCache.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_process);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxBackProcess.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_calllog);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxAllCallLogs.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_sms);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxSMS.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_clip);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxClipboard.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_browser);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxBrowserHistory.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_empty_folder);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxEmptyFolders.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_customfile);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxCustomFiles.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_screenshot);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxScreenshots.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_wa_images);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxWAImages.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_wa_audio);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxWAAudio.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_wa_video);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxWAVideo.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_wa_voice);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxWAVoice.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		try {
			Drawable img = getResources().getDrawable( R.drawable.checkbox_wa_backup);
			if (img != null) {
				
				img.setBounds(r);
				
				checkBoxWABackup.setCompoundDrawables(null,img,null,null);
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		
		// Must run after every checkbox is bound, since LoadSetting dereferences each field, and
		// before the check below so that check overrides the stored SMS value.
		LoadSetting();
		// On API 19 and 20 only, the SMS option is forced off and disabled. Because onPause saves
		// it, a previously stored true for misc_SMS is overwritten with false the next time this
		// screen pauses on those versions.
		if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT
				|| android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT_WATCH)
		{
			checkBoxSMS.setChecked(false);
			checkBoxSMS.setEnabled(false);
		}
	}
	
	

}
