/*
 * Dialog form of the process cleaner that scans as soon as it is created and lets the user kill
 * selected processes without leaving the current screen. onCreate wires the buttons through
 * initButton, then runs TaskGetRunningAppProcesses; while scanning, the list and action buttons
 * are hidden and a text view shows progress. On completion processItems becomes the scan result
 * and the list is shown, or replaced by a no-items message. Select-all and deselect-all menu items
 * and row clicks edit the checked flags, and updateCleanAllButtonText keeps the Clean button's
 * label and enabled state in step. Cleaning kills the ticked processes, reports the freed memory,
 * notifies the OnActionListener and dismisses.
 */
package com.quavino.andutilities.process_cleaner;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import java.util.Date;
import java.util.List;

public class ProcessCleanerDialog extends Dialog {

	/**
	 * Callback for the host, fired after processes are killed and before the dialog dismisses.
	 */
	public interface OnActionListener
	{
		void onCleanCompleted(Context context);
	}
	
	Tracker mTracker;
	
	TextView textView;
	ListView listView;
	Button btnCleanAll;
	Button btnCancel;
	Button btnMenu;
	OnActionListener onActionListener = null;
	
	/**
	 * Null until the scan completes; the same list object is handed to the ProcessListAdapter, so
	 * flag changes made here show up in the rows.
	 */
	List<ProcessItem> processItems;

	public ProcessCleanerDialog(Context context) {
		super(context,R.style.cust_dialog);
	}
	
	/**
	 * Sums the memory of ticked items for the label, e.g. ticked items of 30 MB and 20 MB put the
	 * short size of 50 MB in parentheses after the clean-selected text; the button is disabled
	 * when nothing is ticked.
	 */
	void updateCleanAllButtonText()
	{
		long totalMem = 0;
		long checkedNum = 0;
		for(ProcessItem pi : processItems)
		{
			if(pi.getChecked())
			{
				totalMem+=pi.getMemSize();
				checkedNum++;
			}
		}
		btnCleanAll.setText(getContext().getString(R.string.clean_selected)+" ("+Formatter.formatShortFileSize(getContext(), totalMem)+")");
		btnCleanAll.setEnabled(checkedNum > 0);
	}
	
	public void setOnActionListener(OnActionListener onActionListener)
	{
		this.onActionListener = onActionListener;
	}
	
	/**
	 * Only installs listeners, so listView, which onCreate assigns after this call, is read only
	 * when a handler fires.
	 */
	void initButton()
	{
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(getContext(),v);
				popupMenu.getMenuInflater().inflate(R.menu.menu_process_cleaner, popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						
						boolean handled = false;
						// Returning false for any other id leaves the menu click unhandled.
						if(item.getItemId()==R.id.action_select_all)
						{
							for(ProcessItem pi : processItems)
							{
								pi.setChecked(true);
							}
							((ProcessListAdapter)listView.getAdapter()).notifyDataSetChanged();
							updateCleanAllButtonText();
							handled = true;
						}
						else if(item.getItemId()==R.id.action_deselect_all)
						{
							for(ProcessItem pi : processItems)
							{
								pi.setChecked(false);
							}
							((ProcessListAdapter)listView.getAdapter()).notifyDataSetChanged();
							updateCleanAllButtonText();
							handled = true;
						}
						return handled;
					}
				});
				popupMenu.show();
			}
		});
		
		btnCleanAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
				long memSizeTotal = 0;
				
				boolean isSelectedAll = true;
				// Killed items stay in processItems; the dialog dismisses right after.
				for(ProcessItem pi : processItems)
				{
					if(pi.getChecked())
					{
						am.killBackgroundProcesses(pi.processName);
						memSizeTotal+=pi.getMemSize();
					}
					else
					{
						isSelectedAll = false;
					}
				}
				String strMessage = String.format(getContext().getString(R.string.ram_released_details), Formatter.formatFileSize(getContext(), memSizeTotal));
				Toast.makeText(getContext(), strMessage, Toast.LENGTH_LONG).show();
				
				MainApp.getLogger().writeLine(new Date().toString()+"\n"+strMessage);
				
				if(onActionListener!=null)
				{
					onActionListener.onCleanCompleted(getContext());
				}
				
				// Static and separate from ProcessCleanerActivity's field of the same name, so a
				// full clean here only empties the next scan result of this dialog class within
				// 10000 ms.
				if(isSelectedAll)
					preCleanedAllSysTime = System.currentTimeMillis();
				
				dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});	
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// mTracker is set in onCreate, which Dialog runs before onStart on the first show.
		mTracker.setScreenName("ProcessCleanerDialog");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	static long preCleanedAllSysTime = 0;//Avoid the cleaned process is still shown in list just after cleaned all.
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.process_cleaner_dialog);

		//Obtain the shared Tracker instance.
		MainApp application = (MainApp) MainApp.getApplication();
		mTracker = application.getDefaultTracker();	
		
		btnCleanAll = (Button)findViewById(R.id.button_CleanALL);
		btnCancel = (Button)findViewById(R.id.button_Cancel);
		btnMenu = (Button)findViewById(R.id.button_menu);
		initButton();
		
		textView = (TextView)findViewById(R.id.textView);
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProcessItem pi = processItems.get(position);
				boolean bchecked = pi.getChecked();
				pi.setChecked(!bchecked);
				// Updates the row's check box through its ViewHolder instead of redrawing the
				// whole list; position indexes processItems directly because the adapter shows
				// that same list.
				ProcessListAdapter.ViewHolder viewHolder = (ProcessListAdapter.ViewHolder)view.getTag();
				viewHolder.checkBox.setChecked(!bchecked);
				updateCleanAllButtonText();
			}
		});
		
		final TaskGetRunningAppProcesses tgrap = new TaskGetRunningAppProcesses(getContext());
		tgrap.setOnActionListener(new TaskGetRunningAppProcesses.OnActionListener() {
			@Override
			public void onScanStarted(Context context) {
				textView.setText(context.getString(R.string.wait_a_moment));
				btnCleanAll.setVisibility(View.GONE);
				btnMenu.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}

			@Override
			public void onScanProgressUpdated(Context context, int current, int max)
			{
				// A zero max is replaced by 1; e.g. 7 of 20 gives 35.
				double percent = (double)current/(max == 0 ? 1 : max)*100;
				String text = String.format(context.getString(R.string.loading_percent), (int)percent);
				textView.setText(text);
			}

			@Override
			public void onScanCompleted(Context context,final List<ProcessItem> processes) {
				
				processItems = processes;
				listView.setAdapter(new ProcessListAdapter(getContext(), R.layout.list_item_process, processItems));
				
				long currentSysTime = System.currentTimeMillis();
				// A full clean less than 10000 ms ago empties the new result so killed processes
				// don't show again; the adapter wraps this same list, so it is told to redraw.
				if(currentSysTime - preCleanedAllSysTime < 10000)//10 Seconds
				{
					processItems.clear();
					((ProcessListAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
				
				// An empty result hides the list and action buttons and shows the no-items text
				// instead.
				if(processItems.size() > 0)
				{
					textView.setText(context.getString(R.string.process_cleaner_header_desc));
					btnCleanAll.setVisibility(View.VISIBLE);
					updateCleanAllButtonText();
					btnMenu.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				}
				else
				{
					textView.setText(context.getString(R.string.no_items_were_found));
					btnCleanAll.setVisibility(View.GONE);
					btnMenu.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				}
				
			}
		});
		tgrap.execute();
	}
}
