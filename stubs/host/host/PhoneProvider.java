// Stands in for the phone's content providers (call log, SMS, contacts, browser): the shared base of
// PhoneCallLogProvider, PhoneSmsProvider, PhoneContactsProvider and PhoneBrowserProvider. Each keeps
// one table in an in-memory SQLite database, so every registered provider starts empty.
// A test or a run registers one with Robolectric.setupContentProvider(Class, authority) and puts rows
// in with ContentResolver.insert.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class PhoneProvider extends ContentProvider {
	private final String mTable;
	private final String mColumns;
	SQLiteDatabase mDb;

	/**
	 * columns: the table's columns after _id, as SQL.
	 */
	protected PhoneProvider(String table, String columns) {
		mTable = table;
		mColumns = columns;
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE " + mTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + mColumns + ")");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mDb.insert(mTable, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(mTable, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
