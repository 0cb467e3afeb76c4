/*
 * Shows the system apps on the device in a list, lets the user tick some of them, and removes the
 * ticked ones in one batch. onCreate finds the views, attaches the listeners, then calls
 * listPackages, whose task callbacks hide the controls during the scan, show a percentage and
 * finally fill the list. pkgInfoList holds the scan result and is read by every listener and by
 * updateUninstallButtonText. The list, menu and uninstall button stay hidden until a non-empty
 * result arrives. Checked flags are kept on the PkgInfo objects, so each change notifies the
 * adapter and recomputes the button label.
 */
package com.quavino.andutilities.sysapp_uninstaller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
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
import com.quavino.andutilities.app_uninstaller.ListAdapter;
import com.quavino.andutilities.app_uninstaller.PkgInfo;
import com.quavino.andutilities.app_uninstaller.TaskGetInstalledPackages;
import com.quavino.andutilities.misc.Miscfuns;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysAppUninstallerDialog extends Dialog {
    ListView listView;
    Button btnUninstall;
    Button btnCancel;
    Button btnMenu;
    TextView textView;
    TextView textviewCounter;
    Tracker mTracker;
    /**
     * Stays null until onScanCompleted. The same list object is given to the adapter, so a checked
     * flag toggled here appears in the rows once the adapter is notified.
     */
    List<PkgInfo> pkgInfoList; //current list

    /**
     * An owner activity is set only when the context is an Activity. Any other context leaves the
     * dialog without an owner.
     */
    public SysAppUninstallerDialog(Context context) {
        super(context, R.style.cust_dialog);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * Counts and sums the sizes of the checked entries. For example, ticks on a 10 MB and a 5 MB
     * app give a label ending in " (15 MB)" in short file-size format. The button is disabled when
     * the count is zero. This needs pkgInfoList to be set.
     */
    void updateUninstallButtonText(){
        long app_count = 0;
        long app_size = 0;
        for(PkgInfo pi: pkgInfoList){
            if(pi.isChecked()){
                app_count++;
                app_size += pi.getPkgSize();
            }
        }
        btnUninstall.setText(getContext().getString(R.string.uninstall_selected) +
                " (" + Formatter.formatShortFileSize(getContext(), app_size) + ")");
        btnUninstall.setEnabled(app_count > 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a screen view each time the dialog starts. mTracker is assigned in onCreate,
        // which runs before the first onStart.
        mTracker.setScreenName("SysAppUninstallerDialog");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sysapp_uninstaller_dialog);
        MainApp application = (MainApp) MainApp.getApplication();
        mTracker = application.getDefaultTracker();
        textView = findViewById(R.id.textView);
        listView = findViewById(R.id.listView);
        btnMenu = findViewById(R.id.button_menu);
        btnCancel = findViewById(R.id.button_Cancel);
        btnUninstall = findViewById(R.id.button_uninstall);
        textviewCounter = findViewById(R.id.textView_counter);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_app_uninstaller, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled = false;
                        // The item ID picks the action. Any other item returns false, which leaves
                        // it unhandled.
                        if (item.getItemId() == R.id.action_select_all) {
                            for(PkgInfo pi: pkgInfoList){
                                pi.setChecked(true);
                            }
                            ((ListAdapter) listView.getAdapter()).notifyDataSetChanged();
                            updateUninstallButtonText();
                            handled = true;
                        } else if (item.getItemId() == R.id.action_deselect_all) {
                            for(PkgInfo pi: pkgInfoList){
                                pi.setChecked(false);
                            }
                            ((ListAdapter) listView.getAdapter()).notifyDataSetChanged();
                            updateUninstallButtonText();
                            handled = true;
                        }
                        return handled;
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
                // These are three parallel lists, filled in list order from the checked entries
                // only. Index i in each one refers to the same package.
                List<String> apkPaths = new ArrayList<>();
                List<String> pkgNames = new ArrayList<>();
                List<String> appNames = new ArrayList<>();
                for(PkgInfo pi: pkgInfoList){
                    if(pi.isChecked()){
                        apkPaths.add(pi.getSourceDir());
                        pkgNames.add(pi.getPkgName());
                        appNames.add(pi.getAppName());
                    }
                }
                // One boolean covers the whole batch. Either message therefore names every
                // selected app, with no per-app outcome.
                boolean success = Miscfuns.delSystemApp(apkPaths, pkgNames);
                if(success){
                    StringBuilder appsDeleted = new StringBuilder(getContext().getString(R.string.app_has_been_deleted));
                    for(String name: appNames){
                        appsDeleted.append("\n").append(name);
                    }
                    Miscfuns.showInfoMessage(getContext(),
                            appsDeleted.toString() +"\n\n" + getContext().getString(R.string.remove_shortcut_manually),
                            getContext().getString(R.string.message),
                            getContext().getString(R.string.close));
                    // Only a successful removal is logged, with the current date and time and the
                    // names removed.
                    MainApp.getLogger().writeLine(new Date().toString() + "\n" + appsDeleted.toString());
                } else {
                    StringBuilder appsFailed = new StringBuilder(getContext().getString(R.string.failed_to_uninstall_sysapp));
                    for(String name: appNames){
                        appsFailed.append("\n").append(name);
                    }
                    Miscfuns.showInfoMessage(
                            getContext(),
                            appsFailed.toString() +"\n\n" + getContext().getString(R.string.make_sure_rooted),
                            getContext().getString(R.string.message),
                            getContext().getString(R.string.close));
                }
                // The dialog closes after either outcome. The list is not rescanned.
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into pkgInfoList, which matches the rows because
                // the adapter was built on this same list.
                PkgInfo pi = pkgInfoList.get(position);
                pi.setChecked(!pi.isChecked());
                ((ListAdapter) listView.getAdapter()).notifyDataSetChanged();
                updateUninstallButtonText();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PkgInfo pi = pkgInfoList.get(position);
                // Opens the system app-details settings screen for the package through a
                // "package:" URI.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + pi.getPkgName()));
                view.getContext().startActivity(intent);
                // Returning true consumes the long press.
                return true;
            }
        });
        listPackages();
    }

    void listPackages(){
        // The task is asked to list system packages only.
        TaskGetInstalledPackages tgip = new TaskGetInstalledPackages(
                getContext(),
                TaskGetInstalledPackages.TYPE_LIST_SYS_ONLY);
        // The listener is attached before execute, so no callback is missed.
        tgip.setOnActionListener(new TaskGetInstalledPackages.OnActionListener() {
            @Override
            public void onScanStarted(Context context) {
                textView.setText(context.getString(R.string.wait_a_moment));
                btnUninstall.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                btnMenu.setVisibility(View.GONE);
                textviewCounter.setVisibility(View.GONE);
            }

            @Override
            public void onScanProgressUpdated(Context context, int current, int max) {
                // A max of zero is replaced by 1 to avoid dividing by zero. For example, current
                // 37 and max 148 give 0.25 × 100 = 25. The int cast truncates, so 99.9 shows as
                // 99.
                int percent = (int)(((double) current) / (max == 0 ? 1: max) * 100.0);
                String progressText = String.format(context.getString(R.string.reading_app_info_wait), percent);
                textView.setText(progressText);
            }

            @Override
            public void onScanCompleted(Context context, List<PkgInfo> result) {
                // Each completed scan replaces the shared list and installs a fresh adapter over
                // it.
                pkgInfoList = result;
                listView.setAdapter(new ListAdapter(getContext(), R.layout.list_item_appuninstaller, pkgInfoList));
                // On an empty result the controls stay hidden, so the menu and item listeners
                // cannot act on an empty list.
                if(pkgInfoList.size() > 0){
                    textView.setText(context.getString(R.string.uninstall_sysapps_caution));
                    // The caution text turns pure red.
                    textView.setTextColor(Color.rgb(255, 0,0));
                    btnUninstall.setVisibility(View.VISIBLE);
                    // Called once the list exists, so the label starts from the flags as returned
                    // by the scan.
                    updateUninstallButtonText();
                    listView.setVisibility(View.VISIBLE);
                    btnMenu.setVisibility(View.VISIBLE);
                    textviewCounter.setVisibility(View.VISIBLE);
                    String counterText = String.format(context.getString(R.string.found_sysapptotal), pkgInfoList.size());
                    textviewCounter.setText(counterText);
                } else {
                    textView.setText(context.getString(R.string.no_items_were_found));
                    btnUninstall.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    btnMenu.setVisibility(View.GONE);
                    textviewCounter.setVisibility(View.GONE);
                }
            }
        });
        // Starts the scan. Results reach the dialog only through the callbacks above.
        tgip.execute();
    }
}
