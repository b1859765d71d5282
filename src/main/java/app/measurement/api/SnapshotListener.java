package app.measurement.api;

import android.telephony.TelephonyManager;

import java.util.Map;

/**
 * A measurement with one record per SIM (telephony manager).
 */
public interface SnapshotListener {
    Map<TelephonyManager, DataRecord> getSnapshots();
}
