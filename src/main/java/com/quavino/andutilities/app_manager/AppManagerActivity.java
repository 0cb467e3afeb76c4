/*
 * Lists installed packages in a searchable, sortable list. onCreate wires the search, clear, back
 * and sort-menu controls, then calls listPackages. listPackages runs TaskGetInstalledPackages
 * behind an AppScanDialog that shows progress. When the scan completes, the adapter is created.
 * Pro users see the dialog close at once; others see a completed state with a button that closes
 * it. Returning from the package-details or uninstall screens makes the adapter refresh its items.
 * The adapter stays null until the scan completes, so the search handler and result handler check
 * for it.
 */
package com.quavino.andutilities.app_manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.Global;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;
import com.quavino.andutilities.app_uninstaller.PkgInfo;
import com.quavino.andutilities.app_uninstaller.TaskGetInstalledPackages;

import java.util.List;

public class AppManagerActivity extends Activity {

	ListView listView;
	EditText editText;
	ImageView ivDeleteSearchString, imageViewBack, imageViewMenu;
	
	ListAdapter listAdapter;
	
	Tracker mTracker;
	
	void listPackages() {
		final AppScanDialog asd = new AppScanDialog(this);
		asd.setCancelable(true);
		asd.setCanceledOnTouchOutside(false);
		// Cancelling with the back key finishes the activity. Because touch-outside cancel is
		// disabled, back is the only way to cancel.
		asd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		TaskGetInstalledPackages taskGetInstalledPackages = 
				new TaskGetInstalledPackages(this, TaskGetInstalledPackages.TYPE_LIST_ALL);
		
		taskGetInstalledPackages.setOnActionListener(new TaskGetInstalledPackages.OnActionListener() {
			@Override
			public void onScanStarted(Context context) {
				// show runs the dialog's onCreate, which binds textView, so progress updates after
				// this point can set its text.
				asd.show();
			}
			
			@Override
			public void onScanProgressUpdated(Context context, int currentCount, int maxCount) {
				// Fills the two integer placeholders of R.string.loaded_cur_max, for example with
				// currentCount 12 and maxCount 240.
				asd.setTextViewText(String.format(getString(R.string.loaded_cur_max), currentCount, 
						maxCount));
			}
			
			@Override
			public void onScanCompleted(Context context, List<PkgInfo> listPkgInfo) {
				listAdapter = new ListAdapter(AppManagerActivity.this, 
						R.layout.list_item_appmanager, listPkgInfo);
				listView.setAdapter(listAdapter);
				
				// Pro users go straight to the list. Non-pro users keep the dialog, and its ad, on
				// screen until they tap the view-results button.
				if (Global.isPro()) {
					// The isShowing check skips dismissing a dialog that is no longer on screen.
					if (asd.isShowing()) asd.dismiss();
				}
				else {
					asd.textView.setVisibility(View.GONE);
					asd.buttonViewResults.setVisibility(View.VISIBLE);
					TextView title = (TextView) asd.findViewById(R.id.title);
					title.setText(R.string.scan_completed);
				}
			}
		});
		
		taskGetInstalledPackages.execute();
	}
    
	@Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName("AppManagerActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());    	
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_manager_activity);
		
		MainApp application = (MainApp)getApplication();
        mTracker = application.getDefaultTracker();
        
		listView = (ListView) findViewById(R.id.listView);
		editText = (EditText) findViewById(R.id.editText);
		ivDeleteSearchString = (ImageView) findViewById(R.id.button_delete);
		
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewMenu = (ImageView) findViewById(R.id.imageViewMenu);
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Passes the query to the adapter's filter. The clear icon appears only while
				// there is text, and only after the list has loaded.
				if (listAdapter != null) {
					listAdapter.getFilter().filter(s);
					ivDeleteSearchString.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ivDeleteSearchString.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which resets the
				// filter and hides the clear icon.
				editText.setText("");
			}
		});
		
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imageViewMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(AppManagerActivity.this, v);
				popupMenu.getMenuInflater().inflate(R.menu.menu_app_manager, popupMenu.getMenu());
				
				// Checks the menu item that matches the adapter's current sort, so the popup shows
				// which order is active.
				popupMenu.getMenu().findItem(R.id.action_sortbyname)
						.setChecked(listAdapter.getCurrentSortType() == ListAdapter.SORT_TYPE.SORT_BY_NAME);
				
				popupMenu.getMenu().findItem(R.id.action_sortbysize)
				.setChecked(listAdapter.getCurrentSortType() == ListAdapter.SORT_TYPE.SORT_BY_SIZE);
				
				popupMenu.getMenu().findItem(R.id.action_sortbyinstalltime)
				.setChecked(listAdapter.getCurrentSortType() == ListAdapter.SORT_TYPE.SORT_BY_INSTALLTIME);
				
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						boolean handled = false;
						
						if (item.getItemId() == R.id.action_sortbyname) {
							listAdapter.setCurrentSortType(ListAdapter.SORT_TYPE.SORT_BY_NAME);
							handled = true;
						}
						else if (item.getItemId() == R.id.action_sortbysize) {
							listAdapter.setCurrentSortType(ListAdapter.SORT_TYPE.SORT_BY_SIZE);
							handled = true;
						}
						else if (item.getItemId() == R.id.action_sortbyinstalltime) {
							listAdapter.setCurrentSortType(ListAdapter.SORT_TYPE.SORT_BY_INSTALLTIME);
							handled = true;
						}
						
						// Returns false for any other item, leaving it to the default menu
						// handling.
						return handled;
					}
				});
				
				popupMenu.show();
			}
		});
		
		listPackages();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both request codes, defined in ListAdapter, lead to the same refresh, so the list
		// reflects changes made on the details screen or by an uninstall.
		if (requestCode == ListAdapter.GET_PACKAGE_DETAILS) {
			if (listAdapter != null) listAdapter.updateListItemData();
		}
		if (requestCode == ListAdapter.UNINSTALL_PACKAGE) {
			if (listAdapter != null) listAdapter.updateListItemData();
		}
	}
}
