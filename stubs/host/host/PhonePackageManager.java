// Stands in for the phone's package manager: Robolectric's ShadowApplicationPackageManager (packages
// and the PackageStats that getPackageSizeInfo answers from, registered with addPackage(PackageInfo,
// PackageStats)) plus freeStorageAndNotify, which empties every registered package's cache and then
// tells the observer it succeeded.
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class PhonePackageManager extends ShadowApplicationPackageManager {

	@Implementation
	@Override
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		freeStorageAndNotify(null, freeStorageSize, observer);
	}

	@Implementation
	@Override
	protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
		Map<String, PackageStats> packageStatsMap = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
		for (PackageStats stats : packageStatsMap.values()) {
			stats.cacheSize = 0;
		}
		try {
			observer.onRemoveCompleted(null, true);
		} catch (RemoteException e) {
			throw e.rethrowFromSystemServer();
		}
	}
}
