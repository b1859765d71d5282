/*
 * Records the active connection type once per start. A new NetworkTypeRecord is created first,
 * then filled from ConnectivityManager's active network, or with -1 when there is none. getResult
 * notifies listeners and returns that record under the WIFI_ON_OFF type.
 */
package app.device.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.sdk.RaltaTiaSdk;
import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.permission.PermissionManager;

public class NetworkTypeMonitor extends ListenerRegistry implements CollectorMarker {

    public NetworkTypeRecord networkType;

    @Override
    public void start(MeasurementInstruction instruction) {
        networkType = new NetworkTypeRecord();

        // Above API 22 the network-state permission is checked. Without it, the record stays empty
        // but is not null, because it was created first.
        if (Build.VERSION.SDK_INT > 22 &&
                !PermissionManager.Holder.INSTANCE.hasNetworkState()) {
            return;
        }

        ConnectivityManager cm =
                (ConnectivityManager) RaltaTiaSdk.appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            // The stored value is a ConnectivityManager network type constant.
            networkType.setNetworkType(activeNetwork.getType());
        } else {
            networkType.setNetworkType(-1); // No active connection
        }
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return networkType;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.WIFI_ON_OFF;
    }

    @Override
    public int getInterval() {
        return 0;
    }
}
