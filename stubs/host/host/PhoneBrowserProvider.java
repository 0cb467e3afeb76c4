// Stands in for the phone's browser provider, authority "browser": Browser.BOOKMARKS_URI rows with
// title, url, bookmark (0 = history, 1 = bookmark) and date.
package host;

public class PhoneBrowserProvider extends PhoneProvider {
	public PhoneBrowserProvider() {
		super("bookmarks", "title TEXT, url TEXT, bookmark INTEGER DEFAULT 0, date INTEGER");
	}
}
