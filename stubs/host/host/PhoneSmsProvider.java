// Stands in for the phone's SMS provider, authority "sms": content://sms rows with _id, address,
// date, date_sent, subject, body and type; content://sms/<id> deletes one message.
package host;

import android.net.Uri;

public class PhoneSmsProvider extends PhoneProvider {
	public PhoneSmsProvider() {
		super("sms", "address TEXT, date INTEGER, date_sent INTEGER, subject TEXT, body TEXT, type INTEGER");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return super.delete(uri, "_id = ?", new String[] { uri.getLastPathSegment() });
	}
}
