/*
 * Drives the about screen from the main screen under Robolectric with the pro unlocker absent. It
 * plants an install date file, checks the texts shown, then goes through the upgrade dialog and
 * the registration-key dialog. The key step checks that an entered key is stored under regkey in
 * the default preferences while Global.isPro stays false and both upgrade rows stay visible.
 */
package com.quavino.andutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavino.andutilities.ad.UpgradeToProDialog;
import com.quavino.andutilities.registration.EnterKeyDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Returns the text of a TextView on the given activity, and a view of any other type fails the
	 * cast.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutUpgradeAndRegistrationKey() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// installed five days ago
		File idFile = new File(Environment.getExternalStorageDirectory(), "AndUtilities/id.dat");
		idFile.getParentFile().mkdirs();
		// 86400000 ms is one day, so this goes 432000000 ms back from now.
		String fiveDaysAgo = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 5 * 86400000L));
		Files.write(idFile.toPath(), fiveDaysAgo.getBytes(StandardCharsets.US_ASCII));

		MainActivity main = Background.startMain();
		main.findViewById(R.id.btnAbout).performClick();
		// The click only records the intent, since Robolectric does not start activities itself,
		// so the test builds AboutActivity from that intent.
		Activity a = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Utilities ", text(a, R.id.textView1));
		assertEquals("1.0 (1)", text(a, R.id.textView2));
		assertEquals("5 days", text(a, R.id.textView3));
		assertEquals("http://www.utilsoft.example", text(a, R.id.textView4));
		assertEquals("support@utilsoft.example", text(a, R.id.textView5));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llUpgradeToPro).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llEnterKey).getVisibility());

		a.findViewById(R.id.tvUpgradeToPro).performClick();
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertTrue(upgrade instanceof UpgradeToProDialog);
		upgrade.findViewById(R.id.button_ok).performClick();
		// The market link rather than the web fallback is expected, because here the first
		// startActivity succeeds without resolving.
		assertEquals("market://details?id=" + Global.AU_PRO_PACKAGENAME, shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(upgrade.isShowing());

		// registration key: an empty key toasts and the dialog stays
		a.findViewById(R.id.tvEnterKey).performClick();
		Dialog key = ShadowDialog.getLatestDialog();
		assertTrue(key instanceof EnterKeyDialog);
		key.findViewById(R.id.button_ok).performClick();
		assertEquals(a.getString(R.string.invalid_parameter), ShadowToast.getTextOfLatestToast());
		// An empty key leaves the dialog open so the user can try again.
		assertTrue(key.isShowing());

		// a key of the user's own is stored, but the licence check keeps the app unpaid
		((EditText) key.findViewById(R.id.editText)).setText("MY-OWN-KEY-0001");
		key.findViewById(R.id.button_ok).performClick();
		assertFalse(key.isShowing());
		assertEquals("MY-OWN-KEY-0001", PreferenceManager.getDefaultSharedPreferences(app).getString("regkey", null));
		assertFalse(Global.isPro());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llUpgradeToPro).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llEnterKey).getVisibility());
	}
}
