package app.remoteconfig;

/**
 * Caches operator codes. Null means not yet read; empty means the telephony service was
 * unavailable.
 */
public class NetworkIdentity implements ConfigMarker {
    public String networkOperator;
    public String simOperator;
}
