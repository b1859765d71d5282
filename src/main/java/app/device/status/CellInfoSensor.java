/*
 * Gathers cell info for the default telephony manager and for every manager the Provider lists.
 * start clears the static managerCells map, fills cellInfo for the default manager, then stores
 * one CellInfoHolder per listed manager; getResult and getSnapshots notify listeners and return
 * those. Because managerCells is static, every instance shares and resets the same map, so start
 * must run before the reads return anything.
 */
package app.device.status;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.Collections;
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
import app.permission.PermissionManager;
import app.sdk.RaltaTiaSdk;

public class CellInfoSensor extends ListenerRegistry implements CollectorMarker, SnapshotListener {

    public transient CellInfoHolder cellInfo;

    public static final Map<TelephonyManager, DataRecord> managerCells = new HashMap<>();

    public transient TelephonyManager telephonyManager;

    @SuppressLint("MissingPermission")
    public final void collectCellInfo(TelephonyManager tm, CellInfoHolder ci) {
        // Needs a non-null manager and location permission, otherwise the holder is left
        // untouched; a null or empty cell list also leaves it unchanged, and a SecurityException
        // is ignored.
        if (tm != null && PermissionManager.Holder.INSTANCE.hasLocation()) {

            try {

                List<CellInfo> cells = tm.getAllCellInfo();

                if (cells != null && !cells.isEmpty()) {
                    ci.setCellInfo(cells);
                }
            }
            catch (SecurityException ignored) {

            }
        }
    }

    @Override
    public DataRecord getResult() {

        // Falls back to the map entry for the default manager when cellInfo is null; the cast
        // holds because start only stores CellInfoHolder values in the map.
        if (cellInfo == null && !managerCells.isEmpty()) {
            cellInfo = (CellInfoHolder)managerCells.get(telephonyManager);
        }

        notifyListeners();
        return cellInfo;
    }

    @Override
    public Map<TelephonyManager, DataRecord> getSnapshots() {
        notifyListeners();
        return managerCells;
    }

    @Override
    public MeasurementLauncher.MeasurementType getType() {
        return MeasurementLauncher.MeasurementType.CURRENT_CELL_LOC;
    }

    @Override
    public void start(MeasurementInstruction instruction) {

        managerCells.clear();

        Provider provider = Provider.INSTANCE;
        telephonyManager = provider.getTelephonyManager(RaltaTiaSdk.appContext);
        cellInfo = new CellInfoHolder(telephonyManager);

        // getAllCellInfo needs API 17 (Jelly Bean MR1); on older devices the holders stay empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            collectCellInfo(telephonyManager, cellInfo);
        }
        List<TelephonyManager> managers = Collections.synchronizedList( provider.getTelephonyManagers(RaltaTiaSdk.appContext) );

        // Iterating a synchronized list requires holding its lock. The loop variable shadows the
        // telephonyManager field, so the field keeps the default manager.
        synchronized (managers) {
            for (TelephonyManager telephonyManager : managers) {

                CellInfoHolder pi = new CellInfoHolder(telephonyManager);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    collectCellInfo(telephonyManager, pi);
                }
                managerCells.put(telephonyManager, pi);
            }
        }
    }

    @Override
    public int getInterval() {
        return 0;
    }
}
