/*
 * Shows a dialog that scans installed apps for cached data, lists those holding more than 20 KB,
 * and clears caches on request. onCreate wires the views and starts a TaskScanAppCache. Its
 * callbacks show percent progress in the header, then fill mapps, sum mTotalCacheSize and attach
 * an AppListAdapter over mapps. The Clean All button starts a TaskCleanAppCache; when it
 * completes, the dialog shows a toast, writes a log line, calls its own OnActionListener and
 * dismisses itself. Screen views go to the analytics tracker fetched in onCreate.
 */
package com.quavino.andutilities.cache_cleaner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CacheCleanerDialog extends Dialog {
    Tracker mTracker;

    ListView listView;
    TextView tvHeader;
    TextView tvCounter;
    Button btnCleanAll;
    Button btnCancel;
    /**
     * Sum of the cache sizes of the apps kept in mapps. It is recomputed after each scan and shown
     * on the button, in the counter and in the completion toast.
     */
    long mTotalCacheSize;

    /**
     * Optional; it may stay null, and it is checked before it is called after a clean.
     */
    OnActionListener onActionListener;
    public interface OnActionListener {
        void onCleanCompleted(Context context);
    }
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * The same list instance is handed to AppListAdapter, so a list position in the item click
     * handler indexes straight into it.
     */
    List<AppsListItem> mapps = new ArrayList<>();
    public CacheCleanerDialog(Context context) {
        super(context, R.style.cust_dialog);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons share this listener and are told apart by view id.
            if (view.getId() == R.id.button_Cancel) {
                dismiss();
            }
            if (view.getId() == R.id.button_CleanALL) {
                TaskCleanAppCache tca = new TaskCleanAppCache(getContext());
                tca.setOnActionListener(new TaskCleanAppCache.OnActionListener() {
                    @Override
                    public void onCleanStarted(Context context) {
                        tvHeader.setText( context.getString(R.string.cleaning_cache_files) );
                        // Disabled while cleaning so a second clean cannot be started on top of
                        // the first.
                        btnCleanAll.setEnabled(false);
                        tvCounter.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCleanCompleted(Context context, long cacheSize) {
                        // The message reports the total computed at the end of the scan
                        // (mTotalCacheSize).
                        String sMsg = String.format(context.getString(R.string.total_of_cache_files_have_been_removed),
                                Formatter.formatShortFileSize(context, mTotalCacheSize));
                        Toast.makeText(context, sMsg, Toast.LENGTH_LONG).show();
                        // Each clean is appended to the app log as a timestamp line followed by
                        // the toast text.
                        MainApp.getLogger().writeLine( (new Date()).toString() + "\n" +
                                sMsg);
                        if (onActionListener != null) {
                            onActionListener.onCleanCompleted(getContext());
                        }
                        dismiss();
                    }

                });
                tca.execute();

            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // mTracker is assigned in onCreate, which a Dialog runs before onStart when it is first
        // shown.
        mTracker.setScreenName("CacheCleanerDialog");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cache_cleaner_dialog);

        MainApp application = (MainApp) MainApp.getApplication();
        mTracker = application.getDefaultTracker();


        btnCleanAll = (Button) findViewById(R.id.button_CleanALL);
        btnCleanAll.setOnClickListener( onClickListener );

        btnCancel = (Button) findViewById(R.id.button_Cancel);
        btnCancel.setOnClickListener( onClickListener );

        listView = (ListView) findViewById(R.id.listView);
        tvHeader = (TextView) findViewById(R.id.textView);
        tvCounter = (TextView) findViewById(R.id.textView_counter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mapps directly because the adapter wraps that same list.
                AppsListItem ali = mapps.get(i);
                // Items without a package name are ignored. Otherwise this opens the system
                // application details screen for that package.
                if (ali.getPackageName() != null) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + ali.getPackageName()));
                    view.getContext().startActivity(intent);
                }
            }
        });

        // Scanning starts as soon as the dialog is created; there is no separate start button.
        TaskScanAppCache tsa = new TaskScanAppCache(getContext());

        tsa.setOnActionListener(new TaskScanAppCache.OnActionListener() {
            @Override
            public void onScanStarted(Context context) {
                tvHeader.setText( context.getString(R.string.wait_a_moment) );
                tvCounter.setVisibility(View.GONE);
                // Clean All stays hidden until a completed scan finds something to clean.
                btnCleanAll.setVisibility(View.GONE);
            }

            @Override
            public void onScanProgressUpdated(Context context, int current, int max) {
                // Percent done, with max guarded against zero. For current 3 of max 8: 3 / 8 =
                // 0.375, times 100 is 37.5, and the cast gives 37. When max is 0 the division uses
                // 1 instead.
                String text = String.format(context.getString(R.string.scanning_your_device_please_wait),
                        (int) (((double) current / (max==0 ? 1 : max)) * 100));
                tvHeader.setText( text );
            }

            @Override
            public void onScanCompleted(Context context, List<AppsListItem> apps) {

                // Cleared first so that a new scan result replaces the old items rather than being
                // appended to them.
                mapps.clear();
                for (AppsListItem ali : apps) {
                    // Only apps whose cache exceeds 20 * 1024 = 20480 bytes are kept. An app with
                    // exactly 20480 bytes is left out.
                    if (ali.getCacheSize() > 20 * 1024) {
                        mapps.add(ali);
                    }
                }
                mTotalCacheSize = 0;
                for (AppsListItem ali : mapps) {
                    mTotalCacheSize += ali.getCacheSize();
                }
                btnCleanAll.setText( context.getString(R.string.clean_all) + " (" + Formatter.formatShortFileSize(context, mTotalCacheSize) + ")"  );
                listView.setAdapter(new AppListAdapter(context, R.layout.list_item, mapps ));
                // When no app passes the threshold, the counter and the Clean All button stay
                // hidden and the header says nothing was found.
                if (mapps.size() > 0) {
                    tvHeader.setText(R.string.cache_cleaner_dialog_header_description);
                    String smsg = String.format(context.getString(R.string.found_cache_items_desc), mapps.size(), Formatter.formatShortFileSize(context, mTotalCacheSize));
                    tvCounter.setText( smsg );
                    tvCounter.setVisibility(View.VISIBLE);
                    btnCleanAll.setVisibility(View.VISIBLE);
                } else {
                    tvHeader.setText( context.getString(R.string.no_cache_items_were_found) );
                    tvCounter.setVisibility(View.GONE);
                    btnCleanAll.setVisibility(View.GONE);
                }
            }
        });
        tsa.execute();
    }

}
