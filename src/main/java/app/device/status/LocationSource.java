package app.device.status;

/**
 * A source of device locations: the last one known, and listeners for new ones.
 */
public interface LocationSource {
    TimeFixedLocation getLastLocation();

    void addListener(LocationListener listener);

    void removeListener(LocationListener listener);

    boolean isLocationEnabled();
}
