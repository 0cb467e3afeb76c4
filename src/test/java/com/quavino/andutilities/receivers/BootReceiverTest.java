/*
 * Checks that a boot broadcast starts CleanCacheService only after auto_clean_cache is set. The
 * service then empties the caches and logs how much was removed. PhonePackageManager's
 * freeStorageAndNotify sets the cacheSize of every registered PackageStats to 0 and then reports
 * success, which is what the service's result is read from here.
 */
package com.quavino.andutilities.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.preference.PreferenceManager;


import com.quavino.andutilities.Background;
import com.quavino.andutilities.MainApp;
import com.quavino.andutilities.services.CleanCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootCleansCachesOnlyWhenAutoCleanIsSet() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication sa = shadowOf(app);
		PackageInfo pi = Background.app("app.one", null, 0);
		final PackageStats ps = new PackageStats("app.one");
		// 30000 bytes is what the log reports below as "30.00 kB".
		ps.cacheSize = 30000;
		shadowOf(app.getPackageManager()).addPackage(pi, ps);
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Exactly one receiver is declared for the boot action.
		assertEquals(1, sa.getReceiversForIntent(boot).size());

		app.sendBroadcast(boot);
		// Idling the main looper delivers the broadcast before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Without the preference, the receiver starts nothing.
		assertNull(sa.getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_clean_cache", true).commit();
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = sa.getNextStartedService();
		assertEquals(CleanCacheService.class.getName(), started.getComponent().getClassName());

		// The shadow application only records started services, so the service is built from the
		// captured intent and started by hand.
		final ServiceController<CleanCacheService> sc = Robolectric.buildService(CleanCacheService.class, started);
		sc.create().startCommand(0, 1);
		// The service stops itself when done. The test waits for that before reading the results.
		Background.waitFor(() -> shadowOf(sc.get()).isStoppedBySelf());
		assertEquals(0, ps.cacheSize);
		// The message is the log entry's second line.
		assertEquals("App cache cleaned at startup: 30.00 kB removed",
				MainApp.getLogger().readLines().get(0).split("\n")[1]);
	}
}
