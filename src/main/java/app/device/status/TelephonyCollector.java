/*
 * Gathers call-state and per-SIM telephony snapshots. start builds a new CallState from the
 * default TelephonyManager's call state and rebuilds a map from each TelephonyManager the Provider
 * lists to a new CellInfoHolder. getSnapshots exposes that map, and getResult notifies listeners
 * and returns the CallState.
 */
package app.device.status;

import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.measurement.api.SnapshotListener;
import app.monitor.Provider;
import app.sdk.RaltaTiaSdk;

public class TelephonyCollector extends ListenerRegistry implements CollectorMarker, SnapshotListener {
    /**
     * Final and reused: start clears and refills the map, and getSnapshots hands out this live map
     * rather than a copy.
     */
    public final Map<TelephonyManager, DataRecord> telephonyStates;
    public CallState callState;

    /**
     * Transient, so Java serialization skips it.
     */
    public transient Provider provider;

    public TelephonyCollector() {
        telephonyStates = new HashMap<>();
        provider = Provider.INSTANCE;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CALL_IN_OUT;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        callState = new CallState();
        // Clearing first drops managers left from an earlier run.
        telephonyStates.clear();
        for (TelephonyManager tm : provider.getTelephonyManagers(RaltaTiaSdk.appContext)) {
            telephonyStates.put(tm, new CellInfoHolder(tm));
        }

        TelephonyManager telephonyManager = provider.getTelephonyManager(RaltaTiaSdk.appContext);
        // Without a default manager, callState keeps a null state, and its event is EMPTY.
        if (telephonyManager != null) {
            callState.setCallState(telephonyManager.getCallState());
        }
    }

    @Override
    public DataRecord getResult() {
        if (callState == null && !telephonyStates.isEmpty()) {
            callState = (CallState) telephonyStates
                    .get(provider.getTelephonyManager(RaltaTiaSdk.appContext));
        }
        notifyListeners();
        return callState;
    }

    @Override
    public Map<TelephonyManager, DataRecord> getSnapshots() {
        return telephonyStates;
    }

    @Override
    public int getInterval() {
        // An interval of 0, like the other one-shot collectors here.
        return 0;
    }
}
