package app.device.status;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.sdk.RaltaTiaSdk;

/**
 * Reads how far the system restricts this app in the background (API 28+).
 */
public class AppStandbyProvider extends ListenerRegistry implements CollectorMarker {
    public AppStandbyState state;

    @Override
    public MeasurementType getType() {
        return MeasurementType.APPLICATION_STATUS;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        state = new AppStandbyState();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        UsageStatsManager usageStats = (UsageStatsManager) RaltaTiaSdk.appContext.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStats != null) {
            state.standbyBucket = usageStats.getAppStandbyBucket();
        }
        ActivityManager activityManager = (ActivityManager) RaltaTiaSdk.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            state.backgroundRestricted = activityManager.isBackgroundRestricted();
        }
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return state;
    }
}
