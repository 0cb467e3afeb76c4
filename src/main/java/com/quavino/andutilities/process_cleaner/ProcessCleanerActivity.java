/*
 * Screen that lists running app processes, lets the user tick rows and asks ActivityManager to
 * kill the ticked ones. The Analyze button starts a TaskGetRunningAppProcesses scan while a
 * ProcessScanDialog shows progress; on completion a new ProcessListAdapter is built over the
 * returned list and bound to the ListView. Row clicks flip an item's checked flag, and
 * updateUIByResults keeps the Clean button enabled only while some row is ticked. Cleaning kills
 * the ticked processes, drops them from the adapter, reports the freed memory in a toast and a log
 * line, and records a timestamp when no row was left unticked.
 */
package com.quavino.andutilities.process_cleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.Global;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProcessCleanerActivity extends Activity {

	Tracker mTracker;
	
	ListView listView;
	TextView emptyListText;


	Button buttonAnalyze;
	Button buttonClean;
	
	ImageView imageViewBack;
	ProcessListAdapter listAdapter;

	/**
	 * Counts ticked rows in listAdapter.filteredData and enables Clean only when the count is
	 * above zero, e.g. 0 ticked of 5 disables it.
	 */
	void updateUIByResults()
	{
		long checkedNum = 0;
		for(ProcessItem pi : listAdapter.filteredData)
		{
			if(pi.checked)
			{
				checkedNum++;
			}
		}
		buttonClean.setEnabled(checkedNum > 0);
	}

	/**
	 * Static, so it is shared by every instance of this activity and outlives any one of them; it
	 * is separate from the field of the same name in ProcessCleanerDialog.
	 */
	static long preCleanedAllSysTime = 0;//Avoid the cleaned process is still shown in list just after cleaned all.
	
	@Override
	protected void onResume() {
		super.onResume();
		// mTracker is assigned in onCreate, which the activity lifecycle runs before onResume.
		mTracker.setScreenName("ProcessCleanerActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.process_cleaner_activity);

		//Obtain the shared Tracker instance.
		MainApp application = (MainApp) getApplication();
		mTracker = application.getDefaultTracker();
		
		buttonAnalyze = (Button) findViewById(R.id.button_analyze);
		buttonClean = (Button) findViewById(R.id.button_clean);

		// initialize list view
		listView = (ListView) findViewById(R.id.listView);
		emptyListText = (TextView)findViewById(R.id.emptyElement);
		emptyListText.setText(R.string.not_analyzed);
		// Until a scan fills the adapter the empty view shows the not-analyzed text; it switches
		// to the no-items text after the first scan.
		listView.setEmptyView(emptyListText);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProcessItem processItem = listAdapter.getItem(position);
				// Flips the tick on the item itself, then redraws the rows and re-evaluates the
				// Clean button.
				processItem.checked = !processItem.checked;
				listAdapter.notifyDataSetChanged();
				updateUIByResults();
			}
		});

		// back button
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		buttonAnalyze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				final ProcessScanDialog scDialog = new ProcessScanDialog(ProcessCleanerActivity.this);
				scDialog.setCancelable(true);
				scDialog.setCanceledOnTouchOutside(false);

				final TaskGetRunningAppProcesses tgrap = new TaskGetRunningAppProcesses(ProcessCleanerActivity.this);
				tgrap.setOnActionListener(new TaskGetRunningAppProcesses.OnActionListener() {
					@Override
					public void onScanStarted(Context context) {
						scDialog.show();
					}

					@Override
					public void onScanProgressUpdated(Context context, int current, int max)
					{
						// A zero max is replaced by 1 to avoid dividing by zero; e.g. current 3 of
						// max 12 gives 25.0, shown as 25.
						double percent = (double)current/(max == 0 ? 1 : max)*100;
						String text = String.format(context.getString(R.string.loading_percent), (int)percent);
						scDialog.setTextViewText(text);
					}

					@Override
					public void onScanCompleted(Context context,final List<ProcessItem> processes) {

						// list of process

						listAdapter = new ProcessListAdapter(ProcessCleanerActivity.this, R.layout.list_item_process, processes);
						listView.setAdapter(listAdapter);

						long currentSysTime = System.currentTimeMillis();
						// If every row was cleaned less than 10000 ms ago, e.g. cleaned at t and
						// rescanned at t+4000, the fresh results are discarded so just-killed
						// processes don't reappear; both adapter fields hold the same list object.
						if(currentSysTime - preCleanedAllSysTime < 10000)//10 Seconds
						{
							listAdapter.filteredData.clear();
							listAdapter.originalData.clear();
							listAdapter.notifyDataSetChanged();
						}
						updateUIByResults();
						emptyListText.setText(R.string.no_items_were_found);

						// Pro users get the dialog closed automatically; others see a completed
						// title and close it with the View Results button.
						if(Global.isPro())
						{
							if(scDialog.isShowing())
							{
								scDialog.dismiss();
							}
						}
						else
						{
							scDialog.textView.setVisibility(View.GONE);
							scDialog.buttonViewResults.setVisibility(View.VISIBLE);
							((TextView)scDialog.findViewById(R.id.title)).setText(R.string.scan_completed);
						}
					}
				});
				tgrap.execute();
			}
		});

		buttonClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
				long memSizeTotal = 0;

				boolean isSelectedAll = true;

				// Iterates a copy because items are removed from filteredData inside the loop,
				// which would otherwise throw ConcurrentModificationException.
				List<ProcessItem> copiedData = new ArrayList<>(listAdapter.filteredData);
				for(ProcessItem pi : copiedData)
				{
					if(pi.checked)
					{
						am.killBackgroundProcesses(pi.processName);
						// The freed total is the sum of the sizes recorded at scan time, not a
						// measurement taken after the kill.
						memSizeTotal += pi.getMemSize();
						listAdapter.filteredData.remove(pi);//Remove from listAdapter.filteredData and listAdapter.originalData
						listAdapter.originalData.remove(pi);
					}
					else//Any one process unchecked
					{
						isSelectedAll = false;
					}
				}
				listAdapter.notifyDataSetChanged();
				updateUIByResults();
				String strMessage = String.format(getString(R.string.ram_released_details), Formatter.formatFileSize(ProcessCleanerActivity.this, memSizeTotal));
				Toast.makeText(ProcessCleanerActivity.this, strMessage, Toast.LENGTH_LONG).show();
				
				MainApp.getLogger().writeLine(new Date().toString()+"\n"+strMessage);
				
				// Only a clean with no unticked row starts the 10-second suppression window
				// checked in onScanCompleted.
				if(isSelectedAll)
					preCleanedAllSysTime = System.currentTimeMillis();

			}
		});


	}
}
