/*
 * Drives the process cleaner under Robolectric, both through its activity opened from the main
 * screen and through the stand-alone dialog. setUp registers three running processes with memory
 * sizes in kilobytes. PhoneActivityManager reports each size as the process's total PSS, and its
 * killBackgroundProcesses removes a killed package's processes from the running list. This lets
 * the tests count what is left after cleaning. procs accumulates across calls, so each call to
 * process publishes the whole list again.
 */
package com.quavino.andutilities.process_cleaner;

import static com.quavino.andutilities.Background.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainActivity;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.R;

import host.PhoneActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessCleanerTest {
	Context app = RuntimeEnvironment.getApplication();
	ActivityManager am = app.getSystemService(ActivityManager.class);
	/**
	 * Every process registered so far. setProcesses replaces the shadow's list, so the full list
	 * must be passed each time.
	 */
	List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();

	/**
	 * With a null label, no package is installed and no icon is set. The process is still added,
	 * and pssKb becomes its total PSS through setTotalPss.
	 */
	void process(int pid, String pkg, String label, int flags, int pssKb) {
		if (label != null) {
			shadowOf(app.getPackageManager()).installPackage(Background.app(pkg, label, flags));
			shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
		}
		procs.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] { pkg }));
		PhoneActivityManager.setTotalPss(pid, pssKb);
		shadowOf(am).setProcesses(procs);
	}

	@Before
	public void setUp() {
		// The app's own process and the system Phone process are registered alongside Game. The
		// activity test expects only Game to be listed.
		process(100, app.getPackageName(), null, 0, 1024);
		process(101, "com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM, 4096);
		process(102, "com.example.game", "Game", 0, 2048);
	}

	/**
	 * Builds the expected "released" text: kb is turned into bytes (2048 kB gives 2097152 bytes),
	 * formatted, and filled into the ram_released_details template.
	 */
	String size(Context c, long kb) {
		return String.format(c.getString(R.string.ram_released_details), Formatter.formatFileSize(c, kb * 1024));
	}

	@Test
	public void analyzeListsUserProcessAndCleanKillsIt() throws Exception {
		MainActivity main = Background.startMain();
		main.findViewById(R.id.process_cleaner).performClick();
		// The main screen's click only starts an intent, so the activity is built from that
		// intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		final ProcessCleanerActivity a = Robolectric.buildActivity(ProcessCleanerActivity.class, intent).setup().get();
		final ListView list = a.findViewById(R.id.listView);
		Button clean = a.findViewById(R.id.button_clean);

		a.findViewById(R.id.button_analyze).performClick();
		// Analysis finishes in the background. The test polls until the list gets an adapter.
		waitFor(() -> list.getAdapter() != null);
		ProcessScanDialog scan = (ProcessScanDialog) ShadowDialog.getLatestDialog();
		scan.buttonViewResults.performClick();
		assertFalse(scan.isShowing());
		// A single row remains, because the own process and the FLAG_SYSTEM process are left out.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Game", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		assertEquals(Formatter.formatShortFileSize(a, 2048 * 1024), ((TextView) row.findViewById(R.id.app_size)).getText().toString());
		assertTrue(clean.isEnabled());
		// Each item click toggles the row's check. With the only row unchecked, Clean is disabled;
		// the second click checks the row again.
		list.performItemClick(row, 0, 0);
		assertFalse(clean.isEnabled());
		list.performItemClick(row, 0, 0);
		assertTrue(clean.isEnabled());

		clean.performClick();
		// The toast and the first log entry report the 2048 kB freed by killing Game.
		assertEquals(size(a, 2048), ShadowToast.getTextOfLatestToast());
		assertTrue(MainApp.getLogger().readLines().get(0).endsWith("\n" + size(a, 2048)));
		// The kill removed Game's process, which leaves 2 of the 3 processes.
		assertEquals(2, am.getRunningAppProcesses().size());

		final Object before = list.getAdapter();
		a.findViewById(R.id.button_analyze).performClick();
		// Re-analysis sets a new adapter object. Waiting for one that differs from before keeps
		// the old adapter from passing the check.
		waitFor(() -> list.getAdapter() != before);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(a.getString(R.string.no_items_were_found), ((TextView) a.findViewById(R.id.emptyElement)).getText().toString());
	}

	@Test
	public void dialogCleansCheckedProcessesAndTellsListener() throws Exception {
		// A fourth process is added, so the dialog lists two user processes: Game and Chat.
		process(103, "com.example.chat", "Chat", 0, 512);
		Activity caller = Robolectric.setupActivity(Activity.class);
		final ProcessCleanerDialog d = new ProcessCleanerDialog(caller);
		// The listener sets this one-element array, because a lambda cannot assign to a local
		// variable.
		final boolean[] told = { false };
		d.setOnActionListener(c -> told[0] = true);
		d.show();
		final ListView list = d.findViewById(R.id.listView);
		// The list becomes visible once loading is done.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());
		Button clean = d.findViewById(R.id.button_CleanALL);

		d.findViewById(R.id.button_menu).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_deselect_all, 0);
		assertFalse(clean.isEnabled());
		d.findViewById(R.id.button_menu).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_select_all, 0);
		// With everything selected, the label sums the checked sizes: 2048 + 512 = 2560 kB.
		assertEquals(caller.getString(R.string.clean_selected) + " (" + Formatter.formatShortFileSize(caller, 2560 * 1024) + ")", clean.getText().toString());
		// This unchecks row 0, which is Game, as the 512 kB released below shows. Only Chat stays
		// checked.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		clean.performClick();
		assertTrue(told[0]);
		assertFalse(d.isShowing());
		assertEquals(size(caller, 512), ShadowToast.getTextOfLatestToast());
		// Chat's process is gone. Game moves to the last place, after the app's own process and
		// Phone.
		assertEquals("com.example.game", am.getRunningAppProcesses().get(2).processName);
		assertEquals(3, am.getRunningAppProcesses().size());
	}
}
