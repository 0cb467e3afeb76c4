/*
 * Lists the device's SMS messages, lets the user check them by several rules, and deletes the
 * checked ones through the SMS content provider. listSMS starts a TaskGetAllSms whose callbacks
 * drive a progress dialog and, when the scan completes, install a fresh ListAdapter and preselect
 * messages whose sender has no contact name. Every selection path changes the checked flag on the
 * SmsItem objects held by listAdapter, then calls notifyDataSetChanged and
 * updateCleanSelectedButton so the rows and the button count agree. listAdapter is assigned only
 * in the scan-completed callback, and the list is reloaded in onCreate and again on each
 * onRestart.
 */
package com.quavino.andutilities.sms_cleaner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

public class SMSCleanerActivity extends Activity {
    Button btnBack;
    Button btnMenu;
    Button btnCleanSelected;
    ListView listView;
    /**
     * Replaced by every completed scan; deletion edits its filteredData and originalData lists
     * directly.
     */
    ListAdapter listAdapter;
    /**
     * Analytics tracker taken from the application in onCreate and used to report a screen view on
     * each resume.
     */
    Tracker mTracker;

    /**
     * The progress callback sets both max and progress on every row, so row 3 of 40 shows as 3 of
     * 40 even though the total is only known once the task is running.
     */
    void listSMS() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.wait_a_moment));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back dismisses the dialog, but a touch outside it does not.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog closes the whole screen; the task itself is not cancelled
                // here.
                finish();
            }
        });
        TaskGetAllSms taskGetAllSms = new TaskGetAllSms(SMSCleanerActivity.this);
        taskGetAllSms.setOnActionListener(new TaskGetAllSms.OnActionListener() {
            @Override
            public void onScanStarted(Context context) {
                pd.show();
            }

            @Override
            public void onScanProgressUpdated(Context context, int current, int max) {
                pd.setMax(max);
                pd.setProgress(current);
            }

            @Override
            public void onScanCompleted(Context context, List<SmsItem> items) {
                // A new adapter per scan drops any earlier checks and replaces them with the
                // unknown-contacts preselection below.
                listAdapter = new ListAdapter(SMSCleanerActivity.this, R.layout.list_item_smscleaner, items);
                listView.setAdapter(listAdapter);
                selectUnknownContactsOnly();

                // Dismisses only a dialog that is still showing.
                if(pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
        // The listener must already be set at this point, because onPreExecute reads it on this
        // thread as soon as execute is called.
        taskGetAllSms.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a screen view on every resume, so returning to the screen counts again.
        mTracker.setScreenName("SMSCleanerActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_cleaner_activity);

        MainApp application = (MainApp) getApplication();
        mTracker = application.getDefaultTracker();

        btnBack = (Button) findViewById(R.id.button_back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        // The empty view is shown whenever the adapter has no rows, including before the first
        // scan completes.
        listView.setEmptyView(findViewById(R.id.emptyElement));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap flips one row's flag; the redraw and the recount keep the row and the
                // button label in step.
                SmsItem smsItem = listAdapter.getItem(position);
                boolean checked = smsItem.isChecked();
                smsItem.setChecked(!checked);
                listAdapter.notifyDataSetChanged();
                updateCleanSelectedButton();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final SmsItem smsItem = listAdapter.getItem(position);
                // The only entry, so which is 0 whenever an entry is chosen.
                final CharSequence[] list = {
                        getString(R.string.select_by_contact),
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(SMSCleanerActivity.this);
                builder.setTitle(getString(R.string.select));
                builder.setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checks every message from the long-pressed sender and unchecks all
                        // others. Rows without an address count as one sender.
                        if (which == 0) { // select by contact
                            for (int i = 0; i < listAdapter.getCount(); i++) {
                                SmsItem si = listAdapter.getItem(i);
                                try {
                                    if (TextUtils.equals(si.getAddress(), smsItem.getAddress())) {
                                        si.setChecked(true);
                                    } else {
                                        si.setChecked(false);
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                            updateCleanSelectedButton();
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press, so the tap handler does not also toggle
                // the row.
                return true;
            }
        });

        btnMenu = (Button) findViewById(R.id.button_menu);
        btnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu popupMenu = new PopupMenu(SMSCleanerActivity.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_sms_cleaner, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each action sets the flag on every row, so it replaces the current
                        // selection rather than adding to it.
                        if (item.getItemId() == R.id.action_select_all) {
                            for (int i = 0; i < listAdapter.getCount(); i++) {
                                SmsItem si = listAdapter.getItem(i);
                                si.setChecked(true);
                            }
                            listAdapter.notifyDataSetChanged();
                            updateCleanSelectedButton();
                        } else if (item.getItemId() == R.id.action_deselect_all) {
                            for (int i = 0; i < listAdapter.getCount(); i++) {
                                SmsItem si = listAdapter.getItem(i);
                                si.setChecked(false);
                            }
                            listAdapter.notifyDataSetChanged();
                            updateCleanSelectedButton();
                        } else if(item.getItemId() == R.id.action_select_unknown_contacts) {
                            selectUnknownContactsOnly();
                        } else if(item.getItemId() == R.id.action_select_sent_only) {
                            for (int i = 0; i < listAdapter.getCount(); i++) {
                                SmsItem si = listAdapter.getItem(i);
                                // Type 2 is a sent message in the SMS provider; rows of any other
                                // type, such as drafts, are unchecked.
                                if(si.getType().equals("2")) {
                                    si.setChecked(true);
                                } else {
                                    si.setChecked(false);
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                            updateCleanSelectedButton();
                        } else if(item.getItemId() == R.id.action_select_received_only) {
                            for (int i = 0; i < listAdapter.getCount(); i++) {
                                SmsItem si = listAdapter.getItem(i);
                                // Type 1 is a received message; sent and other types are
                                // unchecked.
                                if(si.getType().equals("1")) {
                                    si.setChecked(true);
                                } else {
                                    si.setChecked(false);
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                            updateCleanSelectedButton();
                        } else {
                            // An unknown menu id is reported as not handled.
                            return false;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        btnCleanSelected = (Button) findViewById(R.id.button_clean_selected);
        btnCleanSelected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 19 on the SMS provider accepts writes only from the default SMS app.
                // Otherwise deletion is replaced by an offer to open the messaging app.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT &&
                        !getPackageName().equals(android.provider.Telephony.Sms.getDefaultSmsPackage(SMSCleanerActivity.this))) {

                    // Shown instead of deleting when this app is not the default SMS app.
                    String message = getString(R.string.failed_to_delete_sms_kitkat);
                    new AlertDialog.Builder(SMSCleanerActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(getString(R.string.information))
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Asks for whatever activity handles the SMS/MMS conversation
                                    // type; if none can be started, a toast is shown instead.
                                    intent.setType("vnd.android-dir/mms-sms");
                                    try {
                                        startActivity(intent);
                                    } catch (Throwable t) {
                                        Toast.makeText(SMSCleanerActivity.this, R.string.failed_to_open_activity, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();

                    return;
                }

                // Loops over a copy because matching items are removed from filteredData inside
                // the loop, which would break a for-each over that same list.
                List<SmsItem> copiedList = new ArrayList<>(listAdapter.filteredData);
                int count = 0;
                for (SmsItem si : copiedList) {
                    if (si.isChecked()) {
                        try {
                            // Only a message the provider really deleted leaves both lists and is
                            // counted. A failed delete is logged, and the item stays checked.
                            if (getContentResolver().delete(Uri.parse("content://sms/" + si.get_id()), null, null) > 0) {
                                // Removed from both lists the adapter keeps, so the row leaves the
                                // current view and the full set alike.
                                listAdapter.filteredData.remove(si);
                                listAdapter.originalData.remove(si);
                                count++;
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
                listAdapter.notifyDataSetChanged();
                updateCleanSelectedButton();
                // Counts only real deletions: with 5 checked and 1 refused by the provider, the
                // toast reports 4.
                String message = String.format(getString(R.string.entries_have_been_removed), count);
                Toast.makeText(SMSCleanerActivity.this, message, Toast.LENGTH_LONG).show();
                // Appends a timestamped record of the cleanup to the app's logger.
                MainApp.getLogger().writeLine(new Date().toString() + "\n" + getString(R.string.clean_sms)+"\n"+message);
            }
        });

        listSMS();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onCreate does not run again when a stopped screen restarts, so the scan is repeated
        // here, which also picks up changes made in the messaging app opened from the dialog.
        listSMS();
    }

    /**
     * Counts checked rows over the adapter's getCount range, enables the button only above zero,
     * and shows the count, e.g. 3 checked gives the clean_selected text followed by " (3)".
     */
    void updateCleanSelectedButton() {
        long totalChecked = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            SmsItem si = listAdapter.getItem(i);
            if (si.isChecked()) {
                totalChecked++;
            }
        }
        btnCleanSelected.setEnabled(totalChecked > 0);
        btnCleanSelected.setText(getString(R.string.clean_selected) + " (" + Long.toString(totalChecked) + ")");
    }

    /**
     * Checks every row whose contact lookup found no name and unchecks the rest; it is also the
     * default selection after each scan.
     */
    void selectUnknownContactsOnly() {
        for (int i = 0; i < listAdapter.getCount(); i++) {
            SmsItem si = listAdapter.getItem(i);
            if(si.getContactName() == null) {
                si.setChecked(true);
            } else {
                si.setChecked(false);
            }
        }
        listAdapter.notifyDataSetChanged();
        updateCleanSelectedButton();
    }
}
