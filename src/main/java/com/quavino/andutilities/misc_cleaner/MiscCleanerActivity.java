/*
 * Screen that scans for junk items, lists them with checkboxes and removes the selected ones.
 * Analyze runs TaskScanMisc behind a OneClickScanDialog; on completion a new ListAdapter is built
 * over the result and set on the list. Tapping a row flips its checked flag when allowed, and
 * updateUIByResults recomputes the header totals and Clean button state after each change. Clean
 * hands the adapter's list to TaskCleanMisc; on completion every checked item is dropped from the
 * adapter, and the removed count is shown and written to the app log.
 */
package com.quavino.andutilities.misc_cleaner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import java.util.Iterator;
import java.util.List;

public class MiscCleanerActivity extends Activity
{
	ImageView imageViewMenu, imageViewBack;
	TextView emptyListText;
	Button buttonAnalyze, buttonClean;
	ListView listView;
	TextView textViewHeaderDesc;
	ListAdapter listAdapter;
    Tracker mTracker;

	/**
	 * Sums over checked items in filteredData and needs listAdapter set, which happens only after
	 * a scan. Example: two checked files of 1000 and 2000 bytes with no memory use give
	 * totalSelected 2 and totalFileSize 3000, so the two-value descHeaderLine003 text is used; any
	 * checked item with usedMemorySize above zero switches to descHeaderLine002, which also
	 * reports memory.
	 */
	void updateUIByResults()
	{
		long totalSelected = 0;
		long totalUsedMemorySize = 0;
		long totalFileSize = 0;
		for (JunkObject jo : listAdapter.filteredData) {
			if (jo.checked) {
				totalUsedMemorySize += jo.usedMemorySize;
				totalFileSize += jo.sizeInBytes;
				
				++totalSelected;
			}
		}
		
		if (totalUsedMemorySize > 0) {
			textViewHeaderDesc.setText(
					String.format(getString(R.string.descHeaderLine002),
							totalSelected,
							Formatter.formatShortFileSize(this, totalFileSize),
							Formatter.formatShortFileSize(this, totalUsedMemorySize)));
		} else {
			textViewHeaderDesc.setText(
					String.format(getString(R.string.descHeaderLine003),
							totalSelected,
							Formatter.formatShortFileSize(this, totalFileSize)));
		}
		
		textViewHeaderDesc.setBackgroundColor(getResources().getColor(R.color.default_highlight));
		// With nothing checked the header is hidden and Clean is disabled, so a clean can start
		// only with a selection.
		textViewHeaderDesc.setVisibility((totalSelected > 0) ? View.VISIBLE : View.GONE);
		buttonClean.setEnabled(totalSelected > 0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Sent on every resume, including returns from OptionsActivity.
		mTracker.setScreenName("MiscCleanerActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.misc_cleaner_activity);
		
		MainApp application = (MainApp) getApplication();
		// Fetched in onCreate, which runs before onResume uses the tracker.
		mTracker = application.getDefaultTracker();		
		
		textViewHeaderDesc = (TextView) findViewById(R.id.textViewHeaderDesc);

		listView = (ListView) findViewById(R.id.listView);
		emptyListText = (TextView) findViewById(R.id.emptyElement);
		// Until a scan sets an adapter the list is empty, so this text tells the user nothing was
		// analyzed yet.
		emptyListText.setText(R.string.not_analyzed);
		listView.setEmptyView(emptyListText);
		// The list has no adapter before a scan finishes, so listAdapter is always set when a row
		// can be tapped. Items that forbid changes ignore the tap.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				JunkObject junkObject = listAdapter.getItem(position);
				if (junkObject.allowChangeCheckbox) {
					junkObject.checked = !junkObject.checked;
					// Notifying redraws the checkbox; updateUIByResults then refreshes totals and
					// the Clean button.
					listAdapter.notifyDataSetChanged();
					updateUIByResults();
				}
			}
			
		});
		
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imageViewMenu = (ImageView) findViewById(R.id.imageViewMenu);
		imageViewMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MiscCleanerActivity.this, OptionsActivity.class));
			}
		});

		buttonAnalyze = (Button) findViewById(R.id.button_analyze);
		buttonClean = (Button) findViewById(R.id.button_clean);
		buttonAnalyze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog and task are made on every press.
				final OneClickScanDialog ocsDialog = new OneClickScanDialog(MiscCleanerActivity.this);
				ocsDialog.setCancelable(true);
				// Back cancels the dialog, but a touch outside it does not.
				ocsDialog.setCanceledOnTouchOutside(false);
				
				TaskScanMisc taskScanMisc = new TaskScanMisc(MiscCleanerActivity.this);
				taskScanMisc.setOnActionListener(new TaskScanMisc.OnActionListener() {
					
					@Override
					public void onScanStarted(Context context)
					{
						// Showing the dialog runs its onCreate, so its textView exists before
						// progress updates arrive.
						ocsDialog.show();
					}
					
					@Override
					public void onScanProgressUpdated(Context context, String progress)
					{
						ocsDialog.setTextViewText(progress);
					}
					
					@Override
					public void onScanCompleted(Context context, List<JunkObject> result)
					{
						mTracker.send(new HitBuilders.EventBuilder()
						    .setCategory("OneClickMaintenance")
						    .setAction("ScanCompleted")
						    .build());						
						
						emptyListText.setText(R.string.no_items_were_found);
						// Each scan replaces the adapter, dropping earlier results and selections.
						listAdapter = new ListAdapter(MiscCleanerActivity.this, R.layout.list_item_misccleaner, result);
						listView.setAdapter(listAdapter);
					
						updateUIByResults();
					
						// Pro users go straight to the list; others keep the dialog, with progress
						// text hidden and the View results button shown, which dismisses it.
						if (Global.isPro()) {
							if (ocsDialog.isShowing()) ocsDialog.dismiss();
						} else {
							ocsDialog.textView.setVisibility(View.GONE);
							ocsDialog.buttonViewResults.setVisibility(View.VISIBLE);
							((TextView) ocsDialog.findViewById(R.id.title)).setText(R.string.scan_completed);
						}
					}
				});
				taskScanMisc.execute();				
			}
		});

		buttonClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProgressDialog pd = new ProgressDialog(MiscCleanerActivity.this);
				pd.setMessage(getString(R.string.wait_for_clean));
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(true);
				pd.setCanceledOnTouchOutside(false);

				TaskCleanMisc taskCleanMisc = new TaskCleanMisc(MiscCleanerActivity.this);
				taskCleanMisc.setOnActionListener(new TaskCleanMisc.OnActionListener() {
					@Override
					public void onCleanStarted(Context context) {
						pd.show();
					}
					
					@Override
					public void onCleanProgressUpdated(Context context, String progress) {
					}
					
					@Override
					public void onCleanCompleted(Context context) {
						mTracker.send(new HitBuilders.EventBuilder()
						    .setCategory("OneClickMaintenance")
						    .setAction("CleanCompleted")
						    .build());						
						
						int totalCount = 0;
						// The loop walks a copy because removing from the list being iterated
						// would throw ConcurrentModificationException.
						List<JunkObject> copiedData = new ArrayList<>(listAdapter.filteredData);
						for (Iterator<JunkObject> ji = copiedData.iterator(); ji.hasNext();) {
							JunkObject jo = ji.next();
							
							// Counts the items still checked when the task completes;
							// remove(Object) drops the first element equal to jo.
							if (jo.checked) {
								listAdapter.filteredData.remove(jo);
								listAdapter.originalData.remove(jo);
								
								++totalCount;
							}
						}
						
						listAdapter.notifyDataSetChanged();
						updateUIByResults();
						
						// Dismissed only after the list and header are updated.
						if (pd.isShowing()) pd.dismiss();
						
						String message = String.format(getString(R.string.total_removed), totalCount);
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						
						MainApp.getLogger().writeLine(new Date().toString() + "\n" + 
										              getString(R.string.misccleanup) + "\n" + 
								                      message);
					}
				});
				// The adapter's own list is passed, the same one pruned in onCleanCompleted.
				taskCleanMisc.execute(listAdapter.filteredData);				
			}
		});
	}
}
