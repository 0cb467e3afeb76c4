/*
 * Main dashboard screen that shows storage and RAM usage bars and launches the app's cleaner and
 * manager tools. onCreate looks up every view, attaches click handlers that start other activities
 * or dialogs, then fills the usage charts, restores which of the three collapsible panels are
 * open, and starts an update check. The usage charts are refreshed again when the screen restarts,
 * when either chart is tapped, and when the cache cleaner dialog reports completion. Panel
 * open/closed state is kept in default shared preferences under show_panel1..3, written on every
 * toggle and read back once on creation. Back presses go through an exit confirmation dialog
 * instead of closing directly.
 */
package com.quavino.andutilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.ad.UpgradeToProDialog;
import com.quavino.andutilities.app_manager.AppManagerActivity;
import com.quavino.andutilities.app_uninstaller.AppUninstallerDialog;
import com.quavino.andutilities.auto_update.UpdateManager;
import com.quavino.andutilities.browser_history_cleaner.BrowserHistoryCleanerActivity;
import com.quavino.andutilities.cache_cleaner.CacheCleanerDialog;
import com.quavino.andutilities.calllog_cleaner.CallLogCleanerActivity;
import com.quavino.andutilities.clipboard_cleaner.ClipboardCleanerActivity;
import com.quavino.andutilities.custom_files.CustomFilesActivity;
import com.quavino.andutilities.custom_view.LineChart;
import com.quavino.andutilities.file_manager.FileManagerActivity;
import com.quavino.andutilities.logger.LoggerActivity;
import com.quavino.andutilities.misc.Information;
import com.quavino.andutilities.misc.Miscfuns;
import com.quavino.andutilities.misc_cleaner.CustomCleanerActivity;
import com.quavino.andutilities.misc_cleaner.MiscCleanerActivity;
import com.quavino.andutilities.misc_cleaner.OptionsActivity;
import com.quavino.andutilities.process_cleaner.ProcessCleanerActivity;
import com.quavino.andutilities.sms_cleaner.SMSCleanerActivity;
import com.quavino.andutilities.sysapp_uninstaller.SysAppUninstallerDialog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//the main activity
public class MainActivity extends Activity
{
	/**
	 * Root scroll container of the layout, looked up in onCreate.
	 */
	ScrollView scrollView;
	/**
	 * Each header bar is paired with the panel of the same number: tapping it toggles that panel
	 * and its right-hand arrow shows the panel's state.
	 */
	TextView headerBar1;
	TextView headerBar2;
	TextView headerBar3;
	
	/**
	 * Collapsible groups of tool buttons; their visibility is the state that showPanel1..3 toggle
	 * and persist.
	 */
	TableLayout panel1;
	TableLayout panel2;
	TableLayout panel3;
	
	/**
	 * Usage bars filled by UpdateStorageAndRAMUsage with a used/total fraction; the four text
	 * views beside them show the same byte counts formatted as sizes.
	 */
	LineChart lineChartStorage;
	LineChart lineChartRAM;
	TextView  tvStorageUsed;
	TextView  tvStorageTotal;
	TextView  tvRAMUsed;
	TextView  tvRAMTotal;
	
	//for ads
	LinearLayout llUpgradeToPro;
	/**
	 * Pro label and upgrade banner are mutually exclusive; onResume shows exactly one of them
	 * based on Global.isPro().
	 */
	TextView textViewPro;
	TextView tvUpgradeToPro;
	TextView textViewContactUs;
	/**
	 * Shows "v" plus the package versionName, set once in onCreate.
	 */
	TextView tvVersionInfo;
	
	//exit confirmation dialog
	ExitConfirmDialog exitConfirmDialog;
	/**
	 * Analytics tracker taken from the application in onCreate; onResume relies on it already
	 * being set.
	 */
	Tracker mTracker;
	
	//update Storage and RAM usage
	void UpdateStorageAndRAMUsage(){
		//storage usage
		long lAvail = Information.getSDAvail();
		// Used bytes are total minus available, so the chart and the "used" label always agree
		// with the total shown beside them.
		long lTotal = Information.getSDTotal();
		long lUsed = lTotal - lAvail;
		// Both operands are cast to double first so the division is fractional; long division
		// would truncate to 0 for anything below full. Example: total 32 GB, available 8 GB gives
		// used 24 GB and 0.75. A zero total makes this 0.0/0.0, which is NaN in Java rather than
		// an exception.
		float fPercent = (float)((double)lUsed/(double)lTotal);
		lineChartStorage.setPercents(fPercent);
		lineChartStorage.setColors(getResources().getColor(R.color.storage_linechart_foreground));
		lineChartStorage.setBkColor(getResources().getColor(R.color.storage_linechart_background));
		// formatFileSize turns the raw byte count into a localized human-readable size using this
		// activity as context.
		tvStorageUsed.setText(Formatter.formatFileSize(MainActivity.this, lUsed));
		tvStorageTotal.setText(Formatter.formatFileSize(MainActivity.this, lTotal));
		
		//ram usage
		lTotal = Information.getRamTotal(MainActivity.this);
		// The same lUsed/lTotal/fPercent variables are reused for RAM; total is read before
		// available here, the opposite order to the storage block, which has no effect on the
		// result.
		lAvail = Information.getRamAvail(MainActivity.this);
		lUsed = lTotal - lAvail;
		// Same fractional calculation as storage, e.g. 4 GB total and 1 GB available gives 0.75.
		fPercent = (float)((double)lUsed/(double)lTotal);
		lineChartRAM.setPercents(fPercent);
		lineChartRAM.setColors(getResources().getColor(R.color.ram_linechart_foreground));
		lineChartRAM.setBkColor(getResources().getColor(R.color.ram_linechart_background));
		tvRAMUsed.setText(Formatter.formatFileSize(MainActivity.this, lUsed));
		tvRAMTotal.setText(Formatter.formatFileSize(MainActivity.this, lTotal));
		
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and after every return to the foreground, so the pro state and the
		// analytics screen view are re-evaluated each time.
		super.onResume();
		//for google analytics
		mTracker.setScreenName("MainActivity");
		// One screen-view hit is sent per resume, so returning from a tool screen counts as
		// another view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// The pro label shows for pro users, the upgrade banner for everyone else.
		boolean bIsPro = Global.isPro();
		// Re-checked on every resume so a purchase made in another screen is reflected when the
		// user comes back here.
		textViewPro.setVisibility(bIsPro ? View.VISIBLE : View.GONE);
		llUpgradeToPro.setVisibility(bIsPro ? View.GONE : View.VISIBLE);
	}
	
	//get the number of days since the app is installed
	public static long getInstalledDays() {
		// Stores the install date in a small text file under an AndUtilities folder on external
		// storage rather than in preferences.
		File file = new File(Environment.getExternalStorageDirectory() + "/AndUtilities", "id.dat");
		// First run: create the folder and an empty file; any failure is only printed and the read
		// below then falls into its catch branch.
		if (!file.exists()) {
			try {
				if (file.getParentFile().mkdirs()) {
					Log.d("test","create folder success:" + file.getParentFile().getPath());
				}
				if (file.createNewFile()) {
					Log.d("test","create file success:" + file.getPath());
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		// dateCur is captured once so the day count uses a single "now".
		Date dateInstalled, dateCur = new Date();
		try {
			//read the Date dateInstalled from file
			char buff[] = new char[(int) file.length()];
			FileReader fileReader;
			fileReader = new FileReader(file);
			fileReader.read(buff);
			String strDate = new String(buff);
			fileReader.close();
			
			// Expects exactly the MM/dd/yyyy text this method writes; Locale.US keeps the format
			// independent of the device language. A parsed date lands at local midnight of that
			// day.
			dateInstalled = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(strDate);
			Log.d("test", "Date dateInstalled read successfully: " + dateInstalled.toString());
		} catch (Throwable e1) {
			Log.d("test", "getInstalledDays exception (e1): " + e1.getMessage());
			dateInstalled = new Date();
			//reset Date dateInstalled and save it to file
			try {
				FileWriter fileWriter = new FileWriter(file);
				String strDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(dateInstalled);
				fileWriter.write(strDate);
				fileWriter.close();
				Log.d("test", "Date dateInstalled reset to: " + dateInstalled.toString());
			} catch (Throwable e2) {
				Log.d("test", "getInstalledDays exception (e2): "
						+ e2.getMessage());
			}
		}

		// Milliseconds divided by 86,400,000 and truncated toward zero. Example: stored
		// 03/01/2020, now 03/04/2020 14:00 gives 3 days plus 14 hours, which truncates to 3.
		long lInstalledDays = (dateCur.getTime() - dateInstalled.getTime()) / (1000 * 60 * 60 * 24);
		Log.d("test", "installed days is: " + lInstalledDays);
		// abs turns a stored date in the future (e.g. after a clock change) into a positive count
		// instead of a negative one.
		return Math.abs(lInstalledDays);
	}

	/**
	 * The animated branch is guarded by a runtime SDK check, so the annotation only covers the
	 * ViewPropertyAnimator calls inside it.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	void showPanel1(boolean bShow){
		// Showing makes the panel VISIBLE before sliding it back to translationY 0, so it is laid
		// out and seen during the slide; hiding slides it up by its own height and only sets GONE
		// once the animation ends.
		if(bShow){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1) {
				panel1.setVisibility(View.VISIBLE);
				// The end listener sets VISIBLE again so the panel is still shown when the
				// slide-in finishes.
				panel1.animate().translationY(0).setDuration(defaultAnimationTime).setListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						panel1.setVisibility(View.VISIBLE);
					}} );
			} else {
				panel1.setVisibility(View.VISIBLE);
			}
		} else {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1) {
				// If the panel has not been laid out yet (as during restore in onCreate) its
				// height is 0, so nothing moves and it just disappears after the 200 ms delay.
				panel1.animate().translationY(-panel1.getHeight()).setDuration(defaultAnimationTime).setListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Until this runs the panel is still VISIBLE, so a header tap during the
						// slide-out is read as "currently shown" and hides it again instead of
						// showing it.
						panel1.setVisibility(View.GONE);
					}} );
			} else {
				panel1.setVisibility(View.GONE);
			}			
		}
		
		// The arrow is sized to 24 dp in pixels, e.g. 48 px at density 2.0; setCompoundDrawables
		// draws nothing unless bounds are set first.
		float fScale = getResources().getDisplayMetrics().density;
		Rect rectBounds = new Rect(0,0,(int)(24*fScale),(int)(24*fScale));
		try{
			// Up arrow means the panel is open, down arrow means it is closed.
			Drawable drawable = getResources().getDrawable(bShow ? R.drawable.arrow_up : R.drawable.arrow_down);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				headerBar1.setCompoundDrawables(null, null, drawable, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		//save to shared preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());		
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("show_panel1", bShow);
		editor.commit();
	}
	
	/**
	 * Same show/hide animation, arrow update and persistence as showPanel1, applied to panel2,
	 * headerBar2 and the show_panel2 key.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	void showPanel2(boolean bShow){
		if(bShow){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1) {
				panel2.setVisibility(View.VISIBLE);
				panel2.animate().translationY(0).setDuration(defaultAnimationTime).setListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						panel2.setVisibility(View.VISIBLE);
					}} );
			} else {
				panel2.setVisibility(View.VISIBLE);
			}
		} else {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1) {
				// Slides up by panel2's height; a height of 0 before layout means it simply goes
				// GONE after the delay.
				panel2.animate().translationY(-panel2.getHeight()).setDuration(defaultAnimationTime).setListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						panel2.setVisibility(View.GONE);
					}} );
			} else {
				panel2.setVisibility(View.GONE);
			}			
		}

		// 24 dp arrow bounds, converted with the display density.
		float fScale = getResources().getDisplayMetrics().density;
		Rect rectBounds = new Rect(0,0,(int)(24*fScale),(int)(24*fScale));
		try{
			Drawable drawable = getResources().getDrawable(bShow ? R.drawable.arrow_up : R.drawable.arrow_down);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				headerBar2.setCompoundDrawables(null, null, drawable, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		//save to shared preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());		
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("show_panel2", bShow);
		editor.commit();
	}	
	
	/**
	 * Same behaviour as showPanel1 and showPanel2, for panel3, headerBar3 and the show_panel3 key.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	void showPanel3(boolean bShow){
		if(bShow){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1) {
				panel3.setVisibility(View.VISIBLE);
				panel3.animate().translationY(0).setDuration(defaultAnimationTime).setListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						panel3.setVisibility(View.VISIBLE);
					}} );
			} else {
				panel3.setVisibility(View.VISIBLE);
			}
		} else {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1) {
				// Slides up by panel3's height before becoming GONE.
				panel3.animate().translationY(-panel3.getHeight()).setDuration(defaultAnimationTime).setListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						panel3.setVisibility(View.GONE);
					}} );
			} else {
				panel3.setVisibility(View.GONE);
			}			
		}

		// 24 dp arrow bounds, converted with the display density.
		float fScale = getResources().getDisplayMetrics().density;
		Rect rectBounds = new Rect(0,0,(int)(24*fScale),(int)(24*fScale));
		try{
			Drawable drawable = getResources().getDrawable(bShow ? R.drawable.arrow_up : R.drawable.arrow_down);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				headerBar3.setCompoundDrawables(null, null, drawable, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		//save to shared preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());		
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("show_panel3", bShow);
		editor.commit();
	}	

	//restore panel status from preferences
	void restorePanelStatus(){
		// Defaults for a fresh install: first panel open, the other two collapsed.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());
		boolean bShowPanel1 = sp.getBoolean("show_panel1", true); 
		boolean bShowPanel2 = sp.getBoolean("show_panel2", false);
		boolean bShowPanel3 = sp.getBoolean("show_panel3", false);
		
		// Going through showPanelN also sets the arrows and writes the same values straight back
		// to preferences.
		showPanel1(bShowPanel1);
		showPanel2(bShowPanel2);
		showPanel3(bShowPanel3);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; the framework rejects window feature requests after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// All views are looked up here before any method that touches them (usage charts, panels)
		// is called further down.
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		headerBar1 = (TextView)findViewById(R.id.headerbar1);
		headerBar2 = (TextView)findViewById(R.id.headerbar2);
		headerBar3 = (TextView)findViewById(R.id.headerbar3);
		
		panel1 = (TableLayout)findViewById(R.id.panel1);
		panel2 = (TableLayout)findViewById(R.id.panel2);
		panel3 = (TableLayout)findViewById(R.id.panel3);
		
		textViewPro=(TextView)findViewById(R.id.textViewPro);
		llUpgradeToPro=(LinearLayout)findViewById(R.id.llUpgradeToPro);
		tvUpgradeToPro=(TextView)findViewById(R.id.tvUpgradeToPro);
		textViewContactUs = (TextView)findViewById(R.id.contactus);
		
		// Opens a chooser of apps that can send email to the support address.
		textViewContactUs.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type restricts the chooser to apps that handle email
				// messages.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@example.com"}) ;
				try {
					startActivity(Intent.createChooser(i, getString(R.string.send_mail)));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(MainActivity.this, R.string.no_email_client_installed, Toast.LENGTH_SHORT).show();
				}			
			}
		});
		
		
		// Each header toggles its panel based on the panel's current visibility, so tapping
		// repeatedly alternates open and closed.
		headerBar1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				showPanel1(panel1.getVisibility()!=View.VISIBLE);
			}});
		headerBar2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				showPanel2(panel2.getVisibility()!=View.VISIBLE);
			}});
		headerBar3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				showPanel3(panel3.getVisibility()!=View.VISIBLE);
			}});
		
		// The upgrade banner opens the same dialog as the "upgrade" entry in the overflow menu.
		tvUpgradeToPro.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				UpgradeToProDialog dlg = new UpgradeToProDialog(MainActivity.this);
				dlg.show();
			}});
		
		//version info
		tvVersionInfo = (TextView)findViewById(R.id.textViewVersionInfo);
		// A failure to read the package info is only printed; the version label then keeps its
		// layout text.
		try{
		    PackageManager manager = getPackageManager();
		    PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
		    tvVersionInfo.setText("v"+packageInfo.versionName);
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		//exit confirm dialog
		exitConfirmDialog=new ExitConfirmDialog(this);
		// The dialog's callbacks decide what back does; onBackPressed only shows the dialog.
		exitConfirmDialog.setActionListener(new ExitConfirmDialog.OnActionListener(){
			@Override
			public void onExit() {
				exitConfirmDialog.hide();
				// Calls the superclass implementation directly because this class's onBackPressed
				// would just show the dialog again; the default behaviour finishes the activity.
				MainActivity.super.onBackPressed();
			}

			@Override
			public void onCancel() {
				exitConfirmDialog.hide();
			}
		});
		
		//for google analytics
		mTracker = ((MainApp)getApplication()).getDefaultTracker();

		// Tile icons are 55 dp squares, e.g. 110 px at density 2.0; the same bounds are applied to
		// every button drawable below.
		float fScale = getResources().getDisplayMetrics().density;
		Rect rectBounds = new Rect(0,0,(int)(55*fScale),(int)(55*fScale));
		
		//One button maintenance
		Button btnOneClickMaintenance = (Button)findViewById(R.id.btnOneClickMaintenance);
		// Each tile follows the same pattern: set a top compound drawable with fixed bounds,
		// ignoring any resource error, then attach a click handler.
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.speed_test);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnOneClickMaintenance.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		// Starts the one-click maintenance screen; this and the following tiles open new screens
		// on top of this one, and onRestart refreshes the usage charts when they return.
		btnOneClickMaintenance.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MiscCleanerActivity.class));
			}});
				
		//app manager
		Button btnAppManager = (Button)findViewById(R.id.btnAppManager);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.appicons);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnAppManager.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnAppManager.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AppManagerActivity.class));
			}});
	
		//file manager
		Button btnFileManager = (Button)findViewById(R.id.btnFileManager);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.file_manager);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnFileManager.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnFileManager.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FileManagerActivity.class));
			}});
		
		//tweaks
		Button btnSettings = (Button)findViewById(R.id.btnSettings);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.tweaks);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnSettings.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnSettings.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, OptionsActivity.class));
			}});
		
		//custom files
		Button btnCustFiles = (Button)findViewById(R.id.btnCustFiles);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.folder_multi);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnCustFiles.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnCustFiles.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, CustomFilesActivity.class));
			}});
		
		//logs
		Button btnLogs = (Button)findViewById(R.id.btnLogs);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.log);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnLogs.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnLogs.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, LoggerActivity.class));
			}});
		
		//about
		Button btnAbout = (Button)findViewById(R.id.btnAbout);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.aboutus);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnAbout.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnAbout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AboutActivity.class));
			}});
		
		//App Cache Cleaner
		Button btnCacheCleaner = (Button)findViewById(R.id.cache_cleaner);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.appcache);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnCacheCleaner.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnCacheCleaner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The cache cleaner runs as a dialog over this screen, so onRestart does not fire
				// afterwards; the completion callback refreshes the usage charts instead.
				CacheCleanerDialog dlg=new CacheCleanerDialog(MainActivity.this);
				dlg.setTitle(R.string.cache_cleaner);
				dlg.setOnActionListener(new CacheCleanerDialog.OnActionListener(){
					@Override
					public void onCleanCompleted(Context context) {
						UpdateStorageAndRAMUsage();
					}});
				// Taps outside the dialog do not close it; it must be dismissed through its own
				// controls.
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}});
		
		//Process Cleaner
		Button btnProcessCleaner = (Button)findViewById(R.id.process_cleaner);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.process);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnProcessCleaner.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnProcessCleaner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ProcessCleanerActivity.class));
			}});
		
		//Custom Cleaner
		Button btnCustomCleaner = (Button)findViewById(R.id.custom_cleaner);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.custom_cleaner);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnCustomCleaner.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnCustomCleaner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, CustomCleanerActivity.class));
			}});
		
		//Call Log Cleaner
		Button btnCallLog = (Button)findViewById(R.id.calllog_cleaner);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.calllog);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnCallLog.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();				
		}
		btnCallLog.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CallLogCleanerActivity.class);
				startActivity(intent);
			}
		});
				
		//SMS Cleaner
		Button btnSMSCleaner = (Button)findViewById(R.id.SMS_cleaner);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.sms);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnSMSCleaner.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnSMSCleaner.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SMSCleanerActivity.class);
				startActivity(intent);
			}
		});
		
		//Clipboard Cleaner
		Button btnClipCleaner = (Button)findViewById(R.id.button_clearClipboard);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.clip);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnClipCleaner.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnClipCleaner.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ClipboardCleanerActivity.class);
				startActivity(intent);
			}
		});
		
		//Uninstall App
		Button btnAppUninstaller = (Button)findViewById(R.id.app_uninstaller);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.uninstaller1);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnAppUninstaller.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnAppUninstaller.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Uninstall dialogs are modal too and cannot be cancelled by tapping outside.
				AppUninstallerDialog dlg=new AppUninstallerDialog(MainActivity.this);
				dlg.setTitle(R.string.uninstall_app);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}});
		
		//Uninstall SysApp
		Button btnSysAppUninstaller = (Button)findViewById(R.id.button_uninstall_sysapp);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.uninstaller2); 
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnSysAppUninstaller.setCompoundDrawables(null, drawable, null, null);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnSysAppUninstaller.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SysAppUninstallerDialog dlg=new SysAppUninstallerDialog(MainActivity.this);
				dlg.setTitle(R.string.uninstall_sys_apps);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}
		});
		
		//Browser history cleaner
		Button btnBrowserCleaner = (Button)findViewById(R.id.button_CleanBrowserHistory);
		try{
			Drawable drawable = getResources().getDrawable(R.drawable.browser);
			if(drawable!=null){
				drawable.setBounds(rectBounds);
				btnBrowserCleaner.setCompoundDrawables(null, drawable, null, null);	
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		btnBrowserCleaner.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, BrowserHistoryCleanerActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView buttonMenu = (ImageView)findViewById(R.id.button_mainMenu);
		// The overflow menu is built fresh on each tap, so the pro check happens at tap time.
		buttonMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				PopupMenu popupMenu = new PopupMenu(MainActivity.this, view);
				popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
				boolean bIsPro=Global.isPro(); 
				// Pro users never see the upgrade entry.
				if(bIsPro) popupMenu.getMenu().removeItem(R.id.action_aupro);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						// Each id is checked by its own if; every handled or unhandled item
						// returns true, marking the click consumed.
						int id = item.getItemId();
						
						if (id == R.id.action_settings) {
							startActivity(new Intent(MainActivity.this, OptionsActivity.class));
						}
						if (id == R.id.action_logger) {
							startActivity(new Intent(MainActivity.this, LoggerActivity.class));
						}
						if (id == R.id.action_about) {
							startActivity(new Intent(MainActivity.this, AboutActivity.class));
						}
						if (id == R.id.action_exit) {
							// Exit goes through the same confirmation dialog as the back key.
							onBackPressed();
						}
						if (id == R.id.action_aupro) {
							UpgradeToProDialog dlg=new UpgradeToProDialog(MainActivity.this);
							dlg.show();
						}
						if (id == R.id.action_rate) {
							// Passes the app's own package name to the helper.
							Miscfuns.OpenInGooglePlay(MainActivity.this, "com.quavino.andutilities");
						}
						if (id == R.id.action_share) {
							String message=getString(R.string.share_text);
							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, message);
							startActivity(Intent.createChooser(share, getString(R.string.share_using)));
						}
						return true;
				    }
				});
				popupMenu.show();				
			}});
		
		//line charts and storage/RAM usage
		lineChartStorage = (LineChart)findViewById(R.id.viewLineChart);
		lineChartRAM = (LineChart)findViewById(R.id.ramLineChart);
		tvStorageUsed = (TextView)findViewById(R.id.used_storage_size);
		tvStorageTotal = (TextView)findViewById(R.id.totalStorageText);
		tvRAMUsed = (TextView)findViewById(R.id.used_ram_size);
		tvRAMTotal = (TextView)findViewById(R.id.totalRAM);
		
		// Tapping either chart re-reads storage and RAM and redraws both.
		lineChartStorage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				UpdateStorageAndRAMUsage();				
			}}
		);
		
		lineChartRAM.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				UpdateStorageAndRAMUsage();				
			}
		});
		
		// Initial fill of both charts; later refreshes come from onRestart, chart taps and the
		// cache cleaner callback.
		UpdateStorageAndRAMUsage();
		
		//restore panel status from preferences
		restorePanelStatus();
		//background check for updates
		checkForUpdatesInBackground();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onRestart fires when the activity comes back from being stopped, typically after a tool
		// screen closes, so usage reflects whatever that tool freed.
		UpdateStorageAndRAMUsage();
	}

	//background check for updates
	void checkForUpdatesInBackground(){
		// A new UpdateManager is created for each check and bound to this activity as context.
		UpdateManager updateManager=new UpdateManager(this);
		updateManager.startCheckForUpdates();
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// No request codes are handled here; results only reach the default handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back never closes the screen directly; only the dialog's exit callback does.
		exitConfirmDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissing before the window goes away keeps a still-open dialog from outliving the
		// activity.
		exitConfirmDialog.dismiss();
		super.onDestroy();
	}	

	/**
	 * Panel slide duration in milliseconds, shared by all three showPanel methods.
	 */
	static final int defaultAnimationTime=200;
}
