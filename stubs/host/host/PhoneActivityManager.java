// Stands in for the phone's activity manager: Robolectric's ShadowActivityManager (running processes
// registered with setProcesses, and the rest) plus each process's memory and background kills.
// A test or a run registers a process's total PSS with PhoneActivityManager.setTotalPss(pid, kb).
package host;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class PhoneActivityManager extends ShadowActivityManager {
	private static final Map<Integer, Integer> totalPss = new HashMap<>();
	private static Application totalPssOwner;

	public static void setTotalPss(int pid, int kilobytes) {
		totalPss().put(pid, kilobytes);
	}

	// Robolectric runs @Resetter methods only through the ShadowProvider its annotation processor
	// generates, which a shadow listed in robolectric.properties does not have. So the PSS table
	// belongs to the test's application, which Robolectric makes anew for every test.
	private static Map<Integer, Integer> totalPss() {
		if (totalPssOwner != RuntimeEnvironment.getApplication()) {
			totalPss.clear();
			totalPssOwner = RuntimeEnvironment.getApplication();
		}
		return totalPss;
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			result[i] = new Debug.MemoryInfo();
			// getTotalPss adds dalvikPss, nativePss, otherPss and the swapped-out PSS.
			result[i].otherPss = totalPss().getOrDefault(pids[i], 0);
		}
		return result;
	}

	// Takes the processes of that package out of the running list, after Robolectric's own
	// bookkeeping (getBackgroundPackage).
	@Implementation
	@Override
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		List<ActivityManager.RunningAppProcessInfo> running = getRunningAppProcesses();
		if (running == null) {
			return;
		}
		List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
		for (ActivityManager.RunningAppProcessInfo rapi : running) {
			if (!Arrays.asList(rapi.pkgList).contains(packageName)) {
				left.add(rapi);
			}
		}
		setProcesses(left);
	}
}
