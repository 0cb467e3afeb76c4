/*
 * Exercises the main screen under Robolectric: storage and RAM figures from shadowed StatFs and
 * memory info, panels whose open state survives a relaunch, the popup menu's items, the exit
 * confirmation, the contact mail, and the pro and unpaid branches. Each test launches through
 * Background.startMain, so the update check stays on this machine. Helpers feed fake figures, open
 * the popup menu and call its listener directly, and settle runs delayed main-thread work. Only
 * proBranch installs the pro unlocker, so the other tests see the unpaid screen with its upgrade
 * banner and menu item.
 */
package com.quavino.andutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quavino.andutilities.ad.UpgradeToProDialog;
import com.quavino.andutilities.app_manager.AppManagerActivity;
import com.quavino.andutilities.logger.LoggerActivity;
import com.quavino.andutilities.misc_cleaner.OptionsActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * This store link must match Global.AU_PRO_PACKAGENAME, which AboutTest and proBranch use
	 * directly.
	 */
	static final String PRO_PAGE = "market://details?id=com.quavino.andutilities_pro_unlocker";
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	static MainActivity launch() {
		return Background.startMain();
	}

	static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/**
	 * Registers external storage as 1000 blocks, of which freeBlocks are free and available, and
	 * sets the memory info the activity manager returns. With 4096-byte blocks, as the assertions
	 * assume, 250 free blocks show as 750 * 4096 bytes used of 1000 * 4096.
	 */
	void setFigures(int freeBlocks, long ramTotal, long ramAvail) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, freeBlocks, freeBlocks);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.totalMem = ramTotal;
		mi.availMem = ramAvail;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
	}

	/**
	 * The expected bytes go through Formatter.formatFileSize, as the screen's texts are expected
	 * to, so the check doesn't depend on units or decimal rules.
	 */
	void assertFigures(Activity a, long used, long total, long ramUsed, long ramTotal) {
		assertEquals(Formatter.formatFileSize(a, used), text(a, R.id.used_storage_size).getText().toString());
		assertEquals(Formatter.formatFileSize(a, total), text(a, R.id.totalStorageText).getText().toString());
		assertEquals(Formatter.formatFileSize(a, ramUsed), text(a, R.id.used_ram_size).getText().toString());
		assertEquals(Formatter.formatFileSize(a, ramTotal), text(a, R.id.totalRAM).getText().toString());
	}

	static void settle() {
		// Runs the main-looper tasks due within the next second, so delayed posts finish before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static PopupMenu openMenu(Activity a) {
		a.findViewById(R.id.button_mainMenu).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	static void choose(PopupMenu popup, int id) {
		// Calls the popup's item listener directly with the item from its menu, and an id missing
		// from the menu passes null.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
	}

	@Test
	public void mainScreenShowsFiguresAndRemembersPanels() {
		// Sets 250 of 1000 blocks free and 4000 MB of RAM with 1000 MB available, so 750 blocks
		// and 3000 MB show as used; << 20 multiplies by 1048576.
		setFigures(250, 4000L << 20, 1000L << 20);
		MainActivity a = launch();
		settle();
		assertFigures(a, 750 * 4096, 1000 * 4096, 3000L << 20, 4000L << 20);
		assertEquals("v1.0", text(a, R.id.textViewVersionInfo).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.textViewPro).getVisibility());

		// tapping a chart re-reads both figures
		setFigures(600, 2000L << 20, 1500L << 20);
		// The figures are asserted with no settle, so the re-read must happen within the click
		// itself.
		a.findViewById(R.id.ramLineChart).performClick();
		assertFigures(a, 400 * 4096, 1000 * 4096, 500L << 20, 2000L << 20);

		// first start: panel 1 open, 2 and 3 closed; a header toggles its panel
		assertEquals(View.VISIBLE, a.findViewById(R.id.panel1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.panel2).getVisibility());
		a.findViewById(R.id.headerbar1).performClick();
		a.findViewById(R.id.headerbar2).performClick();
		settle();
		assertEquals(View.GONE, a.findViewById(R.id.panel1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.panel2).getVisibility());

		// A second launch with the same preferences must bring back panel 1 closed and panel 2
		// open, with panel 3 still closed.
		MainActivity again = launch();
		settle();
		assertEquals(View.GONE, again.findViewById(R.id.panel1).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.panel2).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.panel3).getVisibility());
	}

	@Test
	public void mainMenuItemsAndUpgradeBanner() {
		MainActivity a = launch();
		// getNextStartedActivity consumes the recorded intent, so each assertion sees only the
		// start made by the choice just before it.
		choose(openMenu(a), R.id.action_settings);
		assertEquals(OptionsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		choose(openMenu(a), R.id.action_logger);
		assertEquals(LoggerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		choose(openMenu(a), R.id.action_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		choose(openMenu(a), R.id.action_rate);
		assertEquals("market://details?id=com.quavino.andutilities", shadowOf(a).getNextStartedActivity().getDataString());

		choose(openMenu(a), R.id.action_share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(a.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

		// upgrade -> UpgradeToProDialog, whose button opens the pro unlocker's store page
		choose(openMenu(a), R.id.action_aupro);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof UpgradeToProDialog);
		dlg.findViewById(R.id.button_ok).performClick();
		assertEquals(PRO_PAGE, shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(dlg.isShowing());
		// The dialog's button closes only the dialog, not the main screen.
		assertFalse(a.isFinishing());

		// unpaid, the banner under the panels opens the same dialog
		assertEquals(View.VISIBLE, a.findViewById(R.id.llUpgradeToPro).getVisibility());
		a.findViewById(R.id.tvUpgradeToPro).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeToProDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void exitConfirmationOnBackAndMenuExit() {
		MainActivity a = launch();
		// Both the down and the up event go through dispatchKeyEvent, as a real back press does,
		// before the exit dialog is expected.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof ExitConfirmDialog);
		assertTrue(dlg.isShowing());
		dlg.findViewById(R.id.button_cancel).performClick();
		assertFalse(dlg.isShowing());
		assertFalse(a.isFinishing());

		choose(openMenu(a), R.id.action_exit);
		// The exit item shows the same ExitConfirmDialog instance again, which is why the earlier
		// reference is checked.
		assertTrue(dlg.isShowing());
		assertFalse(a.isFinishing());
		dlg.findViewById(R.id.button_exit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void proBannerInScanAndExitDialogsOpensStorePage() throws Exception {
		MainActivity a = launch();
		a.findViewById(R.id.btnAppManager).performClick();
		Robolectric.buildActivity(AppManagerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		final Dialog scan = ShadowDialog.getLatestDialog();
		// The app manager's scan runs on real background threads, and waitFor pumps the main
		// looper until the results button shows.
		Background.waitFor(() -> scan.findViewById(R.id.button_viewresults).getVisibility() == View.VISIBLE);
		// Back on the main screen raises the exit dialog, which becomes the latest one, and both
		// it and the scan dialog carry the pro banner.
		a.onBackPressed();
		for (Dialog dlg : new Dialog[] { scan, ShadowDialog.getLatestDialog() }) {
			assertTrue(dlg.isShowing());
			// no ad loads: the ad slot stays hidden and the banner keeps its place
			assertEquals(View.VISIBLE, dlg.findViewById(R.id.viewAd).getVisibility());
			assertEquals(View.GONE, dlg.findViewById(R.id.adView).getVisibility());
			dlg.findViewById(R.id.aupro_ad1).performClick();
			// The banner starts the store page through the application context, so the intent is
			// read from the application's shadow, not the activity's.
			assertEquals(PRO_PAGE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void contactUsOpensMailChooserOrToasts() {
		MainActivity a = launch();
		a.findViewById(R.id.contactus).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

		// no app takes it
		shadowOf(app).checkActivities(true);
		a.findViewById(R.id.contactus).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.no_email_client_installed), ShadowToast.getTextOfLatestToast());
	}

	/** The one test of the suite with the pro unlocker installed. */
	@Test
	public void proBranch() throws Exception {
		PackageInfo pro = new PackageInfo();
		pro.packageName = Global.AU_PRO_PACKAGENAME;
		// Installing the package before launch is what switches the screen to its pro branch.
		shadowOf(app.getPackageManager()).installPackage(pro);

		MainActivity a = launch();
		assertEquals(View.VISIBLE, a.findViewById(R.id.textViewPro).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llUpgradeToPro).getVisibility());
		Menu menu = openMenu(a).getMenu();
		// The upgrade item is gone from the menu while the others, such as About, remain.
		assertNull(menu.findItem(R.id.action_aupro));
		assertTrue(menu.findItem(R.id.action_about) != null);

		a.findViewById(R.id.btnAbout).performClick();
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Utilities Pro", text(about, R.id.textView1).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.llUpgradeToPro).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.llEnterKey).getVisibility());

		// the app manager's scan dialog closes by itself, its ad space hidden
		a.findViewById(R.id.btnAppManager).performClick();
		Robolectric.buildActivity(AppManagerActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		final Dialog scan = ShadowDialog.getLatestDialog();
		assertTrue(scan instanceof com.quavino.andutilities.app_manager.AppScanDialog);
		assertEquals(View.GONE, scan.findViewById(R.id.adSpace).getVisibility());
		// In the pro branch the scan dialog dismisses itself when the scan ends, and waitFor fails
		// after ten seconds if it never does.
		Background.waitFor(() -> !scan.isShowing());
	}
}
