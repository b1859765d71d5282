/*
 * Contract for signal records filled from ServiceState and SignalStrength and rendered as a JSON
 * string.
 */
package app.device.status;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

public interface SignalInfo {
    String toJson();
    void setServiceState(ServiceState state);
    void setSignalStrength(SignalStrength signalStrength);
}
