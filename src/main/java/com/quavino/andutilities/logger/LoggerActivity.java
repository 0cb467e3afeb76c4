/*
 * Screen that lists the saved log entries and lets the user wipe them. onCreate reads the whole
 * log once through the shared logger, newest entry first, and hands that list to a
 * LogsListAdapter. The clear button deletes the log file and empties the same list, so the adapter
 * redraws with no rows and the empty-text view appears. The tracker fetched in onCreate is used in
 * onResume to report a screen view each time the screen comes to the front.
 */
package com.quavino.andutilities.logger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import java.util.List;

public class LoggerActivity extends Activity {

    LogsListAdapter listAdapter;
    ListView listView;
    TextView emptyListText;
    ImageView imageViewBack;
    Button buttonClearLogs;
    List<String> logLines;
    Tracker mTracker;

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate always runs before onResume, so mTracker is already set here.
        mTracker.setScreenName("LoggerActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logger_activity);

        MainApp application = (MainApp) getApplication();
        mTracker = application.getDefaultTracker();

        listView = (ListView) findViewById(R.id.listView);
        emptyListText = (TextView)findViewById(R.id.emptyElement);
        listView.setEmptyView(emptyListText);

        imageViewBack = (ImageView)findViewById(R.id.imageViewBack);
        buttonClearLogs = (Button)findViewById(R.id.button_clearlogs);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonClearLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApp.getLogger().clearLog();
                // ArrayAdapter keeps a reference to the list it was given, so clearing logLines is
                // what removes the rows; deleting the file alone would not change what is shown.
                logLines.clear();
                listAdapter.notifyDataSetChanged();
                Toast.makeText(LoggerActivity.this, getString(R.string.logs_cleared), Toast.LENGTH_LONG).show();
            }
        });

        logLines = MainApp.getLogger().readLines();
        listAdapter = new LogsListAdapter(this, R.layout.list_item_logs, logLines);
        listView.setAdapter(listAdapter);
    }
}
