/*
 * Tests the browser history cleaner against a PhoneBrowserProvider registered under the "browser"
 * authority and filled through Browser.BOOKMARKS_URI. The first test opens the cleaner from
 * MainActivity and checks that bookmarked pages are left out and that visited pages are listed
 * oldest first. It also checks that Clean ALL shows a toast and reloads the list. The second test
 * swaps in a Browser shadow whose clearHistory throws. There, Clean ALL shows no toast, but the
 * list is still reloaded and keeps its entry.
 */
package com.quavino.andutilities.browser_history_cleaner;

import static com.quavino.andutilities.Background.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Browser;
import android.widget.ListView;
import android.widget.TextView;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.R;

import host.PhoneBrowserProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryCleanerTest {
	Context app = RuntimeEnvironment.getApplication();

	void page(String title, int bookmark, long date) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("url", "http://" + title + ".example/");
		v.put("bookmark", bookmark);
		v.put("date", date);
		app.getContentResolver().insert(Browser.BOOKMARKS_URI, v);
	}

	/**
	 * Builds a fresh row through getView with no recycled view, so rows can be read without the
	 * ListView having laid them out.
	 */
	String text(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsVisitedPagesAndCleansAll() throws Exception {
		Robolectric.setupContentProvider(PhoneBrowserProvider.class, "browser");
		page("news", 0, 2000);
		page("saved", 1, 500);
		page("mail", 0, 1000);

		MainActivity main = Background.startMain();
		main.findViewById(R.id.button_CleanBrowserHistory).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		BrowserHistoryCleanerActivity a = Robolectric.buildActivity(BrowserHistoryCleanerActivity.class, intent).setup().get();
		final ListView list = a.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		// "saved" has bookmark set to 1, so only the two plain visits appear.
		assertEquals(2, list.getAdapter().getCount());
		// Dates are mail 1000 and news 2000, so mail comes first.
		assertEquals("mail", text(list, 0, R.id.textView1));
		assertEquals("http://news.example/", text(list, 1, R.id.textView2));

		// The adapter's identity is kept so the test can detect when the list has been reloaded
		// with a new adapter.
		final Object before = list.getAdapter();
		a.findViewById(R.id.button_CleanALL).performClick();
		assertEquals(a.getString(R.string.browser_history_cleared), ShadowToast.getTextOfLatestToast());
		waitFor(() -> list.getAdapter() != before);
	}

	/** A platform on which clearing the browser history is refused. */
	@Implements(Browser.class)
	public static class RefusingBrowser {
		@Implementation
		protected static void clearHistory(ContentResolver cr) {
			throw new SecurityException("refused");
		}
	}

	@Test
	@Config(shadows = RefusingBrowser.class)
	public void cleanAllThatFailsClaimsNothing() throws Exception {
		Robolectric.setupContentProvider(PhoneBrowserProvider.class, "browser");
		page("news", 0, 2000);
		BrowserHistoryCleanerActivity a = Robolectric.buildActivity(BrowserHistoryCleanerActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		final Object before = list.getAdapter();
		a.findViewById(R.id.button_CleanALL).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		waitFor(() -> list.getAdapter() != before);
		// The refused clear left the page in the provider, so the reloaded list still shows it.
		assertEquals(1, list.getAdapter().getCount());
	}
}
