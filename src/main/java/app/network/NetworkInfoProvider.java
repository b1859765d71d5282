package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.monitor.Provider;
import app.permission.PermissionManager;

/**
 * Reports connection and cellular network types through platform managers taken from the
 * application context.
 */
public class NetworkInfoProvider {
  public final ConnectivityManager connectivityManager;
  public final TelephonyManager telephonyManager;

  public NetworkInfoProvider(Context context, Provider provider) {
    // Either manager can be null, and each getter checks its manager before use.
    telephonyManager = provider.getTelephonyManager(context.getApplicationContext());
    connectivityManager = (ConnectivityManager) context.getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  /**
   * Return the active connection type.
   *
   * @return {@link ConnectivityManager#TYPE_WIFI} for wifi
   * {@link ConnectivityManager#TYPE_MOBILE} for cellular
   * {@link ConnectivityManager#TYPE_WIMAX} for WiMAX
   * {@link ConnectivityManager#TYPE_ETHERNET} for Ethernet
   * {@link ConnectivityManager#TYPE_BLUETOOTH} for Bluetooth
   * {@link ConnectivityManager#TYPE_DUMMY} for Dummy
   * {@link ConnectivityManager#TYPE_MOBILE_MMS} for Multimedia Messaging Service (MMS) specific
   * mobile data connectivity
   * {@link ConnectivityManager#TYPE_MOBILE_SUPL} for SUPL-specific mobile data connectivity
   * {@link ConnectivityManager#TYPE_MOBILE_DUN} for DUN-specific mobile data connectivity
   * {@link ConnectivityManager#TYPE_MOBILE_HIPRI} for High Priority mobile data connectivity
   * -1 without an active network, -2 without the permission, -3 without a ConnectivityManager
   */
  public int getConnectionType() {
    // The permission is checked first, so without it the result is -2 even when no
    // ConnectivityManager exists.
    if (!PermissionManager.Holder.INSTANCE.hasNetworkState()) {
      return -2;
    } else if (connectivityManager == null) {
      return -3;
    }
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetworkInfo == null) {
      return -1;
    } else {
      // The public connection type constants are non-negative, so the negative codes cannot be
      // mistaken for a real type.
      return activeNetworkInfo.getType();
    }
  }


  /**
   * Return the Network Type
   *
   * @return {@link TelephonyManager#NETWORK_TYPE_UNKNOWN}
   * {@link TelephonyManager#NETWORK_TYPE_GPRS} {@link TelephonyManager#NETWORK_TYPE_EDGE}
   * {@link TelephonyManager#NETWORK_TYPE_UMTS} {@link TelephonyManager#NETWORK_TYPE_CDMA}
   * {@link TelephonyManager#NETWORK_TYPE_EVDO_0} {@link TelephonyManager#NETWORK_TYPE_EVDO_A}
   * {@link TelephonyManager#NETWORK_TYPE_1xRTT} {@link TelephonyManager#NETWORK_TYPE_HSDPA}
   * {@link TelephonyManager#NETWORK_TYPE_HSUPA} {@link TelephonyManager#NETWORK_TYPE_HSPA}
   * {@link TelephonyManager#NETWORK_TYPE_IDEN} {@link TelephonyManager#NETWORK_TYPE_EVDO_B}
   * {@link TelephonyManager#NETWORK_TYPE_LTE} {@link TelephonyManager#NETWORK_TYPE_EHRPD}
   * {@link TelephonyManager#NETWORK_TYPE_HSPAP} {@link TelephonyManager#NETWORK_TYPE_GSM}
   * {@link TelephonyManager#NETWORK_TYPE_TD_SCDMA} {@link TelephonyManager#NETWORK_TYPE_IWLAN}
   * or -1 without a TelephonyManager
   */
  public int getNetworkType() {
    // -1 stays distinct from NETWORK_TYPE_UNKNOWN, which is 0.
    return telephonyManager != null ? telephonyManager.getNetworkType() : -1;
  }
}
