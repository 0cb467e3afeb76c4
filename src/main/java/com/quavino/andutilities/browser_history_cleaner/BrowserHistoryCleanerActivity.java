/*
 * Shows the browser's visited URLs in a list and lets the user clear them. Each listing runs a
 * fresh TaskGetAllVisitedUrls whose callbacks drive a spinner dialog and, on completion, replace
 * the list adapter with the results. The Clean All button clears history and searches through the
 * Browser provider, kills two browser packages' background processes, then lists again. Resuming
 * sends a screen-view hit to the app's analytics tracker.
 */
package com.quavino.andutilities.browser_history_cleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import java.util.List;

public class BrowserHistoryCleanerActivity extends Activity {
	Button btnBack;
	Button btnCleanAll;
		
	ListView listView;	
	BrowserHistoryListAdapter listAdapter;
	
	Tracker mTracker;
	
	/**
	 * A new dialog and task are built on every call, since an AsyncTask instance can be executed
	 * only once.
	 */
	void listBrowserHistory() {
		final ProgressDialog pd = new ProgressDialog(BrowserHistoryCleanerActivity.this);
		pd.setMessage(getString(R.string.wait_a_moment));
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// The back key can cancel the dialog but touches outside cannot, and cancelling closes the
		// whole screen.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				BrowserHistoryCleanerActivity.this.finish();
			}
		});
		
		TaskGetAllVisitedUrls taskGetAllVisitedUrls = new TaskGetAllVisitedUrls(BrowserHistoryCleanerActivity.this);
		taskGetAllVisitedUrls.setOnActionListener(new TaskGetAllVisitedUrls.OnActionListener() {
			@Override
			public void onScanStarted(Context context) {
				pd.show();
			}
			
			@Override
			public void onScanProgressUpdated(Context context, int current,
					int max) {
				// Only the running count of rows read is shown, and max is not used.
				String msg = String.format(getString(R.string.calllog_cleaner_found_items_total), current);
				pd.setMessage(getString(R.string.wait_a_moment) + " " + msg);
			}
			
			@Override
			public void onScanCompleted(Context context, List<ListItemData> results) {
				// Each completed scan swaps in a new adapter, so a reload after cleaning fully
				// replaces the old rows.
				listAdapter = new BrowserHistoryListAdapter(BrowserHistoryCleanerActivity.this, R.layout.list_item_browserhistory, results);
				listView.setAdapter(listAdapter);
				pd.dismiss();
			}
		});
		taskGetAllVisitedUrls.execute();
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// mTracker is set in onCreate, which always runs before onResume.
		mTracker.setScreenName("BrowserHistoryCleanerActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.browser_history_cleaner_activity);

		// get a tracker.
		MainApp application = (MainApp) getApplication();
		mTracker = application.getDefaultTracker();        
        
		btnBack = (Button)findViewById(R.id.button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// listView must be set before listBrowserHistory runs, since the completion callback sets
		// its adapter.
		listView = (ListView)findViewById(R.id.listView);
		// When the result list is empty, the empty-element view is shown in place of the list.
		listView.setEmptyView(findViewById(R.id.emptyElement));
		listBrowserHistory();
		
		btnCleanAll = (Button)findViewById(R.id.button_CleanALL);
		btnCleanAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any failure while clearing or killing is only logged. The toast shows only once
				// the history is cleared; the reload below runs either way.
				try {
					ContentResolver cr = getContentResolver();
					Browser.clearHistory(cr);
					Browser.clearSearches(cr);
					Toast.makeText(BrowserHistoryCleanerActivity.this, getString(R.string.browser_history_cleared), Toast.LENGTH_LONG).show();
					
					// Force kill all the 2 browser processes running.
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					am.killBackgroundProcesses("com.android.browser");
					am.killBackgroundProcesses("com.google.android.browser");
				} catch (Throwable e) {
					Log.d("test", "clearHistory:" + e.getMessage());
				}
				
				// Reloads to show what the provider still holds after the clear.
				listBrowserHistory();
			}
		});

    }

}
