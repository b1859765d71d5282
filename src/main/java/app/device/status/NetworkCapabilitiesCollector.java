/*
 * Reads the capabilities and transports of the active network from ConnectivityManager into a
 * NetworkCapabilitiesInfo. start replaces networkInfo only once an active network is found.
 * getResult notifies listeners and returns the current record. An early exit (API below 23, no
 * ConnectivityManager, no network-state permission, or no active network) keeps the record from
 * the last successful run, or the empty one made by the constructor.
 */
package app.device.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.permission.PermissionManager;
import app.sdk.RaltaTiaSdk;

/**
 * Collects the capabilities of the active network
 */
public class NetworkCapabilitiesCollector extends ListenerRegistry implements CollectorMarker {
    public NetworkCapabilitiesInfo networkInfo;

    public NetworkCapabilitiesCollector() {
        // Starts with an all-null record, so getResult has something to return before any
        // successful start.
        this.networkInfo = new NetworkCapabilitiesInfo();

    }


    @Override
    public void start(MeasurementInstruction instruction) {
        // getActiveNetwork needs API 23, so older devices never update networkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) RaltaTiaSdk.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without network-state permission, the method returns before querying the
                // network.
                if (!PermissionManager.Holder.INSTANCE.hasNetworkState()) {
                    return;
                }
            }
            Network network = connectivityManager.getActiveNetwork();
            // With no active network, the earlier record is kept rather than cleared.
            if (network == null) {
                return;
            }
            NetworkCapabilities nc =
                    connectivityManager.getNetworkCapabilities(network);
            // A fresh record on each run means any flag the device's API level cannot read stays
            // null instead of carrying an old value.
            NetworkCapabilitiesInfo capabilities = new NetworkCapabilitiesInfo();

            // When capabilities are null, the all-null record still replaces networkInfo at the
            // end.
            if (nc != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    capabilities.cbsAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CBS);
                    capabilities.dunAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_DUN);
                    capabilities.eimsAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_EIMS);
                    capabilities.fotaAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_FOTA);
                    capabilities.iaAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_IA);
                    capabilities.imsAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_IMS);
                    capabilities.internetAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    capabilities.mmsAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_MMS);
                    capabilities.notMetered = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
                    capabilities.notRestricted = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                    capabilities.notVpn = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
                    capabilities.rcsAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_RCS);
                    capabilities.suplAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_SUPL);
                    capabilities.trusted = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
                    capabilities.wifiP2pAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P);
                    capabilities.xcapAvailable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_XCAP);
                    capabilities.transportBluetooth = nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
                    capabilities.transportCellular = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    capabilities.transportEthernet = nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    capabilities.transportVpn = nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                    capabilities.transportWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    capabilities.captivePortal = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
                    capabilities.validated = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
                // Each later capability or transport is read only from the API level that defines
                // it: Wi-Fi Aware from 26, LoWPAN from 27, and the four flags below from 28. On an
                // API 26 device, those five fields stay null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    capabilities.transportWifiAware = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    capabilities.transportLowpan = nc.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    capabilities.foregroundApps = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
                    capabilities.notCongested = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED);
                    capabilities.notRoaming = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                    capabilities.notSuspended = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
                }
            }
            networkInfo = capabilities;
        }
    }

    @Override
    public DataRecord getResult() {
        // Listeners are notified on every call, whether or not start found a network.
        notifyListeners();
        return networkInfo;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.NETWORK_CAPABILITIES;
    }

    @Override
    public int getInterval() {
        // An interval of 0, like the other one-shot collectors here.
        return 0;
    }
}
