package app.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity of the device, as the HTTP helpers need it.
 */
public class HttpClient {
  public final Context context;

  public HttpClient(Context context) {
    this.context = context;
  }

  public NetworkInfo getActiveNetworkInfo() {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm != null ? cm.getActiveNetworkInfo() : null;
  }

  public boolean isConnected() {
    NetworkInfo info = getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public NetworkState getNetworkState() {
    NetworkInfo info = getActiveNetworkInfo();
    return info != null ? new NetworkState(info.getType(), info.getSubtype()) : new NetworkState(-1, -1);
  }
}
