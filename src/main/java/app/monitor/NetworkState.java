package app.monitor;

/**
 * Type and subtype of the active network (ConnectivityManager.TYPE_* and the network subtype),
 * -1 for both when there is none.
 */
public class NetworkState {
  public final int type;
  public final int subType;

  public NetworkState(int type, int subType) {
    this.type = type;
    this.subType = subType;
  }
}
