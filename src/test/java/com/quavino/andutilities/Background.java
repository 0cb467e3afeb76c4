package com.quavino.andutilities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The app's AsyncTasks run on real background threads and post back to the main looper. */
public final class Background {
	private Background() {
	}

	/**
	 * Starts the main screen as the launcher does, with its update check pointed at a closed port
	 * of this machine, so that no test reaches for the update host named in Global.
	 */
	public static MainActivity startMain() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("update_url", "http://127.0.0.1:9/").commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** An app as the host's package manager lists an installed one, ready to register there. */
	public static PackageInfo app(String pkg, String label, int flags) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | flags;
		return pi;
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the background work");
			}
			Thread.sleep(10);
		}
	}
}
