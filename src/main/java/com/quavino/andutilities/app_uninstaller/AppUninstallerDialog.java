/*
 * Dialog that loads the installed non-system packages in a background task, shows them with tick
 * boxes, and uninstalls the ticked ones through the system uninstall screen. onCreate wires the
 * buttons and list, then starts the scan; the scan callbacks fill pkgInfoList, attach the adapter
 * and reveal the controls only when something was found. Tapping a row, select all and deselect
 * all each change the checked flags in pkgInfoList, which the adapter reads on redraw, and then
 * refresh the uninstall button's total size. onStart reports a screen view to the analytics
 * tracker fetched in onCreate.
 */
package com.quavino.andutilities.app_uninstaller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import java.util.List;

public class AppUninstallerDialog extends Dialog {
    public static int UNINSTALL_APPLICATION = 278462465;
    List<PkgInfo> pkgInfoList;
    ListView listView;
    TextView textView;
    Button btnUninstall;
    Button btnCancel;
    Tracker mTracker;
    Button btnMenu;

    public AppUninstallerDialog(Context parentContext) {
        super(parentContext, R.style.cust_dialog);
    }

    /**
     * Sums the sizes of the checked packages into the button label and enables the button only
     * when at least one is checked. For example, two checked packages of 3 MB and 2 MB give a
     * label showing about 5 MB, shortened by formatShortFileSize. It relies on pkgInfoList having
     * been set by onScanCompleted.
     */
    void updateUninstallButtonText() {
        long pkgSizeTotal = 0;
        long pkgCount = 0;
        for (PkgInfo item : pkgInfoList) {
            if (item.isChecked()) {
                pkgSizeTotal += item.getPkgSize();
                pkgCount++;
            }
        }
        btnUninstall.setText(getContext().getString(R.string.uninstall_selected) + " (" + Formatter.formatShortFileSize(getContext(), pkgSizeTotal) + ")");
        btnUninstall.setEnabled(pkgCount > 0);
    }

    @Override
    protected void onStart() {
        // Dialog.show runs onCreate before onStart, so mTracker is already set when it is used
        // here.
        super.onStart();
        Log.d("test", "mTracker set screen name: AppUninstallerDialog");
        mTracker.setScreenName("AppUninstallerDialog");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appuninstaller_dialog);

        // The tracker comes from the application object, which must be a MainApp.
        MainApp application = (MainApp) MainApp.getApplication();
        mTracker = application.getDefaultTracker();

        btnMenu = (Button) findViewById(R.id.button_menu);
        listView = (ListView) findViewById(R.id.listView);
        textView = (TextView) findViewById(R.id.textView);
        btnCancel = (Button) findViewById(R.id.button_Cancel);
        btnUninstall = (Button) findViewById(R.id.button_uninstall);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_app_uninstaller, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Select all and deselect all set every flag, redraw the rows and update
                        // the button; returning true marks the click as handled, and any other
                        // item is left unhandled.
                        boolean actionDone = false;
                        if (item.getItemId() == R.id.action_select_all) {
                            for (PkgInfo pi : pkgInfoList) {
                                pi.setChecked(true);
                            }
                            ((ListAdapter) listView.getAdapter()).notifyDataSetChanged();
                            updateUninstallButtonText();
                            actionDone = true;
                        } else {
                            if (item.getItemId() == R.id.action_deselect_all) {
                                for (PkgInfo pi : pkgInfoList) {
                                    pi.setChecked(false);
                                }
                                ((ListAdapter) listView.getAdapter()).notifyDataSetChanged();
                                updateUninstallButtonText();
                                actionDone = true;
                            }
                        }
                        return actionDone;
                    }
                });
                popupMenu.show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One uninstall screen is started per checked package without waiting for results,
                // so the system may stack several prompts. The dialog closes straight away and
                // does not track which removals the user confirms.
                for (PkgInfo pi : pkgInfoList) {
                    if (pi.isChecked()) {
                        Uri packageUri = Uri.fromParts("package", pi.pkgName, null);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                        getContext().startActivity(uninstallIntent);
                    }
                }
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter wraps pkgInfoList itself, so a list position indexes it directly.
                PkgInfo item = pkgInfoList.get(position);
                item.setChecked(!item.isChecked());
                ((ListAdapter) listView.getAdapter()).notifyDataSetChanged();
                updateUninstallButtonText();
            }
        });

        // A long press opens the system settings page for that package instead of toggling its
        // tick.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PkgInfo item = pkgInfoList.get(position);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + item.getPkgName()));
                view.getContext().startActivity(intent);
                return true;
            }
        });
        listPackages();
    }

    /**
     * Starts the background scan; the listener callbacks switch the dialog between the waiting
     * text, the progress text and the list.
     */
    void listPackages() {
        TaskGetInstalledPackages task = new TaskGetInstalledPackages(getContext(), TaskGetInstalledPackages.TYPE_LIST_NONSYS_ONLY);
        task.setOnActionListener(new TaskGetInstalledPackages.OnActionListener() {
            @Override
            public void onScanStarted(Context context) {
                textView.setText(context.getString(R.string.wait_a_moment));
                btnUninstall.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                btnMenu.setVisibility(View.GONE);
            }

            @Override
            public void onScanProgressUpdated(Context context, int current, int max) {
                // The percent is current over max, times 100, truncated, with a max of 0 treated
                // as 1. Example: 3 of 8 gives 37.
                String percent = String.format(context.getString(R.string.reading_app_info_wait), (int) (current / (double) (max == 0 ? 1 : max) * 100));
                textView.setText(percent);
            }

            @Override
            public void onScanCompleted(Context context, List<PkgInfo> data) {
                pkgInfoList = data;
                // A new adapter is built over the returned list each time a scan completes.
                listView.setAdapter(new ListAdapter(getContext(), R.layout.list_item_appuninstaller, pkgInfoList));
                if (pkgInfoList.size() > 0) {
                    textView.setText(context.getString(R.string.uninstall_app_manager_header_desc));
                    btnUninstall.setVisibility(View.VISIBLE);
                    updateUninstallButtonText();
                    listView.setVisibility(View.VISIBLE);
                    btnMenu.setVisibility(View.VISIBLE);
                } else {
                    // An empty result keeps the list, menu and uninstall button hidden and shows
                    // the no-items text.
                    textView.setText(context.getString(R.string.no_items_were_found));
                    btnUninstall.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    btnMenu.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }
}
