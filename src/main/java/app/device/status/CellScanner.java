/*
 * Takes a one-off snapshot of nearby cells. start resolves the operator code, wraps each CellInfo
 * from the TelephonyManager in a CellRecord, and passes the list to the static scan listeners. For
 * enabled instructions it then also notifies the registry listeners and stores the list in the
 * measurement database. The list and the TelephonyManager are static, so every instance shares the
 * latest scan, and each start replaces both.
 */
package app.device.status;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import app.sdk.RaltaTiaSdk;
import app.measurement.ListenerRegistry;
import app.measurement.api.Measurement;
import app.measurement.api.DataRecord;
import app.measurement.api.ResultsListener;
import app.measurement.MeasurementDatabase;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.permission.PermissionManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class CellScanner extends ListenerRegistry implements Measurement {

    /**
     * Static and copy-on-write, so listeners can be added or removed from any thread while start
     * iterates over them.
     */
    public static final Set<ResultsListener> scanListeners = new CopyOnWriteArraySet<>();
    public static List<DataRecord> cellInfoList;
    public static TelephonyManager telephonyManager;


    @Override
    public MeasurementType getType() {
        return MeasurementType.CELL_SCAN;
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        //get network's MCC and MNC
        telephonyManager = (TelephonyManager) RaltaTiaSdk.appContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        // Either operator string may be null on some devices; length() is called on the network
        // value without a check.
        String networkOperator = telephonyManager.getNetworkOperator();
        String simOperator = telephonyManager.getSimOperator();
        // Falls back to the SIM operator when the network operator has fewer than four characters;
        // for example an empty string is replaced by the SIM value.
        if (networkOperator.length() < 4) {
            networkOperator = simOperator;
        }
        // A new list for each scan, so a list handed out earlier is never changed by a later scan.
        // If the permission is missing or a SecurityException is thrown, listeners still get this
        // list, possibly empty.
        cellInfoList = new CopyOnWriteArrayList<>();
        // cell info is only read with the location permission
        if (PermissionManager.Holder.INSTANCE.hasLocation()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && PermissionManager.Holder.INSTANCE.hasLocation()) {
                    if (telephonyManager != null) {
                        List<CellInfo> scannedCellInfo = telephonyManager.getAllCellInfo();
                        if (scannedCellInfo != null) {
                            for (CellInfo ci : scannedCellInfo) {
                                final CellRecord record = new CellRecord(instruction, ci,
                                        networkOperator);
                                cellInfoList.add(record);
                            }
                        }
                    }
                }
            } catch (SecurityException e) {
                // not much we can do here
            }
        }

        // These listeners are called even when the instruction is disabled.
        for (ResultsListener listener : scanListeners) {
            listener.onResults(cellInfoList);
        }
        if (instruction.enabled) {
            final MeasurementDatabase db = MeasurementDatabase.getInstance();
            // Registry listeners are notified before the insert, and both the registry listeners
            // and the database see the same list object.
            notifyListeners();
            db.insertCellScans(cellInfoList);
        }
    }
}
