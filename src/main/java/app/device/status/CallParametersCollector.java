/*
 * Collects call parameters by handing out the shared CallInfo record. start binds that record, and
 * getResult notifies the registered listeners before returning it. The collector has no interval
 * and declares the signal strength monitor as its supported telephony result.
 */
package app.device.status;

import java.util.HashSet;
import java.util.Set;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.measurement.api.ParameterMarker;
import c.d.a.p.telephony.SignalStrengthMonitor;
import c.d.a.p.telephony.TelephonyMonitor;

public class CallParametersCollector extends ListenerRegistry implements CollectorMarker, ParameterMarker {

    public CallInfo parameters;

    public CallParametersCollector() {}

    @Override
    public MeasurementType getType() {
        return MeasurementType.CALL_PARAMETERS;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        // Every run binds the same singleton, so values set during earlier calls are still
        // present. Before the first start, parameters is null.
        parameters = CallInfo.getInstance();
    }

    @Override
    public DataRecord getResult() {
        // Listeners are notified before the record is returned, on every call.
        notifyListeners();
        return parameters;
    }

    @Override
    public Set<TelephonyMonitor> getSupportedResults() {
        // A new one-element set is built on each call.
        Set<TelephonyMonitor> set = new HashSet<>();
        set.add(SignalStrengthMonitor.SignalStrengthMonitorHolder.instance);
        return set;
    }

    @Override
    public int getInterval() {
        return 0;
    }
}
