package app.device.status;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.remoteconfig.ConfigManager;

/**
 * Listens to the location source from start until its result is read, and reports the last
 * location known; listeners are told of every new location. The source is the fused provider when the remote flag
 * fused_location_provider_enabled is on, else LocationProvider2.
 */
public class LocationProvider extends ListenerRegistry implements CollectorMarker, LocationListener {
    public LocationSource source;
    public LocationSnapshot snapshot;

    @Override
    public MeasurementType getType() {
        return MeasurementType.LOCATION;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        source = ConfigManager.getInstance().remoteConfig.backgroundConfig
                .getBoolean("fused_location_provider_enabled", false)
                ? FusedLocationProvider.InstanceHolder.INSTANCE : LocationProvider2.LocationHolder.instance;
        snapshot = new LocationSnapshot(source.getLastLocation());
        source.addListener(this);
    }

    /**
     * Each new location is kept and told to the listeners.
     */
    @Override
    public void onLocationChanged(TimeFixedLocation location) {
        if (location != null) {
            snapshot.location = location;
            notifyListeners();
        }
    }

    @Override
    public int getInterval() {
        return 0;
    }

    /**
     * Stops listening; null before the first start.
     */
    @Override
    public DataRecord getResult() {
        if (source != null) {
            source.removeListener(this);
        }
        notifyListeners();
        return snapshot;
    }

    /**
     * Stops listening and returns the snapshot, or null while no location is known.
     */
    public LocationSnapshot stop() {
        getResult();
        return snapshot != null && snapshot.location != null ? snapshot : null;
    }
}
