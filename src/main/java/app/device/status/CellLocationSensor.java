/*
 * Builds a SubscriptionInfoRecord for the default telephony manager plus one per manager the
 * Provider lists, keyed in the static cellsByManager map shared by all instances. getResult
 * returns the default record and getSnapshots returns the map, each after notifying listeners. It
 * reports the same measurement type as CellInfoSensor.
 */
package app.device.status;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.measurement.api.SnapshotListener;
import app.monitor.Provider;
import app.sdk.RaltaTiaSdk;

/**
 * Collects subscription records for the default and each available telephony manager.
 */
public class CellLocationSensor extends ListenerRegistry implements CollectorMarker, SnapshotListener {

    public transient SubscriptionInfoRecord simCells;

    public static final Map<TelephonyManager, DataRecord> cellsByManager = new HashMap<>();

    @Override
    public void start(MeasurementInstruction instruction) {

        Provider provider = Provider.INSTANCE;

        boolean isLollipopMr1OrGreater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1);

        // Below API 22 nothing runs: simCells keeps its old value (null before any start), and the
        // map is neither cleared nor refilled, so earlier entries remain.
        if (isLollipopMr1OrGreater) {

            cellsByManager.clear();

            List<TelephonyManager> managers = provider.getTelephonyManagers(RaltaTiaSdk.appContext);
            TelephonyManager tm = provider.getTelephonyManager(RaltaTiaSdk.appContext);

            // Each record reads the same active-subscription list; only its subscriptionInfo
            // depends on the manager passed in.
            simCells = new SubscriptionInfoRecord(provider, tm);
            for (TelephonyManager telephonyManager : managers) {
                SubscriptionInfoRecord pi = new SubscriptionInfoRecord(provider, telephonyManager);
                cellsByManager.put(telephonyManager, pi);
            }
        }
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return simCells;
    }

    @Override
    public Map<TelephonyManager, DataRecord> getSnapshots() {
        notifyListeners();
        return cellsByManager;
    }

    @Override
    public MeasurementLauncher.MeasurementType getType() {
        return MeasurementLauncher.MeasurementType.CURRENT_CELL_LOC;
    }

    @Override
    public int getInterval() {
        return 0;
    }
}
