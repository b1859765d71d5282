/*
 * Builds a DeviceStateSnapshot on each start. Idle and power-save flags come from PowerManager,
 * and the foreground flag comes from ActivityManager's running processes. getResult notifies
 * listeners and returns the last snapshot built.
 */
package app.device.status;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import app.sdk.RaltaTiaSdk;
import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;

import java.util.List;

public class SystemStatusProbe extends ListenerRegistry implements CollectorMarker {

	public DeviceStateSnapshot state;

	@Override
	public void start(MeasurementInstruction instruction) {
		PowerManager powerManager = (PowerManager) RaltaTiaSdk.appContext.getSystemService(Context.POWER_SERVICE);
		// Without a PowerManager, start returns before creating a snapshot. state then keeps its
		// previous value, which is null on the first run.
		if (powerManager == null)
			return;
		state = new DeviceStateSnapshot();

		// isDeviceIdleMode exists from API 23 and isPowerSaveMode from API 21; older releases
		// record false.
		boolean deviceIdle = Build.VERSION.SDK_INT >= 23 ? powerManager.isDeviceIdleMode() : false;
		boolean powerSave = Build.VERSION.SDK_INT >= 21 ? powerManager.isPowerSaveMode() : false;
		state.setDeviceIdle(deviceIdle);
		state.setPowerSave(powerSave);
		ActivityManager activityManager = (ActivityManager) RaltaTiaSdk.appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningAppProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
		boolean inForeground = false;

		if (runningAppProcesses != null) {
			String appPkg = RaltaTiaSdk.appContext.getPackageName();
				// The app counts as foreground only when a process whose name equals the package
				// name has IMPORTANCE_FOREGROUND. A process named "pkg:remote" does not match, and
				// a null list leaves the flag false.
				for (RunningAppProcessInfo processInfo : runningAppProcesses) {
					if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
							processInfo.processName.equals(appPkg)) {
						inForeground = true;
						break;
					}
				}
		}
		state.setForegroundApp(inForeground);
	}

	@Override
	public DataRecord getResult() {
		notifyListeners();
		return state;
	}

	@Override
	public int getInterval() {
		return 0;
	}

	@Override
	public MeasurementType getType() {
		return MeasurementType.SYSTEM_STATUS;
	}

}
