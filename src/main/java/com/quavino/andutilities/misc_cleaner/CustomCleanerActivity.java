/*
 * Screen that runs the TaskScanCustomFiles scan, lists what it returns and cleans the entries the
 * user leaves checked. Analyze runs the scan behind a dialog and, when it finishes, builds a new
 * ListAdapter over the result. Clean passes the adapter's filtered list to TaskCleanMisc and, on
 * completion, drops the checked entries from the adapter and shows and logs how many were removed.
 * listAdapter is null until the first scan completes and is replaced by each later scan;
 * updateUIByResults keeps the clean button enabled only while something is checked.
 */
package com.quavino.andutilities.misc_cleaner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.quavino.andutilities.custom_files.CustomFilesActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomCleanerActivity extends Activity {

    ListAdapter listAdapter;
    ListView listView;
    TextView emptyListText;
    ImageView imageViewBack;
    ImageView imageViewMenu;

    Button buttonAnalyze;
    Button buttonClean;

    Tracker mTracker;

    /**
     * Counts the checked entries among those currently shown and enables the clean button only if
     * there is at least one; e.g. three entries with none checked disable it, one checked of three
     * enables it. It reads listAdapter, so it is only called after a scan has built it.
     */
    void updateUIByResults(){
        long totalChecked = 0;

        for (JunkObject junkObject : listAdapter.filteredData) {
            if (junkObject.checked) {
                totalChecked ++;
            }
        }

        buttonClean.setEnabled(totalChecked>0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("CustomCleanerActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_cleaner_activity);

        MainApp application = (MainApp) getApplication();
        mTracker = application.getDefaultTracker();

        listView = (ListView) findViewById(R.id.listView);
        emptyListText = (TextView)findViewById(R.id.emptyElement);
        // Before any scan the list has no adapter, so this empty view says nothing has been
        // analyzed yet; it switches to the no-items message once a scan completes.
        emptyListText.setText(R.string.not_analyzed);
        listView.setEmptyView(emptyListText);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JunkObject junkObject = listAdapter.getItem(position);
                // Rows whose entry forbids changing the checkbox ignore taps; otherwise the flag
                // is flipped, the row redrawn and the clean button state recomputed.
                if (junkObject.allowChangeCheckbox) {
                    junkObject.checked = !junkObject.checked;
                    listAdapter.notifyDataSetChanged();
                    updateUIByResults();
                }
            }
        });

        imageViewBack = (ImageView)findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageViewMenu = (ImageView)findViewById(R.id.imageViewMenu);
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CustomCleanerActivity.this, CustomFilesActivity.class));
            }
        });

        buttonAnalyze = (Button)findViewById(R.id.button_analyze);
        buttonClean = (Button)findViewById(R.id.button_clean);

        buttonAnalyze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OneClickScanDialog ocsDialog = new OneClickScanDialog(CustomCleanerActivity.this);
                ocsDialog.setCancelable(true);
                // The dialog can be closed with the back key but not by touching outside it.
                ocsDialog.setCanceledOnTouchOutside(false);

                TaskScanCustomFiles taskScanCustomFiles = new TaskScanCustomFiles(CustomCleanerActivity.this);
                taskScanCustomFiles.setOnActionListener(new TaskScanCustomFiles.OnActionListener() {
                    @Override
                    public void onScanStarted(Context context) {
                        ocsDialog.show();
                    }

                    @Override
                    public void onScanProgressUpdated(Context context, String text) {
                        ocsDialog.setTextViewText(text);
                    }

                    @Override
                    public void onScanCompleted(Context context, List<JunkObject> result) {
                        emptyListText.setText(R.string.no_items_were_found);
                        // A fresh adapter is built for each scan, so earlier results and their
                        // check states are dropped.
                        listAdapter = new ListAdapter(CustomCleanerActivity.this, R.layout.list_item_misccleaner, result);
                        listView.setAdapter(listAdapter);
                        updateUIByResults();
                        // Pro users go straight to the list; for others the dialog stays open with
                        // its progress text hidden, the view-results button shown and the title
                        // changed to scan completed.
                        if (Global.isPro()) {
                            if (ocsDialog.isShowing())
                                ocsDialog.dismiss();
                        } else {
                            ocsDialog.textView.setVisibility(View.GONE);
                            ocsDialog.buttonViewResults.setVisibility(View.VISIBLE);
                            TextView textViewTitle = (TextView)ocsDialog.findViewById(R.id.title);
                            textViewTitle.setText(R.string.scan_completed);
                        }
                    }
                });
                taskScanCustomFiles.execute();
            }
        });

        buttonClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog pd = new ProgressDialog(CustomCleanerActivity.this);
                pd.setMessage(getString(R.string.wait_for_clean));
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setCancelable(true);
                pd.setCanceledOnTouchOutside(false);

                TaskCleanMisc taskCleanMisc = new TaskCleanMisc(CustomCleanerActivity.this);
                taskCleanMisc.setOnActionListener(new TaskCleanMisc.OnActionListener() {
                    @Override
                    public void onCleanStarted(Context context) {
                        pd.show();
                    }

                    @Override
                    public void onCleanProgressUpdated(Context context, String text) {
                    }

                    @Override
                    public void onCleanCompleted(Context context) {
                        int totalDeleted = 0;

                        List<JunkObject> copiedData = new ArrayList<>(listAdapter.filteredData); //用一个临时List，因为不能在列表中删除的同时遍历列表
                        for (JunkObject junkObject : copiedData) {
                            // Only entries still checked when cleaning finishes are removed, from
                            // both the filtered and the original list so the two stay consistent;
                            // e.g. five entries with two checked leave three rows and report 2
                            // removed.
                            if (junkObject.checked) {
                                listAdapter.filteredData.remove(junkObject);
                                listAdapter.originalData.remove(junkObject);
                                totalDeleted ++;
                            }
                        }

                        listAdapter.notifyDataSetChanged();
                        updateUIByResults();
                        if (pd.isShowing())
                            pd.dismiss();

                        String message = String.format(getString(R.string.total_removed), totalDeleted);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        // Logger turns these newlines into <BR>, so this timestamp, title and
                        // message entry takes one line in the log file and is split back into
                        // lines on the log screen.
                        MainApp.getLogger().writeLine(new Date().toString() + "\n" + getString(R.string.custom_cleaner) + "\n" + message);
                    }
                });
                // The task receives the live filtered list, the same one whose checked entries are
                // removed above when it completes.
                taskCleanMisc.execute(listAdapter.filteredData);
            }
        });
    }
}
