/*
 * Reads every SMS row from the provider on a background thread, newest first, building an
 * unchecked SmsItem for each with a contact name looked up from its address. The AsyncTask hooks
 * that run on the UI thread forward the start, per-row progress and the finished list to an
 * optional OnActionListener. The listener has to be set before execute for the start event to
 * reach it, and each hook skips the call when no listener is set.
 */
package com.quavino.andutilities.sms_cleaner;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.quavino.andutilities.misc.Miscfuns;

import java.util.ArrayList;
import java.util.List;

public class TaskGetAllSms extends AsyncTask<Void, Integer, List<SmsItem>> {
    OnActionListener mOnActionListener;
    /**
     * Used for the content resolver and the contact lookup, and passed back in every callback.
     */
    Context mContext;

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    /**
     * Its three methods are called from onPreExecute, onProgressUpdate and onPostExecute, so they
     * run on the UI thread.
     */
    public interface OnActionListener {
        void onScanStarted(Context context);
        void onScanProgressUpdated(Context context, int current, int max);
        void onScanCompleted(Context context, List<SmsItem> smsItems);
    }

    public TaskGetAllSms(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mOnActionListener != null) {
            mOnActionListener.onScanStarted(mContext);
        }
    }

    @Override
    protected List<SmsItem> doInBackground(Void... params) {
        List<SmsItem> smsItems = new ArrayList<>();
        Uri uri = Uri.parse("content://sms");
        // A null projection fetches all columns; sorting by date descending puts the newest
        // message first.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, "date DESC");
        if (cursor != null) {
            int currentIdx = 0;
            // Sent as the progress maximum with every row.
            int totalCount = cursor.getCount();
            int idxColumn__id = cursor.getColumnIndex("_id");
            int idxColumn_address = cursor.getColumnIndex("address");
            int idxColumn_date = cursor.getColumnIndex("date");
            int idxColumn_date_sent = cursor.getColumnIndex("date_sent");
            int idxColumn_subject = cursor.getColumnIndex("subject");
            int idxColumn_body = cursor.getColumnIndex("body");
            int idxColumn_type = cursor.getColumnIndex("type");
            if (cursor.moveToFirst()) {
                do {
                    // Incremented before publishing, so progress is 1-based and the last row
                    // reports 40 of 40 for a 40-row box.
                    currentIdx++;
                    publishProgress(currentIdx, totalCount);
                    SmsItem si = new SmsItem();
                    si.set_id(cursor.getString(idxColumn__id));
                    si.setAddress(cursor.getString(idxColumn_address));
                    si.setDate(cursor.getString(idxColumn_date));
                    si.setDate_sent(cursor.getString(idxColumn_date_sent));
                    si.setSubject(cursor.getString(idxColumn_subject));
                    si.setBody(cursor.getString(idxColumn_body));
                    si.setType(cursor.getString(idxColumn_type));
                    // One contact lookup per message, done here off the UI thread.
                    si.setContactName(Miscfuns.getContactNameFromNumber(mContext, si.getAddress()));
                    si.setChecked(false);
                    smsItems.add(si);
                } while (cursor.moveToNext());
            } else {
                Log.d("test", "empty box, no SMS");
            }
            cursor.close();
        }
        // With a null or empty cursor this is an empty list, never null, so onScanCompleted always
        // receives a list.
        return smsItems;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(mOnActionListener != null) {
            // publishProgress passes the current row first and the total second, matching this
            // argument order.
            mOnActionListener.onScanProgressUpdated(mContext, values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(List<SmsItem> smsItems) {
        super.onPostExecute(smsItems);
        if(mOnActionListener != null) {
            mOnActionListener.onScanCompleted(mContext, smsItems);
        }
    }
}
