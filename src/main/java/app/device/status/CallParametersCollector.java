package app.device.status;

import java.util.HashSet;
import java.util.Set;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.model.CollectorMarker;
import app.measurement.model.DataRecord;
import app.measurement.model.ParameterMarker;
import c.d.a.p.telephony.SignalStrengthMonitor;
import c.d.a.p.telephony.TelephonyMonitor;

/**
 * Reports the shared CallInfo record and asks to receive signal-strength events.
 */
public class CallParametersCollector extends ListenerRegistry implements CollectorMarker, ParameterMarker {

    public CallInfo parameters;

    public CallParametersCollector() {}

    @Override
    public MeasurementType getType() {
        return MeasurementType.CALL_PARAMETERS;
    }

    /**
     * Keeps the shared instance itself, so later changes to CallInfo show in every getData result.
     */
    @Override
    public void collect(MeasurementInstruction instruction) {
        parameters = CallInfo.getInstance();
    }

    @Override
    public DataRecord getData() {
        notifyListeners();
        return parameters;
    }

    /**
     * Builds a new set on each call, holding only the SignalStrengthMonitorHolder instance.
     */
    @Override
    public Set<TelephonyMonitor> getListenEvents() {
        Set<TelephonyMonitor> set = new HashSet<>();
        set.add(SignalStrengthMonitor.SignalStrengthMonitorHolder.INSTANCE);
        return set;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
