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
import c.d.a.p.telephony.ServiceStateMonitor;
import c.d.a.p.telephony.TelephonyMonitor;

/**
 * Reports the service states ServiceStateMonitor keeps, one per telephony manager; its routines
 * run that monitor.
 */
public class ServiceStateMeasurement extends ListenerRegistry implements CollectorMarker, SnapshotListener, ParameterMarker {
    public static final Map<TelephonyManager, DataRecord> snapshots = new ConcurrentHashMap<>();
    /**
     * The snapshot of the manager that reported last.
     */
    public static ServiceStateSnapshot sharedSnapshot;

    @Override
    public MeasurementType getType() {
        return MeasurementType.SERVICE_STATE;
    }

    /**
     * The monitor fills the snapshots as the states arrive, so there is nothing to start.
     */
    @Override
    public void start(MeasurementInstruction instruction) {
    }

    @Override
    public int getInterval() {
        return 0;
    }

    /**
     * Before any state has arrived, an empty snapshot.
     */
    @Override
    public DataRecord getResult() {
        notifyListeners();
        return sharedSnapshot != null ? sharedSnapshot : new ServiceStateSnapshot();
    }

    @Override
    public Map<TelephonyManager, DataRecord> getSnapshots() {
        return snapshots;
    }

    @Override
    public Set<TelephonyMonitor> getSupportedResults() {
        Set<TelephonyMonitor> set = new HashSet<>();
        set.add(ServiceStateMonitor.ServiceStateMonitorHolder.instance);
        return set;
    }
}
