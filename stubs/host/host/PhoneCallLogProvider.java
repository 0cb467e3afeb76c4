// Stands in for the phone's call log provider, authority "call_log": CallLog.Calls.CONTENT_URI rows
// with _id, number, name, type, date and duration.
package host;

public class PhoneCallLogProvider extends PhoneProvider {
	public PhoneCallLogProvider() {
		super("calls", "number TEXT, name TEXT, type INTEGER, date INTEGER, duration INTEGER");
	}
}
