package app.measurement.api;

import java.util.Set;

import c.d.a.p.telephony.TelephonyMonitor;

/**
 * A measurement that needs telephony monitors running while its routine is active.
 */
public interface ParameterMarker {
    Set<TelephonyMonitor> getSupportedResults();
}
