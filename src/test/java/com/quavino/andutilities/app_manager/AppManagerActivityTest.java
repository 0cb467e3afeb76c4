/*
 * Tests the app manager screen and its ListAdapter. The first test registers three packages in
 * Robolectric's package manager with sizes and install times. It then opens the screen from
 * MainActivity, dismisses the scan dialog and checks three things: the default and menu-chosen
 * sort orders with their row text, the search filter, and the details and uninstall intents. It
 * also checks that a package reported gone after the uninstall screen leaves the list. The second
 * test drives a ListAdapter built from hand-made PkgInfo objects to pin down tie order in sorts
 * and how filtering and sorting combine.
 */
package com.quavino.andutilities.app_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.R;
import com.quavino.andutilities.app_uninstaller.PkgInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

	/**
	 * The total size is split so that code plus data equals size. For example, 3000000 becomes
	 * 2999000 of code plus 1000 of data, which the screen shows as "3.00 MB".
	 */
	static void addApp(Activity a, String pkg, String label, long size, long installed) {
		PackageInfo pi = Background.app(pkg, label, 0);
		pi.firstInstallTime = installed;
		PackageStats ps = new PackageStats(pkg);
		ps.codeSize = size - 1000;
		ps.dataSize = 1000;
		shadowOf(a.getPackageManager()).addPackage(pi, ps);
	}

	/**
	 * Joins the app names in adapter order with spaces. An empty adapter yields an empty string.
	 */
	static String names(ListAdapter la) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < la.getCount(); i++) sb.append(la.getItem(i).getAppName()).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Opens the popup through the menu icon and calls its click listener directly with the chosen
	 * item, as a tap on that item would.
	 */
	static void sort(AppManagerActivity am, int id) {
		am.imageViewMenu.performClick();
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(id));
	}

	/**
	 * Idles the main looper first so the ListView has laid out rows for the adapter's current
	 * contents before a child is read.
	 */
	static View row(AppManagerActivity am, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		return am.listView.getChildAt(i);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsSearchesSortsAndStartsIntents() throws Exception {
		Activity main = Background.startMain();
		addApp(main, "com.b.zeta", "Zeta", 3000000, 1000);
		addApp(main, "com.b.alpha", "alpha", 1000000, 3000);
		addApp(main, "com.b.mid", "Mid", 2000000, 2000);
		main.findViewById(R.id.btnAppManager).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		final AppManagerActivity am = Robolectric.buildActivity(AppManagerActivity.class, started).setup().get();
		// The adapter is set only when the background package scan finishes.
		Background.waitFor(() -> am.listAdapter != null);
		AppScanDialog dlg = (AppScanDialog) ShadowDialog.getLatestDialog();
		dlg.buttonViewResults.performClick();
		assertFalse(dlg.isShowing());
		// newest install first; the app itself is installed too
		assertEquals("alpha Mid Zeta Utilities", names(am.listAdapter));

		// Sizes are 3000000, 2000000 and 1000000, which gives Zeta, Mid, alpha, with the app under
		// test last.
		sort(am, R.id.action_sortbysize);
		assertEquals("Zeta Mid alpha Utilities", names(am.listAdapter));
		assertEquals("Zeta", text(row(am, 0), R.id.app_name));
		assertEquals("3.00 MB", text(row(am, 0), R.id.app_size));
		sort(am, R.id.action_sortbyname);
		// Name order ignores case, so "alpha" comes before "Mid" and "Zeta".
		assertEquals("alpha Mid Utilities Zeta", names(am.listAdapter));
		// Under name sort the row's size field shows the package name instead of a size.
		assertEquals("com.b.alpha", text(row(am, 0), R.id.app_size));

		am.editText.setText("ZE");
		// "ZE" matches only Zeta regardless of case. Filtering runs asynchronously, so the count
		// is polled.
		Background.waitFor(() -> am.listAdapter.getCount() == 1);
		assertEquals("Zeta", text(row(am, 0), R.id.app_name));
		row(am, 0).findViewById(R.id.button_details).performClick();
		Intent details = shadowOf(am).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.b.zeta", details.getDataString());
		row(am, 0).findViewById(R.id.button_uninstall).performClick();
		Intent uninstall = shadowOf(am).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.b.zeta", uninstall.getDataString());

		// the uninstall screen returns with the package gone: its row goes
		shadowOf(am.getPackageManager()).removePackage("com.b.zeta");
		// The result is delivered while the "ZE" filter is active, so removing Zeta leaves the
		// filtered list empty at once. Clearing the search then shows the remaining three apps.
		shadowOf(am).receiveResult(uninstall, Activity.RESULT_OK, null);
		assertEquals(0, am.listAdapter.getCount());
		am.ivDeleteSearchString.performClick();
		Background.waitFor(() -> am.listAdapter.getCount() == 3);
		assertEquals("alpha Mid Utilities", names(am.listAdapter));
	}

	static PkgInfo pkg(String name, long size, long installed) {
		PkgInfo pi = new PkgInfo();
		pi.setAppName(name);
		pi.setPkgSize(size);
		pi.setFirstInstallTime(new Date(installed));
		return pi;
	}

	@Test
	public void sortOrderAndFilter() throws Exception {
		// Install times are 1, 3, 2 and 3, so the newest-first default gives Alpha and Gamma (tied
		// at 3, kept in input order), then alpha, then beta.
		final ListAdapter la = new ListAdapter(RuntimeEnvironment.getApplication(), R.layout.list_item_appmanager,
				new ArrayList<>(Arrays.asList(pkg("beta", 5, 1), pkg("Alpha", 5, 3), pkg("alpha", 9, 2), pkg("Gamma", 7, 3))));
		// a sort keeps the shown order of ties
		assertEquals("Alpha Gamma alpha beta", names(la));
		la.setCurrentSortType(ListAdapter.SORT_TYPE.SORT_BY_SIZE);
		// Sizes are 9, 7, 5 and 5. Alpha stays ahead of beta because that was their shown order.
		assertEquals("alpha Gamma Alpha beta", names(la));
		la.setCurrentSortType(ListAdapter.SORT_TYPE.SORT_BY_NAME);
		// alpha precedes Alpha because that was their shown order under the size sort.
		assertEquals("alpha Alpha beta Gamma", names(la));
		// the filter matches a part of the name in any case, and its matches are sorted again
		la.getFilter().filter("mM");
		Background.waitFor(() -> la.getCount() == 1);
		assertEquals("Gamma", names(la));
		la.setCurrentSortType(ListAdapter.SORT_TYPE.SORT_BY_SIZE);
		// Under size sort the two names containing "al" come out as alpha (9) before Alpha (5).
		la.getFilter().filter("AL");
		Background.waitFor(() -> la.getCount() == 2);
		assertEquals("alpha Alpha", names(la));
		la.getFilter().filter("");
		Background.waitFor(() -> la.getCount() == 4);
		// With the filter cleared all four return by size: 9, 7, 5, 5. Here beta precedes Alpha,
		// as in the list passed to the constructor.
		assertEquals("alpha Gamma beta Alpha", names(la));
	}
}
