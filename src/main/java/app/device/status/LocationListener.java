package app.device.status;

/**
 * Receives the locations a LocationSource delivers.
 */
public interface LocationListener {
    void onLocationChanged(TimeFixedLocation location);
}
