/*
 * Loads all call log entries on a background thread and reports to an optional listener:
 * onScanStarted before the work, onScanProgressUpdated as rows are read, and onScanCompleted with
 * the full list. AsyncTask runs these three callbacks on the UI thread. The listener is checked in
 * each callback, so it must be set before execute for the start event to reach it.
 */
package com.quavino.andutilities.calllog_cleaner;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;

import com.quavino.andutilities.misc.Miscfuns;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//reads the call log; progress reports the number of entries read so far
public class TaskGetCallLog extends AsyncTask<Void, Integer, List<CallLogItem>> {

	public interface OnActionListener
	{
		public void onScanStarted(Context context);
		public void onScanProgressUpdated(Context context,int count);
		public void onScanCompleted(Context context, List<CallLogItem> array);
	}

	Context mContext;
	OnActionListener mOnActionListener;
	
	public void setOnActionListener(OnActionListener onActionListener)
	{
		this.mOnActionListener = onActionListener;
	}

	public TaskGetCallLog(Context context)
	{
		this.mContext = context;
	}
 	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (mOnActionListener!=null)
		{
			mOnActionListener.onScanStarted(mContext);
		}
	}
	
	@Override
	protected List<CallLogItem> doInBackground(Void... params) {
		List<CallLogItem> result = new ArrayList<CallLogItem>(); 
		
		Cursor managedCursor = mContext
				.getContentResolver()
				.query(CallLog.Calls.CONTENT_URI, null, null, null,
						CallLog.Calls.DEFAULT_SORT_ORDER);
		// Column indexes are looked up once, before the loop, and reused for every row.
		int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
		int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
		int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
		int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
		int id = managedCursor.getColumnIndex(CallLog.Calls._ID);
		
		int currentCnt = 0;

		// Rows arrive newest first under the default sort order. Each field is read as a string
		// and parsed to a number, and the caller name is looked up from contacts once per row.
		while (managedCursor.moveToNext()) {
			CallLogItem cli = new CallLogItem();
			cli.setPhNumber(managedCursor.getString(number));
			cli.setCallerName(Miscfuns.getContactNameFromNumber(mContext, cli.getPhNumber()));
			cli.setCallType(Integer.parseInt(managedCursor.getString(type)));
			cli.setCallDayTime(new Date(Long.parseLong(managedCursor
					.getString(date))));
			cli.setCallDuaration(Long.parseLong(managedCursor
					.getString(duration)));
			cli.setID(Long.parseLong(managedCursor.getString(id)));
			// Every entry starts unchecked, so a new scan always begins with nothing selected.
			cli.setChecked(false);
			
			result.add(cli);
			currentCnt ++;
			// Progress carries the running total, for example 3 after the third row.
			publishProgress(currentCnt);
		}
		managedCursor.close();
		
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		if (mOnActionListener!=null)
		{
			mOnActionListener.onScanProgressUpdated(mContext, values[0]);
		}
	}

	@Override
	protected void onPostExecute(List<CallLogItem> callLogItems) {
		super.onPostExecute(callLogItems);

		if (mOnActionListener!=null)
		{
			mOnActionListener.onScanCompleted(mContext, callLogItems);
		}
	}
}
