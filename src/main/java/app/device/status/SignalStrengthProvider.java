package app.device.status;

import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.measurement.api.ParameterMarker;
import app.measurement.api.SnapshotListener;
import c.d.a.p.telephony.SignalStrengthMonitor;
import c.d.a.p.telephony.TelephonyMonitor;

/**
 * Reports the signal strengths SignalStrengthMonitor keeps, one per telephony manager; its routines
 * run that monitor.
 */
public class SignalStrengthProvider extends ListenerRegistry implements CollectorMarker, SnapshotListener, ParameterMarker {
    public static final Map<TelephonyManager, DataRecord> snapshots = new ConcurrentHashMap<>();
    /**
     * The snapshot of the manager that reported last.
     */
    public static SignalStrengthSnapshot sharedSnapshot;

    /**
     * The snapshot of the manager, made on first use.
     */
    public static synchronized SignalStrengthSnapshot getSnapshot(TelephonyManager telephonyManager) {
        SignalStrengthSnapshot snapshot = (SignalStrengthSnapshot) snapshots.get(telephonyManager);
        if (snapshot == null) {
            snapshot = new SignalStrengthSnapshot();
            snapshots.put(telephonyManager, snapshot);
        }
        return snapshot;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.SIGNAL_STRENGTH;
    }

    /**
     * The monitor fills the snapshots as the strengths arrive, so there is nothing to start.
     */
    @Override
    public void start(MeasurementInstruction instruction) {
    }

    @Override
    public int getInterval() {
        return 0;
    }

    /**
     * Before any strength has arrived, an empty snapshot.
     */
    @Override
    public DataRecord getResult() {
        notifyListeners();
        return sharedSnapshot != null ? sharedSnapshot : new SignalStrengthSnapshot();
    }

    @Override
    public Map<TelephonyManager, DataRecord> getSnapshots() {
        return snapshots;
    }

    @Override
    public Set<TelephonyMonitor> getSupportedResults() {
        Set<TelephonyMonitor> set = new HashSet<>();
        set.add(SignalStrengthMonitor.SignalStrengthMonitorHolder.instance);
        return set;
    }
}
