// Stands in for the phone's contacts provider, authority "com.android.contacts": rows of
// display_name and number (insert at any uri of the authority), looked up through
// ContactsContract.PhoneLookup.CONTENT_FILTER_URI + "/" + the encoded number, which answers the
// contacts with exactly that number.
package host;

import android.database.Cursor;
import android.net.Uri;

public class PhoneContactsProvider extends PhoneProvider {
	public PhoneContactsProvider() {
		super("contacts", "display_name TEXT, number TEXT");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return super.query(uri, projection, "number = ?", new String[] { uri.getLastPathSegment() }, sortOrder);
	}
}
