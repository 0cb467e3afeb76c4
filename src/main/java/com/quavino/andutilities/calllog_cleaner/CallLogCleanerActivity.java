/*
 * Lists the device call log and deletes the entries the user checks. onCreate wires the list
 * clicks, a popup menu and the buttons, then listCallLog runs TaskGetCallLog behind a spinner.
 * When the scan completes, the adapter is built, set to show all calls, and every item without a
 * caller name is pre-checked. Taps, the long-press "select by contact" choice and the menu actions
 * all change the checked flags on CallLogItem objects in listAdapter, and each path ends by
 * refreshing the list and updateCleanSelectedButton. Deleting removes each checked row from the
 * call log provider by its ID and from both of the adapter's lists.
 */
package com.quavino.andutilities.calllog_cleaner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogCleanerActivity extends Activity {
    Tracker mTracker;

    ListView listView;
    /**
     * Assigned only in onScanCompleted; every handler and helper below reads from it.
     */
    ListAdapter listAdapter;
    Button btnBack;
    Button btnCleanSelected;
    Button btnMenu;

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on each resume. mTracker is set in onCreate, which runs before
        // onResume.
        mTracker.setScreenName("CallLogCleanerActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calllog_cleaner_activity);
        MainApp application = (MainApp) getApplication();
        mTracker = application.getDefaultTracker();

        listView = (ListView) findViewById(R.id.listView);
        // The ListView shows this element instead of the list whenever the adapter reports no
        // items.
        listView.setEmptyView( findViewById(R.id.emptyElement) );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap toggles the item's checked flag.
                CallLogItem callLogItem = listAdapter.getItem(i);
                boolean checked = callLogItem.isChecked();
                callLogItem.setChecked(!checked);

                // Redraws the rows so the new check state shows, then recounts checked items for
                // the button label.
                listAdapter.notifyDataSetChanged();

                updateCleanSelectedButton();

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                final CallLogItem callLogItem = listAdapter.getItem(i);

                // There is a single entry, so only index 0 is handled in the click listener.
                final CharSequence[] menuItems = new CharSequence[] {
                        getString(R.string.select_by_contact)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(CallLogCleanerActivity.this);
                builder.setTitle( getString(R.string.select) );
                builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        if (item == 0) {
                            for (int j=0; j < listAdapter.getCount(); j++) {
                                CallLogItem cli = listAdapter.getItem(j);
                                // Select by contact replaces the current selection. Every item
                                // whose number equals the pressed item's number is checked, and
                                // all others are unchecked. For example, with three rows for one
                                // number and two for another, long-pressing any of the first three
                                // leaves exactly three checked.
                                if (cli.getPhNumber().equals(callLogItem.getPhNumber())) {
                                    cli.setChecked(true);
                                } else {
                                    cli.setChecked(false);
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                            updateCleanSelectedButton();
                        }
                    }
                });
                builder.show();

                // Returning true consumes the long press, so the ordinary item click does not also
                // toggle the row.
                return true;
            }
        });
        btnBack = (Button) findViewById(R.id.button_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnMenu = (Button) findViewById(R.id.button_menu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(CallLogCleanerActivity.this, view);

                popupMenu.getMenuInflater().inflate( R.menu.menu_call_log_cleaner, popupMenu.getMenu() );
                // Each of the four "show" entries is checked only if it matches the adapter's
                // current list type, so the menu marks the active filter.
                popupMenu.getMenu().findItem(R.id.action_showall).setChecked( listAdapter.getCurrentListType() == ListAdapter.TYPE_LIST_ALL );
                popupMenu.getMenu().findItem(R.id.action_showoutgoing).setChecked( listAdapter.getCurrentListType() == ListAdapter.TYPE_LIST_OUTGOING );
                popupMenu.getMenu().findItem(R.id.action_showincoming).setChecked( listAdapter.getCurrentListType() == ListAdapter.TYPE_LIST_INCOMING );
                popupMenu.getMenu().findItem(R.id.action_showmissed).setChecked( listAdapter.getCurrentListType() == ListAdapter.TYPE_LIST_MISSED );

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        boolean result = true;
                        if (menuItem.getItemId() == R.id.action_showall) {
                            // After the list type changes, the button count is redone from the
                            // items the adapter now reports.
                            listAdapter.setCurrentListType(ListAdapter.TYPE_LIST_ALL);
                            updateCleanSelectedButton();
                        } else if (menuItem.getItemId() == R.id.action_showoutgoing) {
                            listAdapter.setCurrentListType(ListAdapter.TYPE_LIST_OUTGOING);
                            updateCleanSelectedButton();
                        } else if (menuItem.getItemId() == R.id.action_showincoming) {
                            listAdapter.setCurrentListType(ListAdapter.TYPE_LIST_INCOMING);
                            updateCleanSelectedButton();
                        } else if (menuItem.getItemId() == R.id.action_showmissed) {
                            listAdapter.setCurrentListType(ListAdapter.TYPE_LIST_MISSED);
                            updateCleanSelectedButton();
                        } else if (menuItem.getItemId() == R.id.action_select_all) {
                            // Select all and deselect all touch only the items the adapter
                            // currently reports through getCount and getItem.
                            for (int j=0; j < listAdapter.getCount(); j++) {
                                CallLogItem cli = listAdapter.getItem(j);
                                cli.setChecked(true);
                            }
                            listAdapter.notifyDataSetChanged();
                            updateCleanSelectedButton();
                        } else if (menuItem.getItemId() == R.id.action_deselect_all) {
                            for (int j=0; j < listAdapter.getCount(); j++) {
                                CallLogItem cli = listAdapter.getItem(j);
                                cli.setChecked(false);
                            }
                            listAdapter.notifyDataSetChanged();
                            updateCleanSelectedButton();
                        } else if (menuItem.getItemId() == R.id.action_select_unknown_contacts) {
                            selectUnknownContactsOnly();
                        } else {
                            // Returning false for unhandled ids leaves them for other handlers.
                            result = false;
                        }
                        return result;
                    }
                });
                popupMenu.show();
            }
        });
        btnCleanSelected = (Button) findViewById(R.id.button_clean_selected);
        btnCleanSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Iterates over a copy because removing from filteredData while looping over it
                // directly would throw ConcurrentModificationException.
                List<CallLogItem> copiedList = new ArrayList<CallLogItem>( listAdapter.filteredData );
                int count = 0;
                for (CallLogItem cli: copiedList) {
                    if (cli.isChecked()) {
                        // Deletes one call log row per checked item, matching the provider's _ID
                        // column against the item's ID passed as a selection argument.
                        getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                                CallLog.Calls._ID + " = ? ",
                                new String[] {
                                   String.valueOf( cli.getID() )
                                });
                        // The item is removed from both of the adapter's lists so that neither
                        // still holds the deleted entry.
                        listAdapter.filteredData.remove(cli);
                        listAdapter.originalData.remove(cli);
                        // For example, four checked rows give count 4, which goes into the toast
                        // and the log message.
                        count ++;
                    }
                }
                listAdapter.notifyDataSetChanged();
                updateCleanSelectedButton();
                String message = String.format(getString(R.string.entries_have_been_removed), count);
                Toast.makeText(CallLogCleanerActivity.this, message, Toast.LENGTH_LONG).show();
                // Each clean is appended to the app log as a timestamp, the action name and the
                // result message.
                MainApp.getLogger().writeLine( (new Date()).toString() + "\n" + getString(R.string.clean_call_log) + "\n" + message );

            }
        });

        listCallLog();

    }

    /**
     * Shows a spinner while TaskGetCallLog reads the call log. Cancelling the spinner (for example
     * with back) finishes the activity, while touches outside it are ignored.
     */
    void listCallLog() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.wait_a_moment));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });


        TaskGetCallLog taskGetCallLog = new TaskGetCallLog( this );
        taskGetCallLog.setOnActionListener(new TaskGetCallLog.OnActionListener() {
            @Override
            public void onScanStarted(Context context) {
                pd.show();
            }

            @Override
            public void onScanProgressUpdated(Context context, int current) {
                // The spinner text gains a running count of the items found so far.
                String msg = String.format( getString(R.string.calllog_cleaner_found_items_total), current);
                pd.setMessage( getString(R.string.wait_a_moment) + " " + msg );
            }

            @Override
            public void onScanCompleted(Context context, List<CallLogItem> items) {
                // The adapter exists only from this point on, so the list, menu and clean handlers
                // depend on the scan having completed.
                listAdapter = new ListAdapter(CallLogCleanerActivity.this, R.layout.list_item_calllogcleaner, items);
                listView.setAdapter( listAdapter );
                listAdapter.setCurrentListType( ListAdapter.TYPE_LIST_ALL );
                // The default selection is every unknown contact, so the clean button starts with
                // their count.
                selectUnknownContactsOnly();
                // The spinner is dismissed only once the list is populated and the selection is
                // set.
                pd.dismiss();
            }
        });
        taskGetCallLog.execute();

    }
    /**
     * Checks each item whose caller name is null and unchecks the rest, so it replaces any earlier
     * selection. It only touches the items the adapter currently reports.
     */
    void selectUnknownContactsOnly() {
        for (int j=0; j < listAdapter.getCount(); j++) {
            CallLogItem cli = listAdapter.getItem(j);
            if (cli.getCallerName() == null)
            {
                cli.setChecked(true);
            }
            else
                cli.setChecked(false);
        }
        listAdapter.notifyDataSetChanged();
        updateCleanSelectedButton();
    }
    /**
     * Counts the checked items the adapter currently reports and enables the button only when
     * there is at least one. The label is the clean_selected string followed by the count, e.g.
     * two checked items give a " (2)" suffix.
     */
    void updateCleanSelectedButton() {
        long totalChecked = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            CallLogItem cli = listAdapter.getItem(i);
            if (cli.isChecked()) {
                totalChecked ++;
            }
        }
        btnCleanSelected.setEnabled(totalChecked > 0);
        btnCleanSelected.setText( getString(R.string.clean_selected) + " (" + Long.toString(totalChecked) + ")" );
    }
}
