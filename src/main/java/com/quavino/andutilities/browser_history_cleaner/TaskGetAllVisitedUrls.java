/*
 * Reads browser history rows, title and URL, from the Browser provider's bookmarks table on a
 * background thread and returns them as ListItemData in date order. Listener callbacks run on the
 * UI thread and report the start, each row read and the finished list.
 */
package com.quavino.andutilities.browser_history_cleaner;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.Browser;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TaskGetAllVisitedUrls extends AsyncTask<Void, Integer, List<ListItemData>> {
	Context mContext;

	public TaskGetAllVisitedUrls(Context cxt) {
		mContext = cxt;
	}

	public interface OnActionListener {
		public void onScanStarted(Context context);
		public void onScanProgressUpdated(Context context, int current, int max);
		public void onScanCompleted(Context context, List<ListItemData> result);

	}

	OnActionListener mOnActionListener;

	public void setOnActionListener(OnActionListener onActionListener) {
		mOnActionListener = onActionListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (null != mOnActionListener) {
			mOnActionListener.onScanStarted(mContext);
		}
	}

	@Override
	protected List<ListItemData> doInBackground(Void... params) {
		
		List<ListItemData> lids = new ArrayList<ListItemData>();
		try {
			String[] proj = new String[] { Browser.BookmarkColumns.TITLE,
					Browser.BookmarkColumns.URL, };
			String sel = Browser.BookmarkColumns.BOOKMARK + " = 0"; // 0 = history, 1 = bookmark
			Cursor mCur = mContext.getContentResolver().query(	Browser.BOOKMARKS_URI, 
																proj, 
																sel, 
																null,
																Browser.BookmarkColumns.DATE); // ascending order.
			// A null cursor yields an empty list.
			if (mCur != null) {
				int count = mCur.getCount();
				int currentIdx = 0;

				mCur.moveToFirst();
				
				// Rows are read only when the cursor is non-empty and positioned on its first row.
				if (mCur.moveToFirst() == true && count > 0) {
					while (!mCur.isAfterLast()) {
						currentIdx++;
						// Progress is 1-based: with 40 rows the updates go from 1 of 40 through 40
						// of 40.
						publishProgress(currentIdx, count);

						// Column indexes are looked up by name for each row, so the projection
						// order does not matter.
						String title = mCur.getString(mCur.getColumnIndex(Browser.BookmarkColumns.TITLE));
						String url = mCur.getString(mCur.getColumnIndex(Browser.BookmarkColumns.URL));
		                
		                ListItemData lid = new ListItemData();
		                lid.setTitle(title);
		                lid.setUrl(url);
		                lids.add(lid);
		                
						mCur.moveToNext();      
					}   
				}
				mCur.close();
			}
		} catch (Throwable e) {
        	// Any failure is only logged, and the rows collected before it are still returned, so
        	// the list may be partial or empty.
        	Log.d("test","doInBackground:" + e.getMessage());			
		}
		
		return lids;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		if (null != mOnActionListener) {
			mOnActionListener.onScanProgressUpdated(mContext, values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(List<ListItemData> listItemDatas) {
		super.onPostExecute(listItemDatas);
		
		if (null != mOnActionListener) {
			mOnActionListener.onScanCompleted(mContext, listItemDatas);
		}
	}

}
